package com.ralsarex.webframework.util.file;

import com.ralsarex.appframework.common.Common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.servlet.http.HttpServletResponse;

/**
 * 文件管理
 */
public class FileMan
{
    /**
     * 取文件
     * 
     * @param path 文件路径(绝对路径或相对当前目录)
     * @return 文件
     */
    public static File getFile(String path)
    {
        return new File(path);
    }

    /**
     * 取页面显示内容的输出流
     * 
     * @param response 页面响应类
     * @param contentType 内容类型,如image/jpeg
     * @return 输出流
     * @throws Exception
     */
    public static OutputStream getOutputStreamByShow(HttpServletResponse response, String contentType) throws Exception
    {
        response.setContentType(contentType);
        return response.getOutputStream();
    }

    /**
     * 取某类文件在上传目录(project/uploadpath)下的目录名,目录不存在时创建
     * 
     * @param type 文件类型,如5为批量文件;目录名即类型
     * @return 目录名
     * @throws Exception
     */
    public static String getUploadPath(String type) throws Exception
    {
        File folder = new File(Common.getInstance().getProperty("project/uploadpath"), type);
        if (!folder.exists())
            folder.mkdirs();
        return type;
    }

    /**
     * 将对象序列化写入文件
     * 
     * @param path 文件路径
     * @param obj 对象
     * @throws Exception
     */
    public static void writeObject(String path, Serializable obj) throws Exception
    {
        ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(getFile(path)));
        try
        {
            output.writeObject(obj);
        }
        finally
        {
            output.close();
        }
    }

    /**
     * 从文件读出序列化的对象
     * 
     * @param path 文件路径
     * @return 对象
     * @throws Exception
     */
    public static Object readObject(String path) throws Exception
    {
        ObjectInputStream input = new ObjectInputStream(new FileInputStream(getFile(path)));
        try
        {
            return input.readObject();
        }
        finally
        {
            input.close();
        }
    }
}
