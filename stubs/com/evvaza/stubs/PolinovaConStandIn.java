/*
 * Starts the API stand-in (ApiStandIn) on port 8081 with the credentials of
 * application.properties, then the program itself: `mvn spring-boot:test-run`.
 */
package com.evvaza.stubs;

import com.evvaza.Application;

import java.util.Properties;

public class PolinovaConStandIn {

    public static void main(String[] args) throws Exception {
        Properties propiedades = new Properties();
        propiedades.load(PolinovaConStandIn.class.getResourceAsStream("/application.properties"));
        new ApiStandIn(8081, propiedades.getProperty("usuarioApi"), propiedades.getProperty("passwordApi"));
        Application.main(args);
    }
}
