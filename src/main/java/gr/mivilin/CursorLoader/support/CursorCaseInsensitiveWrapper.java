/*
 * Wraps a Cursor so that column lookups ignore letter case and any table prefix before the last
 * dot, using a lowercase name-to-index map built on the first lookup and kept for the wrapper's
 * life. String reads go through getStringRepresentation, which picks a conversion by getType.
 * Before Honeycomb, getType reaches the wrapped cursor's CursorWindow through reflection on
 * CursorWrapper's mCursor field and probes the window's type checks. From Honeycomb on, it defers
 * to the platform.
 */
package gr.mivilin.CursorLoader.support;

import android.annotation.SuppressLint;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.StaleDataException;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CursorCaseInsensitiveWrapper extends CursorWrapper {
	
	/**
	 * Log tag for the warning written when a column name carries a table prefix.
	 */
	static final String TAG = "CursorCaseInsensitiveWrapper";

    /**
     * These codes hold the same values as Cursor.FIELD_TYPE_NULL through FIELD_TYPE_BLOB (0 to 4),
     * so the pre-Honeycomb getType result can be matched against Cursor's constants in
     * getStringRepresentation.
     */
    protected static final int FIELD_TYPE_NULL = 0;
    protected static final int FIELD_TYPE_INTEGER = 1;
    protected static final int FIELD_TYPE_FLOAT = 2;
    protected static final int FIELD_TYPE_STRING = 3;
    protected static final int FIELD_TYPE_BLOB = 4;

    public CursorCaseInsensitiveWrapper(Cursor cursor) {
        super(cursor);
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        // Goes through the case-insensitive getColumnIndex, so "Name" finds a column called
        // "name"; only the -1 result becomes an IllegalArgumentException.
        final int index = getColumnIndex(columnName);
        if (index < 0) {
            throw new IllegalArgumentException("column '" + columnName + "' does not exist");
        }
        return index;
    }

    /**
     * Null until the first getColumnIndex call. If two columns differ only in case, put
     * overwrites, so the later index wins: with "ID" at 0 and "id" at 1, both names resolve to 1.
     */
    protected Map<String, Integer> mColumnNameMap;

    @Override
    public int getColumnIndex(String columnName) {
        // The requested name and the stored names are lowercased with the same default locale, so
        // they compare consistently; a null name throws NullPointerException here.
        String lowerCaseColumnName = columnName.toLowerCase(Locale.getDefault());
        if (mColumnNameMap == null) {
            final String[] columns = getColumnNames();
            int columnCount = columns.length;
            // Sized to the column count with load factor 1, so all columns fit without a rehash.
            final Map<String, Integer> map = new HashMap<String, Integer>(columnCount, 1);
            for (int i = 0; i < columnCount; i++) {
                map.put(columns[i].toLowerCase(Locale.getDefault()), i);
            }
            mColumnNameMap = map;
        }
        // Only the part after the last dot is kept: "orders.customerid" becomes "customerid". The
        // logged Exception exists only to record the caller's stack trace; the lookup still
        // succeeds.
        final int lastDot = lowerCaseColumnName.lastIndexOf('.');
            if (lastDot != -1) {
            	Exception e = new Exception();
                Log.e(TAG, "requesting column name with table name -- " + lowerCaseColumnName ,e ); 	
                lowerCaseColumnName = lowerCaseColumnName.substring(lastDot+1);
            }
        // Unknown names give -1, matching the platform convention for a missing column.
        final Integer mapValue = mColumnNameMap.get(lowerCaseColumnName);
        return mapValue != null ? mapValue : -1;
    }

    public String optString(String columnName) {
        return optString(columnName, "");
    }
    
    public String optString(String columnName, String defaultValue) {
        // The index is resolved twice; an absent column yields the default, e.g.
        // optString("missing", "x") returns "x".
        return getColumnIndex(columnName) != -1 ? getString(getColumnIndex(columnName)) : defaultValue;
    }
    public String getString(String columnName) {
        // Unlike optString, there is no check for -1, so an unknown name reaches getString(int) as
        // index -1.
        return getString(getColumnIndex(columnName));
    }
    
	
	@SuppressWarnings("null")
	@SuppressLint("NewApi")
	@Override
    public int getType(int columnIndex) {
    	int type = 0;
    	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
			Class<?> cursorWrapper = CursorWrapper.class;
			AbstractWindowedCursor awc = null;
			CursorWindow window = null;
			try {
				// Reads CursorWrapper's private mCursor field. The cast requires the wrapped
				// cursor to be an AbstractWindowedCursor, and ClassCastException is not among the
				// caught exceptions. A reflection failure leaves window null, which checkPosition
				// turns into a StaleDataException.
				Field mCursor = cursorWrapper.getDeclaredField("mCursor");
				mCursor.setAccessible(true);
				awc = (AbstractWindowedCursor) mCursor.get(this);
				window= awc.getWindow();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
	    	int pos = this.getPosition();
	    	checkPosition(pos, window);
	        // Checks run in the order null, long, float, string, blob, and the first match wins;
	        // -1 means no check matched.
	        if (window.isNull(pos, columnIndex)) {
	            type = FIELD_TYPE_NULL;
	        } else if (window.isLong(pos, columnIndex)) {
	            type = FIELD_TYPE_INTEGER;
	        } else if (window.isFloat(pos, columnIndex)) {
	            type = FIELD_TYPE_FLOAT;
	        } else if (window.isString(pos, columnIndex)) {
	            type = FIELD_TYPE_STRING;
	        } else if (window.isBlob(pos, columnIndex)) {
	            type = FIELD_TYPE_BLOB;
	        } else {
	            // none of the type checks matched
	            type = -1;
	        }
    	}else{
    		// From Honeycomb on, Cursor.getType exists, so the wrapped cursor answers directly.
    		type = super.getType(columnIndex);
    	}
    	return type;
        
    }	
	
    /**
     * Guards the window probes: a null window means no window could be read. Position -1 (before
     * the first row) or getCount() (after the last) is off any row.
     */
    protected void checkPosition(int pos, CursorWindow window) {
        if (window == null) {
            throw new StaleDataException("Attempting to access a closed CursorWindow." +
                    "Most probable cause: cursor is deactivated prior to calling this method.");
        }
        if (-1 == pos || getCount() == pos) {
            throw new CursorIndexOutOfBoundsException(pos, getCount());
        }
    }    

    
    /**
     * Float columns go through getDouble and String.valueOf, so 2.5 renders as "2.5". All other
     * types use super.getString, which reaches the wrapped cursor; calling this.getString instead
     * would recurse forever.
     */
    public String getStringRepresentation(int index) {
        switch (getType(index)) {
            case Cursor.FIELD_TYPE_FLOAT:
                return String.valueOf(getDouble(index));
            case Cursor.FIELD_TYPE_STRING:
            case Cursor.FIELD_TYPE_BLOB:
            case Cursor.FIELD_TYPE_INTEGER:
            case Cursor.FIELD_TYPE_NULL:
            default:
                return super.getString(index);
        }
    }
    

    @Override
    public String getString(int columnIndex) {
        /* Delegates to getStringRepresentation, which renders float
         * columns through getDouble.
         */
        return getStringRepresentation(columnIndex);
    }
}
