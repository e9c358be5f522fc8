package com.torravio.common.logger;

import org.apache.log4j.Logger;

/**
 * Entrega el logger de log4j de la clase que lo pide.
 */
public class TorravioLogger {

	/**
	 * Must be called directly; going through another helper names that helper instead.
	 */
	public static Logger getLogger() {
		// El elemento 1 de la pila es la clase que llama a getLogger().
		return Logger.getLogger(new Exception().getStackTrace()[1].getClassName());
	}
}
