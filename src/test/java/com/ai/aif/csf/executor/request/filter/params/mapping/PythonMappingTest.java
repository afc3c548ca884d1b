package com.ai.aif.csf.executor.request.filter.params.mapping;

import static com.ai.aif.csf.test.CsfTestSupport.call;
import static com.ai.aif.csf.test.CsfTestSupport.map;
import static com.ai.aif.csf.test.CsfTestSupport.response;
import static org.junit.Assert.assertEquals;

import com.ai.aif.csf.executor.request.worker.PythonServiceExecutor;
import com.ai.aif.csf.test.CsfTestSupport;

import java.io.File;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class PythonMappingTest {

    @BeforeClass
    public static void boot() throws Exception {
        CsfTestSupport.boot("Csf.Server.Filter.ParamMapping", PythonParamFilter.class.getName(),
                "Csf.Server.Filter.ServiceExecutor", PythonServiceExecutor.class.getName());
    }

    @Test
    public void theScriptGetsTheBusinessParamsAndItsFirstLineIsTheResponse() throws Exception {
        String script = new File(getClass().getResource("/python/greet.py").toURI()).getPath();
        assertEquals("hi ann, 2 params", response(call("python_echo", map("name", "ann", "n", 1), map("pythonPath", script))));
    }

    @Test
    public void aScriptThatWritesMoreThanAPipeHoldsStillAnswers() throws Exception {
        String script = new File(getClass().getResource("/python/noisy.py").toURI()).getPath();
        assertEquals("done", response(call("python_echo", map("name", "ann"), map("pythonPath", script))));
    }

    @Test
    public void aScriptThatCannotStartIsAnsweredWithItsError() {
        Map result = call("python_echo", map("name", "ann"), map("pythonPath", "bad\u0000path.py"));
        assertEquals("csf15100", result.get("errorCode"));
    }
}
