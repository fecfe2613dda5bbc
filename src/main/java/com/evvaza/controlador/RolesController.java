/*
 * Exposes the role list cached in InicioApp as JSON, plus a forward to the root view; no write
 * operations are defined here.
 */
package com.evvaza.controlador;

import com.evvaza.modelo.Roles;
import com.evvaza.utilitarios.InicioApp;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/Roles")
public class RolesController {

	/**
	 * Resolved from the usuarioApi property when the bean is created; with no default given, a
	 * missing property stops creation.
	 */
	@Value("${usuarioApi}")
	private String usuarioApi;

	@Value("${passwordApi}")
	private String passwordApi;	

	@Autowired
	private RestTemplate restTemplate;
	private final String baseUrl = InicioApp.getServidorApi() + "roles";

	@GetMapping("/roles")
	public ModelAndView navigateToRolesView() {
		return new ModelAndView("forward:/");
	}

	@GetMapping
	@ResponseBody
	public List<Roles> getAllRoles() {
	    // Served from the cache without contacting the remote API.
	    return InicioApp.getLroles();
	}	

}
