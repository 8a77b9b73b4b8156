package com.zennevio.core.vo;

import com.zennevio.core.consts.Sequences;
import com.zennevio.core.consts.Tables;
import com.zennevio.core.security.Log;
import com.zennevio.core.util.FTPUtil;
import com.zennevio.core.util.FileUtil;
import com.zennevio.core.util.StringUtil;
import com.zennevio.core.util.db.DBConnection;
import com.zennevio.core.util.db.DBType;
import com.zennevio.core.util.db.DataSource;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import oracle.sql.BLOB;

/**
 * 大数据对象类，提供简易的大数据的保存、加载及查询功能，
 * 数据可存入数据库BLOB字段，若配置了保存路径，则保存到该路径（本地文件、ftp://、smb://）下，
 * 便于与前端页面进行交互。
 * 大数据对象有唯一的主键，使用的是全局流水号系统生成的，可以根据主键查询得到。<br>
 * 大数据对象有数据来源(数据库DataSource配置中的一个数据源的名字，默认为"core"),
 * 数据类型(数据的类型，默认为数据的后缀名),
 * 数据名称(数据的名称，如图片名称、Excel文件名称,包含后缀名),
 * 保存时间（保存的时间),
 * 容量（数据的字节数),
 * 分组ID（可通过getNewGroupId()获得，多个对象可共用同一分组ID)<br>
 * <br>
 * 例如：<br>
 * 保存过程如下（分两种情况）：<br>
 * 其一：保存简单的字符串（JSP文本等）<br>
 * BigDataObject dataObject = BigDataObject.save(String text, null, fileName, groupId);<br>
 * <br>
 * 其二：保存数据，包括JPG、MP3、单个Doc/Ppt/Pdf文件、单个或压缩包Excel等，需要传入InputStream<br>
 * BigDataObject dataObject = BigDataObject.save(InputStream is, null, fileName, groupId);<br>
 * <br>
 * 获取过程如下：<br>
 * 得到主键后直接调用BigDataObject.select(dataId);即可；<br>
 * 如果已有分组id，可以调用BigDataObject.loadGroup(groupId);得到保存的列表；<br>
 * 如果只需要进行简单的操作，可以直接调用dataObject.getContent()得到字符串（若中途出错可能为空）；<br>
 * BigDataObject.setDefaultEncoding(String encoding)用于设置字符串的编码，默认为UTF-8；<br>
 * 如果需要即时操作数据，可以调用InputStream is = dataObject.openStream()得到流，读取后调用dataObject.closeStream()
 * 来关闭流并释放资源<br>
 * <br>
 */
public class BigDataObject implements Serializable {
	
	private static final long serialVersionUID = -6374452351116359453L;
	private static String defaultEncoding = "UTF-8";    // 默认编码
	/**
	 * Chunk size for every copy loop in save and getContent; being static, a change affects all
	 * later calls in every thread.
	 */
	private static int bufferSize = 1024;  //byte数组缓存区大小
	private static String bigDataSavePath = "";
	private static String systemBigDataSavePath = "";
	/**
	 * Names handed to DataSource.getDBConnection; the system name is used whenever isSystem is
	 * true or the instance's table is the system table.
	 */
	private static String bigDataDS = DataSource.CORE_DATASOURCE;
	private static String systemBigDataDS = DataSource.CORE_DATASOURCE;
	
