/*
 * Exercises the client that keeps one shared connection, against UCIServer, which answers each
 * object with the same object. The tests repoint uci.port and uci.timeout in the uciclient
 * configuration. They try the client with no listener, with a live server, from several threads at
 * once, and after the link is closed, dropped by the server or sent a corrupt header. Each test
 * restores the saved values and closes the client in finally.
 */
package com.torravio.uci.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torravio.dto.management.Detail;
import com.torravio.uci.server.UCIServer;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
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
			// With nothing listening, send returns the request object itself, marked with the
			// uci.disabled user message. sendSerializable instead returns the error text rather
			// than throwing.
			assertSame(request, uci.send(request));
			assertTrue(request.toErrorXml().contains(UCIClientTest.userMessage("uci.disabled")));
			assertEquals("Connection refused", uci.sendSerializable("Hola"));

			// Port 0 takes any free port, and getPort() gives the one chosen.
			UCIServer server = new UCIServer(0);
			server.start();
			UCIClientTest.CONFIG.setProperty("uci.port", server.getPort());
			assertEquals("Hola", uci.sendSerializable("Hola"));

			// Varios hilos sobre la misma conexion: cada uno recibe su respuesta
			ExecutorService pool = Executors.newFixedThreadPool(4);
			List<Future<Object>> replies = new ArrayList<Future<Object>>();
			for (int i = 0; i < 8; i++) {
				final String message = "Hola" + i;
				// These tasks run on four threads while the test thread sends the Detail below.
				// Checking each future against its own index shows that no reply reached the wrong
				// caller.
				replies.add(pool.submit(() -> uci.sendSerializable(message)));
			}
			request = UCIClientTest.detail("u2", "");
			Detail reply = uci.send(request);
			// The reply is a deserialized copy, not the same object, but it produces the same XML.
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

	@Test
	public void reconnectsAfterCloseOrLostLink() throws Exception {
		Object port = UCIClientTest.CONFIG.getProperty("uci.port");
		Object timeout = UCIClientTest.CONFIG.getProperty("uci.timeout");
		UCIClientSingleton uci = UCIClientSingleton.getInstance();
		UCIServer server = new UCIServer(0);
		server.start();
		try {
			UCIClientTest.CONFIG.setProperty("uci.timeout", 1);
			UCIClientTest.CONFIG.setProperty("uci.port", server.getPort());
			assertEquals("Hola", uci.sendSerializable("Hola"));
			uci.close();
			assertEquals("Hola", uci.sendSerializable("Hola"));

			// El servidor responde y cierra la conexion: la siguiente peticion se conecta de nuevo
			uci.close();
			UCIClientTest.CONFIG.setProperty("uci.port", answerOnce(false));
			Detail request = UCIClientTest.detail("r1", "");
			assertNotSame(request, uci.send(request));
			// Gives the answerOnce thread time to close its side first. The next send must then
			// find the link dead and connect again, this time to the real server.
			Thread.sleep(500);
			UCIClientTest.CONFIG.setProperty("uci.port", server.getPort());
			request = UCIClientTest.detail("r2", "");
			assertNotSame(request, uci.send(request));

			// Una cabecera de stream corrupta tambien obliga a conectarse de nuevo
			uci.close();
			UCIClientTest.CONFIG.setProperty("uci.port", answerOnce(true));
			assertNotEquals("Hola", uci.sendSerializable("Hola"));
			UCIClientTest.CONFIG.setProperty("uci.port", server.getPort());
			assertEquals("Hola", uci.sendSerializable("Hola"));
		} finally {
			uci.close();
			UCIClientTest.CONFIG.setProperty("uci.port", port);
			UCIClientTest.CONFIG.setProperty("uci.timeout", timeout);
		}
	}

	/**
	 * Servidor de una sola respuesta, que luego cierra la conexion.
	 * @param pCorrupt true para responder con bytes que no son un stream de objetos.
	 */
	private static int answerOnce(final boolean pCorrupt) throws Exception {
		// Listening starts here, so a client may connect before accept runs in the thread. The
		// port is returned at once.
		final ServerSocket serverSocket = new ServerSocket(0);
		new Thread(() -> {
			// Both sockets close after the single answer, so later connections to this port are
			// refused.
			try (ServerSocket closing = serverSocket; Socket socket = serverSocket.accept()) {
				Object obj = new ObjectInputStream(socket.getInputStream()).readObject();
				if (pCorrupt) {
					socket.getOutputStream().write("cabecera corrupta".getBytes());
				} else {
					ObjectOutputStream oout = new ObjectOutputStream(socket.getOutputStream());
					oout.writeObject(obj);
					oout.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		return serverSocket.getLocalPort();
	}
}
