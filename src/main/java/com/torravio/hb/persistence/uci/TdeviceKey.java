/*
 * Composite key of a device row, made of a channel code and a device code. It is compared by
 * value, so Hibernate can match rows that have equal keys.
 */
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Llave de TDEVICE: canal y dispositivo.
 */
@Embeddable
public class TdeviceKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ccanal;

	private String cdispositivo;

	public TdeviceKey() {
	}

	public TdeviceKey(String pChannel, String pDevice) {
		this.ccanal = pChannel;
		this.cdispositivo = pDevice;
	}

	@Override
	public boolean equals(Object pObject) {
		// Returns false for null too. Two keys are equal when both codes match, and two null codes
		// count as equal.
		if (!(pObject instanceof TdeviceKey)) {
			return false;
		}
		TdeviceKey key = (TdeviceKey) pObject;
		return Objects.equals(this.ccanal, key.ccanal) && Objects.equals(this.cdispositivo, key.cdispositivo);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.ccanal, this.cdispositivo);
	}
}
