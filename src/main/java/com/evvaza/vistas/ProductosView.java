package com.evvaza.vistas;

import com.evvaza.controlador.ProductosController;
import com.evvaza.controlador.RamosController;
import com.evvaza.modelo.Productos;
import com.evvaza.modelo.Ramos;
import com.evvaza.utilitarios.InicioApp;
import com.vaadin.flow.component.Text;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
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

@PageTitle("Datos Maestros -> Productos")
@Route(value = "productos", layout = MainLayout.class)
@RolesAllowed({ "PRODUCTOS", "ADMIN" })
public class ProductosView extends Div {

    private ProductosController controller = new ProductosController();
    private final Grid<Productos> grid = new Grid<>(Productos.class);
    private final TextField filterText = new TextField();

    private final Button createButton = new Button("Crear");
    private final Button editButton = new Button("Editar");
    private final Button deleteButton = new Button("Eliminar");

    public ProductosView() {
        // Configuración de la tabla

        configureGrid();

        // Título de la página

        H3 title = new H3("PRODUCTOS");
        title.getStyle().set("text-align", "center");
        Paragraph description = new Paragraph("Gestione los productos de póliza");
        description.getStyle().set("text-align", "center");
               
        // Botones

        createButton.setIcon(new Icon(VaadinIcon.PLUS));

        editButton.setIcon(new Icon(VaadinIcon.PENCIL));

        deleteButton.setIcon(new Icon(VaadinIcon.TRASH));

        // Acciones de los botones

        createButton.addClickListener(e -> {

            // A new Productos has a null id, which makes EditDialog act in create mode.
            showEditDialog(new Productos());

        });

        editButton.addClickListener(e -> {
            // Single selection mode makes this return one product or null.
            Productos selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showEditDialog(selected);
            } else {
                showNoSelectionDialog("Por favor, seleccione el registro a editar");
            }

        });

        deleteButton.addClickListener(e -> {
            Productos selected = grid.asSingleSelect().getValue();
            if (selected != null) {
                showDeleteDialog(selected);
            } else {
                showNoSelectionDialog("Por favor, seleccione el registro a eliminar");
            }
        });

        //Se crea un HorizontalLayout para la barra superior

        HorizontalLayout barraLayout = new HorizontalLayout();

        // Campo de filtro

        filterText.setPlaceholder("Buscar...");
        // EAGER sends every keystroke, so the grid refilters on each character typed.
        filterText.setValueChangeMode(ValueChangeMode.EAGER);
        filterText.addValueChangeListener(event -> updateList(
                event.getValue()));

        // Se crea un HorizontalLayout para los botones

        HorizontalLayout buttonsLayout = new HorizontalLayout(createButton, editButton, deleteButton);
        buttonsLayout.setSpacing(true);
        buttonsLayout.setAlignItems(FlexComponent.Alignment.BASELINE);

       // Se crea un HorizontalLayout para el filtro y lo alineamos a la derecha

        HorizontalLayout filterLayout = new HorizontalLayout(filterText);
        filterLayout.setWidthFull();
        filterLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

        // Se añade los botones y el filtro al HorizontalLayout principal

        barraLayout.add(buttonsLayout, filterLayout);

        // Se crea el pie de página

        HorizontalLayout footerLayout = new HorizontalLayout();
        FooterView footerView = new FooterView();
        footerLayout.add(footerView);

        // Se crea el layout principal y se añade la tabla y los botones

