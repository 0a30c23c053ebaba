/*
 * Runs centroid recovery and CD against freshly loaded sample data. It checks what recovery writes
 * to missing_value and series.align, and that a series with nonzero cat04 is refused with nothing
 * written. It checks that the step count logged at debug level ends at 50, and CD's one-term
 * approximation of two small matrices. Every test reloads schema and data first, so the writes of
 * one test do not reach the next.
 */
package ifi.dbtg.ldbe.cd;

import static ifi.dbtg.ldbe.SampleData.rows;
import static org.junit.Assert.*;

import ifi.dbtg.ldbe.SampleData;
import ifi.dbtg.ldbe.algebra.Matrix;
import ifi.dbtg.ldbe.ts.TSSet;
import ifi.dbtg.ldbe.ts.TimeSeries;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Before;
import org.junit.Test;

public class IterativeCDTest {
	@Before
	public void load() throws Exception {
		SampleData.load();
	}

	@Test
	public void experimentStep6RecoversTheAlign62Series() throws Exception {
		IterativeCD.experimentStep6();
		List<Object[]> mv = rows("SELECT real_val,val06,info06_01,info06_02 FROM missing_value WHERE series_id=1");
		// Series 1 has 15 missing values, and each recovered val06 must lie within 0.05 of the
		// real value.
		assertEquals(15, mv.size());
		for (Object[] row : mv) {
			assertEquals((Double) row[0], (Double) row[1], 0.05);
			assertEquals("5 3 4", ((String) row[2]).trim());
			assertEquals("2", row[3]);
		}
		assertEquals(0, rows("SELECT 1 FROM missing_value WHERE series_id<>1 AND val06 IS NOT NULL").size());
		// CENTROID's bit is 1 << 6 = 64, so series 1 going from 62 to 126 marks it recovered,
		// while series 2 to 5 keep their codes.
		assertArrayEquals(new Object[] { 126, 30, 30, 30, 62 }, rows(
			"SELECT align FROM series WHERE id<=5 ORDER BY id").stream().map(r -> r[0]).toArray());
	}

	@Test
	public void cat04SeriesIsRefused() throws Exception {
		try {
			// The expected message names cat04, so building a recovery for series 5 must fail that
			// check before anything is written.
			new IterativeCD(new TimeSeries(5, new TSSet(1)));
			fail();
		} catch (Exception e) {
			assertEquals("Unexpected cat04 value", e.getMessage());
		}
		assertEquals(0, rows("SELECT 1 FROM missing_value WHERE val06 IS NOT NULL").size());
		// 62 lacks bit 64, so the CENTROID step was not marked done.
		assertEquals(62, rows("SELECT align FROM series WHERE id=5").get(0)[0]);
	}

	@Test
	public void iterationStopsAfterFiftySteps() throws Exception {
		// with a longer gap, series 2 does not converge within the limit
		rows("WITH m AS (DELETE FROM series_value WHERE series_id=2 AND ts BETWEEN 500 AND 590 RETURNING *) "
			+ "INSERT INTO missing_value (series_id,ts,real_val) SELECT * FROM m RETURNING 1");
		// Each debug message is recorded, and the last one must equal 50, the step count at which
		// iteration stopped.
		List<Object> steps = new ArrayList<Object>();
		AppenderSkeleton counter = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				steps.add(event.getMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		};
		IterativeCD.logger.addAppender(counter);
		IterativeCD.logger.setLevel(Level.DEBUG);
		try {
			new IterativeCD(new TimeSeries(2, new TSSet(1)));
		} finally {
			// Level and appender are reset in finally, so later tests on the shared static logger
			// see no change even if recovery throws.
			IterativeCD.logger.setLevel(null);
			IterativeCD.logger.removeAppender(counter);
		}
		assertEquals(50, steps.get(steps.size() - 1));
	}

	@Test
	public void centroidDecompositionOfSmallMatrices() {
		double[][] first = new CD().getApproximation(new Matrix(MatrixUtils.createRealMatrix(
			new double[][] { { 2, 0 }, { 0, 1 } })), 1).getData().getData();
		// Trace: z=(1,1) gives c=(2,1) and no row flips, since 4>=4 and 1>=1. R=(2,1)/sqrt5 and X
		// R=(4,1)/sqrt5, so the outer product has rows (1.6,0.8) and (0.4,0.2).
		assertArrayEquals(new double[] { 1.6, 0.8 }, first[0], 1e-9);
		assertArrayEquals(new double[] { 0.4, 0.2 }, first[1], 1e-9);
		// rows that sum to zero: the all-ones sign vector gives nothing, a sign must flip
		double[][] flipped = new CD().getApproximation(new Matrix(MatrixUtils.createRealMatrix(
			new double[][] { { 1, 1 }, { -1, -1 } })), 1).getData().getData();
		// z=(1,1) gives c=(0,0). Row 0 flips because 0<2, making c=(-2,-2). Then R=-(1,1)/sqrt2
		// and X R=(-sqrt2,sqrt2), which rebuilds X exactly.
		assertArrayEquals(new double[] { 1, 1 }, flipped[0], 1e-9);
		assertArrayEquals(new double[] { -1, -1 }, flipped[1], 1e-9);
	}
}
