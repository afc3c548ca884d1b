/*
 * RMI protocol: listen creates a registry inside this JVM on the port and binds an exported
 * RemoteService under csf; close undoes both.
 */
package com.ai.aif.csf.protocol.remote.server;

import com.ai.aif.csf.common.category.Category.ProtocolType;
import com.ai.aif.csf.protocol.common.AbstractStarter;
import com.ai.aif.csf.protocol.common.CsfRequests;
import com.alibaba.fastjson.JSON;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

/**
 * remote协议(Java RMI)：在端口上创建注册表并绑定ICsfRemoteService。
 * 结果经JSON转换为可序列化的Map后返回。
 */
public class Starter extends AbstractStarter {
    private Registry registry;
    private RemoteService service;

    @Override
    protected void listen(int port) throws Exception {
        registry = LocateRegistry.createRegistry(port);
        service = new RemoteService();
        // The service object is exported on the same port as the registry.
        registry.bind(ICsfRemoteService.NAME, UnicastRemoteObject.exportObject(service, port));
    }

    @Override
    protected void close() throws Exception {
        if (registry != null) {
            // Unbinds first, then unexports the service and the registry with force true, which
            // drops them even while calls are in progress.
            registry.unbind(ICsfRemoteService.NAME);
            UnicastRemoteObject.unexportObject(service, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }

    static class RemoteService implements ICsfRemoteService {
        @Override
        public Map call(String request) {
            // The trip to JSON and back turns the result into a JSONObject holding only JSON
            // values, whatever types the result map held.
            return JSON.parseObject(CsfRequests.toJson(CsfRequests.call(ProtocolType.REMOTE, request)));
        }
    }
}
