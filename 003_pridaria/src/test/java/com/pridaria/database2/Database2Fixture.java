package com.pridaria.database2;

import static org.junit.Assert.assertTrue;

import com.pridaria.util.Util;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Sets up the database2 tests once per JVM: creates the schema of schema.sql afresh on the
 * PostgreSQL server of database2/db/DB1.properties, seeds it, and inits DBFactoryUnion from
 * database2/database2.properties, with its folder as the context path.
 */
public class Database2Fixture {

	public static final String CONFIG = "database2/database2.properties";
	private static boolean cReady = false;

	public static synchronized DBFactoryUnion init() throws Exception {
		if (!cReady) {
			Properties db = Util.loadProperties("database2/db/DB1.properties");
			try (InputStream schema = Util.getFileAsStream("database2/schema.sql");
					Connection c = DriverManager.getConnection(db.getProperty("url"), db.getProperty("user"), db.getProperty("password"))) {
				c.createStatement().execute(new String(schema.readAllBytes(), "UTF-8"));
				seed(c, "d2a", 1, "Apple", "open", 10.5);
				seed(c, "d2a", 2, "Avocado", "closed", 20);
				seed(c, "d2a", 3, "Banana", "open", 5.25);
				seed(c, "d2a", 4, "Date", "spare", 1);
				seed(c, "d2b", 1, "Remote", "open", 1);
				seed(c, "d2b", 2, "Remote too", "open", 2);
			} catch (SQLException e) {
				throw new AssertionError("The database2 tests need PostgreSQL at " + db.getProperty("url")
						+ " with role and database pridaria, as .ci/run sets them up: " + e.getMessage(), e);
			}
			// CONFIG's folders /db and /logs lie under the context path, the folder of CONFIG
			assertTrue(DBFactoryUnion.getInstance().init(CONFIG, new File(Database2Fixture.class.getResource("/database2").toURI()).getPath()));
			cReady = true;
		}
		return DBFactoryUnion.getInstance();
	}

	private static void seed(Connection aConn, String aSchema, int aId, String aName, String aState, double aAmount) throws SQLException {
		try (PreparedStatement ps = aConn.prepareStatement("INSERT INTO " + aSchema + ".d2_item VALUES (?, ?, ?, ?, ?)")) {
			ps.setInt(1, aId);
			ps.setString(2, aName);
			ps.setString(3, aState);
			ps.setDouble(4, aAmount);
			ps.setTimestamp(5, Timestamp.valueOf("2024-01-02 03:04:05.678"));
			ps.executeUpdate();
		}
	}

	/**
	 * A map of name/value pairs.
	 */
	public static Map<String, String> pairs(String... aPairs) {
		Map<String, String> ret = new HashMap<String, String>();
		for (int i = 0; i < aPairs.length; i += 2)
			ret.put(aPairs[i], aPairs[i + 1]);
		return ret;
	}
}
