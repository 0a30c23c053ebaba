package ifi.dbtg.ldbe.cd;

import ifi.dbtg.ldbe.algebra.IndexOutOfMatrixBoundariesException;
import ifi.dbtg.ldbe.algebra.Matrix;
import ifi.dbtg.ldbe.algebra.NotMatchingSizeException;
import ifi.dbtg.ldbe.db.DBConnection;
import ifi.dbtg.ldbe.misc.InterpolationException;
import ifi.dbtg.ldbe.ts.RecoveryMethod;
import ifi.dbtg.ldbe.ts.TSSet;
import ifi.dbtg.ldbe.ts.TimeSeries;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.internal.OraclePreparedStatement;

import org.apache.log4j.Logger;

/**
 * Iterative recovery of the missing values of a time series, based on the
 * centroid decomposition of the matrix formed by the target series and its
 * most correlated series.
 */
public class IterativeCD {
	static final Logger logger = Logger.getLogger(IterativeCD.class);

	/**
	 * query used to save data
	 */
	private static final String SQLQueryUpdCD =
		"UPDATE missing_value " + 
		"SET val06=:val,info06_01=:info1,info06_02=:info2 " + 
		"WHERE series_id=:id AND ts=:ts AND norm=:norm";

	/**
	 * query used to save the SVD data
	 */
	private static final String SQLQueryUpdSVD =
		"UPDATE missing_value " +
		"SET val05=:val,info05_01=:info1,info05_02=:info2 " +
		"WHERE series_id=:id AND ts=:ts AND norm=:norm";

	/**
	 * query used to save time
	 */
	private static final String SQLQueryAlignRes =
		"INSERT INTO run_time VALUES(:series_id,'CD',:exec_time,:no_iter,:ref_no)";

	/**
	 * STOP threshold of the iterative algorithm
	 */
	private static final double threshold = 1E-4;

	/**
	 * STOP maximum number of iterations
	 */
	private static final double max_iter = 50;

	/**
	 * method whose values and alignment bit are saved
	 */
	private RecoveryMethod mthd;

	/**
	 * target series
	 */
	private TimeSeries ts;

	/**
	 * series correlated with the target one
	 */
	private List<TimeSeries> mostCorrelated;

	/**
	 * data matrix: the target series in column 0, the most correlated series
	 * in the following columns
	 */
	private Matrix X;

	/**
	 * timestamps of the MV in the target series
	 */
	private Integer[] ts_mvIndexes;

	/**
	 * number of dimensions to keep in the decomposition
	 */
	Integer NO_OF_DIM_KEPT;

	/**
	 * Creates the CD matrix
	 * 
	 * @throws IndexOutOfMatrixBoundariesException
	 * @throws NotMatchingSizeException
	 * @throws InterpolationException
	 * @throws SQLException
	 */
	private void createMatrix() throws SQLException, InterpolationException,
		NotMatchingSizeException, IndexOutOfMatrixBoundariesException {
		// get the data for the target time series
		Double[] ts_data =
			ts.getFullData(0L, RecoveryMethod.LIN_INTERP_EVENTS);

		// These are timestamps, not row numbers: every use divides by ts.getGranularity() to get
		// the row in X. For example, with granularity 10, timestamp 30 is row 3.
		ts_mvIndexes = ts.getMVindexes();

		// get the data for the most correl ts
		Double[][] mostCorrelatedData = new Double[mostCorrelated.size()][];
		// Every correlated series is read with the same linear-interpolation recovery as the
		// target, so each column has a value at every row before the decomposition.
		for (int i = 0; i < mostCorrelatedData.length; i++) {
			mostCorrelatedData[i] =
				mostCorrelated.get(i).getFullData(0L,
					RecoveryMethod.LIN_INTERP_EVENTS);
		}

		// create the X
		X = new Matrix(ts.getLength().intValue(), mostCorrelated.size() + 1);
		// The loop covers ts_data.length rows, so each correlated series must have at least that
		// many values or the inner read fails.
		for (int i = 0; i < ts_data.length; i++) {
			X.setEntry(i, 0, ts_data[i]);
			for (int j = 0; j < mostCorrelated.size(); j++) {
				// Column j+1 holds the j-th correlated series. Column 0 is kept for the target,
				// the only column process() overwrites.
				X.setEntry(i, j + 1, mostCorrelatedData[j][i]);
			}
		}
	}

