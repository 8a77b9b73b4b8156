/*
 * Wraps an Axis dynamic Call so that a SOAP operation can be invoked from configuration strings.
 * The constructor stores the endpoint, operation, parameter names and type keywords. Each invoke
 * builds a new Service and Call, applies the SOAPAction, operation name, timeout, parameters and
 * return type, then sends the arguments. getTypeQName turns the type keywords into schema QNames.
 * main is a standalone example that configures a Call by hand.
 */
package com.zennevio.core.webservice;

import com.zennevio.core.util.StringUtil;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

/**
 * 功能：基于axis的webservice通用客户端
 */
public class WebServiceInvoker {

	private String url = "";
	private String method = "";
	private String uri = "";

	/**
	 * 返回类型
	 */
	private String returnType = "";

	/**
	 * 参数名称列表
	 */
	private String[] paramNames = null;

	/**
	 * 参数类型列表
	 */
	private String[] paramTypes = null;
	
	/**
	 * 超时
	 */
	private int timeOutSec = -1;

	public int getTimeOutSec() {
		return timeOutSec;
	}

	public void setTimeOutSec(int timeOutSec) {
		this.timeOutSec = timeOutSec;
	}

	/**
	 * <p><b>WebServiceInvoker</b> 创建一个WS调用器
	 * @param uri SOAPAction地址
	 * @param url 地址
	 * @param method 方法名称
	 * @param paramNames 参数名称
	 * @param paramTypes 参数类型(String,int,float,boolean,long,double,byte,short,bytearray,bigint,calendar,namespace:typename)
	 * @param returnType 返回参数类型(String,int,float,boolean,long,double,byte,short,bytearray,bigint,calendar,namespace:typename)
	 */
	public WebServiceInvoker(String uri, String url, String method, String[] paramNames, String[] paramTypes, String returnType) {
		this.uri = uri;
		this.url = url;
		this.method = method;
		this.paramNames = paramNames;
		this.paramTypes = paramTypes;
		this.returnType = returnType;
	}

	/**
	 * <p><b>invoke</b> 请求webservice
	 * @param args 参数
	 * @return 调用结果
	 */
	public Object invoke(Object[] args) throws Exception {

		Service service = new Service();
		Call call = (Call) service.createCall();
		
		// The SOAPAction is sent only when a uri is given.
		if (!StringUtil.isEmpty(uri)){
			call.setUseSOAPAction(true);  
			call.setSOAPActionURI(uri);
		}
		
		// A colon after the first character splits the name at its first colon: urn:svc:getX
		// becomes namespace urn and local part svc:getX. A leading colon gives index 0 and takes
		// the plain branch.
		if (method.indexOf(":") > 0) {	// namespace:localpart	
			call.setOperationName(new QName(method.substring(0,
					method.indexOf(":")), method.substring(method.indexOf(":") + 1)));
		} else {	// localpart
			call.setOperation(method);
		}
		
		if(timeOutSec > 0) {
			// The field is in seconds and Axis takes milliseconds, so 30 becomes 30000. Zero or
			// negative keeps the Axis default.
			call.setTimeout(timeOutSec * 1000);
		}
		
		call.setTargetEndpointAddress(new URL(url));
		
		if (paramNames != null && paramNames.length > 0) {
			for (int i = 0; i < paramNames.length; i++) {
				// paramTypes is read at the same index, so it needs at least as many entries as
				// paramNames.
				QName xsdType = getTypeQName(paramTypes[i]);
				call.addParameter(paramNames[i], xsdType, ParameterMode.IN);
			}
		}
		
		if (!StringUtil.isEmpty(returnType)) {
			call.setReturnType(getTypeQName(returnType));
		}

		// 调用方法
		return call.invoke(args);

	}

	/**
	 * 将参数类型转换为QName
	 * @param type 类型名称
	 * @return QName
	 */
	private static QName getTypeQName(String type) {

		// type must be non-null, since this first comparison dereferences it. The keyword checks
		// ignore case.
		if (type.equalsIgnoreCase("int")) {
			return Constants.XSD_INT ;
		}

		if (type.equalsIgnoreCase("float")) {
			return Constants.XSD_FLOAT ;
		}

		if (type.equalsIgnoreCase("double")) {
			return Constants.XSD_DOUBLE ;
		}

		if (type.equalsIgnoreCase("string")) {
			return Constants.XSD_STRING ;
		}

		if (type.equalsIgnoreCase("long")) {
			return Constants.XSD_LONG ;
		}

		if (type.equalsIgnoreCase("short")) {
			return Constants.XSD_SHORT ;
		}

		if (type.equalsIgnoreCase("boolean")) {
			return Constants.XSD_BOOLEAN ;
		}

		if (type.equalsIgnoreCase("byte")) {
			return Constants.XSD_BYTE ;
		}

		if (type.equalsIgnoreCase("bytearray")) {
			return Constants.XSD_HEXBIN ;
		}

		if (type.equalsIgnoreCase("bigint")) {
			return Constants.XSD_INTEGER ;
		}

		if (type.equalsIgnoreCase("calendar")) {
			return Constants.XSD_DATETIME ;
		}
		if (!StringUtil.isEmpty(type)) {
			String[] typeParts = type.split(":");
			
			// Any other text with exactly one colon becomes a custom QName, so ns:Order gives
			// namespace ns and local part Order. a:b:c splits into three parts and falls through.
			if (typeParts.length == 2)	{// namespace:localpart
				return new QName(typeParts[0], typeParts[1]);
			}
		}
		// Empty strings, unknown keywords and names with any other number of colons all map to
		// Constants.XSD_ANY.
		return Constants.XSD_ANY ;
	}

	public static void main(String args[]) {

		try {

			// Builds the Call directly rather than through invoke, declaring six string inputs and
			// a string return.
			Service service = new Service();
			Call call = (Call) service.createCall();

			call.setOperation("IfService");

			call.setTargetEndpointAddress(new URL(
					"http://ws-host.example:8080/demo/core/system/tool/webservice/Service.jws"));

			// 参数：参数名称，参数类型，out/in
			call.addParameter("ifUser", Constants.XSD_STRING,
					ParameterMode.IN);
			call.addParameter("ifPass", Constants.XSD_STRING,
					ParameterMode.IN);
			call.addParameter("ifCode", Constants.XSD_STRING,
					ParameterMode.IN);
			call.addParameter("ifEvent", Constants.XSD_STRING,
					ParameterMode.IN);
			call.addParameter("info", Constants.XSD_STRING,
					ParameterMode.IN);
			call.addParameter("iffull", Constants.XSD_STRING,
					ParameterMode.IN);

			// 返回值类型：String
			call.setReturnType(Constants.XSD_STRING);

			// 调用方法，并传递参数
			Object ret = call.invoke(new Object[] { "", "YOUR_PASSWORD", "FPIsSign", "",
					"<xaaa>aaaa</xaaa>", "true" });

			System.out.print(ret);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
