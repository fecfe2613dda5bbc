/*
 * Shows the stored document types in a grid, filtered as the user types by code or description,
 * and lets them be created, edited and deleted through dialogs. Every list load, save and delete
 * goes through one controller held by the view. After each successful save and each delete, the
 * grid is reloaded with the current text of the search box, so the filter stays in place. Edit and
 * delete work on the grid's single selected row; with nothing selected, a message dialog opens
 * instead. A static helper shows short success or warning notifications.
 */
package com.evvaza.vistas;

import com.evvaza.controlador.TiposdocumentoController;
import com.evvaza.modelo.Tiposdocumento;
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
 * Only users holding the TIPOSDOCUMENTO or ADMIN role can open this route.
 */
@PageTitle("Datos Maestros -> Tipos de Documento")
@Route(value = "tiposdocumento", layout = MainLayout.class)
@RolesAllowed({"TIPOSDOCUMENTO","ADMIN"})
public class TiposDocumentoView extends Div {

	// Each view instance creates its own controller, and every read and write of the screen uses
	// it.
	private TiposdocumentoController controller = new TiposdocumentoController();
	// The grid starts from the bean's properties, but configureGrid replaces those columns with
	// the three it names.
	private final Grid<Tiposdocumento> grid = new Grid<>(Tiposdocumento.class);
	// Besides filtering, the save and delete handlers read this box again so the reload keeps the
	// same filter.
	private final TextField filterText = new TextField();

	private final Button createButton = new Button("Crear");
	private final Button editButton = new Button("Editar");
	private final Button deleteButton = new Button("Eliminar");

	// configureGrid runs first and already fills the grid with the unfiltered list before the rest
	// of the layout is built.
	public TiposDocumentoView() {
		configureGrid();
		H3 title = new H3("TIPOS DE DOCUMENTO");
		title.getStyle().set("text-align", "center");
		Paragraph description = new Paragraph(
				"Gestione los tipos de documento que se pueden asignar a un cliente o asesor");
		description.getStyle().set("text-align", "center");
		createButton.setIcon(new Icon(VaadinIcon.PLUS));
		editButton.setIcon(new Icon(VaadinIcon.PENCIL));
		deleteButton.setIcon(new Icon(VaadinIcon.TRASH));

		// A new, empty instance has a null id, so the dialog opens with empty fields and the
		// "Agregar" title.
		createButton.addClickListener(e -> showEditDialog(new Tiposdocumento()));
		// The selected item itself is passed, not a copy, so the dialog's save writes straight
		// into the object shown in the grid.
		editButton.addClickListener(e -> {
			Tiposdocumento selected = grid.asSingleSelect().getValue();
			if (selected != null) {
				showEditDialog(selected);
			} else {
				showNoSelectionDialog("Por favor, seleccione el registro a editar");
			}
		});
		deleteButton.addClickListener(e -> {
			Tiposdocumento selected = grid.asSingleSelect().getValue();
			if (selected != null) {
				showDeleteDialog(selected);
			} else {
				showNoSelectionDialog("Por favor, seleccione el registro a eliminar");
			}
		});

		HorizontalLayout barraLayout = new HorizontalLayout();

		filterText.setPlaceholder("Buscar...");
		// EAGER fires on every keystroke; typing "pa" fetches and filters the full list twice,
		// once for "p" and once for "pa".
		filterText.setValueChangeMode(ValueChangeMode.EAGER);
		filterText.addValueChangeListener(event -> updateList(event.getValue()));

		HorizontalLayout buttonsLayout = new HorizontalLayout(createButton, editButton, deleteButton);
		buttonsLayout.setSpacing(true);
		buttonsLayout.setAlignItems(FlexComponent.Alignment.BASELINE);

		HorizontalLayout filterLayout = new HorizontalLayout(filterText);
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
		// The keys must match bean property names; id is kept as a column but hidden on the next
		// line.
		grid.setColumns("id", "codigo", "descripcion");
		grid.getColumnByKey("id").setVisible(false);
		grid.getColumnByKey("codigo").setHeader("CÓDIGO");
		grid.getColumnByKey("descripcion").setHeader("DESCRIPCIÓN");
		grid.setSelectionMode(Grid.SelectionMode.SINGLE);
		grid.getColumns().forEach(col -> col.setAutoWidth(true));
		// An empty filter makes getFilteredTiposdocumento return the whole list unchanged.
		updateList("");
	}

	private void updateList(String value) {
		List<Tiposdocumento> tiposdocumento = getFilteredTiposdocumento(value);
		grid.setItems(tiposdocumento);
	}

