/*
 * Holds one process-wide Otto Bus, and every caller of defaultBus posts to and registers with that
 * same instance.
 */
package gr.mivilin.yammer.events;

import com.squareup.otto.Bus;

public class BusProvider {
    private static final Bus BUS = new Bus();

    public static Bus defaultBus() {
        return BUS;
    }

    private BusProvider() {
        //prevents calling constructor.
    }
}
