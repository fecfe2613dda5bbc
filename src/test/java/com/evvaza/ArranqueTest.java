/*
 * Checks the console text in consolaDeCarga for one load line per list, a roles count of 22, and
 * no error line.
 */
package com.evvaza;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ArranqueTest extends PolinovaTest {

    // Job 1: after its wait, the start loads every list from the API and prints no error.
    @Test
    void cargaTodasLasListas() {
        for (String lista : new String[] {"Agencias", "roles", "usuarios", "Tipos Documento", "Tipos Operacion",
                "Aseguradoras", "Estados Comisión", "Estados Póliza", "Municipios", "Productos", "Ramos", "Asesores",
                "Clientes", "Polizas", "Produccion", "Cartera", "Presupuesto"}) {
            // The list name is the failure message, so a failure names the list that did not
            // report.
            assertTrue(consolaDeCarga.contains("Cargados " + lista + ":"), lista);
        }
        // Besides loading, the roles list must report 22 entries.
        assertTrue(consolaDeCarga.contains("Cargados roles:22"));
        assertFalse(consolaDeCarga.contains("error:"));
    }
}
