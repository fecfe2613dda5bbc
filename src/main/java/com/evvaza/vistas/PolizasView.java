/*
 * Lists insurance policies in a searchable grid and lets the user create, edit and delete them and
 * manage the files attached to each one. Rows come from PolizasController and are filtered in
 * memory on every keystroke of the search box. Crear and Editar open EditDialog, which gathers
 * policy, client and production data on tabs and saves them in that order, each save feeding its
 * id to the next. Gestionar Archivos opens FileManagerDialog for the documents stored under one
 * policy number. Both inner dialogs call the outer view's updateList and showNoSelectionDialog,
 * and look up existing records in the cached lists held by InicioApp.
 */
package com.evvaza.vistas;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evvaza.controlador.AgenciasController;
import com.evvaza.controlador.AseguradorasController;
import com.evvaza.controlador.AsesoresController;
import com.evvaza.controlador.ClientesController;
import com.evvaza.controlador.DocumentospolizaController;
import com.evvaza.controlador.EstadoscomisionController;
import com.evvaza.controlador.EstadospolizaController;
import com.evvaza.controlador.MunicipiosController;
import com.evvaza.controlador.PolizasController;
import com.evvaza.controlador.ProduccionController;
import com.evvaza.controlador.ProductosController;
import com.evvaza.controlador.RamosController;
import com.evvaza.controlador.TiposdocumentoController;
import com.evvaza.controlador.TiposoperacionController;
import com.evvaza.modelo.Agencias;
import com.evvaza.modelo.Aseguradoras;
import com.evvaza.modelo.Asesores;
import com.evvaza.modelo.Clientes;
import com.evvaza.modelo.Documentospoliza;
import com.evvaza.modelo.Estadoscomision;
import com.evvaza.modelo.Estadospoliza;
import com.evvaza.modelo.Municipios;
import com.evvaza.modelo.Polizas;
import com.evvaza.modelo.Produccion;
import com.evvaza.modelo.Productos;
import com.evvaza.modelo.Ramos;
import com.evvaza.modelo.Tiposdocumento;
import com.evvaza.modelo.Tiposoperacion;
import com.evvaza.utilitarios.FileReceiver;
import com.evvaza.utilitarios.InicioApp;
import com.evvaza.utilitarios.LocalDateAdapter;
import com.evvaza.utilitarios.PolizasBase;
import com.evvaza.utilitarios.ProduccionBase;
import com.vaadin.flow.component.Text;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.datepicker.DatePicker;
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
import com.vaadin.flow.component.tabs.TabSheet;
import com.vaadin.flow.component.textfield.EmailField;
import com.vaadin.flow.component.textfield.IntegerField;
import com.vaadin.flow.component.textfield.NumberField;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.component.upload.SucceededEvent;
import com.vaadin.flow.component.upload.Upload;
import com.vaadin.flow.data.value.ValueChangeMode;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.server.InputStreamFactory;
import com.vaadin.flow.server.StreamResource;

import jakarta.annotation.security.RolesAllowed;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

@PageTitle("Producción -> Pólizas")
@Route(value = "polizas", layout = MainLayout.class)
@RolesAllowed({"POLIZAS", "ADMIN"})
public class PolizasView extends Div {

    // Each controller is created with new for this view instance and called directly from the
    // click handlers, so every load, save and delete runs inside the UI event that triggered it.
    private final PolizasController controller = new PolizasController();
    private final ClientesController controllerCliente = new ClientesController();
    private final ProduccionController controllerProduccion = new ProduccionController();
    // Colombian-peso currency format, built once and shared by the grid's money columns and by the
    // currency prefix that EditDialog puts on its amount fields.
    private final NumberFormat formatoMoneda = NumberFormat.getCurrencyInstance(new Locale("es", "CO"));

    private final Grid<Polizas> grid = new Grid<>(Polizas.class);
    private final TextField filterText = new TextField();
    private final Button createButton = new Button("Crear");
    private final Button editButton = new Button("Editar");
    private final Button deleteButton = new Button("Eliminar");
    private final Button filesButton = new Button("Gestionar Archivos");

    // configureGrid runs before the layout is assembled, so the grid already has its columns and
    // its first load of rows when it is placed in the content div.
    public PolizasView() {
        configureGrid();

        H3 title = new H3("PÓLIZAS");
        title.getStyle().set("text-align", "center"); // Centra el título

        Paragraph description = new Paragraph("Gestione las póliza");
        description.getStyle().set("text-align", "center"); // Centra la descripción

        // Configurar iconos
        createButton.setIcon(new Icon(VaadinIcon.PLUS));
        editButton.setIcon(new Icon(VaadinIcon.PENCIL));
        deleteButton.setIcon(new Icon(VaadinIcon.TRASH));
        filesButton.setIcon(new Icon(VaadinIcon.FILE_ADD));

        // Lógica de los botones
        createButton.addClickListener(event -> showEditDialog(new Polizas())); // Nueva póliza sin ID

        // Crear passes an empty Polizas whose id is null, which EditDialog treats as the create
        // case. Editar, Eliminar and Gestionar Archivos share one guard: each reads the grid's
        // single selection at click time, and with no row selected shows a modal message instead
        // of opening its dialog.
        editButton.addClickListener(event -> {
            Polizas selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showEditDialog(selected);
            } else {
                showNoSelectionDialog("Por favor, seleccione el registro a editar");
            }
        });

