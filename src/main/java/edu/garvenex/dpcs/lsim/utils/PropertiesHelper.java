/*
 * Turns Java properties text into a plain string map for callers that want a Map rather than a
 * Properties object.
 */
package edu.garvenex.dpcs.lsim.utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PropertiesHelper {

	// Reads properties text (one key=value a line) into a map
	public static Map<String,String> serialize(String text) {
		Properties properties = new Properties();
		try {
			// A repeated key keeps the value from its last line, and null text throws
			// NullPointerException from StringReader.
			properties.load(new StringReader(text));
		} catch (IOException e) {
			e.printStackTrace();
		}
		Map<String,String> map = new HashMap<>();
		for (String key : properties.stringPropertyNames()) {
			map.put(key, properties.getProperty(key));
		}
		return map;
	}

}
