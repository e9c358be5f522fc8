package com.torravio.uci.client;

import java.io.Serializable;

/**
 * Mensajes UCI
 * 
 */
public class UCIMessage implements Serializable {

	/**
	 * These codes are the values allowed for type.
	 */
	public static final String REQUEST = "0";

	public static final String ADVICE = "1";

	public static final String RESPONSE = "2";

	public static final String ROUTE = "3";

	private static final long serialVersionUID = 1L;

	private String channel;

	private String device;

	/**
	 * Defaults to false, and no constructor sets it.
	 */
	private boolean fitThemAll = false;

	private String responseDevice;

	private String messageId;

	private Serializable data;
	private String type = REQUEST;
	private int timeout = 30;

	public UCIMessage(String channel, String device, String messageId, Serializable data, String type) {
		// Without a separate response device, the device is used for replies and the timeout is
		// 30.
		this(channel, device, device, messageId, data, type, 30);
	}

	public UCIMessage(String channel, String device, String messageId, Serializable data, String type, int timeout) {
		this(channel, device, device, messageId, data, type, timeout);
	}

	public UCIMessage(String channel, String device, String responseDevice, String messageId, Serializable data,
			String type, int timeout) {
		super();
		this.channel = channel;
		this.device = device;
		this.responseDevice = responseDevice;
		this.messageId = messageId;
		this.data = data;
		this.type = type;
		this.timeout = timeout;
	}

	public int getTimeout() {
		return this.timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * These constructors keep type REQUEST and timeout 30 from the field defaults.
	 */
	public UCIMessage(String channel, String device, String messageId, Serializable data) {
		this(channel, device, device, messageId, data);
	}

	public UCIMessage(String channel, String device, String responseDevice, String messageId, Serializable data) {
		super();
		this.channel = channel;
		this.device = device;
		this.responseDevice = responseDevice;
		this.messageId = messageId;
		this.data = data;
	}

	public String getChannel() {
		return this.channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public Serializable getData() {
		return this.data;
	}

	public void setData(Serializable data) {
		this.data = data;
	}

	public String getDevice() {
		return this.device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getMessageId() {
		return this.messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getResponseDevice() {
		return this.responseDevice;
	}

	public void setResponseDevice(String responseDevice) {
		this.responseDevice = responseDevice;
	}

	/**
	 * @return Returns the fitThemAll.
	 */
	public boolean isFitThemAll() {
		return this.fitThemAll;
	}

	/**
	 * @param fitThemAll
	 *            The fitThemAll to set.
	 */
	public void setFitThemAll(boolean fitThemAll) {
		this.fitThemAll = fitThemAll;
	}

}
