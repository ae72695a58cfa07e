package com.kd.launcher;

import java.io.UnsupportedEncodingException;

/**
 * Encodes byte arrays into Base64 notation.
 */
public class Base64 {
	/**
	 * Encodes a byte array into a Base64 string.
	 */
	public static String encodeToString(byte[] source, int options) {
		try {
			// US-ASCII is a charset every Java platform must support, so this AssertionError is
			// not expected to occur.
			return new String(encode(source, options), "US-ASCII");
		} catch (UnsupportedEncodingException uee) {
			throw new AssertionError(uee);
		} // end catch
	}

	public static byte[] encodeBytes(byte[] source, int off, int len, int options) {
		final Base64Encoder encoder = new Base64Encoder(options, null);

		// Compute the encoded length
		int encodedLength = len / 3 * 4;
		// Padded output rounds a partial group up to 4 characters; unpadded output adds 2 or 3.
		// For example, len 5 gives 4 + 4 = 8 padded and 4 + 3 = 7 unpadded.
		if (encoder.doPadding) {
			if (len % 3 > 0) {
				encodedLength += 4;
			}
		} else {
			switch (len % 3) {
				case 1:
					encodedLength += 2;
					break;
				case 2:
					encodedLength += 3;
					break;
				default:
					break;
			}
		}
		// One line break for every 57 input bytes
		if (encoder.doNewline && len > 0)
			encodedLength += ((len - 1) / 57 + 1)
					* (encoder.doCr ? 2 : 1);

		// The buffer is sized exactly. With newlines, each 57 input bytes count one break, so 58
		// bytes count two.
		encoder.output = new byte[encodedLength];
		encoder.process(source, off, len, true);
		assert encoder.outputLength == encodedLength;
		return encoder.output;
	}

	/**
	 * Encodes a byte array into Base64 notation.
	 * 
	 * @param source
	 *            The data to convert
	 */
	public static byte[] encode(byte[] source, int options) {
		return encodeBytes(source, 0, source.length, options);
	}
}
