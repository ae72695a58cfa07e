package com.kd.launcher;

/**
 * Base64 encoder with the option bits of android.util.Base64: 0 gives padded output with a line
 * feed after every 76 characters and at the end; NO_PADDING drops the '=', NO_WRAP the line
 * breaks, CRLF makes them "\r\n" and URL_SAFE uses '-' and '_' for '+' and '/'.
 */
class Base64Encoder extends Coder {
	static final int NO_PADDING = 1;
	static final int NO_WRAP = 2;
	static final int CRLF = 4;
	static final int URL_SAFE = 8;

	/** 19 groups of four characters make a line of 76. */
	private static final int LINE_GROUPS = 19;
	private static final byte[] ENCODE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
	private static final byte[] ENCODE_WEBSAFE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();

	final boolean doPadding;
	final boolean doNewline;
	final boolean doCr;
	private final byte[] alphabet;

	Base64Encoder(int options, byte[] output) {
		this.output = output;
		doPadding = (options & NO_PADDING) == 0;
		doNewline = (options & NO_WRAP) == 0;
		doCr = (options & CRLF) != 0;
		alphabet = (options & URL_SAFE) == 0 ? ENCODE : ENCODE_WEBSAFE;
	}

	/**
	 * Encodes len bytes of input from offset into output as one whole message (finish is always
	 * true); outputLength is the number of bytes written.
	 */
	void process(byte[] input, int offset, int len, boolean finish) {
		int op = 0;
		int groups = 0;
		int p = offset;
		final int end = offset + len;
		for (; p + 3 <= end; p += 3) {
			int v = (input[p] & 0xff) << 16 | (input[p + 1] & 0xff) << 8 | (input[p + 2] & 0xff);
			output[op++] = alphabet[(v >> 18) & 63];
			output[op++] = alphabet[(v >> 12) & 63];
			output[op++] = alphabet[(v >> 6) & 63];
			output[op++] = alphabet[v & 63];
			if (doNewline && ++groups == LINE_GROUPS) {
				op = newline(op);
				groups = 0;
			}
		}
		if (p < end) {
			boolean two = end - p == 2;
			int v = (input[p] & 0xff) << 16 | (two ? (input[p + 1] & 0xff) << 8 : 0);
			output[op++] = alphabet[(v >> 18) & 63];
			output[op++] = alphabet[(v >> 12) & 63];
			if (two)
				output[op++] = alphabet[(v >> 6) & 63];
			else if (doPadding)
				output[op++] = '=';
			if (doPadding)
				output[op++] = '=';
			++groups;
		}
		if (doNewline && groups > 0)
			op = newline(op);
		outputLength = op;
	}

	private int newline(int op) {
		if (doCr)
			output[op++] = '\r';
		output[op++] = '\n';
		return op;
	}
}
