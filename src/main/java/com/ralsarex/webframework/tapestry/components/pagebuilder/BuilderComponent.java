package com.ralsarex.webframework.tapestry.components.pagebuilder;

import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.DatasetList;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.appframework.flow.util.FlowConfig;
import com.ralsarex.webframework.tapestry.components.BaseComponent;

import java.net.URL;

import org.apache.tapestry.IComponent;
import org.apache.tapestry.util.DefaultResourceResolver;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 页面生成组件基类.
 * <p>
 * 布局取自参数layout指定的classpath资源:
 * &lt;layouts&gt;&lt;layout name=".." class=".." columns="2"&gt;&lt;component jwcid="NAME@Type"
 * desc=".."/&gt;&lt;/layout&gt;&lt;/layouts&gt;,组件为容器中同名的组件.
 */
public abstract class BuilderComponent extends BaseComponent
{
	/**
	 * 布局资源(classpath路径).
	 * 
	 * @return
	 */
	public abstract String getLayout();

	/**
	 * 是否预览.
	 * 
	 * @return
	 */
	public abstract boolean getPreview();

	/**
	 * 生成布局: 布局名称 -> 布局(属性及"_components"组件配置集).
	 * 
	 * @return 没有layout参数时返回null
	 * @throws Exception
	 */
	public IData builderLayouts() throws Exception
	{
		String resource = getLayout();
		if (resource == null)
			return null;
		URL url = new DefaultResourceResolver().getResource(resource);
		if (url == null)
			common.error("布局资源不存在: " + resource);
		Document document = FlowConfig.parse(url.openStream());
		IData layouts = new DataMap();
		NodeList elements = document.getElementsByTagName("layout");
		for (int i = 0; i < elements.getLength(); i++)
		{
			Element element = (Element) elements.item(i);
			IData layout = FlowConfig.getAttributes(element);
			IDataset components = new DatasetList();
			NodeList nodes = element.getElementsByTagName("component");
			for (int j = 0; j < nodes.getLength(); j++)
				components.add(FlowConfig.getAttributes((Element) nodes.item(j)));
			layout.put("_components", components);
			layouts.put(element.getAttribute("name"), layout);
		}
		return layouts;
	}

	/**
	 * 生成布局中的组件.
	 * 
	 * @param layout 布局
	 * @param container true 取容器的组件, false 取本组件的组件
	 * @return 组件集
	 * @throws Exception
	 */
	public IDataset builderComponents(IData layout, boolean container) throws Exception
	{
		IDataset components = new DatasetList();
		IDataset items = (IDataset) layout.get("_components");
		for (int i = 0; items != null && i < items.size(); i++)
			components.add(builderComponent((IData) items.get(i), container));
		return components;
	}

	/**
	 * 生成组件: 按jwcid的名称取组件.
	 * 
	 * @param component 组件配置
	 * @param container true 取容器的组件, false 取本组件的组件
	 * @return 组件
	 * @throws Exception
	 */
	public IComponent builderComponent(IData component, boolean container) throws Exception
	{
		String name = getComponentName(component.getString("jwcid"));
		return container ? getContainer().getComponent(name) : getComponent(name);
	}

	/**
	 * 组件名称: "NAME@Type" -> NAME.
	 * 
	 * @param jwcid
	 * @return
	 */
	public String getComponentName(String jwcid)
	{
		int index = jwcid.indexOf("@");
		return index == -1 ? jwcid : jwcid.substring(0, index);
	}

	/**
	 * 组件类型: "NAME@Type" -> Type, 没有类型时为"".
	 * 
	 * @param jwcid
	 * @return
	 */
	public String getComponentType(String jwcid)
	{
		int index = jwcid.indexOf("@");
		return index == -1 ? "" : jwcid.substring(index + 1);
	}
}
