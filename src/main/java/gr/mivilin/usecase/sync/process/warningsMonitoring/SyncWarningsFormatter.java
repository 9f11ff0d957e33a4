/*
 * Formatter whose format ignores the given list and returns the same fixed text.
 */
package gr.mivilin.usecase.sync.process.warningsMonitoring;

import java.util.ArrayList;

public class SyncWarningsFormatter implements ISyncWarningsFormatter {

    @Override
    public String format(ArrayList warnings) {
        return "Not implemented yet";
    }
}
