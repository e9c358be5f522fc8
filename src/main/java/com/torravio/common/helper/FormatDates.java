package com.torravio.common.helper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Formatos de fecha comunes.
 */
public class FormatDates {

	private static FormatDates instance = null;

	public static synchronized FormatDates getInstance() {
		if (instance == null) {
			instance = new FormatDates();
		}
		return instance;
	}

	/**
	 * @return Formato de un tiempo transcurrido (minutos, segundos y milisegundos).
	 */
	public DateFormat getTimeCountFormat() {
		// A new format on each call, since SimpleDateFormat is not thread-safe. GMT makes 90500 ms
		// print as 01:30.500 in any zone.
		DateFormat format = new SimpleDateFormat("mm:ss.SSS");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}
}
