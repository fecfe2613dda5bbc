/*
 * Gives users holding either of two roles a page with one link that opens an external report in a
 * new browser tab instead of embedding it.
 */
package com.evvaza.vistas;

import com.vaadin.flow.component.html.Anchor;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.router.Route;

import jakarta.annotation.security.RolesAllowed;

@PageTitle("Informes -> Tablero Produccion")
@Route(value = "tableroproduccion", layout = MainLayout.class)
@RolesAllowed({ "TABLEROPRODUCCION", "ADMIN" })
public class TableroProduccionView extends Div{

    private final String powerBiEmbedUrl = "https://app.powerbi.com/groups/me/reports/REPORT_ID?ctid=TENANT_ID&pbi_source=linkShare&bookmarkGuid=BOOKMARK_ID";

    public TableroProduccionView() throws Exception {
        // Crear un enlace para redirigir al usuario al Dashboard
        Anchor link = new Anchor(powerBiEmbedUrl, "Abrir Dashboard");
        // With target _blank the report opens in another tab, so this route stays loaded in the
        // current one.
        link.setTarget("_blank"); // Abrir en nueva pestaña
        add(link);
    }
}
