/*
 * Paging bar that builds a PageModel from the page size, the current page and the source row
 * count. On the first render for a page data object it brings back the checkbox selections
 * submitted under names prefixed by the bar's id, then renders the template. Any exception is
 * logged through common.error, and the per-render properties are cleared after a normal render.
 */
package com.ralsarex.webframework.tapestry.components.navbar;

import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.webframework.tapestry.BaseData;
import com.ralsarex.webframework.tapestry.components.BaseTempletComponent;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * @description 用于分页的显示
 *
 */
public abstract class NavBar extends BaseTempletComponent {

	public abstract IDataset getSource();
	
	public abstract String getName();//用于区别原来的分页

	public abstract int getPageSize();// 前台页面定义的每页记录数，有可能为零
	
	public abstract BaseData getPageData();
	
	public abstract PageModel getPageModel();
	
	public abstract void setPageModel(PageModel pageModel);
	
	//分页操作之前要执行的脚本
	public abstract String getBeforeAction();
	
	public abstract void setBeforeAction(String action);
	
	//分页操作之后要执行的脚本
	public abstract String getAfterAction();
	
	public abstract void setAfterAction(String action);
	
	public abstract String getCheckboxName();
	
	public abstract String[] getCheckboxsName();
	
	public abstract void setCheckboxsName(String[] checkboxsName);
	
	public abstract String[][] getCheckboxsValues();
	
	//复选框选中值
	public abstract void setCheckboxsValues(String[][] checkboxsValues);
	
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle){
		if(cycle.isRewinding()) return;
		
		try{
			//得到每页的记录数
			BaseData pd = getPageData();
			String id = getName();
			// The id prefixes every request parameter read here, so two bars need different names.
			if(id == null) 
				id = "default_pagin";				//NVL
			
			// The page data's size for this id wins; only zero falls back to the component's
			// pageSize, which may also be zero.
			int pr = pd.getPageSize(id);
			if(pr == 0) 
				pr = getPageSize();		//取得每页的记录数
	        
	        // A non-numeric current page makes parseInt below throw, and the catch handles it.
	        String currPage = pd.getParameter(id);
	        if(currPage == null) 
	        	currPage = "1";
	        
	        // The id_component marker is set once the selections are restored, so later renders
	        // with the same page data skip this block.
	        if(pd.getParameter(id+"_component") == null){
		        String cbn = getCheckboxName();
		        if(cbn != null){
		        	// For example, checkboxName "a,b" and parameter default_pagin_a = "1!3" give
		        	// names [a, b] and values [[1, 3], null]. A missing or empty parameter leaves
		        	// its slot null.
		        	String cbns[] = cbn.split(",");
		        	String[][] cbvList = new String[cbns.length][];
		        	for(int i=0; i<cbns.length; i++){
		        		String cbv = pd.getParameter(id+"_"+cbns[i]);
		        		if(!(cbv == null || "".equals(cbv))){
		        			String[] cbvs = cbv.split("!");
		        			cbvList[i] = cbvs;
		        		}
		        	}
		        	setCheckboxsName(cbns);
		        	setCheckboxsValues(cbvList);
		        }
	        	pd.setParameter(id+"_component", id);
	        }
			        
	        IDataset ds = getSource();
	        
	        PageModel pm = new PageModel();
	        pm.setPageSize(pr);
	        // A null source counts as zero rows.
	        pm.setRowCount(ds==null ? 0:ds.count());
	        pm.setCurrPage(Integer.parseInt(currPage));
	        setPageModel(pm);
	        if(getBeforeAction() == null) 
				setBeforeAction("");
			if(getAfterAction() == null) 
				setAfterAction("");
			super.renderComponent(writer, cycle);
        }catch(Exception e){
        	common.error(e);
        }
	}
	
	/**
	 * Clearing these properties after a normal render means the next render does not see values
	 * from this one.
	 */
	protected void cleanupAfterRender(IRequestCycle cycle) {
        super.cleanupAfterRender(cycle);
        if (!cycle.isRewinding()) {
        	setPageModel(null);
        	setBeforeAction(null);
        	setAfterAction(null);
        	setCheckboxsName(null);
        	setCheckboxsValues(null);
        }
    }
}
