/*
 * Writes a script tag for the src parameter. In product mode, with a release number set, it
 * inserts an underscore and the release before the file extension so each release has its own URL.
 * Nothing is written on rewind.
 */
package com.ralsarex.webframework.tapestry.components.form;

import com.ralsarex.webframework.tapestry.BaseContext;
import com.ralsarex.webframework.tapestry.components.BaseComponent;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class Script extends BaseComponent {

    public abstract String getSrc();

    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        boolean rewinding = cycle.isRewinding();

        if (!rewinding) {
            BaseContext ctx = (BaseContext) getPage().getVisit();
            String src = getSrc();
            String releaseNo = ctx.getReleaseNo();

            // src must contain a dot here; for example, scripts/app.js with release 12 becomes
            // scripts/app_12.js.
            if (ctx.isProductMode() && releaseNo != null) {
                src = new StringBuffer().append(
                        src.substring(0, src.lastIndexOf("."))).append("_").append(
                        releaseNo).append(src.substring(src.lastIndexOf("."))).toString();
            }

            writer.begin("script");
            writer.attribute("src", src);
            renderInformalParameters(writer, cycle);
            writer.end();
            writer.println();
        }
    }
}
