/*
 * Checks the pólizas view and how InicioApp loads policies. A once-per-JVM setup posts master data
 * with "-P" suffixes to the API and reloads InicioApp's lists so the dialog's combo boxes offer
 * them. Tests then drive the dialog across its three tabs: basic data, client and commission.
 * Others post policies and producción records straight to the API, then call cargarPolizas and
 * cargarProduccion before checking InicioApp.getLpolizas. Because every test shares one server and
 * one static data set, the tests use distinct policy numbers and mostly compare counts with values
 * read at their start.
 */
package com.evvaza;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvaza.controlador.DocumentospolizaController;
import com.evvaza.modelo.Polizas;
import com.evvaza.modelo.Tiposdocumento;
import com.evvaza.utilitarios.InicioApp;
import com.github.mvysny.kaributesting.v10.ComboBoxKt;
import com.github.mvysny.kaributesting.v10.DownloadKt;
import com.github.mvysny.kaributesting.v10.GridKt;
import com.github.mvysny.kaributesting.v10.UploadKt;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.datepicker.DatePicker;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Anchor;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.tabs.TabSheet;
import com.vaadin.flow.component.textfield.NumberField;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.component.upload.Upload;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 17 and 18, the commission calculation, and how InicioApp joins pólizas to their producción. */
class PolizasTest extends PolinovaTest {

    /**
     * Static, so the master data is posted only once however many tests run, and is not duplicated
     * in the API.
     */
    private static boolean datos;

    @BeforeEach
    void datosMaestros() {
        if (!datos) {
            datos = true;
            Map<?, ?> ramo = publicar("ramos", Map.of("nombre", "Autos-P", "descripcion", "Vehículos"));
            // The product embeds the ramo Map returned by the server, so it carries that ramo's
            // generated id.
            publicar("productos", Map.of("nombre", "Todo riesgo-P", "observaciones", "x", "ramo", ramo));
            publicar("tiposoperacion", Map.of("codigo", "NUE-P", "descripcion", "Nuevo-P"));
            publicar("aseguradoras", Map.of("nombre", "Segura-P", "contacto", "Luis"));
            publicar("estadosPoliza", Map.of("codigo", "VIG-P", "descripcion", "Vigente-P"));
            publicar("agencias", Map.of("nombre", "Norte-P", "contacto", "Ana"));
            publicar("asesores", Map.of("nombre", "Asesor-P"));
            publicar("tiposdocumento", Map.of("codigo", "CC-P", "descripcion", "Cédula"));
            publicar("municipios", Map.of("codigo", "05001", "nombreciudad", "Medellín-P", "nombredepartamento", "Antioquia"));
            // Each reload pulls the records just posted into InicioApp's cached lists, which the
            // views read.
            InicioApp.cargarRamos();
            InicioApp.cargarProductos();
            InicioApp.cargarTiposOperaciones();
            InicioApp.cargarAseguradoras();
            InicioApp.cargarEstadospoliza();
            InicioApp.cargarAgencias();
            InicioApp.cargarAsesores();
            InicioApp.cargarTiposDocumentos();
            InicioApp.cargarMunicipios();
        }
    }

