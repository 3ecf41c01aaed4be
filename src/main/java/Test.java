import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

public class Test {
	public static void main(String[] args) throws Exception {
		String oracleSQLDriver = "oracle.jdbc.driver.OracleDriver";
		// Loading the driver class registers it with DriverManager, so both getConnection calls
		// can resolve the jdbc:oracle:thin URL.
		Class.forName(oracleSQLDriver);
		new Test().run();
	}

	private void run() throws Exception {
		Connection conn = null;
		Statement stat = null;
		conn = DriverManager.getConnection(
				"jdbc:oracle:thin:@10.10.90.8:1521:ORCL", "test", "test");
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
		Connection conn = DriverManager.getConnection(
				"jdbc:oracle:thin:@10.10.90.8:1521:ORCL", "test", "test");
		String[] types = { "TABLE" };
		// Lists only objects of type TABLE in schema TEST; "%" matches every name.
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
