/*
 * Auto-configuration that exposes one SessionContext bean via XEnableAutoConfig and XBean.
 */
package com.ai.aif.csf.common.context;

import com.ai.aif.csf.api.server.request.session.SessionContext;
import com.ai.aif.csf.configure.auto.annotation.XBean;
import com.ai.aif.csf.configure.auto.annotation.XEnableAutoConfig;

/**
 * 会话模块。
 */
@XEnableAutoConfig
public class CsfSessionAutoConfig {

    @XBean
    public SessionContext configure() {
        // SessionContext keeps no fields, so one instance serves all requests.
        return new SessionContext();
    }
}
