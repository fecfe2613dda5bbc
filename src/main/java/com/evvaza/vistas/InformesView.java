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

import jakarta.annotation.security.RolesAllowed;

/**
 * Hub page for the reports: one card per report the user may open.
 */
@PageTitle("Informes")
@Route(value = "informes", layout = MainLayout.class)
@RolesAllowed({"INFORMES", "ADMIN"})
public class InformesView extends Main implements HasComponents, HasStyle {

    private final OrderedList imageContainer = new OrderedList();
    private final AccessAnnotationChecker accessChecker;

    public InformesView(AccessAnnotationChecker accessChecker) {
        this.accessChecker = accessChecker;
        imageContainer.addClassNames("gap-m", "grid", "list-none", "m-0", "p-0");
        agregarCard(TableroProduccionView.class, "Tablero Producción", "/images/presupuesto.png",
                "Informe de producción", "Abra el tablero de producción");
        agregarCard(TableroRenovacionesView.class, "Tablero Renovaciones", "/images/polizas.png",
                "Informe de renovaciones", "Consulte el tablero de renovaciones");

        VerticalLayout headerContainer = new VerticalLayout();
        // Without any card the same no-access header as the other hub pages is shown.
        if (imageContainer.getChildren().findAny().isPresent()) {
            headerContainer.add(new H2("Informes"), new Paragraph("seleccione la opción deseada"));
        } else {
            headerContainer.add(new H2("UPPS...HA OCURRIDO UN ERROR"), new Paragraph("NO TIENE ACCESO A ESTE MODULO"));
        }
        addClassNames("informes-view", "max-w-screen-lg", "mx-auto", "pb-l", "px-l");
        add(new HorizontalLayout(headerContainer), imageContainer, new HorizontalLayout(new FooterView()));
    }

    private void agregarCard(Class<? extends Component> vista, String titulo, String imagen, String subtitulo, String texto) {
        if (accessChecker.hasAccess(vista)) {
            ProduccionViewCard card = new ProduccionViewCard(titulo, imagen, titulo, subtitulo, texto);
            card.addClickListener(e -> getUI().ifPresent(ui -> ui.navigate(vista)));
            imageContainer.add(card);
        }
    }
}
