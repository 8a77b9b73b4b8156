/*
 * Tests the static BigDataObject API: save content given as text, bytes or a stream, read it back
 * by data id with select, and list a group with loadGroup. The static save paths choose where the
 * content is stored. The first test uses the database, and the others use a dated local folder, an
 * FTP server started by TestFtp and an SMB share started outside the test. The paths are shared
 * static state, so tearDown resets both after every test to keep one test's target out of the
 * next.
 */
package com.zennevio.core.vo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennevio.core.TestDB;
import com.zennevio.core.TestFtp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class BigDataObjectTest {

	@BeforeAll
	public static void setUp() {
		TestDB.registerCore();
	}

	@AfterEach
	public void tearDown() {
		BigDataObject.setBigDataSavePath("");
		BigDataObject.setSystemBigDataSavePath("");
	}

	@Test
	public void savesInTheDatabaseAndReadsBack() throws Exception {
		String group = BigDataObject.getNewGroupId();
		// Every call gives a new group id.
		assertNotEquals(group, BigDataObject.getNewGroupId());
		// With a null type, the type comes from the file name's extension with its case kept, and
		// only the last path part becomes the file name: /docs/note.TXT gives note.TXT and TXT.
		BigDataObject text = BigDataObject.save("第一行\n第二行", null, "/docs/note.TXT", group);
		assertEquals("note.TXT", text.getFileName());
		assertEquals("TXT", text.getDataType());
		// The 255 byte checks that raw bytes outside the text range survive.
		BigDataObject bytes = BigDataObject.save(new byte[] { 0, 1, 2, (byte) 255 }, "bin", "a.dat", group);
		// A stream saved without a group reads back with group "" rather than null.
		BigDataObject stream = BigDataObject.save(new ByteArrayInputStream("xyz".getBytes()), null, null, null);

		BigDataObject loaded = BigDataObject.select(text.getDataId());
		assertEquals("第一行\n第二行", loaded.getContent());
		assertEquals(group, loaded.getGroupId());
		loaded = BigDataObject.select(bytes.getDataId());
		assertEquals("bin", loaded.getDataType());
		// getDataBytes counts the stored bytes, 4 here.
		assertEquals(4, loaded.getDataBytes());
		InputStream is = loaded.openStream();
		assertArrayEquals(new byte[] { 0, 1, 2, (byte) 255 }, is.readAllBytes());
		loaded.closeStream();
		assertEquals("xyz", BigDataObject.select(stream.getDataId()).getContent());
		assertEquals("", BigDataObject.select(stream.getDataId()).getGroupId());
		// 读不阻塞的字节数（available）之外的流也全部保存
		byte[] data = "0123456789".repeat(540).getBytes();
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
			out.write(data);
		}
		BigDataObject zipped = BigDataObject.save(new GZIPInputStream(new ByteArrayInputStream(gz.toByteArray())), "txt", null, null);
		assertEquals(5400, zipped.getDataBytes());
		assertEquals(new String(data), BigDataObject.select(zipped.getDataId()).getContent());

		List<BigDataObject> lst = BigDataObject.loadGroup(group);
		// Only the text and bytes objects carry the group, and text, which was saved first, comes
		// first.
		assertEquals(2, lst.size());
		assertEquals(text.getDataId(), lst.get(0).getDataId());
		// An empty group gives an empty list, and an empty or unknown id gives null rather than an
		// exception.
		assertTrue(BigDataObject.loadGroup("").isEmpty());
		assertNull(BigDataObject.select(""));
		assertNull(BigDataObject.select("999999999"));

		// The extra true saves system data: a plain select does not find it, while select(id,
		// true) does.
		BigDataObject sys = BigDataObject.save("系统", null, "s.txt", null, true);
		assertNull(BigDataObject.select(sys.getDataId()));
		assertEquals("系统", BigDataObject.select(sys.getDataId(), true).getContent());
	}

	@Test
	public void savesInAFolderByDate() throws Exception {
		File dir = Files.createTempDirectory("bdo").toFile();
		BigDataObject.setBigDataSavePath(dir.getPath());
		BigDataObject bdo = BigDataObject.save("in a file", null, "f.txt", null);
		// Files go under the save path in a yyyy/MM/dd folder for the current day and are named
		// BDO plus the data id with the extension .dbo.
		File f = new File(dir, new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "/BDO" + bdo.getDataId() + ".dbo");
		assertEquals(f.getPath(), bdo.getSaveFilePath());
		// The file holds the content as plain UTF-8, 9 bytes for "in a file".
		assertEquals("in a file", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		assertEquals(9, bdo.getDataBytes());
		assertEquals("in a file", bdo.getContent());
		assertEquals("in a file", BigDataObject.select(bdo.getDataId()).getContent());

		BigDataObject.setSystemBigDataSavePath(dir.getPath() + "/sys/");
		bdo = BigDataObject.save("system file", null, "g.txt", null, true);
		// System data uses its own path, and only the prefix is checked.
		assertTrue(bdo.getSaveFilePath().startsWith(dir.getPath() + "/sys/"));
		assertEquals("system file", BigDataObject.select(bdo.getDataId(), true).getContent());
	}

	@Test
	public void savesOnAnFtpServer() throws Exception {
		File home = TestFtp.start();
		// The user and password sit in the URL, and the stored path checked below drops them.
		BigDataObject.setBigDataSavePath("ftp://test:pw@127.0.0.1/bdo/");
		BigDataObject bdo = BigDataObject.save("over ftp", null, "h.txt", null);
		String day = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		// 不保存用户名和密码，读取时取自配置的保存路径
		assertEquals("ftp://127.0.0.1/bdo/" + day + "/BDO" + bdo.getDataId() + ".dbo", bdo.getSaveFilePath());
		BigDataObject loaded = BigDataObject.select(bdo.getDataId());
		assertEquals(bdo.getSaveFilePath(), loaded.getSaveFilePath());
		assertEquals("over ftp", loaded.getContent());
		// The folder returned by TestFtp.start is the server's home, so the stored file can be
		// reached and deleted directly.
		File f = new File(home, "bdo/" + day + "/BDO" + bdo.getDataId() + ".dbo");
		// 下载失败时没有流
		assertTrue(f.delete());
		loaded = BigDataObject.select(bdo.getDataId());
		// With the file gone, select still finds the record but openStream gives null, and
		// closeStream must not throw when nothing was opened.
		assertNull(loaded.openStream());
		loaded.closeStream();
	}

	/**
	 * README 测试命令启动的 SMB 共享（scripts/smb.sh）
	 */
	@Test
	public void savesOnAnSmbShare() throws Exception {
		BigDataObject.setBigDataSavePath("smb://smbtest:pw@127.0.0.1/share/bdo/");
		BigDataObject bdo = BigDataObject.save("over smb", null, "s.txt", null);
		String day = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		assertEquals("smb://127.0.0.1/share/bdo/" + day + "/BDO" + bdo.getDataId() + ".dbo", bdo.getSaveFilePath());
		// 8 bytes for "over smb"; as with FTP, the credentials are dropped from the stored path.
		assertEquals(8, bdo.getDataBytes());
		BigDataObject loaded = BigDataObject.select(bdo.getDataId());
		assertEquals(bdo.getSaveFilePath(), loaded.getSaveFilePath());
		assertEquals("over smb", loaded.getContent());
	}
}
