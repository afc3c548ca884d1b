/*
 * Emits Java source for bean-typed values: the R hooks build a reader that casts _realize_(o,
 * Type.class) to the type, and the RP hooks build a function that passes the value through _pojo_.
 */
package com.ai.aif.csf.executor.service.description.meta.complex;

import com.ai.aif.csf.executor.service.description.meta.MetaBean;

/**
 * Bean类型的值。作为入参时生成读取函数_名称_(Object)，把泛化值实例化为Bean；
 * 作为返回值(名称return)时生成_return_(Object)，retPojo时保持POJO，否则泛化。
 */
public class ComplexMetaBean extends MetaBean {

    public ComplexMetaBean() {
        super();
    }

    public ComplexMetaBean(String qName, String type, String desc, String xPath) {
        super(qName, type, desc, xPath);
    }

    @Override
    public String getFuncName() {
        // Example: qName user gives _user_, so the reader and the return function both take this
        // name.
        return "_" + qName + "_";
    }

    @Override
    public void buildRHead() {
        codeBuf.append("public ").append(type).append(" ").append(getFuncName()).append("(Object o) throws Exception{");
    }

    @Override
    public StringBuffer buildRCode() {
        chgLine();
        // For type com.x.User the body reads return (com.x.User)_realize_(o,com.x.User.class); so
        // type must be a name that is valid in source.
        codeBuf.append("return (").append(type).append(")_realize_(o,").append(type).append(".class);");
        return codeBuf;
    }

    @Override
    public void buildREnd() {
        codeBuf.append("\n}");
    }

    @Override
    public void buildRPHead() {
        codeBuf.append("public Object ").append(getFuncName()).append("(Object o){");
    }

    @Override
    public StringBuffer buildRPCode() {
        chgLine();
        codeBuf.append("return _pojo_(o);");
        return codeBuf;
    }

    @Override
    public void buildRPEnd() {
        codeBuf.append("\n}");
    }
}
