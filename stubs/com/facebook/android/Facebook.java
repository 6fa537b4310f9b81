/*
 * Stand-in for the Facebook SDK's session and Graph API client (com.facebook.android.Facebook).
 * Nothing leaves the device: authorizing signs in at once, and request answers as the graph
 * would for the photo upload, the photo look-up and the feed post, keeping what was posted.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
	/** What was posted, by the id that the graph answered. */
	public static final Map<String, Bundle> posted = new LinkedHashMap<String, Bundle>();
	private static int lastId = 0;

	private final String mAppId;
	private String mAccessToken;

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	public Facebook(String appId) {
		mAppId = appId;
	}

	public boolean isSessionValid() {
		return mAccessToken != null;
	}

	public void authorizeForceDialog(Activity activity, String[] permissions, DialogListener listener) {
		mAccessToken = mAppId + "-session";
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		listener.onComplete(values);
	}

	public String logout(Context context) throws IOException {
		mAccessToken = null;
		return "true";
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		try {
			if (!isSessionValid())
				return error("An active access token must be used.");
			synchronized (posted) {
				if (httpMethod.equals("POST") && (graphPath.equals("me/feed")
						|| (graphPath.equals("me/photos") && parameters.getByteArray("picture") != null))) {
					String id = Integer.toString(++lastId);
					posted.put(id, parameters);
					return new JSONObject().put("id", id).toString();
				}
				Bundle photo = posted.get(graphPath);
				if (httpMethod.equals("GET") && photo != null && photo.getByteArray("picture") != null)
					return new JSONObject().put("id", graphPath)
							.put("picture", "http://photos.facebook.invalid/" + graphPath + ".jpg").toString();
			}
			return error("Unsupported request: " + httpMethod + " " + graphPath);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static String error(String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("message", message)).toString();
	}
}
