/*
 * Renders a Tapestry component as one of several HTML elements (an anchor, an iframe, a frame or
 * an input) that carries a "parameters" attribute built from the bound source and columns. The
 * bound type picks the element, and the other bindings add title, value, icon, onclick and
 * subsystem attributes. Subsystem attributes appear only when a property lookup on the inherited
 * common helper finds an address for the bound subsys. Any exception during rendering is passed to
 * common.error rather than thrown, so a failure can leave partial markup.
 */
package com.ralsarex.webframework.tapestry.components.form;

import com.ralsarex.webframework.tapestry.components.BaseComponent;
import com.ralsarex.webframework.tapestry.components.util.UtilFactory;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * Abstract because each getter is a component binding that the framework supplies.
 */
public abstract class PageRedirect extends BaseComponent {

    // -----------------------------------------------------------------------
    // Constants
    // -----------------------------------------------------------------------

    /**
     * href redirect type
     */
    private final static String REDIRECT_TYPE_HREF = "a";

    /**
     * iframe redirect type
     */
    private final static String REDIRECT_TYPE_IFRAME = "iframe";

    /**
     * frame redirect type
     */
    private final static String REDIRECT_TYPE_FRAME = "frame";

    /**
     * button redirect type
     */
    private final static String REDIRECT_TYPE_BUTTON = "button";

    /**
     * submit redirect type
     */
    private final static String REDIRECT_TYPE_SUBMIT = "submit";

    /**
     * image redirect type
     */
    private final static String REDIRECT_TYPE_IMAGE = "image";

    /**
     * checkbox redirect type
     */
    private final static String REDIRECT_TYPE_CHECKBOX = "checkbox";

    /**
     * radio redirect type
     */
    private final static String REDIRECT_TYPE_RADIO = "radio";

    /**
     * text redirect type
     */
    private final static String REDIRECT_TYPE_TEXT = "text";

    // -----------------------------------------------------------------------
    // Public Abstract Methods
    // -----------------------------------------------------------------------

    /**
     * value
     */
    public abstract String getValue();

    /**
     * redirect type
     */
    public abstract String getType();

    /**
     * source
     */
    public abstract Object getSource();

    /**
     * columns
     */
    public abstract Object getColumns();

    /**
     * icon
     */
    public abstract String getIcon();

    /**
     * onclick
     */
    public abstract String getOnclick();

    /**
     * subsys
     */
    public abstract String getSubsys();

    /**
     * title
     */
    public abstract String getTitle();

    /**
     * column count used when printing the value
     */
    public abstract int getCols();

    /**
     * is disabled
     */
    public abstract boolean isDisabled();

    /**
     * is display
     */
    public abstract boolean isDisplay();

    /**
     * is raw
     */
    public abstract boolean isRaw();

    // -----------------------------------------------------------------------
    // Protected Methods
    // -----------------------------------------------------------------------

