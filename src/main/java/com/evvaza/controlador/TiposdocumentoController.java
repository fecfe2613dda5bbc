/*
 * Handles the document type screens' requests. Reads return the list cached in InicioApp, while
 * creates, updates and deletes are forwarded to the remote API's tiposdocumento resource using
 * HTTP Basic credentials from InicioApp. Saving runs Bean Validation in validarDatos, sets the
 * audit user and date, posts the record, reloads the cache via cargarTiposDocumentos and notifies
 * through TiposDocumentoView. Deleting calls the API, then reloads and notifies in that same
 * order.
 */
package com.evvaza.controlador;

import com.evvaza.modelo.Tiposdocumento;
import com.evvaza.utilitarios.InicioApp;
import com.evvaza.vistas.TiposDocumentoView;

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
@RequestMapping("/tiposDocumento")
public class TiposdocumentoController {

	@Autowired
	private RestTemplate restTemplate;
	/**
	 * Fixed at construction from the server address InicioApp holds then, so that address must be
	 * set before this bean exists and is not re-read afterwards.
	 */
	private final String baseUrl = InicioApp.getServidorApi() + "tiposdocumento";

	@GetMapping("/tiposdocumento")
	public ModelAndView navigateToTiposDocumentoView() {
		// Forwards internally to the root path, leaving the browser URL as requested.
		return new ModelAndView("forward:/");
	}

	@GetMapping
	@ResponseBody
	public List<Tiposdocumento> getAllTiposdocumento() {
	    // Returns the cached list as JSON without a remote call; it is refreshed only by
	    // cargarTiposDocumentos after a write.
	    return InicioApp.getLtiposDocumento();
	}

	@PostMapping
	public ResponseEntity<?> createOrUpdateTiposdocumento(Tiposdocumento tiposDocumento) {

		RestTemplate restTemplate = new RestTemplate();
		// se hacen las diversas validaciones de datos
		StringBuilder mensaje = validarDatos(tiposDocumento);

		// validarDatos appends text for every violation, so the save runs only when the builder
		// stays empty.
		if (mensaje.isEmpty()) {
			try {

				// obtiene el usuario en sesion
				Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
				String userName = "";
				// Throws when the security context holds no authentication; the catch below then
				// returns 400.
				userName = authentication.getName();

				// obtener la fecha actual
				ZoneId zoneId = ZoneId.of("UTC-5");
				// The current day at the fixed UTC-5 offset, stored as yyyy-MM-dd text through
				// LocalDate.toString.
				LocalDate currentDate = LocalDate.now(zoneId);

				// configuracion del usuario y fecha de actualizacion
				if (tiposDocumento.getId() == null) {
					// nuevo registro
					tiposDocumento.setFechaactualizacion(currentDate.toString());
					tiposDocumento.setUsuarioactualizacion(userName);
					tiposDocumento.setFechacreacion(currentDate.toString());
					// A record with no id is new and receives identical creation and update
					// stamps.
					tiposDocumento.setUsuariocreacion(userName);

				} else {
					// actualizacion de registro
					tiposDocumento.setFechaactualizacion(currentDate.toString());
					// For an existing record only the update stamps are set; the creation fields
					// keep their request values.
					tiposDocumento.setUsuarioactualizacion(userName);

				}

				// Autenticacion HTTP Basic Auth
				String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
				// Uses the platform default charset; Base64 of user:password, so a:b gives Basic
				// YTpi.
				byte[] authHeaderBytes = authHeader.getBytes();
				String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);
				HttpHeaders headers = new HttpHeaders();
				headers.set(HttpHeaders.AUTHORIZATION, encodedAuthHeader);

				// grabacion del registro
				HttpEntity<Tiposdocumento> requestEntity = new HttpEntity<>(tiposDocumento, headers);
			    // One POST URL serves both create and update, the id travelling in the body; a 4xx
			    // or 5xx reply throws under the default error handler and skips the reload.
			    restTemplate.exchange(baseUrl, HttpMethod.POST, requestEntity, String.class);
			    
			    //actualizar la configuracion general
			    InicioApp.cargarTiposDocumentos();
			    
			    //mostrar el mensaje de la operacion
			    TiposDocumentoView.showNotification("Dato almacenado correctamente", false);
			    // The cache reload precedes this reply, so the next list request includes the
			    // change.
			    return ResponseEntity.ok("Operación exitosa");
			} catch (Exception e) {
				// Reached on any failure in the user lookup, the remote call or the reload; the
				// trace is printed and an error notification shown.
				e.printStackTrace();
				//mensaje de error
				TiposDocumentoView.showNotification("NO ES POSIBLE EJECUTAR LA OPERACION", true);
				//se retorna un error
				return ResponseEntity.badRequest().body(mensaje.toString());				
			}

		}else {
			//se retorna un error de validacion
			return ResponseEntity.badRequest().body(mensaje.toString());
		}
	}

	/**
	 * Without a catch, a failing remote call propagates and skips both the reload and the
	 * notification; a successful delete returns an empty 200.
	 */
	@DeleteMapping("/{id}")
	@ResponseBody
	public void deleteTiposdocumento(@PathVariable int id) {

		RestTemplate restTemplate = new RestTemplate();

		// Autenticacion HTTP Basic Auth
		String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
		byte[] authHeaderBytes = authHeader.getBytes();
		String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);
		HttpHeaders headers = new HttpHeaders();
		headers.set(HttpHeaders.AUTHORIZATION, encodedAuthHeader);

		// The DELETE sends just the auth header, aimed at baseUrl plus / and the id, so id 3
		// targets baseUrl/3.
		HttpEntity<String> entity = new HttpEntity<>(headers);

		// eliminacion del registro
		restTemplate.exchange(baseUrl + "/" + id, HttpMethod.DELETE, entity, String.class);

		//actualizar la configuracion general
		InicioApp.cargarTiposDocumentos();
		
        //mostrar el mensaje de la operacion
		TiposDocumentoView.showNotification("Dato eliminado correctamente", false);
		
	}

	/**
	 * Empty result means the object met every constraint; otherwise the fixed text is appended
	 * once per violation and each violation raises an error notification showing property path and
	 * message.
	 */
	private StringBuilder validarDatos(Tiposdocumento tipodocumento) {

		// validar campos requeridos
		StringBuilder mensaje = new StringBuilder("");

        // A new factory is built on every call and closed once the object is validated.
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        Validator validator = factory.getValidator();

        Set<ConstraintViolation<Tiposdocumento>> violations = validator.validate(tipodocumento);
        // The violation set is already built, so reading it after closing the factory works.
        factory.close();
        if (!violations.isEmpty()) {
            // HAY ERRORES
            for (ConstraintViolation<Tiposdocumento> violation : violations) {
            	mensaje.append("hay errores");
            	TiposDocumentoView.showNotification(violation.getPropertyPath().toString() + ": " + violation.getMessage(),true);
            	System.out.println(violation.getPropertyPath().toString() + " - " + violation.getMessage());
            }
        }
		
		// Only its emptiness decides the flow; its text becomes the 400 body.
		return mensaje;

	}

}
