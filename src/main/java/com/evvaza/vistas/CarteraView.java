/*
 * Vaadin screen at route "cartera", limited to the CARTERA and ADMIN roles, that lists portfolio
 * (Cartera) rows from CarteraController in a grid and filters them in memory as the user types.
 * The toolbar has three actions. A load dialog uploads a file and sends it with a period and a
 * financiera to the controller. A delete dialog removes rows by period and financiera. A third
 * button downloads a template document through DocumentospolizaController. After a successful load
 * or a delete, the grid reloads using the current search text, so the filter in filterText
 * survives the refresh.
 */
package com.evvaza.vistas;

import com.evvaza.controlador.CarteraController;
import com.evvaza.controlador.DocumentospolizaController;
import com.evvaza.modelo.Cartera;
import com.evvaza.modelo.Documentospoliza;
import com.evvaza.utilitarios.FileReceiver;
import com.vaadin.flow.component.Text;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Anchor;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.H3;
import com.vaadin.flow.component.html.Paragraph;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.notification.NotificationVariant;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.component.upload.Upload;
import com.vaadin.flow.data.value.ValueChangeMode;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.server.StreamResource;

import jakarta.annotation.security.RolesAllowed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

@PageTitle("Producción -> Cartera")
@Route(value = "cartera", layout = MainLayout.class)
@RolesAllowed({ "CARTERA", "ADMIN" })
public class CarteraView extends Div {

    // Created in the constructor before configureGrid runs, because configureGrid immediately
    // loads rows through it; reversing that order would hit a null controller.
    private CarteraController controller;

    // Built from the Cartera bean class, so column keys are property names; configureGrid then
    // replaces the default columns with an explicit set.
    private final Grid<Cartera> grid = new Grid<>(Cartera.class);
    // Its value is reread after a load or delete so the refreshed grid keeps whatever the user is
    // searching for.
    private final TextField filterText = new TextField();
    private final Button createButton = new Button("Crear");
    private final Button editButton = new Button("Editar");
    private final Button deleteButton = new Button("Eliminar");
    private final Button descargarformatoButton = new Button("Descargar Formato");
    
    public String textoErrores="";

    public CarteraView() {
        
        // Must precede configureGrid, whose updateList call reads from this controller.
        controller= new CarteraController();
        configureGrid();
        // Título
        H3 title = new H3("CARTERA");
        // Título
        title.getStyle().set("text-align", "center");
        // Descripción
        Paragraph description = new Paragraph("Gestione los estados de cartera de sus clientes con productos financiados");
        // Descripción
        description.getStyle().set("text-align", "center");
        // Creación de Botones
        createButton.setIcon(new Icon(VaadinIcon.PLUS));
        
        deleteButton.setIcon(new Icon(VaadinIcon.TRASH));
        
        descargarformatoButton.setIcon(new Icon(VaadinIcon.DOWNLOAD));
        
        // Opens the upload form; the grid rows are only added or replaced through the controller
        // call made by that form's Cargar button.
        createButton.addClickListener(event -> showEditDialog(new Cartera()));
        
        deleteButton.addClickListener(event -> showDeleteDialog());

        // Looks up the template documents stored under FORMATO_CARTERA, fetches the first one's
        // bytes, and on success triggers a browser download without leaving the page.
        descargarformatoButton.addClickListener((event) -> {
            DocumentospolizaController controllerdocumentos= new DocumentospolizaController();
            Documentospoliza formato = controllerdocumentos.getAllDocumentospoliza("FORMATO_CARTERA").get(0);
            // Only the first document returned under "FORMATO_CARTERA" is downloaded; an empty
            // list throws IndexOutOfBoundsException here.
            ResponseEntity<Resource> responseEntity = controllerdocumentos.descargarArchivo(formato.getId());
            // Verificar si la descarga fue exitosa
            if (responseEntity.getStatusCode() == HttpStatus.OK) {
                // Obtener el cuerpo de la respuesta que contiene el archivo Excel
                ByteArrayResource byteArrayResource = (ByteArrayResource) responseEntity.getBody();
                // The body is cast to ByteArrayResource before this check. When the status is not
                // OK or the body is null, nothing is downloaded and no message is shown.
                if(byteArrayResource!=null){
                    // The bytes are captured by the StreamResource factory below, which builds a
                    // fresh input stream each time the browser requests the resource.
                    byte[] archivo = byteArrayResource.getByteArray();
                   
                    

                // The stored full file name becomes the name the browser saves the file under.
                String filename = formato.getNombrecompletoarchivo();
              
                StreamResource streamResource = new StreamResource(filename,
                        () -> new ByteArrayInputStream(archivo));

                // Empty link text keeps the anchor invisible, and the download attribute makes the
                // browser save the target rather than navigate to it.
                Anchor anchor = new Anchor(streamResource, "");
                anchor.getElement().setAttribute("download", true);
                // The anchor is attached to the whole UI rather than to this view and is not
                // removed afterward, so each click of the button adds another one.
                UI.getCurrent().add(anchor);
                // A scripted click on the client starts the download in the same round trip.
                anchor.getElement().executeJs("this.click()");
                }
            }
        });
        // Barra de Herramientas y Filtro
        HorizontalLayout barraLayout = new HorizontalLayout();

        filterText.setPlaceholder("Buscar...");
        // EAGER fires on every keystroke, and each event refetches all rows from the controller
        // before filtering.
        filterText.setValueChangeMode(ValueChangeMode.EAGER);
        filterText.addValueChangeListener(event -> updateList(event.getValue()));

        HorizontalLayout buttonsLayout = new HorizontalLayout(createButton, deleteButton,descargarformatoButton);
        buttonsLayout.setSpacing(true);
        buttonsLayout.setAlignItems(FlexComponent.Alignment.BASELINE);

        HorizontalLayout filterLayout = new HorizontalLayout(filterText);
        filterLayout.setWidthFull();
        filterLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

        barraLayout.add(buttonsLayout, filterLayout);

        HorizontalLayout footerLayout = new HorizontalLayout();
        FooterView footerView = new FooterView();
        footerLayout.add(footerView);

        Div content = new Div(title, description, new Paragraph(), barraLayout, grid, footerLayout);
        content.getStyle().set("margin-left", "20px");
        content.getStyle().set("margin-right", "20px");
        content.getStyle().set("padding-top", "2em");

        add(content);
    }

