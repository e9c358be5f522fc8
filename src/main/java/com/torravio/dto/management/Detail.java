/*
 * Carries one UCI message header and converts it to and from a small XML form with one tag per
 * field. toXml writes only the fields that are not null, each one escaped. valueOf finds each tag
 * by text search and unescapes its value, so a round trip keeps every field except the response.
 * The response is written only by toErrorXml, next to the message id.
 */
package com.torravio.dto.management;

import com.torravio.dto.GeneralResponse;

import java.io.Serializable;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Mensaje del UCI: identificador, subsistema, transaccion, version, tipo, timeout y respuesta.
 */
public class Detail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String messageId;

	private String subsystem;

	private String transaction;

	private String version;

	private String type;

	private Integer timeout;

	private GeneralResponse response;

	public String getMessageId() {
		return this.messageId;
	}

	public String getSubsystem() {
		return this.subsystem;
	}

	public String getTransaction() {
		return this.transaction;
	}

	public String getVersion() {
		return this.version;
	}

	public String getType() {
		return this.type;
	}

	public Integer getTimeout() {
		return this.timeout;
	}

	public void setResponse(GeneralResponse pResponse) {
		this.response = pResponse;
	}

	public String toXml() {
		return "<DET>" + tag("MSG", this.messageId) + tag("SUB", this.subsystem) + tag("TRN", this.transaction)
				+ tag("VER", this.version) + tag("TIP", this.type) + tag("TMO", this.timeout) + "</DET>";
	}

	/**
	 * @return El identificador y, si existe, el codigo y el mensaje de la respuesta.
	 */
	public String toErrorXml() {
		String xml = tag("MSG", this.messageId);
		if (this.response != null) {
			xml += tag("COD", this.response.getCode()) + tag("USR", this.response.getUserMessage());
		}
		return "<DET>" + xml + "</DET>";
	}

	/**
	 * Construye un Detail a partir de su XML (el de toXml()).
	 */
	public static Detail valueOf(String pXml) {
		Detail detail = new Detail();
		detail.messageId = value(pXml, "MSG");
		detail.subsystem = value(pXml, "SUB");
		detail.transaction = value(pXml, "TRN");
		detail.version = value(pXml, "VER");
		detail.type = value(pXml, "TIP");
		String timeout = value(pXml, "TMO");
		// A missing TMO tag gives a null timeout. A present one must hold an integer, because
		// Integer.valueOf throws NumberFormatException otherwise; for example, <TMO>5</TMO> gives
		// 5.
		detail.timeout = (timeout == null) ? null : Integer.valueOf(timeout);
		return detail;
	}

	private static String tag(String pTag, Object pValue) {
		// A null field produces no tag at all, and valueOf reads that back as null.
		if (pValue == null) {
			return "";
		}
		return "<" + pTag + ">" + StringEscapeUtils.escapeXml(pValue.toString()) + "</" + pTag + ">";
	}

	private static String value(String pXml, String pTag) {
		int start = pXml.indexOf("<" + pTag + ">");
		if (start < 0) {
			return null;
		}
		// Skips the tag name plus its two angle brackets: for <MSG>a1</MSG>, start is 0 and the
		// value begins at 0+3+2=5. Only the first opening tag and the first closing tag of that
		// name are used.
		return StringEscapeUtils.unescapeXml(pXml.substring(start + pTag.length() + 2, pXml.indexOf("</" + pTag + ">")));
	}
}
