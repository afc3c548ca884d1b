package com.ai.aif.csf.test.interfaces;

import com.ai.aif.csf.executor.service.description.meta.abs.MetaInvoker;

import java.util.Map;

/**
 * A precompiled invoker for IDemoSV.hello, used instead of generating one.
 */
public class IDemoSV$hello$Invoker2 extends MetaInvoker {

    @Override
    public Object _invoke_(Map mp) {
        return "precompiled hello " + mp.get("name");
    }
}