	// Fetches the full list on every call and filters it in memory; a null or empty filter returns
	// the fetched list as is.
	private List<Tiposdocumento> getFilteredTiposdocumento(String filterValue) {
		List<Tiposdocumento> tiposdocumento = controller.getAllTiposdocumento();
		if (filterValue != null && !filterValue.isEmpty()) {
			// A fixed locale keeps lowercasing independent of the server's default locale, as with
			// the Turkish dotted i. A row matches when the text appears in either field: filter
			// "PAS" becomes "pas" and matches the description "Pasaporte".
			String filterTextLower = filterValue.toLowerCase(Locale.ENGLISH);
			return tiposdocumento.stream()
					.filter(t -> t.getDescripcion().toLowerCase(Locale.ENGLISH).contains(filterTextLower)
							|| t.getCodigo().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
					.collect(Collectors.toList());
		}
		return tiposdocumento;
	}

	private void showEditDialog(Tiposdocumento tiposdocumento) {
		EditDialog dialog = new EditDialog(tiposdocumento);
		dialog.open();
	}

	// Asks for confirmation before deleting, using the id of the row that was selected when the
	// dialog opened.
	private void showDeleteDialog(Tiposdocumento tiposdocumento) {
		Dialog dialog = new Dialog();
		VerticalLayout verticalLayout = new VerticalLayout();
		verticalLayout.add("¿Estás seguro de que quieres eliminar este registro?");
		HorizontalLayout buttonLayout = new HorizontalLayout();
		buttonLayout.setWidthFull();
		// This local button shadows the view's deleteButton field and only confirms the delete.
		// The grid is reloaded afterwards with the text of the search box.
		Button deleteButton = new Button("Eliminar", event -> {
			controller.deleteTiposdocumento(tiposdocumento.getId());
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

	// A plain message box for the edit and delete buttons when no row is selected.
	private void showNoSelectionDialog(String mensaje) {
		Dialog dialog = new Dialog();
		VerticalLayout layout = new VerticalLayout();
		layout.add(new Text(mensaje));

		HorizontalLayout buttonLayout = new HorizontalLayout();
		buttonLayout.setWidthFull();

		Button closeButton = new Button("Cerrar", event -> dialog.close());
		// An auto left margin pushes the single button to the right edge of the full-width row.
		closeButton.getStyle().set("margin-left", "auto");

		buttonLayout.add(closeButton);

		layout.add(buttonLayout);
		dialog.add(layout);
		dialog.open();
	}

	// Being static, it can be called without a view instance. An error gets the warning theme and
	// icon; otherwise the primary theme and a check icon are used.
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
		// The duration is in milliseconds, so the notification closes after three seconds.
		notification.setDuration(3000);
		notification.setPosition(Notification.Position.TOP_END);
		notification.getElement().getStyle().set("opacity", "0.6");
		notification.open();
	}

	// An inner, non-static class, so its save handler can use the enclosing view's controller,
	// updateList and filterText.
	public class EditDialog extends Dialog {

		private TextField codigoField = new TextField("Código");
		private TextArea descripcionField = new TextArea("Descripción");

		/**
		 * One dialog serves both create and edit, and the id of the given instance decides which.
		 */
		public EditDialog(Tiposdocumento tiposdocumento) {

			setWidth("500px"); // Ancho del Dialog
			setHeight("400px"); // Altura del Dialog

			codigoField.setWidth("400px"); // Ancho del campo de código
			descripcionField.setWidth("400px"); // Ancho del campo de descripción

			// Título
			H3 title = new H3("Agregar Tipo de Documento");
			// A non-null id means a stored record, so its values are loaded into the fields and
			// the title switches to edit.
			if (tiposdocumento.getId() != null) {
				codigoField.setValue(tiposdocumento.getCodigo());
				descripcionField.setValue(tiposdocumento.getDescripcion());
				title.setText("Editar Tipo de Documento");
			}

			// Layout con los campos
			VerticalLayout formLayout = new VerticalLayout();
			formLayout.add(title, codigoField, descripcionField);
			formLayout.setPadding(true); // Añadir padding
			formLayout.setSpacing(true); // Añadir espacio entre componentes

			// Botones
			Button saveButton = new Button("Guardar", event -> {
				// The typed values are copied into the given instance before the call, whatever
				// its result.
				tiposdocumento.setCodigo(codigoField.getValue());
				tiposdocumento.setDescripcion(descripcionField.getValue());
				ResponseEntity<?> re = controller.createOrUpdateTiposdocumento(tiposdocumento);
				// Only a 2xx status closes the dialog; any other status leaves it open with the
				// typed values so they can be corrected.
				if (re.getStatusCode().is2xxSuccessful()) {
					this.close();
					updateList(filterText.getValue());
				} else {
					// The typed values were written into the edited item of the grid, so the stored
					// ones are read back.
					InicioApp.cargarTiposDocumentos();
					updateList(filterText.getValue());
				}
			});

			// Cancel does not roll back the instance; a failed save has already read the stored
			// values back into the grid.
			Button cancelButton = new Button("Cancelar", event -> close());

			// Alineación de botones
			HorizontalLayout buttonsLayout = new HorizontalLayout(saveButton, cancelButton);
			// Because outside clicks and Escape are switched off below, the dialog closes only
			// through a successful save or through Cancelar.
			buttonsLayout.setWidthFull();
			buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END); // Alinea los botones a la derecha

			// Añadir todo al diálogo
			add(formLayout, buttonsLayout);

			// Desactivar el cierre con clic fuera del diálogo
			setCloseOnOutsideClick(false);

			// Desactivar el cierre con la tecla Escape
			setCloseOnEsc(false);
		}
	}

}
