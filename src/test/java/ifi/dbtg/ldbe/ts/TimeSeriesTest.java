/*
 * Checks gap recovery on the sample series, reloaded with a fresh TSSet 1 before each test: linear
 * filling inside a series and at its ends, failure on a series without values, missing-timestamp
 * blocks, and the order of correlated series.
 */
package ifi.dbtg.ldbe.ts;

import static org.junit.Assert.*;

import ifi.dbtg.ldbe.SampleData;
import ifi.dbtg.ldbe.db.DBConnection;
import ifi.dbtg.ldbe.misc.InterpolationException;

import org.junit.Before;
import org.junit.Test;

public class TimeSeriesTest {
	private TSSet set;

	@Before
	public void load() throws Exception {
		SampleData.load();
		set = new TSSet(1);
	}

	@Test
	public void linearInterpolationInsideAndAtBothEnds() throws Exception {
		// series 2 misses 400..490; series 5 misses 0..20 and 970..990
		Double[] data = set.getSeries().get(1).getFullData(0L, RecoveryMethod.LIN_INTERP_EVENTS);
		// Index 45 lies between the last known index 39 and the next known index 50, so its value
		// is 6/11 of the way from one to the other.
		assertEquals(data[39] + (data[50] - data[39]) * 6 / 11, data[45], 1e-9);
		Double[] from450 = set.getSeries().get(1).getFullData(450L, RecoveryMethod.LIN_INTERP_EVENTS);
		// Starting at timestamp 450 leaves indices 45..99 of the 100 values, so 55 remain.
		assertEquals(55, from450.length);
		assertEquals(data[45], from450[0]);
		Double[] ends = set.getSeries().get(4).getFullData(0L, RecoveryMethod.LIN_INTERP_EVENTS);
		// A gap at either edge takes the nearest known value: index 3 fills the start, and index
		// 96 fills the end.
		assertEquals(ends[3], ends[0]);
		assertEquals(ends[96], ends[99]);

		DBConnection.getConnection().createStatement().execute(
			"INSERT INTO series VALUES (8,'Empty',10,3,NULL,NULL,0,0)");
		assertThrows(InterpolationException.class,
			() -> new TimeSeries(8, set).getFullData(0L, RecoveryMethod.LIN_INTERP_EVENTS));
	}

	@Test
	public void missingTimestampsAndBlocks() throws Exception {
		TimeSeries ts = set.getSeries().get(0);
		// Blocks 200..290 and 700..740 hold 10 and 5 missing timestamps, 15 in all.
		assertEquals(15, ts.getMVindexes().length);
		assertEquals(200, (int) ts.getMVindexes()[0]);
		assertEquals(2, ts.getMVBlocks().size());
		assertArrayEquals(new Integer[] { 200, 290 }, ts.getMVBlocks().get(0));
		assertArrayEquals(new Integer[] { 700, 740 }, ts.getMVBlocks().get(1));
	}

	@Test
	public void mostCorrelatedBestFirst() throws Exception {
		// series 1 = s1 + 2 s2; 5 = s1/2 + 2 s2, 3 = s1 + s2, 4 = -s1 + 3 s2, 2 = 2 s1 - s2
		assertEquals("[5, 3, 4]", set.getSeries().get(0).getMostCorrel(RecoveryMethod.LIN_INTERP_EVENTS,
			RecoveryMethod.LIN_INTERP_EVENTS).stream().map(TimeSeries::getId).toList().toString());
	}
}
