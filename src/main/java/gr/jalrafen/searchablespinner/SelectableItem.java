/*
 * Holds a text and a checked flag and lets them travel in a Parcel: the text is written first,
 * then the flag as one byte, and both are read back in that same order.
 */
package gr.jalrafen.searchablespinner;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectableItem implements Parcelable {
    private String itemText;
    private boolean itemChecked;

    public SelectableItem(String text, boolean checked) {
        itemText = text;
        itemChecked = checked;
    }

    public String getText() {
        return itemText;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

    public boolean isChecked() {
        return itemChecked;
    }

    public void setItemChecked(boolean itemChecked) {
        this.itemChecked = itemChecked;
    }

    protected SelectableItem(Parcel in) {
        itemText = in.readString();
        // Must mirror the order in writeToParcel; any nonzero byte reads as true, so the 1 written
        // for checked restores true and 0 restores false.
        itemChecked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemText);
        dest.writeByte((byte) (itemChecked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 because nothing written to the parcel is a file descriptor.
        return 0;
    }

    public static final Creator<SelectableItem> CREATOR = new Creator<SelectableItem>() {
        @Override
        public SelectableItem createFromParcel(Parcel in) {
            return new SelectableItem(in);
        }

        @Override
        public SelectableItem[] newArray(int size) {
            return new SelectableItem[size];
        }
    };
}
