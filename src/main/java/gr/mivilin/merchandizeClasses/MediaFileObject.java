package gr.mivilin.merchandizeClasses;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable, so it can be passed between Android components.
 */
public class MediaFileObject implements Parcelable {

	private String mediaFileData;

	private Uri mMediaFileUri;
	private boolean mIsVideo;
	private int mOrientation;
	private int isManual;

	public MediaFileObject() {
	}


	public int getIsManual() {
		return isManual;
	}

	public void setIsManual(int isManual) {
		this.isManual = isManual;
	}

	/**
	 * @return the mOrientation
	 */
	public int getmOrientation() {
		return mOrientation;
	}

	/**
	 * @param mOrientation
	 *            the mOrientation to set
	 */
	public void setmOrientation(int mOrientation) {
		this.mOrientation = mOrientation;
	}

	/**
	 * @return the mediaFileData
	 */
	public String getMediaFileData() {
		return mediaFileData;
	}

	/**
	 * @param mediaFileData
	 *            the mediaFileData to set
	 */
	public void setMediaFileData(String mediaFileData) {
		this.mediaFileData = mediaFileData;
	}

	/**
	 * @return the mMediaFileUri
	 */
	public Uri getmMediaFileUri() {
		return mMediaFileUri;
	}

	/**
	 * @param mMediaFileUri
	 *            the mMediaFileUri to set
	 */
	public void setmMediaFileUri(Uri mMediaFileUri) {
		this.mMediaFileUri = mMediaFileUri;
	}

	/**
	 * @return the mIsVideo
	 */
	public boolean ismIsVideo() {
		return mIsVideo;
	}

	/**
	 * @param mIsVideo
	 *            the mIsVideo to set
	 */
	public void setmIsVideo(boolean mIsVideo) {
		this.mIsVideo = mIsVideo;
	}

	// read in the same order as writeToParcel writes
	public MediaFileObject(Parcel in) {
		this.mediaFileData = in.readString();
		// Only 1 reads back as true, which matches the 1/0 encoding in writeToParcel.
		this.mIsVideo = (in.readInt() == 1) ? true : false;
		String uriString = in.readString();
		this.mMediaFileUri = (uriString == null) ? null : Uri.parse(uriString);
		this.mOrientation = in.readInt();
		this.isManual = in.readInt();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the value is 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The write order must stay string, int, string, int, int to match the Parcel constructor.
		// Reordering either side corrupts every field read after the change.
		dest.writeString(mediaFileData);
		dest.writeInt((mIsVideo) ? 1 : 0);
		// The Uri goes out as its string form (or null when unset) and is rebuilt with Uri.parse on read.
		dest.writeString((mMediaFileUri == null) ? null : mMediaFileUri.toString());
		dest.writeInt(mOrientation);
		dest.writeInt(isManual);
	}

	/**
	 * Android requires this static CREATOR field to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<MediaFileObject> CREATOR = new Parcelable.Creator<MediaFileObject>() {
		public MediaFileObject createFromParcel(Parcel in) {
			return new MediaFileObject(in);
		}

		public MediaFileObject[] newArray(int size) {
			return new MediaFileObject[size];
		}
	};
}
