/*
 * Checks ResourcePool's per-thread values, the closing of registered database connections by the
 * time they were opened, and the renewal of its scheduler, plus ThreadObject cloning and unique
 * ids. The pool state is static and shared by all tests, so the two tests that set thread values
 * end with removeAllThreadLocal to leave the current thread clean.
 */
package com.zennevio.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennevio.core.components.User;
import com.zennevio.core.util.db.DBConnection;
import com.zennevio.core.util.db.DataSource;
import com.zennevio.core.vo.ThreadObject;

import java.util.Collections;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

public class ResourcePoolTest {

	@Test
	public void threadResourcesAreKeptPerThreadUntilRemoved() throws Exception {
		// Before any user is set, getCurrentUser returns a user with no id, and it returns that
		// same instance on later calls in this thread.
		User anonymous = ResourcePool.getCurrentUser();
		assertNull(anonymous.getUserId());
		assertSame(anonymous, ResourcePool.getCurrentUser());
		ThreadObject to = ResourcePool.getCurrentThreadObject();
		assertSame(to, ResourcePool.getCurrentThreadObject());
		assertSame(ResourcePool.getCurrentBeanShell(), ResourcePool.getCurrentBeanShell());
		assertSame(ResourcePool.getCurrentWorkFlowObject(), ResourcePool.getCurrentWorkFlowObject());
		User u = new User(Collections.singletonMap("USER_ID", "5"));
		ResourcePool.setCurrentUser(u);
		ResourcePool.setCurrentWorkFlowStarter(u);

		User[] seen = new User[1];
		// A fresh thread sees its own anonymous user, not u, which shows the values are kept per
		// thread; join makes seen[0] safe to read afterwards.
		Thread other = new Thread(() -> seen[0] = ResourcePool.getCurrentUser());
		other.start();
		other.join();
		assertNull(seen[0].getUserId());
		assertEquals("5", ResourcePool.getCurrentUser().getUserId());

		// After removal the getters build new objects, while the workflow starter, which has no
		// default, reads null.
		ResourcePool.removeAllThreadLocal();
		assertNotSame(u, ResourcePool.getCurrentUser());
		assertNotSame(to, ResourcePool.getCurrentThreadObject());
		assertNull(ResourcePool.getCurrentWorkFlowStarter());
	}

	@Test
	public void closesOnlyConnectionsOpenedFromTheGivenTime() throws Exception {
		TestDB.registerCore();
		DBConnection early = DataSource.getDBConnection("core");
		ResourcePool.addOpenDBConnection(early);
		// The pause puts early's open time strictly before from, so only late counts as opened
		// from that time.
		Thread.sleep(20);
		long from = System.currentTimeMillis();
		DBConnection late = DataSource.getDBConnection("core");
		ResourcePool.addOpenDBConnection(late);
		ResourcePool.setCurrentDBConnection(late);
		assertSame(late, ResourcePool.getCurrentDBConnection());
		ResourcePool.closeAllOpenedDBConnection(from);
		assertTrue(late.getConnection().isClosed());
		assertFalse(early.getConnection().isClosed());
		// A start time of zero covers every registered connection, so early is closed as well.
		ResourcePool.closeAllOpenedDBConnection(0);
		assertTrue(early.getConnection().isClosed());
		ResourcePool.removeAllThreadLocal();
	}

	@Test
	public void schedulerIsRenewedAfterShutdown() throws Exception {
		ScheduledThreadPoolExecutor s = ResourcePool.getScheduledThreadPoolExecutor();
		// After shutdown the getter hands out a new executor that still runs tasks, as the
		// scheduled call shows.
		ResourcePool.shutdownSchedule();
		ScheduledThreadPoolExecutor s2 = ResourcePool.getScheduledThreadPoolExecutor();
		assertNotSame(s, s2);
		assertEquals("ok", s2.schedule(() -> "ok", 1, TimeUnit.MILLISECONDS).get());
	}

	@Test
	public void threadObjectCloneKeepsItsFields() {
		ThreadObject to = new ThreadObject();
		to.setButtonId("b");
		to.setMenuCode("m");
		to.setWorkFlowInstanceId("w");
		to.setWorkFlowStarter("s");
		ThreadObject copy = (ThreadObject) to.clone();
		assertEquals(to.getThreadUID(), copy.getThreadUID());
		assertEquals(to.getCreateTime(), copy.getCreateTime());
		assertEquals("b", copy.getButtonId());
		assertEquals("m", copy.getMenuCode());
		assertEquals("w", copy.getWorkFlowInstanceId());
		assertEquals("s", copy.getWorkFlowStarter());

		// 同一毫秒创建的对象线程唯一码也不同
		ThreadObject a = null, b = null;
		// Looping until both objects share a create time shows the uid differs for some other
		// reason than the clock.
		do {
			a = new ThreadObject();
			b = new ThreadObject();
		} while (!a.getCreateTime().equals(b.getCreateTime()));
		assertNotEquals(a.getThreadUID(), b.getThreadUID());
	}
}
