/*
 * Gson adapter that stores byte arrays as Base64 text in JSON and turns that text back into bytes
 * when reading.
 */
package com.evvaza.utilitarios;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Base64;

public class ByteArrayTypeAdapter extends TypeAdapter<byte[]> {

    @Override
    public void write(final JsonWriter out, final byte[] value) throws IOException {
        // Standard Base64 with padding, e.g. bytes {1, 2, 3} become "AQID".
        String encodedValue = Base64.getEncoder().encodeToString(value); // Codificar en Base64
        out.value(encodedValue);
    }

    @Override
    public byte[] read(final JsonReader in) throws IOException {
        String encodedValue = in.nextString(); // Leer cadena codificada como Base64
        return Base64.getDecoder().decode(encodedValue); // Decodificar en byte[]
    }
}
