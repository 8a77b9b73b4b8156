/*
 * Sends a string body as an HTTP POST with a SOAP 1.2 content type through Commons HttpClient and
 * returns the response body as text. The constructor fixes the target URL and character set. Each
 * post call then records the status code and response headers in instance fields, which the
 * getters expose afterwards, so they reflect only the most recent call.
 */
package com.zennevio.core.webservice;

import com.zennevio.core.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;

/**
 * 功能：http post传送器
 * 用于post WS任务，无法通过axis进行处理的情况
 */
public class HttpPoster {
	
	private String url = "";
	private String encoding = "UTF-8";
	
	private int responsestatus = 0;
	
	public int getResponseStatus() {
		return responsestatus;
	}

	private Map<String,String> responseHeaders = null;
	
	public Map<String,String> getResponseHeaders() {
		return responseHeaders;
	}

	public HttpPoster(String url, String encoding) {
		this.url = url;
		this.encoding = encoding;
		// An empty encoding falls back to UTF-8. The same charset encodes the request, is named in
		// the Content-Type and decodes the response.
		if(StringUtil.isEmpty(encoding))
			this.encoding = "UTF-8";
	}
	
	public String post(String message, Map<String,String> headers, int timeout) throws Exception { 
		PostMethod postMethod = new PostMethod(url);
		byte[] bytes = message.getBytes(encoding);
        InputStream inputStream = new ByteArrayInputStream(bytes, 0, bytes.length);
        RequestEntity requestEntity = new InputStreamRequestEntity(inputStream, bytes.length, "application/soap+xml; charset=" + encoding);
        postMethod.setRequestEntity(requestEntity);
        if(headers != null) {
        	Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
        	while(it.hasNext()) {
        		Map.Entry<String, String> entry = it.next();
        		postMethod.setRequestHeader(entry.getKey(), entry.getValue());
        	}
        }
        HttpClient httpClient = new HttpClient();  
        // Zero or negative keeps the library's default socket timeout. A positive value, in
        // milliseconds, is set on both the client and its connection manager.
        if(timeout > 0) {
        	httpClient.getParams().setSoTimeout(timeout);
        	httpClient.getHttpConnectionManager().getParams().setSoTimeout(timeout);
        }
        try {
            responsestatus = httpClient.executeMethod(postMethod);  
            Header[] headerArray = postMethod.getResponseHeaders();
            responseHeaders = new HashMap<String,String>();
            for(int i=0; headerArray!= null && i<headerArray.length; i++) {
            	// Repeated header names collapse to the last value seen.
            	responseHeaders.put(headerArray[i].getName(), headerArray[i].getValue());
            }
            // get response.
            bytes = postMethod.getResponseBody();  
            return new String(bytes, encoding);  
        } finally {
            // Runs after success or exception, so the connection is returned before the next post.
            postMethod.releaseConnection();
        }
    }  

}
