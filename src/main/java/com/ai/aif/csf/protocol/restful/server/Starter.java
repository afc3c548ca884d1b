package com.ai.aif.csf.protocol.restful.server;

import com.ai.aif.csf.common.category.Category.AuthType;
import com.ai.aif.csf.common.category.Category.ProtocolType;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.exception.ExceptionResponse;
import com.ai.aif.csf.protocol.common.CsfRequests;
import com.ai.aif.csf.protocol.common.JettyStarter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * restful协议：POST /rest/{服务编码}/{版本}，请求体为业务参数的JSON对象，或按位置的JSON数组(var_request)；
 * 查询参数为系统参数，JSON数值、true/false、对象或数组按其值传入；ip与operator总按原文传入。
 */
public class Starter extends JettyStarter {

    @Override
    protected void addServlets(ServletContextHandler context) {
        context.addServlet(new ServletHolder(new RestServlet()), "/rest/*");
    }

    public static class RestServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;

        @Override
        protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            // Example: path info /order.query/1.0 splits to [order.query, 1.0]; empty segments are
            // dropped, and a missing path info gives an empty array, so code and version become
            // null.
            String[] path = StringUtils.split(StringUtils.defaultString(req.getPathInfo()), "/");
            Map<String, Object> sys = new HashMap<String, Object>();
            for (Map.Entry<String, String[]> e : req.getParameterMap().entrySet()) {
                // Only the first value of a repeated query parameter is used.
                String key = e.getKey(), value = e.getValue()[0];
                // ip and operator stay text, so a value such as 123 is not turned into a number.
                boolean text = AuthType.IP.getType().equals(key) || AuthType.OPERATOR.getType().equals(key);
                sys.put(key, text ? value : sysValue(value));
            }
            String body = IOUtils.toString(req.getInputStream(), "UTF-8");
            Map busi = new HashMap();
            Map result;
            try {
                // A blank body leaves busi empty; a JSON array goes under var_request, which
                // CsfRequests.context turns into an Object[]; a JSON object becomes busi itself;
                // any other JSON value is ignored.
                Object json = StringUtils.isBlank(body) ? null : JSON.parse(body);
                if (json instanceof JSONArray) {
                    busi.put("var_request", json);
                } else if (json instanceof JSONObject) {
                    busi = (JSONObject) json;
                }
                result = CsfRequests.call(CsfRequests.context(ProtocolType.RESTFUL, null,
                        path.length > 0 ? path[0] : null, path.length > 1 ? path[1] : null, sys, busi));
            } catch (JSONException e) {
                result = ExceptionResponse.constructExceptionResponse(
                        new CsfException(CsfError.INVALID_REQUEST, new Object[]{e.getMessage()}, e), null, null);
            }
            resp.setContentType("application/json;charset=UTF-8");
            resp.getWriter().write(CsfRequests.toJson(result));
        }

        /**
         * 查询参数读作JSON数值、true/false、对象或数组时取其值，其余保持字符串。
         */
        private static Object sysValue(String value) {
            try {
                // Example: 5 gives the Integer 5, true gives Boolean.TRUE and {"a":1} a
                // JSONObject; input that fails to parse, or parses to another type, is returned as
                // the original text.
                Object json = JSON.parse(value);
                return json instanceof Number || json instanceof Boolean || json instanceof JSONObject || json instanceof JSONArray
                        ? json : value;
            } catch (JSONException e) {
                return value;
            }
        }
    }
}
