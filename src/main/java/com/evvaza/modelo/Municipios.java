/*
 * Holds one municipality: code, city name, department name, and audit fields stored as plain
 * strings. Lombok generates accessors, equality and constructors, while the class writes its own
 * toString.
 */
package com.evvaza.modelo;

import jakarta.validation.constraints.NotEmpty;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Municipios {

    private Integer id;
    @NotEmpty
    private String codigo;
    @NotEmpty
    private String nombreciudad;
    @NotEmpty
    private String nombredepartamento;
    private String fechacreacion;
    private String fechaactualizacion;
    private String usuariocreacion;
    private String usuarioactualizacion;

    /**
     * Builds an instance carrying only the id, so the required text fields are null and would fail
     * validation.
     */
    public Municipios(Integer id) {
        this.id = id;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Municipios{");
        sb.append("id=").append(id);
        sb.append(", codigo=").append(codigo);
        sb.append(", nombreciudad=").append(nombreciudad);
        sb.append(", nombredepartamento=").append(nombredepartamento);
        sb.append(", fechacreacion=").append(fechacreacion);
        sb.append(", fechaactualizacion=").append(fechaactualizacion);
        sb.append(", usuariocreacion=").append(usuariocreacion);
        sb.append(", usuarioactualizacion=").append(usuarioactualizacion);
        sb.append('}');
        return sb.toString();
    }

}
