/*
 * Checks that a 3x2 matrix answers row 3, column -1 and a 2x3 subtraction with the package's
 * checked exceptions.
 */
package ifi.dbtg.ldbe.algebra;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class MatrixTest {
	@Test
	public void wrongIndexesAndSizesThrow() {
		Matrix m = new Matrix(3, 2);
		assertThrows(IndexOutOfMatrixBoundariesException.class, () -> m.getEntry(3, 0));
		assertThrows(IndexOutOfMatrixBoundariesException.class, () -> m.setEntry(0, -1, 1));
		assertThrows(NotMatchingSizeException.class, () -> m.subtract(new Matrix(2, 3)));
	}
}
