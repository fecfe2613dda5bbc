/*
 * Provides a role-restricted screen for listing, searching, creating, editing and deleting
 * Municipios records through MunicipiosController. The constructor builds the toolbar, the search
 * box and the grid. After that, every change goes through updateList, which asks the controller
 * for the full list, filters it in memory by the search text and replaces the grid items. Create
 * and edit both open the inner EditDialog, which writes the form into the given object, saves it
 * through the controller and reloads the grid. Delete asks for confirmation first. The search box
 * value is shared state, reused after each save or delete so the current filter survives the
 * reload.
 */
package com.evvaza.vistas;

import com.evvaza.controlador.MunicipiosController;
import com.evvaza.modelo.Municipios;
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

@PageTitle("Datos Maestros -> Municipios")
@Route(value = "municipios", layout = MainLayout.class)
@RolesAllowed({"MUNICIPIOS", "ADMIN"})
public class MunicipiosView extends Div {

    private MunicipiosController controller;
    // Built from the Municipios bean class so columns can be addressed by property name;
    // configureGrid then narrows them to four keys.
    private final Grid<Municipios> grid = new Grid<>(Municipios.class);
    // Its text is the only filter state, and each reload after a save or delete reads it again.
    private final TextField filterText = new TextField();
    private final Button createButton = new Button("Crear");
    private final Button editButton = new Button("Editar");
    private final Button deleteButton = new Button("Eliminar");

    public MunicipiosView() {
        // Must come before configureGrid, whose initial updateList call already fetches data
        // through this controller.
        controller = new MunicipiosController();
        configureGrid();
        H3 title = new H3("MUNICIPIOS");
        title.getStyle().set("text-align", "center");
        Paragraph description = new Paragraph("Gestione los municipios a los cuales pertenecen los clientes de las pólizas");
        description.getStyle().set("text-align", "center");

        createButton.setIcon(new Icon(VaadinIcon.PLUS));
        editButton.setIcon(new Icon(VaadinIcon.PENCIL));
        deleteButton.setIcon(new Icon(VaadinIcon.TRASH));

        createButton.addClickListener(event -> {
            // A fresh object goes to the dialog; EditDialog only prefills the form when getId() is
            // non-null, otherwise it shows empty fields and the add title.
            showEditDialog(new Municipios());
        });

        editButton.addClickListener(event -> {
            // Reads the single selected row, a mode configureGrid sets; null means nothing is
            // selected, so the user gets a message dialog instead of the editor.
            Municipios selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showEditDialog(selected);
            } else {
                showNoSelectionDialog("Por favor, seleccione el registro a editar");
            }
        });

