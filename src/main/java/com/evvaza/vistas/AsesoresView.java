/*
 * A Vaadin screen at route "asesores", open to the ASESORES and ADMIN roles, lists advisers in a
 * single-select grid with a search box and lets the user create, edit or delete them through
 * dialogs. Every list load goes through updateList, which asks getFilteredAsesores for the records
 * from the controller, filters them in memory and replaces the grid items. Create and edit share
 * EditDialog. After a save or delete the list is reloaded with the current search text, so the
 * filter survives. showNotification is a static helper that shows a toast on the current UI, if
 * there is one.
 */
package com.evvaza.vistas;

import com.evvaza.controlador.AsesoresController;
import com.evvaza.modelo.Asesores;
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

@PageTitle("Personas -> Asesores")
@Route(value = "asesores", layout = MainLayout.class)
@RolesAllowed({"ASESORES", "ADMIN"})
public class AsesoresView extends Div {

    // Each view builds its own controller, and every read, save and delete on this screen goes
    // through it.
    private AsesoresController controller = new AsesoresController();

    // The grid is created from the Asesores bean class. configureGrid then replaces its columns
    // with an explicit list.
    private final Grid<Asesores> grid = new Grid<>(Asesores.class);
    // Besides filtering while typing, its value is read again after a save or delete so the
    // reloaded list keeps the same filter.
    private final TextField filterText = new TextField();

    private final Button createButton = new Button("Crear");
    private final Button editButton = new Button("Editar");
    private final Button deleteButton = new Button("Eliminar");


    public AsesoresView() {
        // Sets up the columns and loads the full, unfiltered list before the grid is placed in the
        // layout below.
        configureGrid();

        H3 title = new H3("ASESORES");
        title.getStyle().set("text-align", "center");
        Paragraph description = new Paragraph("Gestione las asesores afiliados a la agencia");
        description.getStyle().set("text-align", "center");

        createButton.setIcon(new Icon(VaadinIcon.PLUS));
        editButton.setIcon(new Icon(VaadinIcon.PENCIL));
        deleteButton.setIcon(new Icon(VaadinIcon.TRASH));

        // A fresh Asesores is passed. EditDialog treats a record with a null id as new, showing
        // blank fields and the "Agregar Asesor" title.
        createButton.addClickListener(e -> showEditDialog(new Asesores()));

        editButton.addClickListener(e -> {
            // The value is the grid's own item object, so EditDialog writes the typed values
            // straight into it.
            Asesores selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showEditDialog(selected); // Passes the selected Asesor to the edit dialog
            } else {
                showNoSelectionDialog("Por favor, seleccione el registro a editar");
            }
        });

