/*
 * Rejects a request whose caller IP or operator fails the authorization rules registered for its
 * service code and version, then passes the request down the chain. The IP and operator come from
 * the system parameters. The rules come from InvokerDiscoverApi.lookAuth, are turned into
 * Condition objects by convert, and are checked by ConditionJudgement.judge. Requests in develop
 * pattern skip the check and go straight to the next filter.
 */
package com.ai.aif.csf.executor.request.filter;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.common.category.Category;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AuthenticationFilter implements IFilter {
	
	/**
	 * One parsed rule: which request value to test, how to compare it, and the expected value.
	 * authFinish is set when the type or operator parses to UNKNOWN, or when the raw value is null
	 * or empty.
	 */
	public static class Condition{
		
		public Category.AuthType authType;
		public Category.OperatorType oprator;
		public String value;
		
		public boolean authFinish = false;
		
		public Condition(String authType,String operator,String value) {
			this.authType = Category.AuthType.getAuthType(StringUtils.trim(authType));
			if(this.authType == Category.AuthType.UNKNOWN){
				authFinish = true;
			}
			this.oprator = Category.OperatorType.getOperatorType(StringUtils.trim(operator));
			if(this.oprator == Category.OperatorType.UNKNOWN){
				authFinish = true;
			}
			this.value = StringUtils.trim(value);
			if(StringUtils.isEmpty(value)){
				this.authFinish = true;
			}
		}
	}
	
	/**
	 * 判断过程实现
	 *
	 */
	public static class ConditionJudgement{
		
		private ConditionJudgement(){
			//default constructor
		}
		
		/**
		 * 判断是否通过
		 * @param conditions
		 * @param ip
		 * @param operator
		 * @return
		 *       true=判别通过，false=判别未通过
		 */
		public static boolean judge(List<Condition> conditions,String ip,String operator){
			// Every condition must hold for the request to pass, and the first failing one returns
			// false. A null or empty list always passes, so a service with no rules accepts every
			// caller.
			if (conditions == null || conditions.isEmpty()) {
				return true;
			}
			for (Condition condition : conditions) {
				// Auth types other than IP and OPERATOR leave the tested value as the empty
				// string, so an EQUAL rule with a non-empty value then fails.
				String toJudge = "";
				switch (condition.authType) {
					case IP:{
						toJudge = ip;
						break;
					}
					case OPERATOR:{
						toJudge = operator;
						break;
					}
					default:
						break;
				}
				
				// The comparison ignores case, so a rule IP EQUAL "AbC" passes for ip "abc", and a
				// null ip matches only a null value. Operators other than EQUAL and NOT_EQUAL let
				// the condition pass without a test.
				switch (condition.oprator) {
					case EQUAL:{
						if (!StringUtils.equalsIgnoreCase(toJudge, condition.value)) {
							return false;
						}
						break;
					}
					case NOT_EQUAL:{
						if (StringUtils.equalsIgnoreCase(toJudge, condition.value)) {
							return false;
						}
						break;
					}
					default :{
						break;
					}
				}
			}
			
			return true;
		}
	}

	@Override
	public void doFilter(UniformContext requestContext, IFilterChain chain)
			throws CsfException {
		if (!requestContext.isDevelopPattern()) {
			String serviceCode = requestContext.getServiceCode();
			String version = requestContext.getVersion();

			Map sysParams = requestContext.getSystemParams();
			String ip = (String) sysParams.get(Category.AuthType.IP.getType());
			String operator = (String) sysParams.get(Category.AuthType.OPERATOR
					.getType());

			InvokerDiscoverApi invokerModule = ModuleManager.get(InvokerDiscoverApi.class);
			List<InvokerDiscoverApi.AuthBean> extendList = invokerModule.lookAuth(serviceCode, version);
			List<Condition> conditions = this.convert(extendList);
			if (!ConditionJudgement.judge(conditions,ip, operator)) {
				throw new CsfException(CsfError.SERVICE_AUTH_ERROR,
						new Object[] { serviceCode });
			}
		}

		chain.doFilter(requestContext);
	}
	
	/**
	 * Builds one Condition per auth bean in list order. Null or empty input gives an empty list,
	 * which judge accepts.
	 */
	private List<Condition> convert(List<InvokerDiscoverApi.AuthBean> beans){
		if(beans==null || beans.isEmpty()){
			return new ArrayList<Condition>(0);
		}
		
		List<Condition> conditions = new ArrayList<Condition>();
		for(InvokerDiscoverApi.AuthBean bean:beans){
			conditions.add(new Condition(bean.getConditionKey(), bean
					.getConditionOperator(), bean.getConditionValue()));
		}
		return conditions;
	}
}
