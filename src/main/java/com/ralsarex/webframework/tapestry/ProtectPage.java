/*
 * Extends the logging base page with one more debug entry, tagged with the page name, written when
 * Tapestry fires the page validation event.
 */
package com.ralsarex.webframework.tapestry;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;

/**
 * ProtectPage
 * 
 */
public abstract class ProtectPage extends BasePage implements
        PageValidateListener {

    public ProtectPage() {

    }

    // 页面validate验证
    public void pageValidate(PageEvent event) {
        log.debug(this.getPageName() + " validate...");
    }

}
