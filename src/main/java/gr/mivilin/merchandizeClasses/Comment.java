/*
 * Carries a comment's text, the slmid of its writer, the cusid it concerns and its own id, made
 * Parcelable so it can be passed between Android components. writeToParcel and the Parcel
 * constructor must handle the four strings in the same order, and CREATOR rebuilds each instance
 * through that constructor.
 */
package gr.mivilin.merchandizeClasses;

import android.os.Parcel;
import android.os.Parcelable;

public class Comment implements Parcelable{
	private String commentText;
	private String slmidWhoWroteText;
	private String cusidConcerningComment;
	private String commentID;
	
	public Comment(String commentText, String slmidWhoWroteText, String cusidConcerningComment) {
		super();
		this.commentText = commentText;
		this.slmidWhoWroteText = slmidWhoWroteText;
		this.cusidConcerningComment = cusidConcerningComment;
		// A comment built without an id gets an empty string as its id, not null.
		this.commentID = "";
	}
	
	public Comment(String commentText, String slmidWhoWroteText, String cusidConcerningComment, String commentID) {
		super();
		this.commentText = commentText;
		this.slmidWhoWroteText = slmidWhoWroteText;
		this.cusidConcerningComment = cusidConcerningComment;
		this.commentID = commentID;
	}
	
	/**
	 * Reads the fields in the same order writeToParcel writes them: text, slmid, cusid, id.
	 * Reordering either side would put values into the wrong fields after unparcelling.
	 */
	public Comment(Parcel parcel)
	{
		this.commentText = parcel.readString();
		this.slmidWhoWroteText = parcel.readString();
		this.cusidConcerningComment = parcel.readString();
		this.commentID = parcel.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(commentText);
		dest.writeString(slmidWhoWroteText);
		dest.writeString(cusidConcerningComment);
		dest.writeString(commentID);
	}
	
	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
		public Comment createFromParcel(Parcel in) {
			return new Comment(in); 
		}

		// Lets Android size arrays of parcelled comments; every slot starts as null.
		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};
	
	
	
	/* Getters and Setters */
	public void setCommentID(String commentID) {
		this.commentID = commentID;
	}

	public String getCommentID() {
		return commentID;
	}

	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}

	public String getCommentText() {
		return commentText;
	}
	
	public void setSlmid(String slmid) {
		this.slmidWhoWroteText = slmid;
	}

	public String getSlmid() {
		return slmidWhoWroteText;
	}

	public void setCusid(String cusid) {
		this.cusidConcerningComment = cusid;
	}

	public String getCusid() {
		return cusidConcerningComment;
	}
	
}
