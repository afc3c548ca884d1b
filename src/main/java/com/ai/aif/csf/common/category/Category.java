/*
 * Holds the CSF enums. Each has a static lookup that maps a text code to a constant and returns
 * UNKNOWN on no match, null input included. Protocol, auth, operator and service type lookups
 * ignore case, while the extend type lookup is an exact match.
 */
package com.ai.aif.csf.common.category;

/**
 * CSF的各类枚举。每个枚举都可由其字符串编码查找，找不到时为UNKNOWN。
 */
public class Category {

    /**
     * A namespace only; it is never instantiated.
     */
    private Category() {
    }

    public enum ProtocolType {
        UNKNOWN("unknown"), LOCAL("local"), EJB("ejb"), HTTP("http"), REMOTE("remote"),
        RESTFUL("restful"), SOCKET("socket"), WEB_SERVICE("webservice");

        private final String type;

        ProtocolType(String type) {
            this.type = type;
        }

        /**
         * 协议启动类所在包的小写段，例如WEB_SERVICE为webservice。
         */
        public String getProtocolType() {
            return type;
        }

        /**
         * Matches the lower-case code or the constant name, case-insensitive: "webservice",
         * "WEB_SERVICE" and "Web_Service" all give WEB_SERVICE, and "unknown" gives UNKNOWN by a
         * direct match.
         */
        public static ProtocolType getProtocolType(String type) {
            for (ProtocolType p : values()) {
                if (p.type.equalsIgnoreCase(type) || p.name().equalsIgnoreCase(type)) {
                    return p;
                }
            }
            return UNKNOWN;
        }
    }

    public enum AuthType {
        IP("ip"), OPERATOR("operator"), UNKNOWN("");

        private final String type;

        AuthType(String type) {
            this.type = type;
        }

        /**
         * 系统参数中的键。
         */
        public String getType() {
            return type;
        }

        public static AuthType getAuthType(String type) {
            for (AuthType a : values()) {
                // UNKNOWN is skipped, so it is reached only as the fallback; matching is by code,
                // so "IP" and "ip" both give IP.
                if (a != UNKNOWN && a.type.equalsIgnoreCase(type)) {
                    return a;
                }
            }
            return UNKNOWN;
        }
    }

    public enum OperatorType {
        EQUAL, NOT_EQUAL, UNKNOWN;

        public static OperatorType getOperatorType(String type) {
            for (OperatorType o : values()) {
                // Matches the constant name ignoring case, e.g. "not_equal" gives NOT_EQUAL;
                // UNKNOWN is skipped and returned only as the fallback.
                if (o != UNKNOWN && o.name().equalsIgnoreCase(type)) {
                    return o;
                }
            }
            return UNKNOWN;
        }
    }

    public enum ServiceExtendType {
        /**
         * UNKNOWN carries a null code, so no input can match it directly.
         */
        PROCESS_SERVICE("1"), COMMON_SERVICE("2"), UNKNOWN(null);

        private final String code;

        ServiceExtendType(String code) {
            this.code = code;
        }

        public static ServiceExtendType getServiceExtendType(String code) {
            for (ServiceExtendType t : values()) {
                // Exact, case-sensitive match: "1" gives PROCESS_SERVICE, while "3" or null give
                // UNKNOWN.
                if (t.code != null && t.code.equals(code)) {
                    return t;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * CENTRAL、FUNCTION可远程调用；LOCAL只允许本地调用。
     */
    public enum ServiceType {
        CENTRAL("central"), FUNCTION("function"), LOCAL("local"), UNKNOWN(null);

        private final String code;

        ServiceType(String code) {
            this.code = code;
        }

        public static ServiceType getServiceType(String code) {
            for (ServiceType t : values()) {
                // Case-insensitive code match, e.g. "Central" gives CENTRAL; constant names are
                // not tried, and the null check skips UNKNOWN.
                if (t.code != null && t.code.equalsIgnoreCase(code)) {
                    return t;
                }
            }
            return UNKNOWN;
        }
    }
}
