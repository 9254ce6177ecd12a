// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not
// served by any registry. Only what the app calls is here.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public final class YouTubeStandalonePlayer {

	private YouTubeStandalonePlayer() {
	}

	/**
	 * Returns an intent asking a player app to play the video. No app here handles it, so callers
	 * that check whether it resolves fall back; the other options are a player's business.
	 */
	public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
			int timeMillis, boolean autoplay, boolean lightboxMode) {
		Intent intent = new Intent("com.google.android.youtube.player.stub.PLAY");
		intent.putExtra("developerKey", developerKey);
		intent.putExtra("videoId", videoId);
		return intent;
	}
}
