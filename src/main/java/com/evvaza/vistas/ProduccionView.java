/*
 * Builds the production landing page with one clickable card for each sub-screen the current user
 * can open, checked through AccessAnnotationChecker against each view's security annotations.
 * Clicking a card navigates to its view. The constructor adds the cards first and records whether
 * any was added; constructUI then uses that flag to show either the normal header or a no-access
 * message above the cards and a footer.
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

@PageTitle("Producción")
@Route(value = "produccion", layout = MainLayout.class)
@RolesAllowed({"PRODUCCION", "ADMIN"})
public class ProduccionView extends Main implements HasComponents, HasStyle {
    private OrderedList imageContainer = new OrderedList();

    public ProduccionView(AuthenticatedUser authenticatedUser, AccessAnnotationChecker accessChecker) {
        // Utility classes lay out the cards as a grid with a gap, with no list markers, margin or
        // padding.
        imageContainer.addClassNames("gap-m", "grid", "list-none", "m-0", "p-0");
        // This flag becomes true as soon as at least one card is added, and it selects the normal
        // header over the no-access message.
        boolean hayTarjetas=false;

        // hasAccess checks the target view's role annotations against the current user. For
        // example, PresupuestoView allows PRESUPUESTO and ADMIN, so a user with only the
        // PRESUPUESTO role passes the third check below.
        if (accessChecker.hasAccess(PolizasView.class)) {
            ProduccionViewCard menuPolizas = new ProduccionViewCard("Polizas",
                    "/images/polizas.png",
                    "Pólizas",
                    "Información de pólizas",
                    "Administración de información de polizas");
            this.imageContainer.add(menuPolizas);
            menuPolizas.addClickListener(e -> {
                // Navigation only happens when the card is attached to a UI; otherwise getUI is
                // empty and the click does nothing.
                getUI().ifPresent(ui -> ui.navigate(PolizasView.class));
            });
            hayTarjetas=true;
        }

        if (accessChecker.hasAccess(CarteraView.class)) {
            ProduccionViewCard menuCartera = new ProduccionViewCard("Cartera",
                    "/images/cartera.png",
                    "Cartera",
                    "Información de cartera de sus clientes",
                    "Haga seguimiento al comportamiento de los pagos de sus clientes con pólizas financiadas");
            this.imageContainer.add(menuCartera);
            menuCartera.addClickListener(e -> {
                getUI().ifPresent(ui -> ui.navigate(CarteraView.class));
            });
            hayTarjetas=true;
        }
        
        if (accessChecker.hasAccess(PresupuestoView.class)) {
            ProduccionViewCard menuPresupuesto = new ProduccionViewCard("Presupuesto",
                    "/images/presupuesto.png",
                    "Presupuesto",
                    "Información de presupuestos",
                    "Administre los presupuestos de producción");            
            this.imageContainer.add(menuPresupuesto);
            menuPresupuesto.addClickListener(e -> {
                getUI().ifPresent(ui -> ui.navigate(PresupuestoView.class));
            });   
            hayTarjetas=true;
        }

        // Runs after all three checks, so the container is already filled and the flag is final.
        constructUI(hayTarjetas);
    }

    // true shows the Producción header with instructions; false shows the error header and the
    // no-access text, above an empty card list.
    private void constructUI(boolean elementos) {
        this.addClassNames("produccion-view");
        this.addClassNames("max-w-screen-lg", "mx-auto", "pb-l", "px-l");
        HorizontalLayout container = new HorizontalLayout();
        container.addClassNames("items-center", "justify-between");
        VerticalLayout headerContainer = new VerticalLayout();
        if (elementos) {
            H2 header = new H2("Producción");
            header.addClassNames("mb-0", "mt-xl", "text-3xl");
            Paragraph description = new Paragraph("seleccione la opción deseada");
            description.addClassNames("mb-xl", "mt-0", "text-secondary");
            headerContainer.add(header, description);
        } else {
            H2 header = new H2("UPPS...HA OCURRIDO UN ERROR");
            header.addClassNames("mb-0", "mt-xl", "text-3xl");
            Paragraph description = new Paragraph("NO TIENE ACCESO A ESTE MODULO");
            description.addClassNames("mb-xl", "mt-0", "text-secondary");
            headerContainer.add(header, description);
        }

        //Parte opcional para crear un footer
        HorizontalLayout footerLayout = new HorizontalLayout();
            FooterView footerView = new FooterView();
            footerLayout.add(footerView);
        
        container.add(headerContainer);
        // Adds the header row, the card list and the footer in that order, one below the other.
        this.add(container, this.imageContainer, footerLayout);
    }
}
