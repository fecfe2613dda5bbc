/*
 * Exercises the people screens as an operador. Users go through create, filter, edit, password
 * reset and role assignment, checked against InicioApp's user list. Clients and advisers go
 * through the crud helper, after the catalogue rows their combos need are published and reloaded.
 * The usuario helper re-reads a user from that list after each change, because the grid selects by
 * equality and Usuarios compares every field.
 */
package com.evvaza;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvaza.modelo.Municipios;
import com.evvaza.modelo.Roles;
import com.evvaza.modelo.Tiposdocumento;
import com.evvaza.modelo.Usuarios;
import com.evvaza.utilitarios.InicioApp;
import com.github.mvysny.kaributesting.v10.ComboBoxKt;
import com.github.mvysny.kaributesting.v10.GridKt;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.datepicker.DatePicker;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.renderer.ComponentRenderer;

import java.time.LocalDate;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/** Jobs 14 to 16: users, clients and advisers. */
class PersonasTest extends PolinovaTest {

    @Test
    @SuppressWarnings("unchecked")
    void usuarios() { // job 14
        ingresar("operador", "usuarios");
        Grid<Usuarios> grid = _get(Grid.class);
        // Counted first, so the test does not depend on how many users already exist.
        int filas = GridKt._size(grid);
        _click(_get(Button.class, s -> s.withText("Crear")));
        _setValue(campo("Número de documento:*"), "777");
        _setValue(campo("Nombre:*"), "Nuevo Usuario");
        _setValue(campo("Usuario:*"), "nuevo-t");
        _click(_get(Button.class, s -> s.withText("Guardar")));
        assertEquals(filas + 1, GridKt._size(grid));

        TextField filtro = _get(TextField.class, s -> s.withPlaceholder("Buscar..."));
        // Filtering on the new user name leaves one row, so index 0 is that user.
        _setValue(filtro, "nuevo-t");
        assertEquals(1, GridKt._size(grid));
        GridKt._selectRow(grid, 0);
        _click(_get(Button.class, s -> s.withText("Editar")));
        _setValue(campo("Nombre:*"), "Usuario Editado");
        _click(_get(Button.class, s -> s.withText("Guardar")));
        // The edit reaches the shared list, not just the grid.
        assertEquals("Usuario Editado", usuario("nuevo-t").getNombre());

        // A fresh copy from the list is selected, because @Data equality compares every field and
        // the edit changed nombre.
        GridKt._select(grid, usuario("nuevo-t"));
        _click(_get(Button.class, s -> s.withText("Reiniciar Password")));
        _click(_get(Button.class, s -> s.withText("Aceptar")));
        // BCrypt hashes are salted, so the reset to admin is checked with matches rather than by
        // comparing strings.
        assertTrue(new BCryptPasswordEncoder().matches("admin", usuario("nuevo-t").getPassword()));

        // Gestionar Accesos: the dialog renders one checkbox per role; CLIENTES and PERSONAS are ticked.
        GridKt._select(grid, usuario("nuevo-t"));
        _click(_get(Button.class, s -> s.withText("Gestionar Accesos")));
        // The dialog adds a second grid, so the role grid is picked by its bean type.
        Grid<Roles> roles = _find(Grid.class).stream().filter(g -> g.getBeanType() == Roles.class).findFirst().get();
        ComponentRenderer<Checkbox, Roles> casilla =
                (ComponentRenderer<Checkbox, Roles>) GridKt._getColumnByHeader(roles, "ACTIVO").getRenderer();
        for (Roles rol : GridKt._findAll(roles)) {
            // Each checkbox is built by the column renderer and set on its own, and that is enough
            // for Aceptar to store the choice.
            casilla.createComponent(rol).setValue(Set.of("CLIENTES", "PERSONAS").contains(rol.getNombre()));
        }
        _click(_get(Button.class, s -> s.withText("Aceptar")));
        // Set.copyOf drops order, so only membership is compared.
        assertEquals(Set.of("CLIENTES", "PERSONAS"),
                Set.copyOf(usuario("nuevo-t").getRoles().stream().map(Roles::getNombre).toList()));
    }

    @Test
    @SuppressWarnings("unchecked")
    void clientes() { // job 15: tipo de documento, municipio and fecha de nacimiento are kept
        // Catalogue rows are published and the lists reloaded before the form opens, so both
        // combos can offer them.
        publicar("tiposdocumento", new Tiposdocumento(null, "NIT", "Número tributario", null, null, null, null));
        publicar("municipios", new Municipios(null, "76001", "Cali", "Valle", null, null, null, null));
        InicioApp.cargarTiposDocumentos();
        InicioApp.cargarMunicipios();
        crud("clientes", "numerodocumento", () -> {
            // Combo labels join the code and the description with a dash.
            ComboBoxKt.selectByLabel(_get(ComboBox.class, s -> s.withLabel("Tipo Documento:")), "NIT - Número tributario", false);
            ComboBoxKt.selectByLabel(_get(ComboBox.class, s -> s.withLabel("Municipio:")), "Cali - Valle", false);
            // The grid is expected to show this date as ISO 1990-05-17.
            _setValue(_get(DatePicker.class, s -> s.withLabel("Fecha de Nacimiento:")), LocalDate.of(1990, 5, 17));
        }, List.of("1990-05-17", "Cali - Valle", "NIT - Número tributario"),
                "Número Documento:*", "900123-T", "Nombre Completo:*", "Empresa Cliente", "Número de Contacto:*", "3001234567");
    }

    @Test
    void asesores() { // job 16
        crud("asesores", "nombre", () -> { }, List.of("Bancolombia"), "Nombre:*", "Asesor-T", "Banco:", "Bancolombia");
    }

    private static Usuarios usuario(String usuario) {
        // get throws if no user has that name.
        return InicioApp.getLusuarios().stream().filter(u -> u.getUsuario().equals(usuario)).findFirst().get();
    }
}
