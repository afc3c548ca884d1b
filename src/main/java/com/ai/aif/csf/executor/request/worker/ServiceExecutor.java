/*
 * Default executor: calls the context's Method reflectively on the implementation instance,
 * passing the prepared argument list. Reflection misuse becomes a REFLECT_INVOKE_EXCEPTION. An
 * exception thrown by the service itself is turned into an exception response. The result is
 * stored only when the context says a return is needed.
 */
package com.ai.aif.csf.executor.request.worker;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.exception.adapter.ServerExceptionAdapter;
import com.ai.aif.csf.executor.request.service.executor.IServiceExecutor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 此类，仅仅用于服务调用；
 * 设置一个接口的主要目的：用户可以根据实际情况，定制实际的调用算法。<br>
 */
public class ServiceExecutor implements IServiceExecutor {

    @Override
    public void invoke(UniformContext requestContext) throws CsfException {
        Object implInstance = requestContext.getImplInstance();
        Method method = requestContext.getMethod();
        List<Object> inParamInstances = requestContext.getInParamInstances();
        boolean neadReturn = requestContext.isNeadReturn();

        Object rtn = null;
        try {
            // The list is passed in order as the method's arguments, so its order and length must
            // match the method signature.
            rtn = method.invoke(implInstance, inParamInstances.toArray());
        } catch (IllegalArgumentException e) {
            throw new CsfException(CsfError.REFLECT_INVOKE_EXCEPTION, new Object[]{"IllegalArgumentException"}, e);
        } catch (IllegalAccessException e) {
            throw new CsfException(CsfError.REFLECT_INVOKE_EXCEPTION, new Object[]{"IllegalAccessException"}, e);
        } catch (InvocationTargetException e) { //服务抛出的异常转换为异常响应
            // rtn is still null here; the adapter builds the exception response from the wrapped
            // service exception.
            rtn = ServerExceptionAdapter.getInstance().constructExceptionResponse(e, rtn, requestContext.getServiceCode());
        }
        // When no return is needed, nothing is stored, not even an exception response.
        if (neadReturn) {
            requestContext.setResponse(rtn);
        }
    }

}
