/*
 * Renders a numeric text input whose bound value is held in units scale times smaller than what
 * the user sees. On the form's rewind it reads the typed amount back in those units. When
 * rendering, the value, min and max are each divided by scale and formatted through
 * common.formatDecimal with the format parameter, and a negative value is shown in red. The field
 * must sit inside a Body, and any failure, including a missing Body, is passed to common.error.
 */
package com.ralsarex.webframework.tapestry.components.form;

import com.ralsarex.webframework.tapestry.components.BaseFormComponent;

import java.math.BigDecimal;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IForm;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;
import org.apache.tapestry.html.Body;

public abstract class MoneyField extends BaseFormComponent {
    public abstract String getValue();
    
    public abstract void setValue(String value);
    
    public abstract String getFormat();

    public abstract int getScale();

    public abstract String getMin();

    public abstract String getMax();
    
    public abstract boolean isDisabled();
    
    public abstract boolean isReadOnly();
    
    public abstract String getFieldName();

    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        IForm form = getForm(cycle);
        // Without a fieldName the form hands out an element id. This runs on both the render and
        // rewind passes, so the submitted parameter is read under the same name it was written
        // with.
        String name = (getFieldName() == null) ? form.getElementId(this) : getFieldName();
        boolean disabled = isDisabled();
        boolean readOnly = isReadOnly();

        try {
            if (!cycle.isRewinding()) {
                Body body = Body.get(cycle);

                if (body == null)
                    throw new ApplicationRuntimeException(Tapestry.format("must-be-contained-by-body", "MoneyField"));

                String value = getValue();
                String format = getFormat();
                int scale = getScale();
                String min = getMin();
                String max = getMax();

                writer.beginEmpty("input");
                writer.attribute("type", "text");
                writer.attribute("datatype", "numeric");
                writer.attribute("id", name);
                writer.attribute("name", name);
                writer.attribute("format", format);
                writer.attribute("scale", scale);
                if (value != null && !"".equals(value)) {
                    // Example: value 12345 with scale 100 is shown as 123.45 in the layout that
                    // format gives. The red style depends on the stored string starting with a
                    // minus sign, not on the formatted text.
                    writer.attribute("value",this.common.formatDecimal(format, Double.parseDouble(value) / scale));
                    if(value.startsWith("-"))
                        writer.attribute("style","color:red;");
                }
                if (min != null && !"".equals(min))
                    writer.attribute("min",this.common.formatDecimal(format, Double.parseDouble(min) / scale));
                if (max != null && !"".equals(max))
                    writer.attribute("max",this.common.formatDecimal(format, Double.parseDouble(max) / scale));
                if (disabled)
                    writer.attribute("disabled", "disabled");
                if (readOnly)
                    writer.attribute("readOnly", "readOnly");
                
                renderInformalParameters(writer, cycle);
            }

            // Disabled fields are not read back, since browsers do not submit disabled inputs. An
            // empty parameter leaves the bound value as it was.
            if (form.isRewinding()) {
                if (!disabled) {
                    // Example: 1.50 typed with scale 100 gives 150.00. stripTrailingZeros turns
                    // that into 1.5E+2, and toPlainString returns 150.
                    String value = cycle.getRequestContext().getParameter(name);
                    // the typed amount is value / scale: taken back in the value's unit
                    if (value != null && !"".equals(value))
                        setValue(new BigDecimal(value).multiply(new BigDecimal(getScale())).stripTrailingZeros().toPlainString());
                }
            }
        } catch (Exception e) {
            common.error(e);
        }
    }
}
