package com.ralsarex.webframework.util.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralsarex.webframework.tapestry.WebFixture;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.junit.Test;

public class ChartManagerTest
{
	static
	{
		System.setProperty("java.awt.headless", "true");
	}

	private DefaultCategoryDataset sales = new DefaultCategoryDataset();
	private DefaultPieDataset share = new DefaultPieDataset();
	private ByteArrayOutputStream out;
	private HttpServletResponse response;

	public ChartManagerTest()
	{
		sales.addValue(12, "2023", "Q1");
		sales.addValue(15, "2023", "Q2");
		sales.addValue(9, "2024", "Q1");
		share.setValue("A", 60);
		share.setValue("B", 40);
	}

	private BarChart bar(boolean chart3D, PlotOrientation orientation)
	{
		BarChart bar = new BarChart();
		bar.setTitle("Sales");
		bar.setHorizontalTitle("Quarter");
		bar.setVerticalTitle("Amount");
		bar.setOrientation(orientation);
		bar.setChart3D(chart3D);
		bar.setCutline(true);
		bar.setWidth(400);
		bar.setHeight(300);
		return bar;
	}

	private PieChart pie(boolean chart3D)
	{
		PieChart pie = new PieChart();
		pie.setTitle("Share");
		pie.setChart3D(chart3D);
		pie.setWidth(320);
		pie.setHeight(240);
		return pie;
	}

	private HttpServletResponse response()
	{
		out = new ByteArrayOutputStream();
		return response = WebFixture.response(out);
	}

	/** The response holds a JPEG image of the size. */
	private void assertJpeg(int width, int height) throws Exception
	{
		assertEquals("image/jpeg", response.getContentType());
		byte[] bytes = out.toByteArray();
		assertEquals((byte) 0xFF, bytes[0]);
		assertEquals((byte) 0xD8, bytes[1]);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
	}

	@Test
	public void w6ChartsAsJpeg() throws Exception
	{
		for (int i = 0; i < 2; i++)
		{
			ChartManager.createBarChart(response(), bar(i == 1, PlotOrientation.VERTICAL), sales);
			assertJpeg(400, 300);
			ChartManager.createPieChart(response(), pie(i == 1), share);
			assertJpeg(320, 240);
		}
		LineChart line = new LineChart();
		line.setTitle("Trend");
		line.setOrientation(PlotOrientation.VERTICAL);
		line.setWidth(500);
		line.setHeight(200);
		ChartManager.createLineChart(response(), line, sales);
		assertJpeg(500, 200);
	}

	@Test
	public void chartBeansShapeTheChart() throws Exception
	{
		JFreeChart chart = ChartManager.getBarChart(bar(true, PlotOrientation.HORIZONTAL), sales);
		assertEquals("Sales", chart.getTitle().getText());
		assertEquals("Quarter", chart.getCategoryPlot().getDomainAxis().getLabel());
		assertEquals("Amount", chart.getCategoryPlot().getRangeAxis().getLabel());
		assertEquals(PlotOrientation.HORIZONTAL, chart.getCategoryPlot().getOrientation());
		assertTrue(chart.getCategoryPlot().getRenderer() instanceof BarRenderer3D);
		assertTrue(chart.getLegend() != null);
		assertFalse(ChartManager.getBarChart(bar(false, PlotOrientation.VERTICAL), sales).getCategoryPlot().getRenderer() instanceof BarRenderer3D);
		assertTrue(ChartManager.getPieChart(pie(true), share).getPlot() instanceof PiePlot3D);
		chart = ChartManager.getPieChart(pie(false), share);
		assertFalse(chart.getPlot() instanceof PiePlot3D);
		assertNull(chart.getLegend());
	}
}
