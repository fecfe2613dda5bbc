/*
 * Loads the application's reference and business lists from a REST service that uses HTTP Basic
 * authentication, and keeps them in static fields that callers read through static getters. Each
 * loader sends a GET to servidorApi plus a resource name and decodes the JSON body into a typed
 * list. Most loaders decode with Gson, polizas and produccion with Jackson, and usuarios with
 * RestTemplate's own conversion. Each loader then stores the list through its setter. cargarDatos
 * runs the loaders in a fixed order, and that order matters: polizas are rebuilt from raw ids by
 * looking them up in lists loaded earlier, and produccion is then attached to those polizas. The
 * connection settings must be set through their setters before any loader runs.
 */
package com.evvaza.utilitarios;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evvaza.modelo.Agencias;
import com.evvaza.modelo.Aseguradoras;
import com.evvaza.modelo.Asesores;
import com.evvaza.modelo.Cartera;
import com.evvaza.modelo.Clientes;
import com.evvaza.modelo.Documentospoliza;
import com.evvaza.modelo.Estadoscomision;
import com.evvaza.modelo.Estadospoliza;
import com.evvaza.modelo.Municipios;
import com.evvaza.modelo.Polizas;
import com.evvaza.modelo.Presupuesto;
import com.evvaza.modelo.Produccion;
import com.evvaza.modelo.Productos;
import com.evvaza.modelo.Ramos;
import com.evvaza.modelo.Roles;
import com.evvaza.modelo.Tiposdocumento;
import com.evvaza.modelo.Tiposoperacion;
import com.evvaza.modelo.Usuarios;

