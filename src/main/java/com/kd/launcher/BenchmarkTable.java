/*
 * Builds a table from device names to integers. It starts with a few fixed entries and then adds
 * rows from a semicolon-separated resource, whose fifth and seventh columns hold comma-separated
 * name lists that all take the third column's number. Any failure while loading is printed and
 * keeps whatever entries were already put.
 */
package com.kd.launcher;

import android.os.Build;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class BenchmarkTable extends Hashtable {
	/**
	 * Uses the board name, and falls back to the device name when the board is reported as
	 * unknown.
	 */
	public static final String DEVICE_NAME = !Build.UNKNOWN.equals(Build.BOARD) ? Build.BOARD : Build.DEVICE;
	
	public BenchmarkTable() {
		put("iphone", 470);
		put("iphone3gs", 1080);
		put("iphone4", 1040);
		put("ipad", 900);
		put("ipad2", 1700);
		
		try {
			final InputStream csvFile = getClass().getResourceAsStream("KDBenchmark.csv");
			final CsvReader reader = new CsvReader(new InputStreamReader(csvFile), ';');
			final TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
			
			// The first record is a header and is read only to be discarded.
			reader.readRecord(); // skip header

			String record[];
			while ((record = reader.readRecord()) != null)
			{
				// A row with fewer than seven columns or a non-numeric third column throws, which
				// ends the load at that row.
				final Integer value = Integer.parseInt(record[2]);

				splitter.setString(record[4]);
				// A name listed again in a later row overwrites the earlier value.
				for (String name : splitter)
					put(name, value);
				
				splitter.setString(record[6]);
				for (String name : splitter)
					put(name, value);
			}
			
			reader.close();
			csvFile.close();
		} catch(Throwable ex) {
			ex.printStackTrace();
		}
	}
}
