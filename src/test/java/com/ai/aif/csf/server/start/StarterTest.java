/*
 * Starts each protocol's main on its own thread on a fresh free port and waits until the server
 * reports itself started. It sends the same four envelopes through a client for that protocol,
 * then stops the server. start sets the static port and every client lambda reads it, so a client
 * works only inside serveAndStop. Each run expects 2+3 to give 5, an alive heartbeat and the
 * missing-service error code. After stop, the main thread must end and the port must refuse
 * connections.
 */
package com.ai.aif.csf.server.start;

import static com.ai.aif.csf.test.CsfTestSupport.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.aif.csf.common.category.Category.ProtocolType;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.protocol.remote.server.ICsfRemoteService;
import com.ai.aif.csf.test.CsfTestSupport;
import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.rmi.registry.LocateRegistry;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each protocol started in-process on a free port by its main, called as a client would, then
 * stopped.
 */
public class StarterTest {
    private static final String ADD = "{\"serviceCode\":\"demo_add\",\"version\":\"1.0\",\"busiParams\":{\"a\":2,\"b\":3}}";
    private static final String BEAT = "{\"serviceCode\":\"csf_inner_service\"}";
    private static final String UNKNOWN = "{\"serviceCode\":\"no_such_service\",\"version\":\"1.0\"}";
    private static int port;

    @BeforeClass
    public static void settings() throws Exception {
        System.setProperty("csf.config", "csf-test.xml");
    }

    interface Client {
        Map call(String envelope) throws Exception;
    }

    private static Thread start(final Runnable main) throws Exception {
        port = CsfTestSupport.freePort();
        System.setProperty("Csf.Server.Port", String.valueOf(port));
        Thread thread = new Thread(main);
        thread.start();
        // Polls up to 200 times at 50 ms, about 10 seconds. If the state never reads started, it
        // still returns, and the first client call then fails.
        for (int i = 0; i < 200 && !"started".equals(System.getProperty("system.state")); i++) {
            Thread.sleep(50);
        }
        return thread;
    }

    private static void serveAndStop(Runnable main, Client client) throws Exception {
        // Without this clearing, a previous test's started state would end the wait at once,
        // before this server listens.
        System.clearProperty("system.state");
        Thread thread = start(main);
        // The value is read as a Number, so an Integer 0 from JSON parsing matches as well as a
        // Long 0.
        assertEquals(0L, ((Number) client.call(ADD).get("resultCode")).longValue());
        assertEquals(5, client.call(ADD).get("response"));
        assertTrue(client.call(BEAT).get("response").toString().startsWith("alive"));
        assertEquals(CsfError.SERVER_SERVICE_BASEINFO_EMPTY.getCode(), client.call(UNKNOWN).get("errorCode"));
        CsfUniformStarter.stop();
        thread.join(10000);
        assertFalse("the main returns once stopped", thread.isAlive());
        try {
            // A successful connect means the listener outlived stop; the expected IOException
            // shows the port is closed.
            new Socket("127.0.0.1", port).close();
            fail("still listening on " + port);
        } catch (java.io.IOException expected) {
            // closed
        }
    }

    private static Runnable main(final String mainClass, final String... args) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // The cast to Object passes the array as main's single parameter, so invoke
                    // does not spread it as varargs. An exception here is thrown on the server
                    // thread, not the test's, so it shows only as failing client calls.
                    Class.forName(mainClass).getMethod("main", String[].class).invoke(null, (Object) args);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    private static Map post(String path, String body) throws Exception {
        return JSON.parseObject(http("http://127.0.0.1:" + port + path, "application/json", body));
    }

    @Test
    public void httpAnswersPostedEnvelopes() throws Exception {
        serveAndStop(main(CsfStartHttp.class.getName()), envelope -> post("/csf", envelope));
    }

