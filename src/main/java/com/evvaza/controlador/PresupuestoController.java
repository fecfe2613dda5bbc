package com.evvaza.controlador;

import com.poiji.annotation.ExcelCellName;
import com.poiji.bind.Poiji;
import com.evvaza.modelo.Presupuesto;
import com.evvaza.utilitarios.ExcelPresupuesto;
import com.evvaza.utilitarios.InicioApp;
import com.evvaza.vistas.PresupuestoView;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.ValidatorFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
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

/**
 * Controller for budget rows: single-record create or update, delete, and a bulk load from an
 * Excel sheet that replaces whole years.
 */
@Controller
@RequestMapping("/Presupuesto")
public class PresupuestoController {
    @Autowired
    private RestTemplate restTemplate;
    /**
     * Fixed at construction from InicioApp, so the API server must be configured before this bean
     * is created.
     */
    private final String baseUrl = InicioApp.getServidorApi() + "presupuesto";



    @GetMapping("/presupuesto")
    public ModelAndView navigateToPresupuestoView() {
        return new ModelAndView("forward:/");
    }

    @GetMapping
    @ResponseBody
    public List<Presupuesto> getAllPresupuesto() {
        return InicioApp.getLpresupuesto();
    }

    @PostMapping
    public ResponseEntity<?> createOrUpdatePresupuesto(Presupuesto presupuesto){

    // This local RestTemplate hides the injected one, so any setup on the injected bean is
    // skipped.
    RestTemplate restTemplate = new RestTemplate();
        StringBuilder mensaje = validarDatos(presupuesto);
        if(mensaje.isEmpty()){

            try{
                //Obtener usuario de sesion logeado.
                Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

                String userName="";
                userName = authentication.getName();

                //Obtener fecha de creacion y usuario de creacion
                ZoneId zoneId = ZoneId.of("UTC-5");
                LocalDate currentDate = LocalDate.now(zoneId);
                // A null id is a create and gets both creation and update stamps; otherwise only
                // the update stamps are set.
                if(presupuesto.getId() == null){
                    presupuesto.setFechaactualizacion(currentDate.toString());
                    presupuesto.setUsuarioactualizacion(userName);

                    presupuesto.setFechacreacion(currentDate.toString());
                    presupuesto.setUsuariocreacion(userName);
                }else{
                    presupuesto.setFechaactualizacion(currentDate.toString());
                    presupuesto.setUsuarioactualizacion(userName);
                }

                // Agregar el encabezado de autenticacion
                String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
                byte[] authHeaderBytes = authHeader.getBytes();
                String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

                // Agregar el encabezado al HttpEntity
                HttpHeaders headers = new HttpHeaders();
                headers.set("Authorization", encodedAuthHeader);
                HttpEntity<Presupuesto> requestEntity = new HttpEntity<>(presupuesto, headers);

                // Hacer la solicitud POST utilizando el encabezado
                restTemplate.exchange(baseUrl, HttpMethod.POST, requestEntity, String.class);

                // Reloaded after every single save, so during a bulk load this runs once for each
                // row.
                InicioApp.cargarPresupuesto();
        
                return ResponseEntity.ok("Operación exitosa");
            } catch (Exception e) {
                e.printStackTrace();
                PresupuestoView.showNotification("NO ES POSIBLE EJECUTAR LA OPERACION", true);
                // Validation passed on this path, so the body is empty; the cause is printed to the
                // error output and the user sees a notification.
                return ResponseEntity.badRequest().body(mensaje.toString());
            }
        } else {
            return ResponseEntity.badRequest().body(mensaje.toString());
        }
    }

