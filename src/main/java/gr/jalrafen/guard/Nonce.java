package gr.jalrafen.guard;

import java.util.Locale;

class Nonce {
    /**
     * With the current MetaData this is "%06d", since LENGTH = 1 * 3 * 2. For example, "42" is
     * masked to "000042".
     */
    private static final String MASK = "%0" + MetaData.LENGTH + "d";

    // Parse the string number to 'Int Number'
    // and mask to fixed length number concatenated with zeros at begining
    static String mask(String value) {
        // parse to number
        int mInt = Integer.parseInt(value);
        // format to fixed length
        return String.format(Locale.US, MASK, mInt);
    }

    // Empty left zeros
    static String unmask(String value) {
        // empty left zeros
        String deMasked = value.replaceFirst("^0+(?!$)", "");
        // The lookahead keeps the final zero, so "000000" becomes "0" and "000042" becomes "42".
        return deMasked;
    }

    /**
     * LENGTH is rows * columns * digits of the max value, so it is 6 for these values.
     */
    static class MetaData {
        static final int ROWS = 3;
        static final int COLUMNS = 2;
        static final int ITEM_MAX_VALUE = 9;
        static final int ITEM_LENGTH = Integer.toString(ITEM_MAX_VALUE).length();
        static final int LENGTH = ITEM_LENGTH * ROWS * COLUMNS;
    }
}
