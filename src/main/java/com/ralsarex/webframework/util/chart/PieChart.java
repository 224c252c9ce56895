/*
 * Settings bean for a pie chart. It holds only a title, a 3D switch, the cutline, tool and url
 * switches, and an image size. It has no axis titles or orientation, unlike BarChart and
 * LineChart. Every field sits behind a plain getter and setter with no checks.
 */
package com.ralsarex.webframework.util.chart;

/**
 * 扇形图参数信息
 */
public class PieChart
{
    // 标题
    private String title;

    // 是否3D
    private boolean chart3D;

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

    /**
     * All four switches are plain booleans and read false until set.
     */
    public boolean isChart3D()
    {
        return chart3D;
    }

    public void setChart3D(boolean chart3D)
    {
        this.chart3D = chart3D;
    }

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
     * Width and height start at 0 and take any int.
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
