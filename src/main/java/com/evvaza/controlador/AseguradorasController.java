/*
 * Manages insurer records under /Aseguradoras. GET requests return InicioApp's cached insurer
 * list. A POST validates the bound object with Bean Validation, sets the audit date and user
 * fields, and sends it to InicioApp's server address plus "aseguradoras" with Basic credentials. A
 * DELETE sends the id to that same address. Each successful write reloads the cache through
 * InicioApp.cargarAseguradoras and shows a notice in AseguradorasView, so the cache must be
 * reloaded after writes for reads to see them.
 */
package com.evvaza.controlador;

import com.evvaza.modelo.Aseguradoras;
import com.evvaza.utilitarios.InicioApp;
import com.evvaza.vistas.AseguradorasView;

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
@RequestMapping("/Aseguradoras")
public class AseguradorasController {

    @Autowired
    private RestTemplate restTemplate;

    /**
     * Concatenated at construction, so the server address must already be set in InicioApp when
     * Spring creates this bean.
     */
    private final String baseUrl = InicioApp.getServidorApi() + "aseguradoras";

    @GetMapping("/aseguradoras")
    public ModelAndView navigateToAseguradorasView() {
        // Forwards on the server to the root path; the browser's address does not change.
        return new ModelAndView("forward:/");
    }

    @GetMapping
    @ResponseBody
    public List<Aseguradoras> getAllAseguradoras() {
        // Served from memory; the list is refreshed only by the reload calls after a write.
        return InicioApp.getLaseguradoras();
    }

    /**
     * Spring fills the Aseguradoras from form or query parameters, because it has no body
     * annotation.
     */
    @PostMapping
    public ResponseEntity<?> createOrUpdateAseguradoras(Aseguradoras aseguradoras) {

        RestTemplate restTemplate = new RestTemplate();
        StringBuilder mensaje = validarDatos(aseguradoras);
        // Validation problems return 400 at once, without contacting the API.
        if (mensaje.isEmpty()) {
            try {
                Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
                String userName = "";
                userName = authentication.getName();
                // Uses a fixed UTC-5 offset rather than the server's own zone, so the date does
                // not depend on where the server runs.
                ZoneId zoneId = ZoneId.of("UTC-5");
                LocalDate currentDate = LocalDate.now(zoneId);
                // No id means a create, so both the creation and update stamps are set. With an
                // id, only the update stamps change.
                if (aseguradoras.getId() == null) {
                    aseguradoras.setFechaactualizacion(currentDate.toString());
                    aseguradoras.setUsuarioactualizacion(userName);
                    aseguradoras.setFechacreacion(currentDate.toString());
                    aseguradoras.setUsuariocreacion(userName);
                } else {
                    aseguradoras.setFechaactualizacion(currentDate.toString());
                    aseguradoras.setUsuarioactualizacion(userName);
                }

                String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
                byte[] authHeaderBytes = authHeader.getBytes();
                // The value is "Basic " followed by Base64 of "user:password" from InicioApp, the
                // same scheme the delete method uses.
                String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);
                HttpHeaders headers = new HttpHeaders();
                headers.set(HttpHeaders.AUTHORIZATION, encodedAuthHeader);
                HttpEntity<Aseguradoras> requestEntity = new HttpEntity<>(aseguradoras, headers);
                // A non-2xx status throws an exception, which lands in the catch below.
                restTemplate.exchange(baseUrl, HttpMethod.POST, requestEntity, String.class);
                // Reloaded only after the API accepted the write.
                InicioApp.cargarAseguradoras();
                AseguradorasView.showNotification("Dato almacenado correctamente", false);
                return ResponseEntity.ok("Operación exitosa");
            } catch (Exception e) {
                e.printStackTrace();
                AseguradorasView.showNotification("NO ES POSIBLE EJECUTAR LA OPERACION", true);
                // Any failure in the try block, including a missing authentication, ends here with
                // the message still empty.
                return ResponseEntity.badRequest().body(mensaje.toString());
            }
        } else {
            return ResponseEntity.badRequest().body(mensaje.toString());
        }
    }

    @DeleteMapping("/{id}")
    @ResponseBody
    public void deleteAseguradoras(@PathVariable int id) {
        RestTemplate restTemplate = new RestTemplate();
        String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
        byte[] authHeaderBytes = authHeader.getBytes();
        String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);
        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.AUTHORIZATION, encodedAuthHeader);
        HttpEntity<String> entity = new HttpEntity<>(headers);
        // A failure throws out of this method before the cache reload and the notice.
        restTemplate.exchange(baseUrl + "/" + id, HttpMethod.DELETE, entity, String.class);
        InicioApp.cargarAseguradoras();
        AseguradorasView.showNotification("Dato eliminado correctamente", false);

    }

    /**
     * Returns a non-empty text when any constraint fails, and shows each failure as an error
     * notification.
     */
    private StringBuilder validarDatos(Aseguradoras aseguradora) {
        StringBuilder mensaje = new StringBuilder("");
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        // Obtiene un objeto Validator

        Validator validator = factory.getValidator();

        // Valida el objeto
        Set<ConstraintViolation<Aseguradoras>> violations = validator.validate(aseguradora);
        // The factory is closed after validate, because the validator is not needed once the
        // violations are collected.
        factory.close();

        // Verifica si hay errores
        if (!violations.isEmpty()) {
            // Hay errores de validación
            for (ConstraintViolation<Aseguradoras> violation : violations) {
                mensaje.append("hay errores");
                AseguradorasView.showNotification(violation.getPropertyPath().toString() + ": " + violation.getMessage(), true);
                // Maneja el error (por ejemplo, muestra un mensaje de error)
                System.out.println(violation.getPropertyPath().toString() + " - " + violation.getMessage());
            }
        }
        return mensaje;
    }

}
