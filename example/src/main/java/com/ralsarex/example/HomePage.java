package com.ralsarex.example;

import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.dbframework.BaseEntity;
import com.ralsarex.webframework.tapestry.BasePage;
import com.ralsarex.webframework.tapestry.BaseData;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.event.PageEvent;

/**
 * Home: Head, Script, Style, PageData, PageRedirect, Chart and ConfigScript over the first items.
 */
public abstract class HomePage extends BasePage
{
	public abstract void setData(BaseData bd);

	public abstract void setItem(IData item);

	public abstract void setChartData(IData chartData);

	public void pageBeginRender(PageEvent event)
	{
		super.pageBeginRender(event);
		try
		{
			BaseData bd = VisitData.create(this, event.getRequestCycle());
			try
			{
				BaseEntity dao = new BaseEntity(bd);
				IDataset items = dao.queryList("select ITEM_ID, ITEM_NAME, AMOUNT from TD_EXAMPLE_ITEM where ITEM_ID <= ? order by ITEM_ID",
						new Object[] { "05" });
				setItem((IData) items.get(0));
				// the chart page draws the names and amounts that Chart puts in its img's URL
				StringBuffer names = new StringBuffer();
				StringBuffer values = new StringBuffer();
				for (int i = 0; i < items.size(); i++)
				{
					names.append(i == 0 ? "" : ",").append(items.get(i, "ITEM_NAME"));
					values.append(i == 0 ? "" : ",").append(items.get(i, "AMOUNT"));
				}
				IData chartData = new DataMap();
				chartData.put("NAMES", names.toString());
				chartData.put("VALUES", values.toString());
				setChartData(chartData);
				// PageData writes the data transferred to the next page as hidden inputs
				bd.setTransfer("ITEM_COUNT", String.valueOf(dao.getCount("select ITEM_ID from TD_EXAMPLE_ITEM")));
			}
			finally
			{
				bd.cleanupConnections();
			}
			setData(bd);
		}
		catch (Exception e)
		{
			throw new ApplicationRuntimeException(e);
		}
	}
}
