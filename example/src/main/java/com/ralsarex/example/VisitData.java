package com.ralsarex.example;

import com.ralsarex.webframework.tapestry.BaseContext;
import com.ralsarex.webframework.tapestry.BaseData;

import org.apache.tapestry.IPage;
import org.apache.tapestry.IRequestCycle;

/**
 * The BaseData of a page's request, with the visit as its context. The example has no login
 * page: the visit is set up once as staff EXAMPLE of eparchy 0731.
 */
public class VisitData
{
	public static BaseData create(IPage page, IRequestCycle cycle) throws Exception
	{
		BaseContext ctx = (BaseContext) page.getVisit();
		if (ctx.getStaffId() == null)
		{
			ctx.setStaffId("EXAMPLE");
			ctx.setStaffName("Example staff");
			ctx.setEpachyId("0731");
			ctx.setLoginEpachyId("0731");
		}
		BaseData bd = new BaseData(cycle);
		bd.setContext(ctx);
		return bd;
	}
}
