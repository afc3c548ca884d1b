/*
 * TCP protocol: an acceptor thread hands each connection to its own reader thread, which parses
 * every non-blank line as an envelope and submits it to FutureManager asynchronously. Each request
 * gets a LineSender bound to the connection's writer and its requestId. When the result arrives,
 * the sender writes it back as one JSON line.
 */
package com.ai.aif.csf.protocol.socket.server;

import com.ai.aif.csf.api.server.request.executor.IResponseSender;
import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.common.category.Category.ProtocolType;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.exception.ExceptionResponse;
import com.ai.aif.csf.executor.request.worker.FutureManager;
import com.ai.aif.csf.protocol.common.AbstractStarter;
import com.ai.aif.csf.protocol.common.CsfRequests;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * socket协议(TCP)：每行一个http协议的请求信封，异步执行；每个结果写成一行JSON，带请求的requestId。
 * 同一连接上的结果按完成的先后返回。
 */
public class Starter extends AbstractStarter {
    private static final Log LOGGER = LogFactory.getLog(Starter.class);
    private ServerSocket serverSocket;

    @Override
    protected void listen(int port) throws IOException {
        serverSocket = new ServerSocket(port);
        Thread acceptor = new Thread("CsfServer-SocketAcceptor") {
            @Override
            public void run() {
                // The loop ends once close shuts the server socket: accept then throws, and
                // because the socket is closed the error is not logged.
                while (!serverSocket.isClosed()) {
                    try {
                        serve(serverSocket.accept());
                    } catch (IOException e) {
                        if (!serverSocket.isClosed()) {
                            LOGGER.error("接受连接失败", e);
                        }
                    }
                }
            }
        };
        // Daemon threads do not keep the JVM alive; waitToClose is what blocks until stop.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @Override
    protected void close() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
        }
    }

    /**
     * One thread per connection; the socket is closed when the client ends the stream or reading
     * fails.
     */
    private static void serve(final Socket socket) {
        Thread reader = new Thread("CsfServer-SocketConnection") {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                    String line;
                    while ((line = in.readLine()) != null) {
                        // Blank lines are skipped without any reply.
                        if (!line.trim().isEmpty()) {
                            handle(line, out);
                        }
                    }
                } catch (IOException e) {
                    LOGGER.debug("连接关闭", e);
                } finally {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        LOGGER.debug("关闭连接失败", e);
                    }
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    private static void handle(String line, Writer out) {
        // A sender with no requestId exists before parsing, so a parse failure can still be
        // answered on this connection.
        LineSender sender = new LineSender(out, null);
        UniformContext ctx = null;
        try {
            ctx = CsfRequests.parse(ProtocolType.SOCKET, line);
            // After parsing, replies carry the context's requestId, which CsfRequests generates
            // when the envelope has none.
            sender = new LineSender(out, ctx.getRequestId());
            FutureManager.getInstance().addAsyncRequest(sender, ctx);
        } catch (CsfException e) {
            // After a parse failure ctx is null, so the reply has no service code and a null
            // requestId.
            sender.send(ExceptionResponse.constructExceptionResponse(e, ctx == null ? null : ctx.getServiceCode(),
                    ctx == null ? null : ctx.getRequestId()));
        }
    }

    static class LineSender implements IResponseSender {
        private final Writer out;
        private final String requestId;
        /**
         * Creation time of the sender, reported by startStamp.
         */
        private final long startStamp = System.currentTimeMillis();

        LineSender(Writer out, String requestId) {
            this.out = out;
            this.requestId = requestId;
        }

        @Override
        public void send(Map response) {
            // Copies the response so adding requestId leaves the caller's map unchanged; the
            // sender's requestId replaces any requestId already in the response.
            Map<String, Object> line = new HashMap<String, Object>(response);
            line.put("requestId", requestId);
            // Results for one connection can be sent from different threads; locking the writer
            // keeps each JSON line and its newline together.
            synchronized (out) {
                try {
                    out.write(CsfRequests.toJson(line));
                    out.write("\n");
                    out.flush();
                } catch (IOException e) {
                    LOGGER.error("发送响应失败,请求id:" + requestId, e);
                }
            }
        }

        @Override
        public long startStamp() {
            return startStamp;
        }
    }
}
