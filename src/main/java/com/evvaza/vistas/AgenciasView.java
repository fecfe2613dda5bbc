/*
 * Shows the agencies in a selectable grid on the agencias route. Users holding the AGENCIAS or
 * ADMIN role can search, create, edit and delete agencies here, and other code gets a static way
 * to show status notifications. Every change to the list goes through updateList, which asks the
 * controller for the whole list again and narrows it by the search text before giving it to the
 * grid. The toolbar buttons read the grid's single selection and open the inner edit dialog, a
 * delete confirmation, or a notice that nothing is selected. After a save or a delete, the dialogs
 * call back into the view to reload the grid with the current filter.
 */
package com.evvaza.vistas;

import com.evvaza.controlador.AgenciasController;
import com.evvaza.modelo.Agencias;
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
import com.vaadin.flow.component.textfield.EmailField;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.value.ValueChangeMode;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.router.Route;

import jakarta.annotation.security.RolesAllowed;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * The view is reachable only by users with one of the two listed roles, and it is rendered inside
 * MainLayout.
 */
@PageTitle("Datos Maestros -> Agencias")
@Route(value = "agencias", layout = MainLayout.class)
@RolesAllowed({"AGENCIAS", "ADMIN"})
public class AgenciasView extends Div {

    // One controller per view instance; the grid load, the save in EditDialog and the delete
    // confirmation all go through it.
    private AgenciasController controller = new AgenciasController();
    // Built from the Agencias bean type; configureGrid then replaces its columns with five
    // property keys, so each key must name a property of Agencias.
    private final Grid<Agencias> grid = new Grid<>(Agencias.class);
    // Its current text is reused after every save or delete, so the reloaded grid stays filtered
    // the same way.
    private final TextField filterText = new TextField();
    private final Button createButton = new Button("Crear");
    private final Button editButton = new Button("Editar");
    private final Button deleteButton = new Button("Eliminar");

    public AgenciasView() {
        // Runs first, so the grid already holds the full unfiltered list before it is placed in
        // the layout.
        configureGrid();
        H3 title = new H3("AGENCIAS");
        title.getStyle().set("text-align", "center");
        Paragraph description = new Paragraph("Gestione las agencias por medio las cuales se pueden expedir pólizas");
        description.getStyle().set("text-align", "center");
        createButton.setIcon(new Icon(VaadinIcon.PLUS));
        editButton.setIcon(new Icon(VaadinIcon.PENCIL));
        deleteButton.setIcon(new Icon(VaadinIcon.TRASH));

        // A fresh Agencias has no id, which is what makes EditDialog show the create title and
        // empty fields.
        createButton.addClickListener(e -> showEditDialog(new Agencias()));
        editButton.addClickListener(e -> {
            // The grid is in single-selection mode, so the value is the one selected row, or null
            // when none is chosen.
            Agencias selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showEditDialog(selected);
            } else {
                showNoSelectionDialog("Por favor, seleccione el registro a editar");
            }
        });

