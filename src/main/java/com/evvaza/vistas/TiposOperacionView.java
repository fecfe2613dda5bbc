/*
 * Shows operation types in a grid with a search box, and lets a user create, edit or delete them
 * through dialogs. Each refresh asks the controller for the full list again and filters it in
 * memory by code or description. Create and edit share one inner dialog, which copies the form
 * values into the item and hands it to the controller. Delete asks for confirmation first. After
 * each change the grid reloads with the current search text, so the filter stays applied, and a
 * static helper shows success or warning toasts when a UI is present.
 */
package com.evvaza.vistas;

import com.evvaza.controlador.TiposoperacionController;
import com.evvaza.modelo.Tiposoperacion;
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
 * The route renders inside MainLayout, and only users holding one of the two listed roles may open
 * it.
 */
@PageTitle("Datos Maestros -> Tipos de Operacion")
@Route(value = "tiposoperacion", layout = MainLayout.class)
@RolesAllowed({"TIPOSOPERACION", "ADMIN"})
public class TiposOperacionView extends Div {
	// Each view instance builds its own controller, and every load, save and delete in this class
	// goes through it.
	private TiposoperacionController controller = new TiposoperacionController();
	// The grid is built from the bean type, but configureGrid replaces the generated columns with
	// the three it names.
	private final Grid<Tiposoperacion> grid = new Grid<>(Tiposoperacion.class);
	private final TextField filterText = new TextField();
	private final Button createButton = new Button("Crear");
	private final Button editButton = new Button("Editar");
	private final Button deleteButton = new Button("Eliminar");

