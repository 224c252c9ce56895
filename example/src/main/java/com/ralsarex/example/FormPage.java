package com.ralsarex.example;

import com.ralsarex.appframework.data.DatasetList;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.dbframework.BaseEntity;
import com.ralsarex.webframework.tapestry.BaseData;
import com.ralsarex.webframework.tapestry.ProtectPage;
import com.ralsarex.webframework.tapestry.util.BaseUtil;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.form.IPropertySelectionModel;

/**
 * A form of MoneyField, PopupField, UploadField, Editor, two PropertySelections of static codes
 * (laid out by BuilderRow) and an editable BuilderTable; its submit shows the values that came
 * back.
 */
public abstract class FormPage extends ProtectPage
{
	public abstract void setMoney(String money);

	public abstract void setPopupValue(String popupValue);

	public abstract void setPopupText(String popupText);

	public abstract void setContent(String content);

	public abstract void setPopupSource(IData popupSource);

	public abstract void setColors(IPropertySelectionModel colors);

	public abstract void setCities(IPropertySelectionModel cities);

	public abstract void setRows(IDataset rows);

	public abstract IData getRow();

	public abstract IDataset getEditedRows();

	public abstract void setEditedRows(IDataset editedRows);

	public abstract boolean isSubmitted();

	public abstract void setSubmitted(boolean submitted);

	public void pageBeginRender(PageEvent event)
	{
		super.pageBeginRender(event);
		try
		{
			BaseData bd = VisitData.create(this, event.getRequestCycle());
			try
			{
				setColors(BaseUtil.getSelection(BaseUtil.getStaticList(bd, "EXAMPLE_COLOR")));
				// a type starting with '#' is read through the SQL of CODE_CODE's EXAMPLE_CITY
				setCities(BaseUtil.getSelection(BaseUtil.getStaticList(bd, "#EXAMPLE_CITY")));
				IDataset items = new BaseEntity(bd).queryList("select ITEM_ID, ITEM_NAME, AMOUNT from TD_EXAMPLE_ITEM where ITEM_ID <= ? order by ITEM_ID",
						new Object[] { "03" });
				setRows(items);
				IData item = (IData) items.get(0);
				setPopupSource(item);
				if (!event.getRequestCycle().isRewinding() && !isSubmitted())
				{
					setMoney(item.getString("AMOUNT"));
					setPopupValue(item.getString("ITEM_ID"));
					setPopupText(item.getString("ITEM_NAME"));
					setContent("<P>" + item.getString("ITEM_NAME") + "</P>");
				}
			}
			finally
			{
				bd.cleanupConnections();
			}
		}
		catch (Exception e)
		{
			throw new ApplicationRuntimeException(e);
		}
	}

	/**
	 * BuilderTable's listener, called for each row before the row's fields: on rewind the row is
	 * the submitted one, which the fields then update.
	 */
	public void collectRow(IRequestCycle cycle)
	{
		if (!cycle.isRewinding())
			return;
		if (getEditedRows() == null)
			setEditedRows(new DatasetList());
		getEditedRows().add(getRow());
	}

	public void submit(IRequestCycle cycle)
	{
		setSubmitted(true);
	}
}
