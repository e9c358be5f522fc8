/*
 * Checks the client logging in three ways: the caller's file and line prefix on UCILogger output,
 * mail sent on throwing only when it is enabled, and dated per-channel log files with excluded
 * channels skipped. The tests change the shared configuration returned by Parameters.getConfig(),
 * which the mail and logger code also read, and put each value back in a finally block.
 */
package com.torravio.uci.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.torravio.uci.common.Parameters;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Configuration config = Parameters.getConfig();

	@Test
	public void uciLoggerWritesCallerFileAndLine() {
		final List<Object> messages = new ArrayList<Object>();
		UCILogger log = UCILogger.getInstance();
		// Captures whatever reaches the uciOut logger of this test class, without a layout, so the
		// assertion sees the raw message.
		Logger.getLogger("uciOut." + LoggingTest.class.getName()).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent pEvent) {
				messages.add(pEvent.getMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		// getLineNumber gives this line. Adding one points at log.info, so that call must stay
		// directly below this line.
		int line = new Exception().getStackTrace()[0].getLineNumber() + 1;
		log.info("hola");
		assertEquals("[LoggingTest.java:" + line + "] hola", messages.get(0));
	}

	@Test
	public void throwingSendsMailOnlyWhenEnabled() throws Exception {
		GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		greenMail.start();
		Object port = this.config.getProperty("mail.smtp.port");
		try {
			// MailMessage reads the port at each send, so pointing the port at GreenMail here
			// redirects the mail.
			this.config.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
			UCILogger.getInstance().throwing(new Exception("sin correo"));
			this.config.setProperty("mail.send.enable", true);
			UCILogger.getInstance().throwing(new Exception("falla de prueba"));

			assertTrue(greenMail.waitForIncomingEmail(5000, 1));
			MimeMessage[] mails = greenMail.getReceivedMessages();
			// Exactly one mail shows that the first throwing, made before mail.send.enable was set
			// to true, sent nothing.
			assertEquals(1, mails.length);
			assertEquals(this.config.getString("mail.message.subject"), mails[0].getSubject());
			assertTrue(GreenMailUtil.getBody(mails[0]).contains("falla de prueba"));
		} finally {
			this.config.setProperty("mail.send.enable", false);
			this.config.setProperty("mail.smtp.port", port);
			greenMail.stop();
		}
	}

	@Test
	public void channelLoggerWritesDatedFileAndSkipsExcluded() throws Exception {
		String path = this.folder.getRoot().getPath() + File.separator;
		this.config.setProperty("looger.channel.exclude", "excluido");
		try {
			ChannelLogger log = ChannelLogger.getInstance("canal", path);
			log.addMessage("mensaje de texto", true);
			log.addMessage(UCIClientTest.detail("c1", ""), false);
			ChannelLogger.getInstance("excluido", path).addMessage("no se escribe", true);
		} finally {
			this.config.setProperty("looger.channel.exclude", "");
		}

		// Builds the expected file suffix the same way the logger does: the current date formatted
		// with logger.name.sufix, then a dot, then logger.name.extension.
		String date = new SimpleDateFormat(this.config.getString("logger.name.sufix")).format(new Date()) + "."
				+ this.config.getString("logger.name.extension");
		List<String> lines = Files.readAllLines(new File(path + "canal" + date).toPath());
		assertEquals(2, lines.size());
		assertTrue(lines.get(0).endsWith(" mensaje de texto"));
		assertTrue(lines.get(1).endsWith(" <DET><MSG>c1</MSG></DET>"));
		// File.length returns 0 for a missing file as well as for an empty one, so this check
		// holds in either case.
		assertEquals(0, new File(path + "excluido" + date).length());
	}
}
