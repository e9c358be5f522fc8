package com.torravio.common.properties;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Lee los archivos de propiedades del classpath, una sola vez por nombre.
 */
public class PropertiesHandler {

	/**
	 * Guarded by the synchronized getConfig, since a HashMap is not safe for concurrent access.
	 */
	private static Map<String, Configuration> configs = new HashMap<String, Configuration>();

	private Configuration config;

	public PropertiesHandler(String pName) {
		this.config = getConfig(pName);
	}

	/**
	 * @param pName Nombre del archivo, sin la extension ".properties".
	 * @return La misma configuracion en cada llamada, para que un cambio se vea en todos lados.
	 */
	public static synchronized Configuration getConfig(String pName) {
		Configuration config = configs.get(pName);
		if (config == null) {
			try {
				PropertiesConfiguration properties = new PropertiesConfiguration();
				// Values with commas stay one string instead of being split into a list.
				properties.setDelimiterParsingDisabled(true);
				properties.load(pName + ".properties");
				config = properties;
			} catch (ConfigurationException e) {
				throw new IllegalStateException("No se puede leer " + pName + ".properties", e);
			}
			// Cached only after a successful load, so a missing file is tried again on the next
			// call.
			configs.put(pName, config);
		}
		return config;
	}

	public String getValue(String pKey) {
		return this.config.getString(pKey);
	}

	public int getIntValue(String pKey) {
		return this.config.getInt(pKey);
	}
}
