/*
 * Static helpers for pages: building drop-down models, forwarding configuration, number and date
 * formatting to the Common singleton, building page URLs, and reading code tables. getStaticData
 * loads a code-to-name map for a type through CommonBean and caches it in the COM_STATIC_COLLECT
 * cache per login eparchy. getStaticList and getStaticValue read that map. The five-argument
 * getStaticValue instead reads one column of a table row by key through BaseEntity, caching
 * results in a cache named after the table. When a cache is missing, the lookups simply query
 * every time and store nothing.
 */
package com.ralsarex.webframework.tapestry.util;

import com.ralsarex.appframework.cache.EHCacheManager;
import com.ralsarex.appframework.cache.ICache;
import com.ralsarex.appframework.cache.ICacheElement;
import com.ralsarex.appframework.common.Common;
import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.DatasetList;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.dbframework.BaseEntity;
import com.ralsarex.dbframework.bean.CommonBean;
import com.ralsarex.webframework.tapestry.BaseContext;
import com.ralsarex.webframework.tapestry.BaseData;

import java.text.DecimalFormat;
import java.util.Arrays;

import org.apache.tapestry.form.IPropertySelectionModel;

/**
 * BaseUtil 工具类
 */
public class BaseUtil
{
    /**
     * 公共工具类重载方法,用于频繁取值
     * 
     */
    public static IPropertySelectionModel getSelection(IDataset items) throws Exception
    {
        // Uses the KEY and VALUE columns and adds the empty placeholder option, because isfull
        // defaults to false.
        return getSelection(items, "KEY", "VALUE");
    }

    /**
     * @param isfull:true
     *            下拉选项没有空的
     *            false 下拉选项有空的
     * 
     */
    public static IPropertySelectionModel getSelection(IDataset items, boolean isfull) throws Exception
    {
        return getSelection(items, "KEY", "VALUE", isfull);
    }

    public static IPropertySelectionModel getSelection(IDataset items, String keyName, String valueName) throws Exception
    {
        return getSelection(items, keyName, valueName, false);
    }

    /**
     * Builds a new dataset rather than changing items. When isfull is false, a row with an empty
     * key and the label -----选择----- goes first. Example: three items with isfull false give four
     * options.
     */
    public static IPropertySelectionModel getSelection(IDataset items, String keyName, String valueName, boolean isfull) throws Exception
    {
        IDataset dataset = new DatasetList();
        if (!isfull)
        {
            IData data = new DataMap();
            data.put(keyName, "");
            data.put(valueName, "-----选择-----");
            dataset.add(0, data);
        }
        // The null check sits in the loop condition, so a null items yields only the placeholder,
        // or an empty model when isfull is true.
        for (int i = 0; items != null && i < items.size(); i++)
        {
            dataset.add(items.get(i));
        }
        IPropertySelectionModel selection = new Selection(dataset, keyName, valueName);
        items = null;
        dataset = null;
        return selection;
    }

    /**
     * getProperty 根据名称获取配置属性
     * 
     * @param propName
     * @return String
     * @throws Exception
     */
    public static String getProperty(String propName) throws Exception
    {
        return Common.getInstance().getProperty(propName);
    }

    /**
     * getProperty 根据名称获取配置属性
     * 
     * @param propName
     * @param defaultValue
     * @return
     * @throws Exception
     */
    public static String getProperty(String propName, String defaultValue) throws Exception
    {
        return Common.getInstance().getProperty(propName, defaultValue);
    }

    /**
     * 按指定格式格式化数值
     * 
     * @param strFormat
     *            格式
     * @param doubleStr
     *            要格式化的数值
     * @return 格式化后的字符串
     * */
    public static String formatDecimal(String strFormat, double doubleStr) throws Exception
    {
        return Common.getInstance().formatDecimal(strFormat, doubleStr);
    }

    /** 获取数据库的系统日期 */
    public static String getSysDate() throws Exception
    {
        return Common.getInstance().getSysDate();
    }

    /**
     * 获取数据库的系统时间
     * 
     */
    public static String getSysTime() throws Exception
    {
        return Common.getInstance().getSysTime();
    }

    /**
     * 将一个日期格式的数据根据某种格式装成字符串型
     * 
     * @param strFormat
     *            日期格式
     * @param now
     *            日期,为空时返回null
     * @return String 返回字符串
     * @exception Exception
     */
    public static String decodeTimestamp(String strFormat, String now) throws Exception
    {
        // A null or empty input returns null without calling Common.
        return (now != null && !"".equals(now)) ? Common.getInstance().decodeTimestamp(strFormat, now) : null;
    }

