/*
 * Declares service discovery by service code and version. It returns how to invoke a service
 * (interface, implementation, reflective method and inbound parameter metadata), the service's
 * auth conditions and its control limits. A separate lookup returns metadata XML by service code
 * alone. The nested classes are value holders returned by these lookups: ServiceInvokeInfo and
 * ParamMetaData expose public mutable fields, while AuthBean, SysControl and ServiceMetaXml are
 * fixed once constructed. Every lookup may throw CsfException.
 */
package com.ai.aif.csf.servicerouter.discover;

import com.ai.aif.csf.common.exception.CsfException;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 服务发现：按服务编码和版本找到服务的调用信息、控制参数、鉴权条件和元数据。
 */
public interface InvokerDiscoverApi {

    /**
     * 服务的调用信息；没有定义的服务为null。
     */
    ServiceInvokeInfo lookup(String serviceCode, String version) throws CsfException;

    /**
     * Auth conditions for the service, each AuthBean holding one key, operator and value to be
     * checked together.
     */
    List<AuthBean> lookAuth(String serviceCode, String version) throws CsfException;

    /**
     * 服务的控制参数；没有定义的服务取默认值(默认超时，不限流)。
     */
    SysControl lookSysContrl(String serviceCode, String version) throws CsfException;

    /**
     * 服务的元数据XML；没有时为null。
     */
    ServiceMetaXml lookMeta(String serviceCode) throws CsfException;

    class ServiceInvokeInfo {
        public String serviceCode;
        public Class<?> interfaceClass;
        public Class<?> implClass;
        public Method method;
        public ParamMetaData[] inParamMetaDatas;
        public boolean needReturn;
        public String serviceType;
        public String serviceExtendType;
        public String relatedTemplateTag;
        public String isReverse;

        /**
         * 实现类名；没有实现类时为接口名。
         */
        public String implName() {
            // When implClass is null, interfaceClass must be set, because it is dereferenced
            // directly.
            return implClass != null ? implClass.getName() : interfaceClass.getName();
        }
    }

    /**
     * Per-parameter metadata referenced from ServiceInvokeInfo.inParamMetaDatas, one entry per
     * inbound parameter.
     */
    class ParamMetaData {
        public Class<?> paramClass;
        public String paramKey;
        public int paramIndex;
        public boolean nullPermitted;
    }

    class AuthBean {
        private final String conditionKey;
        private final String conditionOperator;
        private final String conditionValue;

        public AuthBean(String conditionKey, String conditionOperator, String conditionValue) {
            this.conditionKey = conditionKey;
            this.conditionOperator = conditionOperator;
            this.conditionValue = conditionValue;
        }

        public String getConditionKey() {
            return conditionKey;
        }

        public String getConditionOperator() {
            return conditionOperator;
        }

        public String getConditionValue() {
            return conditionValue;
        }
    }

    class SysControl {
        private final long backendTimeout;
        private final String threadLimitPattern;
        private final String tpsLimit;
        private final String throughput;

        /**
         * All limit values are kept as raw strings and are neither parsed nor checked here, so
         * callers must handle blank or non-numeric values themselves.
         */
        public SysControl(long backendTimeout, String threadLimitPattern, String tpsLimit, String throughput) {
            this.backendTimeout = backendTimeout;
            this.threadLimitPattern = threadLimitPattern;
            this.tpsLimit = tpsLimit;
            this.throughput = throughput;
        }

        /**
         * 服务执行超时时间，毫秒。
         */
        public long BackendTimeout() {
            return backendTimeout;
        }

        /**
         * 同一服务同时执行的线程数上限。
         */
        public String threadLimitPattern() {
            return threadLimitPattern;
        }

        public String tpsLimit() {
            return tpsLimit;
        }

        /**
         * 同一服务同时处理的请求数上限。
         */
        public String throughput() {
            return throughput;
        }
    }

    class ServiceMetaXml {
        private final String xmlMeta;

        public ServiceMetaXml(String xmlMeta) {
            this.xmlMeta = xmlMeta;
        }

        public String getXmlMeta() {
            return xmlMeta;
        }
    }
}
