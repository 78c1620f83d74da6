/*
 * Each cell is a square a third of the screen wide. getView reuses the inflated cell, starts a
 * ThumbnailLoader for its path and sets the pick-count badge from the shared AppData.selectedItems
 * list, which other code fills.
 */
package lotus.studio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import lotus.studio.Gallery.SelectedItem;
import lotus.studio.Gallery.ThumbnailLoader;
import lotus.studio.minimoviemaker.R;
import lotus.studio.util.AppData;
import lotus.studio.util.ImageUtils;

/**
 * Grid of image paths: a square cell per path with its thumbnail and, when the path is chosen, a
 * badge with how many times it was picked (its count in AppData.selectedItems).
 */
public class GalleryAdapter extends ArrayAdapter<String> {
    /**
     * Cell side in pixels; a 1080px-wide screen gives 360, and integer division drops any
     * remainder.
     */
    private int size;

    public GalleryAdapter(Context context, int resource, ArrayList<String> paths) {
        super(context, resource, paths);
        // The grid has 3 columns.
        size = ImageUtils.getScreenWidth(context) / 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_gallery_item, parent, false);
            // Set only on the first inflate; recycled cells keep it.
            convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        String path = getItem(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.img_gallery_item);
        // A new loader is started on every bind, including for recycled cells.
        new ThumbnailLoader(getContext(), imageView, size).execute(path);
        TextView badge = (TextView) convertView.findViewById(R.id.txt_selected_item_num);
        // Hidden first so a recycled cell does not keep the badge of the path it showed before.
        badge.setVisibility(View.GONE);
        // Linear scan; if several entries share a path, the count of the last one is shown.
        for (SelectedItem item : AppData.selectedItems) {
            if (item.path.equals(path)) {
                badge.setText("" + item.count);
                badge.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }
}