	public static String getBigDataDS() {
		return bigDataDS;
	}
	public static void setBigDataDS(String bigDataDS) {
		BigDataObject.bigDataDS = bigDataDS;
	}
	public static String getSystemBigDataDS() {
		return systemBigDataDS;
	}
	public static void setSystemBigDataDS(String systemBigDataDS) {
		BigDataObject.systemBigDataDS = systemBigDataDS;
	}
	public static String getDefaultEncoding() {
		return defaultEncoding;
	}
	public static String getBigDataSavePath() {
		return bigDataSavePath;
	}
	public static void setBigDataSavePath(String bigDataSavePath) {
		// A trailing separator is appended so save can concatenate the date folders directly, e.g.
		// "/data/bdo" becomes "/data/bdo/" where File.separator is "/"; a path already ending in
		// either slash, or an empty one, is stored as given.
		if(!StringUtil.isEmpty(bigDataSavePath) && (!(bigDataSavePath.endsWith("/") || bigDataSavePath.endsWith("\\")))){
			bigDataSavePath += File.separator;
		}
		BigDataObject.bigDataSavePath = bigDataSavePath;
	}
	public static String getSystemBigDataSavePath() {
		return systemBigDataSavePath;
	}
	public static void setSystemBigDataSavePath(String systemBigDataSavePath) {
		// Same normalisation as setBigDataSavePath, applied to the base used for the system table.
		if(!StringUtil.isEmpty(systemBigDataSavePath) && (!(systemBigDataSavePath.endsWith("/") || systemBigDataSavePath.endsWith("\\")))){
			systemBigDataSavePath += File.separator;
		}
		BigDataObject.systemBigDataSavePath = systemBigDataSavePath;
	}
	public static void setDefaultEncoding(String defaultEncoding) {
		BigDataObject.defaultEncoding = defaultEncoding;
	}

	public static int getBufferSize() {
		return bufferSize;
	}

	public static void setBufferSize(int bufferSize) {
		BigDataObject.bufferSize = bufferSize;
	}

	
	private String fileName = null;
	private String dataType = null;
	private String dataId = null;
	/**
	 * Filled by save while copying; for loaded objects it is parsed from DATA_BYTES, falling back
	 * to 0, and getContent skips reading entirely when it is 0.
	 */
	private long dataBytes = 0;
	private String groupId = null;
	private String saveFilePath = null;
	/**
	 * Besides naming the table, this decides which data source and base path openStream and
	 * loginPath use.
	 */
	private String tableName = Tables.CORE_BIG_DATA ;

	public String getGroupId() {
		return groupId;
	}

	private Date saveTime = null;

