/*
 * Builds a landing page of clickable cards, one for each people-related screen the current user is
 * allowed to open. For each target view, the constructor asks the access checker whether the user
 * may enter it. If so, it adds a PersonasViewCard that navigates there on click and records that
 * at least one card exists. constructUI then uses that flag to choose between the normal header
 * and an access error header, and adds the header, the card list and the footer in that order.
 */
package com.evvaza.vistas;

import com.evvaza.security.AuthenticatedUser;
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

import jakarta.annotation.security.RolesAllowed;


@PageTitle("Personas")
@Route(value = "personas", layout = MainLayout.class)
@RolesAllowed({"PERSONAS", "ADMIN"})
public class PersonasView extends Main implements HasComponents, HasStyle {

    // Holds the cards; its utility classes lay them out as a gapped grid list without bullets or
    // outer spacing.
    private OrderedList imageContainer;

    public PersonasView(AuthenticatedUser authenticatedUser, AccessAnnotationChecker accessChecker) {
        imageContainer = new OrderedList();
        imageContainer.addClassNames("gap-m", "grid", "list-none", "m-0","p-0");
        // This flag is true when at least one card was added.
        boolean hayTarjetas = false;

        // hasAccess checks the target view's access annotations against the current user, so a
        // card appears only for a screen the user could actually open.
        if (accessChecker.hasAccess(AsesoresView.class)) {
            PersonasViewCard asesores = new PersonasViewCard("Asesores", "/images/Asesores.png", "Asesores", "Información de asesores", "Gestione la información de asesores");
            imageContainer.add(asesores);
            asesores.addClickListener(e -> {
                // getUI is empty while the component is detached, and ifPresent skips navigation
                // in that case.
                getUI().ifPresent(ui -> ui.navigate(AsesoresView.class));
            });
            hayTarjetas = true;
        }

        if (accessChecker.hasAccess(ClientesView.class)) {
            PersonasViewCard clientes = new PersonasViewCard("Clientes", "/images/clientes.png", "Clientes", "Información de clientes", "Gestione la información de clientes");
            imageContainer.add(clientes);
            clientes.addClickListener(e -> {
                getUI().ifPresent(ui -> ui.navigate(ClientesView.class));
            });
            hayTarjetas = true;
        }

        constructUI(hayTarjetas);
    }

    private void constructUI(boolean elementos) {
        addClassNames("personas-view");

        addClassNames("max-w-screen-lg", "mx-auto", "pb-l", "px-l");

        HorizontalLayout container = new HorizontalLayout();
        container.addClassNames("items-center", "justify-between");

        VerticalLayout headerContainer = new VerticalLayout();
        // False means no card was added, so the page shows an error header instead of the
        // selection prompt. The empty card list is still added below it.
        if (elementos) {
            H2 header = new H2("Personas");
            header.addClassNames("mb-0", "mt-xl", "text-3xl");
            Paragraph description = new Paragraph("Seleccione la opcion deseada");
            description.addClassNames("mb-xl", "mt-0", "text-secondary");
            headerContainer.add(header, description);
        }else{
            H2 header = new H2("UPPS...HA OCURRIDO UN ERROR");
            header.addClassNames("mb-0", "mt-xl", "text-3xl");
            Paragraph description = new Paragraph("NO TIENE ACCESO A ESTE MODULO");
            description.addClassNames("mb-xl", "mt-0", "text-secondary");
            headerContainer.add(header, description);
        }
        
        HorizontalLayout footerLayout = new HorizontalLayout();
        FooterView footerView = new FooterView();
        footerLayout.add(footerView);

        container.add(headerContainer);

        add(container, imageContainer, footerLayout);
    }

}
