/*
 * Runs one pass per master-data screen through the shared crud helper. Each call gives the route,
 * a field name, a step to run on the form, the texts expected, and then alternating field labels
 * and values. Labels must match the screen exactly, with or without colon and asterisk.
 */
package com.evvaza;

import static com.github.mvysny.kaributesting.v10.LocatorJ._get;

import com.evvaza.modelo.Ramos;
import com.evvaza.utilitarios.InicioApp;
import com.github.mvysny.kaributesting.v10.ComboBoxKt;
import com.vaadin.flow.component.combobox.ComboBox;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 5 to 13: the master-data screens, driven as a user does. */
class DatosMaestrosTest extends PolinovaTest {

    @Test
    void tiposDocumento() { // job 5
        // On this screen the labels carry no colon or asterisk, unlike most screens.
        crud("tiposdocumento", "codigo", () -> { }, List.of("Cédula de prueba"), "Código", "CC-T", "Descripción", "Cédula de prueba");
    }

    @Test
    void tiposOperacion() { // job 6
        crud("tiposoperacion", "codigo", () -> { }, List.of("Negocio nuevo"), "Código", "NUE-T", "Descripción", "Negocio nuevo");
    }

    @Test
    void estadosComision() { // job 7
        crud("estadoscomision", "codigo", () -> { }, List.of("Pagada"), "Código:*", "PAG-T", "Descripción:*", "Pagada");
    }

    @Test
    void estadosPoliza() { // job 8
        crud("estadospoliza", "codigo", () -> { }, List.of("Vigente"), "Código:*", "VIG-T", "Descripción:*", "Vigente");
    }

    @Test
    void ramos() { // job 9
        crud("ramos", "nombre", () -> { }, List.of("Vehículos"), "Nombre:*", "Autos-T", "Descripción:*", "Vehículos");
    }

    @Test
    void productos() { // job 10: the ramo comes from its combo and shows in the grid
        // The ramo is published and cargarRamos reloads the in-memory list before the form opens,
        // so the combo can offer Hogar-T.
        publicar("ramos", new Ramos(null, "Hogar-T", "Vivienda", null, null, null, null));
        InicioApp.cargarRamos();
        crud("productos", "nombre", () -> {
            @SuppressWarnings("unchecked")
            ComboBox<Ramos> ramos = _get(ComboBox.class, s -> s.withLabel("Ramos:"));
            ComboBoxKt.selectByLabel(ramos, "Hogar-T", false);
        }, List.of("Hogar-T"), "Nombre:*", "Todo riesgo-T", "Observaciones:*", "Cubre incendio");
    }

    @Test
    void agencias() { // job 11
        crud("agencias", "nombre", () -> { }, List.of("Ana Surco"), "Nombre:*", "Norte-T", "Contacto:*", "Ana Surco", "Telefono:", "555");
    }

    @Test
    void aseguradoras() { // job 12
        // Here the expected text is the email rather than the name.
        crud("aseguradoras", "nombre", () -> { }, List.of("l@s.co"), "Nombre:*", "Segura-T", "Contacto:*", "Luis", "Email:", "l@s.co");
    }

    @Test
    void municipios() { // job 13
        crud("municipios", "codigo", () -> { }, List.of("Antioquia"), "Código:*", "05001-T", "Ciudad:*", "Medellín", "Departamento:*", "Antioquia");
    }
}
