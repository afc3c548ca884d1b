/*
 * Base node of the metadata tree: subclasses override the empty build hooks to append Java source
 * text to codeBuf. The base hooks add nothing, and the code-returning ones return null.
 */
package com.ai.aif.csf.executor.service.description.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * 元数据树的节点：一个值(入参、返回值或整个服务方法)，生成的代码写入codeBuf。
 * 钩子：M为服务方法(头、体、尾)，R为Bean入参的读取函数，RP为Bean返回值的返回函数。
 */
public abstract class MetaBean {
    public String qName;
    public String type;
    public String desc;
    public String xPath;
    public List<MetaBean> childBean = new ArrayList<MetaBean>();
    /**
     * Accumulates across hook calls and is never cleared here, so running the same hooks twice
     * appends the code twice.
     */
    public StringBuffer codeBuf = new StringBuffer();

    protected MetaBean() {
    }

    protected MetaBean(String qName, String type, String desc, String xPath) {
        this.qName = qName;
        this.type = type;
        this.desc = desc;
        this.xPath = xPath;
    }

    /**
     * A newline plus a tab, so each generated statement starts on an indented line.
     */
    public void chgLine() {
        codeBuf.append("\n\t");
    }

    /**
     * 读取(或返回)该值的函数名。
     */
    public abstract String getFuncName();

    public StringBuffer buildCode() {
        return null;
    }

    public void buildMHead() {
    }

    public void buildMEnd() {
    }

    public void buildRHead() {
    }

    public StringBuffer buildRCode() {
        return null;
    }

    public void buildREnd() {
    }

    public void buildRPHead() {
    }

    public StringBuffer buildRPCode() {
        return null;
    }

    public void buildRPEnd() {
    }
}
