/*
 * Adviser record with bank account fields, where only nombre is checked by @NotEmpty. Lombok's
 * all-args constructor takes the fields in declaration order, from id to usuarioactualizacion.
 */
package com.evvaza.modelo;

import jakarta.validation.constraints.NotEmpty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Asesores {

	public Asesores(Integer id) {
		this.id = id;
	}

	private Integer id;

	@NotEmpty
	private String nombre;

	private String telefono;
	private String email;
	private String banco;
	private String nrocuenta;
	private String tipocuenta;

	private String fechacreacion;
	private String fechaactualizacion;
	private String usuariocreacion;
	private String usuarioactualizacion;

}
