/*
 * Lombok data holder whose @NotBlank text fields need non-whitespace content to validate, with
 * audit dates and users kept as plain strings.
 */
package com.evvaza.modelo;

import jakarta.validation.constraints.NotBlank;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Cartera {
	private Integer id;
	@NotBlank
	private String credito;
	@NotBlank
	private String estado;
	private Integer diasMora;
	@NotBlank
	private String poliza;
	@NotBlank
	private String financiadora;
	@NotBlank
	private String periodo;
	private String fechacreacion;
	private String fechaactualizacion;
	private String usuariocreacion;
	private String usuarioactualizacion;

	public Cartera(Integer id) {
		this.id = id;
	}

}
