package com.ai.aif.csf.platform.process.interfaces;

import java.util.Map;

/**
 * Stand-in for the outside process engine's service interface, which process services and
 * developer-mode process calls reach. Only the member this project calls is declared.
 */
public interface IInnerProcessSV {
    Object executeProcess(Map parameters, String templateTag) throws Exception;
}
