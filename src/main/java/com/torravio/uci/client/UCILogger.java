package com.torravio.uci.client;

import com.torravio.uci.server.mail.ErrorEvent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Keeps one wrapper per calling class, with an "uciOut." and an "uciErr." log4j logger for each.
 */
public class UCILogger {
	private Logger loggerOut;

	private Logger loggerErr;

	private static Map<String, UCILogger> loggers;

	static {
		try {
			// The configuration is read from a file named "log4j" and watched for changes.
			PropertyConfigurator.configureAndWatch("log4j");
		} catch (Exception e) {
			e.printStackTrace();
		}

		loggers = new HashMap<String, UCILogger>();
	}

	public static synchronized UCILogger getInstance() {
		String name;
		try {
			Exception e = new Exception();
			// Element 1 of the stack is the method that called getInstance(), so its class name
			// picks the logger; through getLogger() and getErrorLogger() it is element 2.
			StackTraceElement[] stack = e.getStackTrace();
			int caller = stack[1].getClassName().equals(UCILogger.class.getName())
					&& stack[1].getMethodName().endsWith("Logger") ? 2 : 1;
			name = stack[caller].getClassName();
		} catch (Exception e) {
			name = "";
		}

		// The shared map is a plain HashMap, read and filled only while synchronized on the class.
		if (loggers == null) {
			loggers = new HashMap<String, UCILogger>();
		}

		UCILogger instance = loggers.get(name);

		if (instance == null) {
			instance = new UCILogger(name);

			loggers.put(name, instance);
		}

		return instance;
	}

	public static Logger getLogger() {
		return getInstance().loggerOut;
	}

	public static Logger getErrorLogger() {
		return getInstance().loggerErr;
	}

	private UCILogger(String pName) {
		try {
			this.loggerOut = Logger.getLogger("uciOut." + pName);
			this.loggerErr = Logger.getLogger("uciErr." + pName);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	private String getData(String data) {
		try {
			Exception e = new Exception();
			// Element 2 is the caller of info(), warning() and the other public methods, because
			// getData sits one frame below them.
			StackTraceElement el = e.getStackTrace()[2];
			return "[" + el.getFileName() + ":" + el.getLineNumber() + "] " + data;
		} catch (Exception e) {
			return data;
		}

	}

	public void info(String data) {
		this.loggerOut.info(getData(data));
	}

	public void info(String data, Throwable t) {
		this.loggerOut.info(getData(data), t);
	}

	public void severe(String data) {
		this.loggerErr.error(getData(data));
	}

	public void severe(String data, Throwable t) {
		this.loggerErr.error(getData(data), t);
	}

	public void throwing(Throwable data) {
		// Only the exception message is passed to ErrorEvent; the full stack trace goes to the
		// error log.
		String sData = data.getMessage();
		ErrorEvent.getInstance().process(sData);
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			data.printStackTrace(pw);
			sData = sw.toString();
			pw.close();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		this.loggerErr.error(sData);
	}

	public void throwing(String message, Throwable data) {
		this.loggerErr.error(message, data);
	}

	public void warning(String data) {
		this.loggerOut.warn(getData(data));
	}

	public void warning(String data, Throwable t) {
		this.loggerOut.warn(getData(data), t);
	}

	public void debug(String data) {
		this.loggerOut.debug(getData(data));
	}

	public void debug(String data, Throwable t) {
		this.loggerOut.debug(getData(data), t);
	}

	public static void main(String args[]) {
		try {
			UCILogger log = UCILogger.getInstance();
			log.severe("Severo M");
			log.info("Info M");
			log.warning("Alerta M");
			throw new Exception("aaa");
		} catch (Exception ex) {
			UCILogger.getInstance().throwing(ex);
		}
	}
}
