package ifi.dbtg.ldbe.ts;

import ifi.dbtg.ldbe.db.DBConnection;
import ifi.dbtg.ldbe.misc.InterpolationException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jfree.data.xy.XYSeries;

/**
 * A time series of the database: row <code>i</code> is timestamp
 * <code>i * granularity</code>. The observed values are in
 * <code>series_value</code>, the missing ones in <code>missing_value</code>.
 */
public class TimeSeries {
	/**
	 * normalisation of the values; its ordinal is <code>missing_value.norm</code>
	 */
	public enum NormMethod {
		NONE
	}

	private static final String SQLQueryObserved =
		"SELECT ts,val FROM series_value WHERE series_id=?";

	/**
	 * columns 2 to 4: real value, SVD and CENTROID recoveries
	 */
	private static final String SQLQueryMissing =
		"SELECT ts,real_val,val05,val06 FROM missing_value WHERE series_id=?";

	private int id;
	private TSSet set;
	private String name;
	private Integer granularity;
	private Long length;
	private Integer cat02, cat04, align;

	/**
	 * number of reference series (cat01)
	 */
	public int no_ref;

	public TimeSeries(int id, TSSet set) throws SQLException {
		this.id = id;
		this.set = set;
		PreparedStatement SQLStmt = DBConnection.getConnection().prepareStatement(
			"SELECT name,granularity,len,cat01,cat02,cat04,align FROM series WHERE id=?");
		SQLStmt.setInt(1, id);
		ResultSet rs = SQLStmt.executeQuery();
		rs.next();
		name = rs.getString(1);
		granularity = rs.getInt(2);
		length = rs.getLong(3);
		no_ref = rs.getInt(4);
		cat02 = rs.getInt(5);
		cat04 = rs.getInt(6);
		align = rs.getInt(7);
		SQLStmt.close();
	}

	public int getId() {
		return id;
	}

	public Long getLength() {
		return length;
	}

	public Integer getGranularity() {
		return granularity;
	}

	public Integer getCat02() {
		return cat02;
	}

	public Integer getCat04() {
		return cat04;
	}

	public Integer getAlignmentCode() {
		return align;
	}

	public void setAlignmentCode(int align) {
		this.align = align;
	}

	public NormMethod getNormMthd() {
		return NormMethod.NONE;
	}

	public boolean isAligned(RecoveryMethod m) {
		return (align & RecoveryMethod.getDeterminator(m)) != 0;
	}

	/**
	 * Writes the alignment code; the caller commits.
	 */
	public void updateAlign(Connection conn, int code) throws SQLException {
		PreparedStatement SQLStmt =
			conn.prepareStatement("UPDATE series SET align=? WHERE id=?");
		SQLStmt.setInt(1, code);
		SQLStmt.setInt(2, id);
		SQLStmt.executeUpdate();
		SQLStmt.close();
	}

	/**
	 * @return a value a row: the given column of the query's rows, null
	 *         where the query has no row
	 */
	private Double[] read(String query, int column) throws SQLException {
		Double[] data = new Double[length.intValue()];
		PreparedStatement SQLStmt = DBConnection.getConnection().prepareStatement(query);
		SQLStmt.setInt(1, id);
		ResultSet rs = SQLStmt.executeQuery();
		while (rs.next())
			data[rs.getInt(1) / granularity] = (Double) rs.getObject(column);
		SQLStmt.close();
		return data;
	}

	/**
	 * @return the timestamps of the missing values, ascending
	 */
	public Integer[] getMVindexes() throws SQLException {
		Double[] data = read(SQLQueryObserved, 2);
		List<Integer> mv = new ArrayList<Integer>();
		for (int i = 0; i < data.length; i++)
			if (data[i] == null)
				mv.add(i * granularity);
		return mv.toArray(new Integer[0]);
	}

	/**
	 * @return the runs of consecutive missing timestamps, each as its first and
	 *         last timestamp
	 */
	public List<Integer[]> getMVBlocks() throws SQLException {
		List<Integer[]> blocks = new ArrayList<Integer[]>();
		for (Integer ts : getMVindexes()) {
			if (!blocks.isEmpty() && blocks.get(blocks.size() - 1)[1] + granularity == ts)
				blocks.get(blocks.size() - 1)[1] = ts;
			else
				blocks.add(new Integer[] { ts, ts });
		}
		return blocks;
	}

