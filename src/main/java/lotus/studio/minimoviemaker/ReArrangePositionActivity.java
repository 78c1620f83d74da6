/*
 * Builds a screen with a delete drop target in the title bar and a DynamicGridView in the main
 * area. onCreate wraps each loaded image in a GridItem that carries its bitmap, its starting index
 * and its path. The grid reports drag events through the DynamicGridListener callbacks, which this
 * activity implements. Only the move and remove callbacks change data. The back button finishes
 * the activity.
 */
package lotus.studio.minimoviemaker;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;

import lotus.studio.grid.DeleteDropView;
import lotus.studio.grid.DragController;
import lotus.studio.grid.DynamicGridAdapter;
import lotus.studio.grid.DynamicGridView;
import lotus.studio.grid.GridItem;
import lotus.studio.util.AppData;
import lotus.studio.util.ImageUtils;

/**
 * Lets the user reorder or delete the entries of AppData.loadedImages through a draggable three-column
 * grid. Every drag or delete edits that shared list directly, so other screens see the new order
 * at once.
 */
public class ReArrangePositionActivity extends Activity implements View.OnClickListener, DynamicGridView.DynamicGridListener {

	/**
	 * Decode options: inSampleSize 2 halves each dimension, so a 1000x800 image would decode as
	 * 500x400.
	 */
	BitmapFactory.Options bitmapOptions;
	LinearLayout container;
	DynamicGridView gridView;
	/**
	 * One GridItem per entry of AppData.loadedImages, in the list's order at the time onCreate
	 * runs; built once.
	 */
	ArrayList<GridItem> items = null;
	DynamicGridAdapter adapter = null;
	DeleteDropView deleteView = null;
	RelativeLayout titleBar;

	/**
	 * getDimension returns pixels, which are divided by the screen density, so 16px at density 2.0
	 * gives 8; the cast then drops any fraction.
	 */
	private int toDp(int id) {
		return (int) (getResources().getDimension(id) / getResources()
				.getDisplayMetrics().density);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rearrange_position);
		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inPurgeable = true;
		bitmapOptions.inSampleSize = 2;
		titleBar = (RelativeLayout) findViewById(R.id.main_title);
		container = (LinearLayout) findViewById(R.id.ll_main);

		/* for delete*/
		deleteView = new DeleteDropView(this);
		// The first range that contains the level wins, so levels 0 and 1 show the deselected icon
		// and only level 2 shows the selected one.
		LevelListDrawable levelListDrawable = new LevelListDrawable();
		levelListDrawable.addLevel(0, 1, getResources().getDrawable(R.drawable.delete_list_item_deselected));
		levelListDrawable.addLevel(1, 2, getResources().getDrawable(R.drawable.delete_list_item_selected));
		deleteView.setImageDrawable(levelListDrawable);
		// LayoutParams sizes are raw pixels, so the icon is 50 by 50 px whatever the screen
		// density.
		RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(50,50);
		deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		deleteParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleBar.addView(deleteView,deleteParams);
		findViewById(R.id.btn_main_back).setOnClickListener(this);
		
		
		gridView = new DynamicGridView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.main_title);

		container.addView(gridView, params);
		items = new ArrayList<GridItem>();

		// Each cell is a square a third of the screen wide, to match the three columns set below;
		// on a 1080px screen that is 360px. Index i records the item's starting position.
		for (int i = 0; i < AppData.loadedImages.size(); i++) {
			GridItem item = new GridItem(" ", ImageUtils.getScreenWidth(this) / 3 , ImageUtils.getScreenWidth(this)/3, toDp(R.dimen.dp_8), R.drawable.trans,
					R.drawable.trans, R.drawable.trans, true, true,
					AppData.loadedImages.get(i).bitmap, i, AppData.loadedImages.get(i).path);
			items.add(item);
		}
		adapter = new DynamicGridAdapter(this, items);
		gridView.setAdapter(adapter);
		gridView.setNumColumns(3);
		gridView.setDeleteView(deleteView);
		// This activity becomes the grid's listener, so the callbacks below receive its events.
		gridView.setDynGridViewListener(this);
		DragController dragController = new DragController(this);
		gridView.setDragController(dragController);

	}

	/**
	 * The callbacks left empty take no action; only moves and removals touch the image list.
	 */
	@Override
	public void onDragStart() {

	}

	/**
	 * Collections.swap throws IndexOutOfBoundsException for an index outside the list, so the
	 * grid's positions must stay within AppData.loadedImages.
	 */
	@Override
	public void onItemMoved(int oldPos, int newPos) {
		// A newPos of -1 is ignored. Otherwise the same swap is applied to AppData.loadedImages, so the
		// list order keeps following the grid.
		if (newPos != -1)
			Collections.swap(AppData.loadedImages, oldPos, newPos);
		
	}

	@Override
	public void onDropHover(View v, int position, int childPosition) {

	}

	@Override
	public void onDragEnd() {

	}

	/**
	 * List remove shifts later entries down one place, so removing position 1 from [A,B,C] leaves
	 * [A,C]. An index outside the list throws.
	 */
	@Override
	public void onItemRemoved(int position, int pix) {
		// The position is an index into AppData.loadedImages in its current order. It only matches the
		// grid because onItemMoved keeps both in step.
		AppData.loadedImages.remove(position);
	}

	@Override
	public void onDeleteHover(View v, int position, int childPosition) {

	}

	@Override
	public void onDragCancel() {

	}

	@Override
	public void onLongPress() {

	}

	@Override
	public void onDragLeave() {

	}

	@Override
	public void onScrollEnd() {

	}

	/**
	 * Only the back button is handled; by the time it is tapped, AppData.loadedImages already
	 * holds the new order.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_main_back:
			finish();
			break;
		}
	}
}
