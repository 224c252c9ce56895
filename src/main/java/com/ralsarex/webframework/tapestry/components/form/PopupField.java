/*
 * Renders a read-only text input with the display text, a hidden input with the selected value,
 * and, when the field is neither disabled nor read-only, an image carrying the popup's parameters
 * and onclick action. The two inputs point at each other through their fieldName and textName
 * attributes, and on the form's rewind the submitted value and text are read back under those
 * names. When no field name is given, one is generated for each render and cleared at the end of
 * the pass, so repeated renders, such as inside a loop, each get a fresh element id.
 */
package com.ralsarex.webframework.tapestry.components.form;

import com.ralsarex.webframework.tapestry.components.BaseFormComponent;
import com.ralsarex.webframework.tapestry.components.util.UtilFactory;

import org.apache.tapestry.IForm;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class PopupField extends BaseFormComponent {
    public abstract String getText();

    public abstract void setText(String text);

    public abstract String getValue();

    public abstract void setValue(String value);

    public abstract String getAction();

    public abstract void setAction(String action);

    public abstract String getTextName();

    public abstract Object getSource();

    public abstract Object getColumns();

    public abstract String getSubsys();

    public abstract boolean isDisabled();

    public abstract void setDisabled(boolean disabled);

    public abstract boolean isReadOnly();

    public abstract void setReadOnly(boolean readOnly);

    public abstract String getFieldName();

    public abstract void setFieldName(String fieldName);

    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        IForm form = getForm(cycle);
        String fieldName = getFieldName();
        // The generated name is stored through setFieldName so that getTextNameByField and the
        // rewind block below use the same name. It is reset to null at the end of renderComponent.
        if (fieldName == null) {
            fieldName = (getFieldName() == null) ? form.getElementId(this) : getFieldName();
            setFieldName(fieldName);
        }
        String textName = getTextNameByField(fieldName);
        Object source = getSource();
        Object columns = getColumns();
        String subsys = getSubsys();
        boolean disabled = isDisabled();
        boolean readOnly = isReadOnly();

        if (!cycle.isRewinding()) {
            String value = getValue();
            String text = getText();
            String action = getAction();

            try {
                // UtilFactory builds the parameters from source and columns, and they are written
                // with attributeRaw, so they appear in the image tag without encoding.
                String params = UtilFactory.getParameters(source, columns);
                // The subsystem address is looked up under subsys/<code>/addr, and the code and
                // address attributes are written only when that lookup returns non-null.
                String subsysaddr = (subsys == null) ? null : common.getProperty(new StringBuffer().append("subsys/").append(subsys).append(
                        "/addr").toString());

                writer.beginEmpty("input");
                writer.attribute("type", "text");
                writer.attribute("id", textName);
                writer.attribute("name", textName);
                writer.attribute("fieldName", fieldName);
                // The text box is always marked read-only, whatever the readOnly parameter says;
                // that parameter only controls whether the image is written.
                writer.attribute("readOnly", "readOnly");
                if (text != null)
                    writer.attribute("value", text);
                if (disabled)
                    writer.attribute("disabled", "disabled");
                renderInformalParameters(writer, cycle);

                writer.beginEmpty("input");
                writer.attribute("type", "hidden");
                writer.attribute("id", fieldName);
                writer.attribute("name", fieldName);
                writer.attribute("textName", textName);
                if (value != null)
                    writer.attribute("value", value);
                renderInformalParameters(writer, cycle);

                if (!disabled && !readOnly) {
                    writer.beginEmpty("img");
                    writer.attribute("id", new StringBuffer().append("POP_IMG_").append(fieldName).toString());
                    writer.attribute("fieldName", fieldName);
                    writer.attribute("textName", textName);
                    writer.attribute("src", "component/images/direarr.gif");
                    writer.attribute("border", 0);
                    writer.attribute("class", "c_imgtop_3");
                    writer.attributeRaw("parameters", params);
                    if (subsysaddr != null) {
                        writer.attribute("subsyscode", subsys);
                        writer.attribute("subsysaddr", subsysaddr);
                    }
                    if (action != null)
                        writer.attribute("onclick", action);
                }
            } catch (Exception e) {
                common.error(e);
            }
        }

        if (form.isRewinding()) {
            if (!disabled) {
                String value = cycle.getRequestContext().getParameter(fieldName);
                String text = cycle.getRequestContext().getParameter(textName);
                // Only non-empty submitted values overwrite the bound properties, so an empty
                // value or text leaves the earlier one in place.
                if (value != null && !"".equals(value))
                    setValue(value);
                if (text != null && !"".equals(text))
                    setText(text);
            }
        }

        setFieldName(null);
    }

    /**
     * Uses the textName parameter when it is set, otherwise POP_ plus the field name; for example,
     * field dept gives POP_dept.
     */
    protected String getTextNameByField(String fieldName) {
        String textName = getTextName();
        if (textName == null)
            textName = new StringBuffer().append("POP_").append(fieldName).toString();
        return textName;
    }

    /**
     * After a render pass the generated field name and the display text are cleared, while on a
     * rewind pass they are kept.
     */
    protected void cleanupAfterRender(IRequestCycle cycle) {
        super.cleanupAfterRender(cycle);

        if (!cycle.isRewinding()) {
            setFieldName(null);
            setText(null);
        }
    }
}
