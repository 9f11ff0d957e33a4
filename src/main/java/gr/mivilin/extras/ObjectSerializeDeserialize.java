package gr.mivilin.extras;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns Serializable objects into Strings and back (Java serialization in Base64, one line), so that they can be
 * kept in extras, preferences and files.
 */
public class ObjectSerializeDeserialize {

	/**
	 * @return the object as a Base64 String, or null when it cannot be serialized.
	 */
	public static String ObjectSerialization(Object object) {
		String serializedObject = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			oos.close();
			serializedObject = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serializedObject;
	}

	/**
	 * @return the object that ObjectSerialization turned into the String, or null when it cannot be read back.
	 */
	public static Object ObjectDeserialization(String serializedObject) {
		Object object = null;
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(serializedObject, Base64.NO_WRAP)));
			object = ois.readObject();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
}
