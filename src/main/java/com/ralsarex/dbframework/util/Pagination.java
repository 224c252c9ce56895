package com.ralsarex.dbframework.util;

/**
 * A page of a query: the row range [start, start + size), the total count (counted by a query
 * when needCount is set), and the batch and count-only modes.
 */
public class Pagination {

	private int start;

	private int size;

	private boolean range;

	private int currPage;

	private boolean needCount = true;

	private int count;

	private boolean batch;

	private boolean onlyCount;

	public void setRange(int start, int size) {
		this.start = start;
		this.size = size;
		range = true;
	}

	public int getStart() {
		return start;
	}

	public int getSize() {
		return size;
	}

	public boolean isRange() {
		return range;
	}

	public void setCurrPage(int currPage) {
		this.currPage = currPage;
	}

	public boolean isNeedCount() {
		return needCount;
	}

	public void setNeedCount(boolean needCount) {
		this.needCount = needCount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isBatch() {
		return batch;
	}

	public void setBatch(boolean batch) {
		this.batch = batch;
	}

	public boolean isOnlyCount() {
		return onlyCount;
	}

	public void setOnlyCount(boolean onlyCount) {
		this.onlyCount = onlyCount;
	}
}
