package com.torravio.uci.common;

/**
 * Error del UCI, con su codigo.
 */
public class UCIException extends Exception {

	private static final long serialVersionUID = 1L;

	public UCIException(String pCode, String pMessage) {
		// The message becomes "code: message"; the code is not kept apart.
		super(pCode + ": " + pMessage);
	}
}