        Div content = new Div(title, description, new Paragraph(), barraLayout, grid, footerLayout);
        content.getStyle().set("margin-left", "20px");
        content.getStyle().set("margin-right", "20px");
        content.getStyle().set("padding-top", "2em"); // Add padding to the top
        add(content);
    }



    // Se configura la tabla

    private void configureGrid() {
        // Restricting columns by property key keeps the other Productos fields out of the grid; id
        // stays as a hidden column.
        grid.setColumns("id", "nombre", "observaciones");
        grid.getColumnByKey("id").setVisible(false);
        grid.getColumnByKey("nombre").setHeader("NOMBRE");
        grid.getColumnByKey("observaciones").setHeader("OBSERVACIONES");
        // Items are loaded before the ramo column exists, which works because columns read items
        // lazily when rendered.
        updateList("");

        // Añadir una columna para el nombre del ramo

        grid.addColumn(producto -> producto.getRamo() != null ? producto.getRamo().getNombre() : "")
                .setHeader("RAMO")
                .setKey("ramoNombre");

        grid.setSelectionMode(Grid.SelectionMode.SINGLE);

        //Ajustamos el ancho de las columnas

        grid.getColumns().forEach(col -> col.setAutoWidth(true));

    }

    // Se actualiza la tabla

    private void updateList(String value) {
        List<Productos> productos = getFilteredProductos(value);
        grid.setItems(productos);
    }

    // Se filtra la tabla
    private List<Productos> getFilteredProductos(String filterValue) {
        // Every keystroke reloads all products from the controller, and filtering runs in memory
        // afterwards.
        List<Productos> productos = controller.getAllProductos();

        // Filtros por varios campos

        if (filterValue != null && !filterValue.isEmpty()) {
            // Case folding uses a fixed locale so matching does not depend on the server locale;
            // "ABC" and "abc" both match "b".
            String filterTextLower = filterValue.toLowerCase(Locale.ENGLISH);
            // A product matches when the text occurs in its name, its observations or its ramo
            // name. Name and observations are dereferenced directly and must not be null, while
            // ramo may be null.
            return productos.stream()
                    .filter(t -> t.getNombre().toLowerCase(Locale.ENGLISH).contains(filterTextLower) ||
                            t.getObservaciones().toLowerCase(Locale.ENGLISH).contains(filterTextLower) ||
                            (t.getRamo() != null && t.getRamo().getNombre().toLowerCase(Locale.ENGLISH).contains(filterTextLower)))
                    .collect(Collectors.toList());
        }
        // An empty or null filter returns the full list unchanged.
        return productos;
    }

    // Métodos para mostrar diálogos
    private void showEditDialog(Productos productos) {
        EditDialog dialog = new EditDialog(productos);
        dialog.open();
    }

    // Método para mostrar el diálogo de eliminar

    private void showDeleteDialog(Productos productos) {
        Dialog dialog = new Dialog();

        // Se crea un VerticalLayout para el mensaje y los botones

        VerticalLayout verticalLayout = new VerticalLayout();
        verticalLayout.add("¿Estás seguro de que quieres eliminar este registro?");

        // Se crea un HorizontalLayout para los botones

        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();
        Button deleteButton = new Button("Eliminar", e -> {
            // Deletes by id, then closes the dialog and reloads with the text in filterText.
            controller.deleteProductos(productos.getId());
            dialog.close();
            updateList(filterText.getValue());
        });
        Button cancelButton = new Button("Cancelar", e -> {

            dialog.close();
        });

        // Se añaden los botones al layout

        buttonLayout.add(deleteButton, cancelButton);
        buttonLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

        verticalLayout.add(buttonLayout);

        dialog.add(verticalLayout);
        dialog.open();
    }

    // Método para mostrar el diálogo cuando no hay selección

    private void showNoSelectionDialog(String mensaje) {
        Dialog dialog = new Dialog();
        VerticalLayout layout = new VerticalLayout();

        layout.add(new Text(mensaje));

        // Se crea un HorizontalLayout para el botón Cerrar

        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();
        Button closeButton = new Button("Cerrar", e -> {
            dialog.close();
        });

        // Se alinea el botón Cerrar a la derecha

        closeButton.getStyle().set("margin-left", "auto");
        buttonLayout.add(closeButton);

        layout.add(buttonLayout);
        dialog.add(layout);
        dialog.open();
    }

    // Método para mostrar notificaciones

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

    // Diálogo para crear/editar 
    public class EditDialog extends Dialog {


        private RamosController ramoscontroller = new RamosController();

        private TextField nombreField = new TextField("Nombre:*");
        private TextArea observacionesField= new TextArea("Observaciones:*");
        
        private ComboBox<Ramos> ramosCmb = new ComboBox<>("Ramos:");

        /**
         * The same Productos instance is edited in place, so the grid row object changes even if
         * the save fails.
         */
        public EditDialog(Productos productos) {

            // Ramos are loaded once, when the dialog opens, and the label comes from the ramo
            // name.
            ramosCmb.setItems(ramoscontroller.getAllRamos());
            ramosCmb.setItemLabelGenerator(Ramos::getNombre);
            
            setWidth("500px");
            setHeight("600px");

            nombreField.setWidth("400px");
            observacionesField.setWidth("400px");
            ramosCmb.setWidth("400px");

            H3 title = new H3("Agregar  de Producto");

             // Si el productos existe, entonces es una edición

            if (productos.getId() != null) {

                nombreField.setValue(productos.getNombre());
                observacionesField.setValue(productos.getObservaciones());
                ramosCmb.setValue(productos.getRamo());
                title.setText("Editar  de Producto");
            }

            // Formulario
            
            VerticalLayout formLayout = new VerticalLayout();
            formLayout.add(title, nombreField,observacionesField, ramosCmb);
            formLayout.setPadding(true);
            formLayout.setSpacing(true);

            // Botón Guardar

            Button saveButton = new Button("Guardar", e -> {
                productos.setNombre(nombreField.getValue());
                productos.setObservaciones(observacionesField.getValue());
                productos.setRamo(ramosCmb.getValue());

                // Only a 2xx response closes the dialog and refreshes the grid; otherwise the
                // dialog stays open and shows no message.
                ResponseEntity<?> re = controller.createOrUpdateProductos(productos);

                if (re.getStatusCode().is2xxSuccessful()) {
                    // Cerar diálogo y actualizamos la tabla
                    close();
                    // The refresh passes the search text, so the filter still applies.
                    updateList(filterText.getValue());
                } else {
                    // The typed values were written into the edited item of the grid, so the stored
                    // ones are read back.
                    InicioApp.cargarProductos();
                    updateList(filterText.getValue());
                }
            });

            // Botón cancelar

            Button cancelButton = new Button("Cancelar", e -> {
                close();
            });

            // Layout de los botones
            
            HorizontalLayout buttonsLayout = new HorizontalLayout(saveButton, cancelButton);
            buttonsLayout.setWidthFull();
            buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

            add(formLayout, buttonsLayout);

         // Evitar el cierre al hacer clic fuera del diálogo

            setCloseOnOutsideClick(false);
            setCloseOnEsc(false);
          
        }
    }
}
