/*
 * Finds the device's local IPv4 address and, on a background thread, asks a remote service for the
 * public address, then passes both to a callback.
 */
package com.sybedor.game.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONException;

public class IpUtils {
    public interface ICallback {
        void callback(String inIp, String outIp);
    }

    /**
     * Returns the first non-loopback IPv4 address, in the order the interfaces are listed, or an
     * empty string when there is none or listing fails.
     */
    public static String getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        inetAddress.getHostAddress();
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * The host comes from the kp.host system property. Returns the "ip" field only for a 200
     * response that carries it, and null otherwise.
     */
    private static String GetNetIp() {
        HttpUtils.Result result = HttpUtils.request(System.getProperty("kp.host", "https://api.example") + "/service.php", "getip", null);
        if (result != null && result.code == 200 && result.data != null && result.data.has("ip")) {
            try {
                return result.data.getString("ip");
            } catch (JSONException ignored) {
            }
        }
        return null;
    }

    /**
     * The callback runs on the new thread, not on the caller's thread, and may receive an empty or
     * null address; a null callback is allowed.
     */
    public static void loadOutNetIp(ICallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String inIp = null;
                String outIp = null;
                try {
                    inIp = getIpAddress();
                    outIp = GetNetIp(); //得到外网ip地址
                    System.out.println("内网IP地址：" + inIp + " 外网IP地址：" + outIp);
                } catch (Exception e) {
                }
                if (callback != null) {
                    callback.callback(inIp, outIp);
                }
            }
        }).start();
    }
}
