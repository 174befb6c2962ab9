package net.lanlalin.controller;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Mapper for the server replies; keys a model does not name are skipped, not errors.
 */
public class CustomJacksonObjectMapper extends ObjectMapper {

	private static final long serialVersionUID = 1L;

	public CustomJacksonObjectMapper() {
		configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}
}
