/*
 * Writes one hidden input per name in the source's transfer data, with the name as both id and
 * name and the HTML-escaped value as value, so the data is submitted again with the form. Nothing
 * is written on rewind, and any exception is passed to common.error.
 */
package com.ralsarex.webframework.tapestry.components.form;

import com.ralsarex.appframework.data.IData;
import com.ralsarex.webframework.tapestry.BaseData;
import com.ralsarex.webframework.tapestry.components.BaseComponent;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class PageData extends BaseComponent {

    public abstract BaseData getSource();

    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (cycle.isRewinding())
            return;

        try {
            IData data = getSource().getTransferData();
            String[] names = data.getNames();

            for (int i = 0; i < names.length; i++) {
                writer.printRaw(new StringBuffer().append("<input type=\"hidden\" id=\"").append(escape(names[i])).
                                                   append("\" name=\"").append(escape(names[i])).
                                                   append("\" value=\"").append(escape(data.get(names[i]))).
                                                   append("\"/>\n").toString());
            }
        } catch (Exception e) {
            common.error(e);
        }
    }

    // HTML-escapes a value for use inside a double-quoted attribute
    private static String escape(Object value) {
        // A null value becomes an empty string. Single quotes are kept as they are because the
        // attribute is double-quoted. Example: a"b becomes a&quot;b.
        String str = value == null ? "" : String.valueOf(value);
        StringBuffer buf = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }
}
