/*
 * Parses one service's metadata XML into a tree whose root holds one bean per param element and an
 * optional return bean, then uses Javassist to generate and load a subclass of MetaInvoker for it.
 * ReadXML builds the tree, bean picks a simple or complex bean from the type name, and compile has
 * each complex parameter bean, a complex return bean and the root write method source into their
 * codeBuf. It adds each as a method and defines the class in a fresh loader. Each call yields a
 * new class; nothing is cached between calls.
 */
package com.ai.aif.csf.executor.service.description.meta.util;

import com.ai.aif.csf.executor.service.description.meta.MetaBean;
import com.ai.aif.csf.executor.service.description.meta.abs.MetaInvoker;
import com.ai.aif.csf.executor.service.description.meta.complex.ComplexMetaBean;
import com.ai.aif.csf.executor.service.description.meta.complex.InParamMetaBean;
import com.ai.aif.csf.executor.service.description.meta.simple.SimpleMetaBean;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.CtNewConstructor;
import javassist.LoaderClassPath;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 读取一个服务的元数据XML，构造元数据树，用javassist生成MetaInvoker的子类。XML格式：
 * <pre>
 * &lt;service interface="接口类名" method="方法名"&gt;
 *     &lt;param name="参数键" type="参数类型"/&gt; ...(按方法参数顺序)
 *     &lt;return type="返回类型"/&gt; (没有返回值时省略)
 * &lt;/service&gt;
 * </pre>
 * 基本类型与java.*类型为简单值，其他类型为Bean。
 */
public class MetaBeanBuilder {
    private static final Log LOGGER = LogFactory.getLog(MetaBeanBuilder.class);
    /**
     * Counter appended to every generated class name, so repeated reads of the same service give
     * distinct names such as Foo$query$Invoker1 and then Foo$query$Invoker2.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private MetaBeanBuilder() {
    }

    @SuppressWarnings("unchecked")
    public static Class<MetaInvoker> ReadXML(InputStream xml) throws Exception {
        Element service = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
        String interName = service.getAttribute("interface");
        String methodName = service.getAttribute("method");
        InParamMetaBean root = new InParamMetaBean("invoke", methodName, interName, service.getAttribute("desc"),
                interName + "." + methodName, "/service");
        // getElementsByTagName finds param elements at any depth in document order, and that order
        // becomes the parameter order; XPath positions are 1-based, so the first is
        // /service/param[1].
        NodeList params = service.getElementsByTagName("param");
        for (int i = 0; i < params.getLength(); i++) {
            Element p = (Element) params.item(i);
            root.childBean.add(bean(p.getAttribute("name"), p.getAttribute("type"), "/service/param[" + (i + 1) + "]"));
        }
        NodeList returns = service.getElementsByTagName("return");
        // Only the first return element counts; a missing element or type void leaves returnBean
        // unset here, while an empty type attribute is not "void" and becomes a simple bean.
        if (returns.getLength() > 0) {
            String type = ((Element) returns.item(0)).getAttribute("type");
            if (!"void".equals(type)) {
                root.returnBean = bean("return", type, "/service/return");
            }
        }
        return (Class<MetaInvoker>) compile(root, interName + "$" + methodName + "$Invoker" + SEQUENCE.incrementAndGet());
    }

    private static MetaBean bean(String name, String type, String xPath) {
        // Example: int has no dot and java.lang.String starts with java., so both are simple;
        // com.x.Order is complex, but com.x.Order[] contains '[' and is simple.
        boolean simple = type.indexOf('.') < 0 || type.startsWith("java.") || type.indexOf('[') >= 0;
        return simple ? new SimpleMetaBean(name, type, null, xPath) : new ComplexMetaBean(name, type, null, xPath);
    }

    private static Class<?> compile(InParamMetaBean root, String className) throws Exception {
        ClassLoader parent = Thread.currentThread().getContextClassLoader();
        // true adds the system class path; the context class loader is appended so MetaInvoker and
        // the application's service types resolve while the generated source compiles.
        ClassPool pool = new ClassPool(true);
        pool.appendClassPath(new LoaderClassPath(parent));
        CtClass cc = pool.makeClass(className, pool.get(MetaInvoker.class.getName()));
        // Only when there is no return bean is a no-arg constructor written, and it sets the
        // inherited isNeedReturn to false.
        if (root.returnBean == null) {
            cc.addConstructor(CtNewConstructor.make("public " + cc.getSimpleName() + "(){super();isNeedReturn=false;}", cc));
        }
        // Javassist compiles each method's source when it is added, so the helper methods for
        // complex parameters and the return value go in first and the root method is added last.
        for (MetaBean child : root.childBean) {
            if (child instanceof ComplexMetaBean) {
                child.buildRHead();
                child.buildRCode();
                child.buildREnd();
                addMethod(cc, child.codeBuf);
            }
        }
        if (root.returnBean instanceof ComplexMetaBean) {
            root.returnBean.buildRPHead();
            root.returnBean.buildRPCode();
            root.returnBean.buildRPEnd();
            addMethod(cc, root.returnBean.codeBuf);
        }
        root.buildMHead();
        root.buildCode();
        root.buildMEnd();
        addMethod(cc, root.codeBuf);
        // detach drops the class from the local pool once its bytecode has been taken.
        byte[] bytes = cc.toBytecode();
        cc.detach();
        // A new loader per call, parented on the context loader, defines the bytes, so each
        // generated class lives in its own loader.
        return new InvokerClassLoader(parent).define(className, bytes);
    }

    private static void addMethod(CtClass cc, StringBuffer code) throws CannotCompileException {
        if (LOGGER.isDebugEnabled()) {
            // The isDebugEnabled guard avoids turning a possibly large buffer into a message when
            // debug is off.
            LOGGER.debug("生成方法:" + code);
        }
        cc.addMethod(CtMethod.make(code.toString(), cc));
    }

    private static class InvokerClassLoader extends ClassLoader {
        InvokerClassLoader(ClassLoader parent) {
            super(parent);
        }

        Class<?> define(String name, byte[] bytes) {
            return defineClass(name, bytes, 0, bytes.length);
        }
    }
}