    // The keys passed to setColumns must match Cartera property names. id is kept as a hidden
    // column, and only the other six are shown with Spanish headers.
    private void configureGrid() {
        // Configurar las columnas que se mostrarán en el grid
        grid.setColumns("id", "poliza", "credito", "financiadora", "periodo", "estado", "diasMora");
        grid.getColumnByKey("id").setVisible(false);
        grid.getColumnByKey("poliza").setHeader("NÚMERO DE PÓLIZA");
        grid.getColumnByKey("credito").setHeader("NÚMERO DE CRÉDITO");
        grid.getColumnByKey("financiadora").setHeader("FINANCIERA");
        grid.getColumnByKey("periodo").setHeader("PERIODO");
        grid.getColumnByKey("estado").setHeader("ESTADO");
        grid.getColumnByKey("diasMora").setHeader("DÍAS DE MORA");

        // Single selection lets at most one row be selected at a time.
        grid.setSelectionMode(Grid.SelectionMode.SINGLE);
        grid.getColumns().forEach(col -> col.setAutoWidth(true));

        // The empty filter makes getFilteredCartera return the full list, so the grid starts with
        // every row.
        updateList("");
    }

    private void updateList(String value) {
        List<Cartera> cartera = getFilteredCartera(value);
        grid.setItems(cartera);
    }

