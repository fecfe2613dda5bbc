/*
 * Drives the cartera and presupuesto screens through Karibu as a user would. It uploads workbooks
 * built in memory by libro and reads back the error text the load dialog shows. Two further tests
 * call the controllers directly to pin down the exact validation messages and their order. The
 * grid and InicioApp's lists are the evidence: a refused load must leave both unchanged, and an
 * accepted one must replace the matching periodo or year.
 */
package com.evvaza;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvaza.controlador.CarteraController;
import com.evvaza.controlador.PresupuestoController;
import com.evvaza.modelo.Cartera;
import com.evvaza.modelo.Presupuesto;
import com.evvaza.utilitarios.InicioApp;
import com.github.mvysny.kaributesting.v10.DownloadKt;
import com.github.mvysny.kaributesting.v10.GridKt;
import com.github.mvysny.kaributesting.v10.UploadKt;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Anchor;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.component.upload.Upload;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/** Jobs 19 and 20, and the rules of their Excel loads. */
class CarteraPresupuestoTest extends PolinovaTest {

    /**
     * Header row of a valid cartera sheet, in the order the missing-column messages list them.
     */
    private static final String[] CARTERA = {"CREDITO", "ESTADO", "DIAS DE MORA", "POLIZA"};
    /**
     * Header row of a valid presupuesto sheet; each data row gives a month, a year and three
     * amounts.
     */
    private static final String[] PRESUPUESTO = {"MES", "AÑO", "COMISION", "NEGOCIOS", "PRIMA"};

    @Test
    void cartera() throws Exception { // job 19
        ingresar("operador", "cartera");
        Grid<Cartera> grid = _get(Grid.class);
        // An empty string means no error area appeared, so the first load of 202401 for Finandina
        // was accepted.
        assertEquals("", cargar(libro("CARTERA", CARTERA, new String[] {"C1", "AL DIA", "0", "P1"}), "202401", "Finandina"));
        cargar(libro("CARTERA", CARTERA, new String[] {"C2", "MORA", "30", "P2"}), "202402", "Finandina");
        // Different periodos accumulate, giving one row each for 202401 and 202402.
        assertEquals(2, GridKt._size(grid));

        // Sheet row index 1 is reported as fila 2, counting from one with the header as fila 1.
        String errores = cargar(libro("CARTERA", CARTERA, new String[] {"", "MORA", "abc", "P3"}), "202401", "Finandina");
        assertTrue(errores.contains("Error al procesar la fila 2 el campo CREDITO esta vacio"), errores);
        assertTrue(errores.contains("Error al procesar en la fila 2 el campo DIAS DE MORA: abc"), errores);
        // Both errors are reported together, and the refused file adds no row.
        assertEquals(2, GridKt._size(grid));
        // A blank cell is refused before anything is deleted.
        errores = cargar(libro("CARTERA", CARTERA, new String[] {" ", "MORA", "1", "P3"}), "202401", "Finandina");
        // The cell holds a single space, which libro writes as a real cell, yet it still counts as
        // empty.
        assertTrue(errores.contains("Error al procesar la fila 2 el campo CREDITO esta vacio"), errores);
        assertEquals(2, GridKt._size(grid));

        // Loading a periodo again replaces it, for that financiera only.
        cargar(libro("CARTERA", CARTERA, new String[] {"C4", "MORA", "5", "P4"}, new String[] {"C5", "AL DIA", "", "P5"}),
                "202401", "Finandina");
        // Same periodo 202402 as C2 but another financiera, so C2 survives.
        cargar(libro("CARTERA", CARTERA, new String[] {"C6", "AL DIA", "0", "P6"}), "202402", "Otra");
        // C1 was replaced by C4 and C5, and C5's absent DIAS DE MORA cell was accepted.
        assertEquals(List.of("C2", "C4", "C5", "C6"), GridKt._findAll(grid).stream().map(Cartera::getCredito).sorted().toList());

        // The toolbar Eliminar opens the delete dialog, whose own Eliminar is the second match
        // found.
        _click(_get(Button.class, s -> s.withText("Eliminar")));
        _setValue(_get(TextField.class, s -> s.withLabel("Periodo:")), "202401");
        // The upper-case FINANDINA still removes the rows loaded as Finandina.
        _setValue(_get(TextField.class, s -> s.withLabel("Financiera:")), "FINANDINA");
        _click(_find(Button.class, s -> s.withText("Eliminar")).get(1));
        // Only 202401 of that financiera goes: C4 and C5 leave, while C2 and C6 stay.
        assertEquals(List.of("C2", "C6"), GridKt._findAll(grid).stream().map(Cartera::getCredito).sorted().toList());

        // The downloaded template must equal the stub byte for byte.
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/FORMATO_CARTERA.xlsx")), formato());
    }

