/*
 * Reports hub that only users holding INFORMES or ADMIN can reach. Each report card is added only
 * if the access checker grants its view, and construirUI then lays out the page.
 */
package com.evvaza.vistas;

import com.vaadin.flow.component.HasComponents;
import com.vaadin.flow.component.HasStyle;
import com.vaadin.flow.component.html.Main;
import com.vaadin.flow.component.html.OrderedList;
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

    // Vaadin's Spring integration supplies the AccessAnnotationChecker when it builds the route.
    public InformesView(AccessAnnotationChecker accessChecker) {
        OrderedList tarjetas = new OrderedList();
        // Cards appear in call order; a user who may open neither board gets the no-access header
        // instead of an empty list.
        InicioView.agregarCard(tarjetas, accessChecker, TableroProduccionView.class, "Tablero Producción",
                "/images/presupuesto.png", "Informe de producción", "Abra el tablero de producción");
        InicioView.agregarCard(tarjetas, accessChecker, TableroRenovacionesView.class, "Tablero Renovaciones",
                "/images/polizas.png", "Informe de renovaciones", "Consulte el tablero de renovaciones");
        InicioView.construirUI(this, "Informes", tarjetas);
    }
}
