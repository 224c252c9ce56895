/*
 * Renders a form field as a textarea for editing plus a div that shows the same value as HTML, and
 * on form rewind copies the submitted text back into the value property. On render it registers
 * editor.js and, for editable fields, an addEditor call on the enclosing Body, so the component
 * must sit inside a Body. The element name is worked out the same way on both passes, so the id
 * written out is the parameter read back.
 */
package com.ralsarex.webframework.tapestry.components.editor;

import com.ralsarex.webframework.tapestry.components.BaseFormComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IForm;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.IResourceLocation;
import org.apache.tapestry.Tapestry;
import org.apache.tapestry.html.Body;
import org.apache.tapestry.resource.ClasspathResourceLocation;
import org.apache.tapestry.util.DefaultResourceResolver;

/**
 * 编辑器组件
 */
public abstract class Editor extends BaseFormComponent
{

	/**
	 * 编辑区域的内容
	 * 
	 * @return 内容
	 */
	public abstract String getValue();

	/**
	 * 编辑区域的内容
	 * 
	 * @param content
	 *            内容
	 */
	public abstract void setValue(String content);

	/**
	 * 是否只显示
	 * 
	 * @return 是否显示
	 */
	public abstract boolean isDisabled();

	/**
	 * 是否只读
	 * 
	 * @return 是否只读
	 */
	public abstract boolean isReadOnly();

	/**
	 * 编辑区域的长度
	 * 
	 * @return 长度
	 */
	public abstract String getWidth();

	/**
	 * 编辑区域的样式表
	 * 
	 * @return 样式表
	 */
	public abstract String getStylesheet();

	/**
	 * 编辑器的实际名称
	 * 
	 * @return 名称
	 */
	public abstract String getFieldName();

	/**
	 * 编辑器组件显示
	 */
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
	{
		IForm form = getForm(cycle);

		// Uses the explicit field name when one is given, otherwise the id the form allocates for
		// this component; the same name serves as the textarea id, the request parameter and the
		// div id suffix.
		String name = getFieldName() == null ? form.getElementId(this) : getFieldName();

		boolean disabled = isDisabled();
		boolean readOnly = isReadOnly();
		// Editable only when neither flag is set, e.g. readOnly true hides the textarea, shows the
		// div and skips the init script.
		boolean forEdit = !disabled && !readOnly;

		boolean rewind = cycle.isRewinding();

		if (!rewind)
		{
			IResourceLocation location = new ClasspathResourceLocation(
					new DefaultResourceResolver(),
					"/com/ralsarex/webframework/tapestry/components/editor/editor.js");

			// The script and init call are registered on the Body, so without one the component
			// fails rather than render an editor that is never set up.
			Body body = Body.get(cycle);
			if (body == null)
				throw new ApplicationRuntimeException(Tapestry.format("must-be-contained-by-body",
						"Editor"));
			body.addExternalScript(location);

			String value = getValue();

			String width = getWidth();
			String stylesheet = getStylesheet();

			writer.begin("textarea");
			writer.attribute("id", name);
			writer.attribute("name", name);
			// An empty display value shows the element; the div below uses the opposite choice, so
			// exactly one of the two is visible.
			writer.attribute("style", "display:" + (forEdit ? "" : "none"));
			if (disabled)
			{
				writer.attribute("disabled", "disabled");
			}
			if (readOnly)
			{
				writer.attribute("readOnly", "readOnly");
			}
			renderInformalParameters(writer, cycle);

			// print escapes the value inside the textarea, while the div uses printRaw so stored
			// markup shows as formatted HTML.
			if (value != null)
				writer.print(value);
			writer.end();

			writer.begin("div");
			writer.attribute("id", "EDITOR_DIV_" + name);
			writer.attribute("style", "display:" + (forEdit ? "none" : "")
					+ ";border: 1px solid #ccc;");
			renderInformalParameters(writer, cycle);
			if (value != null)
				writer.printRaw(value);
			writer.end();

			if (forEdit)
			{
				// For name "content", width "600" and no stylesheet this gives
				// addEditor('content', '600'); with stylesheet "a.css" a third argument 'a.css' is
				// added.
				String initscript = "addEditor('" + name + "', '" + width
						+ "'"
						+ (stylesheet == null || "".equals(stylesheet) ? "" : ", '" + stylesheet
								+ "'") + ");";
				body.addInitializationScript(initscript);
			}
		}

		if (form.isRewinding())
		{
			// Browsers do not submit disabled controls, so the current value is kept.
			if (disabled)
				return;

			String value = cycle.getRequestContext().getParameter(name);
			// A missing or empty parameter leaves the previous value in place rather than clearing
			// it.
			if (value == null || "".equals(value))
				return;

			// 页面回传内容放在value中
			setValue(value);
		}
	}

}
