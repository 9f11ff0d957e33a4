package gr.jalrafen.searchablespinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import gr.mivilin.labeledviews.LabeledTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Text view that opens a dialog of check box items. originalItems holds the confirmed ticks, and
 * copiedItems holds the ticks being edited in the open dialog.
 */
public class MultiSelectSearchableSpinner extends LabeledTextView{

    private ArrayList<SelectableItem> originalItems = new ArrayList<>();
    private ArrayList<SelectableItem> copiedItems = new ArrayList<>();
    private String title;
    private String negativeButtonText;
    private String positiveBtuttonText;
    private DialogInterface.OnClickListener positiveButtonClickListener;
    private DialogInterface.OnClickListener negativeButtonClickListener;
    private DialogInterface.OnKeyListener onBackPressedDialog;

    public MultiSelectSearchableSpinner(Context context) {
        super(context);
        init();
    }

    public MultiSelectSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiSelectSearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearchableListDialog();
            }
        });
    }

    /**
     * When the configuration of the device changes the activity is reloaded, the onSaveInstanceState is called
     * to save the current view state, and the onRestoreInstanceState return the saved view state. In order to
     * be able to change the orientation of the device without losing the list dialog states we need to take
     * into consideration this scenario.
     *
     * @return a saved state holding the ArrayList<SelectableItem> object
     */
    @Override
    public Parcelable onSaveInstanceState() {

        Parcelable superState = super.onSaveInstanceState();

        MultiSelectSearchableSavedState ss = new MultiSelectSearchableSavedState(superState);
        // The live list is stored, not a copy.
        ss.setItemsState(originalItems);

        return ss;
    }

    /**
     * When the configuration of the device changes the activity is reloaded, the onSaveInstanceState is called
     * to save the current view state, and the onRestoreInstanceState return the saved view state. In order to
     * be able to change the orientation of the device without losing the list dialog states we need to take
     * into consideration this scenario.
     *
     * @param state a saved state holding the ArrayList<SelectableItem> object
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state was produced by onSaveInstanceState above. Any other Parcelable type
        // throws ClassCastException here.
        MultiSelectSearchableSavedState ss = (MultiSelectSearchableSavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        originalItems = ss.getItemsState();
    }


    /**
     * The title to be shown at the top.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Text to be shown at the negative button.
     */
    public void setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
    }

    /**
     * Text to be shown at the positive button.
     */
    public void setPositiveBtuttonText(String positiveBtuttonText) {
        this.positiveBtuttonText = positiveBtuttonText;
    }

    /**
     * List of data to be displayed.
    */
    public void setItems(ArrayList<String> stringItems) {

        // Index 0 is always the "-" placeholder, ticked by default, and other code reaches it
        // through get(0). Each call appends to the existing list.
        originalItems.add(new SelectableItem("-", true));

        for (String stringItem : stringItems) {
            originalItems.add(new SelectableItem(stringItem, false));
        }

    }

    /**
     * Opens in a new Alert Dialog the list with the data provided.
     */
    private void openSearchableListDialog() {

        // Runs before copying, so the dialog opens with the adjusted ticks.
        checkItemsTick(originalItems);

        // Used for understanding if the user clicked the positive or negative button of the dialog.
        // Positive button means the user has changed items check, so we're going to set the spinner's text.
        // Negative button means the user just closes the dialog so we do nothing.
        // The MultiSelectSearchableLayout is highly dependent on the adapter that has the changed selected items.
        copiedItems = new ArrayList<>();

        // Making a duplicate list
        for (SelectableItem item : originalItems) {
            // New objects, so ticks changed in the dialog leave originalItems untouched until the
            // positive button is pressed.
            SelectableItem duplicate = new SelectableItem(item.getText(), item.isChecked());
            copiedItems.add(duplicate);
        }

        // The list view of checked text views along with the edit text.
        final MultiSelectSearchableLayout dialogLayout = new MultiSelectSearchableLayout(getContext());
        dialogLayout.setItems(copiedItems);

        negativeButtonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };

        // If some check boxes are checked then the spinner
        // is going to show all the selected text separated by ','.
        positiveButtonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                StringBuilder stringBuilder = new StringBuilder();

                for (SelectableItem selectableItem : copiedItems) {
                    if (selectableItem.isChecked()) {
                        stringBuilder.append(selectableItem.getText());
                        stringBuilder.append(", ");
                    }
                }

                // When nothing is ticked, the spinner shows "-" and ticks it, so the placeholder
                // is selected the next time the dialog opens.
                if (stringBuilder.length() == 0) {
                    setText("-");
                    copiedItems.get(0).setItemChecked(true);
                } else {
                    // Removes only the final comma and leaves a trailing space. For example, "red,
                    // blue, " becomes "red, blue ", and convertToDollarSeperatedValues later turns
                    // that into "red$blue".
                    stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
                    setText(stringBuilder.toString());
                }

                // Adopts the edited list. A cancelled dialog leaves originalItems as it was.
                originalItems = copiedItems;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialogLayout).setTitle(title);
        builder.setPositiveButton(positiveBtuttonText, positiveButtonClickListener);
        builder.setNegativeButton(negativeButtonText, negativeButtonClickListener);
        final AlertDialog alertDialog = builder.create();

        onBackPressedDialog = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                }
                // Only the back key is consumed; other keys reach the search field and buttons.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        };

        alertDialog.setOnKeyListener(onBackPressedDialog);
        alertDialog.show();

    }

    /**
     * Ticks every item whose text appears in the given '$'-separated values.
     * @param checkedItems the '$'-separated values to tick
     */
    public void setItemsCheck(String checkedItems) {
        // split takes a regex, so the $ must be escaped. For example, "red$ blue" ticks "red" and
        // "blue" after trimming. Items are only ticked here, never unticked, so an existing tick
        // on "-" stays.
        List<String> checkedItemsList = Arrays.asList(checkedItems.split("\\$"));
        for (SelectableItem item : originalItems) {
            for (String checkedItem : checkedItemsList) {
                if (checkedItem.trim().equals(item.getText().trim())) {
                    item.setItemChecked(true);
                }
            }
        }
    }

    /**
     * Unticks the first ("-") item when any of the other items is ticked.
     * @param originalItems the list whose ticks are checked
     */
    public void checkItemsTick(ArrayList<SelectableItem> originalItems) {
        // "-" is skipped in the count and is unticked once another item is ticked. With "-" and
        // just "red" ticked, only "red" stays ticked.
        int i = 0;
        for (SelectableItem item : originalItems) {
            if (item.getText().equals("-")) {
                continue;
            }
            if (item.isChecked()) {
                i++;
            }
            if(i > 0) {
                originalItems.get(0).setItemChecked(false);
                break;
            }
        }
    }

    /**
     * Converts a ', '-separated text into a '$'-separated one.
     * @param list the ', '-separated text
     * @return String params = "blue$red$green"
     */
    public String convertToDollarSeperatedValues(String list) {
        // For example, "red, green" becomes "red$green". trim drops the trailing space left by the
        // positive button.
        return list.replace(", ", "$").trim();
    }

}
