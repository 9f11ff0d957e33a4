/*
 * Collects sync warnings, exposes them raw or formatted, and reports or clears them.
 */
package gr.mivilin.usecase.sync.process.warningsMonitoring;

import java.util.ArrayList;

public interface ISyncWarningsManager {

    void warn();

    ArrayList getWarnings();

    String getWarningsFormatted();

    boolean hasWarnings();

    void clear();

}
