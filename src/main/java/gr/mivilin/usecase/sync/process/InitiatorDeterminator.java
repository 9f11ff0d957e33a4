/*
 * Maps boolean flags in an Intent-style Bundle to a SynchronizationInitiator constant.
 */
package gr.mivilin.usecase.sync.process;

import android.os.Bundle;

public class InitiatorDeterminator {

    /**
     * Flags are checked in a fixed order and the first true one wins, so end-visit beats
     * dashboard, which beats agenda. A missing key reads as false, so an empty Bundle gives
     * UNDEFINED. extras must not be null.
     */
    public static int determine(Bundle extras) {
        if (extras.getBoolean("fromEndVisit")) {
            return SynchronizationInitiator.END_VISIT;
        } else if (extras.getBoolean("fromDashBoard")) {
            return SynchronizationInitiator.DASHBOARD;
        } else if (extras.getBoolean("fromAgenda")) {
            return SynchronizationInitiator.AGENDA;
        } else {
            return SynchronizationInitiator.UNDEFINED;
        }
    }
}
