/*
 * Signs in as users with different roles and checks that the side menu and the hub cards match
 * those roles, then clicks through every card as a user holding every role. The report test only
 * checks the shape of each board page: an external link for production and an embedded frame for
 * renewals.
 */
package com.evvaza;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvaza.vistas.ClientesView;
import com.evvaza.vistas.DatosmaestrosView;
import com.evvaza.vistas.InformesView;
import com.evvaza.vistas.InicioView;
import com.evvaza.vistas.PersonasView;
import com.evvaza.vistas.ProduccionView;
import com.github.mvysny.kaributesting.v10.NavigatorKt;
import com.vaadin.flow.component.Html;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.html.Anchor;
import com.vaadin.flow.component.html.ListItem;
import com.vaadin.flow.component.html.Paragraph;
import com.vaadin.flow.component.sidenav.SideNav;
import com.vaadin.flow.component.sidenav.SideNavItem;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Jobs 4 and 21: the menu and the hub pages follow the user's roles; the report pages. */
class MenuTest extends PolinovaTest {

    @Test
    void menuYTarjetasSegunRoles() { // job 4
        ingresar("consultor", ""); // roles PERSONAS and CLIENTES
        List<SideNavItem> menu = _get(SideNav.class).getItems();
        // Only the modules the consultor may open are listed, in menu order.
        assertEquals(List.of("Inicio", "Personas"), menu.stream().map(SideNavItem::getLabel).toList());
        assertEquals(List.of("Clientes"), menu.get(1).getItems().stream().map(SideNavItem::getLabel).toList());
        // _get fails unless exactly one card is present, so this also proves the hub shows a
        // single card.
        _click(_get(ListItem.class)); // the only card: Personas
        assertEquals(PersonasView.class, NavigatorKt.getCurrentView());
        _click(_get(ListItem.class)); // the only card: Clientes
        assertEquals(ClientesView.class, NavigatorKt.getCurrentView());

        // Every card of every hub opens its own view for a user with every role.
        Map<String, Class<?>> hubs = Map.of("", InicioView.class, "produccion", ProduccionView.class,
                "personas", PersonasView.class, "datosmaestros", DatosmaestrosView.class, "informes", InformesView.class);
        int tarjetas = 0;
        for (Map.Entry<String, Class<?>> hub : hubs.entrySet()) {
            // Signing in again for each hub keeps each pass independent of Map.of iteration order,
            // which is unspecified.
            ingresar("operador", hub.getKey());
            List<ListItem> cards = _find(ListItem.class);
            for (int i = 0; i < cards.size(); i++, tarjetas++) {
                // Each click leaves the hub, so the test navigates back and looks the cards up
                // again before clicking card i.
                UI.getCurrent().navigate(hub.getKey());
                _click(_find(ListItem.class).get(i));
                // This only checks that the view changed, not which view opened.
                assertTrue(NavigatorKt.getCurrentView() != hub.getValue(), hub.getKey() + " card " + i);
            }
        }
        // Twenty-one cards in all, of which Inicio contributes 4 and Informes 2.
        assertEquals(4 + 3 + 2 + 10 + 2, tarjetas);

        ingresar("productor", "produccion"); // PRODUCCION, but none of its screens
        // With no card, construirUI shows the no-access header instead of the title.
        assertTrue(_find(ListItem.class).isEmpty());
        _get(Paragraph.class, s -> s.withText("NO TIENE ACCESO A ESTE MODULO"));
    }

    @Test
    void informes() { // job 21
        ingresar("operador", "tableroproduccion");
        // The production board offers a link out to Power BI.
        assertTrue(_get(Anchor.class, s -> s.withText("Abrir Dashboard")).getHref().startsWith("https://app.powerbi.com/"));
        ingresar("operador", "tablerorenovaciones");
        // The renewals board embeds its content in an iframe element.
        assertTrue(_find(Html.class).stream().anyMatch(h -> h.getElement().getTag().equals("iframe")));
    }
}
