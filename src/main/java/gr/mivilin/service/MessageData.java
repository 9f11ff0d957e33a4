package gr.mivilin.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import gr.mivilin.extras.Utils;

/**
 * The data of one push message ("title", "text" and whatever else the sender put in it). The
 * messages received are kept, newest first, in FirebaseMessages.json of the working folder, where
 * FirebaseMessagesActivity reads them.
 */
public class MessageData {

	public static final String MESSAGES_FILE = "FirebaseMessages.json";

	private static final String TITLE = "title";
	private static final String TEXT = "text";

	private JSONObject mData;

	public MessageData(Map<String, String> data) {
		mData = new JSONObject(data);
	}

	private MessageData(JSONObject data) {
		mData = data;
	}

	public String getTitle() {
		return mData.optString(TITLE);
	}

	public String getText() {
		return mData.optString(TEXT);
	}

	/**
	 * Adds the message in front of the messages already kept.
	 */
	public void saveToJson() {
		JSONArray messages = new JSONArray();
		messages.put(mData);
		for (MessageData saved : loadFromJson()) {
			messages.put(saved.mData);
		}
		try {
			FileOutputStream out = new FileOutputStream(getMessagesFile());
			try {
				out.write(messages.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the messages kept, newest first; none when the file is missing or unreadable.
	 */
	public static ArrayList<MessageData> loadFromJson() {
		ArrayList<MessageData> messages = new ArrayList<MessageData>();
		File file = getMessagesFile();
		if (!file.exists())
			return messages;
		try {
			byte[] content = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int read = 0;
				while (read < content.length) {
					int count = in.read(content, read, content.length - read);
					if (count < 0)
						break;
					read += count;
				}
			} finally {
				in.close();
			}
			JSONArray saved = new JSONArray(new String(content, "UTF-8"));
			for (int i = 0; i < saved.length(); i++) {
				messages.add(new MessageData(saved.getJSONObject(i)));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messages;
	}

	private static File getMessagesFile() {
		return new File(Utils.getWorkingFolderAbsolutePath(), MESSAGES_FILE);
	}
}
