/*
 * Holds one production record as a serializable bean: policy reference, premium, commission
 * amounts, collection dates, commission status and audit strings. Lombok generates accessors,
 * equals, hashCode, toString and the empty and all-field constructors.
 */
package com.evvaza.utilitarios;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ProduccionBase implements Serializable {
    private Integer id;
    private Integer poliza;
    @NotNull
    private Double primaneta;
    @NotNull
    private Double comisiondespuesimp;
    @NotNull
    private Double comisionasesor;
    @NotNull
    private Double comisiontotal;
    private LocalDate fecharecaudo;    
    private LocalDate fechaestimadarecaudo;
    @NotNull
    private Integer estadocomision;
    private Double valorComisionReversada;
    private String fechacreacion;
    private String fechaactualizacion;
    private String usuariocreacion;
    private String usuarioactualizacion;

    public ProduccionBase(Integer id) {
        this.id = id;
    }
}
