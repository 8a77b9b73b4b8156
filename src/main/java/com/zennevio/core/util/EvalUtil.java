/*
 * Evaluates a boolean BeanShell expression whose variables are written as {type:name}
 * placeholders. eval rewrites each placeholder to its bare name, gets a value for it through
 * value, binds that value in the interpreter the resource pool returns, and then evaluates the
 * rewritten text. The bindings are removed in the finally block so they do not carry over into
 * later evaluations on the same interpreter.
 */
package com.zennevio.core.util;

import bsh.Interpreter;

import com.zennevio.core.ResourcePool;
import com.zennevio.core.components.User;
import com.zennevio.core.util.db.DataSource;
import com.zennevio.core.vo.ThreadObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 类描述：脚本计算
 */
public class EvalUtil {

	/**
	 * 功能描述：判断表达式表示的内容是否成立
	 * 
	 * @param expr
	 *            表达式，如：{n:age}>20 )
	 * @param params
	 *            表达式中变量值存放对象。如果是Map，则表达式中变量和Map中key一致
	 * @param u
	 *            用户
	 * @return 如果成立为true，否则为false
	 * @throws Exception
	 */
	public static boolean eval(String expr, Object params, User u)
			throws Exception {
		Interpreter interpreter = ResourcePool.getCurrentBeanShell();
		ThreadObject to = ResourcePool.getCurrentThreadObject();
		List<String> vars = new ArrayList<String>();
		try {
			String varStr = null, varType = null, varName = null;
			Object val = null;
			int i = expr.indexOf("{"), j = 0, k = 0;

			// Example: with params {age=25}, "{n:age}>20" becomes "age>20" with age bound to 25.0,
			// which gives true. A placeholder without a colon has no type, so its value is passed
			// through unchanged.
			while (i >= 0) {
				j = expr.indexOf("}");
				varStr = expr.substring(i + 1, j);
				k = varStr.indexOf(":");
				varName = varStr.substring(k + 1);
				if (k > 0) {
					varType = varStr.substring(0, k);
				} else {
					varType = null;
				}
				expr = new StringBuilder(expr.substring(0, i)).append(varName)
						.append(expr.substring(j + 1)).toString();
				val = value(varName, varType, params, u);
				// If the current menu code resolves to null or blank, the menu code held by the
				// thread object is used instead.
				if ("__current_menu_code".equals(varName)
						&& to != null
						&& (val == null || (val instanceof String && StringUtil
								.isEmpty((String) val)))) {
					val = StringUtil.null2blank(to.getMenuCode());
				}
				interpreter.set(varName, val);
				vars.add(varName);
				i = expr.indexOf("{");
			}

			// If the script result is not a Boolean, this cast throws a ClassCastException.
			return (Boolean) interpreter.eval(expr);
		} finally {
			for (String v : vars) {
				interpreter.unset(v);
			}
		}
	}

	private static Object value(String name, String paramType, Object params,
			User u) {
		if ("sysdate".equalsIgnoreCase(name)) {
			return StringUtil.toDate(StringUtil.getSysdate());
		}
		if ("sysdatetime".equalsIgnoreCase(name)) {
			return StringUtil.toDate(StringUtil.getSysdatetime());
		}
		if (name.startsWith("login.") && u != null) {
			return u.getUserParameter(name.substring(6));
		}
		if (name.startsWith("sys.")) {
			return (DataSource.getDBM()!=null)?DataSource.getDBM().getSqlParamSys(name.substring(4)):null;
		}

		// When params is not a Map, the whole object becomes the value of every variable. The
		// reserved names above are resolved before params is looked at.
		Object val = params;
		if (params == null) {
			return "";
		}
		if (params instanceof Map) {
			if (!((Map) params).containsKey(name)
					|| ((Map) params).get(name) == null) {
				return "";
			} else {
				val = ((Map) params).get(name);
			}
		}

		if ("dt".equalsIgnoreCase(paramType)) {
			Date dt = null;
			if (val instanceof String) {
				dt = StringUtil.toDate((String) val);
			} else if (val instanceof Date) {
				dt = (Date) val;
			}
			if (dt == null) {
				return "";
			} else {
				return StringUtil.dateToString(dt);
			}
		} else if ("n".equalsIgnoreCase(paramType)) {// numeric
			String n = (val == null) ? "" : val.toString();
			// An empty numeric value is bound as the string "null". Any other value is parsed as a
			// Double, which throws on non-numeric text.
			return StringUtil.isEmpty(n) ? "null" : Double.valueOf(n);
		} else {
			return val;
		}
	}
}
