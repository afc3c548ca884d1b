/*
 * Starts a CSF server for one protocol. It rejects UNKNOWN, LOCAL and EJB, then loads the
 * protocol's IStarter by a class name built from the protocol and starts it. After that it runs
 * the one-time server warm-up and starts monitoring, sets system.state to started and blocks in
 * waitToClose. The starter sits in a static field so that stop can reach it. A warm-up failure
 * stops the protocol that was already started before the error is rethrown.
 */
package com.ai.aif.csf.server.start;

import com.ai.aif.csf.api.server.starter.IStarter;
import com.ai.aif.csf.common.category.Category.ProtocolType;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.monitor.MonitorStarterManager;
import com.ai.aif.csf.common.utils.ClassTools;
import com.ai.aif.csf.common.utils.HostUtils;
import com.ai.aif.csf.common.utils.StringUtils;
import com.ai.aif.csf.executor.warmup.ServerSideWarmup;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * csf rpc 服务启动启动器。
 *
 */
public class CsfUniformStarter {

    private static transient Log LOGGER = LogFactory.getLog(CsfUniformStarter.class);
    /**
     * Protocols with no server starter; start rejects them before any class is loaded.
     */
    private static final Set<ProtocolType> UNSUPPORTED_SERVER_PROTOCOL;

    static {
        UNSUPPORTED_SERVER_PROTOCOL = new HashSet<>(4);
        UNSUPPORTED_SERVER_PROTOCOL.add(ProtocolType.UNKNOWN);
        UNSUPPORTED_SERVER_PROTOCOL.add(ProtocolType.LOCAL);
        UNSUPPORTED_SERVER_PROTOCOL.add(ProtocolType.EJB);
    }

    /**
     * Written by setStarter and read by innerStart and stop, so stop must only be called after
     * start has set it.
     */
    private static IStarter starter = null;

    /**
     * 服务端启动入口。
     *
     * @param args 命令行参数，第一个参数为协议类型，例如HTTP；未指定时取系统属性csf.protocol。
     */
    public static void main(String[] args) {
        String protocol = "";
        if (args != null && args.length > 0) {
            protocol = StringUtils.trim(args[0]);
        }
        // A first argument that is empty after trimming also falls back to the property; for
        // example, args {" "} uses csf.protocol.
        if (StringUtils.isEmpty(protocol)) {
            protocol = System.getProperty("csf.protocol");
        }
        // protocol is null when neither an argument nor the property is given, and getProtocolType
        // decides which type that yields.
        final ProtocolType type = ProtocolType.getProtocolType(protocol);
        start(type);
    }

    /**
     * 启动指定协议服务。
     *
     * @param type 服务协议类型{@link ProtocolType}。
     */
    public static void start(ProtocolType type) {

        if (UNSUPPORTED_SERVER_PROTOCOL.contains(type)) {
            LOGGER.error("启动失败:不支持的服务端协议类型:" + type);
            throw new RuntimeException("不支持的服务端协议类型:" + type);
        }


        try {
            // Loading failures are wrapped unchecked, so start declares no checked exception and
            // its callers, such as main, simply fail.
            setStarter(type);
        } catch (CsfException e) {
            LOGGER.error("启动失败:加载启动类失败", e);
            throw new RuntimeException("加载启动类失败", e);
        }

        innerStart(type);

    }

    private static void setStarter(ProtocolType type) throws CsfException {


        // The getProtocolType() value becomes the package segment, so each protocol module must
        // provide a class named Starter under com.ai.aif.csf.protocol.<value>.server.
        String starterName = "com.ai.aif.csf.protocol." + type.getProtocolType() + ".server.Starter";
        Class<?> clazz = ClassTools.loadClassWithExceptionInfo(starterName, CsfError.CLASS_NOT_FOUND);
        // Checking before instantiating reports CLASS_NOT_IMPL_INTERFACE instead of a
        // ClassCastException at the cast below.
        if (!IStarter.class.isAssignableFrom(clazz)) {
            throw new CsfException(CsfError.CLASS_NOT_IMPL_INTERFACE, new Object[]{clazz.getName(), IStarter.class.getName()});
        }
        try {
            // newInstance needs an accessible no-argument constructor, and any earlier starter in
            // the field is replaced.
            starter = (IStarter) clazz.newInstance();
        } catch (Exception e) {
            throw new CsfException(CsfError.CLASS_INSTANCE_ERROR, new Object[]{clazz.getName()}, e);
        }

    }

    private static void innerStart(ProtocolType type) {


        LOGGER.error("-----------------------------------------------------");
        LOGGER.error("开始启动" + type.getProtocolType() + "服务器...");
        LOGGER.error("-----------------------------------------------------");
        try {

            starter.start();

        } catch (Throwable t) {
            LOGGER.error("启动失败:协议" + starter.getClass().getName() + "启动失败", t);
            throw new RuntimeException("协议" + starter.getClass().getName() + "启动失败", t);
        }
        try {
            /*************预热*************/
            ServerSideWarmup.warmup();
            /*************预热*************/

        } catch (Throwable t) {
            LOGGER.error("启动失败:预热失败" + starter.getClass().getName() + "启动失败", t);
            // Stops the protocol started above so it is not left running without warm-up before
            // the failure propagates.
            starter.stop();
            throw new RuntimeException("预热失败" + starter.getClass().getName() + "启动失败", t);
        }
        //启动监控接口
        MonitorStarterManager.start();
        // Set only after warm-up and monitoring have started, matching the value
        // HttpServerSideWarmup sets on the servlet path.
        System.setProperty("system.state", "started");


        LOGGER.error("-----------------------------------------------------");
        LOGGER.error("启动" + type.getProtocolType() + "服务器成功,绑定端口:" + HostUtils.getHostListenPort());
        LOGGER.error("-----------------------------------------------------");
        // Blocks the calling thread until the starter closes, so main does not return while the
        // server runs.
        starter.waitToClose();


    }

    /**
     * 停止服务。
     */
    public static void stop() {
        starter.stop();
    }
}
