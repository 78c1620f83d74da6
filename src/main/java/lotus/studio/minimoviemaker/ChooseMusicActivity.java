package lotus.studio.minimoviemaker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import lotus.studio.adapter.MusicAdapter;
import lotus.studio.util.AppData;

public class ChooseMusicActivity extends Activity implements View.OnClickListener {
	ListView listView;
	MusicAdapter musicAdapter;
	private String[] musicPaths;

	/**
	 * Returns the file path column of every external audio item, sorted by title ignoring case.
	 * The array is sized from the cursor count, so every slot is filled, and an empty store gives
	 * an empty array.
	 */
	private String[] queryAudioPaths() {
		String columns[] = { MediaStore.Audio.Media.DATA };
		Cursor mediaCursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, "LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC");
		String[] paths = new String[mediaCursor.getCount()];
		int cnt = 0;
		if (mediaCursor.moveToFirst()) {
			do {
				String path = mediaCursor.getString(0);
				paths[cnt] = path;
				cnt++;
			} while (mediaCursor.moveToNext());
		}
		mediaCursor.close();
		return paths;
	}

	/**
	 * Stops and releases the shared player, then nulls it. Repeat calls do nothing, and the next
	 * playback needs a new player.
	 */
	private void stopMusic() {
		MusicPlayerHolder musicPlayerHolder = MusicPlayerHolder.getInstance();
		if (musicPlayerHolder.mediaPlayer != null) {
			musicPlayerHolder.mediaPlayer.stop();
			musicPlayerHolder.mediaPlayer.release();
			musicPlayerHolder.mediaPlayer = null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		stopMusic();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_audio_back:
			stopMusic();
			finish();
			break;
		case R.id.btn_audio_done:
			stopMusic();
			// The chosen entry is already an absolute path. AppData.selectedIndex must be a valid
			// index into musicPaths.
			String fullPath = musicPaths[AppData.selectedIndex];
			// The editor picks the track up from AppData in its onResume.
			AppData.isMusicSelected = true;
			AppData.selectedMusicPath = fullPath;
			Intent data = new Intent();
			// The caller reads the chosen path under the key "result" when the code is RESULT_OK.
			data.putExtra("result", fullPath);
			setResult(RESULT_OK, data);
			finish();
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_music);
		listView = (ListView) findViewById(R.id.list_audio);
		findViewById(R.id.btn_audio_back).setOnClickListener(this);
		findViewById(R.id.btn_audio_done).setOnClickListener(this);
		// The adapter gets this same array, so a list position and musicPaths share one index.
		musicPaths = queryAudioPaths();
		musicAdapter = new MusicAdapter(this, musicPaths);
		listView.setAdapter(musicAdapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

	}
}
