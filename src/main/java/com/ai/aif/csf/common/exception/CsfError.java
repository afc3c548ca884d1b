/*
 * Catalog of CSF error codes, each paired with a message template; CsfException takes its code and
 * message from here. Codes sharing a prefix cover related failures, e.g. every csf14 code concerns
 * service metadata.
 */
package com.ai.aif.csf.common.exception;

import java.text.MessageFormat;

/**
 * CSF错误码：每个错误有一个编码和一个消息模板，模板中的{0}、{1}…由调用方传入的参数填充。
 */
public enum CsfError {
    UNKNOWN_EXCEPTION("csf00000", "未知异常:{0}"),
    MODULE_NOT_FOUND("csf00001", "没有注册类型为{0}的模块"),
    CONFIG_READ_ERROR("csf00002", "读取配置文件{0}失败"),
    CLASS_NOT_FOUND("csf10001", "类{0}没有找到"),
    CLASS_NOT_IMPL_INTERFACE("csf10002", "类{0}没有实现接口{1}"),
    CLASS_INSTANCE_ERROR("csf10003", "类{0}实例化失败"),
    LOAD_CUSTOM_FILTER_ERROR("csf10004", "加载自定义过滤器{0}失败"),
    LOAD_SERVICE_INTERFACE_CLASS_ERROR("csf10005", "加载服务接口类{0}失败"),
    LOAD_SERVICE_INPARAMS_CLASS_ERROR("csf10006", "加载服务入参类{0}失败"),
    GET_SERVICE_METHOD_ERROR("csf10007", "类{0}中获取方法{1}失败"),
    SERVICE_DEFINITION_ERROR("csf10008", "服务{0}的定义有误:{1}"),
    SERVICE_CODE_EMPTY("csf11001", "服务编码为空"),
    SERVER_SERVICE_BASEINFO_EMPTY("csf11002", "服务端没有服务{0}的基本信息"),
    SERVICE_TYPE_NOT_CENTER("csf11003", "服务{0}的类型{1}不允许远程调用"),
    SERVICE_DEGRADED("csf11004", "服务{0}(版本{1})已降级"),
    SERVICE_AUTH_ERROR("csf11005", "服务{0}鉴权失败"),
    SERVICE_INVOKE_LIMIT("csf11006", "服务{0}的调用超过限制"),
    INSTANCE_SERVICE_IMPL_CLASS_ERROR("csf11007", "服务实现类{0}实例化失败"),
    INVALID_BUSI_PARAM_NUM("csf11008", "业务参数个数{0}与服务参数个数{1}不一致,服务:{2}"),
    SERVICE_PARM_VALUE_EMPTY("csf11009", "服务{0}的参数{1}不能为空"),
    REFLECT_INVOKE_EXCEPTION("csf12001", "反射调用服务失败:{0}"),
    SERVICE_INVOKE_EXCEPTION("csf12002", "服务{0}抛出异常:{1}"),
    SERVICE_INVOKE_TIMEOUT("csf12003", "服务{0}调用超时,超时时间{1}毫秒"),
    /**
     * Takes four arguments: service, timeout, and two further values shown in the message.
     */
    SERVICE_INVOKE_TIMEOUT_MAY_COMMITTED("csf12004", "服务{0}调用超时,超时时间{1}毫秒,事务可能已经提交(等待提交完成:{2},标记超时时正在提交:{3})"),
    /**
     * Has no placeholders, so its message is the same with or without arguments.
     */
    ASYNC_EXECUTE_ERROR("csf12005", "异步请求只能在首次访问时放入线程池执行"),
    SERVER_THREAD_POOL_FULL("csf13001", "服务端线程池已满,线程数:{0},队列长度:{1},服务器:{2}"),
    SERVER_THREAD_POOL_SHUT_DOWN("csf13002", "服务端线程池已经关闭"),
    CSF_META_CAN_NOT_FOUND_FILE_EXCEPTION("csf14001", "服务{0}的元数据文件{1}没有找到"),
    CSF_META_CAN_NOT_FOUND_DB_EXCEPTION("csf14002", "服务{0}的元数据在服务定义中没有找到"),
    CSF_META_READ_EXCEPTION("csf14003", "读取服务{0}的元数据失败"),
    CSF_META_CAN_NOT_COMPILIE_EXCEPTION("csf14004", "服务{0}的元数据调用类编译失败"),
    CSF_META_GET_INVOKE_EXCEPTION("csf14005", "获取服务{0}的元数据调用类失败"),
    CSF_META_SERVICE_PARAMS_PARSE_EXCEPTION("csf14006", "服务{0}的返回值转换失败"),
    INVALID_REQUEST("csf15001", "请求格式错误:{0}");

    private final String code;
    private final String pattern;

    CsfError(String code, String pattern) {
        this.code = code;
        this.pattern = pattern;
    }

    public String getCode() {
        return code;
    }

    /**
     * Null args return the template with its placeholders untouched. Otherwise MessageFormat fills
     * {0}, {1} in order, e.g. CLASS_NOT_IMPL_INTERFACE with ["a.B","x.I"] gives 类a.B没有实现接口x.I. A
     * missing argument leaves its placeholder, and extra arguments are ignored.
     */
    public String format(Object[] args) {
        return args == null ? pattern : MessageFormat.format(pattern, args);
    }
}
