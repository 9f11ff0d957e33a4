/*
 * Carries a binary data size in kilobytes to event bus subscribers.
 */
package gr.mivilin.usecase.sync.calculateBinaryData;

public class OnBinaryDataCalculatedEvent {

    private final int mSize;

    public OnBinaryDataCalculatedEvent(int size) {
        mSize = size;
    }

    public int getSize(){
        return mSize;
    }


}