    @Test
    public void restfulTakesCodeAndVersionFromThePathAndTypedQueryParams() throws Exception {
        serveAndStop(main(CsfStartRestful.class.getName()), envelope -> {
            Map request = JSON.parseObject(envelope);
            Map busi = (Map) request.get("busiParams");
            String path = "/rest/" + request.get("serviceCode") + "/" + request.get("version");
            // Only the ADD envelope has both busiParams and this code, so these extra calls run on
            // both ADD calls. The heartbeat has no busiParams and is posted with an empty body.
            if (busi != null && "demo_add".equals(request.get("serviceCode"))) {
                // A JSON array body is expected to act as positional arguments: [3,4] gives 7.
                assertEquals(7, post(path, "[3,4]").get("response"));
                // The query carries typed settings: a client timeout, user info and a flag asking
                // for that user info back as returnedUserInfo. The 500 ms sleep stays under the
                // 2000 ms timeout.
                Map typed = post("/rest/demo_sleep/1.0?timeoutByClient=2000&userInfo=u1&userInfoReturn=true", "{\"millis\":500}");
                assertEquals(typed.toString(), "slept 500", typed.get("response"));
                assertEquals("u1", typed.get("returnedUserInfo"));
                // demo_trace answers the traceId it finds in the log4j MDC, so the query's traceId
                // must end up there.
                assertEquals("abc-1", post("/rest/demo_trace/1.0?traceId=abc-1", "{}").get("response"));
                assertEquals("hello n", post("/rest/demo_auth/1.0?ip=127.0.0.1&operator=1001", "{\"name\":\"n\"}").get("response"));
            }
            return post(path, busi == null ? "" : JSON.toJSONString(busi));
        });
    }

    @Test
    public void webServiceTakesTheEnvelopeAsText() throws Exception {
        serveAndStop(main(CsfStartWs.class.getName()), envelope -> {
            String soap = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
                    + "<ns:call xmlns:ns=\"http://csf.aif.ai.com/\"><request>" + StringEscapeUtils.escapeXml(envelope)
                    + "</request></ns:call></S:Body></S:Envelope>";
            String answer = http("http://127.0.0.1:" + port + "/csf", "text/xml; charset=utf-8", soap);
            // 10 is the length of "<response>", so the substring is the element's escaped text,
            // which is unescaped before parsing.
            String response = answer.substring(answer.indexOf("<response>") + 10, answer.indexOf("</response>"));
            return JSON.parseObject(StringEscapeUtils.unescapeXml(response));
        });
    }

    @Test
    public void remoteIsAnRmiCall() throws Exception {
        serveAndStop(main(CsfStartRemote.class.getName()), envelope -> ((ICsfRemoteService) LocateRegistry
                .getRegistry("127.0.0.1", port).lookup(ICsfRemoteService.NAME)).call(envelope));
    }

    @Test
    public void socketAnswersEachLineWithItsRequestId() throws Exception {
        serveAndStop(main(CsfUniformStarter.class.getName(), "SOCKET"), envelope -> {
            Socket socket = new Socket("127.0.0.1", port);
            try {
                OutputStream out = socket.getOutputStream();
                // Replacing the first brace makes requestId the first key of the JSON object. The
                // newline ends the request, and one line is read back as the answer.
                out.write((envelope.replaceFirst("\\{", "{\"requestId\":\"r-9\",") + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                Map answer = JSON.parseObject(new BufferedReader(new InputStreamReader(socket.getInputStream(),
                        StandardCharsets.UTF_8)).readLine());
                assertEquals("r-9", answer.get("requestId"));
                return answer;
            } finally {
                socket.close();
            }
        });
    }

    @Test
    public void uniformStarterTakesTheProtocolPropertyWhenTheArgumentIsBlank() throws Exception {
        System.setProperty("csf.protocol", "http");
        // A blank argument falls back to the csf.protocol property, which stays set until the
        // refusal test clears it.
        serveAndStop(main(CsfUniformStarter.class.getName(), " "), envelope -> post("/csf", envelope));
    }

    @Test
    public void unknownLocalAndEjbAreRefusedAndAStarterThatDoesNotLoadFails() {
        for (ProtocolType type : new ProtocolType[]{ProtocolType.UNKNOWN, ProtocolType.LOCAL, ProtocolType.EJB}) {
            try {
                CsfUniformStarter.start(type);
                fail();
            } catch (RuntimeException e) {
                assertTrue(e.getMessage().contains(type.toString()));
            }
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // A loader with no parent sees only bootstrap classes, so the socket starter cannot be
        // loaded and the cause must carry CLASS_NOT_FOUND. The finally block restores the loader
        // for later tests.
        Thread.currentThread().setContextClassLoader(new ClassLoader(null) {
        });
        try {
            CsfUniformStarter.start(ProtocolType.SOCKET);
            fail();
        } catch (RuntimeException e) {
            assertEquals(CsfError.CLASS_NOT_FOUND.getCode(), ((CsfException) e.getCause()).getCode());
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
        }
        // Cleared so that "ftp" cannot fall back to http; it maps to UNKNOWN and is refused.
        System.clearProperty("csf.protocol");
        try {
            CsfUniformStarter.main(new String[]{"ftp"});
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("UNKNOWN"));
        }
    }
}
