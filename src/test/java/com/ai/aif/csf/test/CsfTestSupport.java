/*
 * Sets the test configuration as system properties, boots the modules and builds service calls the
 * way a protocol would. Remote calls go through CsfRequests and local ones through FutureManager.
 * Every call uses version 1.0, and results are maps checked by their resultCode or errorCode.
 */
package com.ai.aif.csf.test;

import static org.junit.Assert.assertEquals;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.common.category.Category.ProtocolType;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.configure.boot.EntryApplication;
import com.ai.aif.csf.executor.request.worker.FutureManager;
import com.ai.aif.csf.protocol.common.CsfRequests;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Boots the server's modules on the test settings (csf-test.xml, services/test-services.json)
 * and calls services the way the protocols do.
 */
public final class CsfTestSupport {

    private CsfTestSupport() {
    }

    /**
     * Settings keys given here (path, value, path, value...) win over csf-test.xml.
     */
    public static void boot(String... settings) throws Exception {
        System.setProperty("csf.config", "csf-test.xml");
        // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException. The
        // properties are set before run so the boot sees them.
        for (int i = 0; i < settings.length; i += 2) {
            System.setProperty(settings[i], settings[i + 1]);
        }
        EntryApplication.run(CsfTestSupport.class);
    }

    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Pairs are read as in boot. A later duplicate key overwrites the earlier one, and a
        // non-String key throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    public static UniformContext context(ProtocolType protocol, String code, Map busi, Map sys) {
        return CsfRequests.context(protocol, null, code, "1.0", sys, busi);
    }

    /**
     * A remote (http) sync call; a failure comes back as the exception response.
     */
    public static Map call(String code, Map busi, Map sys) {
        return CsfRequests.call(context(ProtocolType.HTTP, code, busi, sys));
    }

    /**
     * Keys and values alternate, as for map, and the system map is empty.
     */
    public static Map call(String code, Object... busi) {
        return call(code, map(busi), new HashMap());
    }

    public static Map local(String code, Map busi, Map sys) throws Exception {
        return FutureManager.getInstance().addSyncRequest(context(ProtocolType.LOCAL, code, busi, sys));
    }

    public static Object response(Map result) {
        // 0L is a Long, so a resultCode stored as an Integer 0 fails this check.
        assertEquals(result.toString(), 0L, result.get("resultCode"));
        return result.get("response");
    }

    public static void assertError(CsfError error, Map result) {
        assertEquals(result.toString(), error.getCode(), result.get("errorCode"));
    }

    public static int freePort() throws Exception {
        // Port 0 lets the system pick a free port. The socket is closed before the port is used,
        // so another process could take it in between.
        ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }

    /**
     * POSTs the body (GET when null) and gives the answer's text.
     */
    public static String http(String url, String contentType, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        // For error statuses, HttpURLConnection throws an IOException here instead of returning
        // the body. trim drops a trailing newline.
        return IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8).trim();
    }
}
