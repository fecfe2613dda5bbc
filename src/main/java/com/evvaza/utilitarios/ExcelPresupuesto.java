/*
 * Row model for the "PRESUPUESTO" sheet, bound by column header through Poiji; every column, month
 * and year included, is read as text, so callers must parse numbers themselves.
 */
package com.evvaza.utilitarios;

import com.poiji.annotation.ExcelCellName;
import com.poiji.annotation.ExcelSheet;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@ExcelSheet("PRESUPUESTO")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ExcelPresupuesto {

    @ExcelCellName("MES")
    private String mes;

    @ExcelCellName("AÑO")
    private String anio;

    @ExcelCellName("COMISION")
    private String comision;

    @ExcelCellName("NEGOCIOS")
    private String negocios;

    @ExcelCellName("PRIMA")
    private String prima;
}
