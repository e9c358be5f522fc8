/*
 * Base for handlers of a JMS ObjectMessage. setObjectMessage keeps the message and copies its
 * payload and its SERVER, CHANNEL and DISPOSITIVO properties into protected fields. execute runs
 * the subclass's process and turns a false result or an exception into errorMessage instead of
 * throwing. The other hooks return null unless overridden.
 */
package com.torravio.uci.client;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.Message;
import javax.jms.ObjectMessage;

public abstract class ProcessMessage extends MessageTypeFinder {

	protected String srcServer, srcChannel;
	protected String srcDevice;
	/**
	 * execute does not clear this on success, so it can still hold the last failure's text.
	 */
	protected String errorMessage = "";
	protected Serializable msgData;
	private ObjectMessage data;
	
	public ObjectMessage getData() {
		return data;
	}

	public void setData(ObjectMessage data) {
		this.data = data;
	}

	public final void setObjectMessage(ObjectMessage pMessage) throws Exception {
		this.data = pMessage;
		msgData = this.data.getObject();
		srcServer = this.data.getStringProperty("SERVER");
		srcChannel = this.data.getStringProperty("CHANNEL");
		srcDevice = this.data.getStringProperty("DISPOSITIVO");
	}

	public final void setMessageData(Serializable pSerializable) {
		msgData = pSerializable;
	}

	public String getErrorMessage() throws Exception {
		return errorMessage;
	}

	public String getChannelName() {
		// Drops the first three characters of the concrete simple class name, so ProBank yields
		// Bank; a shorter name makes substring throw.
		return this.getClass().getSimpleName().substring(3);
	}

	public abstract String getIdentifier() throws Exception;

	public Message getMessage() throws Exception {
		return null;
	}

	public abstract boolean process(ObjectMessage pMessage, Properties pProperties) throws Exception ;
	
	public boolean execute(ObjectMessage pResponse, Properties pProperties) {		
		try {
			boolean returnValue = process(pResponse, pProperties);
			if (!returnValue)
				errorMessage = "Error desconocido, posiblemente el objeto no sea un mensaje TorraVio valido";
			
			return returnValue;
		} catch (Exception e) {
			this.errorMessage = e.getMessage();
		}
		return false;
	}

	public Message serializableToMessage(Serializable pResponse, String pChannel,
			String pDevice, Serializable pRequest) throws Exception {
		return null;
	}

	@Override
	public String getMessageType(Serializable pMessage) throws Exception {
		return null;
	}

}
