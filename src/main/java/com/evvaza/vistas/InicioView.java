/*
 * Builds the hub pages. agregarCard keeps a card only when the user may open its target view, and
 * construirUI adds a header, the card grid and a footer. The home page and InformesView both call
 * the two helpers in that order, because construirUI picks its header from whether any card was
 * added. @PermitAll lets any signed-in user reach the home page, but they see only the modules
 * their roles open.
 */
package com.evvaza.vistas;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasComponents;
import com.vaadin.flow.component.HasStyle;
import com.vaadin.flow.component.html.H2;
import com.vaadin.flow.component.html.Main;
import com.vaadin.flow.component.html.OrderedList;
import com.vaadin.flow.component.html.Paragraph;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.server.auth.AccessAnnotationChecker;

import jakarta.annotation.security.PermitAll;

/**
 * Home page after sign-in: one card per top module the user may open.
 */
@PageTitle("Inicio")
@Route(value = "", layout = MainLayout.class)
@PermitAll
public class InicioView extends Main implements HasComponents, HasStyle {

    /**
     * Four candidate modules; a user with none of their roles sees the no-access header on the
     * home page itself.
     */
    public InicioView(AccessAnnotationChecker accessChecker) {
        OrderedList tarjetas = new OrderedList();
        agregarCard(tarjetas, accessChecker, ProduccionView.class, "Producción", "/images/polizas.png",
                "Pólizas, cartera y presupuesto", "Administre la producción de su agencia");
        agregarCard(tarjetas, accessChecker, InformesView.class, "Informes", "/images/presupuesto.png",
                "Tableros de producción y renovaciones", "Consulte los informes de gestión");
        agregarCard(tarjetas, accessChecker, PersonasView.class, "Personas", "/images/clientes.png",
                "Clientes y asesores", "Gestione la información de las personas");
        agregarCard(tarjetas, accessChecker, DatosmaestrosView.class, "Datos Maestros", "/images/TipoDocumento.png",
                "Información maestra", "Gestione la información maestra de la aplicación");
        construirUI(this, "Inicio", tarjetas);
    }

    /** Adds the card of a view only when the user may open it; a click opens the view. */
    static void agregarCard(OrderedList tarjetas, AccessAnnotationChecker accessChecker, Class<? extends Component> vista,
            String titulo, String imagen, String subtitulo, String texto) {
        // hasAccess evaluates the view's security annotations for the current user, the same
        // annotations the router enforces.
        if (accessChecker.hasAccess(vista)) {
            ProduccionViewCard card = new ProduccionViewCard(titulo, imagen, titulo, subtitulo, texto);
            // getUI is empty until the card is attached, so a click on a detached card does
            // nothing.
            card.addClickListener(e -> card.getUI().ifPresent(ui -> ui.navigate(vista)));
            tarjetas.add(card);
        }
    }

    /** Header, cards and footer of a hub page; without any card, the no-access header of the other hubs. */
    static void construirUI(Main hub, String titulo, OrderedList tarjetas) {
        // Utility class names lay the list out as a gapped grid with no bullets, margin or
        // padding.
        tarjetas.addClassNames("gap-m", "grid", "list-none", "m-0", "p-0");
        VerticalLayout headerContainer = new VerticalLayout();
        // Only checks whether any card exists, so every card has to be added before this call.
        if (tarjetas.getChildren().findAny().isPresent()) {
            headerContainer.add(new H2(titulo), new Paragraph("seleccione la opción deseada"));
        } else {
            headerContainer.add(new H2("UPPS...HA OCURRIDO UN ERROR"), new Paragraph("NO TIENE ACCESO A ESTE MODULO"));
        }
        hub.addClassNames("max-w-screen-lg", "mx-auto", "pb-l", "px-l");
        hub.add(new HorizontalLayout(headerContainer), tarjetas, new HorizontalLayout(new FooterView()));
    }
}
