/*
 * RMI interface of the remote protocol: a single call that takes an envelope string and returns a
 * result Map.
 */
package com.ai.aif.csf.protocol.remote.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * remote协议的远程接口，在RMI注册表中的名称为csf。
 */
public interface ICsfRemoteService extends Remote {
    String NAME = "csf";

    /**
     * 以http协议的请求信封调用服务，返回结果Map。
     */
    Map call(String request) throws RemoteException;
}
