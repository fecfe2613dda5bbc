/*
 * Registers a default RestTemplate as a Spring bean so components can receive one shared instance
 * by injection.
 */
package com.evvaza.utilitarios;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class Configuracion {

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }
}
