/*
 * HTTP protocol: a servlet at /csf reads the whole POST body as the envelope, calls the service
 * synchronously and writes the result as JSON.
 */
package com.ai.aif.csf.protocol.http.server;

import com.ai.aif.csf.common.category.Category.ProtocolType;
import com.ai.aif.csf.protocol.common.CsfRequests;
import com.ai.aif.csf.protocol.common.JettyStarter;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * http协议：POST到/csf的JSON请求信封，应答结果的JSON。
 */
public class Starter extends JettyStarter {

    @Override
    protected void addServlets(ServletContextHandler context) {
        context.addServlet(new ServletHolder(new RequestServlet()), "/csf");
    }

    public static class RequestServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;

        @Override
        protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            // The body is read as UTF-8 whatever charset the request declares.
            String envelope = IOUtils.toString(req.getInputStream(), "UTF-8");
            resp.setContentType("application/json;charset=UTF-8");
            // Failures also come back as a JSON exception response in the body; no status code is
            // set here.
            resp.getWriter().write(CsfRequests.toJson(CsfRequests.call(ProtocolType.HTTP, envelope)));
        }
    }
}
