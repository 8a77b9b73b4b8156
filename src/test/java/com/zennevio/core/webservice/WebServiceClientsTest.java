/*
 * Tests HttpPoster and WebServiceInvoker against a JDK HttpServer started once on a free loopback
 * port. /echo returns the request body reversed in the charset named by the X-Charset header, with
 * status 201 and the reversed length in X-Length. /soap parses a SOAP envelope, resolves Axis
 * multiRef arguments, waits if asked, and answers add, pass-through or echo calls. server and base
 * are shared by all tests; setUp sets them and tearDown stops the server.
 */
package com.zennevio.core.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WebServiceClientsTest {

	private static HttpServer server = null;
	private static String base = null;

	@BeforeAll
	public static void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into base once the server
		// has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// 把请求体按请求头的编码倒序返回
		server.createContext("/echo", ex -> {
			Charset cs = Charset.forName(ex.getRequestHeaders().getFirst("X-Charset"));
			String body = new StringBuilder(new String(ex.getRequestBody().readAllBytes(), cs)).reverse().toString();
			ex.getResponseHeaders().add("X-Length", String.valueOf(body.length()));
			reply(ex, 201, body.getBytes(cs));
		});
		// SOAP：add 返回两数之和；有参数 n 时原样返回 n（不标类型）；echo 返回 SOAPAction、命名空间和参数；参数 wait 为等待的毫秒数
		server.createContext("/soap", ex -> {
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Namespace awareness makes getLocalName return names without their prefixes,
				// which first and the argument map rely on.
				dbf.setNamespaceAware(true);
				Element envelope = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes())).getDocumentElement();
				Element body = first(envelope, "Body");
				// The first element child of Body is taken as the operation.
				Element op = first(body, null);
				// Axis 以 href 引用 multiRef 元素传递非字符串参数
				Map<String, String> refs = new HashMap<String, String>();
				for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) {
						refs.put("#" + ((Element) n).getAttribute("id"), n.getTextContent());
					}
				}
				Map<String, String> args = new HashMap<String, String>();
				for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) {
						String href = ((Element) n).getAttribute("href");
						// An argument with an href takes the text of the referenced multiRef
						// element; any other argument takes its own text.
						args.put(n.getLocalName(), href.isEmpty() ? n.getTextContent() : refs.get(href));
					}
				}
				// wait defaults to 0 ms, and the echo test sends 300 and 3000.
				Thread.sleep(Long.parseLong(args.getOrDefault("wait", "0")));
				// add types its sum as xsd:int, so 2 + 3 gives <r xsi:type='xsd:int'>5</r>. n is
				// returned without a type, and any other call returns SOAPAction|operation
				// namespace|s.
				String result = "add".equals(op.getLocalName()) ? "<r xsi:type='xsd:int'>" + (Integer.parseInt(args.get("a")) + Integer.parseInt(args.get("b"))) + "</r>"
						: args.containsKey("n") ? "<r>" + args.get("n") + "</r>" : "<r xsi:type='xsd:string'>" + ex.getRequestHeaders().getFirst("SOAPAction") + "|" + op.getNamespaceURI() + "|" + args.get("s") + "</r>";
				reply(ex, 200, ("<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsd='http://www.w3.org/2001/XMLSchema'"
						+ " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><soapenv:Body><ns:resp xmlns:ns='urn:t'>" + result
						+ "</ns:resp></soapenv:Body></soapenv:Envelope>").getBytes("UTF-8"));
			} catch (Exception e) {
				// Any failure, such as Integer.parseInt on a missing add argument, becomes a 500
				// carrying the exception text.
				reply(ex, 500, e.toString().getBytes());
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	public static void tearDown() {
		server.stop(0);
	}

	private static Element first(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		// Returns null when the parent has no matching element child.
		return null;
	}

	private static void reply(HttpExchange ex, int status, byte[] body) throws java.io.IOException {
		// Every reply is labelled utf-8, even the GBK bytes from /echo, so the GBK test passes
		// only if HttpPoster decodes with its own encoding.
		ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	@Test
	public void httpPosterSendsInItsEncoding() throws Exception {
		HttpPoster poster = new HttpPoster(base + "/echo", "GBK");
		// abc中文 reversed is 文中cba, sent and read back in GBK.
		assertEquals("文中cba", poster.post("abc中文", Collections.singletonMap("X-Charset", "GBK"), 5000));
		assertEquals(201, poster.getResponseStatus());
		// The JDK Headers class keeps only the first letter of a name upper case, so X-Length goes
		// out as X-length; 5 is the character count of 文中cba.
		assertEquals("5", poster.getResponseHeaders().get("X-length"));
		assertEquals("zyx", new HttpPoster(base + "/echo", null).post("xyz", Collections.singletonMap("X-Charset", "UTF-8"), 0));
	}

	@Test
	public void invokerCallsOperationsWithTypes() throws Exception {
		// assertEquals(5, ...) boxes 5 to an Integer, so invoke must return an Integer for 2 + 3.
		WebServiceInvoker add = new WebServiceInvoker("", base + "/soap", "add", new String[] { "a", "b" }, new String[] { "int", "int" }, "int");
		assertEquals(5, add.invoke(new Object[] { 2, 3 }));
		WebServiceInvoker echo = new WebServiceInvoker("urn:act", base + "/soap", "calc:echo", new String[] { "s", "wait" },
				new String[] { "string", "long" }, "string");
		echo.setTimeOutSec(2);
		// The SOAPAction header arrives quoted, and the prefix calc of calc:echo ends up as the
		// operation's namespace URI.
		assertEquals("\"urn:act\"|calc|hi", echo.invoke(new Object[] { "hi", 300L }));
		// With a 2-second timeout, a wait of 300 ms passes and a wait of 3000 ms must throw.
		assertThrows(Exception.class, () -> echo.invoke(new Object[] { "slow", 3000L }));
		// bigint 是 xsd:integer
		WebServiceInvoker same = new WebServiceInvoker("", base + "/soap", "same", new String[] { "n" }, new String[] { "bigint" }, "bigint");
		// 30 digits exceed the range of long, yet the untyped reply is still read back as a
		// BigInteger equal to n.
		BigInteger n = new BigInteger("123456789012345678901234567890");
		assertEquals(n, same.invoke(new Object[] { n }));
	}
}
