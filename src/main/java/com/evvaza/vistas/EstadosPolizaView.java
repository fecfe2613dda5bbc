/*
 * Shows the policy states from EstadospolizaController in a grid that can be filtered and lets the
 * user create, edit and delete them through dialogs. Every list refresh follows one path:
 * updateList fetches the full list from the controller, getFilteredEstadospoliza narrows it by the
 * search text, and the result replaces the grid items. Saving in EditDialog and confirming in the
 * delete dialog both end by calling updateList with the current search text, so the grid keeps the
 * user's filter. The static showNotification can be called without a view instance.
 */
package com.evvaza.vistas;

import com.evvaza.controlador.EstadospolizaController;
import com.evvaza.modelo.Estadospoliza;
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

/**
 * The view is mapped to the path estadospoliza inside MainLayout, and its annotation names the two
 * roles allowed to open it.
 */
@PageTitle("Datos Maestros -> Estados de Póliza")
@Route(value = "estadospoliza", layout = MainLayout.class)
@RolesAllowed({"ESTADOSPOLIZA", "ADMIN"})
public class EstadosPolizaView extends Div {
	// The controller is created with new rather than injected, so each instance of this view holds
	// its own.
	private EstadospolizaController controller = new EstadospolizaController();
    // A grid built from the bean class first gets columns from its properties; configureGrid then
    // narrows them to three.
    private final Grid<Estadospoliza> grid = new Grid<>(Estadospoliza.class);
    private final TextField filterText = new TextField();
    private final Button createButton = new Button("Crear");
    private final Button editButton = new Button("Editar");
    private final Button deleteButton = new Button("Eliminar");
    
