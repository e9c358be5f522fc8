/*
 * Gives single-instance access to uci.properties, which is loaded once through the per-name cache
 * in PropertiesHandler.
 */
package com.torravio.uci.common;

import com.torravio.common.properties.PropertiesHandler;

import org.apache.commons.configuration.Configuration;

/**
 * Parametros del UCI, leidos de uci.properties.
 */
public class Parameters extends PropertiesHandler {

	private static final String NAME = "uci";

	private static Parameters instance = null;

	private Parameters() {
		super(NAME);
	}

	public static synchronized Parameters getInstance() {
		if (instance == null) {
			instance = new Parameters();
		}
		return instance;
	}

	/**
	 * Returns the shared cached configuration, so a setProperty made on it is seen by
	 * getInstance() and by every other reader of uci.
	 */
	public static Configuration getConfig() {
		return getConfig(NAME);
	}

	public String getStringValue(String pKey) {
		return getValue(pKey);
	}
}
