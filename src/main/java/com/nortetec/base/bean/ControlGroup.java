/*
 * Holds the control entries and the optional gateway of one control group. The entry list starts
 * empty and is returned live, so the parsing code adds to it in place.
 */
package com.nortetec.base.bean;

import java.util.ArrayList;
import java.util.List;

public class ControlGroup {
    private List<ControlInfo> infoList;

    private GatewayInfo gateway;

    public ControlGroup() {
        infoList = new ArrayList<>();
    }

    public void setControlCode(String controlCode) {

    }

    public List<ControlInfo> getInfoList() {
        return infoList;
    }

    public GatewayInfo getGateway() {
        return gateway;
    }

    public void setGateway(GatewayInfo gateway) {
        this.gateway = gateway;
    }
}