	public TiposOperacionView() {
		configureGrid();

		H3 title = new H3("TIPOS DE OPERACIÓN");
		title.getStyle().set("text-align", "center");
		Paragraph description = new Paragraph("Gestione los tipos de operación que se pueden realizar sobre una póliza");
		description.getStyle().set("text-align", "center");

		// Configuración de los íconos en los botones
        createButton.setIcon(new Icon(VaadinIcon.PLUS)); // Ícono para agregar
        editButton.setIcon(new Icon(VaadinIcon.PENCIL)); // Ícono para editar
        deleteButton.setIcon(new Icon(VaadinIcon.TRASH)); // Ícono para eliminar
        
        // A fresh item has a null id, so EditDialog shows the "add" title and leaves both fields
        // empty.
        createButton.addClickListener(e -> showEditDialog(new Tiposoperacion()));
        editButton.addClickListener(e -> {
            // In single-select mode this returns the highlighted row, or null when nothing is
            // selected, which leads to the warning dialog instead.
            Tiposoperacion selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showEditDialog(selected);
            } else {
            	 showNoSelectionDialog("Por favor, seleccione el registro a editar");
            }
        });
        deleteButton.addClickListener(e -> {
            Tiposoperacion selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showDeleteDialog(selected);
            } else {
            	showNoSelectionDialog("Por favor, seleccione el registro a eliminar");
            }
        });

        HorizontalLayout barraLayout=new HorizontalLayout();
        filterText.setPlaceholder("Buscar...");
        // EAGER mode fires on every keystroke, so each typed character triggers a full reload from
        // the controller plus the in-memory filter.
        filterText.setValueChangeMode(ValueChangeMode.EAGER);
        filterText.addValueChangeListener(e -> updateList(e.getValue()));
        
        HorizontalLayout buttonsLayout = new HorizontalLayout(createButton, editButton, deleteButton);
        buttonsLayout.setSpacing(true);
        buttonsLayout.setAlignItems(FlexComponent.Alignment.BASELINE); // Alineamos verticalmente los botones

        HorizontalLayout filterLayout = new HorizontalLayout(filterText);
        filterLayout.setWidthFull(); // Hacemos que el campo de búsqueda ocupe todo el ancho disponible
        filterLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END); // Lo alineamos a la derecha

        // Añadimos los botones y el campo de búsqueda al layout principal
        barraLayout.add(buttonsLayout, filterLayout);

        //Footer
        HorizontalLayout footerLayout = new HorizontalLayout();
    	FooterView footerView = new FooterView(); 
    	footerLayout.add(footerView);
        
        // The empty Paragraph only adds vertical space between the description and the toolbar.
        Div content = new Div(title, description, new Paragraph(), barraLayout, grid, footerLayout);
        content.getStyle().set("margin-left", "20px");
        content.getStyle().set("margin-right", "20px");
        content.getStyle().set("padding-top", "2em");
        
        add(content);
    }

    private void configureGrid() {
        // setColumns keeps only these property columns. The id column is hidden, but each row
        // still carries its id for edits and deletes.
        grid.setColumns("id", "codigo", "descripcion");
        grid.getColumnByKey("id").setVisible(false);
        grid.getColumnByKey("codigo").setHeader("CÓDIGO");
        grid.getColumnByKey("descripcion").setHeader("DESCRIPCIÓN");
        grid.setSelectionMode(Grid.SelectionMode.SINGLE);
        grid.getColumns().forEach(col -> col.setAutoWidth(true));
        // An empty filter makes getFilteredTiposoperacion return the whole list, so the grid opens
        // with every record.
        updateList("");
    }

    private void updateList(String value) {
        List<Tiposoperacion> tiposoperacion = getFilteredTiposoperacion(value);
        grid.setItems(tiposoperacion);
    }

    // Matching is case-insensitive on code or description. For example, filter "AbC" becomes "abc"
    // and keeps an item with code "XABC1". A null or empty filter returns the controller's list
    // unfiltered. Locale.ENGLISH keeps the lowercasing the same whatever the server's default
    // locale is.
    private List<Tiposoperacion> getFilteredTiposoperacion(String filterValue) {
        List<Tiposoperacion> tiposoperacion = controller.getAllTiposoperacion();
        if (filterValue != null && !filterValue.isEmpty()) {
            String filterTextLower = filterValue.toLowerCase(Locale.ENGLISH);
            return tiposoperacion.stream()
                    .filter(t -> t.getDescripcion().toLowerCase(Locale.ENGLISH).contains(filterTextLower) || 
                    		t.getCodigo().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
                    .collect(Collectors.toList());
        } else {
            return tiposoperacion;
        }
    }

    private void showEditDialog(Tiposoperacion tiposoperacion) {
        EditDialog dialog = new EditDialog(tiposoperacion);
        dialog.open();
    }

    private void showDeleteDialog(Tiposoperacion tiposoperacion) {
        Dialog dialog = new Dialog();
        VerticalLayout verticalLayout = new VerticalLayout();
        verticalLayout.add("¿Estás seguro de que quieres eliminar este registro?");

        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();

        // This local button shadows the toolbar's deleteButton field inside this method. It
        // deletes by id, closes the dialog, then reloads with the current search text so the
        // user's filter is kept.
        Button deleteButton = new Button("Eliminar", e -> {
            controller.deleteTiposoperacion(tiposoperacion.getId());
            dialog.close();
            updateList(filterText.getValue());
        });

        // Cancelling only closes the dialog; nothing is sent to the controller.
        Button cancelButton = new Button("Cancelar", e -> dialog.close());

        buttonLayout.add(deleteButton, cancelButton);
        buttonLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
        verticalLayout.add(buttonLayout);

        dialog.add(verticalLayout);
        dialog.open();
    }
    
    // A plain message dialog with a right-aligned close button, used when edit or delete is
    // pressed with no row selected.
    private void showNoSelectionDialog(String mensaje) {
        Dialog dialog = new Dialog();
        VerticalLayout layout = new VerticalLayout();
        layout.add(new Text(mensaje));

        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();

        Button closeButton = new Button("Cerrar", e -> dialog.close());
        closeButton.getStyle().set("margin-left", "auto"); // Este estilo hace que el botón se alinee a la derecha
        buttonLayout.add(closeButton);

        layout.add(buttonLayout);
        dialog.add(layout);
        dialog.open();
    }
    
    // The method is static, so it can be called without a view instance; it shows on whichever UI
    // is current for the calling thread.
    public static void showNotification(String message, boolean isError) {
        // A call from outside a screen, such as a plain request to a controller, has no UI to
        // show it on.
        if (UI.getCurrent() == null) {
            return;
        }
        Notification notification = new Notification();
        // Errors get the warning theme and icon; anything else gets the primary theme and a check
        // icon.
        if (isError) {
            notification.addThemeVariants(NotificationVariant.LUMO_WARNING);
            Icon icon = VaadinIcon.WARNING.create();
            notification.add(icon); // Añadir el icono a la notificación
        } else {
            notification.addThemeVariants(NotificationVariant.LUMO_PRIMARY);
            Icon icon = VaadinIcon.CHECK_CIRCLE.create();
            notification.add(icon); // Añadir el icono a la notificación
        }
        notification.add(message);
        // 3000 ms keeps the toast visible for three seconds in the top-right corner.
        notification.setDuration(3000);
        notification.setPosition(Notification.Position.TOP_END);
        notification.getElement().getStyle().set("opacity", "0.6"); // Añadir opacidad al 60%
        notification.open();
    }
    
	// EditDialog
	public class EditDialog extends Dialog {
	    /**
	     * Each dialog instance holds its own fields, so opening a new dialog always starts from
	     * fresh components.
	     */
	    private TextField codigoField = new TextField("Código");
	    private TextArea descripcionField = new TextArea("Descripción");

	    /**
	     * When editing, the item passed in is the same object the grid shows, so the save handler
	     * changes that row's object directly.
	     */
	    public EditDialog(Tiposoperacion tiposoperacion) {
	        setWidth("500px");
	        setHeight("400px");
	        
	        codigoField.setWidth("400px");
	        descripcionField.setWidth("400px");
	        
	        H3 title = new H3("Agregar Tipo de Operación");
	        // A non-null id marks an existing record, whose values are copied into the fields and
	        // whose title switches to "Editar".
	        if (tiposoperacion.getId() != null) {
	            codigoField.setValue(tiposoperacion.getCodigo());
	            descripcionField.setValue(tiposoperacion.getDescripcion());
	            title.setText("Editar Tipo de Operación");
	        }

	        VerticalLayout formLayout = new VerticalLayout();
	        formLayout.add(title, codigoField, descripcionField);
	        formLayout.setPadding(true);
	        formLayout.setSpacing(true);

	        Button saveButton = new Button("Guardar", e -> {
	            // The typed values go into the item before the controller call, so on a failed
	            // save the item already holds them.
	            tiposoperacion.setCodigo(codigoField.getValue());
	            tiposoperacion.setDescripcion(descripcionField.getValue());
	            ResponseEntity<?> re = controller.createOrUpdateTiposoperacion(tiposoperacion);
	            // Only a 2xx response closes the dialog; any other status leaves it open.
	            if(re.getStatusCode().is2xxSuccessful()) {
	            	close();
	            	updateList(filterText.getValue());
	            } else {
	            	// The typed values were written into the edited item of the grid, so the stored
	            	// ones are read back.
	            	InicioApp.cargarTiposOperaciones();
	            	// The dialog stays open after a failed save, so the user can correct the
	            	// values and press Guardar again.
	            	updateList(filterText.getValue());
	            }
	        });

	        // Cancelling leaves the item untouched, because values are copied into it only when
	        // Guardar is pressed.
	        Button cancelButton = new Button("Cancelar", e -> close());

	        HorizontalLayout buttonsLayout = new HorizontalLayout(saveButton, cancelButton);
	        buttonsLayout.setWidthFull();
	        buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

	        add(formLayout, buttonsLayout);

	        // Outside clicks and Esc are ignored, so the dialog closes only through Cancelar or a
	        // successful save.
	        setCloseOnOutsideClick(false);
	        setCloseOnEsc(false);
	    }
	}
}
