package gr.mivilin.usecase.sync.process;

import android.os.Bundle;

public class InitiatorDeterminator {

    /**
     * Flags are checked in fixed order, so the first true one wins. With none set the result is 0.
     */
    public static int determine(Bundle extras) {
        if (extras.getBoolean("fromEndVisit")) {
            return 1;
        } else if (extras.getBoolean("fromDashBoard")) {
            return 2;
        } else if (extras.getBoolean("fromAgenda")) {
            return 3;
        } else {
            return 0;
        }
    }
}