        deleteButton.addClickListener(event -> {
            Municipios selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showDeleteDialog(selected);
            } else {
                showNoSelectionDialog("Por favor, seleccione el registro a eliminar");
            }
        });

        HorizontalLayout barraLayout = new HorizontalLayout();
        filterText.setPlaceholder("Buscar...");
        // EAGER fires the listener on each keystroke, so every typed character refetches the whole
        // list from the controller and filters it again.
        filterText.setValueChangeMode(ValueChangeMode.EAGER);
        filterText.addValueChangeListener(event -> updateList(event.getValue()));

        HorizontalLayout buttonsLayout = new HorizontalLayout(createButton, editButton, deleteButton);
        buttonsLayout.setSpacing(true);
        buttonsLayout.setAlignItems(FlexComponent.Alignment.BASELINE);

        HorizontalLayout filterLayout = new HorizontalLayout(filterText);
        // Full width with END justification pushes the search box to the right edge of the bar,
        // after the buttons.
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

    private void configureGrid() {
        // setColumns drops the columns generated from the bean and keeps only these property keys,
        // in this order; id remains as a column but is hidden.
        grid.setColumns("id", "codigo", "nombreciudad", "nombredepartamento");
        grid.getColumnByKey("id").setVisible(false);
        grid.getColumnByKey("codigo").setHeader("CÓDIGO");
        grid.getColumnByKey("nombreciudad").setHeader("CIUDAD");
        grid.getColumnByKey("nombredepartamento").setHeader("DEPARTAMENTO");
        grid.setSelectionMode(Grid.SelectionMode.SINGLE);
        grid.getColumns().forEach(col -> col.setAutoWidth(true));
        // An empty filter fills the grid with the unfiltered list as its first content.
        updateList("");
    }

    private void updateList(String value) {
        List<Municipios> municipios = getFilteredMunicipios(value);
        grid.setItems(municipios);
    }

    private List<Municipios> getFilteredMunicipios(String filterValue) {
        // The full list is fetched on each call; filtering happens here in memory, not in the
        // controller.
        List<Municipios> municipios = controller.getAllMunicipios();
        // A null or empty filter returns the fetched list unchanged.
        if (filterValue != null && !filterValue.isEmpty()) {
            // Matching is a case-insensitive substring test over code, city and department, and
            // one match is enough. For example, typing MED becomes med and keeps a row whose city
            // is Medellín. Lowercasing with a fixed locale keeps the result independent of the
            // server's default locale.
            String filterTextLower = filterValue.toLowerCase(Locale.ENGLISH);
            return municipios.stream()
                    .filter(t -> t.getCodigo().toLowerCase(Locale.ENGLISH).contains(filterTextLower)
                            || t.getNombreciudad().toLowerCase(Locale.ENGLISH).contains(filterTextLower)
                            || t.getNombredepartamento().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
                    .collect(Collectors.toList());
        } else {
            return municipios;
        }
    }

    private void showEditDialog(Municipios municipios) {
        // Each call builds a new dialog, so form state never carries over between openings.
        EditDialog dialog = new EditDialog(municipios);
        dialog.open();
    }

    private void showDeleteDialog(Municipios municipios) {
        // Nothing is deleted until this dialog's Eliminar button is clicked; Cancelar only closes
        // it.
        Dialog dialog = new Dialog();
        VerticalLayout verticalLayout = new VerticalLayout();
        verticalLayout.add("¿Estás seguro de que quieres eliminar este registro?");
        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();
        Button deleteButton = new Button("Eliminar", event -> {
            // Deletes by id only. This local button is separate from the toolbar field with the
            // same name.
            controller.deleteMunicipios(municipios.getId());
            dialog.close();
            // The reload passes the text of the search box, so the filter still applies.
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

    private void showNoSelectionDialog(String mensaje) {
        Dialog dialog = new Dialog();
        VerticalLayout layout = new VerticalLayout();
        layout.add(new Text(mensaje));
        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();
        Button closeButton = new Button("Cerrar", event -> dialog.close());
        // The automatic left margin pushes the single button to the right end of the full-width
        // row.
        closeButton.getStyle().set("margin-left", "auto");
        buttonLayout.add(closeButton);
        layout.add(buttonLayout);
        dialog.add(layout);
        dialog.open();
    }

    // Inner, non-static class, so its handlers can reach the enclosing view's controller,
    // updateList and filterText.
    public class EditDialog extends Dialog {

        private TextField codigoField = new TextField("Código:*");
        private TextField nombreciudadField = new TextField("Ciudad:*");
        private TextField nombredepartamentoField = new TextField("Departamento:*");

        public EditDialog(Municipios municipios) {
            setWidth("500px");
            setHeight("500px");

            codigoField.setWidth("400px");
            nombreciudadField.setWidth("400px");
            nombredepartamentoField.setWidth("400px");

            H3 title = new H3("Agregar Ciudad");
            // A non-null id marks an existing record: its values fill the form and the title
            // switches to editing. Otherwise the form starts empty with the add title.
            if (municipios.getId() != null) {
                codigoField.setValue(municipios.getCodigo());
                nombreciudadField.setValue(municipios.getNombreciudad());
                nombredepartamentoField.setValue(municipios.getNombredepartamento());
                title.setText("Editar Ciudad");
            }

            VerticalLayout formLayout = new VerticalLayout();
            formLayout.add(title, codigoField, nombreciudadField, nombredepartamentoField);
            formLayout.setPadding(true);
            formLayout.setSpacing(true);

            Button saveButton = new Button("Guardar", event -> {
                // Form values are copied into the passed object only on save, so cancelling leaves
                // it untouched. For an edit, this object is the grid's own item.
                municipios.setCodigo(codigoField.getValue());
                municipios.setNombreciudad(nombreciudadField.getValue());
                municipios.setNombredepartamento(nombredepartamentoField.getValue());
                ResponseEntity<?> re = controller.createOrUpdateMunicipios(municipios);
                // Only a 2xx status closes the dialog. Any other status keeps it open with the
                // typed values, so the user can correct them and retry.
                if (re.getStatusCode().is2xxSuccessful()) {
                    close();
                    updateList(filterText.getValue());
                } else {
                    // The typed values were written into the edited item of the grid, so the stored
                    // ones are read back.
                    InicioApp.cargarMunicipios();
                    updateList(filterText.getValue());
                }
            });

            Button cancelButton = new Button("Cancelar", event -> {
                close();
            });

            HorizontalLayout buttonsLayout = new HorizontalLayout(saveButton, cancelButton);
            buttonsLayout.setWidthFull();
            buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

            add(formLayout, buttonsLayout);

            // With outside click and Escape disabled, the dialog closes only through a successful
            // save or Cancelar.
            setCloseOnOutsideClick(false);
            setCloseOnEsc(false);
        }

    }

    // Static helper that shows a short message. Errors get the warning theme and icon, other
    // messages the primary theme and a check icon. Each message shows for 3000 ms at the top-end
    // corner with 0.6 opacity.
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
        notification.getElement().getStyle().set("opacity", "0.6");
        notification.open();
    }

}
