/*
 * Loads the member series of one set from sets_series in ascending series id, giving each
 * TimeSeries a back-reference to this set.
 */
package ifi.dbtg.ldbe.ts;

import ifi.dbtg.ldbe.db.DBConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of time series.
 */
public class TSSet {
	private List<TimeSeries> series = new ArrayList<TimeSeries>();

	public TSSet(int id) throws SQLException {
		PreparedStatement SQLStmt = DBConnection.getConnection().prepareStatement(
			"SELECT src_series FROM sets_series WHERE src_set=? ORDER BY src_series");
		SQLStmt.setInt(1, id);
		ResultSet rs = SQLStmt.executeQuery();
		while (rs.next())
			series.add(new TimeSeries(rs.getInt(1), this));
		SQLStmt.close();
	}

	/**
	 * Returns the list itself, and callers pick series from it by position.
	 */
	public List<TimeSeries> getSeries() {
		return series;
	}
}
