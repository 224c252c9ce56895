/*
 * Runs the example web application in an embedded Jetty server started once for the class and
 * checks it over HTTP. Pages must render without any exception text and with the expected markup,
 * and every script they load must define the required functions. A multipart post of the form must
 * return the typed values and the uploaded file content, and each chart image on the home page
 * must be a JPEG. The helpers open connections against base, assert a 200 response before reading,
 * pull attributes out of tags with regular expressions and build the multipart body by hand.
 */
package com.ralsarex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * W5 and W6: the example in Jetty (jetty-env.xml binds connection sdcen1's data source), its pages
 * read as HTML, its form posted, its charts read.
 */
public class ExampleTest
{
	private static Server server;

	private static String base;

	@BeforeClass
	public static void start() throws Exception
	{
		// Installed before any connection opens, so HttpURLConnection keeps cookies from one
		// request to the next and later requests stay in the same session.
		CookieHandler.setDefault(new CookieManager());
		// Port 0 lets the system pick a free port; the real one is read back once the server has
		// started.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext app = new WebAppContext();
		app.setContextPath("/");
		// Classes are looked up in the parent class loader first, so the webapp uses the same
		// framework classes as the test's class path.
		app.setParentLoaderPriority(true);
		// the library jar's META-INF/resources (component/scripts) beside the webapp, as a container serves them
		String script = ExampleTest.class.getResource("/META-INF/resources/component/scripts/public.js").toString();
		// Cutting the known relative path off public.js's URL leaves the root of that resource
		// directory, which is served beside src/main/webapp.
		app.setBaseResource(new ResourceCollection(Resource.newResource("src/main/webapp"),
				Resource.newResource(script.substring(0, script.length() - "component/scripts/public.js".length()))));
		// EnvConfiguration reads the webapp's jetty-env.xml and PlusConfiguration applies its
		// bindings, so both must be in this list.
		app.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
				new EnvConfiguration(), new PlusConfiguration(), new JettyWebXmlConfiguration() });
		server.setHandler(app);
		server.start();
		// Ends in a slash, so page URLs are appended to it and script paths are resolved against
		// it.
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
	}

	@Test
	public void pagesShowTheirComponentsWithTheirScripts() throws Exception
	{
		// Besides returning the markup, page asserts that the loaded scripts define showParameters
		// and showFlow.
		String home = page("Home", "showParameters", "showFlow");
		has(home, "<meta id=\"pagecontext\" pagename=\"Home\"", "staffId='EXAMPLE'", "<base href=\"" + base + "\"/>",
				"<link href=\"styles/example_default.css\"", "<script src=\"scripts/example.js\"",
				"name=\"ITEM_COUNT\" value=\"25\"/>",
				"<a href=\"javascript:void(0)\" parameters=\"&amp;ITEM_ID=01&amp;ITEM_NAME=Apple\" title=\"Apple\"",
				"<input type=\"button\" parameters=\"&amp;ITEM_ID=01\" value=\"Apple\"", "<iframe parameters=\"&amp;ITEM_ID=01\"",
				"<frame parameters=\"&amp;ITEM_ID=01\"/>", "<img src=\"app?service=page/Chart&amp;TYPE=pie",
				"&amp;NAMES=Apple%2CPear%2CPlum%2CPeach%2CCherry&amp;VALUES=10%2C47%2C84%2C31%2C68\"",
				"flow[\"id\"] = \"order\";", "cases_1[\"large\"] = case_1_1;", "steps[\"approve\"] = step_2;");

		String list = page("List", "navBarGo", "foreNavBarGo", "foreNavBarInit");
		// 25 items at 10 rows a page make 3 pages; Pomelo on page 1 comes from the full list that
		// ForeNavBar pages.
		has(list, "<th id=\"ITEM_NAME\"", "Rows: 25,", "Page 1 of 3", "navBarGo(this, 2);",
				"pagerows=\"10\"", "pages=\"3\"", "<td>Pomelo</td>");
		// NavBar's page is the request's default_pagin: the table holds that page's rows
		String last = page("List&default_pagin=3");
		// Cuts from the items table's start to the first closing table tag, so the asserts below
		// see only NavBar's rows.
		String table = last.substring(last.indexOf("<table id=\"items\""), last.indexOf("</table>"));
		has(last, "Page 3 of 3");
		// With 10 rows a page, page 3 holds rows 21 to 25.
		has(table, "<td>Lychee</td>", "<td>Pomelo</td>");
		assertFalse(table.contains("<td>Melon</td>"));

		has(page("Tree", "treeRootClick", "treeNodeClick", "treeRootCheckboxClick", "treeNodeCheckboxClick",
				"treeSearchClick", "treeNodeSearch", "WebFXTree", "WebFXTreeItem", "loadTreeClick", "getElement"),
				"<li class=\"fold\">", "<a id=\"n21\" node=\"true\">Hammer</a>", "value=\"n12\"",
				"var n0 = new WebFXTree(\"Shop\");", "n2.add(n21);", "webfxtree%2Fxtree.css",
				"id=\"treeAdefault_n1\" class=\"fold\"", "id=\"treeAdefault_n11\" class=\"file\"", "getElement('treeAdefault_n0')");

		String form = page("Form", "setUploadFieldContent", "popupUploadDialog", "addEditor");
		has(form, ">MoneyField：</td><td><input type=\"text\" datatype=\"numeric\" id=\"money\"", "value=\"0.10\"",
				"id=\"POP_popup\" name=\"POP_popup\"", "parameters=\"&ITEM_ID=01\"", "id=\"UPLOAD_DIV_upload\"",
				"<option value=\"2\">Green</option>", "<textarea id=\"content\"", "name=\"amount$1\" value=\"84\"");
		// the cities come through CODE_CODE's SQL, bound to the visit's eparchy 0731
		has(form, "<option value=\"073102\">Liuyang</option>");
		// BuilderRow's layouts in the file's order; BuilderTable's edit rows numbered
		assertTrue(form.indexOf("<table id=\"fields\"") != -1 && form.indexOf("<table id=\"fields\"") < form.indexOf("<table id=\"codes\""));
		has(form, "<tr index=\"0\"", "<tr index=\"1\"", "<tr index=\"2\"");
		// the layout's hidden component takes no cell: a row has a cell for each of the header's two
		String row = form.substring(form.indexOf("<tr index=\"0\""), form.indexOf("</tr>", form.indexOf("<tr index=\"0\"")));
		// split leaves one more piece than there are <td openings: a row with two cells splits
		// into three.
		assertEquals(row, 2, row.split("<td").length - 1);
		assertFalse(form.contains("Xiangtan"));
	}

	@Test
	public void formTakesBackTheTypedValues() throws Exception
	{
		// The rendered form supplies the hidden inputs and default values that the post sends
		// back.
		String form = page("Form");
		Map<String, String> typed = new LinkedHashMap<String, String>();
		typed.put("money", "7.25");
		typed.put("popup", "07");
		typed.put("POP_popup", "Lemon");
		typed.put("content", ""); // left empty: the Editor keeps the page's value
		typed.put("color", "2");
		typed.put("city", "073102");
		typed.put("name$0", "Pear2");
		typed.put("amount$1", "99");
		// the file chosen in the upload field, and the value entry that popupUploadDialog writes for it
		Matcher div = Pattern.compile("<div id=\"UPLOAD_DIV_upload\"[^>]*>").matcher(form);
		assertTrue(div.find());
		// uploadPath's slashes become '|' and the file name follows after a colon: an uploadPath
		// of tmp/up gives tmp|up|a.txt:a.txt.
		String upload = (attribute(div.group(), "uploadPath") + "/a.txt").replace('/', '|') + ":a.txt";
		typed.put("upload", upload);
		String result = post(form, typed, "a.txt", "typed by me");
		// 725 is the typed 7.25 at MoneyField's scale of 100.
		has(result, "r_money\">725<", "r_popup\">07 Lemon<", "r_upload\">" + upload + "<", "r_uploaded\">typed by me<",
				"r_content\">&lt;P&gt;Apple&lt;/P&gt;<", "r_select\">2 073102<", "r_rows\">Apple=10;Pear2=47;Plum=99;<");
		// the fields show what they took back: MoneyField at scale 100, the Viewer the Editor's HTML
		has(result, "id=\"money\" name=\"money\" format=\"0.00\" scale=\"100\" value=\"7.25\"", "value=\"" + upload + "\"",
				"<h2>Viewer</h2>\n<P>Apple</P>");
		// submitted again without a new file, the field's value still reads the stored one; the Viewer
		// shows a code block's "$" and "\" as typed
		typed = new LinkedHashMap<String, String>();
		// A fresh map holding only content: every other field is posted with the value that the
		// previous result rendered.
		typed.put("content", "<P>[code]</P><P>s = \"$1\\n\"; // cost $2</P><P>[/code]</P>");
		has(post(result, typed, null, null), "r_uploaded\">typed by me<", "<span class=value>\"$1\\n\"</span>",
				"<span class=gMark>// cost $2</P></span>");
	}

	/**
	 * Posts the form of html as the upload field's script sends it: multipart, its own inputs as
	 * rendered (hidden ones included) with the typed values, _FormParams naming them, and a file if given.
	 */
	private static String post(String html, Map<String, String> typed, String file, String content) throws Exception
	{
		List<String> fields = new ArrayList<String>();
		// Only hidden and text inputs whose type attribute comes first are read; selects,
		// textareas and other inputs are sent only when typed names them.
		Matcher input = Pattern.compile("<input type=\"(?:hidden|text)\"[^>]*>").matcher(html);
		while (input.find())
		{
			String name = attribute(input.group(), "name");
			// remove takes a typed value out of the map, so only names that matched no input are
			// left for the loop below.
			fields.addAll(Arrays.asList(name, typed.containsKey(name) ? typed.remove(name) : attribute(input.group(), "value")));
		}
		for (Map.Entry<String, String> field : typed.entrySet())
			fields.addAll(Arrays.asList(field.getKey(), field.getValue()));
		// _FormParams lists itself and then every field name in order, such as
		// _FormParams,money,popup for two fields.
		StringBuffer names = new StringBuffer("_FormParams");
		for (int i = 0; i < fields.size(); i += 2)
			names.append(',').append(fields.get(i));
		fields.addAll(Arrays.asList("_FormParams", names.toString()));
		StringBuffer body = new StringBuffer();
		for (int i = 0; i < fields.size(); i += 2)
			body.append("--boundary\r\nContent-Disposition: form-data; name=\"" + fields.get(i) + "\"\r\n\r\n" + fields.get(i + 1) + "\r\n");
		if (file != null)
			body.append("--boundary\r\nContent-Disposition: form-data; name=\"upload_FILE0\"; filename=\"" + file + "\"\r\n\r\n" + content + "\r\n");
		HttpURLConnection post = open(base + "app");
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "multipart/form-data; boundary=boundary");
		OutputStream out = post.getOutputStream();
		// The closing delimiter ends the body, and the whole body is encoded as UTF-8.
		out.write((body + "--boundary--\r\n").getBytes("UTF-8"));
		out.close();
		// text reads the response and asserts status 200.
		return text(post);
	}

	@Test
	public void chartImagesAreJpegs() throws Exception
	{
		// Captures each chart img's URL, still HTML-escaped.
		Matcher img = Pattern.compile("<img src=\"(app\\?service=page/Chart[^\"]*)\"").matcher(page("Home"));
		int count = 0;
		while (img.find())
		{
			// Unescaping &amp; turns the attribute back into a usable query string.
			String url = base + img.group(1).replace("&amp;", "&");
			// each chart as on the page, and in the other of flat and 3D
			String[] urls = { url, url.contains("&CHART3D=true") ? url.replace("&CHART3D=true", "") : url + "&CHART3D=true" };
			for (int i = 0; i < urls.length; i++)
			{
				HttpURLConnection chart = open(urls[i]);
				assertEquals(urls[i], "image/jpeg", chart.getContentType());
				byte[] jpeg = bytes(chart);
				// The body must be over 1000 bytes and start with the JPEG start-of-image marker
				// FF D8 followed by FF.
				assertTrue(urls[i], jpeg.length > 1000 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8 && (jpeg[2] & 0xff) == 0xff);
			}
			count++;
		}
		// Home must hold exactly three charts.
		assertEquals(3, count);
	}

	/** A page with no exception, whose every script is served and defines the functions named. */
	private static String page(String name, String... functions) throws Exception
	{
		String html = text(open(base + "app?service=page/" + name));
		// Fails on any occurrence of Exception in the page, with the page itself as the message.
		assertFalse(html, html.contains("Exception"));
		StringBuffer scripts = new StringBuffer();
		// Every script src, HTML-unescaped and resolved against base, is fetched and concatenated.
		Matcher src = Pattern.compile("<script[^>]* src=\"([^\"]*)\"").matcher(html);
		while (src.find())
			scripts.append(text(open(new URL(new URL(base), src.group(1).replace("&amp;", "&")).toString())));
		// These four must be defined on every page; the caller's names are checked after them.
		String[] head = { "onKeyPressEvent", "addObjEventListener", "getPageVisit", "completePageLoad" };
		for (int i = 0; i < head.length + functions.length; i++)
		{
			String function = i < head.length ? head[i] : functions[i - head.length];
			assertTrue(name + " calls " + function, scripts.indexOf("function " + function + "(") != -1);
		}
		return html;
	}

	private static String attribute(String tag, String name)
	{
		// The leading space keeps name from matching the end of a longer attribute name; a missing
		// attribute gives an empty string.
		Matcher value = Pattern.compile(" " + name + "=\"([^\"]*)\"").matcher(tag);
		return value.find() ? value.group(1).replace("&amp;", "&") : "";
	}

	private static void has(String html, String... parts)
	{
		for (int i = 0; i < parts.length; i++)
			assertTrue(parts[i], html.contains(parts[i]));
	}

	private static HttpURLConnection open(String url) throws Exception
	{
		return (HttpURLConnection) new URL(url).openConnection();
	}

	private static String text(HttpURLConnection connection) throws Exception
	{
		return new String(bytes(connection), "UTF-8");
	}

	private static byte[] bytes(HttpURLConnection connection) throws Exception
	{
		// getResponseCode sends the request; anything but 200 fails with the URL as the message.
		assertEquals(connection.getURL().toString(), 200, connection.getResponseCode());
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Copies in 8 KB chunks until read returns -1.
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
