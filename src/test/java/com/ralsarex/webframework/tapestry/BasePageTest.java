package com.ralsarex.webframework.tapestry;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class BasePageTest
{
	/** A page of an application, built on ProtectPage (and so BasePage). */
	public static class HomePage extends ProtectPage
	{
	}

	@Test
	public void w4PageBases() throws Exception
	{
		HomePage page = new HomePage();
		page.setPageName("Home");
		final List lines = new ArrayList();
		page.log.setLevel(Level.DEBUG);
		page.log.addAppender(new AppenderSkeleton()
		{
			protected void append(LoggingEvent event)
			{
				lines.add(event.getRenderedMessage());
			}

			public void close()
			{
			}

			public boolean requiresLayout()
			{
				return false;
			}
		});
		// as Tapestry's page loader does for a page that implements the listeners
		page.addPageRenderListener(page);
		page.addPageValidateListener(page);
		page.addPageDetachListener(page);
		page.beginPageRender();
		page.validate(null);
		page.detach();
		assertEquals(Arrays.asList("Home render...", "Home validate...", "Home detach..."), lines);
	}
}
