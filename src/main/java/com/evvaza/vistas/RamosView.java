package com.evvaza.vistas;

import com.evvaza.controlador.RamosController;
import com.evvaza.modelo.Ramos;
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

/**
 * Route "ramos" is reachable only by users holding RAMOS or ADMIN.
 */
@PageTitle("Datos Maestros -> Ramos")
@Route(value = "ramos", layout = MainLayout.class)
@RolesAllowed({ "RAMOS", "ADMIN" })
public class RamosView extends Div{

    // One controller instance per view instance; every list refresh, save and delete in this view
    // goes through it.
    private RamosController controller = new RamosController() ;  			//Para tratar con la BD

    private final Grid<Ramos> grid = new Grid<>(Ramos.class);
    private final TextField filterText = new TextField();

    private final Button createButton = new Button("Crear");
    private final Button editButton = new Button("Editar");
    private final Button deleteButton = new Button("Eliminar");


    public RamosView() {
        configureGrid();
        H3 title = new H3("RAMOS DE PÓLIZA");
        title.getStyle().set("text-align", "center");
        Paragraph description = new Paragraph("Gestione los ramos a los que pertenecen los productos ofrecidos");
        description.getStyle().set("text-align", "center");

        createButton.setIcon(new Icon(VaadinIcon.PLUS));
        editButton.setIcon(new Icon(VaadinIcon.PENCIL));
        deleteButton.setIcon(new Icon(VaadinIcon.TRASH));

        // A new Ramos has a null id, which EditDialog uses to tell create from edit.
        createButton.addClickListener(e -> showEditDialog(new Ramos()));

        // Acción al hacer clic en el botón Editar
        editButton.addClickListener(e -> {
            // Single selection mode makes this at most one row; null means nothing selected.
            Ramos selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showEditDialog(selected);
            } else {
                showNoSelectionDialog("Por favor, seleccione el registro a editar");
            }
        });

