/*
 * getView binds each cell to one file path: the name from the File, a frame read by
 * ThumbnailUtils, and a click that starts FinalActivity with the path under the "path" extra. The
 * Activity is kept apart from the Context and used to launch that screen.
 */
package lotus.studio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import lotus.studio.minimoviemaker.FinalActivity;
import lotus.studio.minimoviemaker.R;

/**
 * Grid of saved videos: a cell per file with its name and a frame of it. A tap opens the video in
 * FinalActivity.
 */
public class VideoAdapter extends ArrayAdapter<String> {
    /**
     * Used only to build and start the intent.
     */
    private Activity activity;

    public VideoAdapter(Context context, Activity activity, List<String> paths) {
        super(context, 0, paths);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_video_item, parent, false);
        // Final so the click listener can capture it.
        final String path = getItem(position);
        ((TextView) convertView.findViewById(R.id.txt_video_name)).setText(new File(path).getName());
        // Null when no frame can be read; the cell then shows its plain background.
        ((ImageView) convertView.findViewById(R.id.img_video_thumb)).setImageBitmap(
                ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FinalActivity.class);
                intent.putExtra("path", path);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }
}
