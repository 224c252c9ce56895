/*
 * Writes a link tag for the href parameter. When a style is given, or the visit supplies one, it
 * inserts an underscore and that style before the extension so one href picks a per-style
 * stylesheet. Nothing is written on rewind.
 */
package com.ralsarex.webframework.tapestry.components.form;

import com.ralsarex.webframework.tapestry.BaseContext;
import com.ralsarex.webframework.tapestry.components.BaseComponent;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class Style extends BaseComponent {
    
    public abstract String getHref();
    
    public abstract String getStyle();

    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        boolean rewinding = cycle.isRewinding();

        if (!rewinding) {
            String href = getHref();
            String style = getStyle();

            // The style parameter takes precedence over the visit's style, and when both are null
            // the href is used unchanged.
            if (style == null) {
                BaseContext ctx = (BaseContext) getPage().getVisit();

                style = ctx.getStyle();
            }

            writer.beginEmpty("link");

            // href must contain a dot here; for example, css/main.css with style blue becomes
            // css/main_blue.css.
            if (style != null) {
                href = new StringBuffer().append(
                        href.substring(0, href.lastIndexOf("."))).append("_").append(
                        style).append(href.substring(href.lastIndexOf("."))).toString();
            }

            writer.attribute("href", href);
            renderInformalParameters(writer, cycle);
            writer.println();
        }
    }
}
