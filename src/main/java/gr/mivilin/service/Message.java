/*
 * Holds one entry of the message list as plain mutable state: id, title, HTML text, a scope
 * string, a cancelled string and a read flag, plus the visibility of its unread marker. Both
 * constructors start that marker as View.VISIBLE. The activity later sets it and the read flag
 * together, and the adapter draws it.
 */
package gr.mivilin.service;

import android.view.View;

public class Message {
	
				private int msgid;
				private String msgtitle, msgText;
				private boolean isRead;
				/**
				 * Holds an android.view.View visibility constant: VISIBLE while the message counts
				 * as unread, INVISIBLE once it is marked read.
				 */
				private int iconVisibility;
				/**
				 * The activity's parser sets "public" or "private" here, and the adapter picks the
				 * row icon by comparing against those words, ignoring case.
				 */
				private String msgScope;
				private String msgIsCancelled;
			
				public Message(int msgid, String msgtitle, String msgText, String msgScope, String msgIsCancelled, boolean isRead) {
					
					super();
				
					this.msgid = msgid;
					this.msgtitle = msgtitle;
					this.msgText = msgText;
					this.isRead = isRead;
					iconVisibility=View.VISIBLE;
					this.msgScope = msgScope;
					this.msgIsCancelled=msgIsCancelled;
				}
				
				/**
				 * Leaves msgIsCancelled null.
				 */
				public Message(int msgid, String msgtitle, String msgText, String msgScope, boolean isRead) {
					
					super();
				
					this.msgid = msgid;
					this.msgtitle = msgtitle;
					this.msgText = msgText;
					this.isRead = isRead;
					iconVisibility=View.VISIBLE;
					this.msgScope = msgScope;
				}
				
				public void setMsgid(int msgid){this.msgid = msgid;}
				public int getMsgId(){ return msgid;}
				
				public void setMsgTitle(String msgtitle){this.msgtitle = msgtitle;}
				public String getMsgTitle(){ return msgtitle;}
				
				public void setMsgText(String msgText){this.msgText = msgText;}
				public String getMsgText(){ return msgText;}
				
				public void setIsRead(boolean isRead){this.isRead = isRead;}
				public boolean getIsRead(){ return isRead;}
				
				public void setmsgScope(String msgScope){this.msgScope = msgScope;}
				public String getmsgScope(){ return msgScope;}
				
				public void setIconVisibility(int iconVisibility){this.iconVisibility = iconVisibility;}
				public int getIconVisibility(){ return iconVisibility;}	
				
				public void setMsgIsCancelled(String msgIsCancelled){this.msgIsCancelled = msgIsCancelled;}
				public String getMsgIsCancelled(){ return msgIsCancelled;}	
}
