/*
 * Base for set-up checks. Each check holds the activity and can read simple key=value settings
 * from asset files.
 */
package com.tencent.msdk.doctor;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * One check of the app's set-up; check returns the problems found, empty when there are none.
 */
public abstract class CheckBase {
	protected Activity mContext;

	public CheckBase(Activity ctx) {
		mContext = ctx;
	}

	public abstract ArrayList<String> check();

	/**
	 * The value of "key=value" in the assets file, or null when the file or the key is missing.
	 */
	public String getValueFromAssetsFile(String key, String fileName) {
		// The try-with-resources closes the reader, and with it the asset stream, on every return.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(fileName), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Only the first '=' splits the line, so a value may itself contain '='. Lines
				// with no '=', or that start with it, are skipped.
				int separator = line.indexOf('=');
				if (separator > 0 && line.substring(0, separator).trim().equals(key)) {
					// The first matching line wins, and both parts are trimmed: " mode = fast "
					// gives "fast" for key "mode".
					return line.substring(separator + 1).trim();
				}
			}
		} catch (IOException e) {
			// A missing or unreadable file gives the same null as an absent key.
			return null;
		}
		return null;
	}
}