    @Test
    void presupuesto() throws Exception { // job 20
        ingresar("operador", "presupuesto");
        Grid<Presupuesto> grid = _get(Grid.class);
        // A null periodo makes cargar skip the Periodo and Financiera fields; both 2030 month rows
        // load.
        assertEquals("", cargar(libro("PRESUPUESTO", PRESUPUESTO, new String[] {"1", "2030", "100", "3", "1000"},
                new String[] {"2", "2030", "200", "4", "2000"}), null, null));
        // The zero-padded month 01 is accepted, giving three rows.
        cargar(libro("PRESUPUESTO", PRESUPUESTO, new String[] {"01", "2031", "100", "3", "1000"}), null, null);
        assertEquals(3, GridKt._size(grid));

        // Month 13 and a non-numeric COMISION are both reported, and the grid keeps three rows.
        String errores = cargar(libro("PRESUPUESTO", PRESUPUESTO, new String[] {"13", "2030", "x", "3", "1000"}), null, null);
        assertTrue(errores.contains("Error al procesar en la fila 2 el campo MES:13"), errores);
        assertTrue(errores.contains("Error al procesar en la fila 2 el campo COMISION: x"), errores);
        assertEquals(3, GridKt._size(grid));

        // A year loaded again is replaced.
        cargar(libro("PRESUPUESTO", PRESUPUESTO, new String[] {"5", "2030", "$1,500", "7", "9000"}), null, null);
        // The 2030 reload removed months 1 and 2. Periodo is the year followed by a two-digit
        // month, so 2030 and 5 give 203005.
        assertEquals(List.of("203005", "203101"), GridKt._findAll(grid).stream().map(Presupuesto::getPeriodo).sorted().toList());
        // $1,500 is read as 1500.0, so a currency sign and a thousands comma are accepted.
        assertEquals(1500.0, InicioApp.getLpresupuesto().stream().filter(p -> p.getAnio() == 2030).findFirst().get().getComision());

        _click(_get(Button.class, s -> s.withText("Eliminar")));
        // For presupuesto the Periodo field takes a year, so 2031 removes 203101.
        _setValue(_get(TextField.class, s -> s.withLabel("Periodo:")), "2031");
        _click(_find(Button.class, s -> s.withText("Eliminar")).get(1));
        assertEquals(List.of("203005"), GridKt._findAll(grid).stream().map(Presupuesto::getPeriodo).toList());

        assertArrayEquals(Files.readAllBytes(Path.of("stubs/FORMATO_PRESUPUESTO.xlsx")), formato());
    }

    @Test
    void reglasDeLaCargaDeCartera() throws Exception {
        ingresar("operador", "cartera");
        // Called directly, so the test sees the returned message rather than the dialog.
        CarteraController cartera = new CarteraController();
        // A workbook whose only sheet is OTRA is refused, and the message names the expected
        // sheet.
        assertEquals("La hoja 'CARTERA' no existe en el archivo.",
                cartera.createOrUpdateCartera("202403", "F", libro("OTRA", CARTERA)));
        // One missing column gives the singular message.
        assertEquals("Falta la columna:POLIZA en el archivo:",
                cartera.createOrUpdateCartera("202403", "F", libro("CARTERA", new String[] {"CREDITO", "ESTADO", "DIAS DE MORA"})));
        // Two missing columns give the plural message, listing ESTADO then POLIZA.
        assertEquals("Faltan las columnas: ESTADO, POLIZA en el archivo",
                cartera.createOrUpdateCartera("202403", "F", libro("CARTERA", new String[] {"CREDITO", "DIAS DE MORA"})));
        // The empty periodo and the null financiera are both reported, FINANCIERA first, ahead of
        // the row errors.
        String errores = cartera.createOrUpdateCartera("", null, libro("CARTERA", CARTERA,
                new String[] {"C1", "", "-1", ""}, new String[] {"C2", "OK", "1", "P"}));
        // The text starts with a newline, hence the leading empty element after split. Row 2
        // reports POLIZA, ESTADO, then the negative DIAS DE MORA, and the valid row 3 adds
        // nothing.
        assertEquals(List.of("", "No es posible realizar la carga, debe diligenciar el campo FINANCIERA",
                "No es posible realizar la carga, debe diligenciar el campo PERIODO",
                "Error al procesar la fila 2 el campo POLIZA esta vacio",
                "Error al procesar la fila 2 el campo ESTADO esta vacio",
                "Error al procesar en la fila 2 el campo DIAS DE MORA: -1"), List.of(errores.split("\n")));
        // None of the refused calls above, which named 202403, stored a row.
        assertTrue(InicioApp.getLcartera().stream().noneMatch(c -> c.getPeriodo().equals("202403")));
    }

