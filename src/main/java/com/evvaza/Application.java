package com.evvaza;

import com.evvaza.utilitarios.InicioApp;
import com.vaadin.flow.component.page.AppShellConfigurator;
import com.vaadin.flow.theme.Theme;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The entry point of the Spring Boot application.
 */
@SpringBootApplication
@Theme(value = "appseguros")
public class Application implements AppShellConfigurator {

    /**
     * Static copies of the injected properties, so that the static main method can hand them to
     * InicioApp after the Spring context has started.
     */
    private static String servidorApi;
    private static String usuarioApi;
    private static String passwordApi;

    
    // Método setter para inyectar la propiedad servidorApi
    @Value("${servidorApi}")
    public void setServidorApi(String servidorApi) {
        // Writes the static field from an instance setter; this runs only when Spring creates the
        // Application bean during SpringApplication.run, before the controllers, whose addresses
        // are built from InicioApp's copy when they are created.
        Application.servidorApi = servidorApi;
        InicioApp.setServidorApi(servidorApi);
    }

    // Método setter para inyectar la propiedad usuarioApi
    @Value("${usuarioApi}")
    public void setUsuarioApi(String usuarioApi) {
        Application.usuarioApi = usuarioApi;
    }

    // Método setter para inyectar la propiedad passwordApi
    @Value("${passwordApi}")
    public void setPasswordApi(String passwordApi) {
        Application.passwordApi = passwordApi;
    }

   
    /**
     * The order matters: cargarDatos reads the static fields, which stay null until
     * SpringApplication.run has injected the properties.
     */
    public static void main(String[] args) throws InterruptedException{
        SpringApplication.run(Application.class, args);
        cargarDatos();
    }
    
    /**
     * The three credentials are passed to InicioApp before InicioApp.cargarDatos runs, so its
     * loading can use them.
     */
    private static void cargarDatos() throws InterruptedException{
        InicioApp.setServidorApi(servidorApi);
        InicioApp.setUsuarioApi(usuarioApi);
        InicioApp.setPasswordApi(passwordApi);
        InicioApp.cargarDatos();
    }
    
}
