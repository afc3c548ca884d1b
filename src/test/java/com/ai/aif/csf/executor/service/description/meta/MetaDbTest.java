/*
 * Boots MetaParamsMappingFilter with MetaXmlFetchModel set to db, so the meta XML comes from the
 * service definition. meta_save has it and binds a bean from a map, while meta_ping does not and
 * is refused.
 */
package com.ai.aif.csf.executor.service.description.meta;

import static com.ai.aif.csf.test.CsfTestSupport.assertError;
import static com.ai.aif.csf.test.CsfTestSupport.call;
import static com.ai.aif.csf.test.CsfTestSupport.map;
import static com.ai.aif.csf.test.CsfTestSupport.response;
import static org.junit.Assert.assertEquals;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.executor.request.filter.params.mapping.MetaParamsMappingFilter;
import com.ai.aif.csf.test.CsfTestSupport;
import com.ai.aif.csf.test.interfaces.IDemoSV;

import org.junit.Test;

public class MetaDbTest {

    @Test
    public void inDbModeTheMetaXmlComesFromTheDefinitionFile() throws Exception {
        CsfTestSupport.boot("Csf.Server.Filter.ParamMapping", MetaParamsMappingFilter.class.getName(),
                "Csf.Server.Control.MetaXmlFetchModel", "db");
        // The user map becomes the bean, and the appended "!" shows the service ran.
        IDemoSV.User user = (IDemoSV.User) response(call("meta_save", "user", map("name", "kim"), "age", 1));
        assertEquals("kim!", user.getName());
        // meta_ping has no meta XML in its definition, so it fails with
        // CSF_META_CAN_NOT_FOUND_DB_EXCEPTION.
        assertError(CsfError.CSF_META_CAN_NOT_FOUND_DB_EXCEPTION, call("meta_ping", "text", "x"));
    }
}
