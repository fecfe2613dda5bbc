/*
 * Insurance line record whose all-args constructor order is id, nombre, descripcion, then the four
 * audit strings, as in new Ramos(null, "Hogar-T", "Vivienda", null, null, null, null).
 */
package com.evvaza.modelo;

import jakarta.validation.constraints.NotEmpty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Ramos {

	public Ramos(Integer id) {
		this.id = id;
	}

	private Integer id;

	@NotEmpty
	private String nombre;

	@NotEmpty
	private String descripcion;

	private String fechacreacion;
	private String fechaactualizacion;
	private String usuariocreacion;
	private String usuarioactualizacion;

}
