/*
 * Builds a menu page of clickable cards, one per master-data screen, shown only to users allowed
 * to open that screen. The constructor asks the access checker about each target view in turn. For
 * each allowed view it appends a card to the grid list, wires a click that navigates there, and
 * sets a flag. After all checks, constructUI uses that flag to choose between a normal heading and
 * a no-access message, then lays out the heading, the card grid and the footer in that order.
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

/**
 * The route is nested inside MainLayout, and the role annotation limits this page itself to the
 * two listed roles; each card below is still checked separately against its own target view.
 */
@PageTitle("Datosmaestros")
@Route(value = "datosmaestros", layout = MainLayout.class)
@RolesAllowed({"DATOSMAESTROS", "ADMIN"})
public class DatosmaestrosView extends Main implements HasComponents, HasStyle {

    // Grid list holding the cards; it is filled in the constructor before constructUI adds it to
    // the page, so cards appear in the order they are added.
    private OrderedList imageContainer;

    // Each block follows the same pattern: check access to one target view, build the card, add
    // it, attach a navigation click listener and set the flag; to add a menu entry, copy a block
    // and point both the check and the navigation at the same view class.
    public DatosmaestrosView(AuthenticatedUser authenticatedUser, AccessAnnotationChecker accessChecker) {
        imageContainer = new OrderedList();
        // These utility classes lay the list out as a grid with a medium gap and no bullets,
        // margin or padding.
        imageContainer.addClassNames("gap-m", "grid", "list-none", "m-0", "p-0");

        // true once at least one card is shown
        boolean hayTarjetas = false;
        // Viewcard tipos de documento
        if (accessChecker.hasAccess(TiposDocumentoView.class)) {
            // Arguments, in order: image resource name and alt text, classpath path of the image,
            // title, subtitle and description.
            DatosmaestrosViewCard menuTiposDocumento = new DatosmaestrosViewCard("Tipos de documento",
                    "/images/TipoDocumento.png",
                    "Tipos de documento",
                    "abrir opciones de tipos de documento",
                    "Gestione la información maestra de tipos de documentos de los clientes");
            imageContainer.add(menuTiposDocumento);
            // getUI() is empty when the view is detached, so a click that arrives then does
            // nothing instead of failing.
            menuTiposDocumento.addClickListener(
                event -> getUI().ifPresent(ui -> ui.navigate(TiposDocumentoView.class)));
            hayTarjetas = true;
        }
        //Viewcard tipos de operación
        if (accessChecker.hasAccess(TiposOperacionView.class)) {
            DatosmaestrosViewCard menuTiposOperacion = new DatosmaestrosViewCard("Tipos de operación",
                    "/images/TipoOperacion.png",
                    "Tipos de operación",
                    "abrir opciones de tipos de operación",
                    "Gestione la información maestra de tipos de tipos de operación sobre las pólizas");
            imageContainer.add(menuTiposOperacion);
            menuTiposOperacion.addClickListener(
                    event -> getUI().ifPresent(ui -> ui.navigate(TiposOperacionView.class)));
            hayTarjetas = true;
        }
        //Viewcard estados de póliza
        if (accessChecker.hasAccess(EstadosPolizaView.class)) {
            DatosmaestrosViewCard menuEstadosPoliza = new DatosmaestrosViewCard("Estados de póliza",
                    "/images/EstadosPoliza.png",
                    "Estados de la póliza",
                    "abrir opciones de estados de la póliza",
                    "Gestione la información maestra de los estados en que se puede encontrar una póliza");
            imageContainer.add(menuEstadosPoliza);
            menuEstadosPoliza.addClickListener(
                    event -> getUI().ifPresent(ui -> ui.navigate(EstadosPolizaView.class)));
            hayTarjetas = true;
        }
        //Viewcard estados de comisión
        if (accessChecker.hasAccess(EstadosComisionView.class)) {
            DatosmaestrosViewCard menuEstadosComision = new DatosmaestrosViewCard("Estados de comisión",
                    "/images/EstadosComision.png",
                    "Estados de la comisión",
                    "abrir opciones de estados de comisión",
                    "Gestione la información maestra de los estados en que se puede encontrar una comisión");
            imageContainer.add(menuEstadosComision);
            menuEstadosComision.addClickListener(
                    event -> getUI().ifPresent(ui -> ui.navigate(EstadosComisionView.class)));
            hayTarjetas = true;
        }
        //Viewcard Ramos
        if (accessChecker.hasAccess(RamosView.class)) {
            DatosmaestrosViewCard menuRamos = new DatosmaestrosViewCard("Ramos",
                    "/images/Ramos.png",
                    "Ramos",
                    "abrir opciones de ramos de productos",
                    "Gestione la información maestra ramos a los que asocian los productos");
            imageContainer.add(menuRamos);
            menuRamos.addClickListener(
                    event -> getUI().ifPresent(ui -> ui.navigate(RamosView.class)));
            hayTarjetas = true;
        }
        //Viewcard Productos
        if (accessChecker.hasAccess(ProductosView.class)) {
            DatosmaestrosViewCard menuProductos = new DatosmaestrosViewCard("Productos",
                    "/images/Productos.png",
                    "Productos",
                    "abrir opciones de productos",
                    "Gestione la información maestra de productos a los cuales pertenecen las pólizas");
            imageContainer.add(menuProductos);
            menuProductos.addClickListener(
                    event -> getUI().ifPresent(ui -> ui.navigate(ProductosView.class)));
            hayTarjetas = true;
        }
        //Viewcard Agencias
        if (accessChecker.hasAccess(AgenciasView.class)) {
            DatosmaestrosViewCard menuAgencias = new DatosmaestrosViewCard("Agencias",
                    "/images/Agencias.png",
                    "Agencias",
                    "abrir opciones agencias asociadas",
                    "Gestione la información maestra de las agencias por medio de la que se expiden las pólizas");
            imageContainer.add(menuAgencias);
            menuAgencias.addClickListener(
                    event -> getUI().ifPresent(ui -> ui.navigate(AgenciasView.class)));
            hayTarjetas = true;
        }

        //Viewcard Aseguradoras
        if (accessChecker.hasAccess(AseguradorasView.class)) {
            DatosmaestrosViewCard menuAseguradoras = new DatosmaestrosViewCard("Aseguradoras",
                    "/images/Aseguradoras.png",
                    "Aseguradoras",
                    "abrir opciones aseguradoras",
                    "Gestione la información maestra de las aseguradoras");
            imageContainer.add(menuAseguradoras);
            menuAseguradoras.addClickListener(
                    event -> getUI().ifPresent(ui -> ui.navigate(AseguradorasView.class)));
            hayTarjetas = true;
        }

        //Viewcard Municipios
        if (accessChecker.hasAccess(MunicipiosView.class)) {
            DatosmaestrosViewCard menuMunicipios = new DatosmaestrosViewCard("Municipios",
                    "/images/Municipios.png",
                    "Municipios",
                    "abrir opciones de municipios",
                    "Gestione la información maestra de los municipios de colombia donde reside el cliente dueño de la póliza");
            imageContainer.add(menuMunicipios);
            menuMunicipios.addClickListener(
                event -> getUI().ifPresent(ui -> ui.navigate(MunicipiosView.class)));
            hayTarjetas = true;
        }

        //Viewcard Usuarios
        if (accessChecker.hasAccess(UsuariosView.class)) {
            // This card reuses the clients image while its texts describe users and roles.
            DatosmaestrosViewCard menuUsuarios = new DatosmaestrosViewCard("Usuarios",
                    "/images/Clientes.png",
                    "Usuarios",
                    "Administrar información de usuarios y roles",
                    "Gestione la información de usuarios de aplicación, información básica, roles y accesos");
            imageContainer.add(menuUsuarios);
            menuUsuarios.addClickListener(
                event -> getUI().ifPresent(ui -> ui.navigate(UsuariosView.class)));
            hayTarjetas = true;
        }

        // This is called only after every access check, so the flag reflects all ten cards; for
        // example, a user allowed only into RamosView gets one card and the normal heading, while
        // a user allowed into none gets the error heading over an empty grid.
        constructUI(hayTarjetas);
    }

