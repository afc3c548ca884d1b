/*
 * Resolves dotted keys against one XML tree that root and load parse on first use and find walks;
 * system properties are checked on every call and override file values. get keeps a single
 * instance of each config class. Once parsed, the tree is never reloaded.
 */
package com.ai.aif.csf.configure.factory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 配置工厂。所有配置来自一个文件csf.xml(类路径上；系统属性csf.config可指定另一个类路径资源或文件)，
 * 配置键是文件中的路径，例如Csf.Server.Warm指根元素Csf下Server下的Warm元素。
 * 与配置键同名的系统属性优先于文件中的值。
 */
public final class XConfig {
    public static final String CONFIG_FILE = "csf.xml";

    /**
     * Set once under double-checked locking in root; volatile makes the parsed tree visible to
     * other threads.
     */
    private static volatile Element root = null;
    private static final ConcurrentHashMap<Class<?>, Object> CONFIGS = new ConcurrentHashMap<Class<?>, Object>();

    private XConfig() {
    }

    /**
     * 给定类型的配置对象，每个类型一个实例。
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> clazz) {
        Object cfg = CONFIGS.get(clazz);
        if (cfg == null) {
            try {
                // putIfAbsent followed by a re-read keeps one instance per class when threads
                // race; a losing thread's extra instance is discarded.
                CONFIGS.putIfAbsent(clazz, clazz.newInstance());
            } catch (Exception e) {
                throw new IllegalStateException("配置类" + clazz.getName() + "实例化失败", e);
            }
            cfg = CONFIGS.get(clazz);
        }
        return (T) cfg;
    }

    /**
     * 路径对应元素的文本(去掉首尾空白)；路径不存在时为null。
     */
    public static String getValue(String path) {
        // An exact property name match wins even when its value is empty; the two-argument
        // getValue then treats that empty value as missing.
        String property = System.getProperty(path);
        if (property != null) {
            return property.trim();
        }
        Element e = find(path);
        // getTextContent includes descendant text, so a key that names a parent element returns
        // all nested text joined together.
        return e == null ? null : e.getTextContent().trim();
    }

    /**
     * 路径对应的值；不存在或为空时为默认值。
     */
    public static String getValue(String path, String defaultValue) {
        String value = getValue(path);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public static boolean contains(String path) {
        for (String name : System.getProperties().stringPropertyNames()) {
            // Matches the key itself or any key below it: path Csf.Server.Warm matches property
            // Csf.Server.Warm.WarmUpper but not Csf.Server.WarmX.
            if (name.equals(path) || name.startsWith(path + ".")) {
                return true;
            }
        }
        return find(path) != null;
    }

    private static Element find(String path) {
        String[] names = path.split("\\.");
        Element current = root();
        // The first segment must name the root element; Csf.Server.Warm needs root Csf, then a
        // child Server, then a child Warm.
        if (!current.getTagName().equals(names[0])) {
            return null;
        }
        for (int i = 1; i < names.length && current != null; i++) {
            Element next = null;
            // Takes the first child element with the name, so later elements with the same name
            // are never reached.
            for (Node n = current.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && ((Element) n).getTagName().equals(names[i])) {
                    next = (Element) n;
                    break;
                }
            }
            // A missing segment sets current to null, which ends the loop and makes find return
            // null.
            current = next;
        }
        return current;
    }

    private static Element root() {
        if (root == null) {
            synchronized (XConfig.class) {
                if (root == null) {
                    // A loading failure propagates as IllegalStateException and leaves root null,
                    // so the next lookup tries to load again.
                    root = load(System.getProperty("csf.config", CONFIG_FILE));
                }
            }
        }
        return root;
    }

    /**
     * 打开类路径资源，没有时打开同名文件；都没有时为null。
     */
    public static InputStream open(String name) throws IOException {
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
        // Classpath first, then a file path relative to the working directory; the caller must
        // close the returned stream.
        if (in == null && new File(name).isFile()) {
            in = new FileInputStream(name);
        }
        return in;
    }

    private static Element load(String name) {
        InputStream in = null;
        try {
            in = open(name);
            if (in == null) {
                throw new IllegalStateException("配置文件" + name + "不存在");
            }
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("读取配置文件" + name + "失败", e);
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(in);
        }
    }
}