    @Test
    void polizas() { // job 17
        ingresar("operador", "polizas");
        Grid<Polizas> grid = _get(Grid.class);
        int filas = GridKt._size(grid);
        // Client count before the test, used later to show that the second policy reuses the first
        // one's client instead of adding one.
        int clientes = InicioApp.getLclientes().size();

        // A client the controller refuses stops the save: no policy, the dialog stays open.
        _click(_get(Button.class, s -> s.withText("Crear")));
        llenarPoliza("POL-0");
        pestana(1);
        // Clicking "Nuevo" with no client fields filled gives a client the controller refuses.
        _click(_find(Button.class, s -> s.withIcon(VaadinIcon.PLUS)).get(1));
        _click(_get(Button.class, s -> s.withText("Guardar")));
        // The save is refused, so InicioApp's policy list keeps the grid's original count.
        assertEquals(filas, InicioApp.getLpolizas().size());
        // Cancel closes the dialog left open by the refused save, so the next Crear starts clean.
        _click(_get(Button.class, s -> s.withText("Cancelar")));

        // A new client
        _click(_get(Button.class, s -> s.withText("Crear")));
        llenarPoliza("POL-1");
        pestana(1);
        _click(_find(Button.class, s -> s.withIcon(VaadinIcon.PLUS)).get(1)); // "Nuevo": the one after "Crear"
        _setValue(_get(TextField.class, s -> s.withLabel("Nombre Completo:")), "Cliente Póliza");
        _setValue(_get(TextField.class, s -> s.withLabel("Número de Telefono:")), "300");
        _setValue(_get(TextField.class, s -> s.withLabel("Dirección:")), "Calle 1");
        _setValue(_get(DatePicker.class, s -> s.withLabel("Fecha de Nacimiento:")), LocalDate.of(1980, 1, 2));
        seleccionar("Municipio de residencia:", "Medellín-P - 05001");
        pestana(2);
        _setValue(_get(NumberField.class, s -> s.withLabel("Prima Neta:")), 1000000.0);
        // Two fields share the label "%:"; in find order the first is the commission percentage
        // and the second the advisor's.
        List<NumberField> porcentajes = _find(NumberField.class, s -> s.withLabel("%:"));
        _setValue(porcentajes.get(0), 11.0); // 11 % before taxes: 11 / 1.11 after them
        _setValue(porcentajes.get(1), 2.0);
        // The coin-piles button runs the commission calculation and fills the three result fields.
        _click(_get(Button.class, s -> s.withIcon(VaadinIcon.COIN_PILES)));
        // 1,000,000 × 11 % = 110,000 before taxes; 110,000 / 1.11 ≈ 99,099.1, shown as 99099.0.
        // The advisor gets 2 % of the premium, 20,000, and the total is 99,099 − 20,000 = 79,099.
        assertEquals(99099.0, _get(NumberField.class, s -> s.withLabel("Comisión Después de Impuestos:")).getValue());
        assertEquals(20000.0, _get(NumberField.class, s -> s.withLabel("Comisión Asesor:")).getValue());
        assertEquals(79099.0, _get(NumberField.class, s -> s.withLabel("Comisión Total:")).getValue());
        _click(_get(Button.class, s -> s.withText("Guardar")));
        assertEquals(filas + 1, GridKt._size(grid));
        // poliza reads InicioApp's list, so this also checks the save refreshed that list.
        Polizas nueva = poliza("POL-1");
        assertEquals("Cliente Póliza", nueva.getCliente().getNombrecompleto());
        assertEquals(LocalDate.of(1980, 1, 2), nueva.getCliente().getFechanacimiento());
        assertEquals(79099.0, nueva.getProduccion().getComisiontotal());
        assertEquals("N/A", nueva.getProduccion().getEstadocomision().getCodigo());
        // The row index comes from _findAll because the grid's order is not fixed; the client
        // column reads "document - name".
        assertTrue(GridKt._getFormattedRow(grid, GridKt._findAll(grid).indexOf(nueva)).contains("CP-1 - Cliente Póliza"));

        // A client found by its document
        _click(_get(Button.class, s -> s.withText("Crear")));
        llenarPoliza("POL-2");
        pestana(1);
        // llenarPoliza entered the same document CP-1, so the search loads the client saved with
        // POL-1.
        _click(_get(Button.class, s -> s.withIcon(VaadinIcon.SEARCH)));
        assertEquals("Cliente Póliza", _get(TextField.class, s -> s.withLabel("Nombre Completo:")).getValue());
        _click(_get(Button.class, s -> s.withText("Guardar")));
        // Only one client was added across both policies, confirming POL-2 reused the found
        // client.
        assertEquals(clientes + 1, InicioApp.getLclientes().size());
        assertEquals(nueva.getCliente().getId(), poliza("POL-2").getCliente().getId());

        // Filter, edit and delete
        TextField filtro = _get(TextField.class, s -> s.withPlaceholder("Buscar..."));
        _setValue(filtro, "POL-1");
        assertEquals(1, GridKt._size(grid));
        GridKt._selectRow(grid, 0);
        _click(_get(Button.class, s -> s.withText("Editar")));
        _setValue(_get(TextField.class, s -> s.withLabel("Número de Placa:")), "ABC123");
        _click(_get(Button.class, s -> s.withText("Guardar")));
        assertEquals("ABC123", poliza("POL-1").getPlaca());
        // Editing replaces POL-1 rather than adding a policy: the list holds the two new policies
        // and no more.
        assertEquals(filas + 2, InicioApp.getLpolizas().size());

        // Selected by item rather than row, since the "POL-1" filter does not show POL-2.
        GridKt._select(grid, poliza("POL-2"));
        _click(_get(Button.class, s -> s.withText("Eliminar")));
        // Index 1 is the confirmation's Eliminar; index 0 is the toolbar's.
        _click(_find(Button.class, s -> s.withText("Eliminar")).get(1));
        assertEquals(1, GridKt._size(grid)); // the filter still applies
        _setValue(filtro, "");
        assertEquals(filas + 1, GridKt._size(grid));
        assertTrue(InicioApp.getLpolizas().stream().noneMatch(p -> p.getNumeropoliza().equals("POL-2")));
    }

