/*
 * Registers a directly configured core data source from JDBC properties, then saves a short text
 * as a big data object and reads it back by the id that save returned. The factory must get its
 * properties and be initialised before it is added to DataSource, and DataSource.closeAll runs
 * once the round trip is done.
 */
import com.zennevio.core.util.db.DataSource;
import com.zennevio.core.util.db.DirectFactory;
import com.zennevio.core.vo.BigDataObject;

import java.util.Properties;

/**
 * 例子：在 MariaDB 上注册 core 数据源，把一段文本存为大数据对象，再按编号读回并打印
 */
public class Example {
	public static void main(String[] args) throws Exception {
		Properties props = new Properties();
		props.setProperty("jdbc.driver", "com.mysql.cj.jdbc.Driver");
		props.setProperty("jdbc.url", "jdbc:mysql://127.0.0.1:3306/zennevio");
		props.setProperty("jdbc.username", "zennevio");
		props.setProperty("jdbc.password", "zennevio");
		DirectFactory factory = new DirectFactory("core", DataSource.CORE_DATASOURCE, "");
		factory.setProperties(props);
		factory.init();
		DataSource.addDBConnectionFactory(factory);

		BigDataObject saved = BigDataObject.save("你好，zennevio core", null, "hello.txt", null);
		BigDataObject loaded = BigDataObject.select(saved.getDataId());
		System.out.println(loaded.getFileName() + " [" + loaded.getDataId() + "]: " + loaded.getContent());
		DataSource.closeAll();
	}
}
