/*
 * Integer constants naming what started a synchronization, together with a source-retained marker
 * annotation type.
 */
package gr.mivilin.usecase.sync.process;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class SynchronizationInitiator {

    public static final int UNDEFINED = 0;
    public static final int END_VISIT = 1;
    public static final int DASHBOARD = 2;
    public static final int AGENDA = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SynchronizationInitiatorEnum {}
}
