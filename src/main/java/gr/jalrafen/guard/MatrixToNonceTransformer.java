package gr.jalrafen.guard;

/**
 * Reduces a matrix string to a nonce that keeps a single character per item.
 */
class MatrixToNonceTransformer {

    /**
     * Transform matrix to string (nonce) value
     *
     * @param matrix Matrix to be transformed
     * @return Transformed string {@link Matrix}
     */
    public String transform(Matrix matrix) {

        // mMatrix in string representation
        final String mString = matrix.toString();
        final int maxIntItemSize = matrix.getMaxValue();

        // The loop below treats each item as this many characters wide. Starting at item_length /
        // 2 picks the middle character: width 3 reads offsets 1, 4, 7.
        final int item_length = Integer.toString(maxIntItemSize).length();

        // size of mString
        final int str_length = mString.length();

        // new String Builder
        final StringBuilder stringBuilder = new StringBuilder();

        // keep one char of every item of mString
        for (int i = item_length / 2; i < str_length; i += item_length) {
            // add meaningful char to sb
            stringBuilder
                    .append(
                            mString.charAt(i)
                    );
        }

        // transformed nonce
        return stringBuilder.toString();
    }
}
