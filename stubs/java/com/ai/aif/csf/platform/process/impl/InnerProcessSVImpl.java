package com.ai.aif.csf.platform.process.impl;

import com.ai.aif.csf.platform.process.interfaces.IInnerProcessSV;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside process engine: it runs no process template. It answers with the
 * template tag it was asked to run and the parameters it was given, so callers can see what
 * reached the engine. Registered for java.util.ServiceLoader.
 */
public class InnerProcessSVImpl implements IInnerProcessSV {

    @Override
    public Object executeProcess(Map parameters, String templateTag) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("templateTag", templateTag);
        result.put("parameters", parameters);
        return result;
    }
}
