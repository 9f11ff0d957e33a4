/*
 * A grid of ints with a maximum value, stored by reference. toString writes every cell row by row,
 * each zero-padded to the width of the maximum.
 */
package gr.jalrafen.guard;

import java.util.Locale;

final class Matrix {

    private final int[][] mData;
    private final int mMaxValue;

    Matrix(int[][] data, int maxValue) {
        this.mData = data;
        this.mMaxValue = maxValue;
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    public int valueAt(int row, int column) {
        return mData[row][column];
    }


    public int rows(){
        return mData.length;
    }

    public int columns(){
        // Reads row 0's length, so a grid with no rows throws ArrayIndexOutOfBoundsException.
        return mData[0].length;
    }

    @Override
    public String toString() {
        int rows = rows();
        int columns = columns();
        // Width is the digit count of the maximum: 9 gives %01d and 99 gives %02d, so 3 prints as
        // 03. The width is a minimum, so wider values are not cut.
        String formatter = "%0" + Integer.toString(mMaxValue).length() + "d";

        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++)
                sb.append(String.format(Locale.US, formatter, valueAt(r, c)));
        }
        return sb.toString();
    }
}
