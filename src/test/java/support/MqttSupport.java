package support;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import io.moquette.broker.Server;
import renranex.cloud.kit.mqtt.Messager;
import renranex.game.kit.CloudMessage;
import renranex.game.kit.initer.msg.MessageHelperFactroy;

/**
 * The MQTT broker for tests and runs (Moquette on loopback, one port for the JVM, which it puts
 * in the setting kp.mqtt), and clearing the messaging singletons between tests.
 */
public final class MqttSupport {

    private static int port;
    private static Server broker;

    private MqttSupport() {
    }

    /** Starts the broker (again, on the same port, after stopBroker); returns its address. */
    public static synchronized String startBroker() {
        try {
            // The port is chosen once per JVM: the OS picks a free loopback port, the socket
            // closes, and later starts reuse that number.
            if (port == 0) {
                try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                    port = socket.getLocalPort();
                }
            }
            // If the broker is already running, nothing restarts; only the address and setting
            // below are given again.
            if (broker == null) {
                // Each start gets a new temporary data folder.
                File data = Files.createTempDirectory("moquette").toFile();
                Properties props = new Properties();
                props.setProperty("host", "127.0.0.1");
                props.setProperty("port", String.valueOf(port));
                props.setProperty("websocket_port", "disabled");
                props.setProperty("persistence_enabled", "false");
                props.setProperty("data_path", data.getAbsolutePath());
                props.setProperty("allow_anonymous", "true");
                props.setProperty("telemetry_enabled", "false");
                props.setProperty("netty.epoll", "false");
                Server server = new Server();
                server.startServer(props);
                broker = server;
            }
        } catch (IOException e) {
            throw new IllegalStateException("broker could not start", e);
        }
        String uri = "tcp://127.0.0.1:" + port;
        System.setProperty("kp.mqtt", uri);
        return uri;
    }

    public static synchronized void stopBroker() {
        if (broker != null) {
            broker.stopServer();
            // Cleared so the next startBroker builds a new Server on the same port.
            broker = null;
        }
    }

    public static synchronized Server broker() {
        return broker;
    }

    /** Ends the Messager and forgets CloudMessage and its proxy, as in a new process. */
    public static void resetMessaging() {
        try {
            Messager.getInstance().destory();
        } catch (RuntimeException notInited) {
            // nothing to end
        }
        // Cleared so the next use builds both singletons anew.
        TestSupport.setStatic(CloudMessage.class, "mMsgManager", null);
        TestSupport.setStatic(MessageHelperFactroy.class, "mInstance", null);
    }
}
