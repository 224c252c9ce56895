/*
 * Holds paging figures for a navigation bar: page size, total rows and current page, with the page
 * count derived from the first two.
 */
package com.ralsarex.webframework.tapestry.components.navbar;

/**
 * @description 分页信息:每页记录数、总记录数、当前页
 *
 */
public class PageModel {

	private int pageSize;
	
	private int rowCount;
	
	private int currPage;
	
	//每页记录数
	public int getPageSize() {
		return pageSize;
	}
	
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	//总记录数
	public int getRowCount() {
		return rowCount;
	}
	
	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}
	
	//当前页
	public int getCurrPage() {
		return currPage;
	}
	
	public void setCurrPage(int currPage) {
		this.currPage = currPage;
	}
	
	//总页数,每页记录数为零时全部记录在一页
	public int getPageCount() {
		if(pageSize <= 0) 
			return rowCount > 0 ? 1 : 0;
		// Rounds up without floating point: 25 rows at 10 per page gives (25 + 9) / 10 = 3.
		return (rowCount + pageSize - 1) / pageSize;
	}
}
