/*
 * Implements the demo services with small answers a test can check. Several answers report where
 * and how the call ran: the thread name, the session context or the MDC traceId.
 */
package com.ai.aif.csf.test.impl;

import com.ai.aif.csf.common.context.CsfSessionManager;
import com.ai.aif.csf.test.CsfTestSupport;
import com.ai.aif.csf.test.interfaces.IDemoSV;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DemoSVImpl implements IDemoSV {
    /**
     * Volatile because ping may run on another thread than the test that reads the value.
     */
    public static volatile String lastPing;

    @Override
    public String hello(String name) {
        return "hello " + name;
    }

    @Override
    public int add(int a, int b) {
        return a + b;
    }

    @Override
    public User saveUser(User user, int age) {
        User saved = new User();
        // The appended mark shows the returned user is a new object: name ann gives ann!, and the
        // age comes from the second argument.
        saved.setName(user.getName() + "!");
        saved.setAge(age);
        return saved;
    }

    @Override
    public String sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
        return "slept " + millis;
    }

    @Override
    public String fail(String message) throws Exception {
        throw new IllegalStateException(message);
    }

    @Override
    public void ping(String text) {
        lastPing = text;
    }

    @Override
    public Object whoAmI() {
        return CsfSessionManager.getContext();
    }

    @Override
    public String threadName() {
        return Thread.currentThread().getName();
    }

    @Override
    public String nestedLocal() throws Exception {
        // Makes a local call from inside a service. The answer joins this thread's name with the
        // inner call's response.
        Map inner = CsfTestSupport.local("demo_thread", new HashMap(), new HashMap());
        return Thread.currentThread().getName() + "|" + inner.get("response");
    }

    @Override
    public Map sipCall(Map busi) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("keys", busi.keySet().toString());
        return result;
    }

    @Override
    public String names(List<User> users, String separator) {
        StringBuilder names = new StringBuilder();
        for (User user : users) {
            // The separator goes only between names: a and b with a comma give a,b, and an empty
            // list gives an empty string.
            names.append(names.length() == 0 ? "" : separator).append(user.getName());
        }
        return names.toString();
    }

    @Override
    public String traceId() {
        return (String) org.apache.log4j.MDC.get("traceId");
    }
}
