/*
 * Manages Cartera records held by a remote REST API. Reads return the list cached in InicioApp,
 * while saves and deletes are sent to baseUrl with Basic authentication and then reload that
 * cache. A single save runs Bean Validation first, then stamps the audit date and user before the
 * POST. The spreadsheet import writes the uploaded bytes to a temporary file, checks the sheet and
 * its header columns, maps the rows with Poiji and validates every row. Only when all rows pass
 * does it delete the cached records of the same period and lender and save each new row through
 * the single-save path.
 */
package com.evvaza.controlador;

import com.poiji.annotation.ExcelCellName;
import com.poiji.bind.Poiji;
import com.evvaza.modelo.Cartera;
import com.evvaza.utilitarios.ExcelCartera;
import com.evvaza.utilitarios.InicioApp;
import com.evvaza.vistas.CarteraView;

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

@Controller
@RequestMapping("/Cartera")
public class CarteraController {
	
	@Autowired
    private RestTemplate restTemplate;
	/**
	 * Evaluated once when the controller is created, so a later change to the server address in
	 * InicioApp is not seen here; deletes append "/" and the id to it.
	 */
	private final String baseUrl = InicioApp.getServidorApi()+"cartera";

    @GetMapping("/cartera")
    public ModelAndView navigateToCarteraView() {
        // Reenvía a la vista principal
        return new ModelAndView("forward:/");
    }
    
    @GetMapping
    @ResponseBody
    public List<Cartera> getAllCartera() {
    	
    	// No remote call is made; the list is as fresh as the last InicioApp.cargarCartera().
    	return InicioApp.getLcartera();
    }
    
    @PostMapping
    public ResponseEntity<?> createOrUpdateCartera(Cartera cartera ) {
        RestTemplate restTemplate = new RestTemplate();
        // An empty builder means there were no constraint violations; any violation appends text,
        // so a non-empty builder rejects the save.
        StringBuilder mensaje= validarDatos(cartera);
        
        if(mensaje.isEmpty())
        {
        	    try {
        	      
        	        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        	        String userName = "";
        	        userName = authentication.getName();
        	        
        	        //validando fecha tomando hora del sistema
        	        ZoneId zoneId = ZoneId.of("UTC-5");
        	        // "UTC-5" is a fixed offset with no daylight saving, so the date changes at
        	        // 05:00 UTC; it is stored as yyyy-MM-dd via LocalDate.toString().
        	        LocalDate currentDate = LocalDate.now(zoneId);
        	        
        	            
        	             // A null id means a new record, so both the creation and update fields
        	             // are stamped; with an id only the update fields change, and the creation
        	             // fields keep whatever the incoming object carries.
        	             if(cartera.getId()==null)  // evaluo si va insertar o vamos actualizar
        	             {
        	            	 cartera.setFechaactualizacion(currentDate.toString());
        	            	 cartera.setUsuarioactualizacion(userName);
        	            	 cartera.setFechacreacion(currentDate.toString());
        	            	 cartera.setUsuariocreacion(userName);
        	             }
        	             else
        	             {
        	            	 cartera.setFechaactualizacion(currentDate.toString());
        	            	 cartera.setUsuarioactualizacion(userName);
        	             } 

        	            String authHeader = InicioApp.getUsuarioApi() + ":" + InicioApp.getPasswordApi();
        	            byte[] authHeaderBytes = authHeader.getBytes();
        	            // The header value is "Basic " plus the Base64 of "user:password";
        	            // getBytes() uses the platform default charset, so non-ASCII credentials
        	            // depend on that encoding.
        	            String encodedAuthHeader = "Basic " + Base64.getEncoder().encodeToString(authHeaderBytes);

        	            HttpHeaders headers = new HttpHeaders();
        	            headers.set("Authorization", encodedAuthHeader);          	           
        	            HttpEntity<Cartera> requestEntity = new HttpEntity<>(cartera, headers);

        	            // Insert and update both POST to the same URL and the response body is
        	            // ignored; RestTemplate's default error handler throws on 4xx/5xx, so a
        	            // remote failure lands in the catch below.
        	            restTemplate.exchange(
        	            		baseUrl,
        	                    HttpMethod.POST,
        	                    requestEntity,
        	                    String.class
        	            );
        	            
        	            // Reloading after a successful save lets getAllCartera and the import's
        	            // deletion pass see the new or changed row.
        	            InicioApp.cargarCartera();
        	              
        	              return ResponseEntity.ok("Operación exitosa");
                       
        	        } catch (Exception e) {
        	        	e.printStackTrace();
        	        	CarteraView.showNotification("NO ES POSIBLE EJECUTAR LA OPERACION", true);
        	            // The spreadsheet import treats this non-2xx status as a failed row.
        	            return ResponseEntity.badRequest().body(mensaje.toString());
        	        }
        }
        else
        {
        	return ResponseEntity.badRequest().body(mensaje.toString());
        }
        
    }
    
