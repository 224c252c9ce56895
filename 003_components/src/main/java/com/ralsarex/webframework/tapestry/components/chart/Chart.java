package com.ralsarex.webframework.tapestry.components.chart;

import com.ralsarex.webframework.tapestry.components.BaseComponent;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class Chart extends BaseComponent {

    public abstract String getPageName();

    public abstract String getListener();

    public abstract Object getSource();

    public abstract String getParameters();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract String getWadesrc();

    public abstract String getWadealt();

    // -----------------------------------------------------------------------
    // Protected Methods
    // -----------------------------------------------------------------------

    protected void renderComponent(final IMarkupWriter writer, final IRequestCycle cycle) {
        // During rewind nothing is written; the image only appears on the render pass.
        if (cycle.isRewinding()) {
            return;
        }
        try {
            getPageName();
            getListener();
            final String wadesrc = getWadesrc();
            final String wadealt = getWadealt();
            getSource();
            final int width = getWidth();
            final int height = getHeight();
            // Width and height are given a "px" suffix, so a width of 300 renders as
            // width="300px".
            writer.beginEmpty("img");
            writer.attribute("src", wadesrc);
            writer.attribute("alt", wadealt);
            writer.attribute("width", String.valueOf(width) + "px");
            writer.attribute("height", String.valueOf(height) + "px");
            renderInformalParameters(writer, cycle);
        } catch (final Exception ex) {
            // Exceptions from reading parameters or writing are passed to common.error and not
            // rethrown, so the img tag may be left partly written.
            common.error(ex);
        }
    }

}
