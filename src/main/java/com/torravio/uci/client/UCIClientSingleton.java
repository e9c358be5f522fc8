package com.torravio.uci.client;

import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.uci.common.UCIException;

import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Hashtable;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Aplicacion cliente
 * 
 *          Uso de <i>Singleton</i> para proveer todas las conexiones desde una sola instancia
 * 
 */
public class UCIClientSingleton {

	private PropertiesHandler param = null;

	private ResourceBundle rBundle = null;

	/**
	 * Respuestas recibidas, indexadas por identificador de mensaje
	 */
	private Map<String, Object> responses = new Hashtable<String, Object>();

	private Socket client = null;

	private InputStream in = null;

	private OutputStream out = null;

	private UCIClientReader reader = null;

	private boolean connectNeeded = true;

	private boolean monitor = false;

	private boolean connecting = false;

	private static UCIClientSingleton instance = null;

	private UCIClientSingleton() {
	}

	/**
	 * @param pConnectNeeded
	 *            the connectNeeded to set.
	 */
	public void setConnectNeeded(boolean pConnectNeeded) {
		this.connectNeeded = pConnectNeeded;
	}

	/**
	 * @return Returns the in.
	 */
	public InputStream getIn() {
		return this.in;
	}

	public Object getResponse(String pId) {
		// Removes the entry, so each response can be taken only once; returns null while it has
		// not arrived.
		return this.responses.remove(pId);
	}

	public Object sendSerializable(Object pDetail) {
		Object response = null;
		// On a connect failure the exception message is returned in place of a response, and
		// nothing is sent.
		if (this.connectNeeded) {
			try {
				this.connect();
			} catch (Exception ex) {
				ex.printStackTrace();
				return ex.getMessage();
			}
		}

		try {
			this.sendObj(pDetail);
			// The reader is created only after the first write on a new socket, because connect()
			// discards the old reader.
			if (this.reader == null) {
				this.reader = new UCIClientReader(this.getIn());
				this.reader.start();
			}
			// A plain object is matched to its response by toString(), so the reply must have the
			// same string form.
			return this.receive(pDetail.toString(), this.param.getIntValue("uci.timeout"));
		} catch (Exception e) {
			response = e.getMessage();
		}
		return response;
	}

	public Detail send(Detail pDetail) {
		Detail response = pDetail;

		// A first connect failure gets one retry; a ConnectException on the retry becomes the
		// "uci.disabled" message.
		if (this.connectNeeded || this.client == null || !this.client.isConnected() || this.client.isClosed()) {
			try {
				this.connect();
			} catch (Exception e) {
				try {
					this.connect();
				} catch (ConnectException ex) {
					GeneralResponse rs = new GeneralResponse("UCI");
					rs.setUserMessage(this.rBundle.getString("uci.disabled"));
					response.setResponse(rs);
					return response;
				} catch (Exception ex) {
					GeneralResponse rs = new GeneralResponse("UCI");
					rs.setUserMessage(ex.getMessage());
					response.setResponse(rs);
					return response;
				}

			}
		}

		try {
			this.sendObj(pDetail);
			if (this.reader == null) {
				this.reader = new UCIClientReader(this.getIn());
				this.reader.start();
			}
			// Any failure is set as a GeneralResponse on the request Detail, which is returned in
			// place of a reply.
			return (Detail) this.receive(pDetail.getMessageId(), this.param.getIntValue("uci.timeout"));
		} catch (SocketTimeoutException e) {
			GeneralResponse rs = new GeneralResponse("UCI");
			rs.setUserMessage(this.rBundle.getString("uci.timeout"));
			response.setResponse(rs);
		} catch (Exception e) {
			GeneralResponse rs = new GeneralResponse("UCI");
			rs.setUserMessage(e.getMessage());
			response.setResponse(rs);
		}
		return response;
	}

