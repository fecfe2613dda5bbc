/*
 * Holds one insurance policy: number, start date, credit data, and references to the client, line,
 * product, insurer, advisor, status, operation type and related records. Only getters, setters and
 * constructors are generated, so equality is by object identity.
 */
package com.evvaza.modelo;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

import java.time.LocalDate;

@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class Polizas {
    private Integer id;

    @NotEmpty
    private String numeropoliza;

    @NotNull
    private LocalDate fechainiciovigencia;

    private String placa;
    private String numerocredito;
    private Integer plazocredito;

    @NotNull
    private Clientes cliente;

    @NotNull
    private Ramos ramo;

    @NotNull
    private Productos producto;

    @NotNull
    private Aseguradoras aseguradora;

    @NotNull
    private Asesores asesor;

    @NotNull
    private Estadospoliza estadopoliza;

    /**
     * Agency and the second advisor reference, the one in charge, are optional.
     */
    private Agencias agencia;

    private Asesores encargado;

    @NotNull
    private Tiposoperacion tipooperacion;

    private Produccion produccion;

    private String fechacreacion;
    private String fechaactualizacion;
    private String usuariocreacion;
    private String usuarioactualizacion;

    /**
     * Sets only the id, leaving the required references null.
     */
    public Polizas(Integer id) {
        this.id = id;
    }

}