    /**
     * Deletes remotely by id. The cached list is reloaded for "DELETE" or no operacion. Callers that
     * delete many rows pass another value and reload once at the end.
     */
    @DeleteMapping("/{id}")
    @ResponseBody
    public void deleteCartera(@PathVariable  int id, String operacion) {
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
        // A request without operacion is a single delete and reloads too.
        if(operacion == null || operacion.equals("DELETE"))
        {
        	   InicioApp.cargarCartera();
        }
    }
	 /**
	  * Builds a new ValidatorFactory on each call and closes it once validate() has run. "hay
	  * errores" is appended once per violation, so two violations give "hay erroreshay errores";
	  * callers only test whether the result is empty. Each violation is also shown to the user as
	  * "path: message".
	  */
	 private StringBuilder  validarDatos(Cartera cartera) {
	    	StringBuilder mensaje = new StringBuilder("");
	        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();

	        // Obtiene una instancia del validador
	        Validator validator = factory.getValidator();
	        
	        // Valida el objeto Cartera    
	        Set<ConstraintViolation<Cartera>> violations = validator.validate(cartera);
	        factory.close();
	        
	        if (!violations.isEmpty()) 
	        {
	        	for (ConstraintViolation<Cartera> violation : violations) 
	        	{
	        		mensaje.append("hay errores");
	        		CarteraView.showNotification(violation.getPropertyPath().toString()+ ": " +violation.getMessage(), true);
	        		
	        		System.out.println(violation.getPropertyPath().toString()+ " - " +violation.getMessage());
	        	}     
	        }
			return mensaje;
	    }
	 
	/**
	 * Matches periodo and financiadora case-insensitively against the cached list and deletes each
	 * match with "DELETE", which reloads the cache after every single delete. The success
	 * notification is shown whatever the number of matches, zero included.
	 */
	public void EliminarCartera(String periodo, String financiera) {
		for (Cartera c : InicioApp.getLcartera())
    	{
    		if(c.getPeriodo().equalsIgnoreCase(periodo) && c.getFinanciadora().equalsIgnoreCase(financiera))
    			deleteCartera(c.getId(),"DELETE");
    	}
		CarteraView.showNotification("Datos Eliminados Exitosamente", false);
	}
	
