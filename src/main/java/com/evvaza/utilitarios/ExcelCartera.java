/*
 * Row model for the "CARTERA" sheet: Poiji matches each field to the column whose header carries
 * the annotated name, and Lombok supplies accessors and both constructors.
 */
package com.evvaza.utilitarios;

import com.poiji.annotation.ExcelCellName;
import com.poiji.annotation.ExcelSheet;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@ExcelSheet("CARTERA")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ExcelCartera {

    @ExcelCellName("CREDITO")
    private String credito;

    @ExcelCellName("ESTADO")
    private String estado;

    @ExcelCellName("DIAS DE MORA")
    private String diasMora;

    @ExcelCellName("POLIZA")
    private String poliza;

    /**
     * Replaces Lombok's generated toString; values are appended as they are, so a null field
     * prints as null.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ExcelCarteraWiipo{");
        sb.append("credito=").append(credito);
        sb.append(", estado=").append(estado);
        sb.append(", diasMora=").append(diasMora);
        sb.append(", poliza=").append(poliza);
        sb.append('}');
        return sb.toString();
    }

}
