/*
 * Passes policy document records between the web layer and a remote REST API, sending each call
 * with HTTP Basic credentials built from InicioApp. A search by policy number stores the returned
 * list in this controller's field, and a download by id looks only in that stored list, so a
 * search must come first. Saving runs Bean Validation, stamps the audit date and user, and posts
 * only when a file is attached; deleting forwards the id. Outcomes reach the user through
 * PolizasView notifications as well as the HTTP response.
 */
package com.evvaza.controlador;

import com.evvaza.modelo.Documentospoliza;
import com.evvaza.utilitarios.InicioApp;
import com.evvaza.vistas.PolizasView;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.ValidatorFactory;

import java.net.URI;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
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
import org.springframework.web.util.UriComponentsBuilder;

@Controller
@RequestMapping("/Documentospoliza")
public class DocumentospolizaController {

	@Autowired
	private RestTemplate restTemplate;

	/**
	 * Concatenated once when the bean is built with no separator added, so the server address from
	 * InicioApp must already end with a slash; later changes to that address are not seen here.
	 */
	private final String baseUrl = InicioApp.getServidorApi() + "documentospoliza";

	// The list last read by this controller, so each view's downloads search its own list.
	private List<Documentospoliza> ldocumentospoliza = List.of();

	@GetMapping("/documentospoliza")
	public ModelAndView navigateToDocumentospolizaView() {
		return new ModelAndView("forward:/");
	}

	@GetMapping
	@ResponseBody
	public List<Documentospoliza> getAllDocumentospoliza(String numeroPoliza) {

		RestTemplate restTemplate = new RestTemplate();
		// With encode() the template is encoded first and the value strictly on expansion, so a
		// policy number such as A/1 stays one path segment, as A%2F1.
		URI urlDelServicio = UriComponentsBuilder.fromUriString(baseUrl + "/buscarpoliza/{numeroPoliza}")
				.encode().buildAndExpand(numeroPoliza).toUri();
		// Basic credentials are user:password in Base64, using the platform default charset of
		// getBytes(); for user u and password p the header is Basic dTpw.
		String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
		byte[] authHeaderBytes = authHeader.getBytes();
		String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);
		HttpHeaders headers = new HttpHeaders();
		headers.set("Authorization", encodedAuthHeader);
		HttpEntity<String> request = new HttpEntity<>(headers);
		ResponseEntity<List<Documentospoliza>> responseEntity = restTemplate.exchange(urlDelServicio, HttpMethod.GET,
				request, new ParameterizedTypeReference<List<Documentospoliza>>() {
				});
		// Spring controllers are singletons by default, so this replaces the list for every caller
		// and the latest search from anyone decides what can be downloaded.
		ldocumentospoliza = responseEntity.getBody();

