/*
 * Single-letter string codes for how large files are synced, with a lint annotation.
 */
package gr.mivilin.usecase.sync.process;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class SyncLargeFilesTypes {

    public static final String NONE = "N";
    public static final String UPLOAD_AND_DOWNLOAD = "B";
    public static final String UPLOAD = "U";
    public static final String DOWNLOAD = "D";

    /**
     * With source retention, lint checks that strings annotated with SyncLargeFilesTypesEnum use
     * one of the four codes; no runtime check exists.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {NONE, UPLOAD_AND_DOWNLOAD, UPLOAD, DOWNLOAD})
    public @interface SyncLargeFilesTypesEnum {
    }

}
