/*
 * Runs FTPUtil against a local test FTP server started once for the class. Its root folder, home,
 * lets the tests check what actually landed on disk. Each test opens its own FTPUtil and closes it
 * in finally.
 */
package com.zennevio.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennevio.core.TestFtp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class FTPUtilTest {

	/**
	 * Local folder served as the FTP root, set by setUp before any test runs.
	 */
	private static File home = null;

	@BeforeAll
	public static void setUp() throws Exception {
		home = TestFtp.start();
	}

	@Test
	public void uploadsListsAndDownloads() throws Exception {
		FTPUtil ftp = new FTPUtil("127.0.0.1", "test", "pw");
		try {
			// true lets setPath create the missing /a/b/ folders; with false, as in the second
			// test, a missing folder throws.
			ftp.setPath("/a/b/", true);
			byte[] data = "你好 ftp".getBytes(StandardCharsets.UTF_8);
			// upload returns the number of bytes sent, and the Chinese text checks that non-ASCII
			// bytes arrive unchanged.
			assertEquals(data.length, ftp.upload(new ByteArrayInputStream(data), "x.txt"));

			File local = Files.createTempFile("up", ".txt").toFile();
			Files.write(local.toPath(), new byte[] { 1, 2, 3 });
			assertEquals(3, ftp.upload(local.getPath(), "y.bin"));
			// 返回时服务器已存完整个文件
			assertEquals(4000000, ftp.upload(new ByteArrayInputStream(new byte[4000000]), "big.bin"));
			assertEquals(4000000, new File(home, "a/b/big.bin").length());
			assertTrue(ftp.getFileList(".").containsAll(java.util.Arrays.asList("x.txt", "y.bin")));
			assertEquals("你好 ftp", new String(Files.readAllBytes(new File(home, "a/b/x.txt").toPath()), StandardCharsets.UTF_8));

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			assertEquals(data.length, ftp.download("x.txt", os));
			assertEquals("你好 ftp", new String(os.toByteArray(), StandardCharsets.UTF_8));
			// The c/d parent folders do not exist yet, so download is expected to create them.
			File target = new File(Files.createTempDirectory("down").toFile(), "c/d/y.bin");
			assertEquals(3, ftp.download("y.bin", target.getPath()));
			assertEquals(3, target.length());
			// 目标只有文件名时存到当前目录
			assertEquals(3, ftp.download("y.bin", "y.bin"));
			// The bare-name download lands in the JVM's working directory, so it is deleted there,
			// and the delete result confirms it was written.
			assertTrue(new File("y.bin").delete());

			ftp.setPath("/a/", false);
			// Listing /a/ returns the subfolder b, so getFileList reports folders as well as
			// files.
			assertEquals(java.util.Arrays.asList("b"), ftp.getFileList("."));
		} finally {
			ftp.closeServer();
		}
	}

	@Test
	public void missingFolderAndFileRules() throws Exception {
		FTPUtil ftp = new FTPUtil("127.0.0.1", "test", "pw");
		try {
			assertThrows(Exception.class, () -> ftp.setPath("/no/such/", false));
			// Uploading from a local path returns -1 for a missing file and -2 for an empty one
			// instead of throwing.
			assertEquals(-1, ftp.upload("/no/such/file", "z"));
			assertEquals(-2, ftp.upload(Files.createTempFile("empty", ".txt").toString(), "z"));
		} finally {
			ftp.closeServer();
		}
	}
}
