/*
 * Validates a production record with Bean Validation, stamps it with the logged-in user and the
 * current date, and posts it to the remote API with HTTP Basic credentials from InicioApp. Listing
 * returns the collection InicioApp holds. A successful save or delete calls cargarProduccion so
 * that collection follows the server. Messages reach the user through PolizasView notifications.
 */
package com.evvaza.controlador;

import com.evvaza.modelo.Produccion;
import com.evvaza.utilitarios.InicioApp;
import com.evvaza.utilitarios.ProduccionBase;
import com.evvaza.vistas.PolizasView;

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
@RequestMapping("/Produccion")
public class ProduccionController {
    
    @Autowired
    private RestTemplate restTemplate;
    /**
     * Evaluated once per controller instance; the server value from InicioApp is joined to
     * "produccion" with no separator added.
     */
    private final String baseUrl = InicioApp.getServidorApi() + "produccion";



    @GetMapping("/produccion")
    public ModelAndView navigateToProduccionView() {
        // A server-side forward to the root mapping renders the page while the browser keeps this
        // URL.
        return new ModelAndView("forward:/");
    }

    @GetMapping
    @ResponseBody
    public List<Produccion> getAllProduccion() {
        // Answers from the list InicioApp keeps; the save and delete handlers here refresh it
        // through cargarProduccion.
        return InicioApp.getLproduccion();
    }

    @PostMapping
    public ResponseEntity<?> createOrUpdateProduccion(ProduccionBase produccion){

        RestTemplate restTemplate = new RestTemplate();
        // An empty result means valid, because validarDatos writes text only when a constraint
        // fails.
        StringBuilder mensaje = validarDatos(produccion);
        if(mensaje.isEmpty()){

            try{
                //Obtener usuario de sesion logeado.
                Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

                String userName="";
                // If the security context has no authentication, this call throws and the catch
                // answers badRequest.
                userName = authentication.getName();

                //Obtener fecha de creacion y usuario de creacion
                ZoneId zoneId = ZoneId.of("UTC-5");
                // The date is taken at a fixed UTC-5 offset, so the stamped date, written as
                // yyyy-MM-dd text, does not depend on the server's zone.
                LocalDate currentDate = LocalDate.now(zoneId);
                // A null id means a new record, so both creation and update fields are stamped.
                // For an existing record only the update fields change, and the creation fields
                // keep whatever the client sent.
                if(produccion.getId() == null){
                    produccion.setFechaactualizacion(currentDate.toString());
                    produccion.setUsuarioactualizacion(userName);

                    produccion.setFechacreacion(currentDate.toString());
                    produccion.setUsuariocreacion(userName);
                }else{
                    produccion.setFechaactualizacion(currentDate.toString());
                    produccion.setUsuarioactualizacion(userName);
                }

                // Agregar el encabezado de autenticacion
                String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
                byte[] authHeaderBytes = authHeader.getBytes();
                // Basic scheme: user and password are joined by a colon, then Base64 encoded.
                // getBytes uses the platform default charset.
                String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

                // Agregar el encabezado al HttpEntity
                HttpHeaders headers = new HttpHeaders();
                headers.set("Authorization", encodedAuthHeader);
                HttpEntity<ProduccionBase> requestEntity = new HttpEntity<>(produccion, headers);

                // Hacer la solicitud POST utilizando el encabezado
                ResponseEntity<String> response = restTemplate.exchange(baseUrl, HttpMethod.POST, requestEntity, String.class);

                // The reload and the notice run only when the POST returned without throwing.
                InicioApp.cargarProduccion();
                PolizasView.showNotification("Poliza almacenada correctamente", false);
        
                // Wraps the API's full ResponseEntity, with its status, headers and text, as the
                // body of a 200.
                return ResponseEntity.ok(response);
            } catch (Exception e) {
                e.printStackTrace();
                PolizasView.showNotification("NO ES POSIBLE EJECUTAR LA OPERACION", true);
                // Validation passed before this catch, so mensaje is empty and the 400 carries no
                // text. The stack trace is printed and the user sees a notification.
                return ResponseEntity.badRequest().body(mensaje.toString());
            }
        } else {
            return ResponseEntity.badRequest().body(mensaje.toString());
        }
    }
    
    /**
     * Deletes on the API, then reloads the cached production so getAllProduccion no longer lists it.
     */
    @DeleteMapping("/{id}")
    @ResponseBody
    public void deleteProduccion(@PathVariable int id) {

        RestTemplate restTemplate = new RestTemplate();

        // Agregar el encabezado de autenticacion
        String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
        byte[] authHeaderBytes = authHeader.getBytes();
        String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

        // Agregar el encabezado al HttpEntity
        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", encodedAuthHeader);
        HttpEntity<String> entity = new HttpEntity<>(headers);

        // Hacer la solicitud DELETE utilizando el encabezado
        restTemplate.exchange(baseUrl + "/" + id, HttpMethod.DELETE, entity, String.class);
        // Skipped when the DELETE throws, because the exception leaves the handler first.
        InicioApp.cargarProduccion();

    }

    public StringBuilder validarDatos(ProduccionBase produccion){

        // A new validator factory is built and closed on every call. Each violation appends the
        // same marker, so two violations give it twice and callers only test for emptiness. Field
        // names and messages go to the notification and standard output.
        StringBuilder mensaje = new StringBuilder("");
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        Validator validator = factory.getValidator();
        Set<ConstraintViolation<ProduccionBase>> violations = validator.validate(produccion);
        factory.close();

        if(!violations.isEmpty()){
            // Hay violaciones de restricciones
            for (ConstraintViolation<ProduccionBase> violation : violations) {
                mensaje.append("hay errores");
                PolizasView.showNotification(violation.getPropertyPath() + ": " + violation.getMessage(), true);
                System.out.println(violation.getPropertyPath()+" - "+violation.getMessage()); 
            }
        }

        return mensaje;
    }




}
