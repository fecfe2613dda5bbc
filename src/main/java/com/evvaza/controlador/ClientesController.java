/*
 * Manages Clientes records on the remote REST API. The GET endpoint returns the list cached in
 * InicioApp. A save runs Bean Validation, stamps the audit date and user, POSTs with Basic
 * authentication and reloads the cache. A delete sends DELETE to baseUrl plus the id, reloads the
 * cache and notifies the user.
 */
package com.evvaza.controlador;

import com.evvaza.modelo.Clientes;
import com.evvaza.utilitarios.InicioApp;
import com.evvaza.vistas.ClientesView;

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
@RequestMapping("/Clientes")
public class ClientesController {
	
	@Autowired
    private RestTemplate restTemplate;
	/**
	 * Evaluated once when the controller is created, from InicioApp's server address plus
	 * "clientes".
	 */
	private final String baseUrl = InicioApp.getServidorApi()+"clientes";
	
	
    @GetMapping("/clientes")
    public ModelAndView navigateToClientesView() {
        // Reenvía a la vista principal
        return new ModelAndView("forward:/");
    }

    
    @GetMapping
    @ResponseBody
    public List<Clientes> getAllClientes() {
    	// Served from the cache that cargarClientes() refreshes after each save and delete.
    	return InicioApp.getLclientes();
    }
    
 

	@PostMapping
    public ResponseEntity<?> createOrUpdateClientes(Clientes clientes, String fuente) {
        RestTemplate restTemplate = new RestTemplate();
        // A non-empty result means at least one constraint violation, and the request is rejected
        // without any remote call.
        StringBuilder mensaje= validarDatos(clientes);
        
        if(mensaje.isEmpty())
        {
        	    try {
        	      
        	        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        	        String userName = "";
        	        userName = authentication.getName();
        	        
        	        //validando fecha tomando hora del sistema
        	        ZoneId zoneId = ZoneId.of("UTC-5");
        	        LocalDate currentDate = LocalDate.now(zoneId);
        	        
        	            
        	             // A null id marks an insert, so creation and update fields are both set;
        	             // otherwise only the update date and user change. The date comes from the
        	             // fixed "UTC-5" offset in yyyy-MM-dd form.
        	             if(clientes.getId()==null)  // evaluo si va insertar o vamos actualizar
        	             {
        	            	 clientes.setFechaactualizacion(currentDate.toString());
        	            	 clientes.setUsuarioactualizacion(userName);
        	            	 clientes.setFechacreacion(currentDate.toString());
        	            	 clientes.setUsuariocreacion(userName);
        	             }
        	             else
        	             {
        	            	 clientes.setFechaactualizacion(currentDate.toString());
        	            	 clientes.setUsuarioactualizacion(userName);
        	             } 

        	            	 
        	            String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
        	            byte[] authHeaderBytes = authHeader.getBytes();
        	            String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

        	            HttpHeaders headers = new HttpHeaders();
        	            headers.set("Authorization", encodedAuthHeader);          	           
        	            HttpEntity<Clientes> requestEntity = new HttpEntity<>(clientes, headers);

        	            // RestTemplate throws on 4xx/5xx and on connection errors, so reaching the
        	            // next line means the remote save succeeded.
        	            ResponseEntity<String> response = restTemplate.exchange(
        	            		baseUrl,
        	                    HttpMethod.POST,
        	                    requestEntity,
        	                    String.class
        	            );
        	            
        	            InicioApp.cargarClientes();
        	            // Compared case-insensitively: only "cliente" shows the success message,
        	            // so other callers save without a notification.
        	            if(fuente.equalsIgnoreCase("cliente"))
        	            ClientesView.showNotification("Cliente almacenado correctamente", false);
        	            // The remote ResponseEntity itself becomes the body of the returned 200
        	            // response.
        	            return ResponseEntity.ok(response);
                       
        	        } catch (Exception e) {
        	        	e.printStackTrace();
        	        	ClientesView.showNotification("NO ES POSIBLE EJECUTAR LA OPERACION", true);
        	            return ResponseEntity.badRequest().body(mensaje.toString());
        	        }
        }
        else
        {
        	// Each violation has already been shown to the user inside validarDatos.
        	return ResponseEntity.badRequest().body(mensaje.toString());
        }
        
    }

    
    
    @DeleteMapping("/{id}")
    @ResponseBody
    public void deleteClientes(@PathVariable  int id) {
    	RestTemplate restTemplate = new RestTemplate();
    	 String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
         byte[] authHeaderBytes = authHeader.getBytes();
         String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

         HttpHeaders headers = new HttpHeaders();
         headers.set("Authorization", encodedAuthHeader);
         HttpEntity<String> entity = new HttpEntity<>(headers);		
    	
        restTemplate.exchange(
        		baseUrl + "/" + id,
        		HttpMethod.DELETE,
        		entity,
        		String.class
        		);
        
      // Unlike the Cartera delete, every delete here reloads the cache and shows the notification,
      // with no option to defer either.
      InicioApp.cargarClientes();
      
      ClientesView.showNotification("Dato eliminado correctamente", false);
    }
	 
	 /**
	  * Public, so callers can check a Clientes before saving it. It creates and closes its own
	  * ValidatorFactory on each call and appends "hay errores" once per violation, so only
	  * emptiness carries meaning.
	  */
	 public  StringBuilder  validarDatos(Clientes cliente) {
	    	StringBuilder mensaje = new StringBuilder("");
	        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();

	        // Obtiene una instancia del validador
	        Validator validator = factory.getValidator();
	        
	        // Valida el objeto Clientes    
	        Set<ConstraintViolation<Clientes>> violations = validator.validate(cliente);
	        factory.close();
	        
	        if (!violations.isEmpty()) 
	        {
	        	for (ConstraintViolation<Clientes> violation : violations) 
	        	{
	        		mensaje.append("hay errores");
	        		ClientesView.showNotification(violation.getPropertyPath().toString()+ ": " +violation.getMessage(), true);
	        		
	        		System.out.println(violation.getPropertyPath().toString()+ " - " +violation.getMessage());
	        	}     
	        }
			return mensaje;
	    }
 }
