package com.torravio.uci.server;

import com.torravio.common.properties.PropertiesHandler;

import java.io.EOFException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * Sustituto (stand-in) del servidor UCI, que este proyecto no tiene: responde cada objeto con
 * el mismo objeto. El servidor real lo enruta a otras maquinas, que no se reconstruyen.
 * Cada objeto llega y sale detras de su propia cabecera de stream, como lo escribe el cliente.
 */
public class UCIServer extends Thread {

	private ServerSocket server;

	/**
	 * Ultimo objeto respondido.
	 */
	public volatile Object last;

	public UCIServer(int pPort) throws Exception {
		this.server = new ServerSocket(pPort);
		setDaemon(true);
	}

	public int getPort() {
		return this.server.getLocalPort();
	}

	@Override
	public void run() {
		try {
			while (true) {
				final Socket socket = this.server.accept();
				new Thread(() -> answer(socket)).start();
			}
		} catch (Exception e) {
			System.err.println("UCIServer: " + e);
		}
	}

	private void answer(Socket pSocket) {
		try (Socket socket = pSocket) {
			while (true) {
				Object obj = new ObjectInputStream(socket.getInputStream()).readObject();
				this.last = obj;
				ObjectOutputStream oout = new ObjectOutputStream(socket.getOutputStream());
				oout.writeObject(obj);
				oout.flush();
				System.out.println("UCIServer: respondido " + (obj instanceof byte[] ? "byte[] comprimido" : obj));
			}
		} catch (EOFException | SocketException e) {
			// El cliente cerro la conexion
		} catch (Exception e) {
			System.err.println("UCIServer: " + e);
		}
	}

	/**
	 * @param pArgs Puerto; por omision uci.port de uciclient.properties.
	 */
	public static void main(String[] pArgs) throws Exception {
		int port = pArgs.length > 0 ? Integer.parseInt(pArgs[0])
				: PropertiesHandler.getConfig("uciclient").getInt("uci.port");
		UCIServer server = new UCIServer(port);
		System.out.println("UCIServer escuchando en el puerto " + port);
		server.run();
	}
}
