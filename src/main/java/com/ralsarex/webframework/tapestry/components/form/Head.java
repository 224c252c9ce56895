/*
 * Renders the page's head element on the render pass and does nothing while the cycle rewinds. It
 * works out one base URL and either writes it as a base tag or puts it in front of each shared
 * script and stylesheet path. It then writes a page-context meta tag built from the visit object
 * and the permission names in privs, adds the asset stylesheets and the component body, and ends
 * with an inline script that sets up default key handling. escapeAttribute and escapeScriptString
 * encode values placed in markup and script, and subclasses can override getVisitStr and
 * getPrivStr to change the meta tag's attributes.
 */
package com.ralsarex.webframework.tapestry.components.form;

import com.ralsarex.webframework.tapestry.BaseContext;
import com.ralsarex.webframework.tapestry.components.BaseComponent;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.tapestry.IAsset;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class Head extends BaseComponent {

    public abstract IAsset getStylesheet();
    
    public abstract Object getStylesheets();
    
    public abstract String getPrivs();
    
    public abstract String getButton();
    
    public abstract String getHotkey();

    public abstract boolean isReduce();

    public abstract boolean isReserveBase();

    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        boolean rewinding = cycle.isRewinding();

        if (!rewinding) {
            try {
                boolean reduce = isReduce();
                boolean reserveBase = isReserveBase();
                String hotkey = getHotkey();
                
                // A null hotkey parameter falls back to the project/hotkey property, which
                // defaults to an empty string; an empty hotkey later suppresses the setHotkey
                // call.
                if (hotkey == null){
                    hotkey = common.getProperty("project/hotkey", "");
                }
                
                // The visit is cast to BaseContext, which supplies the meta tag's visit string,
                // the permission map and validate flag, and the product-mode flag used further
                // down.
                BaseContext ctx = (BaseContext) getPage().getVisit();

                String basehref = common.getProperty("project/basehref", "");
                // Without a configured basehref, the absolute URL of the context path is used,
                // with a slash appended for a non-root context. For example, context /app gives
                // .../app/, and a root context uses the absolute URL of "/" with nothing appended.
                if ("".equals(basehref)) {
                    String contextPath = cycle.getRequestContext().getRequest().getContextPath();
                    basehref = new StringBuffer().append(
                            cycle.getRequestContext().getAbsoluteURL(
                                    contextPath == null || "".equals(contextPath) ? "/" : contextPath)).append(
                            contextPath == null || "".equals(contextPath) ? "" : "/").toString();
                }
                // Escaping is done once here, after either source, so the same encoded value can
                // go into the base href and into every resource href with no further encoding.
                basehref = escapeAttribute(basehref);

                // resbase is the prefix for resource paths. It is the full base URL when
                // reserveBase is set, in which case no base tag is written. Otherwise it is empty,
                // and the paths resolve against the base tag written below.
                String resbase = (reserveBase) ? basehref : "";

                // 输出Head属性
                writer.begin("head");

                writer.println();

                // 输出Base节点
                if (!reserveBase) {
                    writer.printRaw(new StringBuffer().append("<base href=\"").append(basehref).append("\"/>\n").toString());
                }

                // * 输出JavaScript等资源文件
                writer
                        .printRaw(new StringBuffer().append("<script language=\"JavaScript\" src=\"").append(resbase).append(
                                "component/scripts/public.js").append("\"></script>\n").toString());
                writer
                        .printRaw(new StringBuffer().append("<script language=\"JavaScript\" src=\"").append(resbase).append(
                                "component/scripts/validate.js").append("\"></script>\n").toString());
                writer
                        .printRaw(new StringBuffer().append("<script language=\"JavaScript\" src=\"").append(resbase).append(
                                "component/scripts/dragiframe.js").append("\"></script>\n").toString());

                // * 输出样式表
                writer.printRaw(new StringBuffer().append("<link href=\"").append(resbase).append("component/styles/public.css").append(
                        "\" rel=\"stylesheet\" type=\"text/css\" media=\"screen\"/>\n").toString());

                // When reduce is true, only public.js, validate.js, dragiframe.js and public.css
                // are written, and the calendar, tabset, editor and combobox styles and the
                // remaining scripts are skipped.
                if (!reduce) {
                    writer.printRaw(new StringBuffer().append("<link href=\"").append(resbase).append("component/styles/calendar.css").append(
                            "\" rel=\"stylesheet\" type=\"text/css\" media=\"screen\"/>\n").toString());
                    writer.printRaw(new StringBuffer().append("<link href=\"").append(resbase).append("component/styles/tabset.css").append(
                            "\" rel=\"stylesheet\" type=\"text/css\" media=\"screen\"/>\n").toString());
                    writer.printRaw(new StringBuffer().append("<link href=\"").append(resbase).append("component/styles/editor.css").append(
                            "\" rel=\"stylesheet\" type=\"text/css\" media=\"screen\"/>\n").toString());
                    writer.printRaw(new StringBuffer().append("<link href=\"").append(resbase).append("component/styles/combobox.css").append(
                            "\" rel=\"stylesheet\" type=\"text/css\" media=\"screen\"/>\n").toString());

                    writer.printRaw(new StringBuffer().append("<script language=\"JavaScript\" src=\"").append(resbase).append("component/scripts/tabset.js").append(
                            "\"></script>\n").toString());
                    writer.printRaw(new StringBuffer().append("<script language=\"JavaScript\" src=\"").append(resbase).append("component/scripts/tableedit.js").append(
                            "\"></script>\n").toString());
                    writer.printRaw(new StringBuffer().append("<script language=\"JavaScript\" src=\"").append(resbase).append("component/scripts/print.js").append(
                            "\"></script>\n").toString());
                    writer.printRaw(new StringBuffer().append("<script language=\"JavaScript\" src=\"").append(resbase).append("component/scripts/file.js").append(
                            "\"></script>\n").toString());
                    writer.printRaw(new StringBuffer().append("<script language=\"JavaScript\" src=\"").append(resbase).append("component/scripts/lib/prototype.js").append(
                            "\"></script>\n").toString());
                    writer.printRaw(new StringBuffer().append("<script language=\"JavaScript\" src=\"").append(resbase).append("component/scripts/lib/json.js").append(
                            "\"></script>\n").toString());
                    writer.printRaw(new StringBuffer().append("<script language=\"JavaScript\" src=\"").append(resbase).append("component/scripts/ajax.js").append(
                            "\"></script>\n").toString());
                }

                // 输出当前页面的访问内容
                writer.printRaw(
                        new StringBuffer()
                                .append("<meta id=\"pagecontext\" pagename=\"")
                                .append(cycle.getPage().getPageName())
                                .append("\" ").append(getVisitStr(ctx.toString()))
                                .append(" ").append(
                                        getPrivStr(getPrivs(), ctx.isValidate() ? ctx.getPrivMap() : null)).
                                append("/>\n").toString());

                // * 添加上一级样式表
                IAsset stylesheet = getStylesheet();

                // The single stylesheet asset is written first, then each asset from the
                // stylesheets parameter, so they appear in that order.
                if (stylesheet != null)
                    writeStylesheetLink(writer, cycle, stylesheet);

                // * 添加所有样式表
                Iterator i = Tapestry.coerceToIterator(getStylesheets());

                // Tapestry.coerceToIterator turns the stylesheets parameter into an iterator, and
                // a null result means no further stylesheet links are written.
                if (i != null) {
                    while (i.hasNext()) {
                        stylesheet = (IAsset) i.next();
                        writeStylesheetLink(writer, cycle, stylesheet);
                    }
                }

                // The component body renders inside head, after all stylesheet links and before
                // the closing inline script.
                renderBody(writer, cycle);

                writer.printRaw("<script language=\"JavaScript\" type=\"text/JavaScript\">\n");
                // The button parameter is passed to onKeyPressEvent as a quoted, script-escaped
                // string. For example, button save gives onKeyPressEvent('save'). A null button
                // appends the literal null, giving onKeyPressEvent(null).
                writer.printRaw(
                        new StringBuffer().append("\tfunction onKeyPressEventByDefault() {onKeyPressEvent(").append(
                                getButton() == null ? null : new StringBuffer().append("'").append(escapeScriptString(getButton())).append("'").toString()).append(
                                ");}\n").toString());

                writer.printRaw("\taddObjEventListener(\"document\", \"keypress\", onKeyPressEventByDefault);\n");

                // The hotkey value is inserted unquoted as the argument of setHotkey, so it must
                // already be valid script text.
                if (!"".equals(hotkey)) {
                    writer.printRaw(new StringBuffer().append("\tsetHotkey(").append(hotkey).append(");\n").toString());
                }

                // In product mode the context menu's default action is cancelled.
                if (ctx.isProductMode()) {
                    writer.printRaw("\tfunction onContextMenuEventByDefault() {window.event.returnValue = false;}\n");
                    writer.printRaw("\taddObjEventListener(\"document\", \"contextmenu\", onContextMenuEventByDefault);\n");
                }

                writer.printRaw("\tvar pagevisit = getPageVisit();\n");
                writer.printRaw("\tcompletePageLoad();");
                writer.printRaw("</script>");

                // 输出Head属性的结束
                writer.end();
            } catch (Exception e) {
                // Any exception is passed to common.error, and the rest of the output is skipped,
                // including the closing head tag that writer.end would write.
                common.error(e);
            }
        }
    }

    /**
     * Writes one link tag whose href the asset builds for the current cycle; beginEmpty opens an
     * element that takes no end call.
     */
    private void writeStylesheetLink(IMarkupWriter writer, IRequestCycle cycle, IAsset stylesheet) {
        writer.beginEmpty("link");
        writer.attribute("rel", "stylesheet");
        writer.attribute("type", "text/css");
        writer.attribute("href", stylesheet.buildURL(cycle));
        writer.println();
    }
    
    /**
     * Hook for the text placed as-is in the meta tag. The default returns the visit's toString
     * unchanged, so that string must already be valid attribute markup.
     */
    protected String getVisitStr(String visitstr){
        return visitstr;
    }

    /**
     * Builds name='value' pairs, each followed by a space, for each comma-separated name in privs
     * that is a key of privmap, in privs order. Names not in the map are dropped, and a null map,
     * a null key set, or null or empty privs gives an empty string. Example: privs add,del,view
     * with map {add=1, view=0} gives add='1' view='0' followed by a space.
     */
    protected String getPrivStr(String privs, Map privmap) {
        StringBuffer privstr = new StringBuffer();

        if (privmap != null) {
            Set privset = privmap.keySet();

            if (privset == null)
                return privstr.toString();

            if (privs != null && !"".equals(privs)) {
                // split does not trim, so add, del yields " del", which matches only a key that
                // has the leading space.
                String[] privarray = privs.split(",");

                for (int i = 0; i < privarray.length; i++) {
                    String priv = privarray[i];

                    if (privset.contains(priv)) {
                        // String.valueOf turns a null map value into the text null before
                        // escaping; names are appended as given.
                        privstr.append(new StringBuffer().append(priv).append("='").append(escapeAttribute(String.valueOf(privmap.get(priv)))).append("' ").toString());
                    }
                }
            }
        }

        return privstr.toString();
    }

    // HTML-escapes a value for use inside a quoted attribute
    private static String escapeAttribute(String str) {
        // str must not be null. Example: Tom's <b> becomes Tom&#39;s &lt;b&gt;.
        StringBuffer buf = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }

    // Escapes a value for use inside a quoted JavaScript string literal
    private static String escapeScriptString(String str) {
        // Backslashes and quotes are escaped so the value stays inside the single-quoted literal.
        // < and > become unicode escapes so a value containing </script> cannot end the enclosing
        // script element. Example: a'b becomes a\'b.
        StringBuffer buf = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                case '\\': buf.append("\\\\"); break;
                case '\'': buf.append("\\'"); break;
                case '"': buf.append("\\\""); break;
                case '<': buf.append("\\u003c"); break;
                case '>': buf.append("\\u003e"); break;
                case '\n': buf.append("\\n"); break;
                case '\r': buf.append("\\r"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }
}
