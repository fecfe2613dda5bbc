/*
 * Serves advisor records under /Asesores. A GET reads InicioApp's in-memory advisor list. A POST
 * validates the bound Asesores, stamps the creation or update date and user, and posts it with
 * Basic credentials to InicioApp's server address plus "asesores". A DELETE calls that same
 * address with "/" and the id. Both write paths then reload the list through
 * InicioApp.cargarAsesores and show a notice in AsesoresView.
 */
package com.evvaza.controlador;

import com.evvaza.modelo.Asesores;
import com.evvaza.utilitarios.InicioApp;
import com.evvaza.vistas.AsesoresView;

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
@RequestMapping("/Asesores")
public class AsesoresController {

    @Autowired
    private RestTemplate restTemplate;

    /**
     * Fixed when the controller is instantiated, so the server address must be set in InicioApp
     * before that happens.
     */
    private final String baseUrl = InicioApp.getServidorApi() + "asesores";

    @GetMapping("/asesores")
    public ModelAndView navigateToAsesoresView() {
        // Server-side forward to the root path, which renders the page while the browser address
        // stays the same.
        return new ModelAndView("forward:/");
    }

    @GetMapping()
    @ResponseBody
    public List<Asesores> getAllAsesores() {
        // Reads the cache kept in InicioApp and makes no request to the API.
        return InicioApp.getLasesores();
    }

    /**
     * The Asesores comes from request parameters through Spring's default binding. The result is
     * 200 or 400 with a text body.
     */
    @PostMapping
    public ResponseEntity<?> createOrUpdateAsesores(Asesores asesores) {
        RestTemplate restTemplate = new RestTemplate();
        StringBuilder mensaje = validarDatos(asesores);

        // An empty message means validation found no violations.
        if (mensaje.isEmpty()) {
            try {
                Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
                String userName = "";
                userName = authentication.getName();
                // The date is taken at a constant UTC-5 offset and stored as ISO text.
                ZoneId zoneId = ZoneId.of("UTC-5");
                LocalDate currentDate = LocalDate.now(zoneId);

                // A null id means a new advisor, so creation and update stamps are set together.
                // Otherwise only the update stamps are set.
                if (asesores.getId() == null) {
                    asesores.setFechaactualizacion(currentDate.toString());
                    asesores.setUsuarioactualizacion(userName);
                    asesores.setFechacreacion(currentDate.toString());
                    asesores.setUsuariocreacion(userName);
                } else {
                    asesores.setFechaactualizacion(currentDate.toString());
                    asesores.setUsuarioactualizacion(userName);
                }

                String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
                byte[] authHeaderBytes = authHeader.getBytes();
                // For example, "u:p" encodes to "dTpw", giving the header value "Basic dTpw".
                String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);
                HttpHeaders headers = new HttpHeaders();
                headers.set(HttpHeaders.AUTHORIZATION, encodedAuthHeader);
                HttpEntity<Asesores> requestEntity = new HttpEntity<>(asesores, headers);
                // The response body is discarded. An error status or an I/O failure throws into
                // the catch.
                restTemplate.exchange(baseUrl, HttpMethod.POST, requestEntity, String.class);
                // Refreshes the cached list so the next GET reflects this write.
                InicioApp.cargarAsesores();
                AsesoresView.showNotification("Dato almacenado correctamente", false);
                return ResponseEntity.ok("Operación exitosa");
            } catch (Exception e) {
                e.printStackTrace();

                AsesoresView.showNotification("NO ES POSIBLE EJECUTAR LA OPERACION", true);
                // Reached only after validation passed, so the 400 body here is empty.
                return ResponseEntity.badRequest().body(mensaje.toString());
            }
        } else {
            return ResponseEntity.badRequest().body(mensaje.toString());
        }
    }

    @DeleteMapping("/{id}")
    @ResponseBody
    public void deleteAsesores(@PathVariable int id) {
        RestTemplate restTemplate = new RestTemplate();
        String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
        byte[] authHeaderBytes = authHeader.getBytes();
        String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);
        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.AUTHORIZATION, encodedAuthHeader);
        HttpEntity<String> entity = new HttpEntity<>(headers);
        // An exception escapes this handler without reloading the list or showing a notice.
        restTemplate.exchange(baseUrl + "/" + id, HttpMethod.DELETE, entity, String.class);
        InicioApp.cargarAsesores();
        AsesoresView.showNotification("Dato eliminado correctamente", false);

    }

    /**
     * Each violation adds "hay errores" and shows its property and message as an error
     * notification. Only emptiness matters to the caller.
     */
    private StringBuilder validarDatos(Asesores asesor) {
        StringBuilder mensaje = new StringBuilder("");
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        // Obtiene un objeto Validator

        Validator validator = factory.getValidator();

        // Valida el objeto
        Set<ConstraintViolation<Asesores>> violations = validator.validate(asesor);
        // Closed right after validate, because a new factory is created on each call.
        factory.close();

        // Verifica si hay errores
        if (!violations.isEmpty()) {
            // Hay errores de validación
            for (ConstraintViolation<Asesores> violation : violations) {
                mensaje.append("hay errores");
                AsesoresView.showNotification(violation.getPropertyPath().toString() + ": " + violation.getMessage(), true);
                // Maneja el error (por ejemplo, muestra un mensaje de error)
                System.out.println(violation.getPropertyPath().toString() + " - " + violation.getMessage());
            }
        }
        return mensaje;
    }

}
