package ifi.dbtg.ldbe.cd;

import ifi.dbtg.ldbe.algebra.Matrix;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

/**
 * Centroid decomposition X = L * R^T, one column of L and R at a time.
 */
public class CD {
	/**
	 * @return the sum of the first k terms L_i * R_i^T of the centroid
	 *         decomposition of X
	 */
	public Matrix getApproximation(Matrix X, int k) {
		RealMatrix rest = X.getData().copy();
		RealMatrix approx = rest.scalarMultiply(0);
		for (int dim = 0; dim < k; dim++) {
			// sign vector z: flip single signs while ||X^T z|| grows
			RealVector z = new ArrayRealVector(rest.getRowDimension(), 1);
			RealVector c = rest.preMultiply(z);
			for (boolean flipped = true; flipped;) {
				flipped = false;
				for (int i = 0; i < z.getDimension(); i++) {
					RealVector row = rest.getRowVector(i);
					if (z.getEntry(i) * row.dotProduct(c) < row.dotProduct(row)) {
						c = c.subtract(row.mapMultiply(2 * z.getEntry(i)));
						z.setEntry(i, -z.getEntry(i));
						flipped = true;
					}
				}
			}
			RealVector R = c.mapDivide(c.getNorm());
			RealMatrix LRt = rest.operate(R).outerProduct(R);
			rest = rest.subtract(LRt);
			approx = approx.add(LRt);
		}
		return new Matrix(approx);
	}
}
