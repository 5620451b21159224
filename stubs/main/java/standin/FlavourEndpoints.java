// Stand-in for the service script the launcher's IP lookup calls (/service.php, f=getip); part of
// StandInServer. It answers the caller's address as this server sees it.
package standin;

import static standin.StandInServer.obj;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class FlavourEndpoints {

    public static final String SERVICE_PATH = "/service.php";

    FlavourEndpoints(StandInServer server) {
        server.route(SERVICE_PATH, FlavourEndpoints::service);
    }

    private static void service(HttpExchange ex) throws IOException {
        String func = null;
        for (String pair : StandInServer.readBody(ex).split("&")) {
            if (pair.startsWith("f=")) {
                func = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
            }
        }
        if (!"getip".equals(func)) {
            throw new IllegalArgumentException("unknown function " + func);
        }
        StandInServer.sendJson(ex, 200, obj("ip", ex.getRemoteAddress().getAddress().getHostAddress()));
    }
}
