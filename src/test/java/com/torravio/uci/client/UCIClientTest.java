/*
 * Checks UCIClient against a UCIServer that is started once for the whole class; it echoes each
 * object and records the last one in last. Settings are changed on the shared uciclient
 * configuration, which PropertiesHandler caches by name, so the client sees them. set records the
 * first value of each key, so restore can put it back after every test.
 */
package com.torravio.uci.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.uci.server.UCIServer;

import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringEscapeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class UCIClientTest {

	static final Configuration CONFIG = PropertiesHandler.getConfig("uciclient");

	static UCIServer server;

	/**
	 * Holds the original values of keys changed in the running test. JUnit builds a new instance
	 * for each test, so the map starts empty every time.
	 */
	private Map<String, Object> saved = new HashMap<String, Object>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = new UCIServer(0);
		server.start();
	}

	/**
	 * Points both the Detail port and the sender port used by sendMessage at the shared server.
	 */
	@Before
	public void pointAtServer() {
		set("uci.port", server.getPort());
		set("uci.sender.port", server.getPort());
	}

	@After
	public void restore() {
		for (Map.Entry<String, Object> entry : this.saved.entrySet()) {
			CONFIG.setProperty(entry.getKey(), entry.getValue());
		}
	}

	private void set(String pKey, Object pValue) {
		if (!this.saved.containsKey(pKey)) {
			this.saved.put(pKey, CONFIG.getProperty(pKey));
		}
		CONFIG.setProperty(pKey, pValue);
	}

	/**
	 * Binds any free port and releases it at once, so nothing is listening there right afterwards
	 * and a connection is expected to be refused.
	 */
	static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	/**
	 * pTimeout is raw XML placed before the closing tag, such as <TMO>5</TMO>, or empty for no
	 * timeout.
	 */
	static Detail detail(String pId, String pTimeout) {
		return Detail.valueOf("<DET><MSG>" + pId + "</MSG><SUB>02</SUB><TRN>0001</TRN><VER>01</VER><TIP>REQ</TIP>"
				+ pTimeout + "</DET>");
	}

	/**
	 * Escapes the text the same way toErrorXml escapes tag values, so contains compares like with
	 * like.
	 */
	static String userMessage(String pKey) {
		return StringEscapeUtils.escapeXml(PropertiesHandler.getConfig("uciclientmessages").getString(pKey));
	}

	@Test
	public void sendDetailPlainAndCompressed() throws Exception {
		Detail request = detail("d1", "<TMO>5</TMO>");
		Detail reply = UCIClient.send(request);
		assertNotSame(request, reply);
		assertEquals(request.toXml(), reply.toXml());
		// server.last shows what went over the wire: the Detail itself here, and a byte array once
		// compression is on.
		assertTrue(server.last instanceof Detail);

		set("uci.compress.message", true);
		reply = UCIClient.send(request);
		assertNotSame(request, reply);
		assertEquals(request.toXml(), reply.toXml());
		assertTrue(server.last instanceof byte[]);
	}

	@Test
	public void sendDetailWithoutServerOrWithoutAnswer() throws Exception {
		set("uci.port", freePort());
		Detail request = detail("d2", "");
		assertSame(request, UCIClient.send(request));
		assertTrue(request.toErrorXml().contains(userMessage("uci.disabled")));

		// Acepta la conexion (en la cola del sistema) y nunca responde
		ServerSocket silent = new ServerSocket(0);
		set("uci.port", silent.getLocalPort());
		request = detail("d3", "<TMO>1</TMO>");
		// With TMO 1 the client stops waiting and again returns the request itself, this time
		// marked with the uci.timeout message.
		assertSame(request, UCIClient.send(request));
		assertTrue(request.toErrorXml().contains(userMessage("uci.timeout")));
		silent.close();
	}

	@Test
	public void sendSerializable() throws Exception {
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("a", "b"));
		assertEquals(list, UCIClient.sendSerializable(list));

		set("uci.compress.message", true);
		// The non-ASCII character checks that the text comes through compression unchanged.
		assertEquals("<MSG>s1</MSG> \u00f1", UCIClient.sendSerializable("<MSG>s1</MSG> \u00f1"));
		assertTrue(server.last instanceof byte[]);

		set("uci.port", freePort());
		try {
			UCIClient.sendSerializable("<MSG>s2</MSG>");
			fail();
		} catch (Exception e) {
			// A refused connection surfaces as an exception whose cause is the ConnectException.
			assertTrue(e.getCause() instanceof ConnectException);
		}
	}

	@Test
	public void sendMessage() throws Exception {
		UCIMessage request = new UCIMessage("canal", "disp", "m1", "datos");
		UCIMessage reply = UCIClient.sendMessage(request);
		assertNotSame(request, reply);
		assertEquals("m1", reply.getMessageId());
		assertEquals("datos", reply.getData());

		set("uci.sender.port", freePort());
		// sendMessage reports a refused sender port by putting the ConnectException in the reply
		// data instead of throwing.
		assertTrue(UCIClient.sendMessage(request).getData() instanceof ConnectException);
	}

	@Test
	public void saveAndReplay() throws Exception {
		new File("/TorraVio/data").mkdirs();
		Detail request = detail("r1", "");
		String text = "<MSG>r2</MSG><SUB>02</SUB><TRN>0001</TRN><VER>01</VER><FCN></FCN><TIP>REQ</TIP>";
		set("uci.save", true);
		UCIClient.send(request);
		UCIClient.sendSerializable(text);
		// With uci.save on, the exchange is stored in /TorraVio/data under the name that getName
		// gives, with a .fit extension.
		assertTrue(new File("/TorraVio/data/" + UCIClient.getName(request) + ".fit").isFile());

		// Sin servidor: las respuestas salen de los archivos guardados
		set("uci.save", false);
		set("uci.demo", true);
		set("uci.port", freePort());
		Detail replay = UCIClient.send(request);
		assertNotSame(request, replay);
		assertEquals(request.toXml(), replay.toXml());
		assertEquals(text, UCIClient.sendSerializable(text));
	}
}
