/*
 * Mutable state for one service call that moves through the filters, since IFilter and
 * IFilterChain both receive it. It holds who is called (service code, version, request id, callee
 * protocol) and the system and business parameter maps. It also holds client-side limits, then the
 * resolved implementation instance, method and argument list, and finally the response.
 * requestString and responseString give one-line text forms of the two halves.
 */
package com.ai.aif.csf.api.server.request.executor;

import com.ai.aif.csf.common.category.Category;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * 一次服务请求的上下文。
 */
public class UniformContext {
    private String serviceCode;
    private String version;
    private String requestId;
    /**
     * Starts as UNKNOWN rather than null, so callers can compare it without a null check.
     */
    private Category.ProtocolType calleeProtocol = Category.ProtocolType.UNKNOWN;
    private Map systemParams;
    private Map businessParams;
    private boolean developPattern = false;
    private long timeoutByClient = -1L;
    private String threadLimitPattern;
    /**
     * Together these three describe a reflective call: the object, the Method and the argument
     * values.
     */
    private Object implInstance;
    private Method method;
    private List<Object> inParamInstances;
    /**
     * Starts false, unlike needReturn in DevelopServiceInfoBean, which starts true.
     */
    private boolean neadReturn = false;
    private Object response;

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public Category.ProtocolType getCalleeProtocol() {
        return calleeProtocol;
    }

    public void setCalleeProtocol(Category.ProtocolType calleeProtocol) {
        this.calleeProtocol = calleeProtocol;
    }

    public Map getSystemParams() {
        return systemParams;
    }

    public void setSystemParams(Map systemParams) {
        this.systemParams = systemParams;
    }

    public Map getBusinessParams() {
        return businessParams;
    }

    public void setBusinessParams(Map businessParams) {
        this.businessParams = businessParams;
    }

    public boolean isDevelopPattern() {
        return developPattern;
    }

    public void setDevelopPattern(boolean developPattern) {
        this.developPattern = developPattern;
    }

    /**
     * 客户端传入的超时时间，毫秒；未传入时为-1。
     */
    public long getTimeoutByClient() {
        return timeoutByClient;
    }

    public void setTimeoutByClient(long timeoutByClient) {
        this.timeoutByClient = timeoutByClient;
    }

    public String getThreadLimitPattern() {
        return threadLimitPattern;
    }

    public void setThreadLimitPattern(String threadLimitPattern) {
        this.threadLimitPattern = threadLimitPattern;
    }

    public Object getImplInstance() {
        return implInstance;
    }

    public void setImplInstance(Object implInstance) {
        this.implInstance = implInstance;
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public List<Object> getInParamInstances() {
        return inParamInstances;
    }

    public void setInParamInstances(List<Object> inParamInstances) {
        this.inParamInstances = inParamInstances;
    }

    public boolean isNeadReturn() {
        return neadReturn;
    }

    public void setNeadReturn(boolean neadReturn) {
        this.neadReturn = neadReturn;
    }

    public Object getResponse() {
        return response;
    }

    public void setResponse(Object response) {
        this.response = response;
    }

    /**
     * Prints both parameter maps in full through their toString, e.g.
     * request[id=r1,service=S,version=1,protocol=HTTP,sys={...},busi={...}]; the protocol shows
     * its constant name, and unset fields print as null.
     */
    public String requestString() {
        return "request[id=" + requestId + ",service=" + serviceCode + ",version=" + version + ",protocol="
                + calleeProtocol + ",sys=" + systemParams + ",busi=" + businessParams + "]";
    }

    /**
     * Omits the parameters, e.g. response[id=r1,service=S,response=...].
     */
    public String responseString() {
        return "response[id=" + requestId + ",service=" + serviceCode + ",response=" + response + "]";
    }

    @Override
    public String toString() {
        // Printing the context shows only the request side, never the response.
        return requestString();
    }
}
