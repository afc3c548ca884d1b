/*
 * Serves service lookups from a JSON definition file that the constructor reads once and groups by
 * serviceCode. definition picks the entry for a code and version. lookup turns that entry into a
 * ServiceInvokeInfo by loading classes and finding the method, caching the result per code and
 * version. The auth, control, meta and degrade lookups read fields straight from the chosen entry.
 */
package com.ai.aif.csf.servicerouter.discover;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.ClassTools;
import com.ai.aif.csf.common.utils.StringUtils;
import com.ai.aif.csf.config.server.control.CfgServerControl;
import com.ai.aif.csf.configure.factory.XConfig;
import com.ai.aif.csf.executor.request.utils.CsfDataTypeUtils;
import com.ai.aif.csf.servicerouter.utils.ServiceInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;

/**
 * 从服务定义文件(JSON数组，每个元素一个服务，格式见README)发现服务。
 * 文件在创建时读入；类和方法在第一次查找该服务时解析并缓存。
 */
public class FileInvokerDiscover implements InvokerDiscoverApi {
    /**
     * 各服务编码的定义，按文件中的顺序。
     */
    private final Map<String, List<JSONObject>> definitions = new HashMap<String, List<JSONObject>>();
    /**
     * Resolved invoke info keyed by serviceCode|version of the chosen definition, so a lookup with
     * a blank version shares the entry of the version it resolves to.
     */
    private final ConcurrentHashMap<String, ServiceInvokeInfo> resolved = new ConcurrentHashMap<String, ServiceInvokeInfo>();
    /**
     * Timeout used when a definition has none or the service is unknown.
     */
    private final long defaultTimeout;

