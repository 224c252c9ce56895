/*
 * Tests BaseContext, which holds a staff id, a privilege map and named attributes. The tests cover
 * privilege lookup, the case-sensitive SUPERUSR rule, a Java serialization round trip, and the
 * text of toString.
 */
package com.ralsarex.webframework.tapestry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralsarex.appframework.common.Common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class BaseContextTest
{
	@Test
	public void w2Visit() throws Exception
	{
		BaseContext ctx = new BaseContext();
		ctx.setStaffId("S1");
		Map privs = new HashMap();
		// Only CRM_EDIT is granted, and CRM_DELETE stays absent, so the negative check below has a
		// known result.
		privs.put("CRM_EDIT", "1");
		ctx.setPrivMap(privs);
		ctx.setAttribute("CART", "3 items");
		assertTrue(ctx.hasPriv("CRM_EDIT"));
		assertFalse(ctx.hasPriv("CRM_DELETE"));
		// the visit is kept in the session: a serialized copy keeps privileges and attributes
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(ctx);
		out.close();
		// The copy is read back from the bytes alone, so the asserts below see only state that
		// survived serialization; any non-serializable field in BaseContext would make writeObject
		// throw.
		BaseContext copy = (BaseContext) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertTrue(copy.hasPriv("CRM_EDIT"));
		assertEquals("3 items", copy.getAttribute("CART"));
		// Removing the only attribute must leave the names empty, which shows the copy held no
		// extra attributes.
		copy.removeAttribute("CART");
		assertEquals(0, copy.getAttributeNames().length);
	}

	@Test
	public void superUserHasEveryPrivilege()
	{
		BaseContext ctx = new BaseContext();
		ctx.setStaffId("SUPERUSR");
		assertTrue(ctx.hasPriv("ANY"));
		// The SUPERUSR match is case sensitive: the lowercase id, with no privilege map set, gets
		// no privilege.
		ctx.setStaffId("superusr");
		assertFalse(ctx.hasPriv("ANY"));
	}

	@Test
	public void settingsAndToString()
	{
		Common common = Common.getInstance();
		BaseContext ctx = new BaseContext();
		ctx.setStaffId("42");
		ctx.setPassword("secret");
		ctx.setLoginEpachyId("0731");
		// The sub-system code is expected to equal the project/name setting of Common, so that
		// property must be configured.
		assertNotNull(common.getProperty("project/name"));
		assertEquals(common.getProperty("project/name"), ctx.getSubSysCode());
		String text = ctx.toString();
		// The field order is fixed: productMode, then staffId, each written as name='value' and
		// followed by a space.
		assertTrue(text, text.startsWith("productMode='" + ctx.isProductMode() + "' staffId='42' "));
		assertTrue(text, text.contains("loginEpachyId='0731' "));
		assertTrue(text, text.contains("subSysCode='" + ctx.getSubSysCode() + "' "));
		// The password set above must not show up in the text.
		assertFalse(text, text.contains("secret"));
	}
}
