/*
 * Shows budget records in a grid and lets the user filter them, load them from an uploaded file,
 * delete them by period and download a template file. Every refresh goes through updateList, which
 * asks PresupuestoController for the full list again and filters it in memory by the current
 * search text. The filter field, the delete dialog and a successful upload all call updateList, so
 * the grid always matches the controller after a change. The upload dialog sends the stored file
 * bytes to the controller and treats the reply "0" as success; any other reply is shown as error
 * text. The template comes from DocumentospolizaController and is pushed to the browser through a
 * hidden download anchor.
 */
package com.evvaza.vistas;

import com.evvaza.controlador.DocumentospolizaController;
import com.evvaza.controlador.PresupuestoController;
import com.evvaza.modelo.Documentospoliza;
import com.evvaza.modelo.Presupuesto;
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
import java.text.NumberFormat;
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

@PageTitle("Producción -> Presupuesto") // Agrega cualquier título desesado para la página en la pestaña del navegador
@Route(value = "presupuesto", layout = MainLayout.class) //Indica el nombre de referencia para llamar esta vista, igualmente nombra el layout que va a utilizar
@RolesAllowed({"PRESUPUESTO", "ADMIN"})
public class PresupuestoView extends Div {
    
    // A single controller instance serves the grid loads, the upload and the delete by period.
    private PresupuestoController controller = new PresupuestoController();
    // The grid is created from the Presupuesto bean, but setColumns in configureGrid replaces the
    // automatic columns with the chosen properties.
    private final Grid<Presupuesto> grid = new Grid<>(Presupuesto.class);
    private final TextField filterText = new TextField();
    private final Button createButton = new Button("Crear");
    private final Button editButton = new Button("Editar");
    private final Button deleteButton = new Button("Eliminar");
    private final Button descargarformatoButton = new Button("Descargar Formato");
    
    // Currency format for Spanish in Colombia, used only by the prima and comision columns.
    private final NumberFormat formatoMoneda = NumberFormat.getCurrencyInstance(new Locale("es", "CO"));
        
    public String textoErrores="";
    
    public PresupuestoView() {
        
        // Sets up the columns and fills the grid with the full list (empty filter) before the rest
        // of the layout is built.
        configureGrid();
        
        H3 title = new H3("PRESUPUESTO");
        title.getStyle().set("text-align", "center");
        
        Paragraph description = new Paragraph("Gestione los  presupuesto de ventas");
        description.getStyle().set("text-align", "center");
        
        // Crear iconos para los botones
        createButton.setIcon(new Icon(VaadinIcon.PLUS));
        deleteButton.setIcon(new Icon(VaadinIcon.TRASH));
        descargarformatoButton.setIcon(new Icon(VaadinIcon.DOWNLOAD));
        
        // Opens the upload dialog, where the uploaded file supplies the content to load.
        createButton.addClickListener(e -> showEditDialog(new Presupuesto()));
        // Deleting works by a typed period, not by the grid selection, so no row needs to be
        // selected first.
        deleteButton.addClickListener(e -> showDeleteDialog());
        
        descargarformatoButton.addClickListener(e -> {
            
            DocumentospolizaController controllerdocumentos = new DocumentospolizaController();
        
            Documentospoliza formato = controllerdocumentos.getAllDocumentospoliza("FORMATO_PRESUPUESTO").get(0);
             // Only the first "FORMATO_PRESUPUESTO" entry is used, and get(0) throws if there is
             // none.
             ResponseEntity<Resource> responseEntity = controllerdocumentos.descargarArchivo(formato.getId());
            // Any status other than OK ends the handler without a download or a message.
            if (responseEntity.getStatusCode() == HttpStatus.OK) {
                // The body is cast to ByteArrayResource, so the controller must return that type
                // for the bytes to be read here.
                ByteArrayResource byteArrayResource = (ByteArrayResource) responseEntity.getBody();
                if (byteArrayResource != null) {
                    byte[] archivo = byteArrayResource.getByteArray();
                    // Ahora puedes utilizar el contenido del archivo
                    String filename = formato.getNombrecompletoarchivo();
                    // The supplier builds a new stream over the same byte array on each request,
                    // and the file keeps the stored full file name.
                    StreamResource streamResource = new StreamResource(filename, () -> new ByteArrayInputStream(archivo));
                    Anchor anchor = new Anchor(streamResource, "");
                    // The download attribute makes the browser save the file instead of opening
                    // it, and the empty text leaves the anchor with nothing to show.
                    anchor.getElement().setAttribute("download", true);
                    UI.getCurrent().add(anchor);
                    // The anchor is attached to the UI first, because the JavaScript click only
                    // runs on an element that exists in the page.
                    anchor.getElement().executeJs("this.click()");
                    
                }
            }
        });
        
        HorizontalLayout barraLayout = new HorizontalLayout();
        // Campo de búsqueda
        filterText.setPlaceholder("Buscar...");
        // EAGER refilters on every keystroke, and each keystroke fetches the whole list from the
        // controller again.
        filterText.setValueChangeMode(ValueChangeMode.EAGER);
        filterText.addValueChangeListener(event -> updateList(event.getValue()));
        
        // Botones (se mantendrán a la izquierda)
        HorizontalLayout buttonsLayout = new HorizontalLayout(createButton, deleteButton,descargarformatoButton);
                buttonsLayout.setSpacing(true);
                buttonsLayout.setAlignItems(FlexComponent.Alignment.BASELINE);

                // Campo de búsqueda (se alineará a la derecha)
                HorizontalLayout filterLayout = new HorizontalLayout(filterText);
                filterLayout.setWidthFull();
                // The filter layout takes the full width and pushes the field to the right, while
                // the buttons stay on the left.
                filterLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END); // Alinea el campo a la derecha

