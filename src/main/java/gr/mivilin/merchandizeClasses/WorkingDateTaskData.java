/*
 * Packs the state of a working day, three flags plus lists of pending days, visits and service
 * orders, into a Parcelable so it can pass between Android components. writeToParcel writes the
 * flags as 1 or 0 ints followed by the three string lists. The Parcel constructor reads them back
 * in that same order. The list setters copy their input, while the getters hand out the stored
 * lists.
 */
package gr.mivilin.merchandizeClasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WorkingDateTaskData implements Parcelable {

    private boolean HasLaterDayOrVisit;
    private boolean isEndDayButtonShown;
    private boolean isStartDayButtonShown;
    private ArrayList<String> PendingDays;
    private ArrayList<String> PendingVisits;
    private ArrayList<String> PendingServiceOrders;

    public WorkingDateTaskData(){

        // PendingDays is not created here, so it stays null until setPendingDays is called.
        PendingVisits = new ArrayList<String>();
        PendingServiceOrders = new ArrayList<String>();

    }

    public WorkingDateTaskData(Parcel in){

        // Any value other than 1 leaves the flag at its default of false. For example, a stored 0
        // gives false.
        if (in.readInt() == 1)
            HasLaterDayOrVisit = true;

        if (in.readInt() == 1)
            isEndDayButtonShown = true;

        if (in.readInt() == 1)
            isStartDayButtonShown = true;

        // readStringList fills an existing list, so the targets must not be null
        PendingDays = new ArrayList<String>();
        PendingVisits = new ArrayList<String>();
        PendingServiceOrders = new ArrayList<String>();

        in.readStringList(PendingDays);
        in.readStringList(PendingVisits);
        in.readStringList(PendingServiceOrders);

    }

    public static final Parcelable.Creator<WorkingDateTaskData> CREATOR = new Parcelable.Creator<WorkingDateTaskData>() {
        public WorkingDateTaskData createFromParcel(Parcel in) {
            return new WorkingDateTaskData(in);
        }

        public WorkingDateTaskData[] newArray(int size) {
            return new WorkingDateTaskData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {

        // Booleans go out as 1 or 0, the form the Parcel constructor tests for. The three flags
        // must keep this order and come before the lists.
        if (HasLaterDayOrVisit)
            dest.writeInt(1);
        else
            dest.writeInt(0);

        if (isEndDayButtonShown)
            dest.writeInt(1);
        else
            dest.writeInt(0);

        if (isStartDayButtonShown)
            dest.writeInt(1);
        else
            dest.writeInt(0);

        // Lists follow the flags in the order the constructor reads them: days, visits, service
        // orders.
        dest.writeStringList(PendingDays);
        dest.writeStringList(PendingVisits);
        dest.writeStringList(PendingServiceOrders);
    }

    public boolean isStartDayButtonShown() {
        return isStartDayButtonShown;
    }

    public void setStartDayButtonShown(boolean startDayButtonShown) {
        isStartDayButtonShown = startDayButtonShown;
    }

    public boolean isEndDayButtonShown() {
        return isEndDayButtonShown;
    }

    public void setEndDayButtonShown(boolean endDayButtonShown) {
        isEndDayButtonShown = endDayButtonShown;
    }

    /**
     * Returns the stored list, so adding or removing through it changes this object's state.
     */
    public ArrayList<String> getPendingDays() {
        return PendingDays;
    }

    /**
     * Copies element by element into a new list, so later changes to the caller's list do not
     * reach this object. A null argument throws NullPointerException at size().
     */
    public void setPendingDays(ArrayList<String> pendingDays) {
        PendingDays = new ArrayList<String>();
        for (int i=0; i <pendingDays.size(); i++) {
            PendingDays.add(pendingDays.get(i));
        }
    }

    public ArrayList<String> getPendingVisits() {
        return PendingVisits;
    }

    public void setPendingVisits(ArrayList<String> pendingVisits) {
        PendingVisits = new ArrayList<String>();
        for (int i=0; i <pendingVisits.size(); i++) {
            PendingVisits.add(pendingVisits.get(i));
        }
    }

    public ArrayList<String> getPendingServiceOrders() {
        return PendingServiceOrders;
    }

    public void setPendingServiceOrders(ArrayList<String> pendingServiceOrders) {
        PendingServiceOrders = new ArrayList<String>();
        for (int i=0; i <pendingServiceOrders.size(); i++) {
            PendingServiceOrders.add(pendingServiceOrders.get(i));
        }
    }
    public boolean hasLaterDayOrVisit() {
        return HasLaterDayOrVisit;
    }

    public void setHasLaterDayOrVisit(boolean hasLaterDayOrVisit) {
        HasLaterDayOrVisit = hasLaterDayOrVisit;
    }



}
