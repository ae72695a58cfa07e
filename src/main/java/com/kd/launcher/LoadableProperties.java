package com.kd.launcher;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

public class LoadableProperties extends Hashtable
{

	/**
	 * Not read by the code in this class.
	 */
	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * The default values for this Properties.
	 */
	protected LoadableProperties defaults;

	/**
	 * Constructs a new Properties object with no default properties.
	 */
	public LoadableProperties()
	{
		this(null);
	}

	/**
	 * Constructs a new Properties object with the specified default properties.
	 * 
	 * @param defaultValues
	 *            the default properties.
	 */
	public LoadableProperties(LoadableProperties defaultValues)
	{
		defaults = defaultValues;
	}

	private String loadConvert(char[] in, int off, int len,
			char[] convtBuf)
	{
		if (convtBuf.length < len)
		{
			// A grown buffer is local to this call and is not handed back. The caller keeps
			// reusing its original buffer.
			int newLen = len * 2;
			if (newLen < 0)
			{
				newLen = Integer.MAX_VALUE;
			}
			convtBuf = new char[newLen];
		}
		char aChar;
		char[] out = convtBuf;
		int outLen = 0;
		int end = off + len;

		while (off < end)
		{
			aChar = in[off++];
			if (aChar == '\\')
			{
				aChar = in[off++];
				if (aChar == 'u')
				{
					// Read the xxxx
					int value = 0;
					for (int i = 0; i < 4; i++)
					{
						aChar = in[off++];
						switch (aChar)
						{
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							value = (value << 4) + aChar - '0';
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							value = (value << 4) + 10 + aChar - 'a';
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							value = (value << 4) + 10 + aChar - 'A';
							break;
						default:
							throw new IllegalArgumentException(
									"Malformed \\uxxxx encoding.");
						}
					}
					out[outLen++] = (char) value;
				}
				else
				{
					if (aChar == 't') {
						aChar = '\t';
					} else if (aChar == 'r') {
						aChar = '\r';
					} else if (aChar == 'n') {
						aChar = '\n';
					} else if (aChar == 'f') {
						aChar = '\f';
					}
					out[outLen++] = aChar;
				}
			}
			else
			{
				out[outLen++] = aChar;
			}
		}
		return new String(out, 0, outLen);
	}

	private void loadLines(LineReader lr) throws IOException
	{
		char[] convtBuf = new char[1024];
		int limit;
		int keyLen;
		int valueStart;
		char c;
		boolean hasSep;
		boolean escape;

		// Keys and values are stored as Strings. A repeated key overwrites the earlier one, so the
		// last occurrence wins.
		while ((limit = lr.readLine()) >= 0)
		{
			c = 0;
			keyLen = 0;
			valueStart = limit;
			hasSep = false;

			escape = false;
			while (keyLen < limit)
			{
				c = lr.lineBuf[keyLen];
				// The key ends at the first unescaped '=', ':', space, tab or form feed. An even
				// run of backslashes does not escape it.
				if ((c == '=' || c == ':') && !escape)
				{
					valueStart = keyLen + 1;
					hasSep = true;
					break;
				} else if ((c == ' ' || c == '\t' || c == '\f') && !escape)
				{
					valueStart = keyLen + 1;
					break;
				}
				if (c == '\\')
				{
					escape = !escape;
				} else
				{
					escape = false;
				}
				keyLen++;
			}
			// Skips whitespace and at most one separator. "a = b" gives key "a", value "b". "a
			// b=c" gives key "a", value "b=c".
			while (valueStart < limit)
			{
				c = lr.lineBuf[valueStart];
				if (c != ' ' && c != '\t' && c != '\f')
				{
					if (!hasSep && (c == '=' || c == ':'))
					{
						hasSep = true;
					} else
					{
						break;
					}
				}
				valueStart++;
			}
			String key = loadConvert(lr.lineBuf, 0, keyLen, convtBuf);
			String value = loadConvert(lr.lineBuf, valueStart, limit - valueStart, convtBuf);
			put(key, value);
		}
	}

	/**
	 * Answers the value of the property with the specified key.
	 * 
	 * @param key
	 *            the property key
	 * 
	 * @return the value for the key, or null if no value was found
	 */
	public String getProperty(String key)
	{
		// A stored non-String value counts as missing, so lookup falls through to the defaults
		// chain.
		Object result = super.get(key);
		String property = result instanceof String ? (String) result : null;
		return property == null && defaults != null ? defaults
				.getProperty(key) : property;
	}

	/**
	 * Loads the properties key pairs from a reader.
	 * 
	 * @param reader
	 *            the reader from which to read the key pairs
	 * 
	 * @throws IOException
	 *             if an error occurs while reading from the reader.
	 */
	public synchronized void load(Reader reader) throws IOException
	{
		// Holds this Hashtable's monitor for the whole parse, so other synchronized accesses wait
		// until loading ends.
		loadLines(new LineReader(this, reader));
	}

}
