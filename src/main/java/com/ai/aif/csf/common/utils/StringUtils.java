package com.ai.aif.csf.common.utils;

/**
 * CSF使用的字符串工具，即commons-lang的StringUtils。
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {
}
