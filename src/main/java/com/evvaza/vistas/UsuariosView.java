/*
 * Builds a Vaadin screen that lists users in a grid and lets the operator create and edit users,
 * reset a user's password, and assign roles. Every refresh goes through updateList, which asks
 * UsuariosController for all users and filters them in memory by the search text. The edit, reset
 * and roles buttons all read the single grid selection, and show a notice dialog when nothing is
 * selected. Changes are sent to the controller from dialogs, and after an edit save or a password
 * reset the grid is reloaded with the current search text. A static helper shows short success or
 * warning notifications.
 */
package com.evvaza.vistas;

import com.evvaza.controlador.UsuariosController;
import com.evvaza.modelo.Roles;
import com.evvaza.modelo.Usuarios;
import com.evvaza.utilitarios.InicioApp;
import com.vaadin.flow.component.Text;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.H2;
import com.vaadin.flow.component.html.H3;
import com.vaadin.flow.component.html.Paragraph;
import com.vaadin.flow.component.html.Span;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.http.ResponseEntity;

/**
 * The view is reachable at "usuarios" inside MainLayout, and only by users holding the USUARIOS or
 * ADMIN role.
 */
@PageTitle("Datos Maestros -> Usuarios")
@Route(value = "usuarios", layout = MainLayout.class)
@RolesAllowed({ "USUARIOS", "ADMIN" })
public class UsuariosView extends Div {

	// The controller is built here with new rather than injected, so each view instance has its
	// own.
	private final UsuariosController controller = new UsuariosController();
	// The grid columns are taken from Usuarios property names, so the keys in configureGrid must
	// match those getters.
	private final Grid<Usuarios> grid = new Grid<>(Usuarios.class);
	private final TextField filterText = new TextField();
	private final Button createButton = new Button("Crear");
	private final Button editButton = new Button("Editar");
	private final Button reiniciarpasswordButton = new Button("Reiniciar Password");
	private final Button gestionarRolesButton = new Button("Gestionar Accesos");

