/*
 * Passes commission-state records between the web layer and a remote REST API using HTTP Basic
 * credentials from InicioApp. Reads come from the list InicioApp holds rather than from the API,
 * and each successful save or delete calls InicioApp.cargarEstadoscomision() so that list is
 * reloaded. Saving runs Bean Validation, then stamps audit date and user before posting. Outcomes
 * appear through EstadosComisionView notifications and the HTTP status.
 */
package com.evvaza.controlador;

import com.evvaza.modelo.Estadoscomision;
import com.evvaza.utilitarios.InicioApp;
import com.evvaza.vistas.EstadosComisionView;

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
import org.springframework.beans.factory.annotation.Value;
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
@RequestMapping("/estadosComision")
public class EstadoscomisionController {

	@Autowired
	private RestTemplate restTemplate;

	@Value("${servidorApi}")
	private String servidorApi;

	/**
	 * Built once from InicioApp's server address with no separator added; POST goes to this URL
	 * and DELETE to this URL plus /id.
	 */
	private final String baseUrl = InicioApp.getServidorApi() + "estadoscomision";

	@GetMapping("/estadoscomision")
	public ModelAndView navigateToEstadosComisionView() {
		return new ModelAndView("forward:/");
	}

	/**
	 * Returns InicioApp's held list without calling the API, so it shows the data as of the last
	 * reload.
	 */
	@GetMapping
	@ResponseBody
	public List<Estadoscomision> getAllEstadoscomision() {
	    return InicioApp.getLestadosComision();
	}

	/**
	 * Fields bind from the form; a validation failure returns 400 with the hay errores text, and a
	 * failure after validation returns 400 with an empty body.
	 */
	@PostMapping
	public ResponseEntity<?> createOrUpdateEstadoscomision(Estadoscomision estadosComision) {

		RestTemplate restTemplate = new RestTemplate();

		StringBuilder mensaje = validarDatos(estadosComision);

		if (mensaje.isEmpty()) {
			try {
				Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
				String userName = "";

				// A missing authentication makes this throw, which ends in the catch below.
				userName = authentication.getName();

				ZoneId zoneId = ZoneId.of("UTC-5");
				// Fixed UTC-5 offset stored as yyyy-MM-dd text; at 02:00 UTC this is still the
				// previous day.
				LocalDate currentDate = LocalDate.now(zoneId);

				// A null id means a new record, so creation stamps are set as well; otherwise only
				// the update stamps change.
				if (estadosComision.getId() == null) {

					estadosComision.setFechaactualizacion(currentDate.toString());
					estadosComision.setUsuarioactualizacion(userName);

					// Nuevo registro
					estadosComision.setFechacreacion(currentDate.toString());
					estadosComision.setUsuariocreacion(userName);
				} else {
					estadosComision.setFechaactualizacion(currentDate.toString());
					estadosComision.setUsuarioactualizacion(userName);
				}

				String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();

				byte[] authHeaderBytes = authHeader.getBytes();
				String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

				HttpHeaders headers = new HttpHeaders();
				headers.set("Authorization", encodedAuthHeader);

				// Enviar el objeto a la API mediante POST y recargar la lista
				HttpEntity<Estadoscomision> requestEntity = new HttpEntity<>(estadosComision, headers);
				// The reload runs only after the POST returns, so a rejected POST leaves the held
				// list as it was; if the POST succeeds but the reload throws, the catch still
				// reports failure though the record was saved.
				restTemplate.exchange(baseUrl, HttpMethod.POST, requestEntity, String.class);
				InicioApp.cargarEstadoscomision();

				EstadosComisionView.showNotification("Dato almacenado correctamente",false);

				return ResponseEntity.ok("Operación exitosa");
			} catch (Exception e) {
				e.printStackTrace();
				// Manejar cualquier error que pueda ocurrir durante la operación
				EstadosComisionView.showNotification("NO ES POSIBLE EJECUTAR LA OPERACION",true);
				return ResponseEntity.badRequest().body(mensaje.toString());
			}
		}else {
			return ResponseEntity.badRequest().body(mensaje.toString());
		}

	}

	/**
	 * Sends DELETE, then reloads the held list and notifies; an exception from either call is not
	 * caught and skips the notification.
	 */
	@DeleteMapping("/{id}")
	@ResponseBody
	public void deleteEstadoscomision(@PathVariable int id) {
		RestTemplate restTemplate = new RestTemplate();

		String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
		byte[] authHeaderBytes = authHeader.getBytes();
		String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

		HttpHeaders headers = new HttpHeaders();
		headers.set("Authorization", encodedAuthHeader);

		HttpEntity<String> entity = new HttpEntity<>(headers);

		// Realizar la llamada DELETE
		restTemplate.exchange(baseUrl + "/" + id, HttpMethod.DELETE, entity, String.class);
		InicioApp.cargarEstadoscomision();
		EstadosComisionView.showNotification("Dato eliminado correctamente",false);
	}

	/**
	 * Validates with a fresh factory against the constraints on Estadoscomision, notifying path:
	 * message for each violation and appending hay errores once per violation.
	 */
	private StringBuilder validarDatos(Estadoscomision estadoComision) {
		StringBuilder mensaje = new StringBuilder("");

		// Crear una instancia de ValidatorFactory y Validator
		ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
		Validator validator = factory.getValidator();

		// Verificar si el objeto cumple con las reglas de validación
		Set<ConstraintViolation<Estadoscomision>> violations = validator.validate(estadoComision);
		factory.close();

		if (!violations.isEmpty()) {
			for (ConstraintViolation<Estadoscomision> violation : violations) {
				mensaje.append("hay errores");
				EstadosComisionView.showNotification(violation.getPropertyPath().toString() + ": "
					    + violation.getMessage(), true);
				System.out.println(violation.getPropertyPath().toString() + " - " + violation.getMessage());
			}
		}

		return mensaje;
	}

}
