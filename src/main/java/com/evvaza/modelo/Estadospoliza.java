/*
 * Policy-status catalogue entry shaped like Estadoscomision; the id-only constructor builds a
 * reference whose codigo, descripcion and audit fields stay null until set.
 */
package com.evvaza.modelo;

import jakarta.validation.constraints.NotEmpty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Estadospoliza {

	public Estadospoliza(Integer id) {
		this.id = id;
	}

	private Integer id;

	@NotEmpty
	private String codigo;

	@NotEmpty
	private String descripcion;

	private String fechacreacion;
	private String fechaactualizacion;
	private String usuariocreacion;
	private String usuarioactualizacion;

}