        deleteButton.addClickListener(e -> {
            Asesores selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showDeleteDialog(selected);
            } else {
                showNoSelectionDialog("Por favor, seleccione el registro a eliminar");
            }
        });


        HorizontalLayout barraLayout = new HorizontalLayout();

        filterText.setPlaceholder("Buscar...");
        // EAGER fires the listener on each keystroke. Each keystroke therefore fetches all records
        // from the controller again and refilters them.
        filterText.setValueChangeMode(ValueChangeMode.EAGER);
        filterText.addValueChangeListener(event -> updateList(event.getValue()));

        HorizontalLayout buttonsLayout = new HorizontalLayout(createButton, editButton, deleteButton);
        buttonsLayout.setSpacing(true);
        buttonsLayout.setAlignItems(FlexComponent.Alignment.BASELINE);

        HorizontalLayout filterLayout = new HorizontalLayout(filterText);
        filterLayout.setWidthFull();
        // The filter layout takes the remaining width and pushes the search box to the right end
        // of the bar.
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

    // ------ Configuración inicial de la tabla ------
    private void configureGrid() {
        // The keys must match properties of Asesores. The id column is kept so each row still
        // carries its id, but it is hidden.
        grid.setColumns("id", "nombre", "telefono", "email", "banco", "nrocuenta", "tipocuenta");
        grid.getColumnByKey("id").setVisible(false);

        grid.getColumnByKey("nombre").setHeader("NOMBRE");
        grid.getColumnByKey("telefono").setHeader("TELEFONO");
        grid.getColumnByKey("email").setHeader("EMAIL");
        grid.getColumnByKey("banco").setHeader("BANCO");
        grid.getColumnByKey("nrocuenta").setHeader("NÚMERO DE CUENTA");
        grid.getColumnByKey("tipocuenta").setHeader("TIPO DE CUENTA");

        grid.setSelectionMode(Grid.SelectionMode.SINGLE);

        grid.getColumns().forEach(col -> col.setAutoWidth(true));
        // An empty filter makes getFilteredAsesores return the list unfiltered, so the grid starts
        // with every record.
        updateList("");
    }

    // Actualiza los registros de la lista
    private void updateList(String value) {
        List<Asesores> asesores = getFilteredAsesores(value);
        grid.setItems(asesores);
    }

    // Filtra los Asesores según el valor de filtro proporcionado
    private List<Asesores> getFilteredAsesores(String filterValue) {
        // The whole list is fetched on every call, and filtering happens here in memory rather
        // than in the controller.
        List<Asesores> asesores = controller.getAllAsesores();

        // Only null or "" skip filtering. A lone space is not empty, so it keeps just the records
        // whose fields contain a space.
        if (filterValue == null || filterValue.isEmpty()) {
            return asesores;
        }

        // Both sides are lowercased with the same fixed locale, so matching ignores case whatever
        // the server's default locale is. For example, "ANA" becomes "ana" and matches the nombre
        // "Mariana".
        String filterTextLower = filterValue.toLowerCase(Locale.ENGLISH);

        // A record is kept if any of the six text fields contains the filter. Null fields are
        // skipped instead of failing, and id is never searched.
        return asesores.stream()
                .filter(t -> (t.getNombre() != null && t.getNombre().toLowerCase(Locale.ENGLISH).contains(filterTextLower)) ||
                        (t.getEmail() != null && t.getEmail().toLowerCase(Locale.ENGLISH).contains(filterTextLower)) ||
                        (t.getBanco() != null && t.getBanco().toLowerCase(Locale.ENGLISH).contains(filterTextLower)) ||
                        (t.getNrocuenta() != null && t.getNrocuenta().toLowerCase(Locale.ENGLISH).contains(filterTextLower)) ||
                        (t.getTipocuenta() != null && t.getTipocuenta().toLowerCase(Locale.ENGLISH).contains(filterTextLower)) ||
                        (t.getTelefono() != null && t.getTelefono().toLowerCase(Locale.ENGLISH).contains(filterTextLower)))
                .collect(Collectors.toList());
    }

    // ------ Diálogo para crear o editar un registro ------

    private void showEditDialog(Asesores asesores) {
        // Usa la clase EditDialog
        EditDialog dialog = new EditDialog(asesores);
        // The dialog opens and this method returns at once. The list refresh happens later, inside
        // the dialog's save handler.
        dialog.open();
    }

    // ------ Diálogo para eliminar un registro ------
    private void showDeleteDialog(Asesores asesores) {
        // This is only a confirmation step. Nothing is deleted until the dialog's Eliminar button
        // is pressed.
        Dialog dialog = new Dialog();

        VerticalLayout verticalLayout = new VerticalLayout();
        verticalLayout.add("¿Estás seguro de que quieres eliminar este registro?");

        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();

        // This local button shadows the view's deleteButton field. After the delete, the list is
        // reloaded with the text of the search box, so the filter still applies.
        Button deleteButton = new Button("Eliminar", e -> {
            // Deletes by the id of the selected record, which is read from the hidden id property.
            controller.deleteAsesores(asesores.getId());
            dialog.close();
            updateList(filterText.getValue()); // Refresca la lista después de eliminar
        });

        // Cancel closes the dialog without calling the controller, so the record and the list stay
        // as they were.
        Button cancelButton = new Button("Cancelar", e -> dialog.close());

        buttonLayout.add(deleteButton, cancelButton);
        buttonLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
        verticalLayout.add(buttonLayout);

        dialog.add(verticalLayout);
        dialog.open();
    }

    private void showNoSelectionDialog(String mensaje) {
        // Shown when Editar or Eliminar is pressed with no row selected. It only carries the given
        // message and a close button.
        Dialog dialog = new Dialog();

        VerticalLayout layout = new VerticalLayout();
        layout.add(new Text(mensaje));

        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();

        Button closeButton = new Button("Cerrar", e -> dialog.close());
        // The automatic left margin pushes the single Cerrar button to the right edge of the
        // full-width row.
        closeButton.getStyle().set("margin-left", "auto");

        buttonLayout.add(closeButton);
        layout.add(buttonLayout);

        dialog.add(layout);
        dialog.open();
    }

    // ------ Notificación generica. ------
    public static void showNotification(String message, boolean isError) {
        // A call from outside a screen, such as a plain request to a controller, has no UI to
        // show it on.
        if (UI.getCurrent() == null) {
            return;
        }
        Notification notification = new Notification();

        // isError picks the warning theme with a warning icon. Otherwise the primary theme with a
        // check icon is used.
        if(isError){
            notification.addThemeVariants(NotificationVariant.LUMO_WARNING);
            Icon icon = VaadinIcon.WARNING.create();
            notification.add(icon);
        } else {
            notification.addThemeVariants(NotificationVariant.LUMO_PRIMARY);
            Icon icon = VaadinIcon.CHECK_CIRCLE.create();
            notification.add(icon);
        }

        notification.add(message);
        // The toast disappears after 3000 ms, sits at the top end of the page and is drawn at 60%
        // opacity.
        notification.setDuration(3000);
        notification.setPosition(Notification.Position.TOP_END);
        notification.getElement().getStyle().set("opacity", "0.6");
        notification.open();
    }

    // ------ Clase Interna para el Diálogo de Edición ------
    public class EditDialog extends Dialog {

        /**
         * Six fields, one for each editable Asesores property shown in the grid. Being an inner
         * class, the dialog uses the view's controller, updateList and filterText.
         */
        private TextField nombreField = new TextField("Nombre:*");
        private TextField telefonoField = new TextField("Telefono:");
        private TextField emailField = new TextField("Email:");
        private TextField bancoField = new TextField("Banco:");
        private TextField nrocuentaField = new TextField("Numero de cuenta:");
        private TextField tipocuentaField = new TextField("Tipo de cuenta:");

        public EditDialog(Asesores asesores) {
            setWidth("500px");
            setHeight("500px");
            nombreField.setWidth("400px");
            telefonoField.setWidth("400px");
            emailField.setWidth("400px");
            bancoField.setWidth("400px");
            tipocuentaField.setWidth("400px");
            nrocuentaField.setWidth("400px");

            H3 title = new H3("Agregar Asesor");
            // A non-null id marks an existing record. Its values are copied into the fields, and
            // null properties are shown as empty text.
            if (asesores.getId() != null) {
                nombreField.setValue(asesores.getNombre() != null ? asesores.getNombre() : "");
                telefonoField.setValue(asesores.getTelefono() != null ? asesores.getTelefono() : "");
                emailField.setValue(asesores.getEmail() != null ? asesores.getEmail() : "");
                nrocuentaField.setValue(asesores.getNrocuenta() != null ? asesores.getNrocuenta() : "");
                bancoField.setValue(asesores.getBanco() != null ? asesores.getBanco() : "");
                tipocuentaField.setValue(asesores.getTipocuenta() != null ? asesores.getTipocuenta() : "");
                title.setText("Editar Asesores");
            }

            VerticalLayout formLayout = new VerticalLayout();
            // The form lists tipo de cuenta before numero de cuenta, the reverse of the grid's
            // column order.
            formLayout.add(title, nombreField, telefonoField, emailField, bancoField, tipocuentaField, nrocuentaField);
            formLayout.setPadding(true);
            formLayout.setSpacing(true);

            Button saveButton = new Button("Guardar", e -> {
                // The setters change the object passed in. For an edit this is the grid's item, so
                // the row changes before the controller answers.
                asesores.setNombre(nombreField.getValue());
                asesores.setTelefono(telefonoField.getValue());
                asesores.setEmail(emailField.getValue());
                asesores.setBanco(bancoField.getValue());
                asesores.setNrocuenta(nrocuentaField.getValue());
                asesores.setTipocuenta(tipocuentaField.getValue());

                // Success is judged only by a 2xx status. On success the dialog closes and the
                // list reloads with the current filter.
                ResponseEntity<?> re = controller.createOrUpdateAsesores(asesores);
                if (re.getStatusCode().is2xxSuccessful()) {
                    close();
                    updateList(filterText.getValue()); // Refresca la lista
                } else {
                    // The typed values were written into the edited item of the grid, so the stored
                    // ones are read back.
                    InicioApp.cargarAsesores();
                    // On failure the dialog stays open, so the typed values remain in the fields
                    // for another try.
                    updateList(filterText.getValue());
                }
            });

            Button cancelButton = new Button("Cancelar", e -> close());
            HorizontalLayout buttonsLayout = new HorizontalLayout(saveButton, cancelButton);
            buttonsLayout.setWidthFull();
            buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

            add(formLayout, buttonsLayout);
            // With outside clicks and Esc both disabled, the dialog closes only through Guardar on
            // success or through Cancelar.
            setCloseOnOutsideClick(false); // Evita que el diálogo se cierre al hacer clic fuera
            setCloseOnEsc(false);
        }
    }
}
