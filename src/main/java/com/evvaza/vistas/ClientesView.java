/*
 * A Vaadin page that lists clients in a grid and lets the user search, create, edit and delete
 * them. The constructor builds the grid through configureGrid and wires the toolbar buttons; edit
 * and delete act on the single selected row, or show a message dialog when none is selected. Every
 * change refills the grid through updateList, which asks the controller for all clients and
 * filters them in memory by the search text. The inner EditDialog copies a Clientes object into
 * form fields, writes them back on save, sends the object to the controller and reloads the list.
 * showNotification is a static helper for short pop-up messages.
 */
package com.evvaza.vistas;

import com.evvaza.controlador.ClientesController;
import com.evvaza.controlador.MunicipiosController;
import com.evvaza.controlador.TiposdocumentoController;
import com.evvaza.modelo.Clientes;
import com.evvaza.modelo.Municipios;
import com.evvaza.modelo.Tiposdocumento;
import com.evvaza.utilitarios.InicioApp;
import com.vaadin.flow.component.Text;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.datepicker.DatePicker;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.H3;
import com.vaadin.flow.component.html.Paragraph;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.notification.NotificationVariant;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.EmailField;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.value.ValueChangeMode;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.router.Route;

import jakarta.annotation.security.RolesAllowed;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.springframework.http.ResponseEntity;

/**
 * The page is served at the "clientes" route inside MainLayout and is open only to users holding
 * the CLIENTES or ADMIN role.
 */
@PageTitle("Personas -> Clientes")
@Route(value = "clientes", layout = MainLayout.class)
@RolesAllowed({"CLIENTES","ADMIN"})
public class ClientesView extends Div {

    // One controller per view instance, shared by the list loading, the delete dialog and the save
    // button of EditDialog.
    private ClientesController controller = new ClientesController();
    // Built from the Clientes bean class, so the grid starts with a column per bean property until
    // configureGrid narrows them down.
    private final Grid<Clientes> grid = new Grid<>(Clientes.class);
    // Its current value is read again after every save and delete, so the reloaded grid keeps the
    // filter the user typed.
    private final TextField filterText = new TextField();
    private final Button createButton = new Button("Crear");
    private final Button editButton = new Button("Editar");
    private final Button deleteButton = new Button("Eliminar");

