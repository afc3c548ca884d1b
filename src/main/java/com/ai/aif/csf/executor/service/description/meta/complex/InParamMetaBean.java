/*
 * Writes the Java source text of the invoker's entry method, which takes a Map of request values.
 * buildMHead opens the method and buildCode declares one local per child bean, converted from the
 * map. buildMEnd gets the service through IServiceFetcher, calls the named method with those
 * locals and returns its converted result. buildCode has to run before buildMEnd, because it fills
 * paramList, which becomes the call's argument list. The result-side hooks do nothing here.
 */
package com.ai.aif.csf.executor.service.description.meta.complex;

import com.ai.aif.csf.executor.request.service.fetcher.IServiceFetcher;
import com.ai.aif.csf.executor.service.description.meta.MetaBean;
import com.ai.aif.csf.executor.service.description.meta.simple.SimpleMetaBean;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;

import java.util.Iterator;

public class InParamMetaBean extends ComplexMetaBean
{
	/**
	 * This fully qualified name is written into the generated source, which has no imports.
	 */
	private static final String serviceInvokeClass = InvokerDiscoverApi.ServiceInvokeInfo.class.getName();
	protected String methodName;
	protected String interName;
	protected String sin;
	/**
	 * 请求参数列表
	 */
	protected StringBuffer paramList = null;
	/**
	 * 如果存在返回参数
	 */
	public MetaBean returnBean;

	public InParamMetaBean(String qName, String type, String desc, String xPath)
	{
		super(qName, type, desc, xPath);
	}

	/**
	 * Holds the service method and interface names used in the generated call.
	 */
	public InParamMetaBean(String qName, String methodName, String interName, String desc, String sin, String xPath)
	{
		super();
		this.qName = qName;
		this.methodName = methodName;
		this.interName = interName;
		this.sin = sin;
		this.desc = desc;
		this.xPath = xPath;
	}

	@Override
	public StringBuffer buildCode()
	{
		// Example: a simple child "a" of type String and a complex child "b" of type T emit
		// "String a=fa(mp,\"a\");" and "T b=fb(mp.get(\"b\"));", and paramList becomes "a,b". The
		// order of children sets the argument order.
		if (0 < childBean.size())
		{
			Iterator<MetaBean> it = childBean.iterator();
			while (it.hasNext())
			{
				MetaBean cBean = it.next();
				// paramList is never reset, so each extra call of buildCode appends the same names
				// again.
				if (paramList == null)
				{
					paramList = new StringBuffer(cBean.qName);
				}
				else
				{
					paramList.append(",").append(cBean.qName);
				}
				chgLine();
				codeBuf.append(cBean.type).append(" ").append(cBean.qName).append("=");
				codeBuf.append(cBean.getFuncName()).append("(");
				if (cBean instanceof ComplexMetaBean)
				{
					// A complex child gets only its nested value from the map, while a simple
					// child gets the whole map and its key.
					codeBuf.append("mp.get").append("(\"").append(cBean.qName).append("\")");
				}
				else
				{
					codeBuf.append("mp,\"").append(cBean.qName).append("\"");
				}
				codeBuf.append(");");
			}
		}
		// The code is written to codeBuf; the return value is always null.
		return null;
	}

	/**
	 * The generated method replaces a null map with an empty HashMap, so the child lookups in its
	 * body never see null.
	 */
	@Override
	public void buildMHead()
	{
		// 定义函数头：这样设计使得不用考虑此函数在最后,子函数在构造时也直接构造在内部
		codeBuf.append("public Object ")
		.append(getFuncName())
		.append("(java.util.Map mp) throws Exception{if(mp==null){mp=new java.util.HashMap();}");
	}

	@Override
	public void buildMEnd()
	{
		// Only interfaceClass is set on the lookup info handed to the fetcher.
		codeBuf.append("\n\t").append(serviceInvokeClass).append(" invokeInfo = new ").append(serviceInvokeClass).append("();");
		codeBuf.append("\n\t").append("invokeInfo.interfaceClass=").append(interName).append(".class;");
		// javassist sees ModuleManager.get's erased return type (Object), so the fetcher is cast.
		codeBuf.append("\n\t").append(interName).append(" sv=(").append(interName)
		.append(")((").append(IServiceFetcher.class.getName()).append(")").append(ModuleManager.class.getName()).append(".get(").append(IServiceFetcher.class.getName()).append(".class))")
		.append(".getService(invokeInfo);");
		// Complex returns are wrapped in the generated _return_ method and simple ones in the
		// bean's return function; with no return bean the method is called and an empty HashMap is
		// returned.
		if (null != returnBean)
		{
			codeBuf.append("\n").append(" return ");
			if (returnBean instanceof ComplexMetaBean)
			{
				codeBuf.append(" _return_(sv.").append(methodName).append("(");
				if (null != paramList)
				{
					codeBuf.append(paramList);
				}
				codeBuf.append("));");
			}
			else if (returnBean instanceof SimpleMetaBean)
			{
				SimpleMetaBean sBean = (SimpleMetaBean) returnBean;
				codeBuf.append(sBean.getReturnFunc()).append("(");
				codeBuf.append("sv.").append(methodName).append("(");
				if (null != paramList)
				{
					codeBuf.append(paramList);
				}
				codeBuf.append("));");
			}
		}
		else
		{
			codeBuf.append("\n\t").append("sv.").append(methodName).append("(");
			if (null != paramList)
			{
				codeBuf.append(paramList);
			}
			codeBuf.append(");");
			codeBuf.append("\n\t").append("return new java.util.HashMap();");
		}
		codeBuf.append("\n").append("}");
	}

	/**
	 * Result and result-parameter code is not produced for input parameters, so these hooks add
	 * nothing.
	 */
	@Override
	public void buildRHead()
	{
	}

	@Override
	public StringBuffer buildRCode()
	{
		return null;
	}

	@Override
	public void buildREnd()
	{
	}

	@Override
	public void buildRPHead()
	{
	}

	@Override
	public StringBuffer buildRPCode()
	{
		return null;
	}

	@Override
	public void buildRPEnd()
	{
	}
}