	public String createOrUpdateCartera(String periodo, String financiera, byte[] excel)  throws InvalidFormatException, IOException {
		try {
				 boolean datosvalidos=true;
				 // Null bytes give a null file, which returns the format message below.
				 File excelFile = convertirBytesAFile(excel);
				
					if (excelFile == null)
					{
				        System.out.println("Error al convertir byte[] a File.");
				        return "Error al procesar el archivo, valide el formato";
				    }
						
				    // Opened read-only with no password, only to inspect the sheet and its
				    // headers; it is closed before Poiji opens the same file again.
				    Workbook workbook = WorkbookFactory.create(excelFile, null, true);
			         // Accede a la hoja "CARTERA"
			        Sheet sheet = workbook.getSheet("CARTERA");
			         if (sheet == null) {
			        	 workbook.close();
			        	 excelFile.delete();
			         	CarteraView.showNotification("La hoja 'CARTERA' no existe en el archivo.",true);
			             return "La hoja 'CARTERA' no existe en el archivo.";
			         }
			         
			         // The header is taken as the first physical row of the sheet.
			         Row headerRow = sheet.getRow(sheet.getFirstRowNum());
					 List<String> camposfaltantes =  validarEncabezados(headerRow, ExcelCartera.class);
					 workbook.close();
			         
					 if(!camposfaltantes.isEmpty())
			         {
			        	 String mensaje="";
			        	 // For example, missing [A] gives "Falta la columna:A en el archivo:",
			        	 // while [A, B] builds "Faltan las columnas: A, B, " and the trailing ", "
			        	 // is cut before " en el archivo" is added.
			        	 if(camposfaltantes.size()==1)
			        		 mensaje="Falta la columna:"+camposfaltantes.get(0)+" en el archivo:";						
			        	 else
			        		 {
			        		 	mensaje="Faltan las columnas: ";
			        		 	for(String campo:camposfaltantes)
			        		 			{
			        		 				mensaje+=campo+", ";
			        		 			}
			        		 
			        		 	mensaje = mensaje.substring(0,mensaje.length()-2); 
			        		 	mensaje += " en el archivo";
			        		 }
			        	 excelFile.delete();
			        	 CarteraView.showNotification(mensaje, true);
			        	 return mensaje;
			         }
			        
			       // Poiji maps each data row to an ExcelCartera by its annotated header names;
			       // the temporary file is deleted right after, since nothing reads it again.
			       List<ExcelCartera> carteraExcel= Poiji.fromExcel(excelFile, ExcelCartera.class);
			       excelFile.delete();
			       List<Cartera> carteraNueva = new ArrayList<>();
			       List<String> errores = new ArrayList<>();

			   	// Errors accumulate with no early exit, so the user sees every problem in one
			   	// response; a blank financiera or periodo invalidates the whole load.
			   	if ( financiera==null || financiera.isBlank() ) 
				{
	        		errores.add("No es posible realizar la carga, debe diligenciar el campo FINANCIERA");
	        		datosvalidos=false;
			    }
			   	if ( periodo==null || periodo.isBlank() ) 
				{
	        		errores.add("No es posible realizar la carga, debe diligenciar el campo PERIODO");
	        		datosvalidos=false;
			    }
			   
			   	// Counting starts at 2 so messages match the spreadsheet's row numbers when the
			   	// header is its first row.
			   	int fila=2;
			   	
				for(ExcelCartera e:carteraExcel)
				{
					System.out.println(e.toString());
					Cartera c = new Cartera();
					c.setFinanciadora(financiera);
					c.setPeriodo(periodo);
						if ( e.getCredito()!=null && !e.getCredito().isBlank() )
								{
								c.setCredito(e.getCredito());
								}
							else
							{
		                    errores.add("Error al procesar la fila "+fila+" el campo CREDITO esta vacio");
		                    datosvalidos=false;
							}
						
						if ( e.getPoliza()!=null && !e.getPoliza().isBlank() )
							{
							c.setPoliza(e.getPoliza());
							}
						else
   	                    {
						errores.add("Error al procesar la fila "+fila+" el campo POLIZA esta vacio");
	                    datosvalidos=false;
   	                    }
						
						if ( e.getEstado()!=null && !e.getEstado().isBlank() )
						{
							c.setEstado(e.getEstado());
						}
						else
	                    {
						 errores.add("Error al procesar la fila "+fila+" el campo ESTADO esta vacio");
	                     datosvalidos=false;
	                    }
							try
							{
								// A missing DIAS DE MORA becomes "0", but a blank string is not
								// defaulted: Integer.valueOf("") throws and is reported like
								// "abc". "-3" parses but is rejected as negative.
								e.setDiasMora(e.getDiasMora()!=null ? e.getDiasMora():"0");
							c.setDiasMora(e.getDiasMora()!=null ? Integer.valueOf(e.getDiasMora()):0);
							if(c.getDiasMora()<0)
								{	errores.add("Error al procesar en la fila "+fila+" el campo DIAS DE MORA: "+e.getDiasMora());
		                     		datosvalidos=false;
								}
							}
							catch(NumberFormatException nfeDiasMora)
		                    {
		                    	errores.add("Error al procesar en la fila "+fila+" el campo DIAS DE MORA: "+e.getDiasMora());
		                    	datosvalidos=false;
		                    }
						
					
					
					carteraNueva.add(c);
					fila++;
				}
				
				// Nothing is deleted or saved unless every check on every row passed.
				if(datosvalidos)
				{
					// con este for eliminamos la informacion existente de la cartera del periodo salvo que no hallamos un periodo a interactuar
					Set<String> periodosUnicos = new HashSet<>();
	                for (Cartera cartera : carteraNueva) {
	                    periodosUnicos.add(cartera.getPeriodo());
	                }
				 // Existing records of the loaded period and lender are deleted before the new rows
				 // are inserted, so a period loaded twice is replaced rather than duplicated; other
				 // lenders' records stay. "RELOAD" skips the cache refresh after each delete.
				 for(Cartera p:InicioApp.getLcartera())
				 {
					 for(String periodoact:periodosUnicos)
					 {
						 // The period is compared exactly and the lender case-insensitively, so a
						 // lender stored as "abc" matches "ABC".
						 if(periodoact.equals(p.getPeriodo()) && p.getFinanciadora().equalsIgnoreCase(financiera))
							 deleteCartera(p.getId(), "RELOAD");
							
					 }
				 }							
				 // Each new row goes through the same validation and audit stamping as a single
				 // save. A row that fails here is not rolled back, and the earlier deletions stay,
				 // so its row number is returned instead of "0".
				 fila=2;
				 for(Cartera p:carteraNueva)
					 {
					 if(!createOrUpdateCartera(p).getStatusCode().is2xxSuccessful())
						 errores.add("Error al guardar la fila "+fila);
					 fila++;
					 }
				// A result beginning with "\n" lists errors one per line; "0" signals a fully
				// successful load.
				if(!errores.isEmpty())
					return "\n"+String.join("\n", errores);
			
				CarteraView.showNotification("Archivo Cargado Exitosamente", false);
				
				return "0";
				
				}
				
				else
				{
					// The invalid-data result has the same shape as the save-error result: each
					// error is preceded by a newline.
					String mensaje="";
					for (String error : errores) 
		                {
		                	mensaje+="\n"+error;
		                	System.out.println(error);
		                }
					return mensaje;
				}
				
			}
			catch (IOException e) {
			    // Only IOException is caught here; the caller receives "Error" after the user is
			    // notified.
			    System.err.println("Error al abrir el archivo Excel: " + e.getMessage());
			    CarteraView.showNotification("Error al abrir el archivo Excel, revise el formato",true);
			    return "Error";
			}
	}
	
