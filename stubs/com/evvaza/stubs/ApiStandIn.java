/*
 * Stand-in for Polinova's REST API (property servidorApi), which is not part of this repository.
 * It keeps every collection in memory, starting from stubs/datos-iniciales.json, and serves only
 * what the program calls: GET /api/{coleccion}, POST /api/{coleccion} (create without id, replace
 * with id), DELETE /api/{coleccion}/{id} and GET /api/documentospoliza/buscarpoliza/{numero}, all
 * behind HTTP Basic with the usuarioApi/passwordApi credentials.
 */
package com.evvaza.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiStandIn {

    private static final List<String> COLECCIONES = List.of("agencias", "roles", "usuarios", "tiposdocumento",
            "tiposoperacion", "aseguradoras", "estadoscomision", "estadosPoliza", "municipios", "productos", "ramos",
            "asesores", "clientes", "polizas", "produccion", "cartera", "presupuesto", "documentospoliza");

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, List<ObjectNode>> datos = new LinkedHashMap<>();
    private final String autorizacion;
    private final HttpServer servidor;

    /** Starts on the given port of this machine (0 takes a free one) with the seed data loaded. */
    public ApiStandIn(int puerto, String usuario, String password) throws IOException {
        autorizacion = "Basic " + Base64.getEncoder()
                .encodeToString((usuario + ":" + password).getBytes(StandardCharsets.UTF_8));
        COLECCIONES.forEach(c -> datos.put(c, new ArrayList<>()));
        File carpeta = new File("stubs");
        Iterator<Map.Entry<String, JsonNode>> semillas = mapper.readTree(new File(carpeta, "datos-iniciales.json")).fields();
        while (semillas.hasNext()) {
            Map.Entry<String, JsonNode> semilla = semillas.next();
            for (JsonNode registro : semilla.getValue()) {
                ObjectNode objeto = (ObjectNode) registro;
                // A seeded document names its file in stubs/; the API holds the bytes as Base64.
                if (objeto.has("archivo")) {
                    objeto.put("archivo", Files.readAllBytes(new File(carpeta, objeto.get("archivo").asText()).toPath()));
                }
                guardar(semilla.getKey(), objeto);
            }
        }
        servidor = HttpServer.create(new InetSocketAddress("localhost", puerto), 0);
        servidor.createContext("/api/", this::atender);
        servidor.start();
    }

    public int getPuerto() {
        return servidor.getAddress().getPort();
    }

    public void detener() {
        servidor.stop(0);
    }

    private synchronized void atender(HttpExchange ex) throws IOException {
        if (!autorizacion.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            responder(ex, 401, null);
            return;
        }
        String[] partes = ex.getRequestURI().getPath().substring("/api/".length()).split("/");
        List<ObjectNode> registros = datos.get(partes[0]);
        String metodo = ex.getRequestMethod();
        if (registros == null) {
            responder(ex, 404, null);
        } else if (metodo.equals("GET") && partes.length == 1) {
            responder(ex, 200, mapper.createArrayNode().addAll(registros));
        } else if (metodo.equals("GET") && partes.length == 3 && partes[1].equals("buscarpoliza")) {
            ArrayNode encontrados = mapper.createArrayNode();
            registros.stream().filter(r -> r.path("nropoliza").asText().equals(partes[2])).forEach(encontrados::add);
            responder(ex, 200, encontrados);
        } else if (metodo.equals("POST") && partes.length == 1) {
            responder(ex, 200, guardar(partes[0], (ObjectNode) mapper.readTree(ex.getRequestBody())));
        } else if (metodo.equals("DELETE") && partes.length == 2) {
            boolean borrado = registros.removeIf(r -> r.path("id").asText().equals(partes[1]));
            responder(ex, borrado ? 200 : 404, null);
        } else {
            responder(ex, 405, null);
        }
    }

    /** Creates the record with the next free id, or replaces the stored one with the same id. */
    private ObjectNode guardar(String coleccion, ObjectNode registro) {
        List<ObjectNode> registros = datos.get(coleccion);
        // Jackson on the program's side sends a LocalDate as [year, month, day]; it is kept as
        // yyyy-MM-dd text, as a Spring Boot API answers it.
        registro.fields().forEachRemaining(campo -> {
            JsonNode v = campo.getValue();
            if (v.isArray() && v.size() == 3 && v.get(0).isInt() && v.get(1).isInt() && v.get(2).isInt()) {
                campo.setValue(registro.textNode(String.format("%04d-%02d-%02d", v.get(0).asInt(), v.get(1).asInt(), v.get(2).asInt())));
            }
        });
        if (registro.path("id").isNull() || registro.path("id").isMissingNode()) {
            registro.put("id", registros.stream().mapToInt(r -> r.get("id").asInt()).max().orElse(0) + 1);
        }
        // A replaced record keeps its place in the list; a new one goes last.
        int posicion = registros.indexOf(registros.stream().filter(r -> r.get("id").asInt() == registro.get("id").asInt())
                .findFirst().orElse(null));
        if (posicion < 0) {
            registros.add(registro);
        } else {
            registros.set(posicion, registro);
        }
        return registro;
    }

    private void responder(HttpExchange ex, int estado, JsonNode cuerpo) throws IOException {
        byte[] bytes = cuerpo == null ? new byte[0] : mapper.writeValueAsBytes(cuerpo);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(estado, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