	public void close() {
		// Stops the reader before its stream is closed; output, input and socket are then closed
		// in turn, each failure only logged, and the next send connects again.
		if (this.reader != null) {
			this.reader.setRunning(false);
		}

		if (this.out != null) {
			try {
				this.out.close();
			} catch (Exception e) {
				UCILogger.getInstance().warning(e.getMessage());
			}
		}

		if (this.in != null) {
			try {
				this.in.close();
			} catch (Exception e) {
				UCILogger.getInstance().warning(e.getMessage());
			}
		}

		if (this.client != null) {
			try {
				this.client.close();
			} catch (Exception e) {
				UCILogger.getInstance().warning(e.getMessage());
			}
		}
		this.connectNeeded = true;
	}

	public void addResponse(Object pResponse) {
		// A Detail is keyed by message id and anything else by toString(); these must match the
		// keys that receive() polls for.
		if (pResponse instanceof Detail) {
			this.responses.put(((Detail) pResponse).getMessageId(), pResponse);
		} else {
			this.responses.put(pResponse.toString(), pResponse);
		}
	}

	private synchronized void connect() throws Exception {

		// Callers block while another thread connects, then return early if that connect already
		// cleared connectNeeded.
		while (this.connecting) {
			this.wait();
		}

		this.connecting = true;

		if (!this.connectNeeded) {
			this.connecting = false;
			return;
		}
		try {
			if (this.rBundle == null) {
				this.rBundle = ResourceBundle.getBundle("uciclientmessages");
			}
			if (this.param == null) {
				this.param = new PropertiesHandler("uciclient");
			}
			// The previous socket, if any, is closed first. Host and port are read again on every
			// connect, but the bundle and properties are loaded only once.
			this.close();
			this.client = new Socket(this.param.getValue("uci.host"), this.param.getIntValue("uci.port"));
			this.in = this.client.getInputStream();
			this.out = this.client.getOutputStream();

			// The old reader is stopped and dropped so the next send starts one on the new input
			// stream.
			if (this.reader != null) {
				this.reader.setRunning(false);
			}
			this.reader = null;
			this.connectNeeded = false;
		} finally {
			// The flag is cleared and waiters woken even when opening the socket fails, so other
			// callers do not block forever.
			this.connecting = false;
			this.notifyAll();
		}

	}

	private synchronized void sendObj(Object pObj) throws Exception {
		// Only one object is written at a time, so two serialized streams never interleave on the
		// socket.
		while (this.monitor) {
			this.wait();
		}
		try {
			this.monitor = true;

			// A new ObjectOutputStream per message writes a fresh stream header each time, so the
			// reader must read each object as its own stream.
			ObjectOutputStream oout = new ObjectOutputStream(this.out);
			oout.writeObject(pObj);
			oout.flush();
		} finally {
			this.monitor = false;
			this.notifyAll();
		}
	}

	/**
	 * Consulta la respuesta cada 10 ms hasta recibirla o agotar el timeout (en segundos).
	 */
	private Object receive(String pIdentifier, int pTimeOut) throws Exception {
		Object msg = null;
		int count = 0;
		// Polling adds 10 ms a step: with a timeout of 30 the loop gives up after 3000 steps,
		// about 30 s. A negative timeout does a single check only.
		while (true) {
			msg = this.getResponse(pIdentifier);
			if (msg != null || pTimeOut < 0) {
				break;
			}
			if (count >= pTimeOut * 1000) {
				throw new UCIException("UCI-0010", "Timeout de espera en la lectura de mensajes " + pTimeOut);
			}
			Thread.sleep(10);
			count += 10;
		}

		return msg;
	}

	public static synchronized UCIClientSingleton getInstance() {
		// Synchronized, so two threads calling this at the same time share one instance.
		if (instance == null) {
			instance = new UCIClientSingleton();
		}
		return instance;
	}

	public static void main(String[] args) {
		UCIClientSingleton uci = UCIClientSingleton.getInstance();
		for (int i = 0; i < 50; i++) {
			uci.sendSerializable("Hola" + i);
		}
		uci.close();

	}
}
