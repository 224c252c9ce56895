/*
 * Static helpers that give the static parameter table name from configuration and a random
 * directory name.
 */
package com.ralsarex.dbframework;

import com.ralsarex.appframework.common.Common;
import com.ralsarex.webframework.tapestry.BaseData;

import java.util.UUID;

public class BaseFactory
{

    /**
     * 获取静态参数表名，取自配置 static/tablename
     * 
     * @param bd 数据处理对象
     * @return String
     */
    public static String getParamTableName(BaseData bd)
    {
        return Common.getInstance().getProperty("static/tablename");
    }

    /**
     * 获取唯一名称，用于分批文件目录
     * 
     * @return String
     */
    public static String getUniqeName()
    {
        // Removing the four hyphens of a random UUID leaves 32 lowercase hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }
}