    // Each call fetches the complete list from the controller, then narrows it only when the
    // filter is non-empty. A null or empty filter returns the list unchanged.
    private List<Cartera> getFilteredCartera(String filterValue) {
        List<Cartera> cartera = controller.getAllCartera();

        if (filterValue != null && !filterValue.isEmpty()) {
            // Lowercasing both sides with a fixed locale gives a case-insensitive substring match
            // that does not depend on the server's default locale. For example, typing "Mora"
            // becomes "mora" and matches an estado of "EN MORA".
            String filterTextLower = filterValue.toLowerCase(Locale.ENGLISH);
            // Only periodo, poliza, estado, financiadora and credito are searched; id and diasMora
            // are not. All five getters must return non-null values, or toLowerCase throws.
            return cartera.stream()
                    .filter(t -> t.getPeriodo().toLowerCase(Locale.ENGLISH).contains(filterTextLower) ||
                            t.getPoliza().toLowerCase(Locale.ENGLISH).contains(filterTextLower) ||
                            t.getEstado().toLowerCase(Locale.ENGLISH).contains(filterTextLower) ||
                            t.getFinanciadora().toLowerCase(Locale.ENGLISH).contains(filterTextLower) ||
                            t.getCredito().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
                    .collect(Collectors.toList());
        }
        return cartera;
    }

    // Builds the upload form inside a separate local Dialog, which is the one opened here and
    // closed by both buttons. All inputs are locals captured by the listeners below.
    public class EditDialog extends Dialog {
        public EditDialog(Cartera cartera) {
            Dialog dialog = new Dialog();

            H3 titulo = new H3("Cargar Cartera");
            add(titulo);

            Span notatexto = new Span(
                    "Seleccione el archivo de cartera que desea cargar y complete la información");
            Span erroresTitulo = new Span("Existen errores en el archivo, por favor corrija y vuelva a intentar realizar la carga");

            TextArea erroresDetalle = new TextArea("");
            erroresDetalle.setHeight("200px");
            erroresDetalle.getStyle().set("overflow-y", "auto");
            erroresDetalle.setVisible(false);

            notatexto.getStyle().set("font-weight", "bold");
            notatexto.getStyle().set("font-style", "italic");
            notatexto.getStyle().set("color", "blue");

            erroresTitulo.getStyle().set("font-weight", "bold");
            erroresTitulo.getStyle().set("font-style", "italic");
            erroresTitulo.getStyle().set("color", "red");
            erroresTitulo.setVisible(false);

            FormLayout formLayout = new FormLayout();
            formLayout.setWidth("700px");
            formLayout.setHeight("500px");

            FileReceiver receiver =new FileReceiver();
            // FileReceiver collects the uploaded bytes. One file at a time is accepted, capped at
            // 10485760 bytes, which is 10 × 1024 × 1024, or 10 MiB.
            Upload archivo = new Upload(receiver);
            archivo.setMaxFiles(1);
            archivo.setMaxFileSize(10485760);

            // Contenedor mutable para compartir el archivo recibido con los listeners
            final byte[][] archivocargado = new byte[1][];
            // A new upload clears any error text left from a previous attempt. If no upload ever
            // succeeds, archivocargado[0] stays null and that null is what Cargar sends to the
            // controller.
            archivo.addSucceededListener(event -> {
                // Limpiar errores previos y guardar el contenido del archivo cargado
                erroresTitulo.setVisible(false);
                erroresDetalle.setValue("");
                erroresDetalle.setVisible(false);
                archivocargado[0] = receiver.getFileContent();
            });

            formLayout.add(archivo);

            TextField periodoField = new TextField("Periodo:");
            // setRequired only marks the field visually; an empty value is still passed to the
            // controller.
            periodoField.setRequired(true);
            formLayout.add(periodoField);

            TextField financieraField = new TextField("Financiera:");
            financieraField.setRequired(true);
            formLayout.add(financieraField);

            formLayout.add(erroresTitulo, erroresDetalle);

            HorizontalLayout buttonLayout = new HorizontalLayout();
            buttonLayout.setWidthFull();

            // Clears old errors and sends period, financiera and the uploaded bytes to the
            // controller. The reply decides the outcome: "0" closes the dialog and refreshes the
            // grid, while any other text is shown as the error detail and the dialog stays open
            // for a corrected retry.
            Button loadButton = new Button("Cargar", event -> {
                try {
                    erroresTitulo.setVisible(false);
                    erroresDetalle.setValue("");
                    erroresDetalle.setVisible(false);
                    String respuesta = controller.createOrUpdateCartera(periodoField.getValue(), financieraField.getValue(),
                            archivocargado[0]);
                    // The controller must return a non-null string for this comparison to run.
                    if (respuesta.equals("0")) {
                        dialog.close();
                        updateList(filterText.getValue());
                    } else {
                        erroresTitulo.setVisible(true);
                        erroresDetalle.setValue(respuesta);
                        erroresDetalle.setVisible(true);
                    }
                } catch (InvalidFormatException ex) {
                    Logger.getLogger(CarteraView.class.getName()).log(Level.SEVERE, null, ex);
                    showNotification("Error al abrir el archivo Excel, revise el formato", true);
                } catch (IOException ex) {
                    Logger.getLogger(CarteraView.class.getName()).log(Level.SEVERE, null, ex);
                    showNotification("Error al abrir el archivo Excel, revise el formato", true);
                }
            });

            Button cancelButton = new Button("Cancelar", event -> dialog.close());

            buttonLayout.add(loadButton, cancelButton);
            buttonLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

            // Below 300px the form uses one column, and from 300px on it uses four. A colspan of 4
            // on every field keeps each on its own full-width row in both layouts.
            formLayout.setResponsiveSteps(new FormLayout.ResponsiveStep("0", 1),
                    new FormLayout.ResponsiveStep("300px", 4));

            formLayout.setColspan(archivo, 4);
            formLayout.setColspan(periodoField, 4);
            formLayout.setColspan(financieraField, 4);
            formLayout.setColspan(erroresTitulo, 4);
            formLayout.setColspan(erroresDetalle, 4);

            dialog.add(titulo, notatexto, formLayout, buttonLayout);

            dialog.open();
        }
    }

    private void showEditDialog(Cartera cartera) {
        EditDialog dialog = new EditDialog(cartera);
    }

    // Collects a period and a financiera and passes them straight to EliminarCartera when Eliminar
    // is clicked. There is no confirmation step, and required flags are only visual, so empty
    // values are sent too.
    private void showDeleteDialog() {
        Dialog dialog = new Dialog();

        H3 titulo = new H3("Cargar Cartera");
        add(titulo);

        Span notatexto = new Span(
                "Ingrese el periodo y la financiera para la cual desea eliminar la información");

        notatexto.getStyle().set("font-weight", "bold");
        notatexto.getStyle().set("font-style", "italic");
        notatexto.getStyle().set("color", "blue");

        FormLayout formLayout = new FormLayout();

        TextField periodoField = new TextField("Periodo:");
        periodoField.setRequired(true);
        formLayout.add(periodoField);

        TextField financieraField = new TextField("Financiera:");
        financieraField.setRequired(true);
        formLayout.add(financieraField);

        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();

        Button deleteButton = new Button("Eliminar", event -> {
            // Deletion runs before the dialog closes, and the grid is then refreshed from the
            // controller.
            controller.EliminarCartera(periodoField.getValue(), financieraField.getValue());
            dialog.close();
            // Reloads the grid with the current filter so the deleted rows disappear.
            updateList(filterText.getValue());
        });

        Button cancelButton = new Button("Cancelar", event -> dialog.close());

        buttonLayout.add(deleteButton, cancelButton);
        buttonLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

        // Same responsive rules as the upload form: one column under 300px, and four columns above
        // that with each field spanning all four.
        formLayout.setResponsiveSteps(new FormLayout.ResponsiveStep("0", 1),
                new FormLayout.ResponsiveStep("300px", 4));

        formLayout.setColspan(periodoField, 4);
        formLayout.setColspan(financieraField, 4);

        dialog.add(titulo, notatexto, formLayout, buttonLayout);

        dialog.open();

    }

    // Shows a plain message with a single close button; the auto left margin pushes the button to
    // the right edge of its full-width row.
    private void showNoSelectionDialog(String mensaje) {
        Dialog dialog = new Dialog();

        VerticalLayout layout = new VerticalLayout();
        layout.add(new Text(mensaje));

        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();

        Button closeButton = new Button("Cerrar", event -> dialog.close());
        closeButton.getStyle().set("margin-left", "auto");

        buttonLayout.add(closeButton);

        layout.add(buttonLayout);

        dialog.add(layout);
        dialog.open();
    }

    // Static so callers without a view instance can use it. isError selects a warning theme with a
    // warning icon; otherwise it uses the primary theme with a check icon.
    public static void showNotification(String message, boolean isError) {
        // A call from outside a screen, such as a plain request to a controller, has no UI to
        // show it on.
        if (UI.getCurrent() == null) {
            return;
        }
        Notification notification = new Notification();

        if (isError) {
            notification.addThemeVariants(NotificationVariant.LUMO_WARNING);
            Icon icon = VaadinIcon.WARNING.create();
            notification.add(icon);
        } else {
            notification.addThemeVariants(NotificationVariant.LUMO_PRIMARY);
            Icon icon = VaadinIcon.CHECK_CIRCLE.create();
            notification.add(icon);
        }

        notification.add(message);
        // Shown for 3000 ms in the top-right corner at 60% opacity, then it closes by itself.
        notification.setDuration(3000);
        notification.setPosition(Notification.Position.TOP_END);
        notification.getElement().getStyle().set("opacity", "0.6");
        notification.open();
    }

}
