/*
 * Eager singleton with a public field and no locking; callers read, replace, stop and release the
 * player directly.
 */
package lotus.studio.minimoviemaker;

import android.media.MediaPlayer;

/**
 * Holds the one MediaPlayer shared by the music list and the video preview. It is null until a
 * track plays and again once one is stopped and released.
 */
public class MusicPlayerHolder {
	private static final MusicPlayerHolder instance = new MusicPlayerHolder();
	public MediaPlayer mediaPlayer;

	public static MusicPlayerHolder getInstance() {
		return instance;
	}
}
