/*
 * Draws one chart from request values straight into the response. pageBeginRender reads the title,
 * comma-separated names and values, type, 3D flag and size through a BaseData built by VisitData.
 * It fills a pie dataset for type pie, or a single-series category dataset otherwise, then
 * configures a PieChart, LineChart or BarChart and hands the response, chart and dataset to
 * ChartManager. Any failure is rethrown as ApplicationRuntimeException.
 */
package com.ralsarex.example;

import com.ralsarex.webframework.tapestry.BasePage;
import com.ralsarex.webframework.tapestry.BaseData;
import com.ralsarex.webframework.util.chart.BarChart;
import com.ralsarex.webframework.util.chart.ChartManager;
import com.ralsarex.webframework.util.chart.LineChart;
import com.ralsarex.webframework.util.chart.PieChart;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.event.PageEvent;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

/**
 * The page that Chart's img points at: a JPEG drawn from the request's values NAMES and VALUES
 * (comma separated), TYPE bar, pie or line, CHART3D true for a 3D bar or pie, WIDTH and HEIGHT.
 * Its template is empty, so the JPEG is the whole response.
 */
public abstract class ChartPage extends BasePage
{
	public void pageBeginRender(PageEvent event)
	{
		super.pageBeginRender(event);
		try
		{
			BaseData bd = VisitData.create(this, event.getRequestCycle());
			String title = bd.getParameter("TITLE", "Items");
			// An absent or empty NAMES or VALUES splits to one empty string, so Double.parseDouble
			// gets "" and throws, which surfaces as ApplicationRuntimeException.
			String[] names = bd.getParameter("NAMES", "").split(",");
			String[] values = bd.getParameter("VALUES", "").split(",");
			String type = bd.getParameter("TYPE", "bar");
			// Only the exact text true turns on 3D; any other value gives a flat chart.
			boolean chart3D = "true".equals(bd.getParameter("CHART3D"));
			// Integer.parseInt throws on a non-numeric WIDTH or HEIGHT, failing the whole render
			// before any chart is drawn.
			int width = Integer.parseInt(bd.getParameter("WIDTH", "400"));
			int height = Integer.parseInt(bd.getParameter("HEIGHT", "300"));
			if ("pie".equals(type))
			{
				DefaultPieDataset dataset = new DefaultPieDataset();
				// Pairs stop at the shorter array: NAMES a,b,c with VALUES 1,2 gives two slices,
				// and a repeated name replaces its earlier value.
				for (int i = 0; i < names.length && i < values.length; i++)
					dataset.setValue(names[i], Double.parseDouble(values[i]));
				PieChart chart = new PieChart();
				chart.setTitle(title);
				chart.setChart3D(chart3D);
				chart.setCutline(true);
				chart.setWidth(width);
				chart.setHeight(height);
				ChartManager.createPieChart(bd.getResponse(), chart, dataset);
				return;
			}
			DefaultCategoryDataset dataset = new DefaultCategoryDataset();
			for (int i = 0; i < names.length && i < values.length; i++)
				dataset.addValue(Double.parseDouble(values[i]), title, names[i]);
			// Any TYPE other than pie or line, including an unknown one, draws a bar chart; the
			// line chart does not use CHART3D.
			if ("line".equals(type))
			{
				LineChart chart = new LineChart();
				chart.setTitle(title);
				chart.setHorizontalTitle("ITEM_NAME");
				chart.setVerticalTitle("AMOUNT");
				chart.setWidth(width);
				chart.setHeight(height);
				ChartManager.createLineChart(bd.getResponse(), chart, dataset);
			}
			else
			{
				BarChart chart = new BarChart();
				chart.setTitle(title);
				chart.setHorizontalTitle("ITEM_NAME");
				chart.setVerticalTitle("AMOUNT");
				chart.setChart3D(chart3D);
				chart.setWidth(width);
				chart.setHeight(height);
				ChartManager.createBarChart(bd.getResponse(), chart, dataset);
			}
		}
		catch (Exception e)
		{
			throw new ApplicationRuntimeException(e);
		}
	}
}
