/*
 * Turns text into GZIP bytes and back, using UTF-8 both ways, so that decompress(compress(s))
 * gives back s.
 */
package com.torravio.common.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compresion GZIP de mensajes de texto (UTF-8).
 */
public class CompressorUtils {

	public static byte[] compress(String pText) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		gzip.write(pText.getBytes("UTF-8"));
		// Closing finishes the GZIP stream and writes its trailer, so the byte array must be taken
		// only after this call.
		gzip.close();
		return bytes.toByteArray();
	}

	public static String decompress(byte[] pData) throws IOException {
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(pData));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int read;
		// Copies the data in 1024-byte chunks until read returns -1 at the end of the data.
		while ((read = gzip.read(buffer)) > 0) {
			bytes.write(buffer, 0, read);
		}
		return bytes.toString("UTF-8");
	}
}
