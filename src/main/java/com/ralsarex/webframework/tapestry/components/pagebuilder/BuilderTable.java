/*
 * Renders a configured data table as HTML. renderTable takes the first layout from builderLayouts
 * and may wrap the table in nested divs. It then writes a header row from the layout's _components
 * list and a body that is either read-only from getSource or editable. In list mode each row sets
 * _value and _index, which getValue and getIndex expose only while _rendering is true, and pushes
 * them into the index and value bindings before the row's child components render. In edit mode
 * each row value is squeezed into a hidden input on first render and rebuilt on rewind from the
 * parameters submitted under the same element id, so both passes walk rows in the same order.
 */
package com.ralsarex.webframework.tapestry.components.pagebuilder;

import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectStreamClass;
import java.util.Base64;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IActionListener;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IComponent;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;
import org.apache.tapestry.request.RequestContext;
import org.apache.tapestry.util.io.DataSqueezer;
import org.apache.tapestry.util.io.ResolvingObjectInputStream;

/**
 * 列表组件.
 * 
 */
public abstract class BuilderTable extends BuilderComponent
{
	protected static final String _css_table_overflow_wrapper = "c_tableOverflowWrapper";

	protected static final String _css_table_overflow_body = "c_tableOverflowBody";

	protected static final String _css_table_overflow = "c_tableOverflow";

	protected static final String _css_table = "c_table";

	/**
	 * Even rows get this empty class and odd rows get "odd", so row 0 gets "" and row 1 gets
	 * "odd".
	 */
	protected static final String _css_table_roweven = "";

	protected static final String _css_table_rowold = "odd";

	/**
	 * Current row while list rendering runs; reset to null before and after the loop.
	 */
	private IData _value;

	private int _index;

	/**
	 * True only inside renderTabBodyList's loop; getValue and getIndex throw whenever it is false,
	 * including throughout edit mode.
	 */
	private boolean _rendering;

	/**
	 * 数据源.
	 * 
	 * @return
	 */
	public abstract IDataset getSource();

	/**
	 * 获得可编辑.
	 * 
	 * @return
	 */
	public abstract boolean getEdit();

	/**
	 * 滚动条.
	 * 
	 * @return
	 */
	public abstract boolean getScroll();

	/**
	 * 简单表格，没有表体·
	 * 
	 * @return
	 */
	public abstract boolean getSimple();

	/**
	 * 表格名称.
	 * 
	 * @return
	 */
	public abstract String getTableName();

	/**
	 * 表体高度.
	 * 
	 * @return
	 */
	public abstract String getHeadHight();

	/**
	 * 事件容器.
	 * 
	 * @return
	 */
	public abstract IActionListener getListener();

	/**
	 * 数值容器.
	 * 
	 * @return
	 */
	public abstract IBinding getValueBinding();

	/**
	 * 行号容器.
	 * 
	 * @return
	 */
	public abstract IBinding getIndexBinding();

	/**
	 * 数据源容器.
	 * 
	 * @return
	 */
	public abstract IBinding getSourceBinding();

	/**
	 * 生成组件.
	 */
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
	{
		// Any exception from table rendering is passed to common.error and not rethrown, so the
		// page keeps rendering after a failed table.
		try
		{
			renderTable(writer, cycle);
		}
		catch (Exception e)
		{
			common.error(e);
		}
	}

	/**
	 * 生成表格.
	 * 
	 * @param writer
	 * @param cycle
	 * @throws Exception
	 */
	protected void renderTable(IMarkupWriter writer, IRequestCycle cycle) throws Exception
	{
		// 生成配置资源
		IData layouts = builderLayouts();
		// With no layouts, or an empty set, nothing is written, not even the wrapper divs.
		if (layouts == null)
		{
			return;
		}
		if (layouts.getNames().length <= 0)
		{
			return;
		}
		// Only the first named layout is used; any further layouts are ignored.
		IData layout = (IData) layouts.get(layouts.getNames()[0]);
		// 生成table标签
		writerBeginLayout(writer, layout);
		// 开始table
		writer.begin("table");
		writer.attribute("id", layout.getString("name", ""));
		// Every layout entry except the listed configuration keys is copied onto the table tag as
		// an attribute, including "name", which also supplied the id.
		String[] names = layout.getNames();
		for (int i = 0; i < names.length; i++)
		{
			// 不是需要自定义的属性
			if (!names[i].equals("aclinic") && !names[i].equals("columns")
					&& !names[i].equals("_components") && !names[i].equals("datatype")
					&& !names[i].equals("nullable") && !names[i].equals("_layouts")
					&& !names[i].equals("_type") && !names[i].equals("layout"))
				writer.attribute(names[i], layout.getString(names[i], ""));
		}
		// 输出标题
		renderTabHeads(writer, cycle, layout);
		// 输出列数据 (生成新的组件,处理逻辑事务); 可编辑表格提交时从表单取回行
		if (this.getSource() != null || (this.getEdit() && cycle.isRewinding()))
		{
			// The body is rendered when a source exists, or for an editable table during rewind,
			// because then rows come from the submitted form instead of the source.
			if (!this.getEdit())
				renderTabBodyList(writer, cycle, layout);
			else
				renderTabBodyEdit(writer, cycle, layout);
		}
		// 关闭表格
		writer.end("table");
		writer.println();
		writerEndLayout(writer);
	}

