/*
 * Sends a plain-text mail with the stored subject and body. The host, port, sender and recipients
 * are read from the uci configuration at each send, so changes made to that configuration at
 * runtime apply to the next mail.
 */
package com.torravio.uci.server.mail;

import com.torravio.uci.common.Parameters;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.configuration.Configuration;

/**
 * Correo de texto enviado por el servidor SMTP de uci.properties.
 */
public class MailMessage {

	private String subject;

	private String content;

	public MailMessage(String pSubject, String pContent) {
		this.subject = pSubject;
		this.content = pContent;
	}

	public void send() throws MessagingException {
		Configuration config = Parameters.getConfig();
		Properties properties = new Properties();
		properties.put("mail.smtp.host", config.getString("mail.smtp.host"));
		properties.put("mail.smtp.port", config.getString("mail.smtp.port"));
		MimeMessage message = new MimeMessage(Session.getInstance(properties));
		message.setFrom(new InternetAddress(config.getString("mail.from")));
		// mail.to may hold several comma-separated addresses. A malformed address makes parsing
		// fail with AddressException, which is a MessagingException.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(config.getString("mail.to")));
		message.setSubject(this.subject);
		message.setText(this.content);
		Transport.send(message);
	}
}
