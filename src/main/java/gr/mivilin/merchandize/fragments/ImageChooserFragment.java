package gr.mivilin.merchandize.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.NewCameraActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.MediaFileObject;

import java.io.File;
import java.io.IOException;

/**
 * Lets the user take a photo or a video, or (when the configuration allows document import) pick
 * one from the device, shows it, and takes notes and media ID fields for it. Done and
 * save-and-continue hand the chosen media to the host (OnImageSelected), which saves it; the
 * category passed on is the media's isManual flag: 0 for media captured here, 1 for media picked
 * from the device.
 */
public class ImageChooserFragment extends Fragment {

	private static final String ARG_NOTES = "notes";
	private static final String ARG_MEDIA_ID_FIELDS = "mediaIDFields";
	private static final String ARG_TITLE = "title";
	private static final String STATE_OUTPUT_FILE_URI = "outputFileUri";
	private static final String STATE_SELECTED_MEDIA_FILE = "selectedMediaFile";
	private static final int ALLOW_DOC_IMAGE_IMPORT = 1;

	private final Configuration mConfiguration = Configuration.newInstance();
	private OnImageSelected mCallback;
	private MediaFileObject mSelectedMediaFile;
	private Uri mOutputFileUri;
	private ImageView mImageView;
	private EditText mNotesEditText;
	private EditText mMediaIDFieldsEditText;

