/*
 * Reads and writes whole text files in the app's private storage, given a file name and a Context,
 * with FILE_NM_PLAYSTATES naming one such file. Both methods log I/O failures to Logcat instead of
 * throwing them.
 */
package com.vallazo.android.lac.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileHelper {

	public static final String TAG = "FileHelper";
	
	public static final String FILE_NM_PLAYSTATES = "playstates.json";
	
	/**
	 * Returns the file's lines joined with their line breaks dropped, because readLine strips
	 * terminators, so a file holding "a\nb" comes back as "ab". A missing or unreadable file also
	 * yields the empty string, so callers can't tell it from an empty file.
	 */
	public static String readFromFile(String filename, Context context) {

	    String ret = "";

	    try (InputStream inputStream = context.openFileInput(filename)) {

	        if ( inputStream != null ) {
	            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
	            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
	            String receiveString = "";
	            StringBuilder stringBuilder = new StringBuilder();

	            while ( (receiveString = bufferedReader.readLine()) != null ) {
	                stringBuilder.append(receiveString);
	            }

	            ret = stringBuilder.toString();
	        }
	    }
	    catch (FileNotFoundException e) {
	        Log.e(TAG, "File not found: " + e.toString());
	    } catch (IOException e) {
	        Log.e(TAG, "Can not read file: " + e.toString());
	    }

	    return ret;
	}

	public static void writeToFile(String data, String filename, Context context) {
	    try {
	        // MODE_PRIVATE replaces any existing content rather than appending, so each successful
	        // call leaves only data in the file.
	        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE));
	        outputStreamWriter.write(data);
	        outputStreamWriter.close();
	    }
	    catch (IOException e) {
	        Log.e(TAG, "File write failed: " + e.toString());
	    } 
	}
}
