/*
 * Paging bar that registers forenavbar.js, works out the total pages and rows from the source
 * dataset and the page size, stores both as strings in the pages and rows properties, and then
 * renders the template. It does nothing while the form rewinds.
 */
package com.ralsarex.webframework.tapestry.components.navbar;

import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.webframework.tapestry.components.BaseTempletComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.IResourceLocation;
import org.apache.tapestry.Tapestry;
import org.apache.tapestry.html.Body;
import org.apache.tapestry.resource.ClasspathResourceLocation;
import org.apache.tapestry.util.DefaultResourceResolver;

/**
 * @description 仿 navbar的显示
 * 和navbar的区别是中间的输入框不可输入并加上客户所在分页数
 *
 */
public abstract class ForeNavBar extends BaseTempletComponent {

	//源码数据集
	public abstract IDataset getSource();
	//每页记录数
	public abstract String getPageRows();
	
	public abstract void setPages(String pages);
	
	public abstract void setRows(String rows);
	
	protected void renderComponent(IMarkupWriter writer,IRequestCycle cycle)
    {
		if(cycle.isRewinding()) return;

		IResourceLocation resourceLocation = new ClasspathResourceLocation( new DefaultResourceResolver(),
        "/com/ralsarex/webframework/tapestry/components/navbar/forenavbar.js");
        Body body = Body.get(cycle);
        if (body == null)
          throw new ApplicationRuntimeException( Tapestry.format("must-be-contained-by-body", "ForeNavBar"));
        body.addExternalScript(resourceLocation);
        
        IDataset ds = getSource();
        int numberOfPages = 0;
    	int numberOfRows = 0;
        String pageRows = getPageRows();
        // pageRows must parse as an integer, or NumberFormatException is thrown. With a non-null
        // source a value of zero throws ArithmeticException in the division below.
        int iPageRows = Integer.parseInt(pageRows);
        
        
        // With a null source this call does not set pages or rows.
        if(ds!=null){
        	// This is ceiling division: 23 rows at 10 per page leave a remainder of 3, giving 2 +
        	// 1 = 3 pages; 20 rows give 2 pages, and an empty set gives 0.
        	int s = ds.size()%iPageRows;
        	if(s>0){
            	numberOfPages = ds.size()/iPageRows + 1;
            	}else{
            		numberOfPages = ds.size()/iPageRows;
            	}
        	numberOfRows = ds.size();
            this.setPages(String.valueOf(numberOfPages)); //总页数
            this.setRows(String.valueOf(numberOfRows));     //总记录数
        }
        
        super.renderComponent(writer,cycle);
    }
		
}
