/*
 * Describes a developer-pattern call: the interface class name, method name, parameter types and
 * parameter keys that stand in for a service definition. It is a mutable serializable holder.
 * needReturn starts true and processService starts false, so a plain bean describes a call that
 * returns a result and is not a process service.
 */
package com.ai.aif.csf.api.develop.serviceinfo.constructor;

import java.io.Serializable;

/**
 * 开发者模式的调用描述：不经服务定义，直接给出接口、方法、参数类型与参数键。
 */
public class DevelopServiceInfoBean implements Serializable {
    /**
     * Fixed so serialized instances stay readable by peers with the same field layout.
     */
    private static final long serialVersionUID = 1L;

    private String interfaceClassName;
    private String methodName;
    private Class[] paramTypes;
    private String[] paramKeys;
    /**
     * True by default, unlike neadReturn in UniformContext, which starts false.
     */
    private boolean needReturn = true;
    private boolean processService = false;
    private String processTemplateTag;

    public String getInterfaceClassName() {
        return interfaceClassName;
    }

    public void setInterfaceClassName(String interfaceClassName) {
        this.interfaceClassName = interfaceClassName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public Class[] getParamTypes() {
        return paramTypes;
    }

    public void setParamTypes(Class[] paramTypes) {
        this.paramTypes = paramTypes;
    }

    public String[] getParamKeys() {
        return paramKeys;
    }

    public void setParamKeys(String[] paramKeys) {
        this.paramKeys = paramKeys;
    }

    public boolean isNeedReturn() {
        return needReturn;
    }

    public void setNeedReturn(boolean needReturn) {
        this.needReturn = needReturn;
    }

    public boolean isProcessService() {
        return processService;
    }

    public void setProcessService(boolean processService) {
        this.processService = processService;
    }

    public String getProcessTemplateTag() {
        return processTemplateTag;
    }

    public void setProcessTemplateTag(String processTemplateTag) {
        this.processTemplateTag = processTemplateTag;
    }

    @Override
    public String toString() {
        // Renders as interface.method, e.g. com.x.IFoo.bar; an unset part prints as the text null.
        return interfaceClassName + "." + methodName;
    }
}
