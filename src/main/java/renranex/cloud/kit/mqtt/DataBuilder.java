package renranex.cloud.kit.mqtt;

import java.util.ArrayList;

import renranex.cloud.kit.mqtt.modle.Subscription;

/**
 * Topic names for one client on one cloud device: each client type listens on
 * cloudgame/{padCode}/{its type}; the Android app and the web server send to the VM service,
 * the VM service sends to the Android app. A VM group adds the group's topic
 * cloudgame/group/[{manufacturer}/]{group}/{type}.
 */
public class DataBuilder {

    private static final String ROOT = "cloudgame";
    /**
     * QoS 1 is at-least-once delivery, so a message can arrive more than once.
     */
    private static final int QOS = 1;

    private final int clientType;
    private String deviceId;
    private String vmGroupId;
    private String vmManufacturer;

    public DataBuilder(int clientType) {
        this.clientType = clientType;
    }

    public int getClientType() {
        return clientType;
    }

    public String getClientIdPrefix() {
        // The type name, for example "vms" for the VM service.
        return typeName(clientType);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setVmGroupId(String vmGroupId) {
        this.vmGroupId = vmGroupId;
    }

    public void setVmManufacturer(String vmManufacturer) {
        this.vmManufacturer = vmManufacturer;
    }

    /**
     * Empty until a device id is set.
     */
    public ArrayList<Subscription> getSubscriptions() {
        ArrayList<Subscription> subs = new ArrayList<>();
        if (deviceId != null) {
            // Example: device "P1" for the VM service gives cloudgame/P1/vms.
            subs.add(new Subscription(ROOT + "/" + deviceId + "/" + typeName(clientType), QOS));
            if (vmGroupId != null) {
                // Gives cloudgame/group/M/G/vms with manufacturer M, or cloudgame/group/G/vms
                // without one. A group is ignored until a device id is set.
                subs.add(new Subscription(ROOT + "/group/" + (vmManufacturer != null ? vmManufacturer + "/" : "")
                        + vmGroupId + "/" + typeName(clientType), QOS));
            }
        }
        return subs;
    }

    /**
     * Null until a device id is set.
     */
    public String getTargetTopic() {
        if (deviceId == null) {
            return null;
        }
        // The Android app and the web server both send to the VM service. The VM service sends to
        // the Android app.
        int target = clientType == Messager.MESSAGER_CLIENT_TYPE_VMSERVICE
                ? Messager.MESSAGER_CLIENT_TYPE_ANDROID : Messager.MESSAGER_CLIENT_TYPE_VMSERVICE;
        return ROOT + "/" + deviceId + "/" + typeName(target);
    }

    private static String typeName(int type) {
        switch (type) {
            case Messager.MESSAGER_CLIENT_TYPE_VMSERVICE:
                return "vms";
            case Messager.MESSAGER_CLIENT_TYPE_WEBSERVER:
                return "web";
            default:
                // Any other type, unknown ones included, is treated as the Android app.
                return "android";
        }
    }
}
