package com.ralsarex.webframework.util.chart;

import com.ralsarex.webframework.util.file.FileMan;

import java.awt.Color;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;

/**
 * 图形管理
 */
public class ChartManager
{
    /**
     * 输出条形图
     * 
     * @param mediaChart 图形参数信息
     * @param dataSet 图形数据集信息
     * @return
     * @throws Exception
     */
    public static JFreeChart getBarChart(BarChart mediaChart, CategoryDataset dataSet) throws Exception
    {
        JFreeChart chart = null;

        // Only the renderer differs between 3D and flat. The flag arguments map in ChartFactory's
        // order: legend, tooltips, URLs.
        if (mediaChart.isChart3D())
        {
            chart = ChartFactory.createBarChart3D(mediaChart.getTitle(), mediaChart.getHorizontalTitle(), mediaChart.getVerticalTitle(), dataSet, mediaChart.getOrientation(), mediaChart.isCutline(), mediaChart.isTool(), mediaChart.isUrl());

        }
        else
        {
            chart = ChartFactory.createBarChart(mediaChart.getTitle(), mediaChart.getHorizontalTitle(), mediaChart.getVerticalTitle(), dataSet, mediaChart.getOrientation(), mediaChart.isCutline(), mediaChart.isTool(), mediaChart.isUrl());

        }

        return chart;
    }

    /**
     * 输出扇形图
     * 
     * @param mediaChart 图形参数信息
     * @param dataSet 图形数据集信息
     * @return
     * @throws Exception
     */
    public static JFreeChart getPieChart(PieChart mediaChart, PieDataset dataSet) throws Exception
    {
        JFreeChart chart = null;

        if (mediaChart.isChart3D())
        {
            // Pie charts have no axis titles or orientation, so only the title, dataset and flags
            // are passed.
            chart = ChartFactory.createPieChart3D(mediaChart.getTitle(), dataSet, mediaChart.isCutline(), mediaChart.isTool(), mediaChart.isUrl());

        }
        else
        {
            chart = ChartFactory.createPieChart(mediaChart.getTitle(), dataSet, mediaChart.isCutline(), mediaChart.isTool(), mediaChart.isUrl());

        }

        return chart;
    }

    /**
     * 输出折线图
     * 
     * @param mediaChart 图形参数信息
     * @param dataSet 图形数据集信息
     * @return
     * @throws Exception
     */
    public static JFreeChart getLineChart(LineChart mediaChart, CategoryDataset dataSet) throws Exception
    {
        // Line charts are always drawn flat here. No 3D variant is chosen.
        return ChartFactory.createLineChart(mediaChart.getTitle(), mediaChart.getHorizontalTitle(), mediaChart.getVerticalTitle(), dataSet, mediaChart.getOrientation(), mediaChart.isCutline(), mediaChart.isTool(), mediaChart.isUrl());
    }

    /**
     * 根据传入参数生成条形图
     * 
     * @param response 页面响应类
     * @param mediaChart 图形参数信息
     * @param dataSet 图形数据集信息
     * @throws Exception
     */
    public static void createBarChart(HttpServletResponse response, BarChart mediaChart, CategoryDataset dataSet) throws Exception
    {
        // Builds the chart, then writes it at the size held by mediaChart.
        JFreeChart chart = getBarChart(mediaChart, dataSet);
        writeFreeChart(response, chart, mediaChart.getWidth(), mediaChart.getHeight());
    }

    /**
     * 根据传入参数生成扇形图
     * 
     * @param response 页面响应类
     * @param mediaChart 图形参数信息
     * @param dataSet 图形数据集信息
     * @throws Exception
     */
    public static void createPieChart(HttpServletResponse response, PieChart mediaChart, PieDataset dataSet) throws Exception
    {
        JFreeChart chart = getPieChart(mediaChart, dataSet);
        writeFreeChart(response, chart, mediaChart.getWidth(), mediaChart.getHeight());
    }

    /**
     * 根据传入参数生成折线图
     * 
     * @param response 页面响应类
     * @param mediaChart 图形参数信息
     * @param dataSet 图形数据集信息
     * @throws Exception
     */
    public static void createLineChart(HttpServletResponse response, LineChart mediaChart, CategoryDataset dataSet) throws Exception
    {
        JFreeChart chart = getLineChart(mediaChart, dataSet);
        writeFreeChart(response, chart, mediaChart.getWidth(), mediaChart.getHeight());
    }

    /**
     * 将图形结果写入到页面
     * 
     * @param response 页面响应类
     * @param chart 图形对象
     * @param width 图像宽度
     * @param height 图像高度
     * @throws Exception
     */
    public static void writeFreeChart(HttpServletResponse response, JFreeChart chart, int width, int height) throws Exception
    {
        // This changes the passed chart's background to white before encoding.
        chart.setBackgroundPaint(Color.white);
        // The response content type is set to match the JPEG encoding below.
        OutputStream output = FileMan.getOutputStreamByShow(response, "image/jpeg");
        // A null rendering info means no tooltip or image-map data is collected.
        ChartUtilities.writeChartAsJPEG(output, 1.0f, chart, width, height, null);
        // The stream is closed only after the image has been written.
        output.close();
    }
}
