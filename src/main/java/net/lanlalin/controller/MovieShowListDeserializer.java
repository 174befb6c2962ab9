/*
 * Jackson deserializer for a show-time list field that turns a bare 0 into null and reads any
 * other value as a list of MovieShowTime.
 */
package net.lanlalin.controller;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.List;

import net.lanlalin.model.MovieShowTime;

public class MovieShowListDeserializer extends JsonDeserializer<List> {

    @Override
    public List<MovieShowTime> deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {

        // Only a scalar whose text is 0, the number 0 or the string "0", gives null; at an array
        // start the text is "[".
        if (jp.getText().equals("0"))
            return null;

        return jp.readValueAs(new TypeReference<List<MovieShowTime>>() {
        });
    }

}