	/**
	 * 表头.
	 * 
	 * @param writer
	 * @param cycle
	 * @param layout
	 * @throws Exception
	 */
	protected void renderTabHeads(IMarkupWriter writer, IRequestCycle cycle, IData layout)
			throws Exception
	{
		// thead
		writer.begin("thead");
		writer.println();
		// tr
		writer.begin("tr");
		writer.println();
		IDataset components = (IDataset) layout.get("_components");
		if (components == null && getPreview())
			return;
		for (int i = 0; i < components.size(); i++)
		{
			IData component = (IData) components.get(i);
			// A component without jwcid falls back to the literal "name", and its header text
			// falls back to the component name.
			String name = component.getString("jwcid", "name");
			String desc = component.getString("desc", getComponentName(name));
			// Type is upper-cased before comparison, so any case of "hidden" hides the column and
			// an unconfigured (empty) type gets no header.
			String type = getComponentType(name).toUpperCase();
			// 如果配置资源没有配置类型，或者为隐藏属性，就不显示(组件直接删除spec的信息,作为页面的注释)
			if ("".equals(type) || "HIDDEN".equals(type))
				continue;
			// 如果为checkBox 产生的全选
			if ("CHECKBOX".equals(type))
				this.writerCheckBox(writer, name);
			else
			{
				// 生成TH标签
				writer.begin("th");
				// The header id is the part before the first '@', so "userName@TextField" gives
				// "userName"; a name without '@' is used whole.
				writer.attribute("id", name.indexOf("@") == -1 ? name : name.substring(0, name
						.indexOf("@")));
				// 主要是td的属性
				String[] names = component.getNames();
				// Every entry of the component config, jwcid and desc included, is copied as a th
				// attribute.
				for (int j = 0; j < names.length; j++)
				{
					String th_name = names[j];
					writer.attribute(th_name, component.getString(th_name));
				}
				writer.printRaw(desc);
				writer.end("th");
			}
		}
		writer.end("tr");
		writer.println();
		writer.end("thead");
		writer.println();
	}

	/**
	 * 生成直接显示数据的内容.
	 * 
	 * @param writer
	 * @param cycle
	 * @param layout
	 * @throws Exception
	 */
	protected void renderTabBodyList(IMarkupWriter writer, IRequestCycle cycle, IData layout)
			throws Exception
	{
		// 打开首标签
		writer.begin("tbody");
		writer.println();
		// 渲染列
		_rendering = true;
		// Row state is reset before the loop so the bindings and getters start from row 0.
		_value = null;
		_index = 0;
		// The source size is read again on each pass through getSource.
		while (_index < getSource().size())
		{
			// Bindings are set before renderComponents so child components bound to value or index
			// see the current row.
			IBinding indexBinding = getIndexBinding();
			IBinding valueBinding = getValueBinding();
			_value = (IData) getSource().get(_index);
			if (indexBinding != null)
				indexBinding.setInt(_index);
			if (valueBinding != null)
				valueBinding.setObject(_value);
			// 生成TR标签
			writer.begin("tr");
			// 序号
			writer.attribute("index", _index);
			// Example: _index 2 gives class "" and _index 3 gives class "odd".
			writer.attribute("class", _index % 2 == 0 ? _css_table_roweven : _css_table_rowold);
			writer.println();
			// 往属性爆的组件渲染
			this.renderComponents(writer, cycle, layout);

			writer.end("tr");
			writer.println();
			_index++;
		}
		// Cleared after the loop so getValue and getIndex throw again outside rendering.
		_value = null;
		_rendering = false;
		// 关闭表头
		writer.end("tbody");
	}