	/**
	 * @param notes         the text the notes field starts with
	 * @param mediaIDFields the text the media ID fields field starts with
	 * @param title         the title shown above the media
	 */
	public static ImageChooserFragment newInstance(String notes, String mediaIDFields, String title) {
		ImageChooserFragment fragment = new ImageChooserFragment();
		Bundle args = new Bundle();
		args.putString(ARG_NOTES, notes);
		args.putString(ARG_MEDIA_ID_FIELDS, mediaIDFields);
		args.putString(ARG_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnImageSelected, or this cast throws
		// ClassCastException.
		mCallback = (OnImageSelected) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallback = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_image_chooser, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		((TextView) view.findViewById(R.id.ImageChooserTitleTextView)).setText(getArguments().getString(ARG_TITLE));
		mImageView = (ImageView) view.findViewById(R.id.ImageChooserImageView);
		mNotesEditText = (EditText) view.findViewById(R.id.ImageChooserNotesEditText);
		mMediaIDFieldsEditText = (EditText) view.findViewById(R.id.ImageChooserMediaIDFieldsEditText);

		view.findViewById(R.id.ImageChooserCameraButton).setOnClickListener(camera_Click);
		view.findViewById(R.id.ImageChooserVideoButton).setOnClickListener(video_Click);
		Button galleryButton = (Button) view.findViewById(R.id.ImageChooserGalleryButton);
		if (mConfiguration.getAllowDocImageImport() == ALLOW_DOC_IMAGE_IMPORT)
			galleryButton.setOnClickListener(gallery_Click);
		else
			galleryButton.setVisibility(View.GONE);
		view.findViewById(R.id.ImageChooserDoneButton).setOnClickListener(done_Click);
		view.findViewById(R.id.ImageChooserSaveAndContinueButton).setOnClickListener(saveAndContinue_Click);

		if (savedInstanceState == null) {
			mNotesEditText.setText(getArguments().getString(ARG_NOTES));
			mMediaIDFieldsEditText.setText(getArguments().getString(ARG_MEDIA_ID_FIELDS));
		} else {
			// The typed texts are restored by the views themselves; the media is shown again.
			mOutputFileUri = savedInstanceState.getParcelable(STATE_OUTPUT_FILE_URI);
			mSelectedMediaFile = savedInstanceState.getParcelable(STATE_SELECTED_MEDIA_FILE);
			showSelectedMedia();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_OUTPUT_FILE_URI, mOutputFileUri);
		outState.putParcelable(STATE_SELECTED_MEDIA_FILE, mSelectedMediaFile);
	}

	private View.OnClickListener camera_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty MediaStore row is inserted first so the camera app writes into its content
			// URI.
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "PocketBiz_" + System.currentTimeMillis() + ".jpg");
			mOutputFileUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			Intent liveImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			liveImage.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
			startActivityForResult(liveImage, NewCameraActivity.INTENT_CAPTURE_IMAGE);
		}
	};

	private View.OnClickListener video_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent liveVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// The configured video limit is in megabytes, as SaveMediaTaskFragment checks it.
			liveVideo.putExtra(MediaStore.EXTRA_SIZE_LIMIT, mConfiguration.getMaxVideoSize() * 1048576L);
			liveVideo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(liveVideo, NewCameraActivity.INTENT_CAPTURE_VIDEO);
		}
	};

	private View.OnClickListener gallery_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
			startActivityForResult(intent, NewCameraActivity.INTENT_PICK_VIDEO_FROM_GALLERY);
		}
	};

	private View.OnClickListener done_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mSelectedMediaFile == null) {
				Toast.makeText(getActivity(), R.string.CameraActivityNoMediaSelected, Toast.LENGTH_SHORT).show();
				return;
			}
			mCallback.onDoneClicked(mNotesEditText.getText().toString(), mSelectedMediaFile.getIsManual(),
					getMediaIDFields(), mSelectedMediaFile);
		}
	};

	private View.OnClickListener saveAndContinue_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mSelectedMediaFile == null) {
				Toast.makeText(getActivity(), R.string.CameraActivityNoMediaSelected, Toast.LENGTH_SHORT).show();
				return;
			}
			mCallback.onSaveAndContinueClicked(mNotesEditText.getText().toString(), mSelectedMediaFile.getIsManual(),
					getMediaIDFields(), mSelectedMediaFile);
		}
	};

	/**
	 * An empty field gives null, so no value is stored for it.
	 */
	private String getMediaIDFields() {
		String mediaIDFields = mMediaIDFieldsEditText.getText().toString().trim();
		return mediaIDFields.length() == 0 ? null : mediaIDFields;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			if (requestCode == NewCameraActivity.INTENT_CAPTURE_IMAGE && mOutputFileUri != null) {
				getActivity().getContentResolver().delete(mOutputFileUri, null, null);
				mOutputFileUri = null;
			}
			return;
		}

		Uri mediaUri;
		boolean isVideo;
		int isManual;
		switch (requestCode) {
			case NewCameraActivity.INTENT_CAPTURE_IMAGE:
				// The picture goes on as its file, so that the saved copy takes the file's name.
				mediaUri = Uri.fromFile(new File(Utils.getImagePathFromUri(getActivity(), mOutputFileUri)));
				isVideo = false;
				isManual = 0;
				break;
			case NewCameraActivity.INTENT_CAPTURE_VIDEO:
				mediaUri = data.getData();
				isVideo = true;
				isManual = 0;
				break;
			case NewCameraActivity.INTENT_PICK_VIDEO_FROM_GALLERY:
				mediaUri = data.getData();
				String mimeType = getActivity().getContentResolver().getType(mediaUri);
				isVideo = mimeType != null && mimeType.startsWith("video");
				isManual = 1;
				break;
			default:
				return;
		}

		MediaFileObject mediaFile = new MediaFileObject();
		mediaFile.setmMediaFileUri(mediaUri);
		mediaFile.setMediaFileData(Utils.getImagePathFromUri(getActivity(), mediaUri));
		mediaFile.setmIsVideo(isVideo);
		mediaFile.setIsManual(isManual);
		if (!isVideo)
			mediaFile.setmOrientation(((NewCameraActivity) getActivity()).updateImageRotation(getExifOrientation(mediaFile.getMediaFileData())));
		mSelectedMediaFile = mediaFile;
		showSelectedMedia();
	}

	private int getExifOrientation(String path) {
		try {
			return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		} catch (IOException e) {
			e.printStackTrace();
			return ExifInterface.ORIENTATION_UNDEFINED;
		}
	}

	private void showSelectedMedia() {
		if (mSelectedMediaFile == null) {
			mImageView.setImageBitmap(null);
			return;
		}
		Bitmap preview;
		if (mSelectedMediaFile.ismIsVideo())
			preview = ThumbnailUtils.createVideoThumbnail(mSelectedMediaFile.getMediaFileData(), MediaStore.Images.Thumbnails.MINI_KIND);
		else
			preview = Utils.decodeFileToImageViewSize(new File(mSelectedMediaFile.getMediaFileData()), mImageView);
		if (preview == null)
			Toast.makeText(getActivity(), R.string.CameraActivityErrorReadingMediaData, Toast.LENGTH_SHORT).show();
		mImageView.setImageBitmap(preview);
	}

	/**
	 * The media chosen and not yet cleared, or null.
	 */
	public MediaFileObject getSelectedMediaFile() {
		return mSelectedMediaFile;
	}

	/**
	 * Empties the form after a save, ready for the next media.
	 */
	public void clearData() {
		mSelectedMediaFile = null;
		mOutputFileUri = null;
		mNotesEditText.setText("");
		mMediaIDFieldsEditText.setText("");
		showSelectedMedia();
	}

	/**
	 * Callbacks to the host. category is the media's isManual flag (0 captured here, 1 picked);
	 * mediaIDFields is null when left empty.
	 */
	public interface OnImageSelected {
		void onDoneClicked(String notes, int category, String mediaIDFields, MediaFileObject mediaFile);

		void onSaveAndContinueClicked(String notes, int category, String mediaIDFields, MediaFileObject mediaFile);
	}
}
