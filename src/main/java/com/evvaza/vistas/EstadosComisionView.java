/*
 * Vaadin screen that lists commission states in a grid and lets the user search, create, edit and
 * delete them through dialogs. Every refresh goes through updateList, which asks the controller
 * for the full list and filters it in memory by the current search text. The create and edit
 * buttons open the inner EditDialog, and the delete button opens a confirmation dialog; both call
 * the controller and then reload with the search text still in the filter field. The controller
 * must exist before the grid is configured, because configuring already loads the first list.
 */
package com.evvaza.vistas;

import com.evvaza.controlador.EstadoscomisionController;
import com.evvaza.modelo.Estadoscomision;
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
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.value.ValueChangeMode;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.router.Route;

import jakarta.annotation.security.RolesAllowed;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.springframework.http.ResponseEntity;

@PageTitle("Datos Maestros -> Estados de Comisión")
@Route(value = "estadoscomision", layout = MainLayout.class)
@RolesAllowed({ "ESTADOSCOMISION", "ADMIN" })
public class EstadosComisionView extends Div {

    // Set in the constructor before configureGrid, which calls updateList and so needs it at once.
    private EstadoscomisionController controller;
    // Built from the bean class, but configureGrid replaces its columns with only the three it
    // names.
    private final Grid<Estadoscomision> grid = new Grid<>(Estadoscomision.class);
    private final TextField filterText = new TextField();
    private final Button createButton = new Button("Crear");
    private final Button editButton = new Button("Editar");
    private final Button deleteButton = new Button("Eliminar");