        deleteButton.addClickListener(e -> {
            Agencias selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showDeleteDialog(selected);
            } else {
                showNoSelectionDialog("Por favor, seleccione el registro a eliminar");
            }
        });

        HorizontalLayout barraLayout = new HorizontalLayout();
        filterText.setPlaceholder("Buscar...");
        // EAGER fires on every keystroke, so each character typed triggers a full reload and
        // filter; typing "sur" runs three of them.
        filterText.setValueChangeMode(ValueChangeMode.EAGER);
        filterText.addValueChangeListener(event -> updateList(event.getValue()));

        // Añadir los botones a un layout horizontal
        HorizontalLayout buttonsLayout = new HorizontalLayout(createButton, editButton, deleteButton);
        buttonsLayout.setSpacing(true);
        buttonsLayout.setAlignItems(FlexComponent.Alignment.BASELINE);

        HorizontalLayout filterLayout = new HorizontalLayout(filterText);
        filterLayout.setWidthFull();
        filterLayout.setJustifyContentMode(HorizontalLayout.JustifyContentMode.END);

        barraLayout.add(buttonsLayout, filterLayout);

        // Crear un layout para el footer y centrarlo
        HorizontalLayout footerLayout = new HorizontalLayout();
        footerLayout.setWidthFull();
        footerLayout.setJustifyContentMode(HorizontalLayout.JustifyContentMode.CENTER);
        footerLayout.getStyle().set("margin-top", "2em");
        FooterView footerView = new FooterView();
        footerLayout.add(footerView);

        // The empty paragraph adds vertical space between the description and the toolbar.
        Div content = new Div(title, description, new Paragraph(), barraLayout, grid, footerLayout);

        content.getStyle().set("margin-left", "20px");  // Margen izquierdo
        content.getStyle().set("margin-right", "20px"); // Margen derecho
        content.getStyle().set("padding-top", "2em"); // Relleno superior
        add(content);
    }

    private void configureGrid() {
        grid.setColumns("id", "nombre", "contacto", "telefono", "email");
        // The id column stays as a key but is hidden from users.
        grid.getColumnByKey("id").setVisible(false);
        grid.getColumnByKey("nombre").setHeader("NOMBRE");
        grid.getColumnByKey("contacto").setHeader("CONTACTO");
        grid.getColumnByKey("telefono").setHeader("TELEFONO");
        grid.getColumnByKey("email").setHeader("EMAIL");
        grid.setSelectionMode(Grid.SelectionMode.SINGLE);
        grid.getColumns().forEach(col -> col.setAutoWidth(true));
        // An empty filter makes getFilteredAgencias return the controller's list unchanged.
        updateList("");
    }

    private void updateList(String value) {
        List<Agencias> agencias = getFilteredAgencias(value);
        grid.setItems(agencias);
    }

    private List<Agencias> getFilteredAgencias(String filterValue) {
        // The full list is fetched on every call, and the filtering happens here in memory rather
        // than in the controller.
        List<Agencias> agencias = controller.getAllAgencias();

        // A null or empty filter skips filtering, and the whole list is returned.
        if (filterValue != null && !filterValue.isEmpty()) {
            // Lowercasing both sides with a fixed locale makes the match case-insensitive
            // regardless of the server's default locale; for example, typing "SUR" becomes "sur"
            // and keeps an agency named "Agencia Sur".
            String filterTextLower = filterValue.toLowerCase(Locale.ENGLISH);

            // A row is kept when any of nombre, contacto, email or telefono contains the text, and
            // null fields are skipped instead of failing; with "555", an agency whose telefono is
            // "555-1234" stays even if no other field matches.
            return agencias.stream().filter(t
                    -> ((t.getNombre() != null && t.getNombre().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
                    || (t.getContacto() != null && t.getContacto().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
                    || (t.getEmail() != null && t.getEmail().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
                    || (t.getTelefono() != null && t.getTelefono().toLowerCase(Locale.ENGLISH).contains(filterTextLower)))).collect(Collectors.toList());
        }
        return agencias;
    }

    private void showEditDialog(Agencias agencias) {
        // The dialog works on the very object it is given, so for an edit the grid's own item is
        // changed when Guardar is pressed.
        EditDialog dialog = new EditDialog(agencias);
        dialog.open();
    }

    private void showDeleteDialog(Agencias agencias) {
        Dialog dialog = new Dialog();
        VerticalLayout verticalLayout = new VerticalLayout();
        verticalLayout.add("¿Estás seguro de que quieres eliminar este registro?");

        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();
        // This local button shadows the toolbar field of the same name; it deletes by id, so the
        // row must already be stored.
        Button deleteButton = new Button("Eliminar", e -> {
            controller.deleteAgencias(agencias.getId());
            dialog.close();
            // Reloading with the text of the search box keeps the grid and the filter field in step.
            updateList(filterText.getValue());
        });
        // Closing without action leaves the record and the grid untouched.
        Button cancelButton = new Button("Cancelar", e -> dialog.close());
        buttonLayout.add(deleteButton, cancelButton);
        buttonLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END); // Alinea los botones a la derecha
        verticalLayout.add(buttonLayout);

        dialog.add(verticalLayout);
        dialog.open();
    }

    private void showNoSelectionDialog(String mensaje) {
        Dialog dialog = new Dialog();
        VerticalLayout layout = new VerticalLayout();
        layout.add(new Text(mensaje));
        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();
        Button closeButton = new Button("Cerrar", e -> dialog.close());
        // The auto left margin pushes the button to the right end of the full-width row.
        closeButton.getStyle().set("margin-left", "auto"); // Alinea el botón a la derecha
        buttonLayout.add(closeButton);
        layout.add(buttonLayout);
        dialog.add(layout);
        dialog.open();
    }

    // Static so it can be called without a view instance; isError picks a warning theme and icon,
    // and otherwise a primary theme with a check icon is used.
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
        // Shown for 3000 milliseconds, three seconds, in the top-end corner.
        notification.setDuration(3000);
        notification.setPosition(Notification.Position.TOP_END);

        // Aplicar más transparencia
        notification.getElement().getStyle().set("opacity", "0.6"); // Ajusta según tu preferencia

        notification.open();
    }

    // A non-static inner class, so its save handler can use the view's controller, filter field
    // and updateList directly.
    public class EditDialog extends Dialog {

        private TextField nombreField = new TextField("Nombre:*");
        private TextField contactoField = new TextField("Contacto:*");
        private TextField telefonoField = new TextField("Telefono:");
        private EmailField emailField = new EmailField("Email:");

        public EditDialog(Agencias agencias) {
            this.setWidth("500px");
            this.setHeight("700px");

            nombreField.setWidth("400px");
            contactoField.setWidth("400px");
            telefonoField.setWidth("400px");
            emailField.setWidth("400px");

            H3 title = new H3("Agregar Agencia"); // Título dinámico
            // Only a stored record, one with a non-null id, is copied into the fields; null
            // properties become empty strings because a text field does not accept null.
            if (agencias.getId() != null) {
                nombreField.setValue(agencias.getNombre() != null ? agencias.getNombre() : "");
                contactoField.setValue(agencias.getContacto() != null ? agencias.getContacto() : "");
                telefonoField.setValue(agencias.getTelefono() != null ? agencias.getTelefono() : "");
                emailField.setValue(agencias.getEmail() != null ? agencias.getEmail() : "");
                
                title.setText("Editar Agencias");
            }

            VerticalLayout formLayout = new VerticalLayout();
            formLayout.add(title, nombreField, contactoField, telefonoField, emailField);
            formLayout.setPadding(true);
            formLayout.setSpacing(true);

            Button saveButton = new Button("Guardar", e -> {
                // The field values are written into the object before the controller call, even if
                // the save then fails.
                agencias.setNombre(nombreField.getValue());
                agencias.setContacto(contactoField.getValue());
                agencias.setTelefono(telefonoField.getValue());
                agencias.setEmail(emailField.getValue());

                var re = controller.createOrUpdateAgencias(agencias);
                // Only a 2xx status counts as success; on success the dialog closes, and otherwise
                // it stays open with the typed values.
                if (re.getStatusCode().is2xxSuccessful()) {
                    close();
                    // Same as after a delete: the grid reloads with the current search text.
                    updateList(filterText.getValue());
                } else {
                    // The typed values were written into the edited item of the grid, so the stored
                    // ones are read back.
                    InicioApp.cargarAgencias();
                    updateList(filterText.getValue());
                }
            });

            Button cancelButton = new Button("Cancelar", e -> close());

            HorizontalLayout buttonsLayout = new HorizontalLayout(saveButton, cancelButton);
            buttonsLayout.setWidthFull();
            buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

            add(formLayout, buttonsLayout);

            // With outside clicks and Esc disabled, Guardar or Cancelar are the only ways out, and
            // Cancelar closes without copying the fields into the object.
            setCloseOnOutsideClick(false);
            setCloseOnEsc(false);
        }
    }
}