	// configureGrid runs first so the grid already holds the unfiltered list before it is placed
	// in the layout.
	public UsuariosView() {
		configureGrid();

		H3 title = new H3("USUARIOS");
		title.getStyle().set("text-align", "center");

		Paragraph description = new Paragraph("Gestione las usuarios por medio las cuales se pueden expedir pólizas");
		description.getStyle().set("text-align", "center");

		createButton.setIcon(new Icon(VaadinIcon.PLUS));
		editButton.setIcon(new Icon(VaadinIcon.PENCIL));
		reiniciarpasswordButton.setIcon(new Icon(VaadinIcon.PASSWORD));
		gestionarRolesButton.setIcon(new Icon(VaadinIcon.USER_CARD));

		// A fresh Usuarios has no id, which makes EditDialog open in "add" mode with blank fields.
		createButton.addClickListener(e -> showEditDialog(new Usuarios()));
		editButton.addClickListener(e -> {
			Usuarios selected = grid.asSingleSelect().getValue();
			if (selected != null) {
				showEditDialog(selected);
			} else {
				showNoSelectionDialog("Por favor, seleccione el registro a editar");
			}
		});
		reiniciarpasswordButton.addClickListener(e -> {
			Usuarios selected = grid.asSingleSelect().getValue();
			if (selected != null) {
				showReiniciarPasswordDialog(selected);
			} else {
				showNoSelectionDialog("Por favor, seleccione el registro a modificar");
			}
		});
		gestionarRolesButton.addClickListener(e -> {
			Usuarios selected = grid.asSingleSelect().getValue();
			if (selected != null) {
				showGestionarAccesosDialog(selected);
			} else {
				showNoSelectionDialog("Por favor, seleccione el registro a modificar");
			}
		});

		HorizontalLayout barraLayout = new HorizontalLayout();
		filterText.setPlaceholder("Buscar...");
		// With EAGER, every keystroke fires the listener, and each one reloads the full list from
		// the controller.
		filterText.setValueChangeMode(ValueChangeMode.EAGER);
		filterText.addValueChangeListener(event -> updateList(event.getValue()));

		HorizontalLayout buttonsLayout = new HorizontalLayout(createButton, editButton, reiniciarpasswordButton,
				gestionarRolesButton);
		buttonsLayout.setSpacing(true);
		buttonsLayout.setAlignItems(FlexComponent.Alignment.BASELINE);

		HorizontalLayout filterLayout = new HorizontalLayout(filterText);
		filterLayout.setWidthFull();
		filterLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

		barraLayout.add(buttonsLayout, filterLayout);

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

	// The id column is kept but hidden, so rows still carry the id that the password reset and the
	// edit mode check rely on.
	private void configureGrid() {
		grid.setColumns("id", "numerodocumento", "nombre", "usuario", "email", "estado");
		grid.getColumnByKey("id").setVisible(false);
		grid.getColumnByKey("numerodocumento").setHeader("NÚMERO DE DOCUMENTO");
		grid.getColumnByKey("nombre").setHeader("NOMBRE");
		grid.getColumnByKey("usuario").setHeader("USUARIO");
		grid.getColumnByKey("email").setHeader("EMAIL");
		grid.getColumnByKey("estado").setHeader("ESTADO");
		grid.setSelectionMode(Grid.SelectionMode.SINGLE);

		grid.getColumns().forEach(col -> col.setAutoWidth(true));
		// Passing an empty string skips filtering, so the grid starts with every user.
		updateList("");

	}

	// Replaces the grid items wholesale; any current selection is not carried over by this method.
	private void updateList(String value) {
		List<Usuarios> usuarios = getFilteredUsuarios(value);
		grid.setItems(usuarios);
	}

	// Returns the controller's full list unchanged when the filter is null or empty. Otherwise it
	// keeps a user if any of nombre, usuario, email, estado or numerodocumento contains the text,
	// case-insensitively and skipping null fields.
	private List<Usuarios> getFilteredUsuarios(String filterValue) {
		List<Usuarios> usuarios = controller.getAllUsuarios();
		if (filterValue != null && !filterValue.isEmpty()) {
			// Both sides are lowercased with a fixed locale so matching does not depend on the
			// server's default locale. For example, "activo" matches users whose estado is ACTIVO
			// and also INACTIVO, because "inactivo" contains "activo".
			String filterTextLower = filterValue.toLowerCase(Locale.ENGLISH);

			return usuarios.stream().filter(t -> // Filtra por textos principales
					(t.getNombre() != null && t.getNombre().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
							|| (t.getUsuario() != null
									&& t.getUsuario().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
							|| (t.getEmail() != null
									&& t.getEmail().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
							|| (t.getEstado() != null
									&& t.getEstado().toLowerCase(Locale.ENGLISH).contains(filterTextLower))
							|| (t.getNumerodocumento() != null && t.getNumerodocumento()
									.toLowerCase(Locale.ENGLISH).contains(filterTextLower))
							|| (t.getNombre() != null
									&& t.getNombre().toLowerCase(Locale.ENGLISH).contains(filterTextLower))

			).collect(Collectors.toList());

		}

		return usuarios;
	}

	private void showEditDialog(Usuarios usuarios) {
		EditDialog dialog = new EditDialog(usuarios);
		dialog.open();
	}

	// Opens a dialog listing every role known to InicioApp with a checkbox per role, pre-ticked
	// for roles the user already has. Aceptar replaces the user's whole role list with the ticked
	// ones.
	private void showGestionarAccesosDialog(Usuarios selected) {

		Dialog dialog = new Dialog();
		dialog.setWidth("500px");
		dialog.setHeight("600px");

		H2 titulo = new H2("Gestión de roles");

		Span usuariotxt = new Span("Permisos para el usuario: " + selected.getNombre());
		usuariotxt.getStyle().set("color", "blue");

		Grid<Roles> gridroles = new Grid<>(Roles.class);
		gridroles.setColumns("nombre");
		gridroles.getColumnByKey("nombre").setHeader("ROL");

		Map<Roles, Checkbox> rolesCheckboxMap = new HashMap<>();

		// The rows come from InicioApp's role list, not from the user, so roles the user lacks
		// still appear unticked.
		List<Roles> items = InicioApp.getLroles();

		gridroles.setItems(items);
		// A new checkbox is created each time a row is rendered and stored in the map under its
		// role, so the map holds the checkboxes currently backing the rows. Whether a role is
		// active is decided by comparing role names, not by object identity.
		gridroles.addComponentColumn(item -> {
			Checkbox checkbox = new Checkbox();

			// Verificar si el rol está activo para el usuario seleccionado
			boolean isActive = selected.getRoles().stream().anyMatch(role -> role.getNombre().equals(item.getNombre()));

			checkbox.setValue(isActive);
			rolesCheckboxMap.put(item, checkbox); // Guardar el checkbox en el mapa
			return checkbox;
		}).setHeader("ACTIVO");

		// Botón Aceptar
		Button acceptButton = new Button("Aceptar", e -> {
			// Only map entries whose checkbox is ticked become the new role list. If every box is
			// unticked, the user is saved with an empty list.
			List<Roles> rolesSeleccionados = rolesCheckboxMap.entrySet().stream()
					.filter(entry -> entry.getValue().getValue()).map(Map.Entry::getKey).collect(Collectors.toList());

			selected.setRoles(rolesSeleccionados);

			// The response from the controller is not inspected; the dialog closes either way, and
			// the grid is not reloaded.
			controller.createOrUpdateUsuarios(selected);

			dialog.close();
		});

		// Botón Cancelar
		Button cancelButton = new Button("Cancelar", e -> dialog.close());

		// Layout para los botones
		HorizontalLayout buttonLayout = new HorizontalLayout(acceptButton, cancelButton);

		// Layout principal del diálogo
		VerticalLayout dialogLayout = new VerticalLayout(titulo, usuariotxt, gridroles, buttonLayout);
		dialog.add(dialogLayout);

		// Outside clicks and Esc are turned off, so the dialog closes only through Aceptar or
		// Cancelar.
		dialog.setCloseOnOutsideClick(false);
		dialog.setCloseOnEsc(false);

		dialog.open();

	}

	// A confirmation step before the reset; Cancelar closes the dialog without calling the
	// controller.
	private void showReiniciarPasswordDialog(Usuarios usuarios) {

		Dialog dialog = new Dialog();

		VerticalLayout verticalLayout = new VerticalLayout();
		verticalLayout.add("¿Estás seguro de que quieres reinicar el password de este usuario?");

		HorizontalLayout buttonLayout = new HorizontalLayout();
		buttonLayout.setWidthFull();

		Button acceptButton = new Button("Aceptar", e -> {
			// Resets by id only; the grid is reloaded afterwards with the text of the search box.
			controller.reiniciarPasswordUsuarios(usuarios.getId());
			dialog.close();
			updateList(filterText.getValue());
		});
		Button cancelButton = new Button("Cancelar", e -> dialog.close());

		buttonLayout.add(acceptButton, cancelButton);
		buttonLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

		verticalLayout.add(buttonLayout);

		dialog.add(verticalLayout);
		dialog.open();

	}

	// Shared notice dialog for the three selection-based buttons; it has one button, which only
	// closes it.
	private void showNoSelectionDialog(String mensaje) {
		Dialog dialog = new Dialog();
		VerticalLayout layout = new VerticalLayout();
		layout.add(new Text(mensaje));

		HorizontalLayout buttonLayout = new HorizontalLayout();
		buttonLayout.setWidthFull();
		Button closeButton = new Button("Cerrar", e -> dialog.close());
		// An auto left margin pushes the single button to the right edge of the full-width row.
		closeButton.getStyle().set("margin-left", "auto");

		buttonLayout.add(closeButton);
		layout.add(buttonLayout);

		dialog.add(layout);
		dialog.open();
	}

	// Static so it can be called without a view instance. It does nothing when there is no current
	// UI.
	public static void showNotification(String message, boolean isError) {
		// A call from outside a screen, such as a plain request to a controller, has no UI to
		// show it on.
		if (UI.getCurrent() == null) {
			return;
		}
		Notification notification = new Notification();

		if (isError) {
			// Errors use the warning theme with a warning icon; other messages use the primary
			// theme with a check icon.
			notification.addThemeVariants(NotificationVariant.LUMO_WARNING);
			Icon icon = VaadinIcon.WARNING.create();
			notification.add(icon);
		} else {
			notification.addThemeVariants(NotificationVariant.LUMO_PRIMARY);
			Icon icon = VaadinIcon.CHECK_CIRCLE.create();
			notification.add(icon);
		}

		notification.add(message);
		// The notification closes by itself after 3000 ms, at the top-right corner and partly
		// transparent.
		notification.setDuration(3000);
		notification.setPosition(Notification.Position.TOP_END);
		notification.getElement().getStyle().set("opacity", "0.6");

		notification.open();
	}

	// An inner, non-static class, so its buttons can reach the view's controller, filterText and
	// updateList.
	public class EditDialog extends Dialog {
		private TextField nombreField = new TextField("Nombre:*");
		private TextField usuarioField = new TextField("Usuario:*");
		private EmailField emailField = new EmailField("Email:");
		private TextField numerodocumentoField = new TextField("Número de documento:*");
		private ComboBox<String> estadoCmb = new ComboBox<>("Estado Usuario:");

		/**
		 * The same dialog serves create and edit; a non-null id on the given user selects edit
		 * mode and pre-fills the fields.
		 */
		public EditDialog(Usuarios usuarios) {

			this.setWidth("500px");
			this.setHeight("700px");

			nombreField.setWidth("400px");
			usuarioField.setWidth("400px");
			emailField.setWidth("400px");
			numerodocumentoField.setWidth("400px");
			estadoCmb.setWidth("400px");

			List<String> itemEstado = new ArrayList<String>();
			itemEstado.add("ACTIVO");
			itemEstado.add("INACTIVO");

			estadoCmb.setItems(itemEstado);
			// New users default to the first option, ACTIVO.
			estadoCmb.setValue(itemEstado.get(0));

			H3 title = new H3("Agregar Usuario");
			if (usuarios.getId() != null) {
				nombreField.setValue(usuarios.getNombre() != null ? usuarios.getNombre() : "");
				usuarioField.setValue(usuarios.getUsuario() != null ? usuarios.getUsuario() : "");
				emailField.setValue(usuarios.getEmail() != null ? usuarios.getEmail() : "");
				numerodocumentoField
						.setValue(usuarios.getNumerodocumento() != null ? usuarios.getNumerodocumento() : "");

				// A missing estado is shown as an empty string, which is not one of the two listed
				// options.
				estadoCmb.setValue(usuarios.getEstado() != null ? usuarios.getEstado() : "");

				title.setText("Editar Usuarios");
			}

			VerticalLayout formLayout = new VerticalLayout();
			formLayout.add(title, numerodocumentoField, nombreField, usuarioField, emailField, estadoCmb);
			formLayout.setPadding(true);
			formLayout.setSpacing(true);

			// The field values are copied into the same Usuarios object the dialog was opened
			// with, before the controller is called.
			Button saveButton = new Button("Guardar", e -> {
				usuarios.setNombre(nombreField.getValue());
				usuarios.setUsuario(usuarioField.getValue());
				usuarios.setEmail(emailField.getValue());
				usuarios.setNumerodocumento(numerodocumentoField.getValue());
				usuarios.setEstado(estadoCmb.getValue());

				ResponseEntity<?> re = controller.createOrUpdateUsuarios(usuarios);

				// On success the dialog closes and the grid reloads with the current search text.
				// On failure the dialog stays open, so the user can correct the fields and retry.
				if (re.getStatusCode().is2xxSuccessful()) {
					close();
					updateList(filterText.getValue());

				} else {
					// The typed values were written into the edited item of the grid, so the stored
					// ones are read back.
					InicioApp.cargarUsuarios();
					updateList(filterText.getValue());
				}
			});

			Button cancelButton = new Button("Cancelar", e -> close());

			HorizontalLayout buttonsLayout = new HorizontalLayout(saveButton, cancelButton);
			buttonsLayout.setWidthFull();
			buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

			add(formLayout, buttonsLayout);

			// As with the roles dialog, only Guardar on success or Cancelar closes this dialog.
			this.setCloseOnOutsideClick(false);
			this.setCloseOnEsc(false);
		}

	}

}