    @Test
    void documentosDePoliza() { // job 18
        // The policy is posted with a producción record because cargarPolizas and cargarProduccion
        // keep only policies that have one, as soloQuedanLasPolizasConProduccion checks.
        Map<?, ?> poliza = publicar("polizas", Map.of("numeropoliza", "POL-DOC", "fechainiciovigencia", "2024-01-01"));
        publicar("produccion", Map.of("poliza", poliza.get("id"), "primaneta", 1.0, "comisiondespuesimp", 0.0,
                "comisionasesor", 0.0, "comisiontotal", 0.0, "estadocomision", 1, "valorComisionReversada", 0.0));
        InicioApp.cargarPolizas();
        InicioApp.cargarProduccion();
        ingresar("operador", "polizas");
        GridKt._select(_get(Grid.class), poliza("POL-DOC"));
        _click(_get(Button.class, s -> s.withText("Gestionar Archivos")));
        _click(_get(Button.class, s -> s.withText("Agregar")));
        byte[] contenido = {1, 2, 3, 4, 5};
        UploadKt._upload(_get(Upload.class), "soat.pdf", "application/pdf", contenido);
        _setValue(_get(TextField.class, s -> s.withLabel("Tipo:")), "SOAT");
        _setValue(_get(TextArea.class, s -> s.withLabel("Descripción:")), "Seguro obligatorio");
        _click(_get(Button.class, s -> s.withText("Cargar")));

        // Index 1 is the files dialog's grid; index 0 is the policy grid behind it.
        Grid<?> archivos = _find(Grid.class).get(1);
        // The row lists description, type and file name, in that order.
        assertEquals(List.of("Seguro obligatorio", "SOAT", "soat.pdf"), GridKt._getFormattedRow(archivos, 0));
        GridKt._selectRow(archivos, 0);
        // Another dialog listing another policy's files does not change what this one downloads.
        new DocumentospolizaController().getAllDocumentospoliza("OTRA");
        _click(_get(Button.class, s -> s.withText("Descargar")));
        // The link carrying an empty download attribute must serve exactly the five uploaded
        // bytes.
        assertArrayEquals(contenido, DownloadKt._download(_find(Anchor.class, s -> s.withAttribute("download", "")).get(0)));

        // Index 0 is the policy view's Eliminar, index 1 the files dialog's, and index 2 (next
        // line) its confirmation.
        _click(_find(Button.class, s -> s.withText("Eliminar")).get(1));
        _click(_find(Button.class, s -> s.withText("Eliminar")).get(2));
        assertEquals(0, GridKt._size(archivos));
    }

    @Test
    void buscarCliente() {
        Tiposdocumento cc = InicioApp.getLtiposDocumento().stream().filter(t -> t.getCodigo().equals("CC-P")).findFirst().get();
        // The client has only document, name and tipo de documento, with no address, email, phone
        // or birth date.
        publicar("clientes", Map.of("numerodocumento", "CP-9", "nombrecompleto", "Sin Datos", "tipoDocumento", cc));
        InicioApp.cargarClientes();
        ingresar("operador", "polizas");
        _click(_get(Button.class, s -> s.withText("Crear")));
        pestana(1);
        _setValue(_get(TextField.class, s -> s.withLabel("Número de Documento:")), "CP-9");
        // With no tipo de documento chosen no client matches.
        _click(_get(Button.class, s -> s.withIcon(VaadinIcon.SEARCH)));
        // _get fails unless exactly one such text exists, so this line is the assertion.
        _get(com.vaadin.flow.component.Text.class, s -> s.withText("Cliente no encontrado"));
        // A client with no address, email, phone or birth date is found and shown.
        seleccionar("Tipo Doc.:", "CC-P");
        _click(_get(Button.class, s -> s.withIcon(VaadinIcon.SEARCH)));
        assertEquals("Sin Datos", _get(TextField.class, s -> s.withLabel("Nombre Completo:")).getValue());
        // A missing address shows as an empty field.
        assertEquals("", _get(TextField.class, s -> s.withLabel("Dirección:")).getValue());
    }

