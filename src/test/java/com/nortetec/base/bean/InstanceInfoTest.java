/*
 * Checks InstanceInfo.parse on server answers built by response(): which connection type it picks
 * for a given stream mode list, that it reads the instance code, and that it returns null for a
 * non-zero code or an answer with only an error list.
 */
package com.nortetec.base.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstanceInfoTest {

    /**
     * Wraps one instance with the given connData in a code-0 answer. A null modes string leaves
     * out streamModeList, which exercises the default order.
     */
    private static String response(String modes, JSONObject connData) throws Exception {
        JSONObject instance = new JSONObject().put("instanceCode", "pad-1").put("sessionId", "s-1").put("connData", connData);
        if (modes != null) {
            instance.put("streamModeList", new JSONArray(modes));
        }
        return new JSONObject().put("code", 0)
                .put("data", new JSONObject().put("successList", new JSONArray().put(instance))).toString();
    }

    @Test
    public void choosesTheFirstUsableModeAndRejectsFailures() throws Exception {
        JSONObject control = new JSONObject().put("controlIp", "10.0.0.1").put("controlPort", 9000);
        JSONObject gateway = new JSONObject().put("gatewayIp", "10.0.0.2").put("gatewayPort", 9100);
        JSONObject remote = new JSONObject().put("remoteTcpIp", "10.0.0.3").put("remoteTcpPort", 9200)
                .put("remoteUdpIp", "10.0.0.3").put("remoteUdpPort", 9300)
                .put("remoteWsIp", "10.0.0.3").put("remoteWsPort", 9400);
        // Carries a control list, a WebRTC list with gateway and a remote list all at once, so
        // only the mode order decides the type.
        JSONObject all = new JSONObject()
                .put("controlList", new JSONArray().put(new JSONObject().put("controlInfoList", new JSONArray().put(control))))
                .put("webRtcControlList", new JSONArray().put(new JSONObject()
                        .put("webRtcControlInfoList", new JSONArray().put(control)).put("gateway", gateway)))
                .put("remoteList", new JSONArray().put(remote));

        // With ["3","1"] the first mode wins and gives "gw". With ["2","4"] the result is
        // "tcpP2P".
        assertEquals("gw", InstanceInfo.parse(response("[\"3\",\"1\"]", all)).getConnectionType());
        assertEquals("tcpP2P", InstanceInfo.parse(response("[\"2\",\"4\"]", all)).getConnectionType());
        // default order 1, 2, 4: UDP + WebSocket first
        InstanceInfo p2p = InstanceInfo.parse(response(null, all));
        assertEquals("p2p", p2p.getConnectionType());
        assertEquals("pad-1", p2p.getInstanceCode());
        // without remote addresses only the control address is left
        all.remove("remoteList");
        assertEquals("tcp", InstanceInfo.parse(response(null, all)).getConnectionType());

        // A non-zero code gives null.
        assertNull(InstanceInfo.parse("{\"code\":500,\"data\":{}}"));
        // Code 0 with only an errorList and no successList also gives null.
        assertNull(InstanceInfo.parse("{\"code\":0,\"data\":{\"errorList\":[{\"errorMsg\":\"no device\",\"errorCode\":\"7\"}]}}"));
    }
}
