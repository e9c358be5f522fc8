package com.torravio.common;

import java.util.UUID;

/**
 * Generador de identificadores unicos.
 */
public class Uid {

	/**
	 * @return Un identificador nuevo en cada llamada.
	 */
	public static String getString() {
		// A random version 4 UUID of 36 characters, hyphens included.
		return UUID.randomUUID().toString();
	}
}
