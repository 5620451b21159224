/*
 * Mutable bean of one control address (an IP string and an int port) plus a traceServer string
 * kept alongside it; the setters store values unchecked, and unset fields read as null or 0.
 */
package com.nortetec.base.bean;

/**
 * One control-signal address of a cloud-phone instance.
 */
public class ControlInfo {
    private String controlIp;
    private int controlPort;
    private String traceServer;

    public String getControlIp() {
        return controlIp;
    }

    public void setControlIp(String controlIp) {
        this.controlIp = controlIp;
    }

    public int getControlPort() {
        return controlPort;
    }

    public void setControlPort(int controlPort) {
        this.controlPort = controlPort;
    }

    public String getTraceServer() {
        return traceServer;
    }

    public void setTraceServer(String traceServer) {
        this.traceServer = traceServer;
    }
}
