package ifi.dbtg.ldbe.svd;

import ifi.dbtg.ldbe.algebra.Matrix;
import ifi.dbtg.ldbe.cd.IterativeCD;
import ifi.dbtg.ldbe.ts.RecoveryMethod;
import ifi.dbtg.ldbe.ts.TimeSeries;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;

/**
 * Iterative recovery of the missing values of a time series as in
 * {@link IterativeCD}, with the truncated singular value decomposition in
 * place of the centroid decomposition.
 */
public class IterativeSVD extends IterativeCD {
	/**
	 * SVD algorithm on the given time series.
	 * 
	 * @param ts
	 *            don't use cat04 != 0 time series
	 * @throws Exception
	 */
	public IterativeSVD(TimeSeries ts) throws Exception {
		super(ts, RecoveryMethod.SVD);
	}

	/**
	 * @return U * S * V^T kept to the k largest singular values
	 */
	@Override
	protected Matrix getApproximation(Matrix X, int k) {
		SingularValueDecomposition svd = new SingularValueDecomposition(X.getData());
		RealMatrix U = svd.getU(), S = svd.getS(), VT = svd.getVT();
		return new Matrix(U.getSubMatrix(0, U.getRowDimension() - 1, 0, k - 1)
			.multiply(S.getSubMatrix(0, k - 1, 0, k - 1))
			.multiply(VT.getSubMatrix(0, k - 1, 0, VT.getColumnDimension() - 1)));
	}
}
