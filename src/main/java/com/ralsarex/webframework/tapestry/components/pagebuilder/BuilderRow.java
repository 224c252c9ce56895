/*
 * Renders page-builder layouts as HTML tables of labelled components. renderComponent calls
 * renderLayouts, which passes each layout from builderLayouts to renderLayout. renderLayout splits
 * that layout's components into rows of `columns` items and wraps the table in one or two divs.
 * renderRow then writes, for each component, a label cell (renderColDesc) and a content cell
 * (renderColContext). With aclinic on, label and content cells alternate in one tr; otherwise a
 * row of labels sits above a row of contents. Every method writes through the same markup writer,
 * so each begin must stay paired with its end.
 */
package com.ralsarex.webframework.tapestry.components.pagebuilder;

import com.ralsarex.appframework.data.DatasetList;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;

import java.math.BigDecimal;

import org.apache.tapestry.BindingException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IComponent;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class BuilderRow extends BuilderComponent {
	
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {

        // A failure stops rendering at that point, and any elements already begun on the writer
        // are left open. A NullPointerException is treated as undefined content and returns
        // without logging; other exceptions are logged.
        try {
            renderLayouts(writer, cycle);

		} catch (BindingException be) {
            common.error("存在不能解析的组件,组件属性未绑定或绑定无法获取数据", be);
            return;
        } catch (NullPointerException npe) {
    		// 内容未定义
    		return;
		} catch (Exception e) {
            common.error(e);
            return;
        }
    }
    
    /**
     * 渲染布局
     * 
     * @param writer
     * @param cycle
     * @throws Exception
     */
    protected void renderLayouts(IMarkupWriter writer, IRequestCycle cycle) throws Exception {
    	
    	IData layouts = builderLayouts();
    	String[] names = layouts.getNames();
    	for (int index = 0; index < names.length; index++) {
        	// Each value under a layout name must be an IData, or the cast throws and
        	// renderComponent logs it.
        	IData layout = (IData) layouts.get(names[index]);
        	renderLayout(layout, writer, cycle);
    	}
    	
    }

    /**
     * 渲染布局
     * 
     * @param layout
     * @param writer
     * @param cycle
     * @throws Exception
     */
    protected void renderLayout(IData layout, IMarkupWriter writer, IRequestCycle cycle) throws Exception {

        String classname = layout.getString("class", "");
        String aclinic = layout.getString("aclinic", "");
        String columns = layout.getString("columns", "1");
        IDataset components = builderComponents(layout, true);
        int count = components.size();
        int column = Integer.parseInt(columns);
        // The match is case-insensitive, so "on" and "On" also count as on.
        boolean isaclinic = aclinic.toUpperCase().equals(ACLINIC_ON);
        BigDecimal bcolumns = new BigDecimal(columns);
        BigDecimal bcount = new BigDecimal(String.valueOf(count));
        // Rounded up at the count's scale of 0, so a partial last row still
        // counts: 7 components in 3 columns give 3 rows. A columns value of "0" makes this throw,
        // and renderComponent catches it.
        int rows = bcount.divide(bcolumns, BigDecimal.ROUND_CEILING).intValue();
        // With aclinic on there is one wrapper div whose class is the layout class with the column
        // count appended. Otherwise an outer div takes the plain class and an inner div takes
        // "uilist" plus the column count. The end tags below mirror this choice.
        writer.begin("div");
        if(isaclinic){
        	writer.attribute("class", classname + columns);
        } else {
        	writer.attribute("class", classname);
        	writer.begin("div");
        	writer.attribute("class", "uilist" + columns);
        }
        writer.begin("table");
        writer.attribute("id", layout.getString("name", ""));
        // Every key not skipped here becomes an attribute of the table, including "class" and
        // "name". The table therefore carries the layout class as well as the id set above.
        String[] names = layout.getNames();
        //布局中的其它标志
    	for (int i = 0; i < names.length; i++) {
    		if(names[i].equals("aclinic"))
    			continue;
    		if(names[i].equals("columns"))
    			continue;
    		if(names[i].equals("_components"))
    			continue;
    		if(names[i].equals("datatype"))
    			continue;
    		if(names[i].equals("nullable"))
    			continue;
    		if(names[i].equals("_layouts"))
    			continue;
    		if(names[i].equals("_type"))
    			continue;
    		if(names[i].equals("layout"))
    			continue;
			writer.attribute(names[i], layout.getString(names[i], ""));
    	}
    	for (int i = 1; i <= rows; i++) {
            // Each row covers the half-open range from (i-1)*column up to min(i*column, count).
            // With 7 components in 3 columns this gives [0,3), [3,6) and [6,7), so only the last
            // row is short.
            IDataset row = new DatasetList(components.subList((i - 1) * column, Math.min(i * column, count)));
            renderRow(writer, cycle, row, isaclinic);
        }
        writer.end("table");
        if(!isaclinic){
        	writer.end("div");
        }
        writer.end("div");

    }

    /**
     * 渲染行
     * 
     * @param writer
     * @param cycle
     * @throws Exception
     */
    protected void renderRow(IMarkupWriter writer, IRequestCycle cycle, IDataset components, boolean aclinic) throws Exception {

        // The aclinic branch and the other branch resolve desc and nullable in the same way. When
        // the component has no "desc" binding, its extended id is used as the label. When it has
        // no "nullable" binding, NULLABLE_YES is used.
        if (aclinic) {
            writer.begin("tr");
            for (int i = 0; i < components.size(); i++) {
                IComponent component = (IComponent) components.get(i);
                IBinding b_desc = component.getBinding("desc");
                IBinding b_nullable = component.getBinding("nullable");
                String desc = (b_desc == null) ? component.getExtendedId() : (String) b_desc.getObject();
                String nullable = (b_nullable == null) ? NULLABLE_YES : (String) b_nullable.getObject();
                renderColDesc(writer, cycle, component, desc, nullable, aclinic);
                renderColContext(writer, cycle, component, desc, nullable);
            }
            writer.end("tr");
        } else {
            writer.begin("tr");
            for (int i = 0; i < components.size(); i++) {
                IComponent component = (IComponent) components.get(i);
                IBinding b_desc = component.getBinding("desc");
                IBinding b_nullable = component.getBinding("nullable");
                String desc = (b_desc == null) ? component.getExtendedId() : (String) b_desc.getObject();
                String nullable = (b_nullable == null) ? NULLABLE_YES : (String) b_nullable.getObject();
                renderColDesc(writer, cycle, component, desc, nullable, aclinic);
            }
            writer.end("tr");
            // The second row walks the same components in the same order, so each content cell
            // sits under its label.
            writer.begin("tr");
            for (int i = 0; i < components.size(); i++) {
                IComponent component = (IComponent) components.get(i);
                IBinding b_desc = component.getBinding("desc");
                IBinding b_nullable = component.getBinding("nullable");
                String desc = (b_desc == null) ? component.getExtendedId() : (String) b_desc.getObject();
                String nullable = (b_nullable == null) ? NULLABLE_YES : (String) b_nullable.getObject();
                renderColContext(writer, cycle, component, desc, nullable);
            }
            writer.end("tr");
        }

    }

    /**
     * 渲染字段描述
     * 
     * @param writer
     * @param cycle
     * @throws Exception
     */
    protected void renderColDesc(IMarkupWriter writer, IRequestCycle cycle, 
            IComponent component, String desc, String nullable, boolean aclinic) throws Exception {
    	
        writer.begin("td");
        if(aclinic){
        	writer.attribute("class", "字段");
        }
        // The comparison is case-sensitive, so only a lowercase "no" wraps the label in the
        // "starlist" span. The label is written raw, without escaping, and a full-width colon is
        // appended.
        if("no".equals(nullable)){
        	writer.begin("span");
        	writer.attribute("class", "starlist");
            // The null check catches a desc binding that resolves to null, falling back to the
            // extended id.
            writer.printRaw((desc == null ? component.getExtendedId() : desc) + "：");
            writer.end("span");
        } else {
            writer.printRaw((desc == null ? component.getExtendedId() : desc) + "：");
        }
        writer.end("td");

    }

    /**
     * 渲染字段内容
     * 
     * @param writer
     * @param cycle
     * @throws Exception
     */
    protected void renderColContext(IMarkupWriter writer, IRequestCycle cycle, IComponent component, 
            String desc, String nullable) throws Exception {
    	
        writer.begin("td");
        // Output comes from the component's own render call, wrapped in a single td.
        component.render(writer, cycle);
        writer.end("td");

    }

    /**
     * renderLayout compares the upper-cased "aclinic" value against this constant.
     */
    public final static String ACLINIC_ON = "ON";

    public final static String ACLINIC_YES = "YES";

    public final static String NULLABLE_NO = "NO";

    public final static String NULLABLE_YES = "yes";

}
