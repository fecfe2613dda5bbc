/*
 * Lombok data holder for a client, linking to Municipios and Tiposdocumento objects; validation
 * requires a non-empty document number and name plus a document type.
 */
package com.evvaza.modelo;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Clientes {
    private Integer id;
    @NotEmpty
    private String numerodocumento;
    @NotEmpty
    private String nombrecompleto;
    private String numerocontacto;
    @Email
    private String email;
    private String direccion;
    private Municipios municipio;
    @NotNull
    private Tiposdocumento tipoDocumento;
    private LocalDate fechanacimiento;
    private String fechacreacion;
    private String fechaactualizacion;
    private String usuariocreacion;
    private String usuarioactualizacion;

    /**
     * Only id is set; the other fields are null, so validation would fail on the required ones.
     */
    public Clientes(Integer id) {
        this.id = id;
    }

}
