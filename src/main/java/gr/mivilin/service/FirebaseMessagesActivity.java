package gr.mivilin.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ListView;

import gr.mivilin.core.ListActivityWithContext;
import gr.mivilin.merchandize.R;

import java.util.ArrayList;

/**
 * Lists the push messages that MyFirebaseMessagingService kept (newest first). A tap opens the
 * message's text.
 */
public class FirebaseMessagesActivity extends ListActivityWithContext {

	private ArrayList<Message> mMessages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getResources().getString(R.string.MainMenuFirebaseMessagesBtnText));

		mMessages = new ArrayList<Message>();
		ArrayList<MessageData> savedMessages = MessageData.loadFromJson();
		for (int i = 0; i < savedMessages.size(); i++) {
			mMessages.add(new Message(i, savedMessages.get(i).getTitle(), savedMessages.get(i).getText(), "public", true));
			mMessages.get(i).setIconVisibility(View.INVISIBLE);
		}

		if (mMessages.isEmpty()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.NoMessagesDialogText);
			builder.setTitle(R.string.NoMessagesDialogTitle);
			builder.setNegativeButton(R.string.CancelAlertBtn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					finish();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.setOwnerActivity(this);
			dialog.show();
		}

		setListAdapter(new MessagesAdapter(this, mMessages));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Html.fromHtml(mMessages.get(position).getMsgText()));
		builder.setTitle(mMessages.get(position).getMsgTitle());
		builder.setNegativeButton(R.string.CancelAlertBtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setOwnerActivity(this);
		dialog.show();
	}
}
