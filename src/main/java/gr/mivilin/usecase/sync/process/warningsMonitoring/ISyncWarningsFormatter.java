/*
 * Turns a list of collected sync warnings into one display string.
 */
package gr.mivilin.usecase.sync.process.warningsMonitoring;

import java.util.ArrayList;

public interface ISyncWarningsFormatter {

    String format(ArrayList warnings);
}