    public static String totalDatasetByColumn(IDataset data, String column, String format) throws Exception
    {
        return totalDatasetByColumn(data, column, format, 1);
    }

    /**
     * 对数据集数据进行汇总
     * 
     * @param data
     * @param column
     * @param format
     * @param scale
     *            放大缩小比例 如转换成万元 传的值为10000
     * @return
     */
    public static String totalDatasetByColumn(IDataset data, String column, String format, int scale) throws Exception
    {
        // Empty or null cells are skipped. A non-numeric cell throws NumberFormatException, and a
        // non-String cell fails the cast. Example: "1200", "" and "3800" with scale 10000 sum to
        // 5000 and format 0.5. Because num is a double, a scale of 0 gives Infinity or NaN rather
        // than an exception.
        double num = 0;
        if (data != null)
        {
            for (int i = 0; i < data.size(); i++)
            {
                IData oneData = (IData) data.get(i);
                String value = (String) oneData.get(column);
                if (value == null || "".equals(value))
                    continue;
                num += Double.parseDouble(value);
            }
        }
        return formatDecimal(format, num / scale);
    }

    /**
     * 获取某个页面路径
     * 
     * @param page
     *            页面名称
     * @return
     * @throws Exception
     */
    public static String getPageUrl(String page) throws Exception
    {
        return getPageUrl(page, null);
    }

    /**
     * 获取某个页面路径
     * 
     * @param page
     *            页面名称
     * @param listener
     * @return
     * @throws Exception
     */
    public static String getPageUrl(String page, String listener) throws Exception
    {
        return getPageUrl(page, listener, null);
    }

    /**
     * 获取某个页面路径
     * 
     * @param page
     *            页面名称
     * @param listener
     * @param params 原样追加到路径后的参数串
     * 
     * @return
     * @throws Exception
     */
    public static String getPageUrl(String page, String listener, String params) throws Exception
    {
        StringBuffer sb = new StringBuffer();
        // The context name falls back to "app". Example: page Home, listener onInit and params
        // "&a=1" give app?service=page/Home&listener=onInit&a=1, so params must start with its own
        // "&".
        String contextName = Common.getInstance().getProperty("project/contextname", "app");
        sb.append(contextName + "?service=page/" + page);
        if (listener != null)
            sb.append("&listener=" + listener);
        if (params != null)
        {
            sb.append(params);
        }
        return sb.toString();
    }

    /**
     * 数据字典显示转换
     * 
     * @param bd
     * @param type_id
     * @return
     */
    public static IData getStaticData(BaseData bd, String type_id) throws Exception
    {
        // The key combines the type with the login eparchy, so each eparchy gets its own map; a
        // null eparchy id becomes the text "null" in the key.
        String cache_key = type_id + "_" + bd.getContext().getLoginEpachyId();
        ICache cache = EHCacheManager.getInstance().getCache("COM_STATIC_COLLECT");
        if (cache != null)
        {
            ICacheElement element = cache.get(cache_key);
            if (element != null)
            {
                return (IData) element.getValue();
            }
        }
        IData result = new DataMap();

        CommonBean bean = new CommonBean();
        // A type starting with "#" goes through the coded query with the caller's context fields;
        // any other type uses the plain lookup by type id.
        if (type_id.startsWith("#"))
        {
            DataMap param = new DataMap();
            // Coding string: "Tabs00101", then the type length without the "#" padded to four
            // digits, then the type name. Example: "#ABC" gives Tabs001010003ABC.
            String strID = "Tabs00101" + new DecimalFormat("0000").format(type_id.length() - 1) + type_id.substring(1);
            param.put("X_CODING_STR", strID);
            BaseContext uctx = bd.getContext();
            // Null context values are sent as empty strings so every parameter is present.
            param.put("PROVINCE_CODE", uctx.getProvinceId() == null ? "" : uctx.getProvinceId());
            param.put("VTRADE_EPARCHY_CODE", uctx.getLoginEpachyId() == null ? "" : uctx.getLoginEpachyId());
            param.put("VROUTE_EPARCHY_CODE", uctx.getLoginEpachyId() == null ? "" : uctx.getLoginEpachyId());
            param.put("VTRADE_STAFF_ID", uctx.getStaffId() == null ? "" : uctx.getStaffId());
            param.put("VTRADE_CITY_CODE", uctx.getCityId() == null ? "" : uctx.getCityId());
            param.put("VTRADE_DEPART_ID", uctx.getDeptId() == null ? "" : uctx.getDeptId());

            IDataset items = bean.queryStatics(bd, param, type_id.substring(1));
            for (int i = 0; i < items.size(); i++)
            {
                IData item = (IData) items.get(i);
                // A repeated code overwrites the earlier name, so the last row wins.
                result.put(item.get("PARACODE"), item.get("PARANAME"));
            }
        }
        else
        {
            IDataset items = bean.queryStatics(bd, type_id);
            for (int i = 0; i < items.size(); i++)
            {
                IData item = (IData) items.get(i);
                result.put(item.get("DATA_ID"), item.get("DATA_NAME"));
            }
        }
        // Empty maps are cached as well, so later calls with the same key skip the query.
        if (cache != null)
            cache.put(cache_key, result);
        return result;
    }