		return ldocumentospoliza;
	}

	/**
	 * Matches the first entry with this id in the list from the last search; an id absent from
	 * that list gives 404 even if the API holds it.
	 */
	@GetMapping("/{id}")
	public ResponseEntity<Resource> descargarArchivo(@PathVariable int id) {

		Optional<Documentospoliza> documentoOptional = ldocumentospoliza.stream()
				.filter(docpol -> docpol.getId() == id).findFirst();

		if (documentoOptional.isPresent()) {
			Documentospoliza documento = documentoOptional.get();
			byte[] archivo = documento.getArchivo();
			String nombreArchivo = documento.getNombrecompletoarchivo();

			ByteArrayResource resource = new ByteArrayResource(archivo);

			return ResponseEntity.ok()
					.header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + nombreArchivo + "\"")
					.contentType(MediaType.APPLICATION_OCTET_STREAM).body(resource);
		}

		return ResponseEntity.notFound().build();
	}


	/**
	 * The record is bound from form fields, not a JSON body. Validation must pass and a file must
	 * be attached before anything reaches the API; either failure returns 400.
	 */
	@PostMapping
	public ResponseEntity<?> createOrUpdateDocumentospoliza(Documentospoliza documentospoliza) {
		RestTemplate restTemplate = new RestTemplate();

		StringBuilder mensaje = validarDatos(documentospoliza);

		if (mensaje.isEmpty()) {
			try {
				// Obtener el nombre del usuario logueado
				Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
				String userName = "";
				// With no authentication in the security context this throws, and the catch below
				// turns that into the error notification and a 400.
				userName = authentication.getName();

				// Obtener la fecha actual
				ZoneId zoneId = ZoneId.of("UTC-5");
				// The date uses a fixed UTC-5 offset and is stored as yyyy-MM-dd text, so at 02:00
				// UTC it is still the previous day.
				LocalDate currentDate = LocalDate.now(zoneId);

				// A null id marks a new record and sets creation stamps too; an existing record
				// gets only update stamps, keeping creation values as sent.
				if (documentospoliza.getId() == null) {
					// Establecer la fecha actual y el usuario logueado

					documentospoliza.setFechaactualizacion(currentDate.toString());
					documentospoliza.setUsuarioactualizacion(userName);

					// Nuevo registro
					documentospoliza.setFechacreacion(currentDate.toString());
					documentospoliza.setUsuariocreacion(userName);
				} else {
					// Establecer la fecha actual y el usuario logueado

					documentospoliza.setFechaactualizacion(currentDate.toString());
					documentospoliza.setUsuarioactualizacion(userName);
				}

				// Without a file no request is made and control falls to the 400 below, whose body
				// is empty because validation passed.
				if (documentospoliza.getArchivo() != null) {
					String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
					byte[] authHeaderBytes = authHeader.getBytes();
					String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

					HttpHeaders headers = new HttpHeaders();
					headers.set("Authorization", encodedAuthHeader);

					// Almacenar el objeto usando el método POST
					HttpEntity<Documentospoliza> requestEntity = new HttpEntity<>(documentospoliza, headers);
					restTemplate.exchange(baseUrl, HttpMethod.POST, requestEntity, String.class);

					PolizasView.showNotification("Dato archivo cargado correctamente", false);

					return ResponseEntity.ok("Operación exitosa");
				} else {
					PolizasView.showNotification("Debe seleccionar un archivo", true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Manejar cualquier error que pueda ocurrir durante la operación
				PolizasView.showNotification("NO ES POSIBLE EJECUTAR LA OPERACION", true);
				return ResponseEntity.badRequest().body(mensaje.toString());
			}

			return ResponseEntity.badRequest().body(mensaje.toString());
		} else {
			return ResponseEntity.badRequest().body(mensaje.toString());
		}
	}

	/**
	 * Forwards the id as DELETE and returns an empty 200; call errors are not caught. The stored
	 * search list is unchanged, so the entry stays downloadable until the next search.
	 */
	@DeleteMapping("/{id}")
	@ResponseBody
	public void deleteDocumentospoliza(@PathVariable int id) {
		RestTemplate restTemplate = new RestTemplate();

		String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
		byte[] authHeaderBytes = authHeader.getBytes();
		String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

		HttpHeaders headers = new HttpHeaders();
		headers.set("Authorization", encodedAuthHeader);

		HttpEntity<String> entity = new HttpEntity<>(headers);

		// Realizar la llamada DELETE
		restTemplate.exchange(baseUrl + "/" + id, HttpMethod.DELETE, entity, String.class);

		PolizasView.showNotification("Dato eliminado correctamente", false);
	}

	/**
	 * Shows one notification per violation as path: message and appends hay errores once per
	 * violation, so two violations give the text twice; the caller only tests for emptiness.
	 */
	private StringBuilder validarDatos(Documentospoliza documentoPoliza) {
		StringBuilder mensaje = new StringBuilder("");

		// Crear una instancia de ValidatorFactory y Validator
		ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
		Validator validator = factory.getValidator();

		// Verificar si el objeto cumple con las reglas de validación
		Set<ConstraintViolation<Documentospoliza>> violations = validator.validate(documentoPoliza);
		factory.close();

		if (!violations.isEmpty()) {
			for (ConstraintViolation<Documentospoliza> violation : violations) {
				mensaje.append("hay errores");
				PolizasView.showNotification(violation.getPropertyPath().toString() + ": "
						+ violation.getMessage(), true);
				System.out.println(violation.getPropertyPath().toString() + " - " + violation.getMessage());
			}
		}

		return mensaje;
	}
}