    // configureGrid runs first because it also loads the first, unfiltered list into the grid.
    public ClientesView() {
        configureGrid();

        H3 title = new H3("CLIENTES");
        title.getStyle().set("text-align", "center");
        Paragraph description = new Paragraph("Gestione los clientes de póliza");
        description.getStyle().set("text-align", "center");

        // Agregar íconos a los botones
        createButton.setIcon(new Icon(VaadinIcon.PLUS));
        editButton.setIcon(new Icon(VaadinIcon.PENCIL));
        deleteButton.setIcon(new Icon(VaadinIcon.TRASH));

        // Configurar los botones con listeners
        createButton.addClickListener(e -> showEditDialog(new Clientes()));
        // The selected row object itself is handed to the dialog, so the dialog edits the grid's
        // own item rather than a copy.
        editButton.addClickListener(e -> {
            Clientes selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showEditDialog(selected);
            } else {
                showNoSelectionDialog("Por favor, seleccione el registro a editar");
            }
        });
        deleteButton.addClickListener(e -> {
            Clientes selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showDeleteDialog(selected);
            } else {
                showNoSelectionDialog("Por favor, seleccione el registro a eliminar");
            }
        });

        // Configurar el filtro
        HorizontalLayout barraLayout = new HorizontalLayout();
        filterText.setPlaceholder("Buscar...");
        // EAGER fires a value change on every keystroke, so each typed character triggers a full
        // reload from the controller and a new filter pass.
        filterText.setValueChangeMode(ValueChangeMode.EAGER);
        filterText.addValueChangeListener(event -> updateList(event.getValue()));

        // Layout para los botones
        HorizontalLayout buttonsLayout = new HorizontalLayout(createButton, editButton, deleteButton);
        buttonsLayout.setSpacing(true);
        buttonsLayout.setAlignItems(FlexComponent.Alignment.BASELINE);

        // Layout para el filtro
        HorizontalLayout filterLayout = new HorizontalLayout(filterText);
        filterLayout.setWidthFull();
        // The filter layout takes the full width and pushes the search box to the right end of the
        // toolbar.
        filterLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

        // Agregar botones y filtro al layout de la barra
        barraLayout.add(buttonsLayout, filterLayout);

        // Crear el layout del footer
        HorizontalLayout footerLayout = new HorizontalLayout();
        FooterView footerView = new FooterView();
        footerLayout.add(footerView);

        // Crear un Div para organizar el contenido
        Div content = new Div(title, description, new Paragraph(), barraLayout, grid, footerLayout);
        content.getStyle().set("margin-left", "20px");
        content.getStyle().set("margin-right", "20px");
        content.getStyle().set("padding-top", "2em");

        add(content);
    }

    private void configureGrid() {
        grid.setColumns("id", "numerodocumento","nombrecompleto","numerocontacto","email",
            "direccion","fechanacimiento");
        grid.getColumnByKey("id").setVisible(false);
        
        grid.getColumnByKey("numerodocumento").setHeader("NUMERODOCUMENTO");
        grid.getColumnByKey("nombrecompleto").setHeader("NOMBRECOMPLETO");
        grid.getColumnByKey("numerocontacto").setHeader("NUMEROCONTACTO");
        grid.getColumnByKey("email").setHeader("EMAIL");
        grid.getColumnByKey("direccion").setHeader("DIRECCION");
        grid.getColumnByKey("fechanacimiento").setHeader("FECHA DE NACIMIENTO");
        // Items are set before the two computed columns below are added; those columns read the
        // same items, so they fill in without another reload.
        updateList("");
        // Configurar columna tipoDocumento para mostrar descripción
        grid.addColumn(cliente -> cliente.getTipoDocumento() != null ? 
            cliente.getTipoDocumento().getCodigo() + " - " + cliente.getTipoDocumento().getDescripcion() : "")
            .setHeader("TIPO DOCUMENTO")
            .setKey("tiposdocumentoDescripcion");

        // Configurar columna municipio para mostrar nombre ciudad
        grid.addColumn(cliente -> cliente.getMunicipio() != null ? 
            cliente.getMunicipio().getNombreciudad() + " - " + cliente.getMunicipio().getNombredepartamento() : "")
            .setHeader("MUNICIPIO")
            .setKey("municipiosNombreciudad");

        // Single selection is what lets asSingleSelect return the one chosen row for the edit and
        // delete buttons.
        grid.setSelectionMode(Grid.SelectionMode.SINGLE);
        // This runs after the computed columns are added, so they get auto width too.
        grid.getColumns().forEach(col -> col.setAutoWidth(true));
    }

    // Replaces the grid's items with the filtered result; the previous selection does not carry
    // over to the new list.
    private void updateList(String value) {
        List<Clientes> clientes = getFilteredClientes(value);
        grid.setItems(clientes);
    }

    // Filtra sin distinguir mayúsculas por documento, nombre, contacto, email, dirección o ciudad
    private List<Clientes> getFilteredClientes(String filterValue) {
        // The whole client list is fetched on every call and filtered here in memory, not by the
        // controller.
        List<Clientes> clientes = controller.getAllClientes();
        // A null or empty filter returns the list unchanged, which is how updateList("") shows
        // every client.
        if (filterValue == null || filterValue.isEmpty()) {
            return clientes;
        }
        // A fixed locale keeps lowercasing the same whatever the server's default locale; for
        // example "BOG" becomes "bog", which matches the city "Bogotá" once that is lowercased
        // too.
        final String filterTextLower = filterValue.toLowerCase(Locale.ENGLISH);
        // A row passes if any one of six texts contains the filter; null fields are skipped, while
        // the document type, department and birth date are never searched. For example "315" keeps
        // a client whose contact number is "3151234567".
        return clientes.stream()
                .filter(t -> (t.getNumerodocumento() != null && t.getNumerodocumento().toLowerCase(Locale.ENGLISH).contains(filterTextLower)) ||
                            (t.getNombrecompleto() != null && t.getNombrecompleto().toLowerCase(Locale.ENGLISH).contains(filterTextLower)) ||
                            (t.getNumerocontacto() != null && t.getNumerocontacto().toLowerCase(Locale.ENGLISH).contains(filterTextLower)) ||
                            (t.getEmail() != null && t.getEmail().toLowerCase(Locale.ENGLISH).contains(filterTextLower)) ||
                            (t.getDireccion() != null && t.getDireccion().toLowerCase(Locale.ENGLISH).contains(filterTextLower)) ||
                            (t.getMunicipio() != null && t.getMunicipio().getNombreciudad().toLowerCase(Locale.ENGLISH).contains(filterTextLower)))
                .collect(Collectors.toList());
    }

    // A new dialog is built on every call, so its combos are reloaded and its fields start fresh.
    private void showEditDialog(Clientes clientes) {
        EditDialog dialog = new EditDialog(clientes);
        dialog.open();
    }

    // Confirmation dialog; nothing is deleted until its own Eliminar button is pressed.
    private void showDeleteDialog(Clientes clientes) {
        Dialog dialog = new Dialog();
        
        VerticalLayout verticalLayout = new VerticalLayout();
        verticalLayout.add("¿Estás seguro de que quieres eliminar este registro?");

        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();

        // After deleting, the grid is reloaded with the text of the search box.
        Button deleteButton = new Button("Eliminar", e -> {
            // The delete goes by id only; the dialog closes and the grid reloads once the
            // controller call returns.
            controller.deleteClientes(clientes.getId());
            dialog.close();
            updateList(filterText.getValue());
        });

        // Cancel only closes the dialog and leaves the data and the grid untouched.
        Button cancelButton = new Button("Cancelar", e -> dialog.close());

        buttonLayout.add(deleteButton, cancelButton);
        buttonLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

        verticalLayout.add(buttonLayout);
        dialog.add(verticalLayout);
        dialog.open();
    }


    // Shown by edit and delete when no row is selected; it carries only the given text and a close
    // button.
    private void showNoSelectionDialog(String mensaje) {
        Dialog dialog = new Dialog();
        VerticalLayout layout = new VerticalLayout();
        layout.add(new Text(mensaje));

        // Layout para el botón "Cerrar"
        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull(); // Hace que el layout ocupe todo el ancho disponible

        Button closeButton = new Button("Cerrar", e -> dialog.close());
        // With an auto left margin inside a full-width row, the button ends up at the right edge.
        closeButton.getStyle().set("margin-left", "auto"); // Empuja el botón hacia la derecha

        buttonLayout.add(closeButton);

        layout.add(buttonLayout);
        dialog.add(layout);
        dialog.open();
    }

    // Método para mostrar notificaciones temporales
    public static void showNotification(String message, boolean isError) {
        // A call from outside a screen, such as a plain request to a controller, has no UI to
        // show it on.
        if (UI.getCurrent() == null) {
            return;
        }
        // A new notification is built on each call; nothing is reused between messages.
        Notification notification = new Notification();

        // isError chooses between the warning theme with a warning icon and the primary theme with
        // a check icon; the icon is added before the text.
        if (isError) {
            notification.addThemeVariants(NotificationVariant.LUMO_WARNING);
            Icon icon = VaadinIcon.WARNING.create();
            notification.add(icon);
        } else {
            notification.addThemeVariants(NotificationVariant.LUMO_PRIMARY);
            Icon icon = VaadinIcon.CHECK_CIRCLE.create();
            notification.add(icon);
        }

        notification.add(message); // Añade el mensaje después del icono
        notification.setDuration(3000); // 3 segundos
        notification.setPosition(Notification.Position.TOP_END); // Posición arriba a la derecha
        // The lowered opacity makes the notification translucent over the page.
        notification.getElement().getStyle().set("opacity", "0.6");
        notification.open();
    }

    // A non-static inner class, so it uses the enclosing view's controller, updateList and
    // filterText directly.
    public class EditDialog extends Dialog {
        
        /**
         * Lookup controllers are created per dialog, so the municipality and document-type lists
         * are fetched again each time a dialog opens.
         */
        private MunicipiosController municipioscontroller = new MunicipiosController();
        private TiposdocumentoController tiposdocumentocontroller= new TiposdocumentoController();
        
        private ComboBox<Tiposdocumento> tiposdocumentoCmb = new ComboBox<>("Tipo Documento:");
        private TextField numeroDocumentoField = new TextField("Número Documento:*");
        private TextField nombreCompletoField = new TextField("Nombre Completo:*");
        private TextField numeroContactoField = new TextField("Número de Contacto:*");
        private EmailField emailField = new EmailField("Email:");
        private TextField direccionField = new TextField("Dirección:");
        private ComboBox<Municipios> municipiosCmb = new ComboBox<>("Municipio:");
        private DatePicker fechaNacimientoField = new DatePicker("Fecha de Nacimiento:");

        /**
         * The mode follows the id: a null id, as with new Clientes() from Crear, gives blank
         * fields and the "Agregar" title; any id fills the fields and switches the title to
         * "Editar cliente".
         */
        public EditDialog(Clientes clientes) {
            // Inicializar los combos
            municipiosCmb.setItems(municipioscontroller.getAllMunicipios());
            tiposdocumentoCmb.setItems(tiposdocumentocontroller.getAllTiposdocumento());

            // Configurar mostrar descripción en los combos
            tiposdocumentoCmb.setItemLabelGenerator(tiposdocumento -> 
                tiposdocumento.getCodigo() + " - " + tiposdocumento.getDescripcion());
            // Both combos show a readable label such as code and description, or city and
            // department, while their value stays the whole object that is stored on the client.
            municipiosCmb.setItemLabelGenerator(municipios -> 
                municipios.getNombreciudad() + " - " + municipios.getNombredepartamento());

            // Configurar el popup general
            setWidth("650px");
            setHeight("600px");

            // Configurar anchos de campos
            numeroDocumentoField.setWidth("300px");
            // Rows are 600px wide and hold two 300px fields each; the name field and the date
            // picker fill a row alone, and the dialog at 650px leaves room for padding.
            nombreCompletoField.setWidth("600px");
            numeroContactoField.setWidth("300px");
            emailField.setWidth("300px");
            direccionField.setWidth("300px");
            tiposdocumentoCmb.setWidth("300px");
            municipiosCmb.setWidth("300px");
            fechaNacimientoField.setWidth("600px");
            
            //Título
            H3 title = new H3("Agregar  cliente");

            // Layout principal
            VerticalLayout formLayout = new VerticalLayout();
            
            // Layouts horizontales
            HorizontalLayout documentoLayout = new HorizontalLayout();
            HorizontalLayout contactoLayout = new HorizontalLayout();
            HorizontalLayout geografiaLayout = new HorizontalLayout();

            // Configurar agrupación de campos
            documentoLayout.add(tiposdocumentoCmb, numeroDocumentoField);
            contactoLayout.add(numeroContactoField, emailField);
            geografiaLayout.add(municipiosCmb, direccionField);

            // Configurar anchos de layouts
            documentoLayout.setWidth("600px");
            contactoLayout.setWidth("600px");
            geografiaLayout.setWidth("600px");
            formLayout.setWidth("600px");

            // Agregar layouts al layout principal
            formLayout.add(title);
            formLayout.add(documentoLayout);
            formLayout.add(nombreCompletoField);
            formLayout.add(contactoLayout);
            formLayout.add(geografiaLayout);
            formLayout.add(fechaNacimientoField);

            // Configurar apariencia
            formLayout.setPadding(true);
            formLayout.setSpacing(true);

            // Cargar datos si es edición
            if (clientes.getId() != null) {
                // Text fields do not accept null, so missing values are shown as empty strings.
                numeroDocumentoField.setValue(clientes.getNumerodocumento() != null ? clientes.getNumerodocumento():"");
                nombreCompletoField.setValue(clientes.getNombrecompleto() != null ? clientes.getNombrecompleto():"");
                numeroContactoField.setValue(clientes.getNumerocontacto() != null ? clientes.getNumerocontacto():"");
                emailField.setValue(clientes.getEmail() != null ? clientes.getEmail():"");
                direccionField.setValue(clientes.getDireccion() != null ? clientes.getDireccion():"");
                // The combos and date picker take the stored values directly, and a null leaves
                // them empty.
                tiposdocumentoCmb.setValue(clientes.getTipoDocumento());
                municipiosCmb.setValue(clientes.getMunicipio());
                fechaNacimientoField.setValue(clientes.getFechanacimiento());
                title.setText("Editar cliente");
            }

            // Botón guardar
            Button saveButton = new Button("Guardar", e->{
                // Every field is copied back into the same object, including empty ones, before
                // the controller is called.
                clientes.setTipoDocumento(tiposdocumentoCmb.getValue());
                clientes.setNumerodocumento(numeroDocumentoField.getValue());
                clientes.setNombrecompleto(nombreCompletoField.getValue());
                clientes.setNumerocontacto(numeroContactoField.getValue());
                clientes.setEmail(emailField.getValue());
                clientes.setDireccion(direccionField.getValue());
                clientes.setMunicipio(municipiosCmb.getValue());
                clientes.setFechanacimiento(fechaNacimientoField.getValue());

                // Only a 2xx status counts as success; any other status keeps the dialog open.
                ResponseEntity<?> re = controller.createOrUpdateClientes(clientes,"cliente");
                // On success the dialog closes and the grid is reloaded with the current search
                // text.
                if(re.getStatusCode().is2xxSuccessful()){
                    this.close();
                    updateList(filterText.getValue());
                } else {
                    // The typed values were written into the edited item of the grid, so the stored
                    // ones are read back.
                    InicioApp.cargarClientes();
                    updateList(filterText.getValue());
                }

            });

            // Botón cancelar
            Button cancelButton = new Button("Cancelar", e -> close());

            HorizontalLayout buttonsLayout = new HorizontalLayout(saveButton, cancelButton);
            buttonsLayout.setWidthFull();
            buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
            add(formLayout, buttonsLayout);
            // With outside clicks and Esc disabled, only Guardar (on success) or Cancelar can
            // close the dialog, so a stray click does not drop typed values.
            setCloseOnOutsideClick(false);
            setCloseOnEsc(false);
        }

    }
}
