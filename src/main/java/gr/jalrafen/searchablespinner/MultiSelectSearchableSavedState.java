/*
 * Carries a view's base saved state plus a list through a Parcel. writeToParcel writes the super
 * state and then the list, and the Parcel constructor reads them back in that same order, loading
 * list elements with the SelectableItem class loader.
 */
package gr.jalrafen.searchablespinner;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;

/**
 * Class to save a <i>List</i> in the <i>Bundle</i>
 */
public class MultiSelectSearchableSavedState extends View.BaseSavedState {

    private ArrayList itemsState;

    /**
     * Used when saving; the list stays null until setItemsState is called.
     */
    MultiSelectSearchableSavedState(Parcelable superState) {
        super(superState);
    }

    private MultiSelectSearchableSavedState(Parcel in) {
        super(in);
        itemsState = in.readArrayList(SelectableItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(itemsState);
    }

    /**
     * The Parcelable mechanism looks up this static CREATOR field to rebuild instances, and it
     * routes to the private Parcel constructor.
     */
    public static final Parcelable.Creator<MultiSelectSearchableSavedState> CREATOR =
            new Parcelable.Creator<MultiSelectSearchableSavedState>() {
                public MultiSelectSearchableSavedState createFromParcel(Parcel in) {
                    return new MultiSelectSearchableSavedState(in);
                }

                public MultiSelectSearchableSavedState[] newArray(int size) {
                    return new MultiSelectSearchableSavedState[size];
                }
            };

    public ArrayList getItemsState() {
        return itemsState;
    }

    public void setItemsState(ArrayList itemsState) {
        this.itemsState = itemsState;
    }
}
