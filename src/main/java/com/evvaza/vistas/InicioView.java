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

    private final OrderedList imageContainer = new OrderedList();
    private final AccessAnnotationChecker accessChecker;

    public InicioView(AccessAnnotationChecker accessChecker) {
        this.accessChecker = accessChecker;
        imageContainer.addClassNames("gap-m", "grid", "list-none", "m-0", "p-0");
        agregarCard(ProduccionView.class, "Producción", "/images/polizas.png",
                "Pólizas, cartera y presupuesto", "Administre la producción de su agencia");
        agregarCard(InformesView.class, "Informes", "/images/presupuesto.png",
                "Tableros de producción y renovaciones", "Consulte los informes de gestión");
        agregarCard(PersonasView.class, "Personas", "/images/clientes.png",
                "Clientes y asesores", "Gestione la información de las personas");
        agregarCard(DatosmaestrosView.class, "Datos Maestros", "/images/TipoDocumento.png",
                "Información maestra", "Gestione la información maestra de la aplicación");

        VerticalLayout headerContainer = new VerticalLayout();
        // Without any card the same no-access header as the other hub pages is shown.
        if (imageContainer.getChildren().findAny().isPresent()) {
            headerContainer.add(new H2("Inicio"), new Paragraph("seleccione la opción deseada"));
        } else {
            headerContainer.add(new H2("UPPS...HA OCURRIDO UN ERROR"), new Paragraph("NO TIENE ACCESO A ESTE MODULO"));
        }
        addClassNames("inicio-view", "max-w-screen-lg", "mx-auto", "pb-l", "px-l");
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
