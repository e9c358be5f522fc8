package com.torravio.uci.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torravio.dto.management.Detail;
import com.torravio.uci.server.UCIServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class UCIClientSingletonTest {

	@Test
	public void oneSharedConnection() throws Exception {
		Object port = UCIClientTest.CONFIG.getProperty("uci.port");
		UCIClientSingleton uci = UCIClientSingleton.getInstance();
		try {
			UCIClientTest.CONFIG.setProperty("uci.port", UCIClientTest.freePort());
			Detail request = UCIClientTest.detail("u1", "");
			assertSame(request, uci.send(request));
			assertTrue(request.toErrorXml().contains(UCIClientTest.userMessage("uci.disabled")));
			assertEquals("Connection refused", uci.sendSerializable("Hola"));

			UCIServer server = new UCIServer(0);
			server.start();
			UCIClientTest.CONFIG.setProperty("uci.port", server.getPort());
			assertEquals("Hola", uci.sendSerializable("Hola"));

			// Varios hilos sobre la misma conexion: cada uno recibe su respuesta
			ExecutorService pool = Executors.newFixedThreadPool(4);
			List<Future<Object>> replies = new ArrayList<Future<Object>>();
			for (int i = 0; i < 8; i++) {
				final String message = "Hola" + i;
				replies.add(pool.submit(() -> uci.sendSerializable(message)));
			}
			request = UCIClientTest.detail("u2", "");
			Detail reply = uci.send(request);
			assertNotSame(request, reply);
			assertEquals(request.toXml(), reply.toXml());
			for (int i = 0; i < 8; i++) {
				assertEquals("Hola" + i, replies.get(i).get());
			}
			pool.shutdown();
		} finally {
			uci.close();
			UCIClientTest.CONFIG.setProperty("uci.port", port);
		}
	}
}
