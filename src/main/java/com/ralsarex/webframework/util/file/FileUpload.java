/*
 * Parses a multipart servlet request once, in the constructor, using Commons FileUpload with a
 * DiskFileItemFactory, and keeps the parsed item list. Callers check the static isMultipartContent
 * first, because Commons FileUpload throws when asked to parse a request that is not multipart.
 */
package com.ralsarex.webframework.util.file;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 文件上传: 解析multipart请求
 */
public class FileUpload
{
    private List items;

    /**
     * 解析请求中的全部项
     * 
     * @param request 页面请求
     * @throws Exception
     */
    public FileUpload(HttpServletRequest request) throws Exception
    {
        items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
    }

    /**
     * 请求中的全部项(org.apache.commons.fileupload.FileItem)
     * 
     * @return 项列表
     */
    public List getItemList()
    {
        // Returns the list built at construction itself, so a change made by one caller is seen by
        // later calls.
        return items;
    }

    /**
     * 是否multipart请求
     * 
     * @param request 页面请求
     * @return
     */
    public static boolean isMultipartContent(HttpServletRequest request)
    {
        return ServletFileUpload.isMultipartContent(request);
    }
}