    @Test
    void polizaSinClienteNiEstadoDeComision() {
        // A policy with no client, and a producción without estadocomision: the row must render
        // and the edit dialog must open without failing.
        Map<?, ?> poliza = publicar("polizas", Map.of("numeropoliza", "POL-SOLA", "fechainiciovigencia", "2024-01-01", "plazocredito", 0));
        publicar("produccion", Map.of("poliza", poliza.get("id"), "primaneta", 2.0, "comisiondespuesimp", 0.0,
                "comisionasesor", 0.0, "comisiontotal", 0.0, "valorComisionReversada", 0.0));
        InicioApp.cargarPolizas();
        InicioApp.cargarProduccion();
        ingresar("operador", "polizas");
        Grid<Polizas> grid = _get(Grid.class);
        int fila = GridKt._findAll(grid).indexOf(poliza("POL-SOLA"));
        assertTrue(GridKt._getFormattedRow(grid, fila).contains("POL-SOLA"));
        GridKt._select(grid, poliza("POL-SOLA"));
        _click(_get(Button.class, s -> s.withText("Editar")));
        // The dialog opened and holds the stored policy number.
        assertEquals("POL-SOLA", _get(TextField.class, s -> s.withLabel("Número de Póliza:")).getValue());
    }

    @Test
    void calcularPideLaPrimaNeta() {
        ingresar("operador", "polizas");
        _click(_get(Button.class, s -> s.withText("Crear")));
        pestana(2);
        _click(_get(Button.class, s -> s.withIcon(VaadinIcon.COIN_PILES)));
        // The message must appear, and the total keeps its initial 0.0 since nothing was
        // calculated.
        _get(com.vaadin.flow.component.Text.class, s -> s.withText("DEBE INGRESAR UN VALOR DE PRIMA NETA"));
        assertEquals(0.0, _get(NumberField.class, s -> s.withLabel("Comisión Total:")).getValue());
    }

    @Test
    void soloQuedanLasPolizasConProduccion() {
        Map<?, ?> con = publicar("polizas", Map.of("numeropoliza", "POL-CON", "fechainiciovigencia", "2024-01-01"));
        publicar("polizas", Map.of("numeropoliza", "POL-SIN", "fechainiciovigencia", "2024-01-01"));
        publicar("produccion", Map.of("poliza", con.get("id"), "primaneta", 5.0, "comisiondespuesimp", 0.0,
                "comisionasesor", 0.0, "comisiontotal", 0.0, "estadocomision", 1));
        InicioApp.cargarPolizas();
        InicioApp.cargarProduccion();
        assertEquals(5.0, poliza("POL-CON").getProduccion().getPrimaneta());
        // The producción's estadocomision, posted as id 1, reads back with code "N/A".
        assertEquals("N/A", poliza("POL-CON").getProduccion().getEstadocomision().getCodigo());
        // POL-SIN has no producción, so it is left out of InicioApp's policy list.
        assertTrue(InicioApp.getLpolizas().stream().noneMatch(p -> p.getNumeropoliza().equals("POL-SIN")));
    }

    /** The basic tab, and the client's document on the client tab. */
    private void llenarPoliza(String numero) {
        // Fills every required combo on the basic tab, switches to the client tab for tipo and
        // document, then returns to tab 0 so callers start from the basic tab.
        _setValue(_get(TextField.class, s -> s.withLabel("Número de Póliza:")), numero);
        _setValue(_get(DatePicker.class, s -> s.withLabel("Fecha de Inicio de Vigencia:")), LocalDate.of(2024, 3, 1));
        seleccionar("Tipo Operación:", "Nuevo-P");
        seleccionar("Producto:", "Todo riesgo-P");
        seleccionar("Ramo:", "Autos-P");
        seleccionar("Aseguradora:", "Segura-P");
        seleccionar("Estado de la Póliza:", "Vigente-P");
        seleccionar("Agencia:", "Norte-P");
        seleccionar("Asesor:", "Asesor-P");
        pestana(1);
        seleccionar("Tipo Doc.:", "CC-P");
        _setValue(_get(TextField.class, s -> s.withLabel("Número de Documento:")), "CP-1");
        pestana(0);
    }

    private static void pestana(int indice) {
        // The tests select a tab before touching the fields on it.
        _get(TabSheet.class).setSelectedIndex(indice);
    }

    private static void seleccionar(String etiqueta, String valor) {
        // Picks the item whose displayed label equals valor, for example "Medellín-P - 05001".
        ComboBoxKt.selectByLabel(_get(ComboBox.class, s -> s.withLabel(etiqueta)), valor, false);
    }

    private static Polizas poliza(String numero) {
        // Throws NoSuchElementException when no cached policy has that number.
        return InicioApp.getLpolizas().stream().filter(p -> p.getNumeropoliza().equals(numero)).findFirst().get();
    }
}
