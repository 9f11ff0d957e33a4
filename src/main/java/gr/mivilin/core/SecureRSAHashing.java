package gr.mivilin.core;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Class to give the functionality to hash a password and to be able to verify it against a hash. 
 * 
 */
public class SecureRSAHashing {

	/**
	 * Salt String, used to increase the chars of the hashed password.
	 */
	private static String SALT_STRING = "pocketbiz";

	/**
	 * The given password which will be hashed.
	 */
	private String password;

	/**
	 * Constructor of the SecureRSAHashing. Used to create a secured hashed code from the given password.
	 * 
	 * @param password
	 *            The password to be hashed.
	 */
	public SecureRSAHashing(final String password) {
		this.password = password;
	}

	/**
	 * Method which hashes the password to a 256 bit secured array of bytes that will be unreadable by humans.
	 * 
	 * @param password
	 *            The string password
	 * @param salt
	 *            The salt string used to expand the possible chars of the hashed password
	 * @return The byte array contains the hashed password.
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 */
	private byte[] getHash(final String password, final byte[] salt) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.reset();
		digest.update(salt);
		byte[] input = digest.digest(password.getBytes("UTF-8"));

		return input;
	}

	/**
	 * Method to create the hashed code. Hashes the password and also encodes it in base 64, to extend the possible chars of the encoded hash.
	 * 
	 * @return The hashed password.
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 */
	public String createHashedCode() throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] saltByte = Base64.encode(SecureRSAHashing.SALT_STRING.getBytes("UTF-8"), Base64.DEFAULT);

		byte[] hashedPassByte = getHash(password, saltByte);
		String stringPassword = Base64.encodeToString(hashedPassByte, Base64.DEFAULT);
		return stringPassword;
	}

	/**
	 * Method to verify if the original string password is the same with a new provided string password.
	 * 
	 * @param mPassword
	 *            The new String password
	 * @return True in case that the provided password is the same with the original given from the user, else False.
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 */
	public boolean verifyCodes(final String mPassword) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		byte[] saltByte = Base64.encode(SALT_STRING.getBytes("UTF-8"), Base64.DEFAULT);

		byte[] byteMPassword = getHash(mPassword, saltByte);
		byte[] byteOPassword = Base64.decode(password, Base64.DEFAULT);

		return Arrays.equals(byteMPassword, byteOPassword);
	}
}
