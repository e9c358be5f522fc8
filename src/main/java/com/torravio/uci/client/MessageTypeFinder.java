/*
 * Abstract contract that derives a type name from a serialized message.
 */
package com.torravio.uci.client;

import java.io.Serializable;

public abstract class MessageTypeFinder {
	public abstract String getMessageType(Serializable pMessage) throws Exception;
}