    /**
     * 取得存储的下拉框的List
     * 
     * @param bd
     * @param type_id
     * @return
     * @throws Exception
     */
    public static IDataset getStaticList(BaseData bd, String type_id) throws Exception
    {
        IDataset items = new DatasetList();
        IData element = getStaticData(bd, type_id);
        if (element != null)
        {
            // Keys are sorted as strings, so "10" comes before "2".
            String[] keys = element.getNames();
            Arrays.sort(keys);
            for (int i = 0; i < keys.length; i++)
            {
                IData item = new DataMap();
                item.put("KEY", keys[i]);
                item.put("VALUE", element.get(keys[i]));
                items.add(item);
            }
        }
        return items;
    }

    /**
     * 取得存储的下拉框的List
     * 
     * @param bd
     * @param type_id
     * @param data_id :
     *            要筛选的KEY前缀
     * @return
     * @throws Exception
     */
    public static IDataset getStaticList(BaseData bd, String type_id, String data_id) throws Exception
    {
        IDataset result = new DatasetList();
        IDataset items = getStaticList(bd, type_id);
        for (int i = 0; i < items.size(); i++)
        {
            // This is a prefix match: data_id "1" keeps keys 1, 10 and 12. A null data_id throws
            // at startsWith.
            String key = (String) items.get(i, "KEY");
            if (key.startsWith(data_id))
                result.add(items.get(i));
        }
        return result;
    }

    /**
     * 取得存储的值
     * 
     * @param bd：页面基类
     * @param type_id：列表ID
     * @param data_id：KEY值
     * @return
     */
    public static String getStaticValue(BaseData bd, String type_id, String data_id) throws Exception
    {
        // An empty code returns null before the map is loaded.
        if (data_id == null || "".equals(data_id))
            return null;
        IData element = getStaticData(bd, type_id);
        if (element == null)
            return null;
        else
            return (String) element.get(data_id);
    }

    /**
     * 从静态数据表中或取值
     * 
     * @param bd
     * @param table_name 静态数据表名称
     * @param key 静态数据表中关键字名称
     * @param name 数据名称
     * @param value 关键字值
     * @return
     * @throws Exception
     */
    public static String getStaticValue(BaseData bd, String table_name, String key, String name, String value) throws Exception
    {
        // Wraps the single key and value into one-element arrays for the general lookup.
        return getStaticValue(bd, table_name, new String[]
        { key }, name, new String[]
        { value });
    }

    /**
     * 静态数据表中或取值
     * 
     * @param bd
     * @param table_name 静态数据表名称
     * @param keys 静态数据表中关键字名称
     * @param name 数据名称
     * @param values 关键字值
     * @return
     * @throws Exception
     */
    public static String getStaticValue(BaseData bd, String table_name, String[] keys, String name, String[] values) throws Exception
    {
        // keys and values are read in parallel by index, so keys needs at least values.length
        // entries. Any null or empty value returns null before the cache or database is touched.
        IData param = new DataMap();
        for (int i = 0; i < values.length; i++)
        {
            if (values[i] == null || "".equals(values[i]))
                return null;
            param.put(keys[i], values[i]);
        }
        // 判断是否存在缓存
        String cache_key = name + "|" + Common.getInstance().getStrByArray(values);
        ICache cache = EHCacheManager.getInstance().getCache(table_name);
        if (cache != null)
        {
            ICacheElement element = cache.get(cache_key);
            if (element != null)
            {
                return (String) element.getValue();
            }
        }
        // 从数据库中或取
        BaseEntity entity = new BaseEntity(bd);
        IData element = entity.queryByPK(table_name, param, keys);
        // A missing row gives null, and that null is put into the cache as well.
        String result = element == null ? null : (String) element.get(name);
        if (cache != null)
            cache.put(cache_key, result);
        return result;
    }

    /**
     * 将金额转换成中文的大写格式
     * @param value 需要转换的金额
     * @return String
     */
    public static String toChineseMoney(String value) throws Exception
    {
        return Common.getInstance().toChineseMoney(value);
    }

}
