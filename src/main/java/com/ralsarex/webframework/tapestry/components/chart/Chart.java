/*
 * Renders an empty img tag. Its src is either the given wadesrc or a page URL built from the page
 * name, the listener and parameters, with the source data converted into extra parameters.
 */
package com.ralsarex.webframework.tapestry.components.chart;

import com.ralsarex.webframework.tapestry.components.BaseComponent;
import com.ralsarex.webframework.tapestry.components.util.UtilFactory;
import com.ralsarex.webframework.tapestry.util.BaseUtil;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * 图表组件
 */
public abstract class Chart extends BaseComponent
{
	/**
	 * 图表页名称
	 * 
	 * @return 图表页名称
	 */
	public abstract String getPageName();

	/**
	 * 图表页Listener名称
	 * 
	 * @return 图表页Listener名称
	 */
	public abstract String getListener();

	/**
	 * 图表所需要的源数据
	 * 
	 * @return 图表所需要的源数据
	 */
	public abstract Object getSource();

	/**
	 * 传入图表页参数
	 * 
	 * @return 参数
	 */
	public abstract String getParameters();

	/**
	 * 图表宽度
	 * 
	 * @return 宽度
	 */
	public abstract int getWidth();

	/**
	 * 图表高度
	 * 
	 * @return 高度
	 */
	public abstract int getHeight();

	/**
	 * 图片地址,给出时直接作为img的src
	 * 
	 * @return 图片地址
	 */
	public abstract String getWadesrc();

	/**
	 * 图片说明
	 * 
	 * @return img的alt
	 */
	public abstract String getWadealt();

	/**
	 * 显示组件
	 */
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
	{
		boolean rewind = cycle.isRewinding();
		// Nothing is written while the cycle rewinds a form; the image renders only in the normal
		// render pass.
		if (rewind)
			return;
		try
		{
			String pageName = getPageName();
			String listener = getListener();
			Object data = getSource();
			// A null parameter string counts as empty, and the parameters derived from the source
			// data are appended after it.
			String parameters = (getParameters() == null ? "" : getParameters())
					+ UtilFactory.getParameters(data);

			int width = getWidth();
			int height = getHeight();
			writer.beginEmpty("img");
			String wadesrc = getWadesrc();
			// A given wadesrc wins, and the page URL is used only when wadesrc is null.
			writer.attribute("src", wadesrc != null ? wadesrc : BaseUtil.getPageUrl(pageName, listener, parameters));
			if (getWadealt() != null)
				writer.attribute("alt", getWadealt());
			// A width of 0 means full width ("100%"). Height has no such rule, so a height of 0
			// gives "0px".
			writer.attribute("width", width == 0 ? "100%" : width + "px");
			writer.attribute("height", height + "px");
			renderInformalParameters(writer, cycle);
		}catch(Exception e)
		{
			// Exceptions are caught and passed to common.error, because renderComponent declares
			// no checked exceptions.
			common.error(e);
		}
	}
}
