/*
 * Stand-in for com.devspark.robototextview.RobotoTypefaces (RobotoTextView library, not served by any
 * registry): gives the Roboto typeface of a typeface value. Android's own sans-serif families are Roboto,
 * so they are used instead of font files in assets.
 */
package com.devspark.robototextview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

public class RobotoTypefaces {
    private static final SparseArray<Typeface> TYPEFACES = new SparseArray<>();

    /**
     * @param typefaceValue 0 thin, 1 thin italic, 2 light, 3 light italic, 4 regular, 5 italic, 6 medium,
     *                      7 medium italic, 8 bold, 9 bold italic, 10 black, 11 black italic
     */
    public static Typeface obtainTypeface(Context context, int typefaceValue) {
        synchronized (TYPEFACES) {
            Typeface typeface = TYPEFACES.get(typefaceValue);
            if (typeface == null) {
                typeface = createTypeface(typefaceValue);
                TYPEFACES.put(typefaceValue, typeface);
            }
            return typeface;
        }
    }

    private static Typeface createTypeface(int typefaceValue) {
        boolean italic = typefaceValue % 2 == 1;
        String family;
        int style;
        switch (typefaceValue / 2) {
            case 0:
                family = "sans-serif-thin";
                style = Typeface.NORMAL;
                break;
            case 1:
                family = "sans-serif-light";
                style = Typeface.NORMAL;
                break;
            case 2:
                family = "sans-serif";
                style = Typeface.NORMAL;
                break;
            case 3:
                family = "sans-serif-medium";
                style = Typeface.NORMAL;
                break;
            case 4:
                family = "sans-serif";
                style = Typeface.BOLD;
                break;
            case 5:
                family = "sans-serif-black";
                style = Typeface.NORMAL;
                break;
            default:
                throw new IllegalArgumentException("Unknown typeface value " + typefaceValue);
        }
        if (italic) {
            style |= Typeface.ITALIC;
        }
        return Typeface.create(family, style);
    }
}
