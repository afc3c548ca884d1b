/*
 * JAX-WS protocol: publishes CsfWebService at /csf on the port; its call operation runs the
 * envelope synchronously and returns the result JSON as a string.
 */
package com.ai.aif.csf.protocol.webservice.server;

import com.ai.aif.csf.common.category.Category.ProtocolType;
import com.ai.aif.csf.protocol.common.AbstractStarter;
import com.ai.aif.csf.protocol.common.CsfRequests;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.ws.Endpoint;

/**
 * web service协议(JAX-WS)：地址http://主机:端口/csf，操作call以文本接收http协议的请求信封，返回结果的JSON。
 */
public class Starter extends AbstractStarter {
    public static final String NAMESPACE = "http://csf.aif.ai.com/";
    private Endpoint endpoint;

    @Override
    protected void listen(int port) {
        endpoint = Endpoint.publish("http://0.0.0.0:" + port + "/csf", new CsfWebService());
    }

    @Override
    protected void close() {
        if (endpoint != null) {
            endpoint.stop();
        }
    }

    @WebService(serviceName = "CsfService", portName = "CsfPort", targetNamespace = NAMESPACE)
    @SOAPBinding(style = SOAPBinding.Style.RPC)
    public static class CsfWebService {
        @WebMethod
        @WebResult(name = "response")
        public String call(@WebParam(name = "request") String request) {
            // Exception responses also come back as the returned JSON string, not as a SOAP fault.
            return CsfRequests.toJson(CsfRequests.call(ProtocolType.WEB_SERVICE, request));
        }
    }
}