    public FileInvokerDiscover(CfgServerControl cfg) throws CsfException {
        this.defaultTimeout = cfg.defaultTimeout();
        String name = cfg.serviceDefinition();
        InputStream in = null;
        try {
            in = XConfig.open(name);
            // A missing resource is reported as CONFIG_READ_ERROR naming the file.
            if (in == null) {
                throw new CsfException(CsfError.CONFIG_READ_ERROR, new Object[]{name});
            }
            JSONArray array = JSON.parseArray(IOUtils.toString(in, StandardCharsets.UTF_8));
            for (int i = 0; i < array.size(); i++) {
                // Entries with the same code keep file order; duplicates of one code and version
                // are all stored, but only the first is ever picked.
                JSONObject def = array.getJSONObject(i);
                List<JSONObject> versions = definitions.get(def.getString("serviceCode"));
                if (versions == null) {
                    versions = new ArrayList<JSONObject>();
                    definitions.put(def.getString("serviceCode"), versions);
                }
                versions.add(def);
            }
        } catch (CsfException e) {
            // CsfException is rethrown as it is so it is not wrapped twice; parse and I/O failures
            // become CONFIG_READ_ERROR.
            throw e;
        } catch (Exception e) {
            throw new CsfException(CsfError.CONFIG_READ_ERROR, new Object[]{name}, e);
        } finally {
            // closeQuietly also accepts null, for the case where open returned nothing.
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * 版本为空时取该编码的第一个定义。
     */
    private JSONObject definition(String serviceCode, String version) {
        List<JSONObject> versions = serviceCode == null ? null : definitions.get(serviceCode);
        for (int i = 0; versions != null && i < versions.size(); i++) {
            // Example: with definitions 1.0 then 2.0 for a code, a null or blank version gives
            // 1.0, version 2.0 gives 2.0 and version 3.0 gives null.
            if (StringUtils.isBlank(version) || version.equals(versions.get(i).getString("version"))) {
                return versions.get(i);
            }
        }
        return null;
    }

    @Override
    public ServiceInvokeInfo lookup(String serviceCode, String version) throws CsfException {
        JSONObject def = definition(serviceCode, version);
        if (def == null) {
            return null;
        }
        // Example: code order.query resolving to version 1.0 uses the key order.query|1.0.
        String key = serviceCode + "|" + def.getString("version");
        ServiceInvokeInfo info = resolved.get(key);
        if (info == null) {
            info = resolve(def);
            // Two first lookups at once may both resolve; putIfAbsent keeps the first stored
            // value, and each caller returns the instance it resolved.
            resolved.putIfAbsent(key, info);
        }
        return info;
    }

    private ServiceInvokeInfo resolve(JSONObject def) throws CsfException {
        ServiceInvokeInfo info = new ServiceInvokeInfo();
        info.serviceCode = def.getString("serviceCode");
        try {
            info.interfaceClass = load(def.getString("interfaceClass"));
            info.implClass = load(def.getString("implClass"));
            JSONArray params = def.getJSONArray("params");
            int count = params == null ? 0 : params.size();
            Class<?>[] types = new Class<?>[count];
            info.inParamMetaDatas = new ParamMetaData[count];
            for (int i = 0; i < count; i++) {
                JSONObject p = params.getJSONObject(i);
                ParamMetaData meta = new ParamMetaData();
                // Parameter classes come from the type names in order and must match the method's
                // signature exactly for getMethod to find it.
                meta.paramClass = CsfDataTypeUtils.getJavaClass(p.getString("type"));
                meta.paramKey = p.getString("key");
                // paramIndex counts from 1.
                meta.paramIndex = i + 1;
                // nullable defaults to true; only an explicit false forbids null.
                meta.nullPermitted = !Boolean.FALSE.equals(p.getBoolean("nullable"));
                info.inParamMetaDatas[i] = meta;
                types[i] = meta.paramClass;
            }
            // The interface is preferred, and getMethod finds only public methods. If both class
            // names are blank, owner is null and the failure is reported as
            // SERVICE_DEFINITION_ERROR like any other resolve error.
            Class<?> owner = info.interfaceClass != null ? info.interfaceClass : info.implClass;
            info.method = owner.getMethod(def.getString("method"), types);
        } catch (Exception e) {
            throw new CsfException(CsfError.SERVICE_DEFINITION_ERROR, new Object[]{info.serviceCode, e}, e);
        }
        // getBooleanValue gives false when needReturn is missing.
        info.needReturn = def.getBooleanValue("needReturn");
        info.serviceType = def.getString("serviceType");
        info.serviceExtendType = def.getString("extendType");
        info.relatedTemplateTag = def.getString("templateTag");
        info.isReverse = def.getString("reverse");
        return info;
    }

    private static Class<?> load(String name) throws ClassNotFoundException {
        // Blank names give null instead of a load failure; other names are trimmed first.
        return StringUtils.isBlank(name) ? null : ClassTools.loadClass(name.trim());
    }

    @Override
    public List<AuthBean> lookAuth(String serviceCode, String version) {
        // The list is empty when the service is unknown or has no auth entries.
        List<AuthBean> beans = new ArrayList<AuthBean>();
        JSONObject def = definition(serviceCode, version);
        JSONArray auth = def == null ? null : def.getJSONArray("auth");
        for (int i = 0; auth != null && i < auth.size(); i++) {
            JSONObject a = auth.getJSONObject(i);
            beans.add(new AuthBean(a.getString("key"), a.getString("operator"), a.getString("value")));
        }
        return beans;
    }

    @Override
    public SysControl lookSysContrl(String serviceCode, String version) {
        JSONObject def = definition(serviceCode, version);
        if (def == null) {
            return new SysControl(defaultTimeout, null, null, null);
        }
        // An explicit timeout is used as given, zero included; otherwise the default applies.
        Long timeout = def.getLong("timeout");
        return new SysControl(timeout == null ? defaultTimeout : timeout, def.getString("threadLimit"),
                def.getString("tps"), def.getString("throughput"));
    }

    @Override
    public ServiceMetaXml lookMeta(String serviceCode) {
        // Meta XML is looked up by code only: the first definition of the code is used whatever
        // its version, and a blank metaXml gives null.
        JSONObject def = definition(serviceCode, null);
        String xml = def == null ? null : def.getString("metaXml");
        return StringUtils.isBlank(xml) ? null : new ServiceMetaXml(xml);
    }

    public ServiceInfo getServiceInfo(String serviceCode, String version) {
        JSONObject def = definition(serviceCode, version);
        // The degrade value is null when the definition lacks that field.
        return def == null ? null : new ServiceInfo(def.getString("degrade"));
    }
}