	/**
	 * 可编辑产生tbody.
	 * 
	 * @param writer
	 * @param cycle
	 * @param layout
	 * @throws Exception
	 */
	protected void renderTabBodyEdit(IMarkupWriter writer, IRequestCycle cycle, IData layout)
			throws Exception
	{
		// 打开首标签
		writer.begin("tbody");
		writer.println();
		Iterator iterator = null;
		// Rewinding decides whether rows come from the source binding or from the submitted form.
		boolean cycleRewinding = cycle.isRewinding();
		// The extended id is both the hidden input name written per row and the parameter key read
		// back on rewind, which ties the two passes together.
		String elementId = getExtendedId();
		// 第一次访问
		if (!cycleRewinding)
			iterator = Tapestry.coerceToIterator(getSourceBinding().getObject());
		else
		{
			// 服务器访问，对参数进行处理
			RequestContext context = cycle.getRequestContext();
			// On rewind each value submitted under this name is one row, in the order the hidden
			// inputs were written.
			String submittedValues[] = context.getParameters(elementId);
			iterator = Tapestry.coerceToIterator(submittedValues);
		}
		if (iterator == null)
			return;
		int index = 0;
		IBinding indexBinding = getIndexBinding();
		IBinding valueBinding = getValueBinding();
		
		IActionListener listener = getListener();
		// 成员
		while (iterator.hasNext())
		{
			// 父容器
			writer.begin("tr");
			writer.attribute("index", index);
			writer.attribute("class", index % 2 == 0 ? _css_table_roweven : _css_table_rowold);
			writer.println();
			// 取值
			Object value = null;
			// List、IData 取值
			if (indexBinding != null)
				indexBinding.setInt(index);
			// The binding receives the 0-based index before the increment, so the first row sees
			// 0.
			index++;
			// 第一次访问
			if (!cycleRewinding)
			{
				value = iterator.next();
				// On first render the raw row value is squeezed into a hidden input placed at the
				// start of the row.
				writeValue(writer, elementId, value);
			}
			// 服务器访问，对参数进行处理
			else
			{
				// On rewind the submitted string is turned back into the row object by
				// convertValue.
				value = convertValue((String) iterator.next());
			}
			// The value is bound before the listener fires and before the cells render, so both
			// see the current row.
			valueBinding.setObject(value);
			// 事件容器
			if (listener != null)
				listener.actionTriggered(this, cycle);
			// 往属性爆的组件渲染
			this.renderComponents(writer, cycle, layout);
			writer.end("tr");
			writer.println();
		}
		// 关闭表头
		writer.end("tbody");
	}

	/**
	 * 往组件容器中渲染对象.
	 * 
	 * @param writer
	 * @param cycle
	 * @param layout
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void renderComponents(IMarkupWriter writer, IRequestCycle cycle, IData layout)
			throws Exception
	{
		// For each configured component, builderComponent(xml, true) builds a fresh component on
		// every row, and the component is rendered inside its own td.
		IDataset components = (IDataset) layout.get("_components");
		for (int index = 0; index < components.size(); index++)
		{
			IData xml = (IData) components.get(index);
			String name = xml.getString("jwcid");
			// 组件名称
			String comp_name = getComponentName(name);
			// 生成新的组件
			IComponent component = builderComponent(xml, true);
			if (component == null)
			{
				common.error(new StringBuffer("组件生成失败").append(" xml : ").append(name)
						.append("component :").append(comp_name).toString());
			}
			// Cell handling keys on the upper-cased class name: a class name containing HIDDEN
			// gets no td, and one containing CHECKBOX gets a td with class "signbj".
			String classname = component.getClass().getName().toUpperCase();
			// 是否是隐藏属性
			if (classname.indexOf("HIDDEN") != -1)
				continue;
			writer.begin("td");
			// 多选框处理
			if (classname.indexOf("CHECKBOX") != -1)
				writer.attribute("class", "signbj");
			// 渲染组件
			component.render(writer, cycle);
			writer.end("td");
			writer.println();
		}
	}

	/**
	 * 生成全选框.
	 * 
	 * @param writer
	 * @param name
	 */
	private void writerCheckBox(IMarkupWriter writer, String name)
	{
		// Header cell with a select-all box. Example: name "sel" gives input name "sel_th" and
		// onclick "checkedAll('sel', checked)".
		writer.begin("th");
		writer.attribute("class", "sign");
		// 生成input标签
		writer.begin("input");
		writer.attribute("type", "checkbox");
		writer.attribute("name", new StringBuffer(name).append("_th").toString());
		writer.attribute("onclick", new StringBuffer("checkedAll('").append(name).append(
				"', checked)").toString());
		writer.end("input");
		writer.end("th");
		writer.println();
	}