    public EstadosComisionView() {
        // Must come before configureGrid; reversing the two lines would leave controller null
        // during the first load.
        controller = new EstadoscomisionController();
        configureGrid();
        H3 title = new H3("ESTADOS DE COMISIÓN");
        title.getStyle().set("text-align", "center");
        Paragraph description = new Paragraph("Gestione los estados de comisión");
        description.getStyle().set("text-align", "center");
        createButton.setIcon(new Icon(VaadinIcon.PLUS));
        editButton.setIcon(new Icon(VaadinIcon.PENCIL));
        deleteButton.setIcon(new Icon(VaadinIcon.TRASH));

        // A fresh item has no id, so EditDialog keeps the "Agregar" title and empty fields, and
        // saving sends it as a new record.
        createButton.addClickListener(e -> showEditDialog(new Estadoscomision()));
        editButton.addClickListener(e -> {
            // The single-select value is null when no row is chosen, which leads to the warning
            // dialog instead.
            Estadoscomision selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showEditDialog(selected);
            } else {
                showNoSelectionDialog("Por favor, seleccione el registro a editar");
            }
        });
        deleteButton.addClickListener(e -> {
            Estadoscomision selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showDeleteDialog(selected);
            } else {
                showNoSelectionDialog("Por favor, seleccione el registro a eliminar");
            }
        });

        HorizontalLayout barraLayout = new HorizontalLayout();
        filterText.setPlaceholder("Buscar...");
        // EAGER fires on each keystroke, so every key typed fetches the whole list from the
        // controller again and refilters it.
        filterText.setValueChangeMode(ValueChangeMode.EAGER);
        filterText.addValueChangeListener(event -> updateList(event.getValue()));
        // Create layout for the buttons
        HorizontalLayout buttonsLayout = new HorizontalLayout(createButton, editButton, deleteButton);
        buttonsLayout.setSpacing(true);
        buttonsLayout.setAlignItems(FlexComponent.Alignment.BASELINE);

        // Create a full-width layout for filter text, aligned to the end
        HorizontalLayout filterLayout = new HorizontalLayout(filterText);
        filterLayout.setWidthFull();
        filterLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
        // Combine buttons and filter in the toolbar layout
        barraLayout.add(buttonsLayout, filterLayout);

        HorizontalLayout footerLayout = new HorizontalLayout();
        FooterView footerView = new FooterView();
        footerLayout.add(footerView);

        // Combine everything in the content layout
        Div content = new Div(title, description, new Paragraph(), barraLayout, grid, footerLayout);
        content.getStyle().set("margin-left", "20px");
        content.getStyle().set("margin-right", "20px");
        content.getStyle().set("padding-top", "2em");

        add(content);
    }

    private void configureGrid() {
        // The id column is kept but hidden, so it is not shown while the grid still holds it as a
        // named column.
        grid.setColumns("id", "codigo", "descripcion");
        grid.getColumnByKey("id").setVisible(false);
        grid.getColumnByKey("codigo").setHeader("CÓDIGO");
        grid.getColumnByKey("descripcion").setHeader("DESCRIPCIÓN");
        grid.setSelectionMode(Grid.SelectionMode.SINGLE);
        grid.getColumns().forEach(col -> col.setAutoWidth(true));
        // An empty filter makes getFilteredEstadoscomision return the controller's list unchanged,
        // so the grid starts with every record.
        updateList("");
    }

    private void updateList(String value) {
        List<Estadoscomision> estadoscomision = getFilteredEstadoscomision(value);
        grid.setItems(estadoscomision);
    }

    // Fetches the full list on each call and keeps items whose code or description contains the
    // filter, ignoring case. For example, "pen" keeps code "PEN" and also description "Pendiente".
    // A null or empty filter returns the controller's list as is.
    private List<Estadoscomision> getFilteredEstadoscomision(String filterValue) {
        List<Estadoscomision> estadoscomision = controller.getAllEstadoscomision();
        if (filterValue == null || filterValue.isEmpty()) {
            return estadoscomision;
        } else {
            // A fixed locale makes lowercasing independent of the server's default locale, so both
            // sides of the comparison are converted the same way.
            String filterTextLower = filterValue.toLowerCase(Locale.ENGLISH);
            return estadoscomision.stream()
                    .filter(t -> t.getCodigo().toLowerCase(Locale.ENGLISH).contains(filterTextLower)
                            || t.getDescripcion().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
                    .collect(Collectors.toList());
        }
    }

    private void showEditDialog(Estadoscomision estadoscomision) {
        EditDialog dialog = new EditDialog(estadoscomision);
        dialog.open();
    }

    private void showDeleteDialog(Estadoscomision estadoscomision) {
        Dialog dialog = new Dialog();
        VerticalLayout verticalLayout = new VerticalLayout();
        verticalLayout.add("¿Estás seguro de que quieres eliminar este registro?");

        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();
        // This local button hides the view's deleteButton field. Deletion is by id only, and the
        // dialog closes before the grid reloads.
        Button deleteButton = new Button("Eliminar", e -> {
            controller.deleteEstadoscomision(estadoscomision.getId());
            dialog.close();
            // The reload keeps the current search text.
            updateList(filterText.getValue());
        });
        Button cancelButton = new Button("Cancelar", e -> dialog.close());

        buttonLayout.add(deleteButton, cancelButton);
        buttonLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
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
        closeButton.getStyle().set("margin-left", "auto");
        buttonLayout.add(closeButton);
        layout.add(buttonLayout);
        dialog.add(layout);
        dialog.open();
    }

    // Static, so it can be called without a view instance. Errors get the warning style and icon,
    // and other messages get the primary style with a check icon; each shows for 3000 ms at the
    // top end, partly transparent.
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
        notification.setDuration(3000);
        notification.setPosition(Notification.Position.TOP_END);
        // Set the opacity style to add some transparency
        notification.getElement().getStyle().set("opacity", "0.6");
        notification.open();
    }

    // A non-static inner class, so it reaches the view's controller, filterText and updateList.
    public class EditDialog extends Dialog {

        private TextField codigoField = new TextField("Código:*");
        private TextArea descripcionField = new TextArea("Descripción:*");

        public EditDialog(Estadoscomision estadoscomision) {
            setWidth("500px");
            setHeight("400px");

            codigoField.setWidth("400px");
            descripcionField.setWidth("400px");
            H3 title = new H3("Agregar Estado de Comisión");
            // A non-null id marks an existing record, so its values fill the fields and the title
            // switches to editing.
            if (estadoscomision.getId() != null) {
                codigoField.setValue(estadoscomision.getCodigo());
                descripcionField.setValue(estadoscomision.getDescripcion());
                title.setText("Editar Estado de Comisión");
            }

            VerticalLayout formLayout = new VerticalLayout();
            formLayout.add(title, codigoField, descripcionField);
            formLayout.setPadding(true);
            formLayout.setSpacing(true);

            // The typed values are written straight into the given object; when editing, that
            // object is the item the grid is showing.
            Button saveButton = new Button("Guardar", e -> {
                estadoscomision.setCodigo(codigoField.getValue());
                estadoscomision.setDescripcion(descripcionField.getValue());
                ResponseEntity<?> re = controller.createOrUpdateEstadoscomision(estadoscomision);
                // Only a 2xx response closes the dialog. On any other status the dialog stays open
                // with the typed values, so they can be corrected and saved again.
                if (re.getStatusCode().is2xxSuccessful()) {
                    close();
                    // Reloading keeps the current search text.
                    updateList(filterText.getValue());
                } else {
                    // The typed values were written into the edited item of the grid, so the stored
                    // ones are read back.
                    InicioApp.cargarEstadoscomision();
                    // Reloads with the current search text, so the grid shows the list again after
                    // the stored values are read back.
                    updateList(filterText.getValue());
                }
            });
            Button cancelButton = new Button("Cancelar", e -> close());
            HorizontalLayout buttonsLayout = new HorizontalLayout(saveButton, cancelButton);
            buttonsLayout.setWidthFull();
            buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
            add(formLayout, buttonsLayout);
            // Outside clicks and Esc are disabled, so the dialog closes only through its two
            // buttons and typed input is not lost by a stray click.
            setCloseOnOutsideClick(false);
            setCloseOnEsc(false);

        }
    }
}
