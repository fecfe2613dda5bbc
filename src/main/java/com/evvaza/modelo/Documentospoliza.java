/*
 * Holds one file attached to a policy: policy number, description, type, file names and extension,
 * the raw bytes, and text audit fields. Lombok generates accessors, equality and both standard
 * constructors.
 */
package com.evvaza.modelo;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Documentospoliza {
    private Integer id;
    @NotNull private String nropoliza;
    @NotNull private String descripcion;
    @NotNull private String tipo;
    @NotNull private String nombrecompletoarchivo;
    @NotNull private String nombrearchivo;
    @NotNull private String extensionarchivo;
    @NotEmpty private byte[] archivo;
    private String fechacreacion;
    private String fechaactualizacion;
    private String usuariocreacion;
    private String usuarioactualizacion;

    /**
     * Sets only the id; the other fields stay null.
     */
    public Documentospoliza(Integer id) {
        this.id = id;
    }
}
