/*
 * Runs a ProcessMessage subclass through execute and checks what the subclass sees and which error
 * message is kept. A true result leaves the message empty, a false result sets a fixed message,
 * and an exception's message replaces it.
 */
package com.torravio.uci.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.ObjectMessage;

import org.apache.activemq.command.ActiveMQObjectMessage;
import org.junit.Test;

public class ProcessMessageTest {

	/**
	 * Procesador de prueba: responde lo que indique el dato recibido.
	 */
	static class PrcPrueba extends ProcessMessage {

		String seen;

		public String getIdentifier() {
			return "prueba";
		}

		/**
		 * The result depends on the data: "error" throws, "falso" returns false, and anything else
		 * returns true.
		 */
		public boolean process(ObjectMessage pMessage, Properties pProperties) throws Exception {
			this.seen = this.msgData + " " + this.srcServer + " " + this.srcChannel + " " + this.srcDevice;
			if ("error".equals(this.msgData)) {
				throw new Exception("Fallo del proceso");
			}
			return !"falso".equals(this.msgData);
		}
	}

	/**
	 * Wraps the data in an object message with the SERVER, CHANNEL and DISPOSITIVO properties. The
	 * processor then reports these as its source server, channel and device.
	 */
	private static boolean execute(ProcessMessage pProcessor, Serializable pData) throws Exception {
		ActiveMQObjectMessage message = new ActiveMQObjectMessage();
		message.setObject(pData);
		message.setStringProperty("SERVER", "SRV1");
		message.setStringProperty("CHANNEL", "WEB");
		message.setStringProperty("DISPOSITIVO", "D1");
		pProcessor.setObjectMessage(message);
		return pProcessor.execute(message, new Properties());
	}

	@Test
	public void executeRunsProcessAndKeepsErrors() throws Exception {
		PrcPrueba processor = new PrcPrueba();
		// The channel name is expected to be the identifier with its first letter in upper case.
		assertEquals("Prueba", processor.getChannelName());
		assertTrue(execute(processor, "dato"));
		assertEquals("dato SRV1 WEB D1", processor.seen);
		assertEquals("", processor.getErrorMessage());

		assertFalse(execute(processor, "falso"));
		assertEquals("Error desconocido, posiblemente el objeto no sea un mensaje TorraVio valido",
				processor.getErrorMessage());

		assertFalse(execute(processor, "error"));
		assertEquals("Fallo del proceso", processor.getErrorMessage());
	}
}
