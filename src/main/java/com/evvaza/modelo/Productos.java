/*
 * Product record checked by Jakarta validation, with Lombok generating accessors, equality, and
 * the full and empty constructors.
 */
package com.evvaza.modelo;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Productos {

	/**
	 * Sets only the id, so nombre, observaciones and ramo stay null and such an instance fails
	 * validation as it stands.
	 */
	public Productos(Integer id) {
		this.id = id;
	}

	private Integer id;

	@NotEmpty
	private String nombre;

	@NotEmpty
	private String observaciones;
	
	@NotNull
	private Ramos ramo;
	
	private String fechacreacion;
	private String fechaactualizacion;
	private String usuariocreacion;
	private String usuarioactualizacion;

}
