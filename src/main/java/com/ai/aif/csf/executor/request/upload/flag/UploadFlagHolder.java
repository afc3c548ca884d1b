/*
 * Holds one flag, read from CfgServerControl once when the class loads, that tells whether
 * connection counts should be uploaded. needUpload returns that value as it was when the class
 * loaded.
 */
package com.ai.aif.csf.executor.request.upload.flag;

import com.ai.aif.csf.config.server.control.CfgServerControl;
import com.ai.aif.csf.configure.factory.XConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 用来保存需要服务请求次数标志的持有者
 *
 */
public class UploadFlagHolder {
    private static transient Log LOGGER = LogFactory
            .getLog(UploadFlagHolder.class);
    
    private static boolean NEED_UPLOAD_CONNECTION_NUM = false;
    
    static {
        // If this read throws, the class fails to initialise and every later use of it fails.
        CfgServerControl cfg = XConfig.get(CfgServerControl.class);
        NEED_UPLOAD_CONNECTION_NUM = cfg.isNeedUploadConntionNum();
    }

    private UploadFlagHolder() {
    }

    public static boolean needUpload() {
        return NEED_UPLOAD_CONNECTION_NUM;
    }
}