	/**
	 * CD algorithm on the given time series.<br>
	 * 
	 * @param ts
	 *            don't use cat04 != 0 time series
	 * @throws Exception
	 */
	public IterativeCD(TimeSeries ts) throws Exception {
		this(ts, RecoveryMethod.CENTROID);
	}

	/**
	 * The iterative algorithm on the given time series, with the
	 * decomposition of {@link #getApproximation(Matrix, int)}, saved as mthd.
	 */
	protected IterativeCD(TimeSeries ts, RecoveryMethod mthd) throws Exception {
		this.ts = ts;
		this.mthd = mthd;

		// compute most corr series
		mostCorrelated =
			ts.getMostCorrel(RecoveryMethod.LIN_INTERP_EVENTS,
				RecoveryMethod.LIN_INTERP_EVENTS);

		// don't deal with cat04 != 0 data sets
		if (ts.getCat04() != 0) {
			// This check runs before the matrix is built, so nothing is computed or written for
			// such a series.
			throw new Exception("Unexpected cat04 value");
		}

		// The order matters: process() reads X and ts_mvIndexes, and sets NO_OF_DIM_KEPT, which
		// save() reads.
		createMatrix();

		// compute the MV algorithm
		process();

		// save it in the DB
		save();
	}

	/**
	 * Save execution time information
	 * 
	 * @param execTime
	 *            execution time
	 * @param iter
	 *            no of iterations
	 * @throws SQLException
	 */
	private void saveTime(long execTime, int iter) throws SQLException {
		String aux = "";
		for (TimeSeries ts : mostCorrelated) {
			aux += ts.getId() + " ";
		}

		Connection conn = DBConnection.getConnection();
		conn.setAutoCommit(false);
		OraclePreparedStatement SQLStmt = (OraclePreparedStatement) conn
				.prepareStatement(SQLQueryAlignRes);
		SQLStmt.setIntAtName("series_id", ts.getId());
		SQLStmt.setLongAtName("exec_time", execTime);
		SQLStmt.setIntAtName("no_iter", iter);
		SQLStmt.setIntAtName("ref_no", ts.no_ref);
		SQLStmt.execute();
		SQLStmt.close();
	}

	/**
	 * Saving the time series into the DB.
	 * 
	 * @throws SQLException
	 * @throws IndexOutOfMatrixBoundariesException
	 */
	private void save() throws SQLException, IndexOutOfMatrixBoundariesException {
		String aux = "";
		for (TimeSeries ts : mostCorrelated) {
			aux += ts.getId() + " ";
		}

		Connection conn = DBConnection.getConnection();
		conn.setAutoCommit(false);
		OraclePreparedStatement SQLStmt = (OraclePreparedStatement) conn
				.prepareStatement(mthd == RecoveryMethod.SVD ? SQLQueryUpdSVD : SQLQueryUpdCD);
		// The id, norm and info values are bound once. Only ts and val change for each missing
		// value.
		SQLStmt.setIntAtName("id", ts.getId());
		SQLStmt.setIntAtName("norm", ts.getNormMthd().ordinal());
		SQLStmt.setStringAtName("info1", aux);
		SQLStmt.setStringAtName("info2", NO_OF_DIM_KEPT.toString());
		for (int i = 0; i < ts_mvIndexes.length; i++) {
			SQLStmt.setIntAtName("ts", ts_mvIndexes[i]);
			// This reads column 0 after process() has replaced the missing cells, at row =
			// timestamp / granularity.
			SQLStmt.setDoubleAtName("val", X.getEntry(ts_mvIndexes[i]
					/ ts.getGranularity(), 0));
			SQLStmt.executeUpdate();
		}
		SQLStmt.close();

		// update the align info
		if (!ts.isAligned(mthd)) {
			ts.setAlignmentCode(ts.getAlignmentCode()
					+ RecoveryMethod
							.getDeterminator(mthd));
			ts.updateAlign(conn, ts.getAlignmentCode());
		}

		// Autocommit is off, so the value updates and the alignment change are committed together.
		conn.commit();
		conn.setAutoCommit(true);
	}

