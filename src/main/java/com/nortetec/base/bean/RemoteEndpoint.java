/*
 * Mutable bean holding three direct addresses of an instance, each an IP string and an int port
 * behind a getter and a setter. Nothing is checked or linked between the pairs: an unset IP is
 * null and an unset port is 0.
 */
package com.nortetec.base.bean;

/**
 * Direct (P2P) addresses of a cloud-phone instance: WebSocket, UDP and TCP.
 */
public class RemoteEndpoint {
    /**
     * Setting one pair leaves the other two as they were, so an endpoint can be partly filled and
     * readers check each pair.
     */
    private String remoteWsIp;
    private int remoteWsPort;
    private String remoteUdpIp;
    private int remoteUdpPort;
    private String remoteTcpIp;
    private int remoteTcpPort;

    public String getRemoteWsIp() {
        return remoteWsIp;
    }

    public void setRemoteWsIp(String remoteWsIp) {
        this.remoteWsIp = remoteWsIp;
    }

    public int getRemoteWsPort() {
        return remoteWsPort;
    }

    public void setRemoteWsPort(int remoteWsPort) {
        this.remoteWsPort = remoteWsPort;
    }

    public String getRemoteUdpIp() {
        return remoteUdpIp;
    }

    public void setRemoteUdpIp(String remoteUdpIp) {
        this.remoteUdpIp = remoteUdpIp;
    }

    public int getRemoteUdpPort() {
        return remoteUdpPort;
    }

    public void setRemoteUdpPort(int remoteUdpPort) {
        this.remoteUdpPort = remoteUdpPort;
    }

    public String getRemoteTcpIp() {
        return remoteTcpIp;
    }

    public void setRemoteTcpIp(String remoteTcpIp) {
        this.remoteTcpIp = remoteTcpIp;
    }

    public int getRemoteTcpPort() {
        return remoteTcpPort;
    }

    public void setRemoteTcpPort(int remoteTcpPort) {
        this.remoteTcpPort = remoteTcpPort;
    }
}
