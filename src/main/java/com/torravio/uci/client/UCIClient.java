/*
 * Sends a request to a remote server over a new TCP connection per call using Java serialization,
 * and returns the object read back. The Detail overloads attach a GeneralResponse to the request
 * on failure. sendMessage stores the exception in the message, while sendSerializable rethrows it.
 * Settings come from two lazily loaded configurations. A demo setting replaces the network with
 * files that register wrote earlier, each named by getName. Optional compression sends Detail XML
 * or text as compressed bytes.
 */
package com.torravio.uci.client;

import com.torravio.common.Uid;
import com.torravio.common.helper.CompressorUtils;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.sql.Date;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * UCIClient.
 * 
 */
public class UCIClient {

	/**
	 * Holds the uci.* settings; prepareSingletons sets it before any send method reads it.
	 */
	private  static Configuration param = null;
	/**
	 * Supplies the user messages shown for refused connections and timeouts in send.
	 */
	private  static Configuration rBundle = null;

	private static final Logger LOGGER = TorravioLogger.getLogger();

	/**
	 * Cierra conexiones con el servidor remoto.
	 * @param client
	 * @param in
	 * @param out
	 */
	private static void close(Socket client, InputStream in, OutputStream out) {
		// Each resource is closed in its own try, so a failure is only logged and the rest are
		// still closed. Any of them may be null if opening stopped early.
		if (out != null) {
			try {
				out.close();
			} catch (Exception e) {
				LOGGER.error("Errores al cerrar el outputStream",e);
			}
		}

		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
				LOGGER.error("Errores al cerrar el inputStream",e);
			}
		}

		if (client != null) {
			try {
				client.close();
			} catch (Exception e) {
				LOGGER.error("Errores al cerrar el socket",e);
			}
		}
	}

	/**
	 * Obtiene un objeto Detalle guardado previamente.
	 * @param pRequest Requerimiento para buscar el detalle correcto.
	 * @param pString true para obtener un objeto String o false para un Detalle.
	 * @return Objeto "persistido".
	 */
	private static Object demoData(Serializable pRequest,boolean pString) {
		// The file name comes from getName, and a missing or unreadable file ends in the
		// IOException branch and returns null.
		try (FileInputStream fin = new FileInputStream("/TorraVio/data/" + getName(pRequest) + ".fit")) {
			Object data;
			if (pString){
				String sData = "";
				String s;
				int car;
				// Text mode reads up to 999 bytes at a time, decodes each chunk with the platform
				// charset and appends it until read returns no bytes.
				byte b[] = new byte[999];
				do {
					car = fin.read(b);
					if (car > 0) {
						s = new String(b, 0, car);
						sData = sData + s;
					}
				} while (car > 0);
				
				fin.close();
				data = sData;
			}
			else{
				// Object mode expects a file that register wrote with pString false.
				ObjectInputStream oi = new ObjectInputStream(fin);
				data = oi.readObject();
				oi.close();
			}
			return data;
		} catch (java.io.IOException e) {
			LOGGER.info("Errores al enviar datos demo",e);
			return null;
		} catch (java.lang.ClassNotFoundException e) {
			LOGGER.info("Errores al enviar datos demo",e);
			return null;
		}
	}
	
	private static String getMessageId(Object pRequest){
		String message,messageId ;
		try {
			if (pRequest  instanceof Detail){
				Detail det = (Detail)pRequest;
				return det.getMessageId();
			}else{
			    // Non-Detail requests are searched for a MSG tag. Without one the id stays ERR,
			    // and an empty tag gets a generated Uid. A MSG tag with no closing tag makes
			    // substring throw, so the catch returns ERR.
			    message = pRequest + "";
			    messageId = "ERR";
			    if (message.contains("<MSG>"))
			    	messageId = message.substring(message.indexOf("<MSG>") + 5 ,message.indexOf("</MSG>"));
			    if (StringUtils.isBlank(messageId)){
			    	messageId=Uid.getString();
			    }
			    return messageId;
			}
				
		} catch (Exception e) {
			LOGGER.debug("Errores al obtener el id del mensaje",e);
		}			
		return "ERR";
	}

	/**
	 * Obtiene el nombre del objeto.
	 * @param pRequest Objeto a ser escrito.
	 * @return El nombre del objeto.
	 */
	public static String getName(Serializable pRequest) {
		try {
			String sub, trn, ver, fcn = null, messageType, aux = "";
			String message;
			// Detail requests use their getters, leave fcn null and start the suffix with d. Text
			// requests are cut between fixed tags, and a missing closing tag makes substring
			// throw, so the catch returns an empty name.
			if (pRequest  instanceof Detail){
				Detail det = (Detail)pRequest;
				sub = det.getSubsystem();
				trn = det.getTransaction();
				ver = det.getVersion();
				messageType = det.getType();
				aux += "d";
			}else{
			    message = pRequest + "";
			    sub = message.substring(message.indexOf("<SUB>") + 5,message.indexOf("</SUB>"));
				trn = message.substring(message.indexOf("<TRN>") + 5,message.indexOf("</TRN>"));
				ver = message.substring(message.indexOf("<VER>") + 5,message.indexOf("</VER>"));
				fcn = message.substring(message.indexOf("<FCN>") + 5,message.indexOf("</FCN>"));
				messageType = message.substring(message.indexOf("<TIP>") + 5,message.indexOf("</TIP>"));
			}

			// Subsystem 01 adds a suffix: for transaction 0000 it is cia when FCN has text and log
			// otherwise. For other text requests it is the VAL after a trndemo code. For example,
			// SUB 01, TRN 0000, VER 1, empty FCN and TIP REQ give 0100001REQlog.
			if (sub.compareTo("01") == 0) {
				if (trn.compareTo("0000") == 0) {
					if (fcn != null && fcn.trim().compareTo("") != 0) {
						aux += "cia";
					} else {
						aux += "log";
					}
				} else if (!(pRequest  instanceof Detail)){
					message = pRequest + "";
					if (message.indexOf("<COD>trndemo</COD>") > 0) {
						message = message.substring(message	.indexOf("<COD>trndemo</COD>"));
						aux += message.substring(message.indexOf("<VAL>") + 5,message.indexOf("</VAL>"));
					}
				}
			}

			// REP messages also append the VAL that follows the NAME code, read from toString even
			// for a Detail.
			if (messageType.compareTo("REP") == 0) {
				message = pRequest + "";
				if (message.indexOf("<COD>NAME</COD>") > 0) {
					message = message.substring(message.indexOf("<COD>NAME</COD>"));
					aux += message.substring(message.indexOf("<VAL>") + 5,message.indexOf("</VAL>"));
				}
			}

			String name = sub;
			name += trn;
			name += ver;
			name += messageType;

			// Colons, hyphens, question marks, percent signs and asterisks become underscores,
			// since the name is used as a file name by register and demoData.
			aux = aux.replaceAll(":", "_");
			aux = aux.replaceAll("-", "_");
			aux = aux.replaceAll("\\?", "_");
			aux = aux.replaceAll("%", "_");
			aux = aux.replaceAll("\\*", "_");

			name += aux;
			return name;
		} catch (Exception e) {
			LOGGER.info("Errores al obtener el nombre del objeto",e);
			return "";
		}
	}

	/**
	 * Each public send method calls this before reading param or rBundle.
	 */
	private static void prepareSingletons() {
		synchronized (UCIClient.class) {
			if (UCIClient.rBundle == null) {
				UCIClient.rBundle =PropertiesHandler.getConfig("uciclientmessages");
			}
			if (UCIClient.param == null) {
				UCIClient.param =PropertiesHandler.getConfig("uciclient");
			}
		}
	}

	/**
	 * Guarda el objeto recibido en un archivo en disco.
	 * @param pRequest Objeto pedido.
	 * @param pData Datos a ser escritos.
	 * @param pString true para guardar un objeto String o false para un Detalle.
	 */
	private static void register(Serializable pRequest, Serializable pData,
			boolean pString) {
		// This overwrites any earlier file of the same name. In text mode pData must be a String.
		// Failures are only logged, so the calling send still returns its reply.
		try (FileOutputStream fout = new FileOutputStream("/TorraVio/data/" + getName(pRequest) + ".fit")) {
			if (pString) {
				fout.write(((String) pData).getBytes());
				fout.close();
			}
			else{				
				ObjectOutputStream oo = new ObjectOutputStream(fout);
				oo.writeObject(pData);
				oo.close();
			}
		} catch (Exception e) {
			LOGGER.info("Errores al guardar el registro del mensaje",e);
		}
	}

	/**
	 * Envia y recibe un objeto del tipo Detalle.
	 * @param pDetail Objeto Detalle.
	 * @param host Host del servidor.
	 * @param port Puerto de conexion.
	 * @param timeout
	 * @return Objeto Detalle.
	 */
	public static Detail send(Detail pDetail, String host, int port, int timeout) {
		// This starts as the request, so a failure before the reply is read attaches its
		// GeneralResponse to the request and returns it.
		Detail response = pDetail;
		Socket client = null;
		InputStream in = null;
		OutputStream out = null;
		try {

			prepareSingletons();
			
			boolean compressMessage = 
				UCIClient.param.getBoolean("uci.compress.message", false);
			
			// Demo mode skips the network and returns the Detail stored under this request's name,
			// or null when none can be read.
			if (UCIClient.param.getBoolean("uci.demo")) {
				return (Detail) demoData(pDetail,false);
			}
			
			LOGGER.debug("UCIClient " + host + ":" + port + " " + pDetail);

			client = new Socket(host, port);
			// The timeout is in seconds: 30 becomes 30000 ms, after which a blocked read raises
			// SocketTimeoutException.
			client.setSoTimeout(timeout * 1000);
			in = client.getInputStream();
			out = client.getOutputStream();
			long time = System.currentTimeMillis();
			// The output stream is created and flushed before the input stream is opened, because
			// the ObjectInputStream constructor blocks until it reads the peer's stream header.
			ObjectOutputStream oout = new ObjectOutputStream(out);
			
			if(compressMessage){
				// With compression the reply must also be compressed bytes; otherwise the byte[]
				// cast fails and the general catch handles it.
				oout.writeObject(CompressorUtils.compress(pDetail.toXml()));
			}else{
				oout.writeObject(pDetail);
				
			}			
			oout.flush();

			ObjectInputStream oin = new ObjectInputStream(in);

			if(compressMessage){				
				response = Detail.valueOf(CompressorUtils.decompress((byte[])oin.readObject()));

			}else{
				response = (Detail) oin.readObject();				
			}

			// --- Registra
			if (UCIClient.param.getBoolean("uci.save"))

				register(pDetail, response, false);

			time = System.currentTimeMillis() - time;
			// Elapsed milliseconds are wrapped in a date only so the time-count format can print
			// them.
			LOGGER.debug(response.getMessageId() + " " + FormatDates.getInstance().getTimeCountFormat().format(new Date(time)));
		} catch (ConnectException e) {
			// Refused connections and read timeouts map to configured texts; any other failure
			// uses the exception's own message.
			GeneralResponse rs = new GeneralResponse("UCI");
			rs.setUserMessage(rBundle.getString("uci.disabled"));
			response.setResponse(rs);
			return response;
		} catch (SocketTimeoutException e) {
			GeneralResponse rs = new GeneralResponse("UCI");
			rs.setUserMessage(rBundle.getString("uci.timeout"));
			response.setResponse(rs);
			return response;
		} catch (Exception e) {
			LOGGER.debug("Error general al enviar un mensaje por UCIClient",e);
			GeneralResponse rs = new GeneralResponse("UCI");
			rs.setUserMessage(e.getMessage());
			response.setResponse(rs);
			return response;
		} finally {
			close(client, in, out);
		}
		return response;
	}

	/**
	 * Envia y recibe un objeto UCIMessage, se utiliza para comunicar dos servidores. 
	 * @param pMessage Objeto UCIMessage.
	 * @return Objeto UCIMessage.
	 * @throws Exception Si existen errores.
	 */
	public static UCIMessage sendMessage(UCIMessage pMessage) throws Exception {
		prepareSingletons();

		UCIMessage response = pMessage;
		Socket client = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			client = new Socket(UCIClient.param.getString("uci.sender.host"),UCIClient.param.getInt("uci.sender.port"));
			// A linger of zero makes close reset the connection at once and discard unsent data.
			client.setSoLinger(true, 0);
			// Host, port and timeout come from the uci.sender settings and uci.timeout, not from
			// arguments.
			client.setSoTimeout(UCIClient.param.getInt("uci.timeout") * 1000);
			in = client.getInputStream();
			out = client.getOutputStream();
			ObjectOutputStream oout = new ObjectOutputStream(out);
			long time = System.currentTimeMillis();
			oout.writeObject(pMessage);
			oout.flush();

			ObjectInputStream oin = new ObjectInputStream(in);
			response = (UCIMessage) oin.readObject();			
			time = System.currentTimeMillis() - time;
			
			LOGGER.debug( ">>" + FormatDates.getInstance().getTimeCountFormat().format(new Date(time)));
		} catch (IOException e) {
			// Connection, timeout, read and class errors are not thrown. The exception is stored
			// in the request message, which is then returned.
			response.setData(e);
			return response;
		} catch (ClassNotFoundException e) {
			response.setData(e);
			return response;
		} finally {
			close(client, in, out);
		}

		return response;
	}

	/**
	 * Envía y recibe un objeto Serializable.
	 * @param pDetail Objeto serializable.
	 * @param host Host del servidor.
	 * @param port Puerto de conexión.
	 * @param timeout Timeout del objeto.
	 * @return Objeto devuelto por el servidor.
	 * @throws Exception Si hay errores.
	 */
	public static Object sendSerializable(Object pDetail, String host, int port, int timeout) throws Exception {
		// This is computed only to label the elapsed-time log line.
		String msg = getMessageId(pDetail);
		Object response = pDetail;
		Socket client = null;
		InputStream in = null;
		OutputStream out = null;
		try {

			prepareSingletons();

			boolean compressMessage = 
				UCIClient.param.getBoolean("uci.compress.message", false);
			
			// Compression applies only to String requests; any other object is sent plainly after
			// the warnings.
			if(compressMessage && !(pDetail instanceof String)) {
				LOGGER.warn("Imposible comprimir mensaje, si se desconoce su formato");
				LOGGER.warn("Compresion habilitada unicamente para cadenas de texto u objetos Detail");
				compressMessage = false;
			}
			
			if (UCIClient.param.getBoolean("uci.demo")) {
				// Demo mode reads the stored reply as text for a String request and as a
				// serialized object otherwise.
				return demoData((Serializable)pDetail, pDetail instanceof String);
			}

			client = new Socket(host, port);
			
			client.setSoLinger(true, 0);
			client.setSoTimeout(timeout * 1000);
			
			in = client.getInputStream();
			out = client.getOutputStream();

			ObjectOutputStream oout = new ObjectOutputStream(out);
			long time = System.currentTimeMillis();
			
			if(compressMessage) {
				oout.writeObject(CompressorUtils.compress((String)pDetail));
			} else {
				oout.writeObject(pDetail);
			}	
			
			oout.flush();

			ObjectInputStream oin = new ObjectInputStream(in);
			
			if(compressMessage) {			
				response = CompressorUtils.decompress((byte[])oin.readObject());				
			}else {
				response = oin.readObject();				
			}

			// --- Registra
			if (UCIClient.param.getBoolean("uci.save")) {
				register((Serializable) pDetail,(Serializable) response,response instanceof String);
			}
			time = System.currentTimeMillis() - time;
			LOGGER.debug(" # " + msg + " # " + FormatDates.getInstance().getTimeCountFormat().format(new Date(time)));
		} catch (IOException e) {
			// Unlike send, network and class failures here are rethrown, wrapped in a plain
			// Exception.
			throw new Exception("ERROR En la conexion del UCI Client: ", e);
		} catch (ClassNotFoundException e) {
			throw new Exception("ERROR En la conexion del UCI Client: ", e);
		} finally {
			close(client, in, out);
		}
		
		return response;
	}

	/**
	 * 
	 * @param detail
	 * @return
	 */
	public static Detail send(Detail detail) {

		prepareSingletons();
		Integer timeout = UCIClient.param.getInt("uci.timeout");

		// A positive timeout on the Detail overrides uci.timeout: null or 0 keeps the configured
		// value, and 60 waits 60 seconds.
		if (detail.getTimeout() != null && detail.getTimeout().intValue() > 0)
			timeout = detail.getTimeout();

		return send(detail, UCIClient.param.getString("uci.host"), UCIClient.param.getInt("uci.port"),timeout);
	}

	/**
	 * 
	 * @param serializable
	 * @return
	 * @throws Exception
	 */
	public static Object sendSerializable(Object serializable) throws Exception {
		prepareSingletons();
		// Uses the same uci.host, uci.port and uci.timeout settings as send(Detail).
		return sendSerializable(serializable, UCIClient.param.getString("uci.host"),
				UCIClient.param.getInt("uci.port"), UCIClient.param.getInt("uci.timeout"));
	}
}
