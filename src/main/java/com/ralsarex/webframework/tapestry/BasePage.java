/*
 * Abstract base for Tapestry pages that writes a debug log entry, prefixed with the page name,
 * when rendering begins and when the page is detached.
 */
package com.ralsarex.webframework.tapestry;

import org.apache.tapestry.event.PageDetachListener;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

/**
 * BasePage
 * 
 */
public abstract class BasePage extends AbstractPage implements
        PageDetachListener, PageRenderListener {

    public BasePage() {

    }

    // 页面render显示
    public void pageBeginRender(PageEvent event) {
        // A subclass that overrides this method loses this log line unless it calls super.
        log.debug(this.getPageName() + " render...");
    }

    // 页面detach完成
    public void pageDetached(PageEvent event) {
        log.debug(this.getPageName() + " detach...");
    }

}
