/*
 * Wraps a JDK FTP client session for moving between directories, uploading, downloading and
 * listing names. The constructor connects on port 21, logs in and switches to binary mode, so an
 * instance is ready as soon as it is built. setPath moves the working directory, and later
 * transfers and listings act relative to it until closeServer ends the session. Each transfer
 * copies data through a 10 KB buffer, closes its data stream, and then calls completePending to
 * finish the command before the next one.
 */
package com.zennevio.core.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import sun.net.ftp.FtpClient;

public class FTPUtil {

	private FtpClient ftpClient = FtpClient.create();

	public FTPUtil(String server, String user, String password) throws Exception {
		ftpClient.connect(new InetSocketAddress(server, 21));
		try {
			ftpClient.login(user, password.toCharArray());
		} catch (Exception e) {
			// If the login fails, the connection already opened is closed before the error is
			// rethrown.
			ftpClient.close();
			throw e;
		}
		ftpClient.setBinaryType();
	}

	/**
	 * 功能描述：设置FTP服务上的路径
	 * 
	 * @param path
	 *            路径，如：/a/b/d
	 * @param createIfNotExists
	 *            true:路径不存在时新建路径 false:路径不存在时报错
	 * @throws Exception
	 */
	public void setPath(String path, boolean createIfNotExists) throws Exception {
		if (StringUtil.isEmpty(path)) {
			return;
		}
		// Directories are entered one level at a time from the root, so "/a//b/" visits "/a/" and
		// then "/a/b/". Empty segments from doubled, leading or trailing slashes are skipped.
		String[] ss = path.split("/");
		path = "/";

		for (int i = 0; i < ss.length; i++) {
			if (!StringUtil.isEmpty(ss[i])) {
				try {
					path += ss[i] + "/";
					ftpClient.changeDirectory(path);
				} catch (Exception e) {
					if (createIfNotExists) {
						// Only the level that could not be entered is created, and then it is
						// entered.
						ftpClient.makeDirectory(path);
						ftpClient.changeDirectory(path);
					} else {
						throw e;
					}
				}
			}
		}
		ftpClient.setBinaryType();
	}

	/**
	 * @return 上传字节数
	 * @throws Exception
	 */
	public long upload(InputStream is, String newname) throws Exception {
		long result = 0;
		OutputStream os = null;
		try {
			os = ftpClient.putFileStream(newname);
			byte[] bytes = new byte[1024 * 10];
			int c;
			while ((c = is.read(bytes)) != -1) {
				os.write(bytes, 0, c);
				result = result + c;
			}
		} finally {
			if (os != null) {
				os.close();
			}
		}
		ftpClient.completePending();
		return result;
	}

	/**
	 * @return >0：上传字节数 -1:文件不存在 -2:文件内容为空
	 * @throws Exception
	 */
	public long upload(String filename, String newname) throws Exception {
		long result = 0;
		FileInputStream is = null;
		try {
			File file_in = new File(filename);
			// These checks run before any stream is opened, so a missing local file returns -1 and
			// an empty one returns -2, with no transfer.
			if (!file_in.exists()) {
				return -1;
			} else if (file_in.length() == 0) {
				return -2;
			}
			is = new FileInputStream(file_in);
			result = upload(is, newname);
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return result;
	}

	/**
	 * @return 下载字节数
	 * @throws Exception
	 */
	public long download(String filename, OutputStream os) throws Exception {
		long result = 0;

		InputStream is = null;
		try {
			is = ftpClient.getFileStream(filename);
			byte[] bytes = new byte[1024 * 10];
			int c;
			while ((c = is.read(bytes)) != -1) {
				os.write(bytes, 0, c);
				result = result + c;
			}
		} finally {
			if (is != null) {
				is.close();
			}
		}
		ftpClient.completePending();
		return result;
	}

	/**
	 * @return 下载字节数
	 * @throws Exception
	 */
	public long download(String filename, String newfilename) throws Exception {
		long result = 0;
		FileOutputStream os = null;
		try {
			File outfile = new File(newfilename).getAbsoluteFile();
			// Missing parent directories of the local target are created first.
			if (!outfile.getParentFile().exists()) {
				outfile.getParentFile().mkdirs();
			}
			os = new FileOutputStream(outfile);
			result = download(filename, os);
		} finally {
			if (os != null) {
				os.close();
			}
		}
		return result;
	}

	public List<String> getFileList(String path) throws Exception {
		List<String> list = new ArrayList<String>();
		// Each line of the server's name listing becomes one list entry, kept in the order the
		// server sends them.
		DataInputStream dis = new DataInputStream(ftpClient.nameList(path));
		String filename = "";
		try {
			while ((filename = dis.readLine()) != null) {
				list.add(filename);
			}
		} finally {
			dis.close();
		}
		ftpClient.completePending();
		return list;
	}

	public void closeServer() throws Exception {
		if (ftpClient != null) {
			ftpClient.close();
		}
	}

	/**
	 * Manual run: connects, creates and enters a nested directory, uploads one local file, then
	 * downloads every name listed there into a local folder. The session is closed in every case.
	 */
	public static void main(String[] args) throws Exception {
		FTPUtil ftp = null;
		try {
			ftp = new FTPUtil("192.168.103.95", "ftp", "ftp");

			ftp.setPath("/test323/aaa/aa/", true);
			System.out
					.println("filesize:"
							+ ftp.upload("E:/temp/zc_pldr_gcjzb.xls",
									"zc_pldr_gcjzb.xls") + "字节");

			List<String> list = ftp.getFileList(".");
			for (int i = 0; i < list.size(); i++) {
				String filename = list.get(i);
				System.out.println(filename);
				ftp.download(filename, "E:/temp1/" + filename);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ftp != null) {
				ftp.closeServer();
			}
		}
	}

}
