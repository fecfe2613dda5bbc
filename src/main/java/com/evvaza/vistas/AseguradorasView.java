/*
 * Builds the insurers screen, reachable only by the ASEGURADORAS and ADMIN roles, where records
 * are listed, searched, created, edited and deleted. The constructor lays out the page and wires
 * the buttons, and configureGrid fills the grid through updateList. updateList asks the controller
 * for the full list on every call and filters it in memory. Create and edit open the inner
 * EditDialog, which writes the form into the record and sends it to the controller; delete first
 * asks for confirmation. After each change the grid reloads with the current search text. The
 * static showNotification can be called from elsewhere and does nothing when no UI is current.
 */
package com.evvaza.vistas;

import com.evvaza.controlador.AseguradorasController;
import com.evvaza.modelo.Aseguradoras;
import com.evvaza.utilitarios.InicioApp;
import com.vaadin.flow.component.Text;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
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
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.value.ValueChangeMode;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.router.Route;

import jakarta.annotation.security.RolesAllowed;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.springframework.http.ResponseEntity;

@PageTitle("Datos Maestros -> Aseguradoras") 
@Route(value = "aseguradoras", layout = MainLayout.class)
@RolesAllowed({"ASEGURADORAS", "ADMIN"}) 
public class AseguradorasView extends Div {

    // Built directly with new, not injected; every load, save and delete on this screen goes
    // through this one instance.
    private AseguradorasController controller = new AseguradorasController();
    // Built from the bean class, but configureGrid replaces the generated columns with its own
    // five.
    private final Grid<Aseguradoras> grid = new Grid<>(Aseguradoras.class);
    private final TextField filterText = new TextField();
    private final Button createButton = new Button("Crear");
    private final Button editButton = new Button("Editar");
    private final Button deleteButton = new Button("Eliminar");