        // Acción al hacer clic en el botón Eliminar
        deleteButton.addClickListener(e -> {
            Ramos selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showDeleteDialog(selected);
            } else {
                showNoSelectionDialog("Por favor, seleccione el registro a eliminar");
            }
        });

        HorizontalLayout barraLayout= new HorizontalLayout();
        filterText.setPlaceholder("Buscar...");
        filterText.setValueChangeMode(ValueChangeMode.EAGER);
        // With EAGER mode every keystroke reloads all ramos from the controller and filters them
        // in memory.
        filterText.addValueChangeListener(e -> updateList(e.getValue()));
        HorizontalLayout buttonsLayout = new HorizontalLayout(createButton, editButton, deleteButton);
        buttonsLayout.setSpacing(true);
        buttonsLayout.setAlignItems(FlexComponent.Alignment.BASELINE);
        HorizontalLayout filterLayout = new HorizontalLayout(filterText );
        filterLayout.setWidthFull();
        filterLayout.setJustifyContentMode( FlexComponent.JustifyContentMode.END);
        barraLayout.add(buttonsLayout, filterLayout);

        HorizontalLayout footerLayout = new HorizontalLayout();
        FooterView footerView = new FooterView(); // Crea una instancia del footer
        footerLayout.add(footerView);

        Div content = new Div(title, description, new Paragraph(), barraLayout, grid, footerLayout);
        content.getStyle().set("margin-left", "20px").set("margin-right", "20px").set("padding-top", "2em");

        add(content);
    }

    private void configureGrid() {
        grid.setColumns("id", "nombre", "descripcion");
        // The id column stays hidden but is kept so items keep their identity for selection.
        grid.getColumnByKey("id").setVisible(false);
        grid.getColumnByKey("nombre").setHeader("NOMBRE");
        grid.getColumnByKey("descripcion").setHeader("DESCRIPCIÓN");
        grid.setSelectionMode(Grid.SelectionMode.SINGLE);
        grid.getColumns().forEach(col -> col.setAutoWidth(true));
        // Filling the grid here means it has data before the constructor adds it to the page.
        updateList("");
    }

    private void updateList(String value) {
        List<Ramos> ramos = getFilteredRamos(value);
        grid.setItems(ramos);
     }

    private List<Ramos> getFilteredRamos(String filterValue) {
        List<Ramos> ramos = controller.getAllRamos();
        if (filterValue != null && !filterValue.isEmpty()) {
            // Both sides are lowercased with a fixed locale so matching does not depend on the
            // server's default locale, e.g. "Vida" matches filter "VIDA".
            String filterTextLower = filterValue.toLowerCase(Locale.ENGLISH);
            // A row matches if either field contains the text; a null descripcion or nombre throws
            // here, so both must be non-null when a filter is typed.
            return ramos.stream()
                    .filter(t -> (t.getDescripcion().toLowerCase(Locale.ENGLISH).contains(filterTextLower) ||
                            t.getNombre().toLowerCase(Locale.ENGLISH).contains(filterTextLower)))
                    .collect(Collectors.toList());
        } else {
            // Empty or null filter returns the controller list unchanged.
            return ramos;
        }
    }

    private void showEditDialog(Ramos ramos) {
        EditDialog dialog = new EditDialog(ramos);
        dialog.open();
    }

    private void showDeleteDialog(Ramos ramos) {
        Dialog dialog = new Dialog();
        VerticalLayout verticalLayout = new VerticalLayout();

        verticalLayout.add("¿Estás seguro de que quieres eliminar este registro?");

        // Agregar botones en la parte inferior del diálogo
        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();
        Button deleteButton = new Button("Eliminar", e -> {
            // Lógica para eliminar el registro
            controller.deleteRamos(ramos.getId());
            dialog.close();
            // The filter box keeps its text and the grid is filtered by it after deleting.
            updateList(filterText.getValue());
        });
        Button cancelButton = new Button("Cancelar", e -> dialog.close());
        buttonLayout.add(deleteButton, cancelButton);
        buttonLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END); // Alinear a la derecha
        verticalLayout.add(buttonLayout);

        dialog.add(verticalLayout);
        dialog.open();
    }

    private void showNoSelectionDialog(String mensaje){
        Dialog dialog = new Dialog(); // Crea un nuevo diálogo

        VerticalLayout layout = new VerticalLayout();
        layout.add(new Text(mensaje));

        // Crear un layout horizontal para el botón "Cerrar" y ser alineado a la derecha
        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();

        Button closeButton = new Button("Cerrar", e -> dialog.close());
        closeButton.getStyle().set("margin-left", "auto"); // Alinear el botón a la derecha

        buttonLayout.add(closeButton);

        layout.add(buttonLayout);

        dialog.add(layout); // Añade el layout al diálogo
        dialog.open(); // Abre el diálogo
    }

    // Static so other views can reuse it; error notices use the warning theme and icon, others the
    // primary theme with a check.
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
        // Shown for 3000 ms, i.e. three seconds.
        notification.setDuration(3000);
        notification.setPosition(Notification.Position.TOP_END);
        // Establecer el nivel de transparencia a la mitad
        notification.getElement().getStyle().set("opacity", "0.6");

        notification.open();
    }

    public class EditDialog extends Dialog {

        private TextField nombreField = new TextField("Nombre:*");
        private TextField descripcionField = new TextField("Descripción:*");

        public EditDialog(Ramos ramos){
            setWidth("500px");
            setHeight("400px");
            // Configuración del TextField tipo text
            nombreField.setWidth("400px");
            descripcionField.setWidth("400px");
            H3 title = new H3("Agregar Ramo");
            // Si es un ramo existente, se cargan sus datos y se ajusta el título del diálogo
            if (ramos.getId() != null) {
                nombreField.setValue(ramos.getNombre());
                descripcionField.setValue(ramos.getDescripcion());
                title.setText("Editar Ramo");
            }

            // Layout para la descripción y los campos del formulario
            VerticalLayout formLayout = new VerticalLayout();
            formLayout.add(title, nombreField, descripcionField);
            formLayout.setPadding(true);
            formLayout.setSpacing(true);

            // Botones de guardar y cancelar
            Button saveButton = new Button("Guardar", e -> {
                // The bound Ramos is mutated before saving, so a failed save leaves the grid row
                // holding the edited values until the next refresh.
                ramos.setNombre(nombreField.getValue());
                ramos.setDescripcion(descripcionField.getValue());
                ResponseEntity<?> re = controller.createOrUpdateRamos(ramos);
                // The dialog stays open on a non-2xx response so the user can correct and retry;
                // no message is shown here.
                if (re.getStatusCode().is2xxSuccessful()){
                    close();
                    // Refresh reloads the list with the active filter text.
                    updateList(filterText.getValue());
                } else {
                    // The typed values were written into the edited item of the grid, so the stored
                    // ones are read back.
                    InicioApp.cargarRamos();
                    updateList(filterText.getValue());
                }
            });
            Button cancelButton = new Button("Cancelar", e-> close());
            HorizontalLayout buttonsLayout = new HorizontalLayout(saveButton, cancelButton);
            buttonsLayout.setWidthFull();
            buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

            // Agregar descripción y campos de formulario al diálogo
            add(formLayout, buttonsLayout);

            // Desactivar cierre haciendo clic fuera del diálogo
            setCloseOnOutsideClick(false);

            // Desactivar cierre con la tecla Esc
            setCloseOnEsc(false);
        }
    }
}