	/**
	 * Poiji and WorkbookFactory read from a file, so the bytes are first written to a temporary
	 * .xlsx file, which the import deletes once it is read. Returns null if there are no bytes or
	 * the write fails.
	 */
	private static File convertirBytesAFile(byte[] bytes) {
		if (bytes == null)
			return null;

		try {
	        // Archivo temporal para que POI y Poiji puedan leer el contenido
	        File file = File.createTempFile("temp", ".xlsx");

	        // try-with-resources closes the stream before the file is returned, so readers see all
	        // the written bytes.
	        try (FileOutputStream fos = new FileOutputStream(file)) {
	        	fos.write(bytes);
	        }
	        
	        return file;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    }
	}

	private List<String> validarEncabezados(Row headerRow, Class<ExcelCartera> excelCarteraClass) {
	    List<String> encabezadosEsperados = new ArrayList<>();

	    for (Field field : excelCarteraClass.getDeclaredFields()) {
	        if (field.isAnnotationPresent(ExcelCellName.class)) {
	            ExcelCellName annotation = field.getAnnotation(ExcelCellName.class);
	            encabezadosEsperados.add(annotation.value());
	        }
	    }

	   for (Cell cell : headerRow) {
	        // toString gives the text of any header cell, numeric ones included.
	        if (cell != null && encabezadosEsperados.contains(cell.toString())) {
	            encabezadosEsperados.remove(cell.toString());
	        }
	    }

	    return encabezadosEsperados;
	}
	
}
