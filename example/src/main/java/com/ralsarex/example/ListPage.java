package com.ralsarex.example;

import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.dbframework.BaseEntity;
import com.ralsarex.webframework.tapestry.BasePage;
import com.ralsarex.webframework.tapestry.BaseData;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.event.PageEvent;

/**
 * The items: one page of them (the request's page of default_pagin) in a BuilderTable paged by
 * NavBar, and all of them paged by ForeNavBar.
 */
public abstract class ListPage extends BasePage
{
	public abstract void setData(BaseData bd);

	public abstract void setItems(IDataset items);

	public abstract void setAllItems(IDataset allItems);

	public void pageBeginRender(PageEvent event)
	{
		super.pageBeginRender(event);
		try
		{
			BaseData bd = VisitData.create(this, event.getRequestCycle());
			try
			{
				String sql = "select ITEM_ID, ITEM_NAME, AMOUNT from TD_EXAMPLE_ITEM order by ITEM_ID";
				BaseEntity dao = new BaseEntity(bd);
				setItems(dao.queryList(sql, bd.getPagination()));
				setAllItems(dao.queryList(sql));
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
