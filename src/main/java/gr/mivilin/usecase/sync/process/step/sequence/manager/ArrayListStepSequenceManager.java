/*
 * Walks an ArrayList of steps with an integer cursor that starts at 0 and only moves forward until
 * moveToFirst resets it.
 */
package gr.mivilin.usecase.sync.process.step.sequence.manager;

import gr.mivilin.usecase.sync.process.step.IStep;
import gr.mivilin.usecase.sync.process.step.NullStep;

import java.util.ArrayList;

public class ArrayListStepSequenceManager extends BaseStepSequenceManager<ArrayList<IStep>> {

    private       int    mCurrentPosition = 0;

    public ArrayListStepSequenceManager(ArrayList<IStep> steps) {
        super(steps);
    }

    @Override
    public void moveToFirst() {
        mCurrentPosition = 0;
    }

    @Override
    public void moveToNext() {
        ++mCurrentPosition;
    }

    @Override
    public IStep getStep() {
        // Past the end this returns a new NullStep instead of throwing, e.g. with two steps and
        // the cursor at 2.
        return hasNext() ? mSteps.get(mCurrentPosition) : new NullStep();
    }

    @Override
    public boolean hasNext() {
        return mCurrentPosition < mSteps.size();
    }
}
