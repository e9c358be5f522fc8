package com.torravio.uci.server.mail;

import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;

import java.text.MessageFormat;

public class ErrorEvent {
	private static ErrorEvent instance = null;

	public synchronized static ErrorEvent getInstance() {
		if (instance == null) {
			instance = new ErrorEvent();
		}
		return instance;
	}

	public void process(String pMessage) {
		try {
			// A mail goes out only when mail.send.enable is set; the message is put into the {0}
			// placeholder of the configured content.
			if (Parameters.getConfig().getBoolean("mail.send.enable")) {
				UCILogger
						.getInstance()
						.info("Mensaje enviado por correo");
				MailMessage mail = new MailMessage(Parameters.getConfig()
						.getString("mail.message.subject"), MessageFormat
						.format(Parameters.getConfig().getString(
								"mail.message.content"), pMessage));
				mail.send();
			}
		} catch (Exception e) {
			UCILogger.getLogger().error(
					"Errores al enviar un mail", e);

		}
	}
}
