/*
 * Shows an external report inside the application by placing a fixed-size iframe, built from a
 * literal HTML string, above the shared footer, for users holding either of two roles.
 */
package com.evvaza.vistas;

import com.vaadin.flow.component.Html;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.router.Route;

import jakarta.annotation.security.RolesAllowed;

@PageTitle("Informes -> Tablero Renovaciones")
@Route(value = "tablerorenovaciones", layout = MainLayout.class)
@RolesAllowed({ "TABLERORENOVACIONES", "ADMIN" })
public class TableroRenovacionesView extends Div{

    public TableroRenovacionesView(){

        HorizontalLayout footerLayout = new HorizontalLayout();
        FooterView footerView = new FooterView(); // Crea una instancia del footer
        footerLayout.add(footerView);
        // Crear un objeto Html para contener el iframe
        String iframeCode = "<iframe title=\"Informe Demo - copia\" width=\"1140\" height=\"541.25\" src=\"https://app.powerbi.com/reportEmbed?reportId=REPORT_ID&autoAuth=true&ctid=TENANT_ID\" frameborder=\"0\" allowFullScreen=\"true\"></iframe>";
        // Html needs exactly one root element, here the iframe, and renders that markup as given.
        Html iframeHtml = new Html(iframeCode);
        // Adding the footer row after the iframe places it below the report.
        add(iframeHtml, footerLayout);
    }
}
