/*
 * Handles agency records under /Agencias. Reads come from the list cached in InicioApp, and writes
 * go to the remote API at InicioApp's server address followed by "agencias". A POST is validated
 * first, stamped with the current date and user, and sent with a Basic auth header built from
 * InicioApp's credentials. After a POST or DELETE succeeds, InicioApp's agency list is reloaded
 * and AgenciasView shows a notice. The list returned by a read is only as current as the last
 * reload.
 */
package com.evvaza.controlador;

import com.evvaza.modelo.Agencias;
import com.evvaza.utilitarios.InicioApp;
import com.evvaza.vistas.AgenciasView;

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
@RequestMapping("/Agencias")
public class AgenciasController {

   @Value("${usuarioApi}")
    private String usuarioApi ;

    @Value("${passwordApi}")
    private String passwordApi ;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * Computed once, when the controller is created, from the address InicioApp holds at that
     * moment. Later changes in InicioApp are not seen here.
     */
    private final String baseUrl = InicioApp.getServidorApi() + "agencias";

    @GetMapping("/agencias")
    public ModelAndView navigateToAgenciasView() {
        // The forward happens on the server, so the browser keeps /Agencias/agencias while the
        // root handler renders the page.
        return new ModelAndView("forward:/");
    }

    @GetMapping
    @ResponseBody
    public List<Agencias> getAllAgencias() {
        // Returns the list held in memory and makes no API call.
        return InicioApp.getLagencias();
    }

    @PostMapping
    public ResponseEntity<?> createOrUpdateAgencias(Agencias agencias) {

        RestTemplate restTemplate = new RestTemplate();    
        //Antes de enviar, verificar que el objeto la información consumida 
        StringBuilder mensaje = validarDatos(agencias);
        if (mensaje.isEmpty()) {
            try {
                Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
                String userName = "";
                userName = authentication.getName();
                // A fixed offset of five hours behind UTC, with no daylight change. The date is
                // sent as ISO year-month-day text.
                ZoneId zoneId = ZoneId.of("UTC-5");
                LocalDate currentDate = LocalDate.now(zoneId);
                // A null id marks a new record, so the creation and update fields get the same
                // date and user. For an existing id only the update fields are set, and the
                // creation fields keep whatever the client sent.
                if (agencias.getId() == null) {
                    agencias.setFechaactualizacion(currentDate.toString());
                    agencias.setUsuarioactualizacion(userName);
                    agencias.setFechacreacion(currentDate.toString());
                    agencias.setUsuariocreacion(userName);
                } else {
                    agencias.setFechaactualizacion(currentDate.toString());
                    agencias.setUsuarioactualizacion(userName);
                }

                String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
                byte[] authHeaderBytes = authHeader.getBytes();
                // For example, user "u" and password "p" give "u:p", which encodes to "Basic
                // dTpw". getBytes uses the platform default charset.
                String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);
                HttpHeaders headers = new HttpHeaders();
                headers.set(HttpHeaders.AUTHORIZATION, encodedAuthHeader);
                HttpEntity<Agencias> requestEntity = new HttpEntity<>(agencias, headers);
                // The response body is ignored. An error status or a failed connection makes
                // RestTemplate throw, which skips the reload and the success notice.
                restTemplate.exchange(baseUrl, HttpMethod.POST, requestEntity, String.class);
                InicioApp.cargarAgencias();
                AgenciasView.showNotification("Dato almacenado correctamente", false);
                return ResponseEntity.ok("Operación exitosa");
            } catch (Exception e) {
                e.printStackTrace();
                AgenciasView.showNotification("NO ES POSIBLE EJECUTAR LA OPERACION", true);
                // This branch is reached only after validation passed, so the body sent here is
                // the empty message.
                return ResponseEntity.badRequest().body(mensaje.toString());
            }
        } else {
            return ResponseEntity.badRequest().body(mensaje.toString());
        }

    }

    @DeleteMapping("/{id}")
    @ResponseBody
    public void deleteAgencias(@PathVariable int id) {
        RestTemplate restTemplate = new RestTemplate();
        String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
        byte[] authHeaderBytes = authHeader.getBytes();
        String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);
        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.AUTHORIZATION, encodedAuthHeader);
        HttpEntity<String> entity = new HttpEntity<>(headers);
        // There is no try here, so a failed call propagates out of the handler. The reload and the
        // notice below run only after the API accepts the delete.
        restTemplate.exchange(baseUrl + "/" + id, HttpMethod.DELETE, entity, String.class);
        InicioApp.cargarAgencias();
        AgenciasView.showNotification("Dato eliminado correctamente", false);

    }

    /**
     * Appends "hay errores" once per violation, so two violations give "hay erroreshay errores".
     * Callers only check whether it is empty.
     */
    private StringBuilder validarDatos(Agencias agencia) {
        StringBuilder mensaje = new StringBuilder("");
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        // Obtiene un objeto Validator

        Validator validator = factory.getValidator();

        // Valida el objeto
        Set<ConstraintViolation<Agencias>> violations = validator.validate(agencia);
        // A new factory is built on each call and closed once validation is done.
        factory.close();

        // Verifica si hay errores
        if (!violations.isEmpty()) {
            // Hay errores de validación
            for (ConstraintViolation<Agencias> violation : violations) {
                mensaje.append("hay errores");
                AgenciasView.showNotification(violation.getPropertyPath().toString() + ": " + violation.getMessage(), true);
                // Maneja el error (por ejemplo, muestra un mensaje de error)
                System.out.println(violation.getPropertyPath().toString() + " - " + violation.getMessage());
            }
        }
        return mensaje;
    }

}
