/*
 * Spring MVC controller under /Usuarios that serves the user list cached in InicioApp and saves
 * users by validating them, stamping audit fields and POSTing them with Basic authentication to a
 * remote API, then reloading that cache. Password reset and change find the user in the cached
 * list, store a BCrypt hash on that cached object and send it through the same save path.
 * Validation failures and save errors are reported both as notifications on UsuariosView and as a
 * 400 response.
 */
package com.evvaza.controlador;

import com.evvaza.modelo.Usuarios;
import com.evvaza.utilitarios.InicioApp;
import com.evvaza.vistas.UsuariosView;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.ValidatorFactory;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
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
@RequestMapping("/Usuarios")
public class UsuariosController {
	
	@Value("${usuarioApi}")
	private String usuarioApi;
	
	@Value("${passwordApi}")
	private String passwordApi;
	
	@Autowired
	private RestTemplate restTemplate;

    /**
     * Built when the controller instance is created, so InicioApp must already know the server
     * address at that point.
     */
    private final String baseUrl = InicioApp.getServidorApi() + "usuarios";
    
    @GetMapping("/usuarios")
    public ModelAndView navigateToUsuariosView() {
        // Forwards to the root path rather than rendering a view here.
        return new ModelAndView("forward:/");
    }

    @GetMapping
    @ResponseBody
    public List<Usuarios> getAllUsuarios() {
    	// Returns the in-memory list kept by InicioApp; no remote call is made per request.
    	return InicioApp.getLusuarios();
    }
    
    @PostMapping
    public ResponseEntity<?> createOrUpdateUsuarios(Usuarios usuarios) {
    	
    	RestTemplate restTemplate = new RestTemplate();
    	// An empty builder means no constraint violations; any violation skips the remote call.
    	StringBuilder mensaje = validarDatos(usuarios);
    	if (mensaje.isEmpty()) {
    		try {
    			// If there is no authentication, getName throws inside the try and the request
    			// ends as a 400.
    			Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    			String userName="";
    			userName=authentication.getName();
    			// Fixed offset: at 03:00 UTC the stored date is still the previous day.
    			ZoneId zoneId = ZoneId.of("UTC-5");
    	    	LocalDate currentDate = LocalDate.now(zoneId);
    	    	// A null id marks a new record, so both creation and update stamps are set;
    	    	// otherwise creation fields keep whatever the client sent.
    	    	if(usuarios.getId()==null) {
    	    		usuarios.setFechaactualizacion(currentDate.toString());
    	    		usuarios.setUsuarioactualizacion(userName);
    	    		usuarios.setFechacreacion(currentDate.toString());
    	    		usuarios.setUsuariocreacion(userName);
    	    	}else {
    	    		usuarios.setFechaactualizacion(currentDate.toString());
    	    		usuarios.setUsuarioactualizacion(userName);
    	    	}
    	    	
    	    	
    	    	
    	    	// Credentials come from InicioApp; getBytes uses the platform default charset.
    	    	String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
    	        byte[] authHeaderBytes = authHeader.getBytes();
    	        String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

    	        HttpHeaders headers = new HttpHeaders();
    	        headers.set("Authorization", encodedAuthHeader); // Establecemos el header de autenticación

    	        HttpEntity<Usuarios> requestEntity = new HttpEntity<>(usuarios, headers);

    	        // The response body is ignored; with the default error handler a non-2xx status
    	        // throws and lands in the catch.
    	        restTemplate.exchange(baseUrl, HttpMethod.POST, requestEntity, String.class);
    	        // Reloads the cache so getAllUsuarios reflects the saved record.
    	        InicioApp.cargarUsuarios();
    	        UsuariosView.showNotification("Dato almacenado correctamente", false);
    	        return ResponseEntity.ok("Operación exitosa");
    		}catch(Exception e) {
    			e.printStackTrace();
    			UsuariosView.showNotification("NO ES POSIBLE EJECUTAR LA OPERACION", true);
    			// Validation passed on this path, so the body is an empty string.
    			return ResponseEntity.badRequest().body(mensaje.toString());
    		}
    	}else {
    		return ResponseEntity.badRequest().body(mensaje.toString());
    	}
    }
    
    @DeleteMapping("/{id}")
    @ResponseBody
    public void reiniciarPasswordUsuarios(@PathVariable int id) {
    	Usuarios usuarioActual=new Usuarios();
    	// If no user matches, the blank Usuarios goes to the save, where validation of its fields
    	// decides the result.
    	for (Usuarios u : InicioApp.getLusuarios()) {
    		if (u.getId() != id) {
    			continue;
    		}else {
    			BCryptPasswordEncoder encoder = new BCryptPasswordEncoder();
   			 	String contraseñaEncriptada = encoder.encode("admin");
   			 	// The cached instance itself is changed, so the list holds the new hash before the
   			 	// remote save runs.
   			 	u.setPassword(contraseñaEncriptada);
   			 	usuarioActual = u;
   			 	break;
    		}
    	}
    	// The ResponseEntity is discarded; the caller learns the outcome only through the
    	// notification.
    	this.createOrUpdateUsuarios(usuarioActual);
    }
    
    
    private StringBuilder validarDatos(Usuarios usuario) {
    	// Each violation appends the same text, so only emptiness matters: two violations give
    	// "hay erroreshay errores".
    	StringBuilder mensaje = new StringBuilder("");
    	ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
    	Validator validator = factory.getValidator();

    	// Validar el objeto usuario
    	Set<ConstraintViolation<Usuarios>> violations = validator.validate(usuario);
    	// Closed right after use; the validator is not used again.
    	factory.close();

    	// Imprimir los errores de validación, si los hay
    	if (!violations.isEmpty()) {
    	    for (ConstraintViolation<Usuarios> violation : violations) {
    	        mensaje.append("hay errores");
    	        UsuariosView.showNotification(
    	        		violation.getPropertyPath().toString() + ": " + violation.getMessage(),
    	        		true);
    	        System.out.println(violation.getPropertyPath().toString() + " - " + violation.getMessage());
    	    }
    	}
    	return mensaje;
    }
    
    public void cambiarPassword(Integer id, String password) {
    	Usuarios usuarioActual=new Usuarios();
    	for (Usuarios u : InicioApp.getLusuarios()) {
    		// Objects.equals compares the Integer ids without unboxing, so a null id simply never
    		// matches.
    		if (!Objects.equals(u.getId(), id)) {
    			continue;
    		}else {
    			BCryptPasswordEncoder encoder = new BCryptPasswordEncoder();
   			 	String contraseñaEncriptada = encoder.encode(password);
   			 	u.setPassword(contraseñaEncriptada);
   			 	usuarioActual = u;
   			 	break;
    		}
    	}
    	this.createOrUpdateUsuarios(usuarioActual);
    }
    

}
