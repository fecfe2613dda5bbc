/*
 * Gson adapter that maps LocalDate to and from ISO yyyy-MM-dd text, so a date such as 1990-05-17
 * round-trips unchanged.
 */
package com.evvaza.utilitarios;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.LocalDate;

public class LocalDateAdapter extends TypeAdapter<LocalDate> {

    @Override
    public void write(final JsonWriter out, final LocalDate value) throws IOException {
        // ISO text yyyy-MM-dd; a null date is written as JSON null.
        out.value(value != null ? value.toString() : null);
    }

    @Override
    public LocalDate read(final JsonReader in) throws IOException {
        // A JSON null has to be consumed with nextNull before returning; any other text that is
        // not ISO form makes LocalDate.parse throw.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return LocalDate.parse(in.nextString());
    }
}
