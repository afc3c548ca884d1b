/*
 * Declares the demo service methods, with primitive, bean, list and map parameters, a void method
 * and checked exceptions.
 */
package com.ai.aif.csf.test.interfaces;

import java.util.List;
import java.util.Map;

/**
 * The services that the tests' definition file declares.
 */
public interface IDemoSV {
    String hello(String name);

    int add(int a, int b);

    User saveUser(User user, int age);

    String sleep(long millis) throws InterruptedException;

    String fail(String message) throws Exception;

    void ping(String text);

    Object whoAmI();

    String threadName();

    String nestedLocal() throws Exception;

    Map sipCall(Map busi);

    String traceId();

    String names(List<User> users, String separator);

    /**
     * A bean with a default constructor, getters and setters. It is saveUser's parameter and
     * return type, and the element type of names' list.
     */
    class User {
        private String name;
        private int age;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }
    }
}
