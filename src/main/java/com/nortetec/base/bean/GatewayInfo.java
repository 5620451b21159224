package com.nortetec.base.bean;

/**
 * The gateway address in front of a group of control addresses.
 */
public class GatewayInfo {
    /**
     * Unset fields stay null and 0; the values are not checked.
     */
    private String gatewayIp;
    private int gatewayPort;

    public String getGatewayIp() {
        return gatewayIp;
    }

    public void setGatewayIp(String gatewayIp) {
        this.gatewayIp = gatewayIp;
    }

    public int getGatewayPort() {
        return gatewayPort;
    }

    public void setGatewayPort(int gatewayPort) {
        this.gatewayPort = gatewayPort;
    }
}
