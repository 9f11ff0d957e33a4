/*
 * Tells the user that a companion app is missing, titling it by the mAppTitle argument. For some
 * ids it also wires a button that opens the app's store page and closes the dialog. The button
 * reads the url field when clicked, so it opens whatever value setMissingTitle last stored there.
 * Without arguments the layout is shown as inflated, with no title set and no click handler.
 */
package gr.mivilin.dialogfragments;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import gr.mivilin.merchandize.R;

public class MissingApp extends DialogFragment {

	/**
	 * Default target, replaced only by ids 0, 1, 4 and 11.
	 */
	String url="https://apps.example/fieldsales-ready";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.missing_app_dialog,container, false);

		if(getArguments() != null)
		{
			TextView missingTitle = (TextView) v.findViewById(R.id.missingTitle);
			final Button apponandroid = (Button) v.findViewById(R.id.apponandroid);

			// A missing mAppTitle key reads as 0 from Bundle.getInt, so the first case applies.
			setMissingTitle(getArguments().getInt("mAppTitle"),missingTitle,apponandroid);
		}

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		// A transparent window background lets only the layout's own drawing show, and no title
		// bar is requested for the dialog window.
		this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}
	
	public void setMissingTitle(int mAppTitle,TextView missingTitle,final Button apponandroid)
	{

		// Only ids 0, 1, 4 and 11 set a url and a click handler. Ids 2, 3 and 5 to 10 set just the
		// title, so the button does nothing for them, and any other id gets the generic title.
		switch (mAppTitle) {

			case 0:
				missingTitle.setText(this.getString(R.string.salesapp));
				url = "https://play.google.com/store/apps/details?id=gr.mivilin.pocketbiz.sales.pobucaio";
				apponandroid.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						getDialog().dismiss();
					}
				});
				break;
			case 1:
				missingTitle.setText(this.getString(R.string.surveysapp));
				url = "https://play.google.com/store/apps/details?id=gr.mivilin.surveys.pobucaio";
				apponandroid.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						getDialog().dismiss();
					}
				});
				break;
			case 2:
				missingTitle.setText(this.getString(R.string.printingapp));
				break;
			case 3:
				missingTitle.setText(this.getString(R.string.xvanapp));
				break;
			case 4:
				missingTitle.setText(this.getString(R.string.agendaapp));
				url = "https://play.google.com/store/apps/details?id=gr.mivilin.agenda.pobucaio";
				apponandroid.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						getDialog().dismiss();
					}
				});
				break;
			case 5:
				missingTitle.setText(this.getString(R.string.fieldserviceapp));
				break;
			case 6:
				missingTitle.setText(this.getString(R.string.collectionapp));
				break;
			case 7:
				missingTitle.setText(this.getString(R.string.merchandizeapp));
				break;
			case 8:
				missingTitle.setText(this.getString(R.string.musicusesapp));
				break;
			case 9:
				missingTitle.setText(this.getString(R.string.seconddisplaysapp));
				break;
			case 10:
				missingTitle.setText(this.getString(R.string.trackapp));
				break;
			// Id 11 repeats the title and target of id 1.
			case 11:
				missingTitle.setText(this.getString(R.string.surveysapp));
				url = "https://play.google.com/store/apps/details?id=gr.mivilin.surveys.pobucaio";
				apponandroid.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						getDialog().dismiss();
					}
				});
				break;
			default:
				missingTitle.setText(this.getString(R.string.defaultmissingapp));
				break;
		}

	}

	
}