	public String getSaveFilePath() {
		return saveFilePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getDataType() {
		return dataType;
	}

	public String getDataId() {
		return dataId;
	}

	public Date getSaveTime() {
		return saveTime;
	}
	
	public long getDataBytes() {
		return dataBytes;
	}
	
	/**
	 * Private, so instances come only from save, select and loadGroup.
	 */
	private BigDataObject(boolean isSystem){
		this.tableName = isSystem ? Tables.CORE_SYSTEM_BIG_DATA : Tables.CORE_BIG_DATA;
	}

	/**
	 * 加载指定组数据列表
	 * @param groupId
	 * @return
	 */
	public static List<BigDataObject> loadGroup(String groupId) {
		return loadGroup(groupId,false);
	}
	
	/**
	 * 加载指定组数据列表
	 * @param groupId
	 * @param isSystem
	 * @return
	 */
	public static List<BigDataObject> loadGroup(String groupId,boolean isSystem) {
		// The connection is taken before the empty-groupId check, so the early return still
		// reaches the finally that closes it.
		List<BigDataObject> res = new ArrayList<BigDataObject>();
		DBConnection dbc = DataSource.getDBConnection(isSystem ? systemBigDataDS : bigDataDS);
		try {
			if (StringUtil.isEmpty(groupId)) {
				return res;
			}
			// Rows come back in ascending DATA_ID order, with groupId bound to the GROUP_ID
			// placeholder.
			List<Map<String, String>> lst = dbc
					.queryBySql("select DATA_ID,DATA_TYPE,FILE_NAME,SAVE_TIME,DATA_BYTES,GROUP_ID,SAVE_FILE_PATH  from "
							+ ( isSystem ? Tables.CORE_SYSTEM_BIG_DATA : Tables.CORE_BIG_DATA) + " where GROUP_ID={n:GROUP_ID} order by DATA_ID ",
							groupId);

			for (Map<String, String> m : lst) {
				BigDataObject bdo = new BigDataObject(isSystem);

				bdo.dataId = m.get("DATA_ID");
				bdo.fileName = m.get("FILE_NAME");
				bdo.dataType = m.get("DATA_TYPE");
				bdo.saveTime = StringUtil.toDate(m.get("SAVE_TIME"));
				bdo.dataBytes = StringUtil.parseLong(m.get("DATA_BYTES"), 0);
				bdo.groupId = m.get("GROUP_ID");
				bdo.saveFilePath = m.get("SAVE_FILE_PATH");
				res.add(bdo);
			}
			return res;
		} catch (Exception e) {
			Log.exception(e);
			return res;
		}finally {
			if(dbc != null){
				dbc.close();
			}
		}
	}
	
	/**
	 * 根据ID查询对应的大数据基本信息
	 * @param dataId
	 * @return BigDataObject or NULL
	 */
	public static BigDataObject select(String dataId) {
		return select(dataId,false);
	}
	
	/**
	 * 根据ID查询对应的大数据基本信息
	 * @param dataId
	 * @param isSystem
	 * @return BigDataObject or NULL
	 */
	public static BigDataObject select(String dataId, boolean isSystem) {
		DBConnection dbc = DataSource.getDBConnection(isSystem ? systemBigDataDS : bigDataDS);
		try {
			// An empty id, a missing row and a failed query all yield null, so callers cannot tell
			// these cases apart.
			if(StringUtil.isEmpty(dataId))
				return null;
			Map<String,String> m = dbc.selectBySql("select DATA_ID,DATA_TYPE,FILE_NAME,SAVE_TIME,DATA_BYTES,GROUP_ID,SAVE_FILE_PATH  from "
								+ (isSystem ? Tables.CORE_SYSTEM_BIG_DATA : Tables.CORE_BIG_DATA)
								+ " where DATA_ID={n:DATA_ID} ", dataId);
			if(m == null)
				return null;
			BigDataObject bdo = new BigDataObject(isSystem);

			bdo.dataId = m.get("DATA_ID");
			bdo.fileName = m.get("FILE_NAME");
			bdo.dataType = m.get("DATA_TYPE");
			bdo.saveTime = StringUtil.toDate(m.get("SAVE_TIME"));
			bdo.dataBytes = StringUtil.parseLong(m.get("DATA_BYTES"), 0);
			bdo.groupId = m.get("GROUP_ID");
			bdo.saveFilePath = m.get("SAVE_FILE_PATH");
			return bdo;
		} catch (Exception e) {
			Log.exception(e);
			return null;
		} finally{
			if(dbc != null){
				dbc.close();
			}
		}
	}
	
	

	//以下部分为加载部分所用的对象
	private DBConnection dbc = null;
	/**
	 * Resources owned by one openStream call and released by closeStream; opening twice without
	 * closing overwrites these fields.
	 */
	private PreparedStatement ps = null;
	private ResultSet rs = null;
	private InputStream is = null;
	private File tempFile = null;
	
	/**
	 * 得到一个已经打开但未读取内容的InputStream，
	 * 该读取完成后，应该调用closeStream()关闭释放内存
	 * @return
	 */
	public InputStream openStream(){
		// The stored path's prefix selects the source; an empty path means the bytes are in the
		// CONTENT column.
		if(!StringUtil.isEmpty(this.saveFilePath)){
			if(this.saveFilePath.indexOf("ftp://")==0){
				String path = loginPath().substring(6);
				String user = path.substring(0,path.indexOf(":"));
				path = path.substring(user.length()+1);
				String pwd = path.substring(0,path.lastIndexOf("@"));
				path = path.substring(pwd.length()+1);
				String host = path.substring(0,path.indexOf("/"));
				path = path.substring(host.length(),path.lastIndexOf("BDO"));
				FTPUtil ftp = null;
				FileOutputStream os = null;
				boolean downloaded = false;
				try {
					// The remote file is downloaded in full to a local temp file, and the caller
					// reads that copy; closeStream deletes it.
					tempFile = File.createTempFile("__emoss",".dbo");
					os = new FileOutputStream(tempFile);
					ftp = new FTPUtil(host,user,pwd);
					ftp.setPath(path,true);
					ftp.download("BDO" + this.dataId + ".dbo", os);
					downloaded = true;
				} catch (Exception e) {
					Log.debug(e);
				} finally{
					if(ftp != null){
						try {
							ftp.closeServer();
						} catch (Exception e) {
							Log.debug(e);
						}
					}
					if(os != null){
						try {
							os.close();
							// The input stream is opened only after the output is closed and only
							// if the download finished; otherwise is stays null and openStream
							// returns null.
							if (downloaded) is = new FileInputStream(tempFile);
						} catch (Exception e) {
							
						}
					}
				}
			}else if(this.saveFilePath.indexOf("smb://")==0){
				try {
					SmbFile f =  new SmbFile(loginPath());
					is = new SmbFileInputStream(f);
				} catch (Exception e) {
					Log.debug(e);
				}
			}else{
				try {
					is = new FileInputStream(this.saveFilePath);
				} catch (Exception e) {
					Log.debug(e);
				}
			}
			
		}else{
			// The connection is kept in a field rather than closed here, because the returned
			// stream reads from the result set and must stay valid until closeStream.
			dbc = DataSource.getDBConnection(Tables.CORE_SYSTEM_BIG_DATA.equals(this.tableName) ? systemBigDataDS : bigDataDS);
			try {
				ps = dbc.prepareStatement("select CONTENT from " + this.tableName + "   where  DATA_ID={n:DATA_ID}", this.dataId);
				rs = ps.executeQuery();
				if(rs.next()){
					// Oracle content is read through the Blob object; other databases read the
					// column as a binary stream.
					if(dbc.getDBType() == DBType.oracle){
						Blob  blob = rs.getBlob(1);
						is = blob.getBinaryStream();
					}else{
						is  = rs.getBinaryStream(1);
					}
						
				}	
				
			} catch (Exception e) {
				Log.exception(e);
			}
		}
		// May be null when the file is unreadable, the download failed or no row matched; each
		// failure is only logged.
		return is;
	}

	/**
	 * 保存的ftp://、smb://路径不含用户名和密码，读取时取自配置的保存路径
	 */
	private String loginPath() {
		String savePath = Tables.CORE_SYSTEM_BIG_DATA.equals(this.tableName) ? systemBigDataSavePath : bigDataSavePath;
		if (this.saveFilePath.indexOf("@") > 0 || savePath.lastIndexOf("@") < 0) return this.saveFilePath;
		return this.saveFilePath.substring(0, 6) + savePath.substring(6, savePath.lastIndexOf("@") + 1) + this.saveFilePath.substring(6);
	}
	
	/**
	 * 关闭大数据流解放内存
	 */
	public void closeStream(){
		// Closed from stream to connection, each in its own try so one failure does not keep the
		// rest from being released.
		if(is != null){
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		if(rs != null){
			try {
				rs.close();
			} catch (Exception e) {
			}
		}
		if(ps != null){
			try {
				ps.close();
			} catch (Exception e) {
			}
		}
		if(dbc != null){
			try {
				dbc.close();
			} catch (Exception e) {
			}
		}
		if(tempFile != null){
			try {
				tempFile.delete();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 获得一个新的组，用于保存
	 * @return
	 */
	public static String getNewGroupId(){
		return getNewGroupId(false);
	}
	
	/**
	 * 获得一个新的组
	 * @param isSystem
	 * @return
	 */
	public static String getNewGroupId(boolean isSystem){
		// Group ids come from the same sequence as data ids; null is returned if the sequence call
		// fails.
		DBConnection dbc = DataSource.getDBConnection(isSystem ? systemBigDataDS : bigDataDS);
		try {
			return dbc.getSequence(Sequences.SEQ_COMMON_BASE);
		} catch (Exception e) {
			Log.exception(e);
			return null;
		}finally{
			if(dbc != null){
				try {
					dbc.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * 保存得到大数据对象，该函数将流对象保存到数据库或配置的保存路径中，用户需要自行关闭流，并不限制流的来源（文件、网络传输等)<br>
	 * ！！！！！保存过程中抛出异常时，将回滚事务并向外抛出异常<br>
	 * ！！！！！请在本函数外进行相关的足够的判断（如文件是否存在、压缩包是否为空等）
	 * ！！！！！
	 * @param is          要被保存的文件被得到的流对象
	 * @param dataType    数据类型，可为null,为null按fileName后缀得到
	 * @param fileName    数据名称，可为null或""
	 * @param groupId     分组ID，可为null或""
	 * @return BigDataObject 一个数据类，关联数据库,重要信息仅保存在dataId中
	 * @throws Exception 
	 */
	public static BigDataObject save(InputStream is, String dataType, String fileName, String groupId) throws Exception{
		return save(is,dataType,fileName,groupId,false);
	}
	
	/**
	 * 保存得到大数据对象，该函数将流对象保存到数据库或配置的保存路径中，用户需要自行关闭流，并不限制流的来源（文件、网络传输等)<br>
	 * ！！！！！保存过程中抛出异常时，将回滚事务并向外抛出异常<br>
	 * ！！！！！请在本函数外进行相关的足够的判断（如文件是否存在、压缩包是否为空等）
	 * ！！！！！
	 * @param is          要被保存的文件被得到的流对象
	 * @param dataType    数据类型，可为null,为null按fileName后缀得到
	 * @param fileName    数据名称，可为null或""
	 * @param groupId     分组ID，可为null或""
	 * @param isSystem    是否使用系统表保存
	 * @return BigDataObject 一个数据类，关联数据库,重要信息仅保存在dataId中
	 * @throws Exception 
	 */

	public static BigDataObject save(InputStream is, String dataType, String fileName, String groupId, boolean isSystem) throws Exception {
		BigDataObject bdo = new BigDataObject(isSystem);
		OutputStream os = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		DBConnection dbc = DataSource.getDBConnection(isSystem ? systemBigDataDS : bigDataDS);
		try {
			// The transaction starts before the id is drawn, so any later failure rolls back the
			// row insert and the exception is rethrown.
			dbc.beginTransaction();
			bdo.dataId = dbc.getSequence(Sequences.SEQ_COMMON_BASE);
			// The type defaults to the extension, e.g. "report.xlsx" gives "xlsx"; with no dot
			// lastIndexOf returns -1, so the whole name becomes the type. A non-empty dataType
			// overrides it.
			if (!StringUtil.isEmpty(fileName)) {
				bdo.fileName = FileUtil.getLastFilename(fileName);
				bdo.dataType = fileName.substring(fileName.lastIndexOf(".") + 1);
			}
			if (!StringUtil.isEmpty(dataType)) {
				bdo.dataType = dataType;
			}
			bdo.saveTime = new Date(System.currentTimeMillis());
			bdo.groupId = groupId;
			String saveFilePath = "";
			// && binds tighter than ||, so this tests only the base path belonging to the chosen
			// table.
			if(isSystem && !StringUtil.isEmpty(systemBigDataSavePath) || !isSystem && !StringUtil.isEmpty(bigDataSavePath)){
				// Files are grouped under base/yyyy/MM/dd/, split from the formatted save date at
				// offsets 0-4, 4-6 and 6-8.
				SimpleDateFormat dsf = new SimpleDateFormat("yyyyMMdd");
				saveFilePath = dsf.format(bdo.saveTime);
				saveFilePath = (isSystem ? systemBigDataSavePath : bigDataSavePath) + saveFilePath.substring(0, 4) + File.separator
						+ saveFilePath.substring(4, 6) + File.separator + saveFilePath.substring(6, 8) + File.separator;
				if(saveFilePath.indexOf("ftp://")==0){
					// File.separator may have added backslashes; URLs need forward slashes.
					saveFilePath = saveFilePath.replaceAll("\\\\", "/");
					String path = saveFilePath.substring(6);
					String user = path.substring(0,path.indexOf(":"));
					path = path.substring(user.length()+1);
					String pwd = path.substring(0,path.lastIndexOf("@"));
					path = path.substring(pwd.length()+1);
					String host = path.substring(0,path.indexOf("/"));
					path = path.substring(host.length());
					saveFilePath += "BDO" + bdo.dataId  + ".dbo";
					FTPUtil ftp = null;
					try {
						ftp = new FTPUtil(host, user, pwd);
						ftp.setPath(path,true);
						// For FTP the byte count is whatever upload returns, not a local tally.
						bdo.dataBytes = ftp.upload(is,"BDO" + bdo.dataId + ".dbo");
					} finally{
						if(ftp != null){
							ftp.closeServer();
						}
					}
					
				}else if(saveFilePath.indexOf("smb://")==0){
					// Here the path ends at the day folder, so mkdirs creates the directory before
					// the file name is appended.
					saveFilePath = saveFilePath.replaceAll("\\\\", "/");
					SmbFile f =  new SmbFile(saveFilePath);
					if(!f.exists()){
						f.mkdirs();
					}
					
					//写文件
					saveFilePath +=  "BDO" + bdo.dataId + ".dbo";
					f =  new SmbFile(saveFilePath);
					f.createNewFile();
					SmbFileOutputStream fos = new SmbFileOutputStream(f);
					try {
						byte[] buf = new byte[bufferSize];
						int len = 0;
						// Copies until read returns 0 or -1, adding each chunk's length to
						// dataBytes.
						while ((len = is.read(buf)) > 0) {
							fos.write(buf, 0, len);
							bdo.dataBytes += len;
						}
					}finally{
						if(fos != null){
							fos.close();
						}
					}

				}else{
					saveFilePath += "BDO" + bdo.dataId + ".dbo";
					File f = new File(saveFilePath);
					// Missing date folders are created before the file is written.
					if (!f.getParentFile().exists()) {
						f.getParentFile().mkdirs();
					}
					f.createNewFile();
					FileOutputStream fos = new FileOutputStream(f);
					try {
						byte[] buf = new byte[bufferSize];
						int len = 0;
						while ((len = is.read(buf)) > 0) {
							fos.write(buf, 0, len);
							bdo.dataBytes += len;
						}
					}finally{
						if(fos != null){
							fos.close();
						}
					}
				}
			}
			// 不保存ftp://、smb://路径中的用户名和密码
			bdo.saveFilePath = saveFilePath = saveFilePath.replaceFirst("^(ftp|smb)://[^/]*@", "$1://");
			// Oracle inserts an empty_blob() first and writes content via SELECT ... FOR UPDATE;
			// when a file was written the blob stays empty and DATA_BYTES is the file's count.
			if(dbc.getDBType() == DBType.oracle){
				//ORACLE BLOB的操作要先插入空blob，再select for update整体更新  
				ps = dbc.prepareStatement("insert  into  " + (isSystem ? Tables.CORE_SYSTEM_BIG_DATA : Tables.CORE_BIG_DATA) + "(DATA_ID,CONTENT,DATA_TYPE,FILE_NAME,SAVE_TIME,DATA_BYTES,GROUP_ID,SAVE_FILE_PATH)"
						+ "  values(?,empty_blob(),?,?,?,?,?,?)");
				ps.setString(1, bdo.dataId);
				ps.setString(2, bdo.dataType);
				ps.setString(3, bdo.fileName);
				ps.setTimestamp(4, new Timestamp(bdo.saveTime.getTime()));
				ps.setLong(5, bdo.dataBytes);
				ps.setString(6, bdo.groupId);
				ps.setString(7, saveFilePath);
				ps.executeUpdate();
				ps.close();
				if(StringUtil.isEmpty(saveFilePath)){				
					ps = dbc.prepareStatement("select CONTENT from " + (isSystem ? Tables.CORE_SYSTEM_BIG_DATA : Tables.CORE_BIG_DATA) + "   where  DATA_ID={n:DATA_ID}  for  update", bdo.dataId);
					rs = ps.executeQuery();
					if(rs.next()){
						Blob  blob = rs.getBlob(1);
						// The cast requires the Oracle driver to return its own BLOB class, whose
						// output stream writes the content in place.
						os = ((BLOB) blob).getBinaryOutputStream();
						byte[] buf = new byte[bufferSize];
						int len = 0;
						while ((len = is.read(buf)) > 0) {
							os.write(buf, 0, len);
							bdo.dataBytes += len;
						}
						os.close();
					}
					rs.close();
					rs = null;
					ps.close();
					
					// DATA_BYTES was inserted as 0 for database storage, so it is rewritten with
					// the count from the copy loop.
					ps = dbc.prepareStatement("update " + (isSystem ? Tables.CORE_SYSTEM_BIG_DATA : Tables.CORE_BIG_DATA) + " set DATA_BYTES =? where  DATA_ID=?");
					ps.setLong(1,bdo.dataBytes);
					ps.setString(2,bdo.dataId);
					ps.executeUpdate();
					ps.close();
				}
			}else if(dbc.getDBType() == DBType.mysql) {
				ps = dbc.prepareStatement("insert  into  " + (isSystem ? Tables.CORE_SYSTEM_BIG_DATA : Tables.CORE_BIG_DATA) + "(DATA_ID,CONTENT,DATA_TYPE,FILE_NAME,SAVE_TIME,DATA_BYTES,GROUP_ID,SAVE_FILE_PATH)"
						+ "  values(?,?,?,?,?,?,?,?)");

				ps.setString(1, bdo.dataId);
				if(StringUtil.isEmpty(saveFilePath)){
					byte[] bytes = is.readAllBytes();
					ps.setBytes(2, bytes);
					bdo.dataBytes = bytes.length;
				}else{
					ps.setBytes(2, null);
				}
				ps.setString(3, bdo.dataType);
				ps.setString(4, bdo.fileName);
				ps.setTimestamp(5, new Timestamp(bdo.saveTime.getTime()));
				ps.setLong(6, bdo.dataBytes);
				// groupId must be numeric; a non-numeric value throws NumberFormatException, which
				// rolls back the transaction.
				if (!StringUtil.isEmpty(groupId))
					ps.setLong(7, Long.parseLong(groupId));
				else
					ps.setNull(7, java.sql.Types.BIGINT);
				ps.setString(8, saveFilePath);
				ps.executeUpdate();
				ps.close();
			}else{
				ps = dbc.prepareStatement("insert  into  " + (isSystem ? Tables.CORE_SYSTEM_BIG_DATA : Tables.CORE_BIG_DATA) + "(DATA_ID,CONTENT,DATA_TYPE,FILE_NAME,SAVE_TIME,DATA_BYTES,GROUP_ID,SAVE_FILE_PATH)"
						+ "  values(?,?,?,?,?,?,?,?)");
				// Unlike the other branches, DATA_ID is bound as a number, so the sequence value
				// must parse as a long.
				ps.setLong(1, Long.parseLong(bdo.dataId));
				if(StringUtil.isEmpty(saveFilePath)){
					byte[] bytes = is.readAllBytes();
					ps.setBytes(2, bytes);
					bdo.dataBytes = bytes.length;
				}else{
					ps.setBytes(2, null);
				}
				ps.setString(3, bdo.dataType);
				ps.setString(4, bdo.fileName);
				ps.setTimestamp(5, new Timestamp(bdo.saveTime.getTime()));
				ps.setLong(6, bdo.dataBytes);
				if (!StringUtil.isEmpty(groupId))
					ps.setLong(7, Long.parseLong(groupId));
				else
					ps.setNull(7, java.sql.Types.BIGINT);
				ps.setString(8, saveFilePath);
				ps.executeUpdate();
				ps.close();
			}
			// Committed only after the row is inserted; the caller's stream is never closed here
			// on success or on failure.
			dbc.commitTransaction();
		} catch (Exception e) {
			if(dbc != null){
				dbc.rollbackTransaction();
			}			
			throw e;
		}finally{
			// Resources are released whether or not the save succeeded; closing an already closed
			// stream or statement is ignored.
			if(os != null){
				try {
					os.close();
				} catch (Exception e) {
				}
			}
			if(rs != null){
				try {
					rs.close();
				} catch (Exception e) {
				}
			}
			if(ps != null){
				try {
					ps.close();
				} catch (Exception e) {
				}
			}
			if(dbc != null){
				try {
					dbc.close();
				} catch (Exception e) {
				}
			}
		}

		return bdo;
	}

	/**
	 * 保存得到大数据对象，该函数将文本保存到对应的表中<br>
	 * @param text        要被保存的文本
	 * @param dataType    数据类型，可为null,为null按fileName后缀得到
	 * @param fileName    数据名称，可为null或""
	 * @param groupId     分组ID，可为null或""
	 * @return BigDataObject 一个数据类，关联数据库,重要信息仅保存在dataId中
	 * @throws Exception 
	 */
	public static BigDataObject save(String text, String dataType, String fileName, String groupId) throws Exception {
		return save(text, dataType, fileName, groupId, false);
	}
	
	/**
	 * 保存得到大数据对象，该函数将文本保存到对应的表中<br>
	 * @param text        要被保存的文本
	 * @param dataType    数据类型，可为null,为null按fileName后缀得到
	 * @param fileName    数据名称，可为null或""
	 * @param groupId     分组ID，可为null或""
	 * @param isSystem    是否使用系统表保存
	 * @return BigDataObject 一个数据类，关联数据库,重要信息仅保存在dataId中
	 * @throws Exception 
	 */
	public static BigDataObject save(String text, String dataType, String fileName, String groupId, boolean isSystem) throws Exception {
		// Null text is saved as empty, giving a zero-byte item, and the bytes use the
		// defaultEncoding in force at the time of the call.
		ByteArrayInputStream is = null;
		try {
			is = new ByteArrayInputStream(StringUtil.null2blank(text).getBytes(defaultEncoding));
			return save(is, dataType, fileName, groupId, isSystem);
		}finally{
			try {
				if(is != null){
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	public static BigDataObject save(byte[] bytes, String dataType, String fileName, String groupId) throws Exception {
		return save(bytes, dataType, fileName, groupId, false);
		
	}
	
	public static BigDataObject save(byte[] bytes, String dataType, String fileName, String groupId, boolean isSystem) throws Exception {
		// A null array is saved as an empty one, so the item has DATA_BYTES 0.
		ByteArrayInputStream is = null;
		try {
			is = new ByteArrayInputStream(bytes == null ? new byte[0] : bytes);
			return save(is, dataType, fileName, groupId, isSystem);
		}finally{
			try {
				if(is != null){
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}

	
	/**
	 * Cache for getContent; once set, later calls skip reading, so a later change to
	 * defaultEncoding does not affect it.
	 */
	private String content = null;
	
	/**
	 * 获取存储的文本内容
	 * @return 文本内容，若发生异常，将在log中进行记录，返回值可能为null
	 */
	public String getContent(){
		if(content != null){
			return content;
		}
		StringBuilder sb = new StringBuilder();
		try {
			// With dataBytes 0 nothing is opened and content becomes ""; if openStream returns
			// null the reader throws, the error is logged and content stays null.
			if(dataBytes > 0){
				BufferedReader reader = new BufferedReader(new InputStreamReader(openStream(),defaultEncoding));
				char[] buf = new char[bufferSize];
				int len = 0;
				while((len = reader.read(buf)) > 0){
					sb.append(buf, 0, len);
				}
			}
			content = sb.toString();			
		} catch (Exception e) {
			Log.exception(e);
		}finally{
			// Always runs, releasing whatever openStream acquired even when reading fails.
			closeStream();
		}
		return content;
	}
	

}
