/*
 * Unit tests of shared building blocks that need no booted server. They cover building error
 * responses from exceptions, wrapping throwables into CsfException, case-insensitive category code
 * lookups with an UNKNOWN fallback, the lazy-loading cache, and conversion between maps and beans
 * through PojoExchanger.
 */
package com.ai.aif.csf.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.aif.csf.common.category.Category;
import com.ai.aif.csf.common.category.Category.ProtocolType;
import com.ai.aif.csf.common.container.LazyLoadCacheMap;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.exception.ExceptionResponse;
import com.ai.aif.csf.common.exception.ExceptionUtils;
import com.ai.aif.csf.common.exception.adapter.ServerExceptionAdapter;
import com.ai.aif.csf.common.pojo.PojoExchanger;
import com.ai.aif.csf.test.interfaces.IDemoSV;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class FoundationTest {

    @Test
    public void failedCallResponseCarriesCodeMessageServiceAndRequest() {
        // The two arguments fill the timeout message template, so "svc_a" and 300 yield the exact
        // message asserted below.
        CsfException e = new CsfException(CsfError.SERVICE_INVOKE_TIMEOUT, new Object[]{"svc_a", 300});
        Map response = ExceptionResponse.constructExceptionResponse(e, "svc_a", "req-1");
        // resultCode must be stored as a Long, because a boxed Integer 1 would not equal 1L.
        assertEquals(1L, response.get("resultCode"));
        assertEquals("csf12003", response.get("errorCode"));
        assertEquals("服务svc_a调用超时,超时时间300毫秒", response.get("errorMessage"));
        assertEquals("svc_a", response.get("serviceCode"));
        assertEquals("req-1", response.get("requestId"));
    }

    @Test
    public void nonCsfFailureIsReportedAsUnknownError() {
        // A throwable that is no CsfException is reported as UNKNOWN_EXCEPTION, and its class name
        // appears in the message.
        Map response = ExceptionResponse.constructExceptionResponse(new NullPointerException("x"), "svc", "r");
        assertEquals(CsfError.UNKNOWN_EXCEPTION.getCode(), response.get("errorCode"));
        assertTrue(response.get("errorMessage").toString().contains("NullPointerException"));
    }

    @Test
    public void throwCsfExceptionKeepsACsfExceptionAndWrapsOthers() {
        CsfException original = new CsfException(CsfError.SERVICE_AUTH_ERROR, new Object[]{"s"});
        try {
            // An existing CsfException is rethrown as the same instance; fail() catches the case
            // where nothing is thrown.
            ExceptionUtils.throwCsfException(original, CsfException.Side.SERVER);
            fail();
        } catch (CsfException e) {
            assertSame(original, e);
        }
        IllegalStateException cause = new IllegalStateException("boom");
        try {
            // Any other throwable becomes the cause of a new CsfException coded UNKNOWN_EXCEPTION.
            ExceptionUtils.throwCsfException(cause, CsfException.Side.SERVER);
            fail();
        } catch (CsfException e) {
            assertSame(cause, e.getCause());
            assertEquals(CsfError.UNKNOWN_EXCEPTION.getCode(), e.getCode());
        }
    }

    @Test
    public void serviceExceptionBecomesTheResponseNamingTheService() {
        // The InvocationTargetException is unwrapped, so the message names the service and carries
        // the target exception's own text.
        Map response = ServerExceptionAdapter.getInstance().constructExceptionResponse(
                new InvocationTargetException(new IllegalArgumentException("bad input")), null, "svc_b");
        assertEquals(CsfError.SERVICE_INVOKE_EXCEPTION.getCode(), response.get("errorCode"));
        assertTrue(response.get("errorMessage").toString().contains("svc_b"));
        assertTrue(response.get("errorMessage").toString().contains("bad input"));
    }

    @Test
    public void protocolTypeLookupIgnoresCaseAndFallsBackToUnknown() {
        // Lookup ignores case. Both an unknown code and null give UNKNOWN instead of throwing.
        assertSame(ProtocolType.HTTP, ProtocolType.getProtocolType("HTTP"));
        assertSame(ProtocolType.HTTP, ProtocolType.getProtocolType("http"));
        assertSame(ProtocolType.WEB_SERVICE, ProtocolType.getProtocolType("webservice"));
        assertSame(ProtocolType.UNKNOWN, ProtocolType.getProtocolType("ftp"));
        assertSame(ProtocolType.UNKNOWN, ProtocolType.getProtocolType(null));
        assertEquals("webservice", ProtocolType.WEB_SERVICE.getProtocolType());
    }

    @Test
    public void codeLookupsOfTheOtherCategories() {
        // The other categories follow the same rule: empty, null or unknown codes map to UNKNOWN.
        // ServiceExtendType is looked up by a numeric code such as "1".
        assertSame(Category.AuthType.IP, Category.AuthType.getAuthType("IP"));
        assertSame(Category.AuthType.UNKNOWN, Category.AuthType.getAuthType(""));
        assertSame(Category.OperatorType.NOT_EQUAL, Category.OperatorType.getOperatorType("not_equal"));
        assertSame(Category.OperatorType.UNKNOWN, Category.OperatorType.getOperatorType("LIKE"));
        assertSame(Category.ServiceExtendType.PROCESS_SERVICE, Category.ServiceExtendType.getServiceExtendType("1"));
        assertSame(Category.ServiceExtendType.UNKNOWN, Category.ServiceExtendType.getServiceExtendType(null));
        assertSame(Category.ServiceType.CENTRAL, Category.ServiceType.getServiceType("CENTRAL"));
        assertSame(Category.ServiceType.UNKNOWN, Category.ServiceType.getServiceType("x"));
    }

    @Test
    public void lazyLoadCacheMapLoadsAKeyOnceAndDoesNotCacheNull() throws Exception {
        final List<String> loads = new ArrayList<String>();
        LazyLoadCacheMap<String, String> cache = new LazyLoadCacheMap<String, String>(
                new LazyLoadCacheMap.IValueLoader<String, String>() {
                    @Override
                    public String loadByKey(String key) {
                        loads.add(key);
                        // Records every load, so the test can count how often the loader ran;
                        // "none" loads as null.
                        return "none".equals(key) ? null : key.toUpperCase();
                    }
                });
        assertEquals("A", cache.get("a"));
        // The second get of "a" is served from the cache, so "a" appears only once in loads.
        assertEquals("A", cache.get("a"));
        assertNull(cache.get("none"));
        assertNull(cache.get("none"));
        // "none" is loaded twice because null results are not cached and each get calls the loader
        // again.
        assertEquals("[a, none, none]", loads.toString());
    }

    @Test
    public void pojoExchangerRealizesAndGeneralizesBeans() {
        // fastjson keeps age as the string "7" here.
        Map plain = (Map) com.alibaba.fastjson.JSON.parseObject("{\"name\":\"ann\",\"age\":\"7\"}");
        IDemoSV.User user = (IDemoSV.User) PojoExchanger.realize(plain, IDemoSV.User.class, IDemoSV.User.class);
        assertEquals("ann", user.getName());
        // realize converts the string "7" into the bean's int age of 7.
        assertEquals(7, user.getAge());
        Map back = (Map) PojoExchanger.generalize(user, true);
        assertEquals("ann", back.get("name"));
        // The generalized map holds age as the number 7, not the original string.
        assertEquals(7, back.get("age"));
    }
}