        // Layout principal que contiene botones y campo de búsqueda
        
                barraLayout.add(buttonsLayout, filterLayout);
        
        //Parte opcional para crear un footer
         HorizontalLayout footerLayout = new HorizontalLayout();
            FooterView footerView = new FooterView();
            footerLayout.add(footerView);
         
        Div content = new Div(
                title,
                description,
                new Paragraph(),
                barraLayout,
                grid,
                footerLayout
        );
        content.getStyle().set("margin-left", "20px");
        content.getStyle().set("margin-right", "20px");
        content.getStyle().set("padding-top", "2em");
        
        // Agregar componentes a la vista
       add(content);
    }
    
    private void configureGrid() {
        
        // Columns appear in this order; prima and comision are added later and are appended after
        // negocios, so the order shown is AÑO, MES, PERIODO, CANTIDAD DE NEGOCIOS, VALOR PRIMA,
        // VALOR COMISIÓN.
        grid.setColumns("id", "anio", "mes", "periodo", "negocios");
        
        // The id column stays in the grid with its key but is not shown.
        grid.getColumnByKey("id").setVisible(false);
        grid.getColumnByKey("anio").setHeader("AÑO");
        grid.getColumnByKey("mes").setHeader("MES");
        grid.getColumnByKey("periodo").setHeader("PERIODO");
        // A null prima shows as an empty cell instead of a formatted amount.
        grid.addColumn(presupuesto -> presupuesto.getPrima() != null ? formatoMoneda.format(presupuesto.getPrima()) : "")
            .setHeader("VALOR PRIMA")
            .setKey("prima");
        
        grid.addColumn(presupuesto -> presupuesto.getComision() != null ? formatoMoneda.format(presupuesto.getComision()) : "")
            .setHeader("VALOR COMISIÓN")
            .setKey("comision");
        grid.getColumnByKey("negocios").setHeader("CANTIDAD DE NEGOCIOS");
        
        // Single selection means the grid tracks at most one selected row at a time.
        grid.setSelectionMode(Grid.SelectionMode.SINGLE);
        
        // Configurar otras propiedades de las columnas según sea necesario
        grid.getColumns().forEach(col -> col.setAutoWidth(true));
        
        // An empty filter returns the unfiltered list, so the grid starts with every record.
        updateList("");
    }
    
     private void updateList(String value) {
        
        // setItems replaces the grid's data with the new list each time, so rows do not pile up
        // between refreshes.
        List<Presupuesto> presupuesto = getFilteredPresupuesto(value);
        grid.setItems(presupuesto);
    } 

    // A null or empty filter returns the controller's list as it is. Otherwise a record is kept
    // when the lowercased text is a substring of its periodo, anio or mes. For example, "3" keeps
    // a record with mes 3 and also any period that contains a 3. Locale.ENGLISH keeps the
    // lowercasing the same whatever the server's default locale is.
    private List<Presupuesto> getFilteredPresupuesto(String filterValue) {
        List<Presupuesto> presupuesto = controller.getAllPresupuesto();
        if (filterValue == null || filterValue.isEmpty()) {
            return presupuesto;
        } else {
            String filterTextLower = filterValue.toLowerCase(Locale.ENGLISH);
            return presupuesto.stream()
                    .filter(t -> t.getPeriodo().toLowerCase(Locale.ENGLISH).contains(filterTextLower) ||
                            t.getAnio().toString().toLowerCase(Locale.ENGLISH).contains(filterTextLower) ||
                            t.getMes().toString().toLowerCase(Locale.ENGLISH).contains(filterTextLower) ||
                            t.getPeriodo().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
                    .collect(Collectors.toList());
        }
    }

    // The EditDialog constructor builds and opens its own dialog, so creating the object is enough
    // to show it.
    private void showEditDialog(Presupuesto presupuesto) {
         new EditDialog(presupuesto);
    } 
    
    // Builds a dialog with one period field; the Eliminar button passes the field's text to the
    // controller's delete by period.
    private void showDeleteDialog() {
        
        Dialog dialog = new Dialog();
       // Títuloo
        H3 titulo = new H3("Cargar Presupuesto");
        add(titulo);
        
        // Texto explicativo
        Span notatexto = new Span("Ingrese el periodo  para la cual desea eliminar la información");
        notatexto.getStyle().set("font-weight", "bold");
        notatexto.getStyle().set("font-style", "italic");
        notatexto.getStyle().set("color", "blue");
        
        
        // Formulario
        FormLayout formLayout = new FormLayout();             
        TextField periodoField = new TextField("Periodo:");
        // setRequired only marks the field as required on screen; the Eliminar click still sends
        // whatever text the field holds.
        periodoField.setRequired(true);
   
        formLayout.add( periodoField);
        
        // Botones
        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();

        // This local button has the same name as the toolbar's delete button field and hides it
        // inside this method.
        Button deleteButton = new Button("Eliminar", e -> {
            
            
            // The delete runs before the refresh, so the reloaded list no longer includes the
            // removed period.
            controller.EliminarPresupuesto(periodoField.getValue());                                
            dialog.close();
            // Reloads the grid with the text of the search field.
            updateList(filterText.getValue());
        });
        Button cancelButton = new Button("Cancelar", e -> dialog.close());

        buttonLayout.add(deleteButton, cancelButton);
        buttonLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

        // Agrupar componentes
        formLayout.setResponsiveSteps(
                new FormLayout.ResponsiveStep("0", 1),
                new FormLayout.ResponsiveStep("300px", 4));

        
        // At 300px and wider the form has four columns, and a span of 4 gives the period field the
        // full row; below 300px there is a single column.
        formLayout.setColspan(periodoField, 4);

        // Añadir todo al diálogo
        dialog.add(titulo, notatexto, formLayout, buttonLayout);

        dialog.open();
        
       
    }
     
    // Shows a message in a dialog with a single close button.
    private void showNoSelectionDialog(String mensaje) {
        
        Dialog dialog = new Dialog();
        VerticalLayout layout = new VerticalLayout();
        layout.add(new Text(mensaje));

        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();

        Button closeButton = new Button("Cerrar", e -> dialog.close());
        // An automatic left margin pushes the close button to the right edge of the full-width
        // row.
        closeButton.getStyle().set("margin-left", "auto");
        buttonLayout.add(closeButton);
        layout.add(buttonLayout);

        dialog.add(layout);
        dialog.open();
        
    }
  
    // Static, so it can be called without a view instance. Errors use the warning variant with a
    // warning icon; other messages use the primary variant with a check icon.
    public static void showNotification(String message, boolean isError ) {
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
        // 3000 ms: the notification closes by itself after three seconds.
        notification.setDuration(3000);
        notification.setPosition(Notification.Position.TOP_END);
        notification.getElement().getStyle().set("opacity", "0.6");
        notification.open();    
    }
    
    // An inner (non-static) class, so its code can use the enclosing view's controller, filterText
    // and updateList. The dialog it shows is a separate Dialog created and opened in the
    // constructor, not this object.
    public class EditDialog extends Dialog {
        
        public EditDialog(Presupuesto presupuesto) {
            // Crear el diálogo (puedes ajustar el tamaño según lo necesites)
            Dialog dialog = new Dialog();
            

            // Título
            H3 titulo = new H3("Cargar Presupuesto");
            add(titulo);
            
            // Texto explicativo
            Span notatexto = new Span("Seleccione el archivo de presupuesto que desea cargar");
            
           //Para mostrar los errores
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
            
            // Formulario
            FormLayout formLayout = new FormLayout();
            formLayout.setWidth("700px");
            formLayout.setHeight("500px");
            // The receiver holds the uploaded bytes, and the succeeded listener reads them through
            // getFileContent.
            FileReceiver receiver = new FileReceiver();
            // Only one file is accepted, at most 10 * 1024 * 1024 = 10,485,760 bytes.
            Upload archivo = new Upload(receiver);
            // Establecer el número máximo de archivos permitidos (opcional)
            archivo.setMaxFiles(1);

            // Establecer el tamaño máximo de archivo permitido (opcional)
            archivo.setMaxFileSize(10 * 1024 * 1024);
           
            // A one-element array lets the lambdas store the bytes, since a captured local
            // variable cannot be reassigned; it stays null until an upload succeeds.
            byte[][] archivocargado = new byte[1][];

            // A new successful upload hides the errors from the last attempt and replaces the
            // stored bytes, so Cargar always sends the latest file.
            archivo.addSucceededListener(event -> {
                erroresTitulo.setVisible(false);
                erroresDetalle.setValue("");
                erroresDetalle.setVisible(false);                
                archivocargado[0] = receiver.getFileContent();
            });
   
            formLayout.add(archivo,erroresTitulo,erroresDetalle);
            
            // Botones
            HorizontalLayout buttonLayout = new HorizontalLayout();
            buttonLayout.setWidthFull();

            // Clears old errors before each attempt, then hands the stored bytes to the
            // controller. On "0" the dialog closes and the grid reloads with the current search
            // text. Any other reply is shown in the error area and the dialog stays open, so the
            // user can upload a corrected file and try again.
            Button loadButton = new Button("Cargar", e -> {

                try {
                    erroresTitulo.setVisible(false);
                    erroresDetalle.setValue("");
                    erroresDetalle.setVisible(false);
                    String respuesta = controller.createOrUpdatePresupuesto(archivocargado[0]);

                    if (respuesta.equals("0")) {
                        dialog.close();
                        updateList(filterText.getValue());
                    } else {
                        erroresTitulo.setVisible(true);
                        erroresDetalle.setValue(respuesta);
                        erroresDetalle.setVisible(true);
                    }

                } catch (IOException ex) {
                    // Both read failures are logged at SEVERE and show the same warning
                    // notification, and the dialog stays open.
                    Logger.getLogger(PresupuestoView.class.getName()).log(Level.SEVERE, null, ex);
                    showNotification("Error al abrir el archivo Excel, revise el formato", true);
                } catch (InvalidFormatException ex) {
                    Logger.getLogger(PresupuestoView.class.getName()).log(Level.SEVERE, null, ex);
                    showNotification("Error al abrir el archivo Excel, revise el formato", true);
                }

            });
            Button cancelButton = new Button("Cancelar", e -> dialog.close());

            buttonLayout.add(loadButton, cancelButton);
            buttonLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

            // Agrupar componentes
            formLayout.setResponsiveSteps(
                    new FormLayout.ResponsiveStep("0", 1),
                    new FormLayout.ResponsiveStep("700px", 4));

            // At 700px and wider the form has four columns, and a span of 4 puts the upload field
            // and each error item on a full row of their own.
            formLayout.setColspan(archivo, 4);
            formLayout.setColspan(erroresTitulo, 4);
            formLayout.setColspan(erroresDetalle, 4);
            

            // Añadir todo al diálogo
            dialog.add(titulo, notatexto, formLayout, buttonLayout);

            dialog.open();
        }
    }
    
    
}
