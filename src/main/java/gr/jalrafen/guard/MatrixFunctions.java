package gr.jalrafen.guard;

import java.lang.reflect.Array;

/**
 * Static helpers for Matrix. The string format read by parse uses a fixed item width taken from
 * the maximum item value.
 */
final class MatrixFunctions {

    /**
     * Multiplies two matrices.
     *
     * @param mMatrixA First matrix of the operation
     * @param mMatrixB Second matrix of the operation
     * @return result matrix
     */
    static Matrix multiply(Matrix mMatrixA, Matrix mMatrixB) {

        // check is possible to multiply
        if (mMatrixA.columns() != mMatrixB.rows())
            throw new RuntimeException("Is not possible to multiply " + mMatrixA.toString() + " with " + mMatrixB.toString() + ". " +
                    "The columns of first matrix does not equal with the rows of second matrix.");

        // new matrix allocation
        final int mRows = mMatrixA.rows();
        // The result has the rows of A and the columns of B. For example, 3x2 times 2x4 gives 3x4.
        final int mColumns = mMatrixB.columns();
        final int[][] mMatrix = new int[mRows][mColumns];

        // calculate matrix
        for (int rA = 0; rA < mMatrixA.rows(); rA++) {
            for (int cA = 0; cA < mMatrixB.columns(); cA++) {
                // Java already zero-fills new int arrays. The reset keeps each cell's sum
                // independent of earlier loop passes.
                mMatrix[rA][cA] = 0;
                for (int rB = 0; rB < mMatrixA.columns(); rB++) {
                    // Each cell is the dot product of row rA of A and column cA of B, summed over
                    // A's columns.
                    mMatrix[rA][cA] += mMatrixA.valueAt(rA, rB) * mMatrixB.valueAt(rB, cA);
                }
            }
        }

        // matrix ready!
        return new Matrix(mMatrix, mMatrixA.getMaxValue() * mMatrixB.getMaxValue() * mMatrixA.columns());
    }


    /**
     * Parse the stringified matrix to {@link Matrix} object.
     * Each item is expected to be zero padded to the length of the maximum item value.
     *
     * @param mString        Transformed string from matrix by toString in {@link Matrix}
     * @param mRows          matrix rows
     * @param mColumns       matrix columns
     * @param maxItemIntSize Maximum value of items
     * @return Parsed {@link Matrix} object
     */
    static Matrix parse(String mString,
                        int mRows,
                        int mColumns,
                        int maxItemIntSize) {

        // length of each num with padding
        final int item_length = Integer.toString(maxItemIntSize).length();
        final int[][] mMatrix = new int[mRows][mColumns];

        // expected length of items only nonce
        final int nonce_length = mRows * mColumns * item_length;

        // check the length of nonce is the expected by params
        final int mLength = mString.length();
        // The string length must equal rows * columns * item width. For example, 3x2 with max 9
        // needs exactly 6 characters. Any other length is rejected before slicing.
        if (mLength != nonce_length) {
            throw new RuntimeException("The provided string :" + mString + " has different length than the expected according to params. rows: "
                    + Integer.toString(mRows) + ", columns: " + Integer.toString(mColumns) + ", max item value: " + Integer.toString(maxItemIntSize));
        }

        // Walks the string one fixed-width item at a time, filling the matrix row by row.
        for (int i = 0, c, r, next_index; i < mLength; i = next_index) {
            // c = row index of the item
            c = (i / item_length) / mColumns;

            // r = column index of the item
            r = (i / item_length) % mColumns;

            next_index = i + item_length;

            final String istr = mString.substring(i, next_index);

            // parse the item
            int ivalue = Integer.parseInt(istr);
            // The item index is i / item_length. With width 1 and 2 columns, i = 3 lands in row 1,
            // column 1. Integer.parseInt throws NumberFormatException on non-digit text.
            mMatrix[c][r] = ivalue;
        }

        // matrix ready
        return new Matrix(mMatrix, maxItemIntSize);
    }
}
