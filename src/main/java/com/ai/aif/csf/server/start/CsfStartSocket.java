/*
 * Command-line entry that starts the CSF server over SOCKET; main blocks until the server closes.
 */
package com.ai.aif.csf.server.start;

import com.ai.aif.csf.common.category.Category;

/**
 * <pre>
 * Csf服务端SOCKET协议启动器。
 * 注意：
 *  一台主机只能启动一个服务，否则会产生协议端口冲突 。
 * </pre>
 *
 */
public class CsfStartSocket {

    public static void main(String[] args) {
        CsfUniformStarter.start(Category.ProtocolType.SOCKET);
    }
}
