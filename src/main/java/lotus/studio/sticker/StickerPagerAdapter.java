/*
 * getItem builds a new Page for each position and passes the sticker ids in its argument Bundle,
 * which FragmentStatePagerAdapter can restore. Each page shows an ImageView per id; a tap decodes
 * the drawable and hands it to the hosting PhotoToVideoActivity, so pages work only inside that
 * activity. The tag counter is static, shared by all adapters and pages for the life of the
 * process.
 */
package lotus.studio.sticker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import lotus.studio.minimoviemaker.PhotoToVideoActivity;

/**
 * Sticker pages for the editor's pager, one per item. A tap on a sticker adds it to the editing
 * area under a new tag "S1", "S2", ... (tags starting with "T" mark texts).
 */
public class StickerPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Pre-incremented before use, so the first tag is S1; it is never reset, so tags stay unique
     * across adapter instances.
     */
    private static int lastTag;
    private final ArrayList<StickerItem> items;

    /** The pages decode with their own resources, so res is not kept. */
    public StickerPagerAdapter(FragmentManager fm, ArrayList<StickerItem> items, Resources res) {
        super(fm);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the same value as getCount.
     */
    public int getPageCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // The ids go in the arguments rather than a field, since a fragment recreated from saved
        // state gets back only its arguments.
        args.putIntArray("stickers", items.get(position).getStickers());
        Page page = new Page();
        page.setArguments(args);
        return page;
    }

    /** One page: its stickers in a centred row. */
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout row = new LinearLayout(getActivity());
            row.setGravity(Gravity.CENTER);
            // 64dp per sticker, for example 192px at density 3, with 24px padding on each side.
            int size = (int) (64 * getResources().getDisplayMetrics().density);
            for (final int id : getArguments().getIntArray("stickers")) {
                ImageView image = new ImageView(getActivity());
                image.setImageResource(id);
                image.setPadding(size / 8, size / 8, size / 8, size / 8);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Decoded at full size at tap time, through the page's own resources.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
                        ((PhotoToVideoActivity) getActivity()).addStickerView(bitmap, "S" + ++lastTag);
                    }
                });
                row.addView(image, size, size);
            }
            return row;
        }
    }
}
