/*
 * Wraps the caller's list itself, so swap and remove reorder and shrink that list for its owner
 * too. Item ids are positions, so an item's id changes when it moves. Cells are bare ImageViews
 * built in code.
 */
package lotus.studio.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows each GridItem as an ImageView of the item's size and padding. The grid swaps and removes
 * items through it while the user drags.
 */
public class DynamicGridAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The same list the caller passed in; no copy is made here.
     */
    private final ArrayList<GridItem> items;

    public DynamicGridAdapter(Context context, ArrayList<GridItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GridItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position as id, so ids are not stable across swaps.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are assumed to be the ImageViews this method creates.
        ImageView cell = convertView == null ? new ImageView(context) : (ImageView) convertView;
        GridItem item = items.get(position);
        // A reused cell keeps its LayoutParams: new ones would drop the flag that GridView sets on
        // the cell it measured first, which then is laid out unattached and drags from (0, 0).
        if (convertView == null)
            cell.setLayoutParams(new AbsListView.LayoutParams(item.width, item.height));
        // Padding, scale type and image are set on every bind, since a recycled cell may have
        // shown another item.
        cell.setPadding(item.padding, item.padding, item.padding, item.padding);
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.setImageBitmap(item.bitmap);
        return cell;
    }

    /** Swaps two items and redraws the grid. */
    public void swap(int from, int to) {
        // Indices must be valid; Collections.swap throws IndexOutOfBoundsException otherwise.
        Collections.swap(items, from, to);
        notifyDataSetChanged();
    }

    /** Removes an item and redraws the grid. */
    public void remove(int position) {
        // Later items shift down by one position.
        items.remove(position);
        notifyDataSetChanged();
    }
}
