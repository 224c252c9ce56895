package com.ralsarex.example;

import com.ralsarex.appframework.data.DatasetList;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.dbframework.BaseEntity;
import com.ralsarex.webframework.tapestry.BaseData;
import com.ralsarex.webframework.tapestry.ProtectPage;
import com.ralsarex.webframework.tapestry.util.BaseUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.form.IPropertySelectionModel;

/**
 * A form of MoneyField, PopupField, UploadField, Editor, two PropertySelections of static codes
 * (laid out by BuilderRow) and an editable BuilderTable; its submit shows the values that came
 * back and the content of the uploaded files.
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

	public abstract void setUploaded(String uploaded);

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
				// the edit rows only for the render: on submit BuilderTable reads them back from the form
				if (!event.getRequestCycle().isRewinding())
					setRows(items);
				IData item = (IData) items.get(0);
				setPopupSource(item);
				// set before a rewind too: a field submitted empty keeps its value
				if (!isSubmitted())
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

	/** Marks the form submitted and reads the uploaded files through BaseData. */
	public void submit(IRequestCycle cycle)
	{
		setSubmitted(true);
		try
		{
			InputStream[] files = VisitData.create(this, cycle).getInputStreams("upload");
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			for (int i = 0; i < files.length; i++)
			{
				for (int b; (b = files[i].read()) != -1;)
					text.write(b);
				files[i].close();
			}
			setUploaded(text.toString("UTF-8"));
		}
		catch (Exception e)
		{
			throw new ApplicationRuntimeException(e);
		}
	}
}
