package com.ralsarex.webframework.tapestry.components.form;

import com.ralsarex.webframework.tapestry.components.BaseComponent;
import com.ralsarex.webframework.tapestry.components.util.UtilFactory;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class PageRedirect extends BaseComponent {

    private static final String REDIRECT_TYPE_HREF = "a";

    private static final String REDIRECT_TYPE_IFRAME = "iframe";

    private static final String REDIRECT_TYPE_FRAME = "frame";

    private static final String REDIRECT_TYPE_BUTTON = "button";

    private static final String REDIRECT_TYPE_SUBMIT = "submit";

    private static final String REDIRECT_TYPE_IMAGE = "image";

    private static final String REDIRECT_TYPE_CHECKBOX = "checkbox";

    private static final String REDIRECT_TYPE_RADIO = "radio";

    private static final String REDIRECT_TYPE_TEXT = "text";

    public abstract String getValue();

    public abstract String getType();

    public abstract Object getSource();

    public abstract Object getColumns();

    public abstract String getIcon();

    public abstract String getOnclick();

    public abstract String getSubsys();

    public abstract String getTitle();

    public abstract int getCols();

    public abstract boolean isDisabled();

    public abstract boolean isDisplay();

    public abstract boolean isRaw();

    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (cycle.isRewinding())
            return;

        boolean disabled = isDisabled();
        boolean display = isDisplay();

        if (display)
            return;

        String value = getValue();
        String type = getType();
        Object source = getSource();
        Object columns = getColumns();
        String icon = getIcon();
        String onclick = getOnclick();
        String subsys = getSubsys();
        String title = getTitle();
        boolean raw = isRaw();
        int cols = getCols();

        if (type == null)
            type = REDIRECT_TYPE_HREF;

        type = type.toLowerCase();

        try {
            String params = UtilFactory.getParameters(source, columns);
            String subsysaddr = (subsys == null) ? null : common.getProperty(new StringBuffer().append("subsys/").append(subsys).append("/addr").toString());

            if (REDIRECT_TYPE_HREF.equals(type)) {
                if (!disabled) {
                    writer.begin("a");
                    writer.attribute("href", "javascript:void(0)");
                    writer.attribute("parameters", params);
                    writer.attribute("title", (title == null) ? value : title);
                    if (value != null)
                        if (raw) {
                            writer.attributeRaw("value", value);
                        } else {
                            writer.attribute("value", value);
                        }
                    if (subsysaddr != null) {
                        writer.attribute("subsyscode", subsys);
                        writer.attribute("subsysaddr", subsysaddr);
                    }
                    if (onclick != null) 
                        writer.attribute("onclick", onclick);
                    renderInformalParameters(writer, cycle);

                    if (icon != null) {
                        writer.beginEmpty("img");
                        writer.attribute("src", icon);
                        writer.attribute("class", "c_imgtop_3");
                        writer.attribute("border", 0);
                        if (value != null || title != null)
                            writer.attribute("alt", (title == null) ? value : title);
                        renderInformalParameters(writer, cycle);
                    }
                }

                if (value != null) {
                    if (raw) {
                        writer.printRaw(UtilFactory.getPartStr(value, cols));
                    } else {
                        writer.print(UtilFactory.getPartStr(value, cols));
                    }
                }

                if (!disabled)
                    writer.end();
            } else if (REDIRECT_TYPE_IFRAME.equals(type)) {
                writer.begin("iframe");
                writer.attribute("parameters", params);
                if (subsysaddr != null) {
                    writer.attribute("subsyscode", subsys);
                    writer.attribute("subsysaddr", subsysaddr);
                }
                renderInformalParameters(writer, cycle);
                writer.end();
            } else if (REDIRECT_TYPE_FRAME.equals(type)) {
                writer.beginEmpty("frame");
                writer.attribute("parameters", params);
                if (subsysaddr != null) {
                    writer.attribute("subsyscode", subsys);
                    writer.attribute("subsysaddr", subsysaddr);
                }
                renderInformalParameters(writer, cycle);
            } else if (isInputField(type)) {
                writer.beginEmpty("input");
                writer.attribute("type", type);
                writer.attribute("parameters", params);
                if (subsysaddr != null) {
                    writer.attribute("subsyscode", subsys);
                    writer.attribute("subsysaddr", subsysaddr);
                }
                if ((REDIRECT_TYPE_BUTTON.equals(type)) || (REDIRECT_TYPE_SUBMIT.equals(type))) {
                    if (raw) {
                        writer.attributeRaw("value", value);
                    } else {
                        writer.attribute("value", value);
                    }
                }
                if (disabled)
                    writer.attribute("disabled", "disabled");
                if (display)
                    writer.attribute("style", "display:none");
                if (!disabled && onclick != null)
                    writer.attribute("onclick", onclick);
                renderInformalParameters(writer, cycle);
            }
        } catch (Exception e) {
            common.error(e);
        }
    }

    private boolean isInputField(String type) {
        return (REDIRECT_TYPE_BUTTON.equals(type)) || (REDIRECT_TYPE_SUBMIT.equals(type)) || (REDIRECT_TYPE_IMAGE.equals(type)) ||
               (REDIRECT_TYPE_CHECKBOX.equals(type)) || (REDIRECT_TYPE_RADIO.equals(type)) || (REDIRECT_TYPE_TEXT.equals(type));
    }
}
