/*
 * Keeps per-thread context for request or task code: the database connections a thread has opened,
 * its current connection, user, workflow starter, workflow object, parameter object and BeanShell
 * interpreter, plus one shared single-thread scheduler. Code registers each connection it opens
 * with addOpenDBConnection, later closes those created after a given time with
 * closeAllOpenedDBConnection, and finally clears every slot with removeAllThreadLocal. The user,
 * workflow object, parameter object and interpreter getters create and store a fresh instance on
 * first use, while the current connection and workflow starter stay null until set.
 */
package com.zennevio.core;

import bsh.Interpreter;

import com.zennevio.core.components.User;
import com.zennevio.core.config.wf.WorkFlowObject;
import com.zennevio.core.security.Log;
import com.zennevio.core.util.db.DBConnection;
import com.zennevio.core.vo.ThreadObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 资源连接池
 */
public class ResourcePool {

	/**
	 * 本线程中所有打开的数据库连接
	 */
	private static ThreadLocal<List<DBConnection>> openedDBConnection = new ThreadLocal<List<DBConnection>>();

	/**
	 * 向本线程中添加打开的数据库连接
	 * @param dbc
	 */
	public static void addOpenDBConnection(DBConnection dbc) {
		try {
			// The list is created on a thread's first registration, so each thread collects only
			// its own connections; a null dbc is still appended and is later dropped by
			// closeAllOpenedDBConnection.
			List<DBConnection> lst = openedDBConnection.get();
			if (lst == null) {
				lst = new ArrayList<DBConnection>();
				openedDBConnection.set(lst);
			}
			lst.add(dbc);
		} catch (Exception e) {
			Log.exception(e);
		}
	}

	/**
	 * 关闭本线程中指定时间之后的所有数据库连接
	 * @param fromMillis 从指定毫秒开始之后的数据库连接被关闭
	 */
        public static void closeAllOpenedDBConnection(long fromMillis) {
		try {
			List<DBConnection> lst = openedDBConnection.get();
			if (lst != null) {
                                // Walks from the end so remove(i) only shifts entries already
                                // visited. Connections created at or after fromMillis are closed
                                // and removed, older ones stay: with entries created at 1000 and
                                // 2000 ms and fromMillis 1500, only the second is closed. If close
                                // throws, the catch ends the loop and the not yet visited entries
                                // stay listed.
                                for (int i=lst.size()-1;i>=0;i--) {
                                    DBConnection dbc = lst.get(i);
                                    if (dbc == null) {
                                        lst.remove(i);
                                    } else if (dbc.getCreateTime().getTime()>=fromMillis) {
					dbc.close();
                                        lst.remove(i);
                                    }
				}
			}
		} catch (Exception e) {
			Log.exception(e);
		}
	}

	/**
	 * 当前线程正在使用的数据库连接
	 */
	private static ThreadLocal<DBConnection> currentDBConnection = new ThreadLocal<DBConnection>();

	/**
	 * Returns null until setCurrentDBConnection runs on this thread; unlike the user getter it
	 * creates nothing.
	 */
	public static DBConnection getCurrentDBConnection() {
		return currentDBConnection.get();
	}

	public static void setCurrentDBConnection(DBConnection dbConnection) {
		currentDBConnection.set(dbConnection);
	}

	/**
	 * 当前线程的操作人
	 */
	private static ThreadLocal<User> currentUser = new ThreadLocal<User>();
	public static User getCurrentUser() {
		User user = currentUser.get();
		// The first call on a thread stores a new empty User, so later calls on that thread return
		// the same instance until it is replaced or removed.
		if (user == null) {
			user = new User();
			setCurrentUser(user);
		}
		return user;
	}
	public static void setCurrentUser(User user) {
		currentUser.set(user);
	}

	/**
	 * 当前线程的流程发起人
	 */
	private static ThreadLocal<User> currentWorkFlowStarter = new ThreadLocal<User>();
	/**
	 * Returns null when no starter was set; no default is created.
	 */
	public static User getCurrentWorkFlowStarter() {
		return currentWorkFlowStarter.get();
	}
	public static void setCurrentWorkFlowStarter(User user) {
		currentWorkFlowStarter.set(user);
	}

	/**
	 * 当前线程的流程对象
	 */
	private static ThreadLocal<WorkFlowObject> currentWorkFlowObject = new ThreadLocal<WorkFlowObject>();
	public static WorkFlowObject getCurrentWorkFlowObject() {
		WorkFlowObject workFlowObject = currentWorkFlowObject.get();
		if (workFlowObject == null) {
			workFlowObject = new WorkFlowObject();
			setCurrentWorkFlowObject(workFlowObject);
		}
		return workFlowObject;
	}
	public static void setCurrentWorkFlowObject(WorkFlowObject workFlowObject) {
		currentWorkFlowObject.set(workFlowObject);
	}

	/**
	 * 当前线程参数存储对象
	 */
	private static ThreadLocal<ThreadObject> currentThreadObject = new ThreadLocal<ThreadObject>();
	public static ThreadObject getCurrentThreadObject() {
		ThreadObject threadObject = currentThreadObject.get();
		if (threadObject == null) {
			threadObject = new ThreadObject();
			setCurrentThreadObject(threadObject);
		}
		return threadObject;
	}

	public static void setCurrentThreadObject(ThreadObject threadObject) {
		currentThreadObject.set(threadObject);
	}
	/**
	 * 当前线程BEANSHELL解释对象
	 */
	private static ThreadLocal<Interpreter> beanShell = new ThreadLocal<Interpreter>();
	public static Interpreter getCurrentBeanShell() {
		Interpreter interpreter = beanShell.get();
		if (interpreter == null) {
			interpreter = new Interpreter();
			setCurrentBeanShell(interpreter);
		}
		return interpreter;
	}
	public static void setCurrentBeanShell(Interpreter interpreter) {
		beanShell.set(interpreter);
	}

	private static ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
	/**
	 * 调度器
	 */
	public static synchronized ScheduledThreadPoolExecutor getScheduledThreadPoolExecutor() {
		// Synchronized so two callers cannot both replace a stopped executor; after
		// shutdownSchedule the next call builds a fresh single-thread executor, and tasks queued
		// on the old one are not moved to it.
		if (scheduledThreadPoolExecutor.isShutdown() ||
			scheduledThreadPoolExecutor.isTerminated() ||
			scheduledThreadPoolExecutor.isTerminating()) {
			scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
		}
		return scheduledThreadPoolExecutor;
	}

	/**
	 * 调度器退出
	 */
	public static void shutdownSchedule() {
		// Stops whatever executor the field holds now without replacing it; replacement happens
		// lazily in getScheduledThreadPoolExecutor.
		scheduledThreadPoolExecutor.shutdown();
	}

	/**
	 * 移除线程所有变量
	 */
	public static void removeAllThreadLocal() {
		// Each removal has its own try so one failure cannot skip the rest. Removing the
		// opened-connection list only forgets it, so call closeAllOpenedDBConnection first if
		// those connections must be closed; on pooled threads this clearing keeps values from
		// reaching the next task.
		try{currentDBConnection.remove();}catch(Throwable t){}
		try{beanShell.remove();}catch(Throwable t){}
		try{currentThreadObject.remove();}catch(Throwable t){}
		try{currentUser.remove();}catch(Throwable t){}
		try{openedDBConnection.remove();}catch(Throwable t){}
		try{currentWorkFlowObject.remove();}catch(Throwable t){}
		try{currentWorkFlowStarter.remove();}catch(Throwable t){}
	}
}
