/*
 * HTTP endpoint for operations tooling, with GET handled exactly like POST. The action parameter,
 * compared without case, selects "stop", which runs ServerSafeShutdown and replies stop:success or
 * stop:fail with the message, or "query", which reports the system.state property. Every reply is
 * one plain text line, and blank or unknown actions get an error line instead.
 */
package com.ai.aif.csf.executor.safe.shutdown;

import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.StringUtils;
import com.ai.aif.csf.executor.request.worker.FutureManager;
import com.ai.aif.csf.module.ModuleManager;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServerManagementServlet extends HttpServlet {

    private static transient Log LOGGER = LogFactory.getLog(ServerManagementServlet.class);

    private static final long serialVersionUID = -9193650494674193302L;

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doPost(req, resp);
    }

    /**
     * Handles the "stop" and "query" actions.
     *
     * @param req the request send by the client to the server
     * @param resp  the response send by the server to the client
     * @throws javax.servlet.ServletException if an error occurred
     * @throws java.io.IOException      if an error occurred
     */
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Trimming first means an action made of spaces counts as blank.
        String action = StringUtils.trim(req.getParameter("action"));
        PrintWriter writer = resp.getWriter();
        if (StringUtils.isBlank(action)) {
            writer.println("empty action");
            writer.flush();
            return;
        } else if (!StringUtils.equalsIgnoreCase(action, "stop") && !StringUtils.equalsIgnoreCase(action, "query")) {
            writer.println("unknown action:" + action);
            writer.flush();
            return;
        }

        if (StringUtils.equalsIgnoreCase(action, "stop")) {
            String stopRtn = "stop:success";
            try {
                ServerSafeShutdown shutdown = ModuleManager.get(ServerSafeShutdown.class);
                // Runs synchronously, so the reply is only written after unregistration, the fixed
                // wait and the pool drain have finished or thrown.
                shutdown.safeShutdown();
            } catch (Exception e) {
                stopRtn = "stop:fail:" + e.getMessage();
            }
            writer.println(stopRtn);
            writer.flush();
            return;
        } else if (StringUtils.equalsIgnoreCase(action, "query")) {
            // ServerSafeShutdown sets this to "stopping" and "stopped"; when unset the server is
            // reported as "starting".
            String state = System.getProperty("system.state");
            String queryRtn = StringUtils.isBlank(state) ? "starting" : state;
            // Only "started" is refined into "busy" or "normal"; if FutureManager cannot be
            // obtained the reply stays "started".
            if (StringUtils.equalsIgnoreCase(queryRtn, "started")) {
                try {
                    queryRtn = FutureManager.getInstance().isBusy() ? "busy" : "normal";
                } catch (CsfException e) {
                    LOGGER.error("get FutureManager instance error", e);
                }
            }
            writer.println(queryRtn);
            writer.flush();
            return;
        }
    }
}