import java.lang.reflect.Type;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class InicioApp {

	//Propiedades del servidor WS
    private static String usuarioApi;
    /**
     * usuarioApi and passwordApi are joined as "user:password" and Base64-encoded into the
     * Authorization header of every request; they stay null until their setters run, and a null
     * value turns into the literal text "null" in the header.
     */
    private static String passwordApi;
    /**
     * Base address of the service; each loader appends its resource name with no separator, so
     * this value must already end with the path separator.
     */
    private static String servidorApi;
    //Maestros y lookups usados en la aplicación
    private static List<Usuarios> lusuarios;
    /**
     * These lists are shared by the whole application through static getters. Each loader assigns
     * a whole new list, so a caller that kept an earlier reference keeps seeing the old data.
     */
    private static List<Roles> lroles;
    private static List<Tiposdocumento> ltiposDocumento;
    private static List<Tiposoperacion> ltiposOperacion;
    private static List<Agencias> lagencias;
    private static List<Aseguradoras> laseguradoras;
    private static List<Estadoscomision> lestadosComision;
    private static List<Estadospoliza> lestadospoliza;
    private static List<Municipios> lmunicipios;
    private static List<Productos> lproductos;
    private static List<Ramos> lramos;
    private static List<Asesores> lasesores;
    private static List<Clientes> lclientes;
    /**
     * Assigned twice in a normal run: first by cargarPolizas with every decoded poliza, then by
     * cargarProduccion with only the polizas that have a matching production.
     */
    private static List<Polizas> lpolizas;
    private static List<Produccion> lproduccion;
    private static List<Documentospoliza> ldocumentospoliza;
    private static List<Cartera> lcartera;
    private static List<Presupuesto> lpresupuesto;

    /**
     * Runs every loader once, in order, on the calling thread. The Gson and RestTemplate-only
     * loaders do not catch exceptions, so an HTTP error or a failed decode in any of them stops
     * the sequence and leaves the later lists unloaded.
     */
    public static void cargarDatos() throws InterruptedException{
        // Blocks the caller for ten seconds before the first request; an interrupt during this
        // wait ends the method with InterruptedException before anything is fetched.
        Thread.sleep(10000);

        //cargar la información inicial
        cargarAgencias();
        // Roles and usuarios are stored as fetched; nothing below links them to other lists.
        cargarRoles();
        cargarUsuarios();
        cargarTiposDocumentos();
        cargarTiposOperaciones();
        cargarAseguradoras();
        cargarEstadoscomision();
        cargarEstadospoliza();
        cargarMunicipios();
        cargarProductos();
        cargarRamos();
        cargarAsesores();
        cargarClientes();
        // Must come after clientes, productos, aseguradoras, asesores, estadospoliza, agencias and
        // tiposOperacion, because the polizas loader resolves its ids by searching those lists.
        cargarPolizas();
        // Must come after cargarPolizas and cargarEstadoscomision: it links each production to its
        // estado de comisión and then filters lpolizas by production.
        cargarProduccion();
        cargarCartera();
        cargarPresupuesto();
        
    }

    /**
     * Each Gson-based loader below follows this same sequence: build the Basic header, GET the
     * resource as a String, decode it with a TypeToken, store it with the setter and print the
     * count.
     */
    public static void cargarTiposOperaciones() {
        RestTemplate restTemplate = new RestTemplate();
        // With a base ending in ".../api/", this resolves to ".../api/tiposoperacion"; without the
        // trailing separator the name would be glued onto the last path segment.
        String urlDelServicio = servidorApi + "tiposoperacion";
        String authHeader = usuarioApi + ":" + passwordApi;
        byte[] authHeaderBytes = authHeader.getBytes();
        // For a user "u" and password "p", the bytes of "u:p" encode to "dTpw", giving the header
        // value "Basic dTpw". getBytes() uses the platform default charset, so non-ASCII
        // credentials depend on the JVM's encoding.
        String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", encodedAuthHeader);
        HttpEntity<String> request = new HttpEntity<>(headers);

        // With RestTemplate's default error handler, a 4xx or 5xx status raises an exception here
        // rather than returning a response, so the list is never assigned.
        ResponseEntity<String> response = restTemplate.exchange(
                urlDelServicio,
                HttpMethod.GET,
                request,
                String.class);

        Gson gson = new Gson();
        String respuesta = response.getBody();
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds Tiposoperacion objects instead of generic maps.
        Type tipoLista = new TypeToken<List<Tiposoperacion>>() {
        }.getType();
        InicioApp.setLtiposOperacion(gson.fromJson(respuesta, tipoLista));
        // The count is read back through the getter; a body that decodes to null would make this
        // size() call throw.
        System.out.println("Cargados Tipos Operacion:" + InicioApp.getLtiposOperacion().size());
    }

    /**
     * Fetches the "tiposdocumento" resource in the same way as cargarTiposOperaciones; the
     * resulting list is stored as fetched and is not used by any other loader here.
     */
    public static void cargarTiposDocumentos() {
        RestTemplate restTemplate = new RestTemplate();
        String urlDelServicio = servidorApi + "tiposdocumento";
        String authHeader = usuarioApi + ":" + passwordApi;
        byte[] authHeaderBytes = authHeader.getBytes();
        String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", encodedAuthHeader);
        HttpEntity<String> request = new HttpEntity<>(headers);

        ResponseEntity<String> response = restTemplate.exchange(
                urlDelServicio,
                HttpMethod.GET,
                request,
                String.class);

        Gson gson = new Gson();
        String respuesta = response.getBody();
        Type tipoLista = new TypeToken<List<Tiposdocumento>>() {
        }.getType();
        InicioApp.setLtiposDocumento(gson.fromJson(respuesta, tipoLista));
        System.out.println("Cargados Tipos Documento:" + InicioApp.getLtiposDocumento().size());
    }

    /**
     * Runs first in cargarDatos. It builds the RestTemplate after the headers, which makes no
     * difference to the request. The stored agencias are later matched by id in cargarPolizas.
     */
    public static void cargarAgencias() {
        String url = servidorApi + "agencias";
        String authHeader = usuarioApi + ":" + passwordApi;
        byte[] authHeaderBytes = authHeader.getBytes();
        String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", encodedAuthHeader);
        HttpEntity<String> request = new HttpEntity<>(headers);
        RestTemplate restTemplate = new RestTemplate();
        ResponseEntity<String> response = restTemplate.exchange(url, HttpMethod.GET, request, String.class);

        Gson gson = new Gson();
        Type tipoLista = new TypeToken<List<Agencias>>() {
        }.getType();
        String respuesta = response.getBody();
        InicioApp.setLagencias(gson.fromJson(respuesta, tipoLista));
        System.out.println("Cargados Agencias:" + InicioApp.getLagencias().size());
    }

    /**
     * Aseguradoras fetched here are the lookup list for the aseguradora id of each poliza in
     * cargarPolizas.
     */
    public static void cargarAseguradoras() {
        RestTemplate restTemplate = new RestTemplate();
        String urlDelServicio = servidorApi + "aseguradoras";
        String authHeader = usuarioApi + ":" + passwordApi;
        byte[] authHeaderBytes = authHeader.getBytes();
        String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", encodedAuthHeader);
        HttpEntity<String> request = new HttpEntity<>(headers);

        ResponseEntity<String> response = restTemplate.exchange(
                urlDelServicio,
                HttpMethod.GET,
                request,
                String.class);

        Gson gson = new Gson();
        String respuesta = response.getBody();
        Type tipoLista = new TypeToken<List<Aseguradoras>>() {
        }.getType();
        InicioApp.setLaseguradoras(gson.fromJson(respuesta, tipoLista));
        System.out.println("Cargados Aseguradoras:" + InicioApp.getLaseguradoras().size());
    }
    
    /**
     * Estados de comisión loaded here are matched by id against each production in
     * cargarProduccion, so this must run before that loader.
     */
    public static void cargarEstadoscomision() {
        RestTemplate restTemplate = new RestTemplate();
        String urlDelServicio = servidorApi + "estadoscomision";
        String authHeader = usuarioApi + ":" + passwordApi;
        byte[] authHeaderBytes = authHeader.getBytes();
        String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", encodedAuthHeader);
        HttpEntity<String> request = new HttpEntity<>(headers);

        ResponseEntity<String> response = restTemplate.exchange(
                urlDelServicio,
                HttpMethod.GET,
                request,
                String.class);

        Gson gson = new Gson();
        String respuesta = response.getBody();
        Type tipoLista = new TypeToken<List<Estadoscomision>>() {
        }.getType();
        InicioApp.setLestadosComision(gson.fromJson(respuesta, tipoLista));
        System.out.println("Cargados Estados Comisión:" + InicioApp.getLestadosComision().size());
    }
    
    /**
     * Supplies the estado lookup for cargarPolizas.
     */
    public static void cargarEstadospoliza() {
        RestTemplate restTemplate = new RestTemplate();
        String urlDelServicio = servidorApi + "estadosPoliza";
        String authHeader = usuarioApi + ":" + passwordApi;
        byte[] authHeaderBytes = authHeader.getBytes();
        String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", encodedAuthHeader);
        HttpEntity<String> request = new HttpEntity<>(headers);

        ResponseEntity<String> response = restTemplate.exchange(
                urlDelServicio,
                HttpMethod.GET,
                request,
                String.class);

        Gson gson = new Gson();
        String respuesta = response.getBody();
        Type tipoLista = new TypeToken<List<Estadospoliza>>() {
        }.getType();
        InicioApp.setLestadospoliza(gson.fromJson(respuesta, tipoLista));
        System.out.println("Cargados Estados Póliza:" + InicioApp.getLestadospoliza().size());
    }

    /**
     * Municipios are stored as fetched; no other loader here reads them.
     */
    public static void cargarMunicipios() {
        RestTemplate restTemplate = new RestTemplate();
        String urlDelServicio = servidorApi + "municipios";
        String authHeader = usuarioApi + ":" + passwordApi;
        byte[] authHeaderBytes = authHeader.getBytes();
        String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", encodedAuthHeader);
        HttpEntity<String> request = new HttpEntity<>(headers);

        ResponseEntity<String> response = restTemplate.exchange(
                urlDelServicio,
                HttpMethod.GET,
                request,
                String.class);

        Gson gson = new Gson();
        String respuesta = response.getBody();
        Type tipoLista = new TypeToken<List<Municipios>>() {
        }.getType();
        InicioApp.setLmunicipios(gson.fromJson(respuesta, tipoLista));
        System.out.println("Cargados Municipios:" + InicioApp.getLmunicipios().size());
    }
          
    /**
     * Productos fetched here are used in cargarPolizas both to set a poliza's producto and to copy
     * that product's ramo.
     */
    public static void cargarProductos() {
        RestTemplate restTemplate = new RestTemplate();
        String urlDelServicio = servidorApi + "productos";
        String authHeader = usuarioApi + ":" + passwordApi;
        byte[] authHeaderBytes = authHeader.getBytes();
        String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", encodedAuthHeader);
        HttpEntity<String> request = new HttpEntity<>(headers);

        ResponseEntity<String> response = restTemplate.exchange(
                urlDelServicio,
                HttpMethod.GET,
                request,
                String.class);

        Gson gson = new Gson();
        String respuesta = response.getBody();
        Type tipoLista = new TypeToken<List<Productos>>() {
        }.getType();
        InicioApp.setLproductos(gson.fromJson(respuesta, tipoLista));
        System.out.println("Cargados Productos:" + InicioApp.getLproductos().size());
    }

    /**
     * Ramos are stored as a separate list; polizas take their ramo from the matched product, not
     * from this list.
     */
    public static void cargarRamos() {
        RestTemplate restTemplate = new RestTemplate();
        String urlDelServicio = servidorApi + "ramos";
        String authHeader = usuarioApi + ":" + passwordApi;
        byte[] authHeaderBytes = authHeader.getBytes();
        String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", encodedAuthHeader);
        HttpEntity<String> request = new HttpEntity<>(headers);

        ResponseEntity<String> response = restTemplate.exchange(
                urlDelServicio,
                HttpMethod.GET,
                request,
                String.class);

        Gson gson = new Gson();
        String respuesta = response.getBody();
        Type tipoLista = new TypeToken<List<Ramos>>() {
        }.getType();
        InicioApp.setLramos(gson.fromJson(respuesta, tipoLista));
        System.out.println("Cargados Ramos:" + InicioApp.getLramos().size());
    }

    /**
     * Each matched asesor becomes both the asesor and the encargado of a poliza in cargarPolizas.
     */
    public static void cargarAsesores() {
        RestTemplate restTemplate = new RestTemplate();
        String urlDelServicio = servidorApi + "asesores";
        String authHeader = usuarioApi + ":" + passwordApi;
        byte[] authHeaderBytes = authHeader.getBytes();
        String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", encodedAuthHeader);
        HttpEntity<String> request = new HttpEntity<>(headers);

        ResponseEntity<String> response = restTemplate.exchange(
                urlDelServicio,
                HttpMethod.GET,
                request,
                String.class);

        Gson gson = new Gson();
        String respuesta = response.getBody();
        Type tipoLista = new TypeToken<List<Asesores>>() {
        }.getType();
        InicioApp.setLasesores(gson.fromJson(respuesta, tipoLista));
        System.out.println("Cargados Asesores:" + InicioApp.getLasesores().size());
    }

    /**
     * Unlike the other Gson loaders, this one uses a configured Gson so that date fields in the
     * clientes JSON can be decoded.
     */
    public static void cargarClientes() {
        RestTemplate restTemplate = new RestTemplate();
        String urlDelServicio = servidorApi + "clientes";
        String authHeader = usuarioApi + ":" + passwordApi;
        byte[] authHeaderBytes = authHeader.getBytes();
        String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);
        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", encodedAuthHeader);
        HttpEntity<String> request = new HttpEntity<>(headers);
        ResponseEntity<String> response = restTemplate.exchange(
                urlDelServicio,
                HttpMethod.GET,
                request,
                String.class);
        // Registers LocalDateAdapter for LocalDate, so any LocalDate value in Clientes is read and
        // written by that adapter instead of Gson's default reflection.
        GsonBuilder gsonBuilder = new GsonBuilder(). 
            registerTypeAdapter(LocalDate.class, new LocalDateAdapter());
        Gson gson = gsonBuilder.create();
        String respuesta = response.getBody();
        Type tipoLista = new TypeToken<List<Clientes>>() {}.getType();
        InicioApp.setLclientes(gson.fromJson(respuesta, tipoLista));
        System.out.println("Cargados Clientes:" + InicioApp.getLclientes().size());
    }

    /**
     * Decodes the raw polizas, whose related records arrive as ids, and rebuilds each one as a
     * Polizas that points at the shared lookup objects. Any exception, including a null lookup
     * list or a null id, is caught and printed. In that case lpolizas keeps its previous value,
     * which is null on the first run.
     */
    public static void cargarPolizas() {
        try{
            //Jackson
            // Jackson with JavaTimeModule is used here because PolizasBase holds java.time fields.
            ObjectMapper jsonMapper = new ObjectMapper();
            jsonMapper.registerModule(new JavaTimeModule());
            //fin Jackson
            RestTemplate restTemplate = new RestTemplate();
            String urlDelServicio = servidorApi + "polizas";
            String authHeader = usuarioApi + ":" + passwordApi;
            byte[] authHeaderBytes = authHeader.getBytes();
            String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);
            HttpHeaders headers = new HttpHeaders();
            headers.set("Authorization", encodedAuthHeader);
            HttpEntity<String> request = new HttpEntity<>(headers);
            ResponseEntity<String> response = restTemplate.exchange(
                    urlDelServicio,
                    HttpMethod.GET,
                    request,
                    String.class);
            // The body is decoded here with the mapper built above, not with Gson.
            String respuesta = response.getBody();

            //Jackson
            ArrayList<PolizasBase> polizasbase = jsonMapper.readValue(respuesta,
                    jsonMapper.getTypeFactory().constructCollectionType(ArrayList.class, PolizasBase.class));
            //fin Jackson
            
            //convertir los ids en objetos
            ArrayList<Polizas> polizas = new ArrayList<>();
            // Each lookup below is a linear scan that stops at the first object whose id equals
            // the raw id. When nothing matches, the field is simply not set, so a poliza can end
            // up without a cliente or producto and no error is raised.
            for (PolizasBase poltmp: polizasbase) {
                Polizas ptmp = new Polizas();
                ptmp.setId(poltmp.getId());
                ptmp.setNumeropoliza(poltmp.getNumeropoliza());
                ptmp.setFechainiciovigencia(poltmp.getFechainiciovigencia());
                ptmp.setPlaca(poltmp.getPlaca());
                ptmp.setNumerocredito(poltmp.getNumerocredito());
                ptmp.setPlazocredito(poltmp.getPlazocredito());

                // c.getId().equals(...) throws if a cliente has a null id; the enclosing catch
                // then drops the whole polizas load, not just this record.
                for (Clientes c: InicioApp.getLclientes()){
                    if (c.getId().equals(poltmp.getCliente())) {
                        ptmp.setCliente(c);
                        break;
                    }
                }

                for (Productos p: InicioApp.getLproductos()){
                    if (p.getId().equals(poltmp.getProducto())) {
                        ptmp.setProducto(p);
                        // The ramo is taken from the matched product. A poliza whose product id is
                        // not found gets neither a producto nor a ramo.
                        ptmp.setRamo(p.getRamo());
                        break;
                    }
                }

                for (Aseguradoras a: InicioApp.getLaseguradoras()){
                    if (a.getId().equals(poltmp.getAseguradora())) {
                        ptmp.setAseguradora(a);
                        break;
                    }
                }

                for (Asesores a: InicioApp.getLasesores()){
                    if (a.getId().equals(poltmp.getAsesor())) {
                        ptmp.setAsesor(a);
                        // The same Asesores object is set as both asesor and encargado, so
                        // changing one through its setters changes what both fields show.
                        ptmp.setEncargado(a);
                        break;
                    }
                }

                for (Estadospoliza ep: InicioApp.getLestadospoliza()){
                    if (ep.getId().equals(poltmp.getEstadopoliza())) {
                        ptmp.setEstadopoliza(ep);
                        break;
                    }
                }

                for (Agencias a: InicioApp.getLagencias()){
                    if (a.getId().equals(poltmp.getAgencia())) {
                        ptmp.setAgencia(a);
                        break;
                    }
                }

                for (Tiposoperacion to: InicioApp.getLtiposOperacion()){
                    if (to.getId().equals(poltmp.getTipooperacion())) {
                        ptmp.setTipooperacion(to);
                        break;
                    }
                }

                // The audit fields are copied unchanged from the raw record after the lookups.
                ptmp.setFechaactualizacion(poltmp.getFechaactualizacion());
                ptmp.setFechacreacion(poltmp.getFechacreacion());
                ptmp.setUsuarioactualizacion(poltmp.getUsuarioactualizacion());
                ptmp.setUsuariocreacion(poltmp.getUsuariocreacion());

                polizas.add(ptmp);
            }
            
            // Replaces lpolizas with a new list in the same order as the JSON; cargarProduccion
            // later narrows it.
            InicioApp.setLpolizas(polizas);
            System.out.println("Cargados Polizas:" + InicioApp.getLpolizas().size());
        } catch(Exception e){
            // The exception is printed and then discarded, so cargarDatos goes on to
            // cargarProduccion. That loader then fails at getLpolizas() if this was the first
            // load.
            System.out.println("error: " +e.toString());
            System.out.println("error: " +e.getMessage());
            System.out.println("error: " +e.getCause());
        }
      }

    /**
     * Cartera is fetched and stored as-is; no linking to polizas happens here.
     */
    public static void cargarCartera() {
        RestTemplate restTemplate = new RestTemplate();
        String urlDelServicio = servidorApi + "cartera";
        String authHeader = usuarioApi + ":" + passwordApi;
        byte[] authHeaderBytes = authHeader.getBytes();
        String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", encodedAuthHeader);
        HttpEntity<String> request = new HttpEntity<>(headers);

        ResponseEntity<String> response = restTemplate.exchange(
                urlDelServicio,
                HttpMethod.GET,
                request,
                String.class);

        Gson gson = new Gson();
        String respuesta = response.getBody();
        Type tipoLista = new TypeToken<List<Cartera>>() {
        }.getType();
        InicioApp.setLcartera(gson.fromJson(respuesta, tipoLista));
        System.out.println("Cargados Cartera:" + InicioApp.getLcartera().size());
    }
    
    /**
     * Builds the production list and then keeps in lpolizas only the polizas that have at least
     * one production, attaching the first one found. Exceptions are caught and printed as in
     * cargarPolizas. lproduccion is assigned before the linking loop, so a failure while linking
     * still leaves productions loaded.
     */
    public static void cargarProduccion() {
        try {
            //Jackson
            ObjectMapper jsonMapper = new ObjectMapper();
            jsonMapper.registerModule(new JavaTimeModule());
            //fin Jackson
            RestTemplate restTemplate = new RestTemplate();
            String urlDelServicio = servidorApi + "produccion";
            String authHeader = usuarioApi + ":" + passwordApi;
            byte[] authHeaderBytes = authHeader.getBytes();
            String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

            HttpHeaders headers = new HttpHeaders();
            headers.set("Authorization", encodedAuthHeader);
            HttpEntity<String> request = new HttpEntity<>(headers);

            ResponseEntity<String> response = restTemplate.exchange(
                    urlDelServicio,
                    HttpMethod.GET,
                    request,
                    String.class);

            String respuesta = response.getBody();
            // Jackson with JavaTimeModule decodes the raw rows, so java.time values in
            // ProduccionBase are parsed here.
            ArrayList<ProduccionBase> produccionbase = jsonMapper.readValue(respuesta,
                    jsonMapper.getTypeFactory().constructCollectionType(ArrayList.class, ProduccionBase.class));
            //fin Jackson
            ArrayList<Produccion> produccion = new ArrayList<>();
            for (ProduccionBase prdtmp: produccionbase) {
                Produccion ptmp = new Produccion();
                ptmp.setId(prdtmp.getId());
                ptmp.setPrimaneta(prdtmp.getPrimaneta());
                ptmp.setComisiondespuesimp(prdtmp.getComisiondespuesimp());
                ptmp.setComisionasesor(prdtmp.getComisionasesor());
                ptmp.setComisiontotal(prdtmp.getComisiontotal());
                ptmp.setFecharecaudo(prdtmp.getFecharecaudo());
                ptmp.setFechaestimadarecaudo(prdtmp.getFechaestimadarecaudo());
                ptmp.setValorComisionReversada(prdtmp.getValorComisionReversada());
                // The poliza is kept as the raw id, not resolved to an object; the matching
                // against lpolizas below compares it directly with Polizas.getId().
                ptmp.setPoliza(prdtmp.getPoliza());

                // A production whose estado id is not in lestadosComision keeps no estado, with no
                // error raised.
                for (Estadoscomision ec: InicioApp.getLestadosComision()){
                    if (ec.getId().equals(prdtmp.getEstadocomision())) {
                        ptmp.setEstadocomision(ec);
                        break;
                    }
                }      
                
                ptmp.setFechaactualizacion(prdtmp.getFechaactualizacion());
                ptmp.setFechacreacion(prdtmp.getFechacreacion());
                ptmp.setUsuarioactualizacion(prdtmp.getUsuarioactualizacion());
                ptmp.setUsuariocreacion(prdtmp.getUsuariocreacion());

                produccion.add(ptmp);
            }
            // Stored before the linking loop, which reads the list back through getLproduccion().
            InicioApp.setLproduccion(produccion);
            List<Polizas> pls = new ArrayList<>();
            // The outer loop runs over polizas, so pls keeps lpolizas order. For polizas 1, 2, 3
            // and productions for polizas 1, 1 and 3, pls becomes [1, 3]. Poliza 1 gets the first
            // of its two productions, and poliza 2 is dropped. A null lpolizas throws here and is
            // caught below.
            for(Polizas p: InicioApp.getLpolizas()){
                for(Produccion pr:InicioApp.getLproduccion()){
                    // pr.getPoliza() must be non-null for every production scanned; otherwise
                    // equals throws and the whole filtering step is abandoned, leaving lpolizas
                    // unfiltered.
                    if(pr.getPoliza().equals(p.getId())){
                        p.setProduccion(pr);
                        pls.add(p);
                        break;
                    }
                }
            }
            // Clearing empties the old list object that callers may still hold. The Polizas
            // themselves survive, because pls holds the same instances.
            InicioApp.getLpolizas().clear();
            InicioApp.setLpolizas(pls);
            System.out.println("Cargados Produccion:" + InicioApp.getLproduccion().size());
        } catch(Exception e){
            // As in cargarPolizas, the error is printed and cargarDatos continues with
            // cargarCartera.
            System.out.println("error: " +e.toString());
            System.out.println("error: " +e.getMessage());
            System.out.println("error: " +e.getCause());
        }
    }    

   
    /**
     * The getters return the stored reference itself, so callers share the same list and any
     * change they make is seen everywhere. Each getter returns null until its loader or setter has
     * run.
     */
    public static List<Tiposdocumento> getLtiposDocumento() {
        return ltiposDocumento;
    }

    public static void setLtiposDocumento(List<Tiposdocumento> ltiposDocumento) {
        InicioApp.ltiposDocumento = ltiposDocumento;
    }

    public static List<Tiposoperacion> getLtiposOperacion() {
        return ltiposOperacion;
    }

    public static void setLtiposOperacion(List<Tiposoperacion> ltiposOperacion) {
        InicioApp.ltiposOperacion = ltiposOperacion;
    }

    public static List<Agencias> getLagencias() {
        return lagencias;
    }

    public static void setLagencias(List<Agencias> lagencias) {
        InicioApp.lagencias = lagencias;
    }

    public static List<Aseguradoras> getLaseguradoras() {
        return laseguradoras;
    }

    public static void setLaseguradoras(List<Aseguradoras> laseguradoras) {
        InicioApp.laseguradoras = laseguradoras;
    }

    public static List<Estadoscomision> getLestadosComision() {
        return lestadosComision;
    }

    public static void setLestadosComision(List<Estadoscomision> lestadosComision) {
        InicioApp.lestadosComision = lestadosComision;
    }

    public static List<Estadospoliza> getLestadospoliza() {
        return lestadospoliza;
    }

    public static void setLestadospoliza(List<Estadospoliza> lestadospoliza) {
        InicioApp.lestadospoliza = lestadospoliza;
    }

    public static List<Municipios> getLmunicipios() {
        return lmunicipios;
    }

    public static void setLmunicipios(List<Municipios> lmunicipios) {
        InicioApp.lmunicipios = lmunicipios;
    }

    public static List<Productos> getLproductos() {
        return lproductos;
    }

    public static void setLproductos(List<Productos> lproductos) {
        InicioApp.lproductos = lproductos;
    }
    
    public static List<Ramos> getLramos() {
        return lramos;
    }

    public static void setLramos(List<Ramos> lramos) {
        InicioApp.lramos = lramos;
    }

    public static List<Asesores> getLasesores() {
        return lasesores;
    }

    public static void setLasesores(List<Asesores> lasesores) {
        InicioApp.lasesores = lasesores;
    }

    public static List<Clientes> getLclientes() {
        return lclientes;
    }

    public static void setLclientes(List<Clientes> lclientes) {
        InicioApp.lclientes = lclientes;
    }

    public static List<Polizas> getLpolizas() {
        return lpolizas;
    }

    /**
     * Replaces the reference only; cargarProduccion relies on this and on clearing the old list to
     * narrow the polizas.
     */
    public static void setLpolizas(List<Polizas> lpolizas) {
        InicioApp.lpolizas = lpolizas;
    }

    public static List<Produccion> getLproduccion() {
        return lproduccion;
    }

    public static void setLproduccion(List<Produccion> lproduccion) {
        InicioApp.lproduccion = lproduccion;
    }

    public static List<Documentospoliza> getLdocumentospoliza() {
        return ldocumentospoliza;
    }

    public static void setLdocumentospoliza(List<Documentospoliza> ldocumentospoliza) {
        InicioApp.ldocumentospoliza = ldocumentospoliza;
    }

    public static List<Cartera> getLcartera() {
        return lcartera;
    }

    public static void setLcartera(List<Cartera> lcartera) {
        InicioApp.lcartera = lcartera;
    }

    public static List<Presupuesto> getLpresupuesto() {
        return lpresupuesto;
    }

    public static void setLpresupuesto(List<Presupuesto> lpresupuesto) {
        InicioApp.lpresupuesto = lpresupuesto;
    }    

    public static String getServidorApi() {
        return servidorApi;
    }

    /**
     * Must be called with a base that ends in the path separator before cargarDatos, because every
     * loader appends its resource name directly.
     */
    public static void setServidorApi(String servidorApi) {
        InicioApp.servidorApi = servidorApi;
    }

    public static String getUsuarioApi() {
        return usuarioApi;
    }

    public static void setUsuarioApi(String usuarioApi) {
        InicioApp.usuarioApi = usuarioApi;
    }

    public static String getPasswordApi() {
        return passwordApi;
    }

    /**
     * Username and password are read each time a loader builds its header, so changes made between
     * loads affect the next requests.
     */
    public static void setPasswordApi(String passwordApi) {
        InicioApp.passwordApi = passwordApi;
    }

    public static List<Usuarios> getLusuarios() {
        return lusuarios;
    }

    public static void setLusuarios(List<Usuarios> lusuarios) {
        InicioApp.lusuarios = lusuarios;
    }
    
    public static List<Roles> getLroles() {
        return lroles;
    }

    public static void setLroles(List<Roles> lroles) {
        InicioApp.lroles = lroles;
    }
    
    /**
     * Runs last in cargarDatos; the presupuesto list is stored as fetched.
     */
    public static void cargarPresupuesto(){
        RestTemplate restTemplate = new RestTemplate();
        String urlDelServicio = servidorApi + "presupuesto";
        String authHeader = usuarioApi + ":" + passwordApi;
        byte[] authHeaderBytes = authHeader.getBytes();
        String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", encodedAuthHeader);
        HttpEntity<String> request = new HttpEntity<>(headers);

        ResponseEntity<String> response = restTemplate.exchange(
                urlDelServicio,
                HttpMethod.GET,
                request,
                String.class);

        Gson gson = new Gson();
        String respuesta = response.getBody();
        Type tipoLista = new TypeToken<List<Presupuesto>>() {}.getType();
        InicioApp.setLpresupuesto(gson.fromJson(respuesta, tipoLista));
        System.out.println("Cargados Presupuesto:" + InicioApp.getLpresupuesto().size());
    }

    /**
     * The only private loader, so it can only be called through cargarDatos. It runs before
     * cargarUsuarios.
     */
    private static void cargarRoles() {
        RestTemplate restTemplate = new RestTemplate();
        String urlDelServicio = servidorApi + "roles";
        String authHeader = usuarioApi + ":" + passwordApi;
        byte[] authHeaderBytes = authHeader.getBytes();
        String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", encodedAuthHeader);
        HttpEntity<String> request = new HttpEntity<>(headers);

        ResponseEntity<String> response = restTemplate.exchange(
                urlDelServicio,
                HttpMethod.GET,
                request,
                String.class);

        Gson gson = new Gson();
        String respuesta = response.getBody();
        Type tipoLista = new TypeToken<List<Roles>>() {
        }.getType();
        InicioApp.setLroles(gson.fromJson(respuesta, tipoLista));
        System.out.println("Cargados roles:" + InicioApp.getLroles().size());
    }
    
    /**
     * Differs from the other loaders: RestTemplate converts the body to List<Usuarios> itself
     * through its message converters, with no Gson or Jackson step in this class.
     */
    public static void cargarUsuarios(){
        RestTemplate restTemplate = new RestTemplate();
        String urlDelServicio = servidorApi + "usuarios";
        String authHeader = usuarioApi + ":" + passwordApi;
        byte[] authHeaderBytes = authHeader.getBytes();
        String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", encodedAuthHeader);
        HttpEntity<String> request = new HttpEntity<>(headers);

        // The ParameterizedTypeReference carries the element type to RestTemplate, as the
        // TypeToken does for Gson, so the elements are built as Usuarios.
        ResponseEntity<List<Usuarios>> responseEntity =
                restTemplate.exchange(urlDelServicio, HttpMethod.GET, request, new ParameterizedTypeReference<List<Usuarios>>() {});
        
        List<Usuarios> respuesta = responseEntity.getBody();
        InicioApp.setLusuarios(respuesta);
        // A missing response body would make the list null and this size() call would throw, which
        // aborts cargarDatos before the remaining loaders run.
        System.out.println("Cargados usuarios:" + InicioApp.getLusuarios().size());
    }
}
