/*
 * Encrypts and decrypts strings with AES in CBC mode, using a key and IV derived from the SHA-256
 * of a fixed seed string, and carries the ciphertext as Base64 text. Both directions rebuild the
 * same key and IV on every call, so decryptData reverses encryptData. Any failure leaves the input
 * unchanged: encryptData returns the plain token and decryptData returns the Base64 string it was
 * given.
 */
package dalrito.com.aiexercise.api;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiEncrypt {

	public static String encryptData(String token) {
		String encryptToken = token;

		String[] key = getSha256Hash();
		if (key != null && key.length == 2) {
			String aesKey = key[0];
			String ivKey = key[1];

			try {
				// Each 16-character hex half becomes 16 UTF-8 bytes, which gives an AES-128 key
				// and an IV that matches the 16-byte block size.
				byte[] tokenBytes = encryptAes(ivKey.getBytes("UTF-8"), aesKey.getBytes("UTF-8"), token.getBytes("UTF-8"));

				// Base64.DEFAULT wraps long output with line breaks and ends it with a newline;
				// Base64.decode accepts that form.
				if (tokenBytes != null) encryptToken = Base64.encodeToString(tokenBytes, Base64.DEFAULT);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return encryptToken;
	}

	public static String decryptData(String token) {
		byte[] encryptToken = Base64.decode(token, Base64.DEFAULT);

		String[] key = getSha256Hash();
		if (key != null && key.length == 2) {
			String aesKey = key[0];
			String ivKey = key[1];

			try {
				byte[] tokenBytes = decryptAes(ivKey.getBytes("UTF-8"), aesKey.getBytes("UTF-8"), encryptToken);

				if (tokenBytes != null) {
					token = new String(tokenBytes, "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return token;
	}

	// Splits the hex SHA-256 of the seed into the AES key (first 16 chars) and IV (next 16 chars)
	private static String[] getSha256Hash() {
		String sha256Hash = encryptSha256("YOUR_KEY_SEED");

		// A hex SHA-256 is 64 characters long, so this check fails only when hashing failed and
		// returned null.
		if (sha256Hash != null && sha256Hash.length() >= 32) {
			String aesKey = sha256Hash.substring(0, 16);
			String ivKey = sha256Hash.substring(16, 32);

			return new String[] { aesKey, ivKey };
		}

		return null;
	}

	private static String encryptSha256(String input) {
		String value = null;

		byte[] sha256 = null;
		try {
			MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
			mDigest.reset();
			// getBytes() uses the platform default charset here.
			sha256 = mDigest.digest(input.getBytes());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		if (sha256 != null) {
			// Pads to 64 hex digits so leading zero bytes are kept; for example, a digest starting
			// with 0x0a yields "0a…" instead of "a…".
			value = String.format("%0" + (sha256.length*2) + "x", new BigInteger(1, sha256));
		}

		return value;
	}

	private static byte[] encryptAes(byte[] ivKey, byte[] aesKey, byte[] token) {
		byte[] result = null;

		try {
			SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
			// Instantiate the cipher
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");


			cipher.init(Cipher.ENCRYPT_MODE, skeySpec,
					new IvParameterSpec(ivKey));

			result = cipher.doFinal(token);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private static byte[] decryptAes(byte[] ivKey, byte[] aesKey, byte[] encryptedToken) {
		byte[] result = null;

		try {
			SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
			// Instantiate the cipher
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");


			cipher.init(Cipher.DECRYPT_MODE, skeySpec,
					new IvParameterSpec(ivKey));

			result = cipher.doFinal(encryptedToken);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
