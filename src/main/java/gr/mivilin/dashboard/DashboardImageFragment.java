package gr.mivilin.dashboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import gr.mivilin.extras.StringUtils;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.DashboardActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

/**
 * The 'image' cell of a dashboard: shows the picture of its src (an http(s) address, an absolute file
 * path or a file in the working folder) and, on a tap, follows its target the way item titles do
 * (reportid:, action:, intent:).
 */
public class DashboardImageFragment extends Fragment {

	private static final String TAG = "DashboardImageFragment";

	private ImageView mImageView;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public DashboardImageFragment() {}

	public static DashboardImageFragment newInstance(String src, String target, String title) {
		DashboardImageFragment pane = new DashboardImageFragment();

		Bundle args = new Bundle();
		args.putString("source", src);
		args.putString("target", target);
		args.putString("title", title);

		pane.setArguments(args);

		return pane;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mImageView = new ImageView(getActivity());
		mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setAdjustViewBounds(true);
		mImageView.setContentDescription(getArguments().getString("title"));
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTarget(getArguments().getString("target"), getArguments().getString("title"));
			}
		});
		return mImageView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final String source = getArguments().getString("source");
		if (StringUtils.isBlank(source)) {
			return;
		}
		// Decoding (and downloading) is done off the main thread; the picture is set only while the
		// view is still there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(source.trim());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && mImageView != null) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mImageView = null;
	}

	private Bitmap loadBitmap(String source) {
		try {
			String lower = source.toLowerCase(Locale.US);
			if (lower.startsWith("http://") || lower.startsWith("https://")) {
				InputStream in = new URL(source).openStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
			File file = new File(source);
			if (!file.isAbsolute()) {
				file = new File(Utils.getWorkingFolderAbsolutePath(), source);
			}
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (Exception e) {
			Log.e(TAG, "Could not load the image " + source, e);
			return null;
		}
	}

	private void openTarget(String target, String title) {
		if (StringUtils.isBlank(target)) {
			return;
		}
		target = target.trim();
		String[] params = target.split(",");
		if (target.startsWith("reportid:")) {
			int reportId = DashboardXMLParsing.getReportId(target);
			if (reportId == -1) {
				Toast.makeText(getActivity(), "Incorrect report id defined for image: " + title, Toast.LENGTH_SHORT).show();
			} else if (getActivity() instanceof DashboardActivity) {
				((DashboardActivity) getActivity()).showSelectedReport(reportId, -1);
			} else if (getActivity() instanceof CustomerDetailsActivity) {
				((CustomerDetailsActivity) getActivity()).showSelectedReport(reportId);
			}
		} else if (target.startsWith("action:")) {
			String action = params[0].replace("action:", "").toUpperCase(Locale.ENGLISH);
			NavigationUtils.OptionsCode optionsCode = null;
			try {
				optionsCode = NavigationUtils.OptionsCode.valueOf(action);
			} catch (IllegalArgumentException exc) {
				Log.i(TAG, "Incorrect action parameter for image");
			}
			if (optionsCode != null) {
				NavigationUtils.startActivity(optionsCode, getActivity(), Arrays.copyOfRange(params, 1, params.length));
			} else {
				Toast.makeText(getActivity(), "Incorrect action parameter for image: " + title, Toast.LENGTH_SHORT).show();
			}
		} else if (target.startsWith("intent:")) {
			NavigationUtils.openIntent(getActivity(), params);
		} else {
			Toast.makeText(getActivity(), "Incorrect target defined for image: " + title, Toast.LENGTH_SHORT).show();
		}
	}
}
