/*
 * Reads one logical properties line at a time into lineBuf for loadLines to split into key and
 * value. It refills charBuf in chunks and skips leading whitespace, blank lines and lines starting
 * with '#' or '!'. Lines ending in an odd number of backslashes are joined to the next one.
 */
package com.kd.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

class LineReader 
{
	final LoadableProperties owner;
	InputStream inStream;
	byte[] inBytes;

	Reader inReader;

	char[] charBuf;
	char[] lineBuf;

	int limit;
	int pos;

	public LineReader(LoadableProperties owner, Reader reader) 
	{
		this.owner = owner;
		lineBuf = new char[1024];
		limit = 0;
		pos = 0;
		inReader = reader;
		charBuf = new char[8192];
	}

	/**
	 * Returns the length of the line now held in lineBuf, or -1 once input ends with nothing
	 * collected. For example, a=b\ then a newline then two spaces and c yields a=bc and 4: the
	 * backslash is removed and the indent skipped.
	 */
	int readLine() throws IOException 
	{
		int len = 0;
		boolean skipWhiteSpace = true, isCommentLine = false;
		boolean firstValidChar = true, slash = false, newLine = false;
		// set after a line continuation: line breaks are then not skipped as leading whitespace
		boolean isNewLine = false;
		char ch;

		read_loop: while (true) 
		{
			if (pos >= limit) {
				limit = inStream == null ? inReader.read(charBuf) : inStream
						.read(inBytes);
				pos = 0;
				if (limit <= 0) {
					// Input ending inside a comment or before any character yields -1; otherwise
					// the partial last line is returned.
					if (len == 0 || isCommentLine) {
						return -1;
					}
					break read_loop;
				}
			}

			if (inStream != null) {
				// inByte requires char conversion
				ch = (char) (inBytes[pos++] & 0xff);
			} else {
				ch = charBuf[pos++];
			}

			if (newLine) {
				newLine = false;
				// After a continuation ending in \r, a following \n is swallowed so that \r\n
				// counts as one break.
				if (ch == '\n') {
					continue read_loop;
				}
			}

			if (skipWhiteSpace) {
				if (!(ch == ' ' || ch == '\t' || ch == '\f' || (!isNewLine && (ch == '\r' || ch == '\n'))))
				{
					isNewLine = skipWhiteSpace = false;
				}
				else
				{
					continue read_loop;
				}
			}

			if (firstValidChar) 
			{
				if (ch == '#' || ch == '!') 
				{
					firstValidChar = false;
					isCommentLine = true;
					continue;
				}
				firstValidChar = false;
			}

			if (ch != '\n' && ch != '\r')
			{
				lineBuf[len++] = ch;
				if (len == lineBuf.length) {
					int newLength = lineBuf.length * 2;
					// Doubling past Integer.MAX_VALUE turns negative, so the size is clamped
					// instead.
					if (newLength < 0) {
						newLength = Integer.MAX_VALUE;
					}
					char[] buf = new char[newLength];
					System.arraycopy(lineBuf, 0, buf, 0, lineBuf.length);
					lineBuf = buf;
				}
				// flip the preceding backslash flag
				if (ch == '\\')
				{
					// Tracks backslash parity: two backslashes are an escaped backslash, so a line
					// ending in \\ is not continued.
					slash = !slash;
				} 
				else
				{
					slash = false;
				}
			} 
			else 
			{
				// reached EOL
				if (isCommentLine || len == 0) 
				{
					isCommentLine = false;
					skipWhiteSpace = firstValidChar = true;
					len = 0;
					continue;
				}

				// If input has run out, the line ends here, even after a continuation backslash.
				if (pos >= limit) {
					limit = inStream == null ? inReader.read(charBuf) : inStream
							.read(inBytes);
					pos = 0;
					if (limit <= 0) {
						break read_loop;
					}
				}
				if (slash) {
					len--;
					slash = false;
				}
				else
				{
					break read_loop;
				}
				// Character before newline was an escaping backslash - skip
				// newline
				if (ch == '\r')
				{
					newLine = true;
					isNewLine = skipWhiteSpace = true;
				}
				else
				{
					isNewLine = skipWhiteSpace = true;
				}
			}
		}
		// A continuation backslash left by the end of input is dropped.
		return slash ? len - 1 : len;
	}
}
