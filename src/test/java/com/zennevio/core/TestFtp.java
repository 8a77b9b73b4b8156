/*
 * Starts an embedded Apache FtpServer once per class loader with a single write-enabled user whose
 * home is a new temporary directory. It returns that directory so tests can check uploaded files
 * on disk. The static home field doubles as the started flag, and because start is synchronized
 * two callers cannot both start a server on the port.
 */
package com.zennevio.core;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * 测试用：127.0.0.1:21 上的 FTP 服务（FTPUtil 使用21端口），用户 test/pw
 */
public class TestFtp {

	private static File home = null;

	/**
	 * 启动一次，返回 FTP 用户的根目录
	 */
	public static synchronized File start() throws Exception {
		if (home == null) {
			File dir = Files.createTempDirectory("ftp").toFile();
			FtpServerFactory factory = new FtpServerFactory();
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress("127.0.0.1");
			listener.setPort(21);
			factory.addListener("default", listener.createListener());
			BaseUser user = new BaseUser();
			user.setName("test");
			user.setPassword("pw");
			user.setHomeDirectory(dir.getAbsolutePath());
			user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
			factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
			factory.getUserManager().save(user);
			FtpServer server = factory.createServer();
			server.start();
			// home is set only after server.start succeeds, so a failed start leaves it null and
			// the next call tries again.
			home = dir;
		}
		return home;
	}
}
