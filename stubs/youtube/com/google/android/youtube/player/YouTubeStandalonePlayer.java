// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not
// served by any registry. Only what the app calls is here.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public final class YouTubeStandalonePlayer {

	private YouTubeStandalonePlayer() {
	}

	/**
	 * Returns the intent that asks the YouTube app's standalone player to play the video. Nothing
	 * here handles it, so callers that check whether it resolves fall back.
	 */
	public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
			int timeMillis, boolean autoplay, boolean lightboxMode) {
		Intent intent = new Intent("com.google.android.youtube.api.StandalonePlayerActivity.START");
		intent.putExtra("developer_key", developerKey);
		intent.putExtra("video_id", videoId);
		intent.putExtra("start_time_millis", timeMillis);
		intent.putExtra("autoplay", autoplay);
		intent.putExtra("lightbox_mode", lightboxMode);
		return intent;
	}
}
