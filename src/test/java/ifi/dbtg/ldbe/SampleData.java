package ifi.dbtg.ldbe;

import ifi.dbtg.ldbe.db.DBConnection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the schema and the sample data, and reads the database, for the tests.
 */
public class SampleData {
	public static void load() throws Exception {
		try (Statement st = DBConnection.getConnection().createStatement()) {
			for (String file : new String[] { "/schema.sql", "/sample.sql" })
				st.execute(new String(SampleData.class.getResourceAsStream(file).readAllBytes(), "UTF-8"));
		}
	}

	/**
	 * @return the rows of the query, each as its columns
	 */
	public static List<Object[]> rows(String query) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		try (Statement st = DBConnection.getConnection().createStatement()) {
			ResultSet rs = st.executeQuery(query);
			while (rs.next()) {
				Object[] row = new Object[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++)
					row[i] = rs.getObject(i + 1);
				rows.add(row);
			}
		}
		return rows;
	}
}
