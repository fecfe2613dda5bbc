/*
 * Role record whose nombre becomes a granted Spring Security role at sign-in; unlike the other
 * records it has no validation constraints.
 */
package com.evvaza.modelo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Roles {

	public Roles(Integer id) {
		this.id = id;
	}

	private Integer id;

	private String nombre;

	private String fechacreacion;
	private String fechaactualizacion;
	private String usuariocreacion;
	private String usuarioactualizacion;

}
