package com.kd.launcher;

/**
 * Base class for the Base64 encoder.
 */
abstract class Coder {
	/** The output buffer. */
	public byte[] output;

	/** The number of valid bytes in the output. */
	public int outputLength;
}