    // Adds the header, the already filled card grid and the footer to this view; elementos selects
    // which heading text is shown, and the grid is added in both cases.
    private void constructUI(boolean elementos){
        addClassNames("datosmaestros-view");
        // Caps the width at the large screen size and centres the page with bottom and side
        // padding.
        addClassNames("max-w-screen-lg", "mx-auto", "pb-l", "px-l");

        HorizontalLayout container = new HorizontalLayout();
        // Centres its children vertically and spreads them to the ends; it holds only the heading
        // column.
        container.addClassNames("items-center", "justify-between");

        VerticalLayout headerContainer = new VerticalLayout();
        if(elementos){
            H2 header = new H2("Datos Maestros");
            header.addClassNames("mb-0", "mt-xl", "text-3xl");
            Paragraph description = new Paragraph("seleccione la opción deseada");
            description.addClassNames("mb-xl", "mt-0", "text-secondary");
            headerContainer.add(header, description);
        }else {
            // Shown when no card passed the access check, so the page is not left with an empty
            // grid and no explanation.
            H2 header = new H2("UPPS...HA OCURRIDO UN ERROR");
            header.addClassNames("mb-0", "mt-xl", "text-3xl");
            Paragraph description = new Paragraph("NO TIENE ACCESO A ESTE MODULO");
            description.addClassNames("mb-xl", "mt-0", "text-secondary");
            headerContainer.add(header, description);
        }

        // The footer is wrapped in its own horizontal row, so it sits below the grid as a separate
        // block.
        HorizontalLayout footerLayout = new HorizontalLayout();
        FooterView footerView = new FooterView();
        footerLayout.add(footerView);

        container.add(headerContainer);
        // The order of this call fixes the page order: heading row, card grid, footer.
        add(container, imageContainer, footerLayout);
    }
}
