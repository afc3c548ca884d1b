/*
 * Serves a request by running the Python script whose path is in the system param "pythonPath".
 * The business params are passed to it as a single JSON argument. The first line the script prints
 * becomes the response. Start and read failures become CsfException code csf15100. The process is
 * destroyed and its reader closed whether the call succeeds or fails.
 */
package com.ai.aif.csf.executor.request.worker;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.executor.request.service.executor.IServiceExecutor;
import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PythonServiceExecutor implements IServiceExecutor {
    private static final transient Log LOGGER = LogFactory.getLog(PythonServiceExecutor.class);

    @Override
    public void invoke(UniformContext requestContext) throws CsfException {
        Map sysMap = requestContext.getSystemParams();
        Map busiMap = requestContext.getBusinessParams();
        LOGGER.error("开始执行python脚本");
        String response = null;
        String exe = "python";
        String serviceCode = requestContext.getServiceCode();
        String path = (String)sysMap.get("pythonPath");
        String requestJson = JSON.toJSONString(busiMap);
        // An argument array, not a shell line, so the JSON is passed as one argument without shell
        // parsing.
        String[] cmdArr = new String[] {exe, path, requestJson};
        Process process = null;
        InputStreamReader is = null;
        try {
            // The script's error output goes to the server's, so it never fills a pipe.
            process = new ProcessBuilder(cmdArr).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        } catch (IOException e1) {
            LOGGER.error("python脚本执行异常，cmdArr："+cmdArr);
            throw new CsfException("csf15100", "Python脚本执行异常",e1);
        }
        try {
             is = new InputStreamReader(process.getInputStream());
            BufferedReader dis = new BufferedReader(is);
            // Only the first output line is the response; if the script prints nothing, it stays
            // null.
            response = dis.readLine();
            // The rest of the output is read off, so the script never blocks on a full pipe.
            while (dis.readLine() != null) {
            }
            // Waits for the script to exit only after its output has been drained.
            process.waitFor();
        }catch (IOException e){
            LOGGER.error("python脚本执行异常,serviceCode:"+serviceCode);
            throw new CsfException("csf15100", "Python脚本执行异常",e);
        } catch (InterruptedException e) {
            LOGGER.error("python脚本执行异常，serviceCode："+serviceCode);
            // Restores the thread's interrupt flag before raising the error, so callers can still
            // see the interruption.
            Thread.currentThread().interrupt();
            throw new CsfException("csf15100", "Python脚本执行异常",e);
        }finally {
            if(process != null) {
                process.destroy();
            }
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when no exception was raised, so a failure leaves the context's response
        // untouched.
        requestContext.setResponse(response);
    }


}
