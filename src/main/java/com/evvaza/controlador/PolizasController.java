/*
 * Validates a policy record with Bean Validation, stamps it with the logged-in user and the
 * current date, and posts it to the remote API with HTTP Basic credentials taken from InicioApp.
 * Listing returns the collection InicioApp holds. Each successful save or delete calls InicioApp's
 * reload methods so that collection follows the server. Messages reach the user through
 * PolizasView notifications.
 */
package com.evvaza.controlador;

import com.evvaza.modelo.Polizas;
import com.evvaza.utilitarios.InicioApp;
import com.evvaza.utilitarios.PolizasBase;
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
@RequestMapping("/Polizas")
public class PolizasController {

    @Autowired
    private RestTemplate restTemplate;
    /**
     * Built once when the controller is created; no separator is inserted before "polizas", so the
     * server value from InicioApp must supply it.
     */
    private final String baseUrl = InicioApp.getServidorApi() + "polizas";

    @GetMapping("/polizas")
    public ModelAndView navigateToPolizasView() {
        // A server-side forward to the root mapping renders the page while the browser keeps this
        // URL.
        return new ModelAndView("forward:/");
    }

    @GetMapping
    @ResponseBody
    public List<Polizas> getAllPolizas() {
        
        // Answers from the list InicioApp keeps; the save and delete handlers here refresh it
        // through cargarPolizas.
        return InicioApp.getLpolizas();
    }

    @PostMapping
    public ResponseEntity<?> createOrUpdatePolizas(PolizasBase polizas){

        RestTemplate restTemplate = new RestTemplate();
        // An empty builder means no constraint failed; any violation leaves text in it and sends
        // the request to the badRequest branch.
        StringBuilder mensaje= validarDatos(polizas);
        if(mensaje.isEmpty()){
            try{
                Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

                String userName="";

                // If the security context has no authentication, this call throws and the catch
                // below answers badRequest.
                userName = authentication.getName();

                //Obtener fecha de creacion y usuario de creacion

                ZoneId zoneId = ZoneId.of("UTC-5");
                // The date is taken at a fixed UTC-5 offset and stored as ISO text, yyyy-MM-dd.
                LocalDate currentDate = LocalDate.now(zoneId);

                // A null id marks a new record, so it gets both creation and update stamps; an
                // existing record only gets update stamps and keeps the creation fields it was
                // sent with.
                if(polizas.getId() == null){
                    polizas.setFechaactualizacion(currentDate.toString());
                    polizas.setUsuarioactualizacion(userName);

                    polizas.setFechacreacion(currentDate.toString());
                    polizas.setUsuariocreacion(userName);

                }else{
                    polizas.setFechaactualizacion(currentDate.toString());
                    polizas.setUsuarioactualizacion(userName);
                }


        // Agregar el encabezado de autenticacion
        String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
        byte[] authHeaderBytes = authHeader.getBytes();
        // Basic scheme: user and password are joined by a colon and Base64 encoded. getBytes uses
        // the platform default charset.
        String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

        // Agregar el encabezado al HttpEntity
        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", encodedAuthHeader);
        HttpEntity<PolizasBase> requestEntity = new HttpEntity<>(polizas, headers);

        // Hacer la solicitud POST utilizando el encabezado
        ResponseEntity<String> response = restTemplate.exchange(baseUrl, HttpMethod.POST, requestEntity, String.class);

                    InicioApp.cargarPolizas();
        
                    // The body is the API's whole ResponseEntity, with its status, headers and
                    // text, wrapped inside a 200.
                    return ResponseEntity.ok(response);
               }catch (Exception e) {
                e.printStackTrace();
                PolizasView.showNotification("NO ES POSIBLE EJECUTAR LA OPERACION", true);
                    // This path is reached only after validation passed, so mensaje is empty and
                    // the client gets a 400 with no text.
                    return ResponseEntity.badRequest().body(mensaje.toString());
               }
            }else{
               return ResponseEntity.badRequest().body(mensaje.toString());
            }
        }
    
    @DeleteMapping("/{id}")
    @ResponseBody
    public void deletePolizas(@PathVariable int id) {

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
        // Both caches are reloaded after a delete. If the DELETE call throws, the reloads and the
        // success notice are skipped and the exception leaves the handler.
        InicioApp.cargarPolizas();
        InicioApp.cargarProduccion();
        PolizasView.showNotification("Dato eliminado correctamente", false);

    }

    public StringBuilder validarDatos(PolizasBase poliza){

        // A validator factory is built and closed on every call. Each violation appends the same
        // marker, so two violations give it twice. Callers can only test the result for emptiness,
        // while the field names and messages go to the notification and standard output.
        StringBuilder mensaje = new StringBuilder("");
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        Validator validator = factory.getValidator();
        Set<ConstraintViolation<PolizasBase>> violations = validator.validate(poliza);
        factory.close();

        if(!violations.isEmpty()){
            // Hay violaciones de restricciones
            for (ConstraintViolation<PolizasBase> violation : violations) {
                mensaje.append("hay errores");
                PolizasView.showNotification(violation.getPropertyPath() + ": " + violation.getMessage(), true);
                System.out.println(violation.getPropertyPath()+" - "+violation.getMessage()); 
            }
        }

        return mensaje;
    }

}
