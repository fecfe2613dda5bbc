/*
 * Handles the product screens' requests. Reads are answered from the product list cached in
 * InicioApp, while creates, updates and deletes go to the remote API's productos resource with
 * HTTP Basic credentials taken from InicioApp. A save first runs Bean Validation through
 * validarDatos, then stamps the audit user and date and posts the record. It then reloads the
 * cache and shows a notification through ProductosView, and a delete follows the same order of
 * remote call, reload and notification.
 */
package com.evvaza.controlador;

import com.evvaza.modelo.Productos;
import com.evvaza.utilitarios.InicioApp;
import com.evvaza.vistas.ProductosView;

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
@RequestMapping("/Productos")
public class ProductosController {

	@Autowired
	private RestTemplate restTemplate;
	/**
	 * Built once, when the controller is constructed, from the server address InicioApp holds at
	 * that moment, so that address must already be set and later changes to it are not seen here.
	 */
	private final String baseUrl = InicioApp.getServidorApi() + "productos";

	@GetMapping("/productos")
	public ModelAndView navigateToProductosView() {
		// Forwards inside the server to the root path, so the browser keeps this URL while the
		// root handler produces the page.
		return new ModelAndView("forward:/");
	}

	@GetMapping
	@ResponseBody
	public List<Productos> getAllProductos() {
	    // Served as JSON from the InicioApp cache without calling the remote API; it reflects a
	    // write only after cargarProductos has run, as the save and delete handlers do.
	    return InicioApp.getLproductos();
	}

	@PostMapping
	public ResponseEntity<?> createOrUpdateProductos(Productos productos) {

		RestTemplate restTemplate = new RestTemplate();
		// se hacen las diversas validaciones de datos
		StringBuilder mensaje = validarDatos(productos);

		// Any violation appends text in validarDatos, so an empty builder is the only case that
		// proceeds to the save.
		if (mensaje.isEmpty()) {
			try {

				// obtiene el usuario en sesion
				Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
				String userName = "";
				// With no authentication in the security context this call throws a
				// NullPointerException, which the catch below turns into a 400.
				userName = authentication.getName();

				// obtener la fecha actual
				ZoneId zoneId = ZoneId.of("UTC-5");
				// The date is kept as yyyy-MM-dd text from LocalDate.toString, taken at the fixed
				// UTC-5 offset rather than the server's own zone.
				LocalDate currentDate = LocalDate.now(zoneId);

				// configuracion del usuario y fecha de actualizacion
				if (productos.getId() == null) {
					// nuevo registro
					productos.setFechaactualizacion(currentDate.toString());
					productos.setUsuarioactualizacion(userName);
					// Only a record without an id gets creation fields, so both audit pairs carry
					// the same user and day.
					productos.setFechacreacion(currentDate.toString());
					productos.setUsuariocreacion(userName);

				} else {
					// actualizacion de registro
					productos.setFechaactualizacion(currentDate.toString());
					// On an update the creation user and date are left as they arrived in the
					// request.
					productos.setUsuarioactualizacion(userName);

				}

				// Autenticacion HTTP Basic Auth
				String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
				// getBytes uses the platform default charset; the user:password pair is Base64
				// encoded, so a pair a:b gives the header value Basic YTpi.
				byte[] authHeaderBytes = authHeader.getBytes();
				String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);
				HttpHeaders headers = new HttpHeaders();
				headers.set(HttpHeaders.AUTHORIZATION, encodedAuthHeader);

				// grabacion del registro
				HttpEntity<Productos> requestEntity = new HttpEntity<>(productos, headers);
			    // New and existing records go to the same URL, with the id, if any, in the body;
			    // under RestTemplate's default error handler a 4xx or 5xx reply throws, skipping
			    // the reload and notification.
			    restTemplate.exchange(baseUrl, HttpMethod.POST, requestEntity, String.class);
			    
			    //actualizar la configuracion general
			    InicioApp.cargarProductos();
			    
			    //mostrar el mensaje de la operacion
			    ProductosView.showNotification("Dato almacenado correctamente", false);
			    // The cache was reloaded before this reply, so a following GET already includes
			    // the saved record.
			    return ResponseEntity.ok("Operación exitosa");
			} catch (Exception e) {
				// Failures in the user lookup, the remote call or the reload all end here; the
				// trace goes to standard error and the user sees an error notification.
				e.printStackTrace();
				//mensaje de error
				ProductosView.showNotification("NO ES POSIBLE EJECUTAR LA OPERACION", true);
				//se retorna un error
				return ResponseEntity.badRequest().body(mensaje.toString());				
			}

		}else {
			//se retorna un error de validacion
			return ResponseEntity.badRequest().body(mensaje.toString());
		}
	}

	/**
	 * No catch here: if the remote call throws, the exception leaves the method and both the
	 * reload and the success notification are skipped; on success the void body gives a 200 with
	 * no content.
	 */
	@DeleteMapping("/{id}")
	@ResponseBody
	public void deleteProductos(@PathVariable int id) {

		RestTemplate restTemplate = new RestTemplate();

		// Autenticacion HTTP Basic Auth
		String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
		byte[] authHeaderBytes = authHeader.getBytes();
		String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);
		HttpHeaders headers = new HttpHeaders();
		headers.set(HttpHeaders.AUTHORIZATION, encodedAuthHeader);

		// The DELETE carries only the auth header; the id is appended to the path, so id 7 targets
		// baseUrl/7.
		HttpEntity<String> entity = new HttpEntity<>(headers);

		// eliminacion del registro
		restTemplate.exchange(baseUrl + "/" + id, HttpMethod.DELETE, entity, String.class);

		//actualizar la configuracion general
		InicioApp.cargarProductos();
		
        //mostrar el mensaje de la operacion
		ProductosView.showNotification("Dato eliminado correctamente", false);
		
	}

	/**
	 * Returns an empty builder when every constraint holds; otherwise the fixed text is appended
	 * once per violation, so two violations give it twice in a row, and each violation also shows
	 * an error notification with its property path and message.
	 */
	private StringBuilder validarDatos(Productos producto) {

		// validar campos requeridos
		StringBuilder mensaje = new StringBuilder("");

        // A new factory is built on every call and closed once the object is validated.
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        Validator validator = factory.getValidator();

        Set<ConstraintViolation<Productos>> violations = validator.validate(producto);
        // The violation set is complete once validate returns, so the loop below can read it after
        // the factory is closed.
        factory.close();
        if (!violations.isEmpty()) {
            // HAY ERRORES
            for (ConstraintViolation<Productos> violation : violations) {
            	mensaje.append("hay errores");
            	ProductosView.showNotification(violation.getPropertyPath().toString() + ": " + violation.getMessage(),true);
            	System.out.println(violation.getPropertyPath().toString() + " - " + violation.getMessage());
            }
        }
		
		// Callers only test this for emptiness and use its text as the 400 body.
		return mensaje;

	}

}