    @Test
    void reglasDeLaCargaDePresupuesto() throws Exception {
        ingresar("operador", "presupuesto");
        PresupuestoController presupuesto = new PresupuestoController();
        // Missing PRIMA gets the same singular message shape as cartera.
        assertEquals("Falta la columna:PRIMA en el archivo:",
                presupuesto.createOrUpdatePresupuesto(libro("PRESUPUESTO", new String[] {"MES", "AÑO", "COMISION", "NEGOCIOS"})));
        String errores = presupuesto.createOrUpdatePresupuesto(libro("PRESUPUESTO", PRESUPUESTO,
                new String[] {"", "1999", "1", "n", "p"}, new String[] {"0", "", "1", "1", "1"}));
        // Row 2 fails on year 1999, the empty month, PRIMA p and NEGOCIOS n, in that order. Row 3
        // fails on the empty year and month 0, so months 0 and 13 are both out of range.
        assertEquals(List.of("", "Error al procesar en la fila 2 el campo AÑO:1999",
                "Error al procesar la fila 2 el campo MES esta vacio",
                "Error al procesar en la fila 2 el campo PRIMA: p",
                "Error al procesar en la fila 2 el campo NEGOCIOS: n",
                "Error al procesar la fila 3 el campo AÑO esta vacio",
                "Error al procesar en la fila 3 el campo MES:0"), List.of(errores.split("\n")));
        // The refused 1999 row was not stored.
        assertTrue(InicioApp.getLpresupuesto().stream().noneMatch(p -> p.getAnio() == 1999));
    }

    /** Opens the load dialog, uploads the file, fills the fields it has, and returns the error list shown. */
    private String cargar(byte[] archivo, String periodo, String financiera) {
        // Crear must be the only such button, since _get fails on zero or several matches.
        _click(_get(Button.class, s -> s.withText("Crear")));
        UploadKt._upload(_get(Upload.class), "carga.xlsx", archivo);
        // Only the cartera dialog is given these two fields.
        if (periodo != null) {
            _setValue(_get(TextField.class, s -> s.withLabel("Periodo:")), periodo);
            _setValue(_get(TextField.class, s -> s.withLabel("Financiera:")), financiera);
        }
        _click(_get(Button.class, s -> s.withText("Cargar")));
        // _find returns an empty list instead of failing, so an accepted load yields an empty
        // string.
        List<TextArea> errores = _find(TextArea.class);
        String texto = errores.isEmpty() ? "" : errores.get(0).getValue();
        if (!errores.isEmpty()) {
            // Cancelar closes the error dialog, so later _get calls find a single Crear, Upload
            // and Cargar.
            _click(_get(Button.class, s -> s.withText("Cancelar")));
        }
        return texto;
    }

    /** Clicks "Descargar Formato" and returns the bytes of the file the browser is sent. */
    private byte[] formato() {
        _click(_get(Button.class, s -> s.withText("Descargar Formato")));
        // The anchor with an empty download attribute serves the file, and _download fetches its
        // resource.
        return DownloadKt._download(_find(Anchor.class, s -> s.withAttribute("download", "")).get(0));
    }

    /** A workbook whose sheet has the header row, then one row per array. */
    static byte[] libro(String hoja, String[] encabezado, String[]... filas) throws Exception {
        // Both resources close on exit, and write must finish before toByteArray is read.
        try (XSSFWorkbook libro = new XSSFWorkbook(); ByteArrayOutputStream salida = new ByteArrayOutputStream()) {
            Sheet sheet = libro.createSheet(hoja);
            // The header becomes sheet row 0 and each array the next row, so filas[0] sits in row
            // 1, which messages call fila 2.
            String[][] todas = new String[filas.length + 1][];
            todas[0] = encabezado;
            System.arraycopy(filas, 0, todas, 1, filas.length);
            for (int i = 0; i < todas.length; i++) {
                Row row = sheet.createRow(i);
                for (int j = 0; j < todas[i].length; j++) {
                    // An empty string leaves the cell absent, which is how the tests model a blank
                    // cell; a single space still creates one.
                    if (!todas[i][j].isEmpty()) {
                        // Every value, even a number such as 30, is written as a text cell.
                        row.createCell(j).setCellValue(todas[i][j]);
                    }
                }
            }
            libro.write(salida);
            return salida.toByteArray();
        }
    }
}