    // configureGrid runs before the layout is assembled, so the grid already holds the full list
    // when it is added to the page.
    public AseguradorasView() {
        configureGrid();

        H3 title = new H3("ASEGURADORAS");
        title.getStyle().set("text-align", "center");

        Paragraph description = new Paragraph("Gestione las aseguradoras por medio las cuales se pueden expedir pólizas");
        description.getStyle().set("text-align", "center");

        createButton.setIcon(new Icon(VaadinIcon.PLUS));
        editButton.setIcon(new Icon(VaadinIcon.PENCIL));
        deleteButton.setIcon(new Icon(VaadinIcon.TRASH));

        // A fresh record goes to the same dialog as editing; EditDialog checks its id to decide
        // whether to fill the fields and retitle.
        createButton.addClickListener(e -> showEditDialog(new Aseguradoras()));
        editButton.addClickListener(e -> {
            // The single-select value is null when no row is selected, which leads to the
            // informational dialog instead.
            Aseguradoras selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showEditDialog(selected);
            } else {
                showNoSelectionDialog("Por favor, seleccione el registro a editar");
            }
        });
        deleteButton.addClickListener(e -> {
            Aseguradoras selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showDeleteDialog(selected);
            } else {
                showNoSelectionDialog("Por favor, seleccione el registro a eliminar");
            }
        });

        HorizontalLayout barraLayout = new HorizontalLayout();

        filterText.setPlaceholder("Buscar...");
        // EAGER fires on every keystroke, and each one fetches the whole list from the controller
        // again before filtering.
        filterText.setValueChangeMode(ValueChangeMode.EAGER);
        filterText.addValueChangeListener(event -> updateList(event.getValue()));

        HorizontalLayout buttonsLayout = new HorizontalLayout(createButton, editButton, deleteButton);
        buttonsLayout.setSpacing(true);
        buttonsLayout.setAlignItems(FlexComponent.Alignment.BASELINE);
        HorizontalLayout filterLayout = new HorizontalLayout(filterText);
        filterLayout.setWidthFull();
        // The filter layout fills the remaining width and pushes the search box to the right edge,
        // while the buttons stay on the left.
        filterLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
        barraLayout.add(buttonsLayout, filterLayout);

        HorizontalLayout footerLayout = new HorizontalLayout();
        FooterView footerView = new FooterView();
        footerLayout.add(footerView);
        
        
        // The empty paragraph only adds vertical space between the description and the toolbar.
        Div content = new Div(title, description, new Paragraph(), barraLayout, grid, footerLayout);
        content.getStyle().set("margin-left", "20px");
        content.getStyle().set("margin-right", "20px");
        content.getStyle().set("padding-top", "2em");

        add(content);
    }

    private void configureGrid() {
        // The keys must match bean property names, and getColumnByKey below depends on them; id
        // stays a column but is hidden, so it is never shown or searched.
        grid.setColumns("id", "nombre", "contacto", "telefono", "email");
        grid.getColumnByKey("id").setVisible(false);
        grid.getColumnByKey("nombre").setHeader("NOMBRE");
        grid.getColumnByKey("contacto").setHeader("CONTACTO");
        grid.getColumnByKey("telefono").setHeader("TELEFONO");
        grid.getColumnByKey("email").setHeader("EMAIL");
        grid.setSelectionMode(Grid.SelectionMode.SINGLE);
        // Runs after setColumns so it covers exactly the five final columns.
        grid.getColumns().forEach(col -> col.setAutoWidth(true));

        // Inicializar la grilla con todos los datos
        updateList("");
    }

    // setItems replaces the grid's whole content, so rows deleted elsewhere vanish and the
    // selection may be lost.
    private void updateList(String value) {
        List<Aseguradoras> aseguradoras = getFilteredAseguradoras(value);
        grid.setItems(aseguradoras);
    }
    

    // A null or empty filter returns the controller's list unchanged. Otherwise a record is kept
    // if its name, contact, email or phone contains the text, ignoring case; null fields never
    // match. Locale.ENGLISH keeps lowercasing independent of the server's default locale. Example:
    // "SUR" becomes "sur" and keeps a record named "Seguros Sura".
    private List<Aseguradoras> getFilteredAseguradoras(String filterValue) {
        List<Aseguradoras> aseguradoras = controller.getAllAseguradoras();
        if (filterValue != null && !filterValue.isEmpty()) {
            String filterTextLower = filterValue.toLowerCase(Locale.ENGLISH);
            return aseguradoras.stream()
                    .filter(t -> (t.getNombre() != null && t.getNombre().toLowerCase(Locale.ENGLISH).contains(filterTextLower)) ||
                                 (t.getContacto() != null && t.getContacto().toLowerCase(Locale.ENGLISH).contains(filterTextLower)) ||
                                 (t.getEmail() != null && t.getEmail().toLowerCase(Locale.ENGLISH).contains(filterTextLower)) ||
                                 (t.getTelefono() != null && t.getTelefono().toLowerCase(Locale.ENGLISH).contains(filterTextLower)))
                    .collect(Collectors.toList());
        } else {
            return aseguradoras;
        }
    }

    // The dialog edits the object it is given, which for edits is the very instance the grid is
    // showing.
    private void showEditDialog(Aseguradoras aseguradoras) {
        EditDialog dialog = new EditDialog(aseguradoras);
        dialog.open();
    }

    private void showDeleteDialog(Aseguradoras aseguradoras) {
        Dialog dialog = new Dialog();
        VerticalLayout verticalLayout = new VerticalLayout();
        
        verticalLayout.add("¿Estás seguro de que quieres eliminar este registro?");

        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();
        // This local button shadows the field of the same name; only the dialog uses it.
        Button deleteButton = new Button("Eliminar", event -> {
            // The record is removed by id only. Afterwards the grid reloads with the text of the
            // search box, so the filter still applies.
            controller.deleteAseguradoras(aseguradoras.getId());
            dialog.close();
            updateList(filterText.getValue());
        });
        Button cancelButton = new Button("Cancelar", event -> dialog.close());

        buttonLayout.add(deleteButton, cancelButton);
        buttonLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
        verticalLayout.add(buttonLayout);

        dialog.add(verticalLayout);
        dialog.open();
    }

    // Used by edit and delete when no row is selected; it only informs and changes nothing.
    private void showNoSelectionDialog(String mensaje) {
        Dialog dialog = new Dialog();
        VerticalLayout layout = new VerticalLayout();
        layout.add(new Text(mensaje));
        
        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();
        Button closeButton = new Button("Cerrar", event -> dialog.close());
        closeButton.getStyle().set("margin-left", "auto"); // Desplaza el botón a la derecha
        buttonLayout.add(closeButton);

        layout.add(buttonLayout);
        
        dialog.add(layout);
        dialog.open();
    }

    // isError picks the warning theme and icon; false picks the primary theme with a check-circle
    // icon.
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
        // Duration is in milliseconds, after which the notification closes by itself.
        notification.setDuration(3000); // Mostrar por 3 segundos
        notification.setPosition(Notification.Position.TOP_END);
        notification.getElement().getStyle().set("opacity", "0.6"); // Ajustar la opacidad

        notification.open();
    }


    // An inner, non-static class so it can use the view's controller, search box and updateList.
    public class EditDialog extends Dialog {
        private TextField nombreField = new TextField("Nombre:*");
        private TextField contactoField = new TextField("Contacto:*");
        private TextField telefonoField = new TextField("Telefono:");
        private TextField emailField = new TextField("Email:");

        public EditDialog(Aseguradoras aseguradoras) {
            setWidth("500px");
            setHeight("700px");
            nombreField.setWidth("400px");
            contactoField.setWidth("400px");
            telefonoField.setWidth("400px");
            emailField.setWidth("400px");

            H3 title = new H3("Agregar Aseguradora");
            // A non-null id means an existing record. Null values become empty strings because
            // Vaadin text fields don't accept null. A new record leaves the fields empty and keeps
            // the "Agregar" title.
            if (aseguradoras.getId() != null) {
                // Estoy editando
                nombreField.setValue(aseguradoras.getNombre() != null ? aseguradoras.getNombre() : "");
                contactoField.setValue(aseguradoras.getContacto() != null ? aseguradoras.getContacto() : "");
                telefonoField.setValue(aseguradoras.getTelefono() != null ? aseguradoras.getTelefono() : "");
                emailField.setValue(aseguradoras.getEmail() != null ? aseguradoras.getEmail() : "");
                title.setText("Editar Aseguradoras");
            }

            VerticalLayout formLayout = new VerticalLayout();
            formLayout.add(title, nombreField, contactoField, telefonoField, emailField);
            formLayout.setPadding(true);
            formLayout.setSpacing(true);

            Button saveButton = new Button("Guardar", event -> {
                // The form values go into the record before saving, so for an edit the grid's own
                // item changes even if the save then fails.
                aseguradoras.setNombre(nombreField.getValue());
                aseguradoras.setContacto(contactoField.getValue());
                aseguradoras.setTelefono(telefonoField.getValue());
                aseguradoras.setEmail(emailField.getValue());

                    // Success is judged only by a 2xx status: 200 or 201 closes the dialog, while
                    // 400 or 500 keeps it open.
                    ResponseEntity<?> re =controller.createOrUpdateAseguradoras(aseguradoras);
                    if (re.getStatusCode().is2xxSuccessful()) {
                        close();
                        // The grid reloads with the text of the search box, so the filter still applies.
                        updateList(filterText.getValue());
                    } else {
                        // The typed values were written into the edited item of the grid, so the stored
                        // ones are read back.
                        InicioApp.cargarAseguradoras();
                        // The dialog stays open in this branch, so the typed values remain
                        // available to correct and save again.
                        updateList(filterText.getValue());
                    }
                
            });

            // Cancel only closes the dialog. For an edit, nothing has been written into the record
            // yet, since values are copied only on save.
            Button cancelButton = new Button("Cancelar", event -> close());
            
            HorizontalLayout buttonsLayout = new HorizontalLayout(saveButton, cancelButton);
            buttonsLayout.setWidthFull();
            buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

            add(formLayout, buttonsLayout);
            // With outside clicks and Esc disabled, the dialog closes only through its buttons, so
            // a stray click can't discard what was typed.
            setCloseOnOutsideClick(false);
            setCloseOnEsc(false);
        }
    }

}
