/*
 * Keeps one append-mode file logger per prefix and writes timestamped lines to a file named from
 * the prefix, the formatted date and the extension under a path. getInstance creates or reuses
 * loggers under the class lock. addMessage switches to a new file when the date part of the name
 * changes, and skips prefixes found in the exclude setting.
 */
package com.torravio.uci.client;

import com.torravio.dto.management.Detail;
import com.torravio.uci.common.Parameters;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class ChannelLogger {
	
	private PrintStream out = null;
	private SimpleDateFormat sdf = null;
	private SimpleDateFormat sdfData = null;
	private String extension = null;
	private String name = null;
	private String path;
	private String prefix;
	private Parameters param = Parameters.getInstance();
	/**
	 * Created lazily in getInstance and read and filled there under the class lock.
	 */
	public static Map <String, ChannelLogger> loggers;

	public static ChannelLogger getInstance(String pPrefix) throws Exception {
		return getInstance(pPrefix, null);
	}

	public static ChannelLogger getInstance(String pPrefix, String pPath) throws Exception {
	
		synchronized (ChannelLogger.class) {
			if (loggers==null)
				loggers = new HashMap<String, ChannelLogger>();
			ChannelLogger logger = loggers.get(pPrefix);
			// The path only matters when a new logger is built; an existing logger for the prefix
			// keeps the path it already has.
			String path =pPath;
			if (path ==null){
				Parameters param = Parameters.getInstance();
				path = param.getValue("logger.path");
			}
			if (logger == null) {
				ChannelLogger log =  new ChannelLogger(pPrefix, path);
				loggers.put(pPrefix, log);
				return log;
			}
			return logger;
		}
	}

	private ChannelLogger(String pPrefix, String pPath) throws Exception {
		path = pPath;
		prefix = pPrefix;
		sdf = new SimpleDateFormat(param.getValue("logger.name.sufix"));
		sdfData = new SimpleDateFormat(param.getValue("logger.data.time"));
		extension = param.getValue("logger.name.extension");
		name = prefix + sdf.format(new Date()) + "." + extension;
		create();
	}

	public synchronized void addMessage(Serializable pMessage, boolean pRequest) throws Exception {
		// When the freshly formatted name differs from the current one, output moves to a new
		// file, e.g. with a day pattern at the first message after midnight.
		if (this.name.compareTo(prefix + sdf.format(new Date()) + "." + extension) != 0){
			this.name = prefix + sdf.format(new Date()) + "." + extension;
			create();
		}
		
		String message = pMessage.toString();
		boolean print = true;
		try{
			// This is a substring match: a prefix found anywhere in the exclude value is not
			// printed, and a failing or null lookup falls back to printing.
			print = param.getStringValue("looger.channel.exclude").indexOf(prefix)<0;
		}catch(Exception e){
			print = true;
		}

		if (pMessage instanceof Detail)
		        message = ((Detail) pMessage).toErrorXml();
		
		if (print)
			out.println(sdfData.format(new Date()) + " " + message);
	}

	public void close() throws Exception {
		out.flush();
		this.out.close();
	}

	private void create() throws Exception {
		if (this.out != null)
			this.out.close();
		
		// Path and name are joined with no separator, so the path must end with one; append mode
		// keeps earlier lines when a name is reopened.
		FileOutputStream f = new FileOutputStream(this.path + this.name, true);
		out = new PrintStream(f);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
