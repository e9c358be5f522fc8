package com.torravio.hb.persistence.uci;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Dispositivo de un canal (tabla TDEVICE).
 */
@Entity
@Table(name = "TDEVICE")
public class Tdevice implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Composite key of channel and device, so a row can only be found with a TdeviceKey.
	 */
	@EmbeddedId
	private TdeviceKey pk;

	private String cservidoraplicacion;

	private String agrupamiento;

	/**
	 * @return El servidor de aplicacion.
	 */
	public String getCservidoraplicacion() {
		return this.cservidoraplicacion;
	}

	/**
	 * @return El agrupamiento.
	 */
	public String getAgrupamiento() {
		return this.agrupamiento;
	}
}
