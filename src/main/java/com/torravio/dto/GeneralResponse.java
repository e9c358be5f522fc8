package com.torravio.dto;

import java.io.Serializable;

/**
 * Respuesta general de un mensaje: codigo y mensaje para el usuario.
 */
public class GeneralResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	private String userMessage;

	/**
	 * userMessage stays null until set, and toErrorXml in Detail then leaves out the USR tag.
	 */
	public GeneralResponse(String pCode) {
		this.code = pCode;
	}

	public String getCode() {
		return this.code;
	}

	public String getUserMessage() {
		return this.userMessage;
	}

	public void setUserMessage(String pUserMessage) {
		this.userMessage = pUserMessage;
	}
}
