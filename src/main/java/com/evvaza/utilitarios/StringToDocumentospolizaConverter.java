/*
 * Spring converter that turns a JSON string into a Documentospoliza. It uses one Gson instance,
 * built in the constructor, which reads byte[] fields through ByteArrayTypeAdapter.
 */
package com.evvaza.utilitarios;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvaza.modelo.Documentospoliza;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class StringToDocumentospolizaConverter implements Converter<String, Documentospoliza> {

    private final Gson gson;


    public StringToDocumentospolizaConverter() {
        this.gson = new GsonBuilder()
                .registerTypeAdapter(byte[].class, new ByteArrayTypeAdapter())                
                .create();
    }

    @Override
    public Documentospoliza convert(String source) {
        // On malformed JSON, Gson throws JsonSyntaxException instead of returning null.
        return gson.fromJson(source, Documentospoliza.class);
    }


}
