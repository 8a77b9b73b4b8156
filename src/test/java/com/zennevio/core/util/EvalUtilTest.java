/*
 * Exercises EvalUtil.eval, which fills {…} markers from a parameter map, the login user or the
 * current thread's state into an expression and returns its boolean result.
 */
package com.zennevio.core.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennevio.core.ResourcePool;
import com.zennevio.core.components.User;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

public class EvalUtilTest {

	@Test
	@Timeout(10)
	public void evaluatesNumbersDatesLoginAndSysdate() throws Exception {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("age", "30");
		p.put("birth", "2000-02-28");
		p.put("name", "Bob");
		// {n:age} is inserted as a number, so "30" is compared numerically with 20 and 40.
		assertTrue(EvalUtil.eval("{n:age}>20", p, null));
		assertFalse(EvalUtil.eval("{n:age}>40", p, null));
		assertTrue(EvalUtil.eval("{dt:birth}.equals(\"2000-02-28\") && {name}.equals(\"Bob\")", p, null));
		// A key absent from the map is expected to read as an empty string, and {sysdate} as
		// non-null.
		assertTrue(EvalUtil.eval("{missing}.equals(\"\") && {sysdate} != null", p, null));
		User u = new User(Collections.singletonMap("LOGIN_ID", "alice"));
		assertTrue(EvalUtil.eval("{login.LOGIN_ID}.equals(\"alice\")", null, u));
		// The menu code is held in the thread-local object, so it is cleared afterwards to keep it
		// out of later tests on this thread.
		ResourcePool.getCurrentThreadObject().setMenuCode("M1");
		assertTrue(EvalUtil.eval("{__current_menu_code}.equals(\"M1\")", p, null));
		ResourcePool.removeAllThreadLocal();
	}
}
