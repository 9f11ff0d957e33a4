/*
 * Shows a fixed two-row list, asset tag in row 0 and serial number in row 1, and tracks which row
 * receives the next scanned text. Callers feed scanned values through setText(String), which fills
 * the selected row and moves the selection to the other row. Tapping a row also selects it. Both
 * paths refresh the list so getView redraws the marker image beside the selected row only, and
 * hasInsertBothBarcodes reports when both rows hold text.
 */
package gr.mivilin.merchandizeAdapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.BarcodeScanningTypeObject;

public class BarcodeScanningAdapter extends BaseAdapter {

	/**
	 * Holds exactly two entries: index 0 is read by getAssetTag and titled as asset tag, and index
	 * 1 is the serial number.
	 */
	private String[] texts;
	private Activity adaptersContext;
	// position of the currently selected item
	private int current_pos;

	static class ViewHolder {
		protected TextView title;
		protected TextView text;
		protected ImageView image;
	}

	/**
	 * The second argument is not read here; both rows start as empty strings with row 0 selected.
	 */
	public BarcodeScanningAdapter(Activity context,
			BarcodeScanningTypeObject barcodeScanningTypeObject) {
		adaptersContext = context;

		texts = new String[2];
		texts[0] = "";
		texts[1] = "";
		current_pos = 0;
	}

	public String getText() {
		return texts[current_pos];
	}

	/**
	 * Stores into the selected row, then toggles the selection. With current_pos 0, the asset tag
	 * is stored and current_pos becomes (0+1)%2 = 1, so the next scan fills the serial number;
	 * from 1 it wraps back to 0.
	 */
	public void setText(String newText) {
		texts[current_pos] = newText;
		current_pos = (current_pos + 1) % 2;
		notifyDataSetChanged();
	}

	/**
	 * Writes a chosen row without moving the selection or refreshing the list; position outside
	 * 0..1 throws ArrayIndexOutOfBoundsException.
	 */
	public void setText(String newText, int position) {
		texts[position] = newText;
	}

	/**
	 * Only the empty string counts as missing, so text of just spaces counts as a filled barcode.
	 */
	public boolean hasInsertBothBarcodes() {
		// both texts are non-empty
		return (!texts[0].equalsIgnoreCase("") && !texts[1]
				.equalsIgnoreCase(""));
	}

	public String getAssetTag() {
		return texts[0];
	}

	public String getSerialNo() {
		return texts[1];
	}

	@Override
	public int getCount() {
		return texts.length;
	}

	@Override
	public Object getItem(int position) {
		return texts[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int pos, View inView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (inView == null) {
			LayoutInflater inflater = (LayoutInflater) adaptersContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inView = inflater.inflate(R.layout.barcode_scanning_list_item,
					null);

			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) inView
					.findViewById(R.id.BarcodeScanningListItemTitle);
			viewHolder.text = (TextView) inView
					.findViewById(R.id.BarcodeScanningListItemText);
			viewHolder.image = (ImageView) inView
					.findViewById(R.id.BarcodeScanningListItemImage);
			inView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) inView.getTag();
		}

		if (pos == 0) {
			viewHolder.title.setText(R.string.BarcodeScanningActivityAssetTagText);
		} else {
			viewHolder.title.setText(R.string.BarcodeScanningActivitySerialNoText);
		}
		viewHolder.title.setTextColor(Color.rgb(120, 120, 120));

		viewHolder.text.setText(texts[pos]);
		if (current_pos == pos) {
			viewHolder.image.setVisibility(View.VISIBLE);
		} else {
			viewHolder.image.setVisibility(View.INVISIBLE);
		}

		if (current_pos == pos) {
			viewHolder.image.setVisibility(View.VISIBLE);
		} else {
			viewHolder.image.setVisibility(View.INVISIBLE);
		}

		// Captures the final pos so a tap selects this row and the next setText(String) writes
		// into it.
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				current_pos = pos;
				notifyDataSetChanged();
			}
		};

		inView.setOnClickListener(clickListener);

		return inView;
	}

}