    public EstadosPolizaView() {
        // configureGrid runs before anything else and loads the unfiltered list, so the grid has
        // rows when the view first appears.
        configureGrid();
        
        H3 title = new H3("ESTADOS DE PÓLIZA");
        title.getStyle().set("text-align", "center");

        Paragraph description = new Paragraph("Gestione los estados de póliza");
        description.getStyle().set("text-align", "center");
        
        createButton.setIcon(new Icon(VaadinIcon.PLUS));
        editButton.setIcon(new Icon(VaadinIcon.PENCIL));
        deleteButton.setIcon(new Icon(VaadinIcon.TRASH));

        // A new, empty Estadospoliza is passed; EditDialog shows the add title when its getId() is
        // null.
        createButton.addClickListener(e -> showEditDialog(new Estadospoliza()));
        editButton.addClickListener(e -> {
            // The selected grid item itself is handed to the dialog, so edits are made on the same
            // instance the grid shows.
            Estadospoliza selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showEditDialog(selected);
            } else {
                showNoSelectionDialog("Por favor, seleccione el registro a editar");
            }
        });
        deleteButton.addClickListener(e -> {
            Estadospoliza selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showDeleteDialog(selected);
            } else {
                showNoSelectionDialog("Por favor, seleccione el registro a eliminar");
            }
        });
        
        HorizontalLayout barraLayout = new HorizontalLayout();
        filterText.setPlaceholder("Buscar...");
        // EAGER fires the listener on every keystroke, and each call fetches the whole list from
        // the controller again.
        filterText.setValueChangeMode(ValueChangeMode.EAGER);
        filterText.addValueChangeListener(e -> updateList(e.getValue()));
        
        // Crear un layout para los botones con espaciado
        HorizontalLayout buttonsLayout = new HorizontalLayout(createButton, editButton, deleteButton);
        buttonsLayout.setSpacing(true); // Añade un espacio uniforme entre los componentes
        buttonsLayout.setAlignItems(FlexComponent.Alignment.BASELINE);
        
        // Crear un layout para el textField con ancho completo
        HorizontalLayout filterLayout = new HorizontalLayout(filterText);
        filterLayout.setWidthFull(); // Asegura que el layout ocupe todo el ancho disponible
        filterLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
        // Añadir los layouts al barraLayout
        barraLayout.add(buttonsLayout, filterLayout);

        
        // Agregar barra y la tabla al layout de contenido
        HorizontalLayout footerLayout = new HorizontalLayout();
        FooterView footerView = new FooterView();
        footerLayout.add(footerView);
        
        // The empty Paragraph only adds vertical space between the description and the button bar.
        Div content = new Div(title, description, new Paragraph(), barraLayout, grid, footerLayout);
        content.getStyle().set("margin-left", "20px");
        content.getStyle().set("margin-right", "20px");
        content.getStyle().set("padding-top", "2em");
        
        add(content);
    }

    private void configureGrid() {
        // setColumns replaces the generated columns with exactly these keys; id is kept so the
        // column exists but is hidden below.
        grid.setColumns("id", "codigo", "descripcion");
        grid.getColumnByKey("id").setVisible(false);
        grid.getColumnByKey("codigo").setHeader("CÓDIGO");
        grid.getColumnByKey("descripcion").setHeader("DESCRIPCIÓN");
        grid.setSelectionMode(Grid.SelectionMode.SINGLE);
        grid.getColumns().forEach(col->col.setAutoWidth(true));
        // An empty string means no filter, so the first load shows every record.
        updateList("");
    }

    private void updateList(String value) {
    	List<Estadospoliza> estadospoliza = getFilteredEstadospoliza(value);
        grid.setItems(estadospoliza);
    }
    
    // Null or empty text returns the controller's list as it is; otherwise both sides are
    // lower-cased with Locale.ENGLISH so matching does not change with the server's default
    // locale. For example, "ViG" becomes "vig" and keeps a record with codigo "VIG" or descripcion
    // "Vigente".
    private List<Estadospoliza> getFilteredEstadospoliza(String filterValue) {
    	List<Estadospoliza> estadospoliza = controller.getAllEstadospoliza();
        if (filterValue == null || filterValue.isEmpty()) {
            return estadospoliza;
        }
        String filterTextLower = filterValue.toLowerCase(Locale.ENGLISH);
        return estadospoliza.stream()
                .filter(t -> t.getCodigo().toLowerCase(Locale.ENGLISH).contains(filterTextLower) ||
                             t.getDescripcion().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
                .collect(Collectors.toList());
    }

    private void showEditDialog(Estadospoliza estadospoliza) {
        // A new dialog is built on each call and nothing is reused between openings.
        EditDialog dialog = new EditDialog(estadospoliza);
        dialog.open();
    }
    
    private void showDeleteDialog(Estadospoliza estadospoliza) {
        // A new confirmation dialog is built for each delete; its local Eliminar button shadows
        // the view's deleteButton field.
        Dialog dialog = new Dialog();
        VerticalLayout verticalLayout = new VerticalLayout();
        verticalLayout.add("¿Estás seguro de que quieres eliminar este registro?");
        
        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();
        
        // The grid reloads only after the delete call returns, with the text of the search box.
        Button deleteButton = new Button("Eliminar", e -> {
        	controller.deleteEstadospoliza(estadospoliza.getId());
            dialog.close();
            updateList(filterText.getValue());
        });
        
        Button cancelButton = new Button("Cancelar", e -> dialog.close());
        
        buttonLayout.add(deleteButton, cancelButton);
        buttonLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
        verticalLayout.add(buttonLayout);
        
        dialog.add(verticalLayout);
        dialog.open();
    }
    
    // Shown when Editar or Eliminar is pressed with nothing selected, and it only offers a close
    // button.
    private void showNoSelectionDialog(String mensaje) {
        Dialog dialog = new Dialog();
        VerticalLayout layout = new VerticalLayout();
        layout.add(new Text(mensaje));

        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();

        Button closeButton = new Button("Cerrar", e -> dialog.close());
        // An auto left margin in the full-width row pushes the button to the right end.
        closeButton.getStyle().set("margin-left", "auto");
        buttonLayout.add(closeButton);

        layout.add(buttonLayout);
        dialog.add(layout);
        dialog.open();
    }
    
    // Static so it can be called without a view instance; with no current UI it returns without
    // showing anything.
    public static void showNotification(String message, boolean isError) {
        // A call from outside a screen, such as a plain request to a controller, has no UI to
        // show it on.
        if (UI.getCurrent() == null) {
            return;
        }
        Notification notification = new Notification();
        
        // Establecer la variante del tema
        if (isError) {
            // Errors get the warning variant and icon, while other messages get the primary
            // variant with a check icon; the icon is added before the text so it appears first.
            notification.addThemeVariants(NotificationVariant.LUMO_WARNING);
            // Añadir el icono de advertencia
            Icon icon = VaadinIcon.WARNING.create();
            notification.add(icon);
        } else {
            notification.addThemeVariants(NotificationVariant.LUMO_PRIMARY);
            // Añadir el icono de éxito
            Icon icon = VaadinIcon.CHECK_CIRCLE.create();
            notification.add(icon);
        }
        
        // Establecer el contenido de la notificación
        notification.add(message); // El mensaje de la notificación
        
        // Configurar la posición y la duración
        notification.setDuration(3000); // Duración en milisegundos
        notification.setPosition(Notification.Position.TOP_END); // Posición en la esquina superior derecha
        // The opacity is set on the notification's element, so the whole notification is drawn
        // partly transparent.
        notification.getElement().getStyle().set("opacity", "0.6"); // Transparencia

        notification.open();
    }

    // An inner, non-static class, so its buttons can reach the view's controller, updateList and
    // filterText.
    public class EditDialog extends Dialog {
        private TextField codigoField = new TextField("Código:*");
        private TextArea descripcionField = new TextArea("Descripción:*");

        public EditDialog(Estadospoliza estadospoliza) {
            setWidth("500px");
            setHeight("400px");
            codigoField.setWidth("400px");
            descripcionField.setWidth("400px");
            H3 title = new H3("Agregar Estado de Póliza");

            // A non-null id means an existing record: the fields are prefilled and the title
            // changes to edit; for a new record both fields start empty.
            if (estadospoliza.getId() != null) {
            	codigoField.setValue(estadospoliza.getCodigo());
            	descripcionField.setValue(estadospoliza.getDescripcion());
            	title.setText("Editar Estado de Póliza");
            }

            VerticalLayout formLayout = new VerticalLayout();
            formLayout.add(title, codigoField,  descripcionField);
            formLayout.setPadding(true);         // Añadir padding
            formLayout.setSpacing(true);         // Añadir espaciado entre componentes

            Button saveButton = new Button("Guardar", e -> {
            	// The typed values are written into the passed item before the controller is
            	// called, so they are already in it whatever the response is.
            	estadospoliza.setCodigo(codigoField.getValue());
            	estadospoliza.setDescripcion(descripcionField.getValue());
                
                // Only a 2xx response closes the dialog; any other status leaves it open with the
                // typed values so the user can correct and retry.
                ResponseEntity<?> re = controller.createOrUpdateEstadospoliza(estadospoliza);
                if(re.getStatusCode().is2xxSuccessful()) {
	                close();
	                updateList(filterText.getValue());
                } else {
	                // The typed values were written into the edited item of the grid, so the stored
	                // ones are read back.
	                InicioApp.cargarEstadospoliza();
	                updateList(filterText.getValue());
                }
            });

            // Cancelar only closes the dialog; values typed are never copied into the item on this
            // path.
            Button cancelButton = new Button("Cancelar", e -> close());

            HorizontalLayout buttonsLayout = new HorizontalLayout(saveButton, cancelButton);
            buttonsLayout.setWidthFull();
            buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

            add(formLayout, buttonsLayout);
            // With outside clicks and Esc both disabled, the dialog closes only through Cancelar
            // or a successful Guardar.
            setCloseOnOutsideClick(false);  // Evita cerrar el diálogo al hacer clic fuera de él
            setCloseOnEsc(false);           // Evita cerrar el diálogo al presionar la tecla Esc
            
        }
    }
}
