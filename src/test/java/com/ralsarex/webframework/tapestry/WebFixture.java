/*
 * Builds java.lang.reflect.Proxy objects for HttpServletRequest and Tapestry's IRequestCycle, so
 * BaseData can run in plain unit tests. Each proxy method looks up its answer by method name, and
 * an answer that is a Call is run with the call's arguments. Request gathers parameters, headers,
 * a remote address and a body, and build turns them into request answers. cycle wraps a request in
 * a RequestContext and keeps service parameters and attributes as they are set. data adds a
 * BaseContext logged in as STAFF1.
 */
package com.ralsarex.webframework.tapestry;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.request.RequestContext;

/**
 * Stand-ins for the servlet container and Tapestry: proxies whose methods answer by name.
 */
public class WebFixture
{
	/** An answer computed from the call's arguments. */
	public interface Call
	{
		/**
		 * It runs at each call, so an answer can read state that changes after the proxy is built,
		 * such as service parameters.
		 */
		Object on(Object[] args) throws Exception;
	}

	/** A proxy of the interface: a method answers the map's value of its name (a Call is run). */
	public static Object proxy(Class type, final Map answers)
	{
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
			{
				// Only the name is matched, not the parameter types, so overloaded methods share
				// one answer.
				Object a = answers.get(m.getName());
				if (a instanceof Call)
					a = ((Call) a).on(args);
				// Returning null for a primitive return type would make the proxy throw, so the
				// type's default (0 or false) is taken from a new one-element array.
				if (a == null && m.getReturnType().isPrimitive() && m.getReturnType() != void.class)
					a = Array.get(Array.newInstance(m.getReturnType(), 1), 0);
				return a;
			}
		});
	}

	/** A POST request: parameters (a repeated name is multi-valued), headers, remote address, body. */
	public static class Request
	{
		/**
		 * Insertion order keeps parameter names in the order added; each value is a list, so a
		 * repeated name adds a value.
		 */
		private final Map params = new LinkedHashMap();
		/**
		 * Keys ignore case, so a header is found whatever case BaseData asks for.
		 */
		private final Map headers = new TreeMap(String.CASE_INSENSITIVE_ORDER);
		private final Map answers = new HashMap();

		public Request param(String name, String value)
		{
			if (!params.containsKey(name))
				params.put(name, new ArrayList());
			((List) params.get(name)).add(value);
			return this;
		}

		public Request header(String name, String value)
		{
			headers.put(name, value);
			return this;
		}

		public Request remote(String addr)
		{
			// Without this call, getRemoteAddr answers null.
			answers.put("getRemoteAddr", addr);
			return this;
		}

		public Request body(String contentType, final byte[] body)
		{
			answers.put("getContentType", contentType);
			answers.put("getContentLength", Integer.valueOf(body.length));
			// Each call gets a fresh stream over the same bytes, so the body can be read more than
			// once.
			answers.put("getInputStream", new Call()
			{
				public Object on(Object[] args)
				{
					final ByteArrayInputStream in = new ByteArrayInputStream(body);
					return new ServletInputStream()
					{
						public int read()
						{
							return in.read();
						}
					};
				}
			});
			return this;
		}

		public HttpServletRequest build()
		{
			// The method is always POST, which commons-fileupload requires before it treats a body
			// as multipart.
			answers.put("getMethod", "POST");
			answers.put("getCharacterEncoding", "UTF-8");
			answers.put("getParameterNames", new Call()
			{
				public Object on(Object[] args)
				{
					return Collections.enumeration(params.keySet());
				}
			});
			answers.put("getParameterValues", new Call()
			{
				public Object on(Object[] args)
				{
					List values = (List) params.get(args[0]);
					// An unknown name gives null, as in the servlet API; otherwise all values come
					// back in the order added.
					return values == null ? null : values.toArray(new String[0]);
				}
			});
			answers.put("getParameter", new Call()
			{
				public Object on(Object[] args)
				{
					List values = (List) params.get(args[0]);
					// A repeated name answers only its first value, as in the servlet API.
					return values == null ? null : values.get(0);
				}
			});
			answers.put("getHeader", new Call()
			{
				public Object on(Object[] args)
				{
					return headers.get(args[0]);
				}
			});
			return (HttpServletRequest) proxy(HttpServletRequest.class, answers);
		}
	}

	/** A multipart/form-data body of one form field and one file. */
	public static byte[] multipart(String boundary, String field, String value, String fileField, String fileName, String content) throws Exception
	{
		String crlf = "\r\n";
		// Each part opens with --boundary and CRLF, a blank line divides the part headers from the
		// content, and --boundary-- closes the body.
		String text = "--" + boundary + crlf + "Content-Disposition: form-data; name=\"" + field + "\"" + crlf + crlf + value + crlf
				+ "--" + boundary + crlf + "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName + "\"" + crlf
				+ "Content-Type: text/plain" + crlf + crlf + content + crlf + "--" + boundary + "--" + crlf;
		return text.getBytes("UTF-8");
	}

	/** A request cycle over the request: service parameters and attributes kept as set. */
	public static IRequestCycle cycle(HttpServletRequest request, Object[] serviceParameters, final Map attributes) throws Exception
	{
		final Map answers = new HashMap();
		// Only the request argument is given; the other two constructor arguments are null.
		answers.put("getRequestContext", new RequestContext(null, request, null));
		answers.put("getServiceParameters", serviceParameters);
		answers.put("setServiceParameters", new Call()
		{
			public Object on(Object[] args)
			{
				// This replaces the getServiceParameters answer, so a later get on the same cycle
				// sees what BaseData set.
				return answers.put("getServiceParameters", args[0]);
			}
		});
		answers.put("setAttribute", new Call()
		{
			public Object on(Object[] args)
			{
				// Writes go through to the caller's map, so a test can read the attributes back.
				return attributes.put(args[0], args[1]);
			}
		});
		return (IRequestCycle) proxy(IRequestCycle.class, answers);
	}

	/** BaseData over the request for a staff member logged in at the eparchy. */
	public static BaseData data(HttpServletRequest request, String eparchy) throws Exception
	{
		BaseData bd = new BaseData(request);
		BaseContext ctx = new BaseContext();
		// The statement stored by BaseUtilTest's # test compares its staff bind value to STAFF1.
		ctx.setStaffId("STAFF1");
		ctx.setLoginEpachyId(eparchy);
		bd.setContext(ctx);
		return bd;
	}

	/** BaseData of an empty request at eparchy 0731 (connection sdcen1). */
	public static BaseData data() throws Exception
	{
		return data(new Request().build(), "0731");
	}
}
