/*
 * A labeled text view that opens a dialog on click, listing its strings under a search field;
 * picking a row writes that string as the view's text and closes the dialog. Title, button text,
 * button listener and items are plain fields read each time the dialog is built, so changes take
 * effect on the next click.
 */
package gr.jalrafen.searchablespinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import gr.mivilin.labeledviews.LabeledTextView;

import java.util.ArrayList;

public class SearchableSpinner extends LabeledTextView {

    private ArrayList<String> items;
    private String title;
    private String buttonText;
    private DialogInterface.OnClickListener clickListener;

    public SearchableSpinner(Context context) {
        super(context);
        init();
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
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

    public void setItems(ArrayList<String> items) {
        // Stored by reference; every dialog opened afterwards is built from this same list.
        this.items = items;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setButtonClickedListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void openSearchableListDialog() {

        final SearchableSpinnerLayout dialogLayout = new SearchableSpinnerLayout(getContext());
        dialogLayout.setItems(items);
        // The positive button only calls the listener given to setButtonClickedListener and does
        // not change the view's text.
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                        .setView(dialogLayout)
                                        .setTitle(title)
                                        .setPositiveButton(buttonText, clickListener)
                                        .create();
        // The item listener is registered when the dialog is shown, which gives it the
        // DialogInterface it dismisses after setting the text.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                dialogLayout.setOnItemSelectedListener(new SearchableSpinnerLayout.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(String aItem) {
                        setText(aItem);
                        dialog.dismiss();
                    }
                });
            }
        });
        alertDialog.show();
    }
}