	/**
	 * 表格头部.
	 * 
	 * @param writer
	 * @param layout
	 */
	private void writerBeginLayout(IMarkupWriter writer, IData layout) throws Exception
	{
		// A simple table gets no wrapper at all. The scroll variant opens three divs, the outer
		// one taking the layout's class or the default, and the other variant opens one. Both then
		// open two more, so writerEndLayout must close five or three.
		if (!getSimple())
		{
			if (getScroll())
			{
				writer.begin("div");
				writer.attribute("class", layout.getString("class", _css_table_overflow));
				// 重要的多显示滚动条
				writer.begin("div");
				writer.attribute("class", _css_table_overflow_wrapper);
				// 明确界定高度
				writer.attribute("style", new StringBuffer("height:").append(this.getHeadHight())
						.append("px;").toString());
				writer.begin("div");
				writer.attribute("class", _css_table_overflow_body);
			}
			else
			{
				writer.begin("div");
				writer.attribute("class", layout.getString("class", _css_table_overflow));
			}
			writer.begin("div");
			writer.attribute("class", _css_table);
			// 重要的纵向显示滚动条
			writer.begin("div");
			writer.attribute("class", "nowrapOn");
		}
	}

	/**
	 * 关闭表格.
	 * 
	 * @param writer
	 * @throws Exception
	 */
	private void writerEndLayout(IMarkupWriter writer) throws Exception
	{
		// Closes exactly the divs writerBeginLayout opened for the same simple and scroll flags.
		if (!getSimple())
		{
			if (getScroll())
			{
				writer.end("div");
				writer.end("div");
				writer.end("div");
			}
			else
			{
				writer.end("div");
			}
			writer.end("div");
			writer.end("div");
		}
	}

	/**
	 * 从writer 中写入数据.
	 * 
	 * @param writer
	 * @param name
	 * @param value
	 */
	private void writeValue(IMarkupWriter writer, String name, Object value)
	{
		String externalValue;
		try
		{
			// The engine's DataSqueezer turns the value into a string; an IOException becomes an
			// ApplicationRuntimeException naming the value.
			externalValue = getDataSqueezer().squeeze(value);
		}
		catch (IOException ex)
		{
			throw new ApplicationRuntimeException(Tapestry.format(
					"BuilderTable.unable-to-convert-value", value), this, null, ex);
		}
		writer.begin("input");
		writer.attribute("type", "hidden");
		// Every row's hidden input shares this name and id, so the form submits one value per row
		// under a single key.
		writer.attribute("name", name);
		writer.attribute("id", name);
		writer.attribute("value", externalValue);
		writer.end("input");
	}

	/**
	 * 数组.
	 * 
	 * @param value
	 * @return
	 */
	private Object convertValue(String value)
	{
		// A value starting with "O" is decoded as follows: '.' is mapped back to '=', the rest is
		// URL-safe Base64 decoded and gunzipped, and the result is read as a Java serialized
		// object. Any other value goes to DataSqueezer.unsqueeze. Any failure is wrapped in an
		// ApplicationRuntimeException.
		try
		{
			// 序列化的行只取回数据类 (行数据来自客户端)
			if (value.startsWith("O"))
				return new ResolvingObjectInputStream(getPage().getEngine().getResourceResolver(), new GZIPInputStream(
						new ByteArrayInputStream(Base64.getUrlDecoder().decode(value.substring(1).replace('.', '=')))))
				{
					protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
					{
						// Only names matching this pattern resolve: optional '[' array prefixes,
						// then a primitive code or a class directly in java.lang, java.util,
						// java.math, java.sql or com.ralsarex.appframework.data.
						// "java.util.HashMap" passes; "java.util.concurrent.Foo" fails because
						// [\w$]+ allows no further dot.
						if (!desc.getName().matches("\\[*(L?(java\\.(lang|util|math|sql)|com\\.ralsarex\\.appframework\\.data)\\.[\\w$]+;?|[BCDFIJSZ])"))
							throw new InvalidClassException(desc.getName(), "not row data");
						return super.resolveClass(desc);
					}
				}.readObject();
			return getDataSqueezer().unsqueeze(value);
		}
		catch (Exception ex)
		{
			throw new ApplicationRuntimeException(Tapestry.format(
					"BuilderTable.unable-to-convert-string", value), this, null, ex);
		}
	}

	/**
	 * 获取数组反变换.
	 * 
	 * @return
	 */
	private DataSqueezer getDataSqueezer()
	{
		return getPage().getEngine().getDataSqueezer();
	}

	/**
	 * 获取当前值.
	 * 
	 * @return
	 */
	public IData getValue()
	{
		// Readable only during list rendering; outside it Tapestry raises its render-only property
		// exception.
		if (!_rendering)
			throw Tapestry.createRenderOnlyPropertyException(this, "value");
		return _value;
	}

	/**
	 * 获取当前行号.
	 * 
	 * @return
	 */
	public int getIndex()
	{
		if (!_rendering)
			throw Tapestry.createRenderOnlyPropertyException(this, "index");
		return _index;
	}

}
