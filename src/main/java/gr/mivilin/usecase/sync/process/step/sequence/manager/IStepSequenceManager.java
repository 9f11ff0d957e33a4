/*
 * Cursor over a step sequence: reset, advance, read the current step, test validity.
 */
package gr.mivilin.usecase.sync.process.step.sequence.manager;

import gr.mivilin.usecase.sync.process.step.IStep;

public interface IStepSequenceManager {

    void moveToFirst();
    void moveToNext();
    IStep getStep();
    boolean hasNext();
}
