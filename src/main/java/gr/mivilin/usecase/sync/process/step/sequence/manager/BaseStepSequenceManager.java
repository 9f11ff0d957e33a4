/*
 * Holds the step collection for cursor managers and rejects null at construction, so subclasses
 * read mSteps without null checks.
 */
package gr.mivilin.usecase.sync.process.step.sequence.manager;

import gr.mivilin.usecase.sync.process.step.IStep;

import java.util.Collection;

abstract public class BaseStepSequenceManager<T extends Collection<? extends IStep>> implements IStepSequenceManager {

    protected T mSteps;

    public BaseStepSequenceManager(T steps) {
        if (steps == null) {
            throw new RuntimeException("steps must not be null");
        }

        mSteps = steps;
    }
}
