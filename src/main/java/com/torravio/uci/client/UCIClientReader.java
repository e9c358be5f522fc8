package com.torravio.uci.client;

import com.torravio.uci.common.UciThread;

import java.io.EOFException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.net.SocketException;

/**
 * Background thread that hands every object read from the stream to UCIClientSingleton until it is
 * stopped or the stream fails.
 */
public class UCIClientReader extends UciThread {

	private volatile boolean running = true;
	private InputStream in;

	/**
	 * Constructor
	 * @param pIn
	 * @throws Exception
	 */
	public UCIClientReader(InputStream pIn) throws Exception {
		this.in = pIn;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		ObjectInputStream oin = null;

		while (running) {
			try {
				// DESC:CONECT Se crea un objeto de entrada para de leer los mensajes
				oin = new ObjectInputStream(this.in);

				// DESC:CONECT Se lee el mensaje recibido
				Object response = oin.readObject();
				
				// DESC:CONECT Se agrega la respuesta al Singleton del cliente
				UCIClientSingleton.getInstance().addResponse(response);
			} catch (StreamCorruptedException e) {
				// A corrupt stream or end of stream ends the thread and flags that a reconnection
				// is needed.
				UCIClientSingleton.getInstance().setConnectNeeded(true);
				break;
			}catch (EOFException e) {
				System.err.println(e.getMessage());
				UCIClientSingleton.getInstance().setConnectNeeded(true);
				break;
			} catch (SocketException e) {
				// DESC:CONECT Un lector detenido por close() no pide una nueva conexion
				if (this.running)
					UCIClientSingleton.getInstance().setConnectNeeded(true);
				break;
			} catch (Exception e) {
				System.err.println("UCIClientReader " +e.getClass().getName()+	" " + e.getMessage());
			} finally{
				try {
					// DESC:CONECT Se libera el consumo del procesador
					Thread.sleep(10);
				} catch (Exception e) {
					e.getMessage();
				}
			}

		}
	}
}
