import com.syratra.PropertiesService;
import com.syratra.dbtools.ConnectionPool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

public class Test {
	public static void main(String[] args) throws Exception {
		// The database's driver, address and credentials are those of <Database> in properties.xml.
		PropertiesService.load("/properties.xml");
		new Test().run();
	}

	private void run() throws Exception {
		Connection conn = null;
		Statement stat = null;
		conn = ConnectionPool.getDBConnection();
		stat = conn.createStatement();
		// Each table is queried in turn, and a SQLException on one table moves on to the next
		// table.
		for (String tableName : getTableNames()) {
			try {
				String sql = "select id from "+tableName+" where id='f2f02f9c-0dab-450d-b341-5622a6ade37b'";
				ResultSet set=stat.executeQuery(sql);
				if(set.next()){
					System.out.println("find:"+tableName);
				}
				set.close();
			} catch (SQLException e) {
			}
		}
		stat.close();
		conn.close();
	}

	private List<String> getTableNames() throws Exception {
		List<String> result = new LinkedList<String>();
		Connection conn = ConnectionPool.getDBConnection();
		String[] types = { "TABLE" };
		// Lists only objects of type TABLE in schema TEST (MariaDB's driver takes no schema here: the
		// null catalog is the connection's database); "%" matches every name.
		ResultSet rs = conn.getMetaData().getTables(null, "TEST", "%", types);
		while (rs.next()) {
			// Column 3 of a getTables result is TABLE_NAME.
			String tableName = rs.getString(3);
			result.add(tableName);
		}
		rs.close();
		conn.close();
		return result;
	}
}
