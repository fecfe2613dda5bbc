/*
 * Handles the ramos screens' requests. Listing is answered from the InicioApp cache, while saves
 * and deletes are sent to the remote API's ramos resource with HTTP Basic credentials from
 * InicioApp. A save validates the object with Bean Validation in validarDatos, stamps the audit
 * user and date, and posts it. After that it reloads the cache through cargarRamos and notifies
 * through RamosView, and deletes use the same remote call, reload and notify order.
 */
package com.evvaza.controlador;

import com.evvaza.modelo.Ramos;
import com.evvaza.utilitarios.InicioApp;
import com.evvaza.vistas.RamosView;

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
@RequestMapping("/Ramos")
public class RamosController {

	@Autowired
	private RestTemplate restTemplate;
	/**
	 * Computed once at construction from InicioApp's server address, which therefore must be set
	 * before this controller is created.
	 */
	private final String baseUrl = InicioApp.getServidorApi() + "ramos";

	@GetMapping("/ramos")
	public ModelAndView navigateToRamosView() {
		// An internal forward to the root path; the browser address does not change.
		return new ModelAndView("forward:/");
	}

	@GetMapping
	@ResponseBody
	public List<Ramos> getAllRamos() {
	    // Returns the cached list as JSON with no remote call; it changes only after cargarRamos
	    // reloads it.
	    return InicioApp.getLramos();
	}

	/**
	 * The record is bound from request parameters, not from a JSON body; replies are 200 with a
	 * fixed text or 400.
	 */
	@PostMapping
	public ResponseEntity<?> createOrUpdateRamos(Ramos ramos) {

		RestTemplate restTemplate = new RestTemplate();
		// se hacen las diversas validaciones de datos
		StringBuilder mensaje = validarDatos(ramos);

		// Only an empty builder, meaning no violations, lets the record be sent.
		if (mensaje.isEmpty()) {
			try {

				// obtiene el usuario en sesion
				Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
				String userName = "";
				// A missing authentication makes this throw, and the catch below then answers 400.
				userName = authentication.getName();

				// obtener la fecha actual
				ZoneId zoneId = ZoneId.of("UTC-5");
				// The day is computed at the fixed UTC-5 offset and stored as yyyy-MM-dd text.
				LocalDate currentDate = LocalDate.now(zoneId);

				// configuracion del usuario y fecha de actualizacion
				if (ramos.getId() == null) {
					// nuevo registro
					ramos.setFechaactualizacion(currentDate.toString());
					ramos.setUsuarioactualizacion(userName);
					ramos.setFechacreacion(currentDate.toString());
					// A null id marks a new record, which gets matching creation and update
					// stamps.
					ramos.setUsuariocreacion(userName);

				} else {
					// actualizacion de registro
					ramos.setFechaactualizacion(currentDate.toString());
					// An update touches only the update stamps; creation values stay as received.
					ramos.setUsuarioactualizacion(userName);

				}

				// Autenticacion HTTP Basic Auth
				String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
				// Encoded with the platform default charset; user:password in Base64, so a:b
				// becomes Basic YTpi.
				byte[] authHeaderBytes = authHeader.getBytes();
				String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);
				HttpHeaders headers = new HttpHeaders();
				headers.set(HttpHeaders.AUTHORIZATION, encodedAuthHeader);

				// grabacion del registro
				HttpEntity<Ramos> requestEntity = new HttpEntity<>(ramos, headers);
			    // Create and update share this POST; an error status throws under the default
			    // handler, so the reload and success message below are skipped.
			    restTemplate.exchange(baseUrl, HttpMethod.POST, requestEntity, String.class);
			    
			    //actualizar la configuracion general
			    InicioApp.cargarRamos();
			    
			    //mostrar el mensaje de la operacion
			    RamosView.showNotification("Dato almacenado correctamente", false);
			    // Sent after the cache reload, so the list endpoint already shows the change.
			    return ResponseEntity.ok("Operación exitosa");
			} catch (Exception e) {
				// Collects any failure from the user lookup, the remote call or the reload, prints
				// it and shows an error notification.
				e.printStackTrace();
				//mensaje de error
				RamosView.showNotification("NO ES POSIBLE EJECUTAR LA OPERACION", true);
				//se retorna un error
				return ResponseEntity.badRequest().body(mensaje.toString());				
			}

		}else {
			//se retorna un error de validacion
			return ResponseEntity.badRequest().body(mensaje.toString());
		}
	}

	/**
	 * Exceptions from the remote call are not caught, so a failed delete neither reloads the cache
	 * nor notifies; success yields an empty 200.
	 */
	@DeleteMapping("/{id}")
	@ResponseBody
	public void deleteRamos(@PathVariable int id) {

		RestTemplate restTemplate = new RestTemplate();

		// Autenticacion HTTP Basic Auth
		String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
		byte[] authHeaderBytes = authHeader.getBytes();
		String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);
		HttpHeaders headers = new HttpHeaders();
		headers.set(HttpHeaders.AUTHORIZATION, encodedAuthHeader);

		// Only headers travel with the DELETE; the target is baseUrl followed by / and the id.
		HttpEntity<String> entity = new HttpEntity<>(headers);

		// eliminacion del registro
		restTemplate.exchange(baseUrl + "/" + id, HttpMethod.DELETE, entity, String.class);

		//actualizar la configuracion general
		InicioApp.cargarRamos();
		
        //mostrar el mensaje de la operacion
		RamosView.showNotification("Dato eliminado correctamente", false);
		
	}

	/**
	 * Yields an empty builder for a valid object; each violation appends the fixed text once and
	 * raises one error notification naming the property and its message.
	 */
	private StringBuilder validarDatos(Ramos ramo) {

		// validar campos requeridos
		StringBuilder mensaje = new StringBuilder("");

        // A new factory is built on each validation and closed once the object is validated.
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        Validator validator = factory.getValidator();

        Set<ConstraintViolation<Ramos>> violations = validator.validate(ramo);
        // The violations are already collected, so the loop can run after closing.
        factory.close();
        if (!violations.isEmpty()) {
            // HAY ERRORES
            for (ConstraintViolation<Ramos> violation : violations) {
            	mensaje.append("hay errores");
            	RamosView.showNotification(violation.getPropertyPath().toString() + ": " + violation.getMessage(),true);
            	System.out.println(violation.getPropertyPath().toString() + " - " + violation.getMessage());
            }
        }
		
		// The caller checks only whether this is empty.
		return mensaje;

	}

}
