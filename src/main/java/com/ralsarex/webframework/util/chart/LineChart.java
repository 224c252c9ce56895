/*
 * Settings bean for a line chart, using JFreeChart's PlotOrientation. It holds titles, an
 * orientation, on/off switches and an image size, each in a field behind a plain getter and setter
 * with no validation. Fields do not depend on one another, so they can be set in any order. It
 * matches BarChart except that it has no 3D switch.
 */
package com.ralsarex.webframework.util.chart;

import org.jfree.chart.plot.PlotOrientation;

/**
 * 折线图参数信息
 */
public class LineChart
{
    // 标题
    private String title;

    // 横轴标题
    private String horizontalTitle;

    // 纵轴标题
    private String verticalTitle;

    // 方向
    private PlotOrientation orientation = PlotOrientation.VERTICAL;

    // 是否显示图例
    private boolean cutline;

    // 是否生成提示
    private boolean tool;

    // 是否生成链接
    private boolean url;

    // 图像宽度
    private int width;

    // 图像高度
    private int height;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getHorizontalTitle()
    {
        return horizontalTitle;
    }

    public void setHorizontalTitle(String horizontalTitle)
    {
        this.horizontalTitle = horizontalTitle;
    }

    public String getVerticalTitle()
    {
        return verticalTitle;
    }

    public void setVerticalTitle(String verticalTitle)
    {
        this.verticalTitle = verticalTitle;
    }

    /**
     * Orientation defaults to PlotOrientation.VERTICAL until setOrientation replaces it, and null
     * is stored as given.
     */
    public PlotOrientation getOrientation()
    {
        return orientation;
    }

    public void setOrientation(PlotOrientation orientation)
    {
        this.orientation = orientation;
    }

    /**
     * cutline, tool and url read false until they are set.
     */
    public boolean isCutline()
    {
        return cutline;
    }

    public void setCutline(boolean cutline)
    {
        this.cutline = cutline;
    }

    public boolean isTool()
    {
        return tool;
    }

    public void setTool(boolean tool)
    {
        this.tool = tool;
    }

    public boolean isUrl()
    {
        return url;
    }

    public void setUrl(boolean url)
    {
        this.url = url;
    }

    /**
     * Width and height are 0 until set, and any int is accepted.
     */
    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }
}