    private List<String> validarEncabezados(Row headerRow, Class<ExcelPresupuesto> excelPresupuestoClass) {
    List<String> encabezadosEsperados = new ArrayList<>();
    
        Field[] fields = excelPresupuestoClass.getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(ExcelCellName.class)) {
                ExcelCellName annotation = field.getAnnotation(ExcelCellName.class);
                encabezadosEsperados.add(annotation.value());
            }
        }

        for(Cell cell : headerRow){
            // remove(Object) drops only the first match, so a header listed twice still counts
            // once for each time it appears in the row.
            if(cell!= null && encabezadosEsperados.contains(cell.toString())){
                encabezadosEsperados.remove(cell.toString());
            }
        }

        return encabezadosEsperados;
    }

    /**
     * The operacion argument controls the cache reload: "DELETE" reloads at once, while "RELOAD"
     * (used by the bulk load) skips it, because the later saves reload anyway. A request without
     * operacion reloads like "DELETE".
     */
    @DeleteMapping("/{id}")
    @ResponseBody
    public void deletePresupuesto(@PathVariable int id, String operacion) {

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
        if(operacion == null || operacion.equalsIgnoreCase("DELETE")){
            InicioApp.cargarPresupuesto();
        }
        

    }

    private StringBuilder validarDatos(Presupuesto presupuesto){

        StringBuilder mensaje = new StringBuilder("");
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        Validator validator = factory.getValidator();
        Set<ConstraintViolation<Presupuesto>> violations = validator.validate(presupuesto);
        factory.close();

        if(!violations.isEmpty()){
            // Hay violaciones de restricciones
            for (ConstraintViolation<Presupuesto> violation : violations) {
                mensaje.append("hay errores");
                PresupuestoView.showNotification(violation.getPropertyPath() + ": " + violation.getMessage(), true);
                System.out.println(violation.getPropertyPath()+" - "+violation.getMessage()); 
            }
        }

        return mensaje;
    }

    /**
     * Bulk load. Every row must parse cleanly before anything is changed on the server; then all
     * existing rows for the years in the file are deleted and the new rows are posted one at a
     * time. This is not atomic: a failure partway through can leave a year partly deleted, and the
     * rows that failed are returned by number.
     */
    public String createOrUpdatePresupuesto(byte[] excel)throws IOException, InvalidFormatException{
       try {
            List<Presupuesto> presupuestoNueva = new ArrayList<>();
            List<String> errores = new ArrayList<>();
            boolean datosvalidos = true;
            // Convertir el byte[] a un objeto File
            File excelFile = convertirBytesAFile(excel);

            // The temp-file helper returns null instead of throwing when the write fails.
            if (excelFile == null) {
                // Manejar el error si la conversión falla
                System.out.println("Error al convertir byte[] a File.");
                return "Error al procesar el archivo, valide el formato";
            }

            // Validar que la hoja "PRESUPUESTO" existe en el archivo
            Workbook workbook = WorkbookFactory.create(excelFile, null, true);
            Sheet sheet = workbook.getSheet("PRESUPUESTO");
            if (sheet == null) {
                workbook.close();
                excelFile.delete();
                PresupuestoView.showNotification("La hoja 'PRESUPUESTO' no existe en el archivo.", true);
                return "La hoja 'PRESUPUESTO' no existe en el archivo.";
            }

            // Validar que los nombres de las columnas coincidan con las anotaciones de la clase ExcelPresupuesto
            Row headerRow = sheet.getRow(sheet.getFirstRowNum());
                        
            List<String> camposfaltantes = validarEncabezados(headerRow, ExcelPresupuesto.class);
            workbook.close();
            
            if(!camposfaltantes.isEmpty()){
                String mensaje = "";

                if(camposfaltantes.size() == 1){
                    mensaje = "Falta la columna:"+camposfaltantes.get(0)+" en el archivo:";
                }else{
                    mensaje = "Faltan las columnas: ";
                    for(String campo : camposfaltantes){
                        mensaje+=campo+", ";
                    }
                    // Strips the trailing ", " left by the loop, e.g. "Faltan las columnas: A, B,
                    // " becomes "Faltan las columnas: A, B".
                    mensaje = mensaje.substring(0, mensaje.length()-2);
                    mensaje+=" en el archivo";
                }

                excelFile.delete();
                PresupuestoView.showNotification(mensaje, true);
                return mensaje;
            }


            // Usar Poiji para leer el archivo Excel y mapearlo a la clase ExcelPresupuesto
            List<ExcelPresupuesto> presupuestoExcel = Poiji.fromExcel(excelFile, ExcelPresupuesto.class);
            excelFile.delete();

            // Starts at 2 because spreadsheet row 1 holds the headers, so error messages match the
            // row numbers the user sees.
            int fila = 2;

            for(ExcelPresupuesto e: presupuestoExcel){
                System.out.println(e.toString());

                Presupuesto p = new Presupuesto();

                if(e.getAnio() != null && !e.getAnio().isEmpty()){
                    try{
                        p.setAnio(Integer.valueOf(e.getAnio()));
                        // Years outside 2000 to 2100 are rejected, but the value is still set on
                        // the object; the datosvalidos flag is what stops the upload.
                        if(p.getAnio()<2000 ||  p.getAnio()>2100){
                            errores.add("Error al procesar en la fila " + fila + " el campo AÑO:" + e.getAnio());
                            datosvalidos = false;
                        }
                    }catch(NumberFormatException nfeAnio){
                        errores.add("Error al procesar en la fila " + fila + " el campo AÑO:" + e.getAnio());
                        datosvalidos = false;
                    }
                }else{
                    errores.add("Error al procesar la fila " + fila + " el campo AÑO esta vacio");
                    datosvalidos = false;
                }   

                if(e.getMes()!= null && !e.getMes().isEmpty()){
                    try{
                        p.setMes(Integer.valueOf(e.getMes()));

                        // Zero-pads single-digit months so periodo is always yyyyMM text, e.g.
                        // anio "2024" and mes "3" or "03" give "202403".
                        if(Integer.parseInt(e.getMes())<10){
                            p.setPeriodo(e.getAnio()+"0"+p.getMes());
                        }else{
                            p.setPeriodo(e.getAnio()+p.getMes());
                        }

                        if(p.getMes()<1 || p.getMes()>12){
                            errores.add("Error al procesar en la fila " + fila + " el campo MES:" + e.getMes());
                            datosvalidos = false;
                        }
                    }catch(NumberFormatException nfeMes){
                        errores.add("Error al procesar en la fila " + fila + " el campo MES: " + e.getMes());
                        datosvalidos = false;
                    }
                }else{
                    errores.add("Error al procesar la fila " + fila + " el campo MES esta vacio");
                    datosvalidos = false;
                }

                //Campos con validación de monto
                e.setComision(e.getComision() != null ? e.getComision().replace(",", "").replace("$", "") : "0");
                e.setPrima(e.getPrima() != null ? e.getPrima().replace(",", "").replace("$", "") : "0");
                e.setNegocios(e.getComision() != null ? e.getNegocios() : "0");

                try{
                    p.setPrima(e.getPrima() != null ? Double.valueOf(e.getPrima().replace(",", "").replace("$", "")) : 0);
                }catch(NumberFormatException nfePrima){
                    errores.add("Error al procesar en la fila " + fila + " el campo PRIMA: " + e.getPrima());
                    System.err.println("Error al procesar en la fila " + fila + " el campo PRIMA: " + e.getPrima());
                    datosvalidos = false;
                }
                try{
                    p.setComision(e.getComision() != null ? Double.valueOf(e.getComision().replace(",", "").replace("$", "")) : 0);
                }catch(NumberFormatException nfeComision){
                    errores.add("Error al procesar en la fila " + fila + " el campo COMISION: " + e.getComision());
                    datosvalidos = false;
                }
                try{
                    // Negocios is parsed as-is, without stripping commas or "$", so "1,000" is
                    // rejected here.
                    p.setNegocios(e.getNegocios() != null ? Double.valueOf(e.getNegocios()) : 0);
                }catch(NumberFormatException nfeNegocios){
                    errores.add("Error al procesar en la fila " + fila + " el campo NEGOCIOS: " + e.getNegocios());
                    datosvalidos = false;
                }

                presupuestoNueva.add(p);
                fila++;
            }

            // Collects the distinct years in the file; every cached row for those years is
            // replaced, even months the file leaves out.
            if(datosvalidos){

                // Obtener los años únicos que se están cargando
                Set<Integer> periodosUnicos = new HashSet<>();
                for (Presupuesto presupuesto : presupuestoNueva) {
                    periodosUnicos.add(presupuesto.getAnio());
                }       

                for (Presupuesto p : InicioApp.getLpresupuesto()) {
                    for (int periodo : periodosUnicos) {
                        if (p.getAnio() == periodo) {
                            // "RELOAD" skips the reload on each delete; the cache is refreshed
                            // later by the per-row saves.
                            deletePresupuesto(p.getId(), "RELOAD");
                        }
                    }
                }
                
                // Iterar sobre los datos leídos y enviarlos al servidor
                fila = 2;
                for (Presupuesto p : presupuestoNueva) {
                    // Reuses the single-record path, so each row is validated, stamped with the
                    // current user and date, and followed by a cache reload. A row that fails is
                    // reported by its number instead of "0".
                    if (!this.createOrUpdatePresupuesto(p).getStatusCode().is2xxSuccessful()) {
                        errores.add("Error al guardar la fila " + fila);
                    }
                    fila++;
                }  
                if (!errores.isEmpty()) {
                    return "\n" + String.join("\n", errores);
                }

                PresupuestoView.showNotification("Archivo Cargado Exitosamente", false);

                // "0" signals success to the caller; any other return value is a message to
                // display.
                return "0";
            }else{
                String mensaje = "";
                for (String error : errores) {
                    mensaje += "\n" + error;
                    System.out.println(error);
                }
                return mensaje;
            }
        } catch (IOException e) {
            System.err.println("Error al abrir el archivo Excel: " + e.getMessage());
            PresupuestoView.showNotification("Error al abrir el archivo Excel, revise el formato", true);
            return "Error";
        }
    }



    /**
     * Writes the bytes to a temp .xlsx file, because Poiji and WorkbookFactory here take a File; the
     * load deletes it once it is read. With no bytes or on an IO error it returns null instead of
     * throwing.
     */
    private static File convertirBytesAFile(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            File file = File.createTempFile("temp", ".xlsx");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bytes);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes every cached row whose year equals periodo, which must be a whole year such as
     * "2024"; a yyyyMM value would match nothing. A non-numeric value throws on the first cached
     * row.
     */
    public void EliminarPresupuesto(String periodo){

        for (Presupuesto p : InicioApp.getLpresupuesto()) {
                // Parsed inside the loop, so an empty cache never parses periodo at all and still
                // reports success.
                int per = Integer.parseInt(periodo);
                if (p.getAnio() == per) {
                    deletePresupuesto(p.getId(), "DELETE");
                }
            }

        PresupuestoView.showNotification("Datos Eliminados Exitosamente", false);

    }

    
}
