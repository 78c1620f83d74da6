/*
 * Rows are plain TextViews; getView binds the file name, the background and a click listener that
 * captures the position. A click records the selection, redraws every row so only the new one is
 * marked, then replaces the shared player with a new one on that file. Playback state lives in the
 * MusicPlayerHolder singleton, so whatever other code stores there has to be a live player or
 * null, since play stops any non-null one.
 */
package lotus.studio.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import lotus.studio.minimoviemaker.MusicPlayerHolder;
import lotus.studio.minimoviemaker.R;
import lotus.studio.util.AppData;

/**
 * List of audio paths, a row per track showing its file name. A tap stores the row in
 * AppData.selectedIndex, marks it and plays the track through the shared MusicPlayerHolder.
 */
public class MusicAdapter extends ArrayAdapter<String> {
    private static final String TAG = "MusicAdapter";

    /**
     * AppData.selectedIndex starts at 0, so no row is marked until a tap.
     */
    private boolean chosen;

    public MusicAdapter(Context context, String[] paths) {
        super(context, 0, paths);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled views are assumed to be the TextView inflated from adapter_music_item.
        TextView row = (TextView) convertView;
        if (row == null)
            row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.adapter_music_item, parent, false);
        row.setText(new File(getItem(position)).getName());
        // The marked color is applied only after a tap; every other row is reset to white, which
        // clears recycled rows.
        row.setBackgroundColor(chosen && position == AppData.selectedIndex ? 0xFFFFE082 : 0xFFFFFFFF);
        // A new listener on every bind captures this row's position.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chosen = true;
                AppData.selectedIndex = position;
                // Redraws all rows so the previously marked one goes back to white.
                notifyDataSetChanged();
                play(getItem(position));
            }
        });
        return row;
    }

    /**
     * Stops and releases the playing track, if any, then plays the given one from the start.
     */
    private void play(String path) {
        MusicPlayerHolder holder = MusicPlayerHolder.getInstance();
        if (holder.mediaPlayer != null) {
            // The old track is stopped and released before a new player is created, so two tracks
            // never play together.
            holder.mediaPlayer.stop();
            holder.mediaPlayer.release();
        }
        holder.mediaPlayer = new MediaPlayer();
        try {
            holder.mediaPlayer.setDataSource(path);
            // prepare is synchronous, so the tap blocks the main thread until the file is loaded.
            holder.mediaPlayer.prepare();
            holder.mediaPlayer.start();
        } catch (IOException e) {
            Log.e(TAG, "Cannot play " + path, e);
            // A player that never loaded cannot be stopped later, so it is dropped here.
            holder.mediaPlayer.release();
            holder.mediaPlayer = null;
        }
    }
}