        deleteButton.addClickListener(event -> {
            Polizas selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showDeleteDialog(selected);
            } else {
                showNoSelectionDialog("Por favor, seleccione el registro a eliminar");
            }
        });

        filesButton.addClickListener(event -> {
            Polizas selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showFilesManagerDialog(selected);
            } else {
                showNoSelectionDialog("Por favor, seleccione una póliza");
            }
        });

        // Barra de filtros
        HorizontalLayout barraLayout = new HorizontalLayout();
        // Each value change reloads the whole policy list from the controller before filtering, so
        // typing "abc" runs three full loads, one per keystroke, because the mode below is EAGER.
        filterText.setPlaceholder("Buscar...");
        filterText.setValueChangeMode(ValueChangeMode.EAGER);
        filterText.addValueChangeListener(event -> updateList(event.getValue()));

        HorizontalLayout buttonsLayout = new HorizontalLayout(createButton, editButton, deleteButton, filesButton);
        buttonsLayout.setSpacing(true);
        buttonsLayout.setAlignItems(FlexComponent.Alignment.BASELINE);

        HorizontalLayout filterLayout = new HorizontalLayout(filterText);
        filterLayout.setWidthFull();
        filterLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

        // The buttons sit on the left; the filter's layout takes the remaining width and its END
        // justification pushes the search field to the right edge.
        barraLayout.add(buttonsLayout, filterLayout);

        // Footer
        HorizontalLayout footerLayout = new HorizontalLayout();
        // The footer is wrapped in its own horizontal layout so it sits in the content div below
        // the grid.
        FooterView footerView = new FooterView();
        footerLayout.add(footerView);

        // Contenido estilizado dentro de un Div
        Div content = new Div(title, description, new Paragraph(), barraLayout, grid, footerLayout);
        // Side margins and top padding are set on the wrapping div rather than on the view itself,
        // so title, toolbar, grid and footer all share the same insets.
        content.getStyle().set("margin-left", "20px");
        content.getStyle().set("margin-right", "20px");
        content.getStyle().set("padding-top", "2em");
        add(content);
    }

    private void configureGrid() {
        // setColumns keeps only these bean properties as grid columns, in this order; the relation
        // and money columns are then added with explicit keys. The id column is kept but hidden,
        // so its key still resolves. Every relation column returns an empty string when its
        // related object is null, so policies with missing links still render a row.
        grid.setColumns("id", "numeropoliza", "fechainiciovigencia", "placa", "numerocredito", "plazocredito");

        grid.getColumnByKey("id").setVisible(false);
        grid.getColumnByKey("id").setHeader("ID");
        grid.getColumnByKey("numeropoliza").setHeader("NUMEROPÓLIZA");
        grid.getColumnByKey("fechainiciovigencia").setHeader("FECHAINICIOVIGENCIA");
        grid.getColumnByKey("placa").setHeader("PLACA");
        grid.getColumnByKey("numerocredito").setHeader("NUMEROCREDITO");
        grid.getColumnByKey("plazocredito").setHeader("PLAZOCREDITO");
        // The first load passes an empty filter, which getFilteredPolizas treats as "return
        // everything unfiltered".
        updateList("");

        // Relación Cliente
        grid.addColumn(poliza -> poliza.getCliente() != null ? poliza.getCliente().getNumerodocumento() + " - " + poliza.getCliente().getNombrecompleto() : "")
                .setHeader("CLIENTE")
                .setKey("clientenumerodocumento");

        // Relación Producto (Producto - Descripción: nombre - Clase: ramo)
        grid.addColumn(poliza -> poliza.getProducto() != null ? poliza.getProducto().getNombre() + " - " + poliza.getProducto().getRamo().getNombre() : "")
                .setHeader("PRODUCTO - RAMO")
                .setKey("productonombre");

        // Relación Aseguradora
        grid.addColumn(poliza -> poliza.getAseguradora() != null ? poliza.getAseguradora().getNombre() : "")
                .setHeader("ASEGURADORA")
                .setKey("aseguradoranombre");

        // Relación Asesor
        grid.addColumn(poliza -> poliza.getAsesor() != null ? poliza.getAsesor().getNombre() : "")
                .setHeader("ASESOR")
                .setKey("asesoranombre");

        // Relación Agencia
        grid.addColumn(poliza -> poliza.getAgencia() != null ? poliza.getAgencia().getNombre() : "")
                .setHeader("AGENCIA")
                .setKey("agencianombre");

        // Relación Estado de la Póliza
        grid.addColumn(poliza -> poliza.getEstadopoliza() != null ? poliza.getEstadopoliza().getDescripcion() : "")
                .setHeader("ESTADO PÓLIZA")
                .setKey("estadopolizadescripcion");

        // Relación Tipo Operación
        grid.addColumn(poliza -> poliza.getTipooperacion() != null ? poliza.getTipooperacion().getDescripcion() : "")
                .setHeader("TIPO OPERACIÓN")
                .setKey("tipooperacioncodigo");
        
                // Money columns format the production amounts with formatoMoneda, so values show
                // the locale's grouping and currency symbol; a policy without a production record
                // shows a blank cell rather than a zero.
                grid.addColumn(poliza -> poliza.getProduccion() != null ? formatoMoneda.format(poliza.getProduccion().getPrimaneta()) : "")
                .setHeader("PRIMA NETA")
                .setKey("primaneta");
        
                grid.addColumn(poliza -> poliza.getProduccion() != null ? formatoMoneda.format(poliza.getProduccion().getComisiondespuesimp()) : "")
                .setHeader("COMISIÓN DESPUES DE IMP.")
                .setKey("comisiondespuesdeimp");
        
                grid.addColumn(poliza -> poliza.getProduccion() != null ? formatoMoneda.format(poliza.getProduccion().getComisionasesor()) : "")
                .setHeader("COMISIÓN ASESOR")
                .setKey("comisionasesor");
        
                grid.addColumn(poliza -> poliza.getProduccion() != null ? formatoMoneda.format(poliza.getProduccion().getComisiontotal())  : "")
                .setHeader("COMISIÓN TOTAL")
                .setKey("comisiontotal");
        
                // The date columns return the LocalDate object itself, so the grid shows its
                // toString form, year-month-day, or blank when there is no production record.
                grid.addColumn(poliza -> poliza.getProduccion() != null ? poliza.getProduccion().getFecharecaudo() : "")
                .setHeader("FECHA RECAUDO REAL")
                .setKey("fecharecaudo");

        grid.addColumn(poliza -> poliza.getProduccion() != null ? poliza.getProduccion().getFechaestimadarecaudo() : "")
                .setHeader("FECHA ESTIMADA RECAUDO")
                .setKey("fechaestimadorecaudo");

        // Both the production record and its commission state are checked for null here, since a
        // production row can exist without a state.
        grid.addColumn(poliza -> poliza.getProduccion() != null && poliza.getProduccion().getEstadocomision() != null ? poliza.getProduccion().getEstadocomision().getDescripcion() : "")
                .setHeader("ESTADO DE LA COMISIÓN")
                .setKey("estadocomision");

        grid.addColumn(poliza -> poliza.getProduccion() != null ? formatoMoneda.format(poliza.getProduccion().getValorComisionReversada()) : "")
                .setHeader("COMISIÓN REVERSADA")
                .setKey("comisionreversada");

        // Single selection is what the toolbar buttons rely on when they read asSingleSelect().
        grid.setSelectionMode(Grid.SelectionMode.SINGLE);

        // This runs after the last addColumn, so auto width applies to the added relation and
        // money columns as well as the bean columns.
        grid.getColumns().forEach(col -> col.setAutoWidth(true));

    }

    // Replaces the grid's items with a fresh, filtered list. Saves and deletes call it with the
    // current search text, so the user's filter survives the refresh.
    private void updateList(String value) {
        List<Polizas> polizas = getFilteredPolizas(value);
        grid.setItems(polizas);
    }

    private List<Polizas> getFilteredPolizas(String filterValue) {
        // The full list is fetched on every call; a null or empty filter returns it as fetched.
        List<Polizas> polizas = controller.getAllPolizas();

        if (filterValue == null || filterValue.isEmpty()) {
            return polizas;
        }

        // Both sides are lowercased with the fixed ENGLISH locale, so matching does not depend on
        // the server's default locale. For example the filter "ABC" becomes "abc" and matches the
        // plate "xAbC12", whose lowercase form "xabc12" contains it.
        String filterTextLower = filterValue.toLowerCase(Locale.ENGLISH);

        // A policy is kept when any one of these texts contains the filter: policy number, plate,
        // client document number or name, product name, agency, advisor, insurer, policy state,
        // operation type, or commission state. Each relation is null-checked before it is read;
        // the credit number, credit term and money amounts are not searched.
        return polizas.stream()
                .filter(t -> (t.getNumeropoliza() != null && t.getNumeropoliza().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
                || (t.getPlaca() != null && t.getPlaca().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
                || (t.getCliente() != null && t.getCliente().getNumerodocumento().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
                || (t.getCliente() != null && t.getCliente().getNombrecompleto().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
                || (t.getProducto() != null && t.getProducto().getNombre().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
                || (t.getAgencia() != null && t.getAgencia().getNombre().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
                || (t.getAsesor() != null && t.getAsesor().getNombre().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
                || (t.getAseguradora() != null && t.getAseguradora().getNombre().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
                || (t.getEstadopoliza() != null && t.getEstadopoliza().getDescripcion().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
                || (t.getTipooperacion() != null && t.getTipooperacion().getDescripcion().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
                || (t.getProduccion() != null && t.getProduccion().getEstadocomision() != null && t.getProduccion().getEstadocomision().getDescripcion().toLowerCase(Locale.ENGLISH).contains(filterTextLower)))
                .collect(Collectors.toList());
    }

    // A new dialog is built on every call, so no field values carry over from one edit to the
    // next.
    private void showEditDialog(Polizas polizas) {
        EditDialog dialog = new EditDialog(polizas);
        dialog.open();
    }

    private void showFilesManagerDialog(Polizas poliza) {
        FileManagerDialog dialog = new FileManagerDialog(poliza);
        dialog.open();
    }

    // The confirmation dialog deletes nothing until its own Eliminar button is clicked; Cancelar
    // only closes it.
    private void showDeleteDialog(Polizas polizas) {
        Dialog dialog = new Dialog();
        VerticalLayout verticalLayout = new VerticalLayout();
        verticalLayout.add("¿Estás seguro de que quieres eliminar este registro?");

        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();

        // This local button shares the name of the toolbar field deleteButton and hides it inside
        // this method; it exists only within the confirmation dialog.
        Button deleteButton = new Button("Eliminar", event -> {
            // The production record, if any, is removed before the policy, and the list is
            // reloaded only after both calls.
            if (polizas.getProduccion() != null) {
                controllerProduccion.deleteProduccion(polizas.getProduccion().getId());
            }
            controller.deletePolizas(polizas.getId());
            dialog.close();
            updateList(filterText.getValue());
        });

        Button cancelButton = new Button("Cancelar", event -> {
            dialog.close();
        });

        buttonLayout.add(deleteButton, cancelButton);
        buttonLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

        verticalLayout.add(buttonLayout);
        dialog.add(verticalLayout);
        dialog.open();
    }

    // Generic modal message with one close button, used for missing selections and also by the
    // inner dialogs for an unfound client or a missing premium.
    private void showNoSelectionDialog(String mensaje) {
        Dialog dialog = new Dialog();
        VerticalLayout layout = new VerticalLayout();
        layout.add(new Text(mensaje));

        // Asegúrate de que el botón esté correctamente alineado a la derecha.
        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull(); // Hace que ocupe todo el ancho

        Button closeButton = new Button("Cerrar", event -> dialog.close());
        // The automatic left margin pushes the close button to the right end of the full-width
        // row.
        closeButton.getStyle().set("margin-left", "auto");

        buttonLayout.add(closeButton);
        layout.add(buttonLayout);

        dialog.add(layout);
        dialog.open();
    }

    // Static, so it can be called without a view instance. An error gets the warning theme and a
    // warning icon; any other message gets the primary theme and a check-circle icon. The icon is
    // added before the text, so it appears first.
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
        notification.setDuration(3000); // 3 segundos
        notification.setPosition(Notification.Position.TOP_END); // Posición en la esquina superior derecha
        notification.getElement().getStyle().set("opacity", "0.6"); // 0.6 es 60% de opacidad
        notification.open();
    }

    // Documents are tied to a policy by its number, captured in the constructor; every reload
    // queries by that number, not by the policy id.
    public class FileManagerDialog extends Dialog {

        private final Grid<Documentospoliza> gridFiles = new Grid<>(Documentospoliza.class);
        private final Button addFilesButton = new Button("Agregar");
        private final Button downloadFilesButton = new Button("Descargar");
        private final Button deleteFilesButton = new Button("Eliminar");
        private final String numeroPolizaArchivo;
        /**
         * Holds the list from the last cargarGridFiles call and is replaced on each reload.
         */
        private List<Documentospoliza> ldocumentosPoliza = new ArrayList<>();
        private final DocumentospolizaController controllerdocumentos = new DocumentospolizaController();

        public FileManagerDialog(Polizas poliza) {
            // The number must be stored before configureGridFiles runs, because that method ends
            // with the first cargarGridFiles, which queries by this number.
            numeroPolizaArchivo = poliza.getNumeropoliza();
            configureGridFiles();

            H3 titleFiles = new H3("ARCHIVOS ADJUNTO DE LA PÓLIZA NÚMERO: " + numeroPolizaArchivo);
            titleFiles.getStyle().set("text-align", "center"); // Centra el título

            // Configurar Iconos
            addFilesButton.setIcon(new Icon(VaadinIcon.PLUS));
            // Each handler calls a helper: eliminarArchivo and descargarArchivo act on the file
            // grid's current selection, and cargarArchivo opens a separate upload dialog.
            downloadFilesButton.setIcon(new Icon(VaadinIcon.DOWNLOAD));
            deleteFilesButton.setIcon(new Icon(VaadinIcon.TRASH));

            // Lógica de los botones
            deleteFilesButton.addClickListener(event -> eliminarArchivo());
            downloadFilesButton.addClickListener(event -> descargarArchivo());
            addFilesButton.addClickListener(event -> cargarArchivo());

            HorizontalLayout buttonsFilesLayout = new HorizontalLayout(addFilesButton, downloadFilesButton, deleteFilesButton);
            buttonsFilesLayout.setSpacing(true);
            buttonsFilesLayout.setAlignItems(FlexComponent.Alignment.BASELINE);

            Button cancelFilesButton = new Button("Cerrar", event -> close());
            HorizontalLayout buttonsFilesLayout2 = new HorizontalLayout(cancelFilesButton);
            buttonsFilesLayout2.setWidthFull();
            buttonsFilesLayout2.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

            // Contenido estilizado dentro de un Div
            Div contentFiles = new Div(titleFiles, buttonsFilesLayout, gridFiles, buttonsFilesLayout2);
            // Same margins and padding as the main view, so the file manager lines up with the
            // page it opens from.
            contentFiles.getStyle().set("margin-left", "20px");
            contentFiles.getStyle().set("margin-right", "20px");
            contentFiles.getStyle().set("padding-top", "2em");
            add(contentFiles);

            // Configuración del Dialog
            setCloseOnOutsideClick(false); // Evita cerrar al hacer clic fuera
            // With outside clicks and ESC both disabled, only the Cerrar button closes this
            // dialog.
            setCloseOnEsc(false); // Evita cerrar con ESC
        }

        private void configureGridFiles() {
            gridFiles.setColumns("id", "descripcion", "tipo", "nombrecompletoarchivo");

            // The id column stays hidden but present, like in the policy grid; the visible columns
            // are description, type and full file name.
            gridFiles.getColumnByKey("id").setVisible(false);
            gridFiles.getColumnByKey("id").setHeader("ID");
            gridFiles.getColumnByKey("descripcion").setHeader("DESCRIPCIÓN");
            gridFiles.getColumnByKey("tipo").setHeader("TIPO");
            gridFiles.getColumnByKey("nombrecompletoarchivo").setHeader("NOMBRE ARCHIVO");

            gridFiles.setSelectionMode(Grid.SelectionMode.SINGLE);

            gridFiles.getColumns().forEach(col -> col.setAutoWidth(true));
            cargarGridFiles();
        }

        /**
         * Without a selected document, shows the shared no-selection message from the outer view
         * instead of a confirmation.
         */
        private void eliminarArchivo() {
            Documentospoliza selected = gridFiles.asSingleSelect().getValue();
            if (selected != null) {
                showDeleteFileDialog(selected);
            } else {
                showNoSelectionDialog("Por favor, seleccione el registro a eliminar");
            }
        }

        /**
         * Called on first configuration and again after every upload or delete, so the grid always
         * reflects the controller's current list for this policy number.
         */
        private void cargarGridFiles() {
            ldocumentosPoliza = controllerdocumentos.getAllDocumentospoliza(numeroPolizaArchivo);
            gridFiles.setItems(ldocumentosPoliza);
        }

        private void showDeleteFileDialog(Documentospoliza selected) {
            Dialog dialog = new Dialog();
            VerticalLayout verticalLayout = new VerticalLayout();
            verticalLayout.add("¿Estás seguro de que quieres eliminar este registro?");

            HorizontalLayout buttonLayout = new HorizontalLayout();
            buttonLayout.setWidthFull();

            Button deleteButton = new Button("Eliminar", event -> {
                // The document is deleted by id, then the confirmation closes and the grid reloads
                // from the controller, dropping the deleted row.
                controllerdocumentos.deleteDocumentospoliza(selected.getId());
                dialog.close();
                cargarGridFiles();
            });

            Button cancelButton = new Button("Cancelar", event -> {
                dialog.close();
            });

            buttonLayout.add(deleteButton, cancelButton);
            buttonLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

            verticalLayout.add(buttonLayout);
            dialog.add(verticalLayout);
            dialog.open();
        }

        private void descargarArchivo() {
            Documentospoliza selected = gridFiles.asSingleSelect().getValue();
            if (selected != null) {
                // Only status 200 with a non-null body leads to a download; any other status or an
                // empty body does nothing and shows no message. The body is cast to
                // ByteArrayResource, so this path relies on the controller returning that resource
                // type.
                ResponseEntity<Resource> responseEntity = controllerdocumentos.descargarArchivo(selected.getId());
                if (responseEntity.getStatusCode() == HttpStatus.OK) {
                    ByteArrayResource byteArrayResource = (ByteArrayResource) responseEntity.getBody();
                    if (byteArrayResource != null) {
                        byte[] archivo = byteArrayResource.getByteArray();
                        String filename = selected.getNombrecompletoarchivo();

                        // Crear un InputStreamFactory para el archivo descargado
                        InputStreamFactory inputStreamFactory = () -> new ByteArrayInputStream(archivo);
                        // Crear el StreamResource con el InputStreamFactory
                        StreamResource streamResource = new StreamResource(filename, inputStreamFactory);
                        // An anchor with the download attribute is attached to the UI and clicked
                        // from JavaScript, so the browser saves the bytes under the stored full
                        // file name. The factory above hands out a new stream over the same byte
                        // array each time the resource is requested. Each download attaches
                        // another anchor.
                        Anchor anchor = new Anchor(streamResource, "");
                        anchor.getElement().setAttribute("download", true);
                        UI.getCurrent().add(anchor);
                        anchor.getElement().executeJs("this.click()");
                    }
                }
            }
        }

        /**
         * Opens a nested dialog with an upload, a type and a description. The Cargar button builds
         * a Documentospoliza from whatever was uploaded and typed, saves it through the
         * controller, closes the nested dialog and reloads the file grid.
         */
        private void cargarArchivo() {
            Dialog dialog = new Dialog();

            H3 titulo = new H3("Cargar archivo a la póliza");
            add(titulo);

            FormLayout formLayout = new FormLayout();

            // FileReceiver holds the uploaded content in memory; the success listener reads it
            // with getFileContent once the upload finishes.
            FileReceiver receiver = new FileReceiver();
            Upload archivo = new Upload(receiver);
            // Limits the upload component to a single file per dialog.
            archivo.setMaxFiles(1);
            // A one-element array and an AtomicReference let the success listener write the bytes
            // and name that the Cargar handler reads later, because a lambda can only capture
            // effectively final locals. Until an upload succeeds, the name is "" and the bytes are
            // null.
            final byte[][] archivocargado = new byte[1][];

            AtomicReference<String> nombreArchivoCargado = new AtomicReference<>("");

            // The notification and the two stored values are set only on a successful upload, so a
            // failed or cancelled upload leaves the empty defaults in place.
            archivo.addSucceededListener((SucceededEvent event) -> {
                showNotification("Archivo cargado correctamente", false);
                nombreArchivoCargado.set(event.getFileName());
                archivocargado[0] = receiver.getFileContent();
            });
            formLayout.add(archivo);

            TextField tipoField = new TextField("Tipo:");
            tipoField.setRequired(true);
            formLayout.add(tipoField);

            TextArea descripcionField = new TextArea("Descripción:");
            descripcionField.setRequired(true);
            formLayout.add(descripcionField);

            HorizontalLayout buttonLayout = new HorizontalLayout();
            buttonLayout.setWidthFull();

            Button loadButton = new Button("Cargar", event -> {
                // Splits on every dot. For "poliza.final.pdf" the parts are ["poliza", "final",
                // "pdf"], so nombre is "poliza" and extension is "pdf", and the middle part is
                // dropped. A name without a dot, or no upload at all, gives a single part and
                // leaves both values empty.
                String[] partes = nombreArchivoCargado.get().split("\\.");

                String nombre = "";
                String extension = "";
                if (partes.length > 1) {
                    nombre = partes[0];
                    extension = partes[partes.length - 1];
                }
                Documentospoliza dp = new Documentospoliza();

                // The document is linked by policy number, matching the query in cargarGridFiles;
                // the full original name is stored alongside the split name and extension.
                dp.setNropoliza(numeroPolizaArchivo);
                dp.setDescripcion(descripcionField.getValue());
                dp.setTipo(tipoField.getValue());
                dp.setArchivo(archivocargado[0]);
                dp.setNombrecompletoarchivo(nombreArchivoCargado.get());
                dp.setNombrearchivo(nombre);
                dp.setExtensionarchivo(extension);

                controllerdocumentos.createOrUpdateDocumentospoliza(dp);
                dialog.close();
                cargarGridFiles();
            });

            Button cancelButton = new Button("Cancelar", event -> {
                dialog.close();
            });

            buttonLayout.add(loadButton, cancelButton);
            buttonLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

            // Configurar FormLayout responsivo
            formLayout.setResponsiveSteps(
                    new FormLayout.ResponsiveStep("0", 1),
                    new FormLayout.ResponsiveStep("300px", 4)
            );
            // Below 300px the form has one column; from 300px it has four, and each field spans
            // all four, so the fields always stack at full width.
            formLayout.setColspan(archivo, 4);
            formLayout.setColspan(tipoField, 4);
            formLayout.setColspan(descripcionField, 4);

            dialog.add(titulo, formLayout, buttonLayout);
            dialog.open();
        }

    }

    // Serves both creating and editing a policy. idPoliza, idCliente and idProduccion start null
    // for a new record and are filled from the policy being edited, from a client search, from the
    // cached lists in InicioApp, or from the save responses. The ids sent with each save decide
    // whether the controllers update an existing row or create a new one.
    public class EditDialog extends Dialog {

        /**
         * A null id means the record is new; generaInfoCliente, generaInfoPoliza and
         * generaInfoProduccion copy these ids into the objects they build.
         */
        private Integer idPoliza;
        private Integer idCliente;
        private Integer idProduccion;
        private final TextField numeroPolizaField = new TextField("Número de Póliza:");
        private final DatePicker fechaInicioVigenciaField = new DatePicker("Fecha de Inicio de Vigencia:");
        private final ComboBox<Tiposoperacion> tipooperacionCmb = new ComboBox<>("Tipo Operación:");
        private final ComboBox<Productos> productoCmb = new ComboBox<>("Producto:");
        private final ComboBox<Ramos> ramoCmb = new ComboBox<>("Ramo:");
        private final ComboBox<Aseguradoras> aseguradoraCmb = new ComboBox<>("Aseguradora:");
        private final ComboBox<Estadospoliza> estadoPolizaCmb = new ComboBox<>("Estado de la Póliza:");
        private final ComboBox<Agencias> agenciaCmb = new ComboBox<>("Agencia:");
        private final ComboBox<Asesores> asesorCmb = new ComboBox<>("Asesor:");
        private final TextField numeroCreditoField = new TextField("Número de credito:");
        private final IntegerField plazoCreditoField = new IntegerField("Plazo del crédito:");
        private final TextField placaField = new TextField("Número de Placa:");
        private final TiposoperacionController tiposoperacioncontroller = new TiposoperacionController();
        private final ProductosController productosController = new ProductosController();
        private final RamosController ramoscontroller = new RamosController();
        private final AseguradorasController aseguradorascontroller = new AseguradorasController();
        private final EstadospolizaController estadospolizacontroller = new EstadospolizaController();
        private final AgenciasController agenciascontroller = new AgenciasController();
        private final AsesoresController asesorescontroller = new AsesoresController();

        /**
         * Client fields. Apart from document type and number, they start disabled and are enabled
         * by Buscar, Nuevo or the edit path.
         */
        private final ComboBox<Tiposdocumento> tipodocumentoCmb = new ComboBox<>("Tipo Doc.:");
        private final TextField numeroDocumentoField = new TextField("Número de Documento:");
        private final TextField nombreCompletoField = new TextField("Nombre Completo:");
        private final TextField numeroContactoField = new TextField("Número de Telefono:");
        private final EmailField emailField = new EmailField("Email:");
        private final TextField direccionField = new TextField("Dirección:");
        private final ComboBox<Municipios> municipioCmb = new ComboBox<>("Municipio de residencia:");
        private final DatePicker fechaNacimientoField = new DatePicker("Fecha de Nacimiento:");
        private final TiposdocumentoController tiposdocumentocontroller = new TiposdocumentoController();
        private final MunicipiosController municipioscontroller = new MunicipiosController();

        /**
         * The percentage fields hold whole percents, so 10 means ten percent; the amount fields
         * are filled from them by the Calcular button.
         */
        private final NumberField primanetaField = new NumberField("Prima Neta:");
        private final NumberField comisiontotalField = new NumberField("Comisión Total:");
        private final NumberField comisiontotalprcField = new NumberField("%:");
        private final NumberField comisiondespimpField = new NumberField("Comisión Después de Impuestos:");
        private final NumberField comisiondespimpprcField = new NumberField("%");
        private final NumberField comisionasesorField = new NumberField("Comisión Asesor:");
        private final NumberField comisionasesorprcField = new NumberField("%:");
        private final NumberField comisionreversadaField = new NumberField("Valor Comisión Reversada:");
        private final DatePicker fecharecaudoField = new DatePicker("Fecha Real de Recaudo:");
        private final DatePicker fechaestimadarecaudoField = new DatePicker("Fecha Estimada de Recaudo:");
        private final ComboBox<Estadoscomision> estadoscomisionCmb = new ComboBox<>("Estado de la Comisión:");
        private final EstadoscomisionController estadoscomisioncontroller = new EstadoscomisionController();

        /**
         * This tab holds only a text directing the user to the file manager.
         */
        private Div addArchivosPoliza() {
            Div archivosPoliza = new Div();
            archivosPoliza.add(
                    new Text(
                            "PARA GESTIONAR ARCHIVOS ADJUNTOS A LA PÓLIZA, VUELVA AL MENÚ ANTERIOR, "
                            + "SELECCIONE LA POLIZA Y LUEGO GESTIONAR ARCHIVOS."
                    )
            );

            return archivosPoliza;
        }

        public EditDialog(Polizas polizas) {
            // Crear el TabSheet y agregar las pestañas
            TabSheet tabPoliza = new TabSheet();
            // The tab builders run first because they load the combo items that preparaFormEdit
            // later selects from, and they set the fields' default values before any edit values
            // overwrite them.
            tabPoliza.add("Información Básica", addInfobasica());
            tabPoliza.add("Información del Cliente", addInfoClientes());
            tabPoliza.add("Información Financiera", addInfoProduccion());
            tabPoliza.add("Archivos de la póliza", addArchivosPoliza());

            // The tab sheet is added to the dialog here and then to formLayout below; a component
            // has one parent at a time, so it ends up inside formLayout.
            add(tabPoliza);

            // Título del formulario
            H3 title = new H3("Agregar  poliza");

            // Layout principal
            VerticalLayout formLayout = new VerticalLayout();
            formLayout.setWidth("700px");
            formLayout.setHeight("600px");
            formLayout.add(title);
            formLayout.add(tabPoliza);
            formLayout.setPadding(true);
            formLayout.setSpacing(true);

            // The create layout is applied first; for an existing policy, preparaFormEdit then
            // fills the fields and calls ajustarFormEditar, which enables every client field.
            ajustarFormCrear();

            if (polizas.getId() != null) {
                preparaFormEdit(polizas);
                title.setText("Editar póliza");
            }

            Button saveButton = new Button("Guardar", event -> {

                // These three calls discard their results. They run for their side effects: they
                // may fill idCliente and idPoliza from the cached lists and idProduccion from the
                // cached production list before the objects are built again below.
                generaInfoCliente();
                generaInfoPoliza();
                generaInfoProduccion();

                // The client is saved first because the policy needs its id, and the policy second
                // because the production record needs the policy id.
                Clientes cl = generaInfoCliente();
                // The controller wraps a ResponseEntity inside another ResponseEntity. The outer
                // body is cast to reach the inner one, whose body holds the JSON of the saved
                // entity. A refused save stops here, with the controller's message shown and the
                // dialog left open.
                ResponseEntity<?> respuestaCliente = controllerCliente.createOrUpdateClientes(cl, "poliza");
                if (!respuestaCliente.getStatusCode().is2xxSuccessful()) {
                    return;
                }
                ResponseEntity<?> recl = (ResponseEntity<?>) respuestaCliente.getBody();
                Object responseBodyCliente = recl.getBody();

                // Deserializar el JSON usando Gson con el adaptador
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(LocalDate.class, new LocalDateAdapter())
                        .create();
                // The TypeToken carries the target type to Gson, and the LocalDateAdapter lets
                // Gson parse the client's LocalDate fields from the response JSON.
                Type cliente = new TypeToken<Clientes>() {
                }.getType();
                final Clientes cln = gson.fromJson(responseBodyCliente.toString(), cliente);
                // The id of the saved client, new or existing, becomes the client reference that
                // generaInfoPoliza puts on the policy.
                idCliente = cln.getId();

                PolizasBase plb = generaInfoPoliza();
                ResponseEntity<?> respuestaPoliza = controller.createOrUpdatePolizas(plb);
                if (!respuestaPoliza.getStatusCode().is2xxSuccessful()) {
                    return;
                }
                ResponseEntity<?> re = (ResponseEntity<?>) respuestaPoliza.getBody();
                Object responseBodyPoliza = re.getBody();
                Type pol = new TypeToken<PolizasBase>() {
                }.getType();
                // The saved policy's id is stored in idPoliza so that generaInfoProduccion links
                // the production record to it.
                PolizasBase polizanueva = gson.fromJson(responseBodyPoliza.toString(), pol);
                idPoliza = polizanueva.getId();

                ProduccionBase prdbase = generaInfoProduccion();
                // The production response is not checked before the final condition below; its
                // status is read only there.
                ResponseEntity<?> reprd = controllerProduccion.createOrUpdateProduccion(prdbase);

                // The grid refreshes and the dialog closes only when the inner client and policy
                // responses and the production response are all 2xx. Otherwise the dialog stays
                // open, with the client and policy already stored.
                if (re.getStatusCode().is2xxSuccessful() && (recl.getStatusCode().is2xxSuccessful() && (reprd.getStatusCode().is2xxSuccessful()))) {
                    updateList(filterText.getValue()); // Actualiza la lista de pólizas
                    close(); // Cierra el diálogo
                }

            });

            Button cancelButton = new Button("Cancelar", event -> close());

            HorizontalLayout buttonsLayout = new HorizontalLayout(saveButton, cancelButton);
            buttonsLayout.setWidthFull(); // Asegura que ocupe todo el ancho
            buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END); // Alinea los botones al final (derecha)

            add(formLayout, buttonsLayout);

            // Configurar el Dialog para evitar cerrar al hacer clic fuera
            setCloseOnOutsideClick(false); // Evita cerrar al hacer clic fuera
            setCloseOnEsc(false); // Evita cerrar con ESC
        }

        /**
         * Each catalog combo is loaded from its controller once per dialog, and each shows one
         * readable field of its items. Every row is a twelve-column FormLayout above 500px, with
         * column spans that add up to twelve, such as 4+4+4 or 8+4; below 500px each field takes
         * its own row.
         */
        private Div addInfobasica() {

            //TAB ----- tipooperacion
            tipooperacionCmb.setItems(tiposoperacioncontroller.getAllTiposoperacion());
            tipooperacionCmb.setItemLabelGenerator(tiposoperacion -> tiposoperacion.getDescripcion());
            tipooperacionCmb.setRequired(true);

            //TAB ----  productos
            productoCmb.setItems(productosController.getAllProductos());
            productoCmb.setItemLabelGenerator(productos -> productos.getNombre());
            productoCmb.setRequired(true);

            //TAB ----  ramos
            ramoCmb.setItems(ramoscontroller.getAllRamos());
            ramoCmb.setItemLabelGenerator(ramos -> ramos.getNombre());
            ramoCmb.setRequired(true);

            //TAB ----  aseguradoras
            aseguradoraCmb.setItems(aseguradorascontroller.getAllAseguradoras());
            aseguradoraCmb.setItemLabelGenerator(aseguradoras -> aseguradoras.getNombre());
            aseguradoraCmb.setRequired(true);

            //TAB ----  estado póliza
            estadoPolizaCmb.setItems(estadospolizacontroller.getAllEstadospoliza());
            estadoPolizaCmb.setItemLabelGenerator(estadospoliza -> estadospoliza.getDescripcion());
            estadoPolizaCmb.setRequired(true);

            //TAB ----  agencias
            agenciaCmb.setItems(agenciascontroller.getAllAgencias());
            agenciaCmb.setItemLabelGenerator(agencias -> agencias.getNombre());
            agenciaCmb.setRequired(true);

            //TAB ----  asesores
            asesorCmb.setItems(asesorescontroller.getAllAsesores());
            asesorCmb.setItemLabelGenerator(asesores -> asesores.getNombre());
            asesorCmb.setRequired(true);

            numeroPolizaField.setRequired(true);
            // The autocomplete attribute lets the browser offer previously typed values for the
            // policy number and the start date.
            numeroPolizaField.getElement().setAttribute("autocomplete", "on");

            fechaInicioVigenciaField.setRequired(true);
            fechaInicioVigenciaField.getElement().setAttribute("autocomplete", "on");

            //Información Básica
            Div infoBasica = new Div();
            VerticalLayout layoutInfoBasica = new VerticalLayout();
            FormLayout layoutInfoBasica1 = new FormLayout();
            layoutInfoBasica1.add(numeroPolizaField, fechaInicioVigenciaField, tipooperacionCmb);
            // Same responsive steps as every row here: one column under 500px, twelve from 500px.
            layoutInfoBasica1.setResponsiveSteps(
                    new FormLayout.ResponsiveStep("0", 1),
                    new FormLayout.ResponsiveStep("500px", 12)
            );
            layoutInfoBasica1.setColspan(numeroPolizaField, 4);
            layoutInfoBasica1.setColspan(fechaInicioVigenciaField, 4);
            layoutInfoBasica1.setColspan(tipooperacionCmb, 4);

            FormLayout layoutInfoBasica2 = new FormLayout();
            layoutInfoBasica2.add(productoCmb, ramoCmb, placaField);
            layoutInfoBasica2.setResponsiveSteps(
                    new FormLayout.ResponsiveStep("0", 1),
                    new FormLayout.ResponsiveStep("500px", 12)
            );
            layoutInfoBasica2.setColspan(productoCmb, 4);
            layoutInfoBasica2.setColspan(ramoCmb, 4);
            layoutInfoBasica2.setColspan(placaField, 4);

            FormLayout layoutInfoBasica3 = new FormLayout();
            layoutInfoBasica3.add(aseguradoraCmb, estadoPolizaCmb);
            layoutInfoBasica3.setResponsiveSteps(
                    new FormLayout.ResponsiveStep("0", 1),
                    new FormLayout.ResponsiveStep("500px", 12)
            );
            layoutInfoBasica3.setColspan(aseguradoraCmb, 8);
            layoutInfoBasica3.setColspan(estadoPolizaCmb, 4);

            FormLayout layoutInfoBasica4 = new FormLayout();
            layoutInfoBasica4.add(agenciaCmb, asesorCmb);
            layoutInfoBasica4.setResponsiveSteps(
                    new FormLayout.ResponsiveStep("0", 1),
                    new FormLayout.ResponsiveStep("500px", 12)
            );
            layoutInfoBasica4.setColspan(agenciaCmb, 4);
            layoutInfoBasica4.setColspan(asesorCmb, 8);

            FormLayout layoutInfoBasica5 = new FormLayout();
            layoutInfoBasica5.add(numeroCreditoField, plazoCreditoField);
            layoutInfoBasica5.setResponsiveSteps(
                    new FormLayout.ResponsiveStep("0", 1),
                    new FormLayout.ResponsiveStep("500px", 12)
            );
            layoutInfoBasica5.setColspan(numeroCreditoField, 8);
            layoutInfoBasica5.setColspan(plazoCreditoField, 4);

            layoutInfoBasica.add(layoutInfoBasica1, layoutInfoBasica2, layoutInfoBasica3, layoutInfoBasica4, layoutInfoBasica5);
            infoBasica.add(layoutInfoBasica);

            return infoBasica;
        }

        private Div addInfoClientes() {
            Div infoCliente = new Div();

            tipodocumentoCmb.setItems(tiposdocumentocontroller.getAllTiposdocumento());
            tipodocumentoCmb.setItemLabelGenerator(tiposdocumento -> tiposdocumento.getCodigo());

            //REQUERIDO
            tipodocumentoCmb.setRequired(true);

            // Municipalities are labelled by city name and code, for example "Name - Code", so
            // entries with the same city name can be told apart.
            municipioCmb.setItems(municipioscontroller.getAllMunicipios());
            municipioCmb.setItemLabelGenerator(municipios -> municipios.getNombreciudad() + " - " + municipios.getCodigo());

            //REQUERIDO
            numeroDocumentoField.setRequired(true);
            // Document type and number identify the client, and the full name is the other
            // required client field.
            nombreCompletoField.setRequired(true);

            // Searches the cached client list from InicioApp, not the controller, so it sees
            // whatever that cache currently holds.
            Button buscarCliente = new Button("Buscar", event -> {

                List<Clientes> cl = InicioApp.getLclientes();

                int encontrado = -1;
                for (Clientes c : cl) {
                    // A client matches only when both the document number (ignoring case) and the
                    // selected document type agree; with no type chosen no client matches.
                    if (c.getNumerodocumento().equalsIgnoreCase(numeroDocumentoField.getValue())
                            && tipodocumentoCmb.getValue() != null
                            && Objects.equals(c.getTipoDocumento().getId(), tipodocumentoCmb.getValue().getId())) {
                        // On a match, the found id is kept, so the save updates this client
                        // instead of creating one. Optional text values are replaced by "" before
                        // being set, the birth date is set as it is, and the municipality only
                        // when present.
                        idCliente = c.getId();
                        nombreCompletoField.setValue(c.getNombrecompleto());
                        direccionField.setValue(Objects.requireNonNullElse(c.getDireccion(), ""));
                        emailField.setValue(Objects.requireNonNullElse(c.getEmail(), ""));
                        numeroContactoField.setValue(Objects.requireNonNullElse(c.getNumerocontacto(), ""));
                        fechaNacimientoField.setValue(c.getFechanacimiento());
                        if (c.getMunicipio() != null) {
                            municipioCmb.setValue(c.getMunicipio());
                        }

                        // The client fields are enabled so the user can correct the found data;
                        // the changes are sent with the kept idCliente on save.
                        nombreCompletoField.setEnabled(true);
                        direccionField.setEnabled(true);
                        emailField.setEnabled(true);
                        numeroContactoField.setEnabled(true);
                        municipioCmb.setEnabled(true);
                        fechaNacimientoField.setEnabled(true);

                        encontrado = 0;
                        break;
                    }
                }
                // encontrado is still -1 when the loop ends without a match, which also happens
                // with an empty cache or with no document type chosen.
                if (encontrado == -1) {
                    showNoSelectionDialog("Cliente no encontrado");
                }

            });

            // Nuevo only enables the client fields; it leaves their current values and idCliente
            // as they are.
            Button nuevoCliente = new Button("Nuevo", event -> {
                nombreCompletoField.setEnabled(true);
                direccionField.setEnabled(true);
                emailField.setEnabled(true);
                numeroContactoField.setEnabled(true);
                municipioCmb.setEnabled(true);
                fechaNacimientoField.setEnabled(true);
            });

            // Both buttons lose their text and show only an icon; the tooltips set below explain
            // them.
            buscarCliente.setText("");
            nuevoCliente.setText("");

            buscarCliente.setIcon(new Icon(VaadinIcon.SEARCH));
            nuevoCliente.setIcon(new Icon(VaadinIcon.PLUS));

            VerticalLayout layoutInfoClientes = new VerticalLayout();

            HorizontalLayout layoutNota = new HorizontalLayout();
            Span notatitulo = new Span("Nota:");
            Span notatexto = new Span("Recuerde ingresar el tipo y número de documento para buscar el cliente antes de agregarlo");
            notatitulo.getStyle().set("font-weight", "bold");
            notatexto.getStyle().set("font-style", "italic");
            notatexto.getStyle().set("color", "blue");

            layoutNota.add(notatitulo, notatexto);

            nuevoCliente.setTooltipText("clic para habiliar campos y adicionar cliente nuevo");
            buscarCliente.setTooltipText("clic para buscar si la información del cliente ya existe");

            FormLayout layoutInfoClientes1 = new FormLayout();
            layoutInfoClientes1.add(tipodocumentoCmb, numeroDocumentoField, buscarCliente, nuevoCliente);
            layoutInfoClientes1.setResponsiveSteps(
                    new FormLayout.ResponsiveStep("0", 1),
                    new FormLayout.ResponsiveStep("500px", 12)
            );
            // Spans of 2 + 7 + 1 + 1 use 11 of the 12 columns on this row.
            layoutInfoClientes1.setColspan(numeroDocumentoField, 7);
            layoutInfoClientes1.setColspan(tipodocumentoCmb, 2);
            layoutInfoClientes1.setColspan(nuevoCliente, 1);
            layoutInfoClientes1.setColspan(buscarCliente, 1);

            FormLayout layoutInfoClientes2 = new FormLayout();
            layoutInfoClientes2.add(nombreCompletoField);
            layoutInfoClientes2.add(fechaNacimientoField);
            layoutInfoClientes2.setResponsiveSteps(
                    new FormLayout.ResponsiveStep("0", 1),
                    new FormLayout.ResponsiveStep("500px", 12)
            );
            // Name and birth date share the row 8 + 4; the next two rows split contact/email and
            // municipality/address 4 + 8.
            layoutInfoClientes2.setColspan(nombreCompletoField, 8);
            layoutInfoClientes2.setColspan(fechaNacimientoField, 4);

            FormLayout layoutInfoClientes3 = new FormLayout();
            layoutInfoClientes3.add(numeroContactoField);
            layoutInfoClientes3.add(emailField);
            layoutInfoClientes3.setResponsiveSteps(
                    new FormLayout.ResponsiveStep("0", 1),
                    new FormLayout.ResponsiveStep("500px", 12)
            );
            layoutInfoClientes3.setColspan(numeroContactoField, 4);
            layoutInfoClientes3.setColspan(emailField, 8);

            FormLayout layoutInfoClientes4 = new FormLayout();
            layoutInfoClientes4.add(municipioCmb
            );

            layoutInfoClientes4.add(direccionField);
            layoutInfoClientes4.setResponsiveSteps(
                    new FormLayout.ResponsiveStep("0", 1),
                    new FormLayout.ResponsiveStep("500px", 12)
            );
            layoutInfoClientes4.setColspan(municipioCmb, 4);
            layoutInfoClientes4.setColspan(direccionField, 8);

            layoutInfoClientes.add(layoutNota, layoutInfoClientes1, layoutInfoClientes2, layoutInfoClientes3, layoutInfoClientes4);
            infoCliente.add(layoutInfoClientes);

            return infoCliente;
        }

        private Div addInfoProduccion() {
            Div infoProduccion = new Div();

            // Commission states come from the controller for the combo, but the default below is
            // picked from the InicioApp cache.
            estadoscomisionCmb.setItems(estadoscomisioncontroller.getAllEstadoscomision());
            estadoscomisionCmb.setItemLabelGenerator(estadoscomision -> estadoscomision.getDescripcion());
            estadoscomisionCmb.setRequired(true);

            // The default is the last cached state whose code equals "N/A" ignoring case. If none
            // matches, an empty Estadoscomision object is set as the value.
            Estadoscomision ecDefault = new Estadoscomision();
            for (Estadoscomision ec : InicioApp.getLestadosComision()) {
                if (ec.getCodigo().equalsIgnoreCase("N/A")) {
                    ecDefault = ec;
                }
            }
            estadoscomisionCmb.setValue(ecDefault);

            primanetaField.setRequired(true);
            // The total commission field only shows the required indicator, since it is disabled
            // and filled by the calculation rather than typed.
            comisiontotalField.setRequiredIndicatorVisible(true);
            comisiondespimpField.setRequired(true);

// Campos calculados automáticamente, no editables
            comisiontotalField.setEnabled(false);
            // The commission amounts and the after-deduction percentage are disabled; they change
            // only through Calcular or when preparaFormEdit loads a saved production record.
            comisionasesorField.setEnabled(false);

            comisiondespimpField.setEnabled(false);
            comisiondespimpprcField.setEnabled(false);

            // All five amount fields get the currency symbol prefix and a starting value of 0.0.
            configureNumberField(primanetaField);
            configureNumberField(comisiontotalField);
            configureNumberField(comisiondespimpField);
            configureNumberField(comisionasesorField);
            configureNumberField(comisionreversadaField);

            // The percentages start at zero, so clicking Calcular with only a premium entered
            // gives zero for every commission.
            comisiontotalprcField.setValue(0.0);
            comisionasesorprcField.setValue(0.0);
            comisiondespimpprcField.setValue(0.0);

            Button calcularComisiones = new Button("Calcular", event -> {
                if (primanetaField.getValue() == null || primanetaField.getValue() <= 0.0) {
                    showNoSelectionDialog("DEBE INGRESAR UN VALOR DE PRIMA NETA");
                } else {
                    // Worked example: premium 1,000,000, total percent 11 and advisor percent 3.
                    // The after-deduction percent is 11 / 1.11 ≈ 9.90991, which gives
                    // floor(99,099.099) = 99,099. The advisor amount is floor(30,000) = 30,000,
                    // and the total field receives 99,099 − 30,000 = 69,099. Only the entered
                    // percents are divided by 1.11 here.
                    comisiondespimpprcField.setValue(comisiontotalprcField.getValue() / 1.11);
                    comisiondespimpField.setValue(Math.floor(primanetaField.getValue() * (comisiondespimpprcField.getValue()) / 100));
                    comisionasesorField.setValue(Math.floor(primanetaField.getValue() * (comisionasesorprcField.getValue() / 100)));
                    comisiontotalField.setValue(Math.floor(comisiondespimpField.getValue() - comisionasesorField.getValue()));
                }

            });

            calcularComisiones.setText("");
            calcularComisiones.setIcon(new Icon(VaadinIcon.COIN_PILES));

            VerticalLayout layoutInfoFinanciera = new VerticalLayout();
            FormLayout layoutInfoFinanciera1 = new FormLayout();
            layoutInfoFinanciera1.add(primanetaField, estadoscomisionCmb);
            layoutInfoFinanciera1.setResponsiveSteps(
                    new FormLayout.ResponsiveStep("0", 1),
                    new FormLayout.ResponsiveStep("500px", 12)
            );
            layoutInfoFinanciera1.setColspan(primanetaField, 6);
            layoutInfoFinanciera1.setColspan(estadoscomisionCmb, 6);

            FormLayout layoutInfoFinanciera2 = new FormLayout();
            layoutInfoFinanciera2.add(comisiontotalprcField, comisiontotalField, comisiondespimpprcField, comisiondespimpField);
            layoutInfoFinanciera2.setResponsiveSteps(
                    new FormLayout.ResponsiveStep("0", 1),
                    new FormLayout.ResponsiveStep("500px", 12)
            );
            layoutInfoFinanciera2.setColspan(comisiontotalField, 4);
            layoutInfoFinanciera2.setColspan(comisiondespimpField, 4);
            layoutInfoFinanciera2.setColspan(comisiontotalprcField, 2);
            layoutInfoFinanciera2.setColspan(comisiondespimpprcField, 2);

            FormLayout layoutInfoFinanciera3 = new FormLayout();
            layoutInfoFinanciera3.add(comisionasesorprcField, comisionasesorField, comisionreversadaField, calcularComisiones);
            layoutInfoFinanciera3.setResponsiveSteps(
                    new FormLayout.ResponsiveStep("0", 1),
                    new FormLayout.ResponsiveStep("500px", 12)
            );
            layoutInfoFinanciera3.setColspan(comisionasesorField, 4);
            layoutInfoFinanciera3.setColspan(comisionasesorprcField, 2);
            layoutInfoFinanciera3.setColspan(comisionreversadaField, 4);
            layoutInfoFinanciera3.setColspan(calcularComisiones, 2);

            FormLayout layoutInfoFinanciera4 = new FormLayout();
            layoutInfoFinanciera4.add(fecharecaudoField, fechaestimadarecaudoField);
            layoutInfoFinanciera4.setResponsiveSteps(
                    new FormLayout.ResponsiveStep("0", 1),
                    new FormLayout.ResponsiveStep("500px", 12)
            );

            layoutInfoFinanciera4.setColspan(fecharecaudoField, 6);
            layoutInfoFinanciera4.setColspan(fechaestimadarecaudoField, 6);

            layoutInfoFinanciera.add(layoutInfoFinanciera1, layoutInfoFinanciera2, layoutInfoFinanciera3, layoutInfoFinanciera4);

            infoProduccion.add(layoutInfoFinanciera);
            return infoProduccion;
        }

        /**
         * Uses the currency symbol of formatoMoneda as a visual prefix and starts the field at
         * 0.0, so an untouched field is saved as zero rather than null.
         */
        private void configureNumberField(NumberField field) {
            field.setPrefixComponent(new Span(formatoMoneda.getCurrency().getSymbol()));
            field.setValue(0.0);
        }

        /**
         * Create layout: only the document type and number stay enabled, so the user searches for
         * the client or clicks Nuevo before the details can be typed.
         */
        private void ajustarFormCrear() {
            nombreCompletoField.setEnabled(false);
            numeroContactoField.setEnabled(false);
            emailField.setEnabled(false);
            municipioCmb.setEnabled(false);
            direccionField.setEnabled(false);
            tipodocumentoCmb.setEnabled(true);
            numeroDocumentoField.setEnabled(true);
            fechaNacimientoField.setEnabled(false);
        }

        /**
         * Edit layout: every client field is enabled, because the client was already loaded with
         * the policy.
         */
        private void ajustarFormEditar() {
            nombreCompletoField.setEnabled(true);
            numeroContactoField.setEnabled(true);
            emailField.setEnabled(true);
            municipioCmb.setEnabled(true);
            direccionField.setEnabled(true);
            tipodocumentoCmb.setEnabled(true);
            numeroDocumentoField.setEnabled(true);
            fechaNacimientoField.setEnabled(true);
        }

        /**
         * This fills the ids first so that saving updates the same policy, client and production
         * rows; a missing client or production record leaves its id empty. The policy must already
         * have a credit term, because it is read without a null check.
         */
        private void preparaFormEdit(Polizas polizas) {
            // Ids come first so that saving updates the same policy, client and production rows.
            idPoliza = polizas.getId();
            idCliente = polizas.getCliente() != null ? polizas.getCliente().getId() : null;
            idProduccion = polizas.getProduccion() != null ? polizas.getProduccion().getId() : null;
            numeroPolizaField.setValue(polizas.getNumeropoliza() != null ? polizas.getNumeropoliza() : "");
            placaField.setValue(polizas.getPlaca() != null ? polizas.getPlaca() : "");
            numeroCreditoField.setValue(polizas.getNumerocredito() != null ? polizas.getNumerocredito() : "");
            plazoCreditoField.setValue(Integer.valueOf(polizas.getPlazocredito().toString()));

            if (polizas.getFechainiciovigencia() != null) {
                fechaInicioVigenciaField.setValue(polizas.getFechainiciovigencia());
            }
            if (polizas.getCliente() != null) {
                numeroDocumentoField.setValue(polizas.getCliente().getNumerodocumento() != null ? polizas.getCliente().getNumerodocumento() : "");
                nombreCompletoField.setValue(polizas.getCliente().getNombrecompleto() != null ? polizas.getCliente().getNombrecompleto() : "");
                numeroContactoField.setValue(polizas.getCliente().getNumerocontacto() != null ? polizas.getCliente().getNumerocontacto() : "");
                emailField.setValue(polizas.getCliente().getEmail() != null ? polizas.getCliente().getEmail() : "");
                direccionField.setValue(polizas.getCliente().getDireccion() != null ? polizas.getCliente().getDireccion() : "");
                fechaNacimientoField.setValue(polizas.getCliente().getFechanacimiento());
                if (polizas.getCliente().getMunicipio() != null) {
                    municipioCmb.setValue(polizas.getCliente().getMunicipio());
                }
                if (polizas.getCliente().getTipoDocumento() != null) {
                    tipodocumentoCmb.setValue(polizas.getCliente().getTipoDocumento());
                }
            }
            if (polizas.getProducto() != null) {
                productoCmb.setValue(polizas.getProducto());
                ramoCmb.setValue(polizas.getProducto().getRamo());
            }
            if (polizas.getAseguradora() != null) {
                aseguradoraCmb.setValue(polizas.getAseguradora());
            }
            if (polizas.getAsesor() != null) {
                asesorCmb.setValue(polizas.getAsesor());
            }
            if (polizas.getEstadopoliza() != null) {
                estadoPolizaCmb.setValue(polizas.getEstadopoliza());
            }
            if (polizas.getAgencia() != null) {
                agenciaCmb.setValue(polizas.getAgencia());
            }
            if (polizas.getTipooperacion() != null) {
                tipooperacionCmb.setValue(polizas.getTipooperacion());
            }
            if (polizas.getProduccion() != null) {
                primanetaField.setValue(polizas.getProduccion().getPrimaneta());
                estadoscomisionCmb.setValue(polizas.getProduccion().getEstadocomision());
                comisiontotalField.setValue(polizas.getProduccion().getComisiontotal());
                comisiondespimpField.setValue(polizas.getProduccion().getComisiondespuesimp());
                comisionasesorField.setValue(polizas.getProduccion().getComisionasesor());
                comisionreversadaField.setValue(polizas.getProduccion().getValorComisionReversada());
                fecharecaudoField.setValue(polizas.getProduccion().getFecharecaudo());
                fechaestimadarecaudoField.setValue(polizas.getProduccion().getFechaestimadarecaudo());

            }

            // This runs last, enabling every client field and undoing the create layout applied by
            // the constructor.
            ajustarFormEditar();
        }

        /**
         * When no client id is known yet, the cached clients are searched by document number,
         * ignoring case, together with the document type, as Buscar does. So typing an existing
         * client's document without pressing Buscar still updates that client instead of adding
         * one. The object is then built from the current field values, with the type and
         * municipality objects passed whole.
         */
        private Clientes generaInfoCliente() {
            Clientes cl = new Clientes();

            if (idCliente == null) {
                List<Clientes> lclientes = InicioApp.getLclientes();

                for (Clientes c : lclientes) {
                    if (c.getNumerodocumento().equalsIgnoreCase(numeroDocumentoField.getValue())
                            && tipodocumentoCmb.getValue() != null
                            && Objects.equals(c.getTipoDocumento().getId(), tipodocumentoCmb.getValue().getId())) {
                        idCliente = c.getId();

                        break;
                    }
                }
            }

            cl.setId(idCliente);
            cl.setNumerodocumento(numeroDocumentoField.getValue());
            cl.setNombrecompleto(nombreCompletoField.getValue());
            cl.setNumerocontacto(numeroContactoField.getValue());
            cl.setEmail(emailField.getValue());
            cl.setDireccion(direccionField.getValue());
            cl.setTipoDocumento(tipodocumentoCmb.getValue());
            cl.setMunicipio(municipioCmb.getValue());
            cl.setFechanacimiento(fechaNacimientoField.getValue());

            return cl;

        }

        /**
         * Only when idPoliza is already set, the cached policies are searched for the same number,
         * ignoring case, with the same insurer, and a match supplies idPoliza. A new policy keeps
         * a null id. Empty inputs fall back: number, plate and credit number to "", start date to
         * today, credit term to 0, and each combo to null instead of its id.
         */
        private PolizasBase generaInfoPoliza() {
            PolizasBase plb = new PolizasBase();

            if (idPoliza != null) {
                List<Polizas> lpolizas = InicioApp.getLpolizas();
                for (Polizas p : lpolizas) {
                    if (p.getNumeropoliza().equalsIgnoreCase(numeroPolizaField.getValue())
                            && p.getAseguradora() != null && aseguradoraCmb.getValue() != null
                            && Objects.equals(p.getAseguradora().getId(), aseguradoraCmb.getValue().getId())) {
                        idPoliza = p.getId();
                        break;
                    }
                }
            }

            plb.setId(idPoliza);
            plb.setNumeropoliza(numeroPolizaField.getValue() != null ? numeroPolizaField.getValue() : "");

            LocalDate currentDate = LocalDate.now();
            plb.setFechainiciovigencia(fechaInicioVigenciaField.getValue() != null ? fechaInicioVigenciaField.getValue() : currentDate);
            plb.setPlaca(placaField.getValue() != null ? placaField.getValue() : "");
            plb.setNumerocredito(numeroCreditoField.getValue() != null ? numeroCreditoField.getValue() : "");
            plb.setPlazocredito(plazoCreditoField.getValue() != null ? plazoCreditoField.getValue() : 0);
            plb.setRamo(ramoCmb.getValue() != null ? ramoCmb.getValue().getId() : null);
            plb.setProducto(productoCmb.getValue() != null ? productoCmb.getValue().getId() : null);
            plb.setAseguradora(aseguradoraCmb.getValue() != null ? aseguradoraCmb.getValue().getId() : null);
            plb.setAsesor(asesorCmb.getValue() != null ? asesorCmb.getValue().getId() : null);
            plb.setEstadopoliza(estadoPolizaCmb.getValue() != null ? estadoPolizaCmb.getValue().getId() : null);
            plb.setAgencia(agenciaCmb.getValue() != null ? agenciaCmb.getValue().getId() : null);
            // The encargado reference receives the same advisor id as the asesor reference.
            plb.setEncargado(asesorCmb.getValue() != null ? asesorCmb.getValue().getId() : null);
            plb.setTipooperacion(tipooperacionCmb.getValue() != null ? tipooperacionCmb.getValue().getId() : null);
            plb.setCliente(idCliente);

            return plb;
        }

        /**
         * Before building the record, idProduccion is taken from the last cached production entry
         * whose policy reference compares equal to idPoliza with ==. With no such entry, the value
         * from preparaFormEdit or an earlier pass stays.
         */
        private ProduccionBase generaInfoProduccion() {
            ProduccionBase prdbase = new ProduccionBase();

            for (Produccion p : InicioApp.getLproduccion()) {
                if (p.getPoliza() == idPoliza) {
                    idProduccion = p.getId();
                }
            }

            prdbase.setId(idProduccion);
            prdbase.setPoliza(idPoliza);
            // Null amounts are sent as 0.0, while the two collection dates are sent as they are
            // and may be null.
            prdbase.setPrimaneta(primanetaField.getValue() != null ? primanetaField.getValue() : 0.0);
            prdbase.setComisiondespuesimp(comisiondespimpField.getValue() != null ? comisiondespimpField.getValue() : 0.0);
            prdbase.setComisionasesor(comisionasesorField.getValue() != null ? comisionasesorField.getValue() : 0.0);
            prdbase.setComisiontotal(comisiontotalField.getValue() != null ? comisiontotalField.getValue() : 0.0);
            prdbase.setEstadocomision(estadoscomisionCmb.getValue() != null ? estadoscomisionCmb.getValue().getId() : null);
            prdbase.setValorComisionReversada(comisionreversadaField.getValue() != null ? comisionreversadaField.getValue() : 0.0);
            prdbase.setFecharecaudo(fecharecaudoField.getValue());
            prdbase.setFechaestimadarecaudo(fechaestimadarecaudoField.getValue());

            return prdbase;
        }

    }

}