	/**
	 * @return the values from timestamp start to the end, the missing ones
	 *         filled by m: interpolated, or the stored SVD / CENTROID recovery
	 *         (null where not recovered)
	 * @throws InterpolationException
	 *             when interpolating a series with no observed value
	 */
	public Double[] getFullData(Long start, RecoveryMethod m)
		throws SQLException, InterpolationException {
		Double[] observed = read(SQLQueryObserved, 2);
		Double[] data = m == RecoveryMethod.LIN_INTERP_EVENTS ? observed.clone()
			: read(SQLQueryMissing, m == RecoveryMethod.SVD ? 3 : 4);
		for (int i = 0; i < data.length; i++) {
			if (observed[i] != null) {
				data[i] = observed[i];
			} else if (m == RecoveryMethod.LIN_INTERP_EVENTS) {
				int prev = i, next = i;
				while (prev >= 0 && observed[prev] == null)
					prev--;
				while (next < data.length && observed[next] == null)
					next++;
				if (prev < 0 && next == data.length)
					throw new InterpolationException("No observed value in " + this);
				data[i] = prev < 0 ? observed[next] : next == data.length ? observed[prev]
					: observed[prev] + (observed[next] - observed[prev]) * (i - prev) / (next - prev);
			}
		}
		return Arrays.copyOfRange(data, (int) (start / granularity), data.length);
	}

	/**
	 * @return the cat01 other series of the set whose data recovered by refM
	 *         correlate best with this series recovered by m, best first
	 */
	public List<TimeSeries> getMostCorrel(RecoveryMethod m, RecoveryMethod refM)
		throws SQLException, InterpolationException {
		Double[] data = getFullData(0L, m);
		Map<TimeSeries, Double> correl = new HashMap<TimeSeries, Double>();
		List<TimeSeries> others = new ArrayList<TimeSeries>();
		for (TimeSeries other : set.getSeries()) {
			if (other.getId() != id) {
				others.add(other);
				correl.put(other, correlation(data, other.getFullData(0L, refM)));
			}
		}
		others.sort(Comparator.comparing((TimeSeries ts) -> correl.get(ts)).reversed());
		return others.subList(0, Math.min(no_ref, others.size()));
	}

	/**
	 * @return Pearson's correlation over the rows where both have a value
	 */
	private static double correlation(Double[] a, Double[] b) {
		double n = 0, sa = 0, sb = 0, saa = 0, sbb = 0, sab = 0;
		for (int i = 0; i < Math.min(a.length, b.length); i++) {
			if (a[i] != null && b[i] != null) {
				n++;
				sa += a[i];
				sb += b[i];
				saa += a[i] * a[i];
				sbb += b[i] * b[i];
				sab += a[i] * b[i];
			}
		}
		return (n * sab - sa * sb) / Math.sqrt((n * saa - sa * sa) * (n * sbb - sb * sb));
	}

	/**
	 * @return the rows of data from timestamp start on, a gap at each null
	 */
	private XYSeries getXYSeries(String key, Long start, Double[] data) {
		XYSeries series = new XYSeries(key);
		for (int i = (int) (start / granularity); i < data.length; i++)
			series.add(i * granularity, data[i]);
		return series;
	}

	/**
	 * @return the observed values from timestamp start on
	 */
	public XYSeries getXYSeriesOriginal(Long start) throws SQLException {
		return getXYSeries(toString(), start, read(SQLQueryObserved, 2));
	}

	/**
	 * @return the values from timestamp start on, the missing ones filled by m
	 */
	public XYSeries getXYSeries(Long start, RecoveryMethod m)
		throws SQLException, InterpolationException {
		return getXYSeries(this + " " + RecoveryMethod.toString(m), start,
			getFullData(0L, m));
	}

	/**
	 * @return whether the real value of some missing value is known
	 */
	public boolean hasRMV() throws SQLException {
		return Arrays.stream(read(SQLQueryMissing, 2)).anyMatch(Objects::nonNull);
	}

	/**
	 * @return the real values of the missing timestamps from start on
	 */
	public XYSeries getXYRVSeries(Long start) throws SQLException {
		return getXYSeries(this + " real values", start, read(SQLQueryMissing, 2));
	}

	public String toString() {
		return name + " (" + id + ")";
	}
}