	/**
	 * The main iterative algorithm <br>
	 * <code>NO_OF_DIM_KEPT</code> is cat02 when there are more than 2 most
	 * correlated series, otherwise 1
	 * 
	 * @throws IndexOutOfMatrixBoundariesException
	 * @throws NotMatchingSizeException
	 * @throws SQLException
	 */
	private void process() throws NotMatchingSizeException,
		IndexOutOfMatrixBoundariesException, SQLException {

		// With 3 or more correlated series, the series' cat02 is used; otherwise 1. For example, 2
		// correlated series keep 1 dimension.
		NO_OF_DIM_KEPT =
			mostCorrelated.size() > 2 ? ts.getCat02() : 1;

		double frobM, frobDelta;
		int k;
		double frobM1;
		Matrix M = getApproximation(X, NO_OF_DIM_KEPT);
		// frobM is the Frobenius norm of M at the last "step"
		// and frobM1 is that of M at the current step.
		frobM = M.getFrobeniusNorm();
		// The do-while body runs at least once, whatever this start value is.
		frobDelta = Double.MAX_VALUE;
		k = 0;

		frobM1 = frobM;
		do {
			frobM = frobM1;
			// Only the missing cells of the target column take the approximation; observed values
			// and the other columns stay as read.
			for (int i = 0; i < ts_mvIndexes.length; i++) {
				X.setEntry(ts_mvIndexes[i] / ts.getGranularity(), 0, M
						.getEntry(ts_mvIndexes[i] / ts.getGranularity(), 0));
			}

			Matrix M1 = getApproximation(X, NO_OF_DIM_KEPT);

			frobM1 = M1.getFrobeniusNorm();

			// This is the change between two successive approximations. The loop stops once it is
			// at most 1E-4 of the previous norm.
			frobDelta = M.subtract(M1).getFrobeniusNorm();

			k++;
			// The new approximation becomes the source for the next fill.
			M = M1;

			logger.debug(k);
		} while ((k < max_iter) && ((frobDelta / frobM) > threshold));
		save();
	}

	/**
	 * @return the sum of the first k terms of the centroid decomposition of X
	 */
	protected Matrix getApproximation(Matrix X, int k) {
		return new CD().getApproximation(X, k);
	}

	/**
	 * Runs the algorithm on all series with <code>cat04=0</code> and
	 * <code>align=62</code>
	 * 
	 * @throws Exception
	 */
	public static void experimentStep6() throws Exception {
		int series_id, set_id;
		String query =
			"SELECT id,src_set,cat01,cat02 " +
			"FROM series JOIN sets_series ON (src_series=id) " + 
			"WHERE cat01 IS NOT NULL AND cat04=0 and align = 62" +
			" ORDER BY id";

		// Only cat04=0 series are selected, so the constructor check does not throw for these
		// rows.
		OracleCallableStatement SQLStmt = (OracleCallableStatement) DBConnection
			.getConnection().prepareCall(query);
		OracleResultSet rs = (OracleResultSet) SQLStmt.executeQuery();

		while (rs.next()) {
			series_id = rs.getInt("id");
			set_id = rs.getInt("src_set");
			TimeSeries ts = new TimeSeries(series_id, new TSSet(set_id));
			logger.info(ts);

			// The constructor does the whole computation and saving; the instance is not kept.
			new IterativeCD(ts);
		}
		SQLStmt.close();
	}

	/**
	 * @param args
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception {
		experimentStep6();
	}
}
