package com.torravio.uci.client;

import com.torravio.common.Helper;
import com.torravio.hb.persistence.uci.Tdevice;
import com.torravio.hb.persistence.uci.TdeviceKey;

/**
 * Device address on a channel. Grouping and server come from the Tdevice row keyed by channel and
 * response device, not by the request device.
 */
public class DeviceAddress {

    private String channel;

    private String device;

    private String responseDevice;

    private String grouping;

    private String server;

    /**
     * Constructor
     * @param channel Canal
     * @param device Dispositivo
     * @throws Exception
     */
    public DeviceAddress(String channel, String device) throws Exception {
        this(channel, device, null);
    }

    /**
     * Constructor
     * @param channel Canal
     * @param device Dispositivo
     * @param pResponse Dispositivo de respuesta
     * @throws Exception
     */
    public DeviceAddress(String channel, String device, String pResponse) throws Exception {
        this.channel = channel;
        this.device = device;
        // Without an explicit response device, replies are addressed to the requesting device.
        this.responseDevice = (pResponse == null) ? device : pResponse;
        this.grouping = getGrouping(this.channel, this.responseDevice);
    }

    /**
     * Respuesta Dispositivo
     * @return
     */
    public String getResponseDevice() {
        return this.responseDevice;
    }

    /**
     * Obtiene el canal.
     * @return el canal.
     */
    public String getChannel() {
        return this.channel;
    }

    /**
     * Obtiene el dispositivo.
     * @return el dispositivo.
     */
    public String getDevice() {
        return this.device;
    }

    /**
     * Obtiene el agrupamiento.
     * @return el agrupamiento.
     */
    public String getGrouping() {
        return this.grouping;
    }

    /**
     * Obtiene el servidor.
     * @return el servidor.
     */
    public String getServer() {
        return this.server;
    }

    /**
     * Also sets server as a side effect, so getServer is only filled because the constructor calls
     * this. Lookup failures propagate out of the constructor.
     */
    private String getGrouping(String channel, String device) throws Exception {
        TdeviceKey key = new TdeviceKey(channel, device);
        Tdevice tdevice = (Tdevice) Helper.getBean(Tdevice.class, key);
        this.server = tdevice.getCservidoraplicacion();
        return tdevice.getAgrupamiento();
    }
}