    protected void renderComponent(final IMarkupWriter writer, final IRequestCycle cycle) {
        // No markup is written during a form rewind, so the bindings are read only on the render
        // pass.
        if (cycle.isRewinding()) {
            return;
        }
        final boolean disabled = isDisabled();
        final boolean display = isDisplay();
        // A true display binding ends rendering here, so nothing at all is written for that
        // component.
        if (display) {
            return;
        }
        final String value = getValue();
        String type = getType();
        final Object source = getSource();
        final Object columns = getColumns();
        final String icon = getIcon();
        final String onclick = getOnclick();
        final String subsys = getSubsys();
        final String title = getTitle();
        final boolean raw = isRaw();
        final int cols = getCols();
        // A null type falls back to the anchor form, and lowercasing makes matching
        // case-insensitive; for example "IFRAME" becomes "iframe" and takes the iframe branch.
        if (type == null) {
            type = REDIRECT_TYPE_HREF;
        }
        type = type.toLowerCase();
        try {
            // The parameters string is built once and written onto whichever element is chosen.
            final String params = UtilFactory.getParameters(source, columns);
            // The address is looked up under the key "subsys/<subsys>/addr"; when the lookup
            // returns null, neither the subsyscode nor the subsysaddr attribute is written.
            String subsysaddr = subsys == null ? null : common.getProperty("subsys/" + subsys + "/addr");
            if (REDIRECT_TYPE_HREF.equals(type)) {
                // When disabled, no anchor or image is opened, and the value is still printed
                // below as plain text.
                if (!disabled) {
                    writer.begin("a");
                    writer.attribute("href", "javascript:void(0)");
                    writer.attribute("parameters", params);
                    // The title falls back to the value; with title null and value "Edit", the
                    // title attribute is "Edit".
                    writer.attribute("title", title == null ? value : title);
                    if (value != null) {
                        // The raw binding chooses between writing the value unescaped and escaping
                        // it through the writer.
                        if (raw) {
                            writer.attributeRaw("value", value);
                        } else {
                            writer.attribute("value", value);
                        }
                    }
                    if (subsysaddr != null) {
                        writer.attribute("subsyscode", subsys);
                        writer.attribute("subsysaddr", subsysaddr);
                    }
                    if (onclick != null) {
                        writer.attribute("onclick", onclick);
                    }
                    // Informal parameters go onto the anchor here and, when an icon is set, onto
                    // the image as well.
                    renderInformalParameters(writer, cycle);
                    if (icon != null) {
                        writer.beginEmpty("img");
                        writer.attribute("src", icon);
                        writer.attribute("class", "c_imgtop_3");
                        writer.attribute("border", 0);
                        // The alt text uses the same title-or-value fallback and is skipped only
                        // when both are null.
                        if (value != null || title != null) {
                            writer.attribute("alt", title == null ? value : title);
                        }
                        renderInformalParameters(writer, cycle);
                    }
                }
                // The body text is the value passed through UtilFactory.getPartStr together with
                // the cols binding, written raw or escaped in the same way as the attribute.
                if (value != null) {
                    if (raw) {
                        writer.printRaw(UtilFactory.getPartStr(value, cols));
                    } else {
                        writer.print(UtilFactory.getPartStr(value, cols));
                    }
                }
                System.out.println("*******************************************************");
                // the anchor element is only opened when not disabled
                if (!disabled) {
                    // The image was opened with beginEmpty, so this end() closes the anchor that
                    // was opened above.
                    writer.end();
                }
            } else if (REDIRECT_TYPE_IFRAME.equals(type)) {
                // The iframe is opened and closed with nothing inside, and it ignores value,
                // title, icon, onclick and disabled.
                writer.begin("iframe");
                writer.attribute("parameters", params);
                if (subsysaddr != null) {
                    writer.attribute("subsyscode", subsys);
                    writer.attribute("subsysaddr", subsysaddr);
                }
                renderInformalParameters(writer, cycle);
                writer.end();
            } else if (REDIRECT_TYPE_FRAME.equals(type)) {
                // The frame is written as an empty element, so no end() call follows it.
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
                // Only button and submit inputs get a value attribute; the other input types
                // render without one.
                if (REDIRECT_TYPE_BUTTON.equals(type)
                        || REDIRECT_TYPE_SUBMIT.equals(type)) {
                    if (raw) {
                        writer.attributeRaw("value", value);
                    } else {
                        writer.attribute("value", value);
                    }
                }
                if (disabled) {
                    writer.attribute("disabled", "disabled");
                }
                if (display) {
                    writer.attribute("style", "display:none");
                }
                // A disabled input gets the disabled attribute and loses its onclick handler.
                if (!disabled && onclick != null) {
                    writer.attribute("onclick", onclick);
                }
                renderInformalParameters(writer, cycle);
            }
        } catch (final Exception ex) {
            // Errors are reported through the inherited common helper instead of being passed up
            // to the request cycle.
            common.error(ex);
        }
    }

    /**
     * Returns true for the six lowercase type names that render as an input element: button,
     * submit, image, checkbox, radio and text.
     */
    private boolean isInputField(final String type) {
        if (REDIRECT_TYPE_BUTTON.equals(type)
                || REDIRECT_TYPE_SUBMIT.equals(type)
                || REDIRECT_TYPE_IMAGE.equals(type)
                || REDIRECT_TYPE_CHECKBOX.equals(type)
                || REDIRECT_TYPE_RADIO.equals(type)
                || REDIRECT_TYPE_TEXT.equals(type)) {
            return true;
        }
        return false;
    }

}
