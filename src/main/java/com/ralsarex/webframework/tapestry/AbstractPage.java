package com.ralsarex.webframework.tapestry;

import org.apache.log4j.Logger;
import org.apache.tapestry.html.BasePage;

/**
 * AbstractPage 页面基类
 * 
 */
public abstract class AbstractPage extends BasePage {

    // 页面日志
    protected Logger log = Logger.getLogger(this.getClass());

}
