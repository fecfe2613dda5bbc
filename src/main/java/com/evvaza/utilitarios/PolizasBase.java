/*
 * Lombok data holder for a policy whose required fields are marked with Bean Validation; cliente,
 * ramo, producto and the other references are held as Integer values.
 */
package com.evvaza.utilitarios;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PolizasBase {

    private Integer id;

    /**
     * NotEmpty rejects both null and the empty string.
     */
    @NotEmpty
    private String numeropoliza;

    @NotNull
    private LocalDate fechainiciovigencia;

    private String placa;
    private String numerocredito;
    /**
     * A primitive int, so it defaults to 0 and can never be null, unlike the Integer fields.
     */
    private int plazocredito;

    @NotNull
    private Integer cliente;

    @NotNull
    private Integer ramo;

    @NotNull
    private Integer producto;

    @NotNull
    private Integer aseguradora;

    @NotNull
    private Integer asesor;

    @NotNull
    private Integer estadopoliza;

    private Integer agencia;
    private Integer encargado;

    @NotNull
    private Integer tipooperacion;
    private Integer produccion;
    private String fechacreacion;
    private String fechaactualizacion;
    private String usuariocreacion;
    private String usuarioactualizacion;

    public PolizasBase(Integer id) {
        this.id = id;
    }
}
