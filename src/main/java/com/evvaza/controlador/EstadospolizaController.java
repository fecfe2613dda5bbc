/*
 * Passes policy-state records between the web layer and a remote REST API, authenticating each
 * call with HTTP Basic credentials from InicioApp. The list served to readers is the one InicioApp
 * holds, and InicioApp.cargarEstadospoliza() reloads it after each successful save or delete. A
 * save must pass Bean Validation before it is stamped with date and user and posted.
 * EstadosPolizaView notifications report each outcome alongside the HTTP status.
 */
package com.evvaza.controlador;

import com.evvaza.modelo.Estadospoliza;
import com.evvaza.utilitarios.InicioApp;
import com.evvaza.vistas.EstadosPolizaView;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.ValidatorFactory;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/estadosPoliza")
public class EstadospolizaController {

	@Autowired
	private RestTemplate restTemplate;

	/**
	 * The path segment estadosPoliza is used exactly as written, and no slash is added between it
	 * and the server address.
	 */
	private final String baseUrl = InicioApp.getServidorApi() + "estadosPoliza";

	/**
	 * Mapped under the class prefix as /estadosPoliza/tiposoperacion; it forwards on the server to
	 * the root path.
	 */
	@GetMapping("/tiposoperacion")
	public ModelAndView navigateToEstadosPolizaView() {
		return new ModelAndView("forward:/");
	}

	@GetMapping
	@ResponseBody
	public List<Estadospoliza> getAllEstadospoliza() {
		// Served from InicioApp without an API call, so it reflects the last reload.
		return InicioApp.getLestadospoliza();
	}

	@PostMapping
	public ResponseEntity<?> createOrUpdateEstadospoliza(Estadospoliza estadosPoliza) {
		// A new RestTemplate per call, so settings on the injected bean do not reach these
		// requests.
		RestTemplate restTemplate = new RestTemplate();

		StringBuilder mensaje = validarDatos(estadosPoliza);

		if (mensaje.isEmpty()) {
			try {
				Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
				String userName = "";

				// Throws when no authentication is present, sending control to the catch.
				userName = authentication.getName();

				ZoneId zoneId = ZoneId.of("UTC-5");
				// Dates come from a fixed UTC-5 offset as yyyy-MM-dd, so near midnight UTC they
				// can be a day behind UTC.
				LocalDate currentDate = LocalDate.now(zoneId);

				// Only a new record, with null id, receives creation stamps; updates keep the
				// creation values the client sent.
				if (estadosPoliza.getId() == null) {
					// Establecer la fecha actual y el usuario logueado
					estadosPoliza.setFechaactualizacion(currentDate.toString());
					estadosPoliza.setUsuarioactualizacion(userName);

					// Nuevo registro
					estadosPoliza.setFechacreacion(currentDate.toString());
					estadosPoliza.setUsuariocreacion(userName);
				} else {
					// Establecer la fecha actual y el usuario logueado
					estadosPoliza.setFechaactualizacion(currentDate.toString());
					estadosPoliza.setUsuarioactualizacion(userName);
				}

				String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();

				byte[] authHeaderBytes = authHeader.getBytes();
				String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

				HttpHeaders headers = new HttpHeaders();
				headers.set("Authorization", encodedAuthHeader);

				// Enviar el objeto a la API mediante POST y recargar la lista
				HttpEntity<Estadospoliza> requestEntity = new HttpEntity<>(estadosPoliza, headers);
				// The reload follows the POST so the held list includes the saved row; an error
				// status from the API throws before the reload runs.
				restTemplate.exchange(baseUrl, HttpMethod.POST, requestEntity, String.class);
				InicioApp.cargarEstadospoliza();

				EstadosPolizaView.showNotification("Dato almacenado correctamente",false);

				return ResponseEntity.ok("Operación exitosa");
			} catch (Exception e) {
				e.printStackTrace();
				// Manejar cualquier error que pueda ocurrir durante la operación
				EstadosPolizaView.showNotification("NO ES POSIBLE EJECUTAR LA OPERACION",true);
				// The try runs only after validation passed, so mensaje is empty and the 400
				// carries no text.
				return ResponseEntity.badRequest().body(mensaje.toString());
			}
		} else {
			return ResponseEntity.badRequest().body(mensaje.toString());
		}
	}

	/**
	 * Returns an empty 200 on success; exceptions from the DELETE or the reload propagate uncaught
	 * and skip the notification.
	 */
	@DeleteMapping("/{id}")
	@ResponseBody
	public void deleteEstadospoliza(@PathVariable int id) {
		RestTemplate restTemplate = new RestTemplate();

		String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
		byte[] authHeaderBytes = authHeader.getBytes();
		String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

		HttpHeaders headers = new HttpHeaders();
		headers.set("Authorization", encodedAuthHeader);

		HttpEntity<String> entity = new HttpEntity<>(headers);

		// Realizar la llamada DELETE
		restTemplate.exchange(baseUrl + "/" + id, HttpMethod.DELETE, entity, String.class);
		InicioApp.cargarEstadospoliza();
		EstadosPolizaView.showNotification("Dato eliminado correctamente",false);
	}

	/**
	 * Each violation adds one notification, path: message, and one hay errores to the result; an
	 * empty result means the record passed.
	 */
	private StringBuilder validarDatos(Estadospoliza estadoPoliza) {
		StringBuilder mensaje = new StringBuilder("");

		// Crear una instancia de ValidatorFactory y Validator
		ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
		Validator validator = factory.getValidator();

		// Verificar si el objeto cumple con las reglas de validación
		Set<ConstraintViolation<Estadospoliza>> violations = validator.validate(estadoPoliza);
		factory.close();

		if (!violations.isEmpty()) {
			for (ConstraintViolation<Estadospoliza> violation : violations) {
				mensaje.append("hay errores");
				EstadosPolizaView.showNotification(violation.getPropertyPath().toString() + ": "
					    + violation.getMessage(), true);
				System.out.println(violation.getPropertyPath().toString() + " - " + violation.getMessage());
			}
		}

		return mensaje;
	}
}
