/*
 * Application user: identity fields validated as non-empty, a BCrypt password hash, an estado in
 * which INACTIVO blocks sign-in, and the assigned roles.
 */
package com.evvaza.modelo;

import jakarta.validation.constraints.NotEmpty;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Usuarios {

	public Usuarios(Integer id) {
		this.id = id;
	}

	private Integer id;

	@NotEmpty
	private String numerodocumento;

	@NotEmpty
	private String nombre;

	@NotEmpty
	private String usuario;

	private String email;
	private String estado;
	private String password;
	private byte[] profilePicture;
	/**
	 * Starts empty through the no-args and id constructors, but the all-args constructor stores
	 * whatever list it is given.
	 */
	private List<Roles> roles = new ArrayList<>();

	private String fechacreacion;
	private String fechaactualizacion;
	private String usuariocreacion;
	private String usuarioactualizacion;

}
