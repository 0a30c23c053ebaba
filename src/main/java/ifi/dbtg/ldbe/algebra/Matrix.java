/*
 * Wraps a commons-math RealMatrix so that wrong uses raise checked exceptions. Entry reads and
 * writes run through checkIndex before reaching the data. Subtract compares both dimensions before
 * delegating to the library. toString gives the "rowsxcols" size that appears in both exception
 * messages.
 */
package ifi.dbtg.ldbe.algebra;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * A real matrix whose wrong uses are checked exceptions.
 */
public class Matrix {
	/**
	 * the entries
	 */
	private final RealMatrix data;

	/**
	 * Starts as an all-zero rows x cols matrix.
	 */
	public Matrix(int rows, int cols) {
		this(new Array2DRowRealMatrix(rows, cols));
	}

	/**
	 * Keeps the given matrix itself, so later changes to it show in getData and in the entries.
	 */
	public Matrix(RealMatrix data) {
		this.data = data;
	}

	public RealMatrix getData() {
		return data;
	}

	public void setEntry(int row, int col, double value)
		throws IndexOutOfMatrixBoundariesException {
		checkIndex(row, col);
		data.setEntry(row, col, value);
	}

	public double getEntry(int row, int col)
		throws IndexOutOfMatrixBoundariesException {
		checkIndex(row, col);
		return data.getEntry(row, col);
	}

	public double getFrobeniusNorm() {
		return data.getFrobeniusNorm();
	}

	/**
	 * @return this - m
	 * @throws NotMatchingSizeException
	 *             when m has another size
	 */
	public Matrix subtract(Matrix m) throws NotMatchingSizeException {
		// Both dimensions must match, so a 3x2 minus a 2x3 throws with the message "2x3 is not
		// 3x2".
		if (m.data.getRowDimension() != data.getRowDimension()
			|| m.data.getColumnDimension() != data.getColumnDimension())
			throw new NotMatchingSizeException(m.data.getRowDimension() + "x"
				+ m.data.getColumnDimension() + " is not " + this);
		return new Matrix(data.subtract(m.data));
	}

	private void checkIndex(int row, int col)
		throws IndexOutOfMatrixBoundariesException {
		// Indexes are zero-based, so on a 3x2 matrix (3, 0) and (0, -1) both throw.
		if (row < 0 || col < 0 || row >= data.getRowDimension()
			|| col >= data.getColumnDimension())
			throw new IndexOutOfMatrixBoundariesException("(" + row + ", " + col
				+ ") is outside " + this);
	}

	public String toString() {
		return data.getRowDimension() + "x" + data.getColumnDimension();
	}
}
