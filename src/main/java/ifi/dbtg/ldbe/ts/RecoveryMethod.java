package ifi.dbtg.ldbe.ts;

/**
 * The ways the missing values of a series are filled, each a step of the
 * alignment: step n sets bit 2^n of <code>series.align</code>.
 */
public enum RecoveryMethod {
	LIN_INTERP_EVENTS(1, "Linear interpolation"), SVD(5, "SVD"), CENTROID(6,
		"Centroid decomposition");

	private final int step;
	private final String title;

	private RecoveryMethod(int step, String title) {
		this.step = step;
		this.title = title;
	}

	/**
	 * @return the bit of <code>series.align</code> that says m is done
	 */
	public static Integer getDeterminator(RecoveryMethod m) {
		return 1 << m.step;
	}

	/**
	 * @return the chart title of m
	 */
	public static String toString(RecoveryMethod m) {
		return m.title;
	}
}
