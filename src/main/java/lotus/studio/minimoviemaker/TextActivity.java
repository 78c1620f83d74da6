/*
 * Lets the user type text and choose its font, text color, shadow color, shadow distance and
 * opacity, all shown live on a preview TextView. On done, the preview is drawn into a bitmap and
 * saved through ImageUtils, and the style is stored in AppData.tags under a tag. An incoming "tag"
 * extra selects an existing TextStyle to edit: its fields seed the state in onCreate, and saving
 * then updates that entry instead of adding a new one. Each control writes a field and then calls
 * applyTextStyle, which pushes the fields to the preview. Every exit returns result code 2 with an
 * "isSave" flag; a save also returns the image path and the tag.
 */
package lotus.studio.minimoviemaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

import lotus.studio.util.AppData;
import lotus.studio.util.ImageUtils;

public class TextActivity extends Activity implements View.OnClickListener {
	/**
	 * shadowDistance is the shadow's x and y offset in pixels, taken straight from its seek bar.
	 * opacity is the bar's progress / 10, so progress 7 gives 0.7.
	 */
	float shadowDistance = 1, opacity = 1;
	/**
	 * The default shadow color is white with alpha 0, so no shadow shows until a shadow color is
	 * picked. fontIndex indexes AppData.fonts.
	 */
	int shadowColor = Color.argb(0, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE)), textColor = Color.WHITE, fontIndex = 0;
	EditText textInput;
	GridView fontGrid;

	GridView colorGrid, shadowColorGrid;
	SeekBar opacityBar, shadowDistanceBar;
	/**
	 * Text of the style being edited; stays empty for a new text.
	 */
	String initialText = "";
	TextColorAdapter textColorAdapter;
	ShadowColorAdapter shadowColorAdapter;
	TextView preview;
	/**
	 * Last tapped tab. It is null until the first tap, while the keyboard tab is marked selected
	 * from onCreate.
	 */
	View selectedTab = null;
	InputMethodManager imm;
	/**
	 * Tag of the TextStyle being edited, read from the intent; null or empty means a new text.
	 */
	String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_text);
		tag = getIntent().getStringExtra("tag");

		// The loop does not stop at a match, so if several entries share the tag, the last one's
		// values are used.
		if (tag != null && !tag.isEmpty()) {
			for (TextStyle style : AppData.tags) {
				if (tag.equals(style.tag)) {
					textColor = style.textColor;
					initialText = style.text;
					shadowColor = style.shadowColor;
					opacity = style.opacity;
					shadowDistance = style.shadowDistance;
					fontIndex = style.fontIndex;
				}
			}
		}

		textColorAdapter = new TextColorAdapter(this);
		shadowColorAdapter = new ShadowColorAdapter(this);
		preview = (TextView) findViewById(R.id.textview_preview);

		findViewById(R.id.text_back).setOnClickListener(this);
		findViewById(R.id.text_color).setOnClickListener(this);
		findViewById(R.id.text_done).setOnClickListener(this);
		findViewById(R.id.text_shadow).setOnClickListener(this);
		findViewById(R.id.text_keyboard).setOnClickListener(this);
		findViewById(R.id.text_keyboard).setSelected(true);
		findViewById(R.id.text_style).setOnClickListener(this);

		textInput = (EditText) findViewById(R.id.text_preview);
		fontGrid = (GridView) findViewById(R.id.text_grid);
		opacityBar = (SeekBar) findViewById(R.id.seekbar_opacity);
		shadowDistanceBar = (SeekBar) findViewById(R.id.seekbar_shadow_distance);
		colorGrid = (GridView) findViewById(R.id.grid_colors);
		shadowColorGrid = (GridView) findViewById(R.id.grid_shadow_colors);

		colorGrid.setAdapter(textColorAdapter);
		shadowColorGrid.setAdapter(shadowColorAdapter);
		textInput.setText(initialText);
		preview.setText(initialText);

		fontGrid.setAdapter(new FontAdapter(this));
		imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open, to match the keyboard tab that is selected above.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		// Applies the loaded or default style before any listener is attached, so the preview
		// matches the fields from the start.
		applyTextStyle();

		// Mirrors each edit into the preview; the preview, not the EditText, is what gets drawn
		// into the saved image.
		textInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				preview.setText(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				opacity = (float) progress / 10;
				applyTextStyle();
			}
		});
		shadowDistanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The progress value is used directly as a pixel offset for both axes.
				shadowDistance = progress;
				applyTextStyle();

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the color, shadow and font panels and shows the keyboard again.
		case R.id.text_keyboard:
			if (selectedTab != null) {
				selectedTab.setSelected(false);
			} else {
				findViewById(R.id.text_keyboard).setSelected(false);
			}
			v.setSelected(true);
			findViewById(R.id.rl_text_color).setVisibility(View.GONE);
			findViewById(R.id.rl_text_shadow).setVisibility(View.GONE);
			fontGrid.setVisibility(View.GONE);
			imm.showSoftInput(textInput, InputMethodManager.SHOW_FORCED);
			selectedTab = v;
			break;

		case R.id.text_style:
			// No tab is recorded before the first switch. In that case the keyboard tab, selected
			// in onCreate, is the one cleared. The tapped tab is selected last, so it stays
			// selected even when it was the one cleared.
			if (selectedTab != null) {
				selectedTab.setSelected(false);
			} else {
				findViewById(R.id.text_keyboard).setSelected(false);
			}
			v.setSelected(true);
			View styleFocus = getCurrentFocus();
			if (styleFocus != null) {
				imm.hideSoftInputFromWindow(styleFocus.getWindowToken(), 0);
			}
			findViewById(R.id.rl_text_color).setVisibility(View.GONE);
			findViewById(R.id.rl_text_shadow).setVisibility(View.GONE);
			fontGrid.setVisibility(View.VISIBLE);
			selectedTab = v;
			break;
		// Shows only the text color panel and hides the keyboard if a view has focus.
		case R.id.text_color:
			if (selectedTab != null) {
				selectedTab.setSelected(false);
			} else {
				findViewById(R.id.text_keyboard).setSelected(false);
			}
			v.setSelected(true);

			View colorFocus = getCurrentFocus();
			if (colorFocus != null) {
				imm.hideSoftInputFromWindow(colorFocus.getWindowToken(), 0);
			}
			findViewById(R.id.rl_text_color).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_text_shadow).setVisibility(View.GONE);
			fontGrid.setVisibility(View.GONE);
			selectedTab = v;
			break;
		// Shows only the shadow panel, which holds the shadow colors and the distance bar.
		case R.id.text_shadow:
			if (selectedTab != null) {
				selectedTab.setSelected(false);
			} else {
				findViewById(R.id.text_keyboard).setSelected(false);
			}
			v.setSelected(true);

			View shadowFocus = getCurrentFocus();
			if (shadowFocus != null) {
				imm.hideSoftInputFromWindow(shadowFocus.getWindowToken(), 0);
			}
			findViewById(R.id.rl_text_color).setVisibility(View.GONE);
			findViewById(R.id.rl_text_shadow).setVisibility(View.VISIBLE);
			fontGrid.setVisibility(View.GONE);
			selectedTab = v;
			break;
		// The text is trimmed, so input made only of spaces counts as empty and shows a toast
		// instead of saving.
		case R.id.text_done:
			View view = getCurrentFocus();
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			String text = textInput.getText().toString().trim();
			if (!text.equals("")) {
				saveText(AppData.fonts[fontIndex], text);
			} else {
				Toast.makeText(this, "Please, enter the text", Toast.LENGTH_SHORT).show();
			}
			break;
		// Returns result code 2 with isSave false and no image path.
		case R.id.text_back:
			View backFocus = getCurrentFocus();
			if (backFocus != null) {
				imm.hideSoftInputFromWindow(backFocus.getWindowToken(), 0);
			}
			Intent intent = new Intent();
			intent.putExtra("isSave", false);
			setResult(2, intent);
			finish();
			break;
		}
	}

	/**
	 * Gives the same result as the back button, but does not hide the keyboard.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("isSave", false);
		setResult(2, intent);
		finish();
	}

	/**
	 * Applies the selected font and style settings to preview
	 */
	private void applyTextStyle() {
		preview.setTextColor(textColor);
		preview.setAlpha(opacity);
		Typeface currentTypeface = Typeface.createFromAsset(getAssets(), AppData.fonts[fontIndex]);
		preview.setTypeface(currentTypeface);
		// The blur radius is fixed at 4, and the same distance is used for x and y, so distance 5
		// moves the shadow 5px right and 5px down.
		preview.setShadowLayer(4, shadowDistance, shadowDistance, shadowColor);
	}

	/**
	 * Shows one "Style" sample per entry of AppData.fonts, each drawn in its own typeface; tapping
	 * a sample sets fontIndex.
	 */
	public class FontAdapter extends BaseAdapter {
		Context context;

		public FontAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return AppData.fonts.length;
		}

		@Override
		public Object getItem(int posision) {
			return AppData.fonts[posision];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertview, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View gridview = inflater.inflate(R.layout.adapter_text_layout, null);
			TextView holder = (TextView) gridview.findViewById(R.id.grid_text);
			Typeface currentTypeface = Typeface.createFromAsset(context.getAssets(), AppData.fonts[pos]);
			holder.setTypeface(currentTypeface);
			holder.setText("Style");
			// The tag holds the cell's position so the click listener can read it back and index
			// AppData.fonts.
			holder.setTag(pos);
			holder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					fontIndex = Integer.parseInt(v.getTag().toString());
					applyTextStyle();
				}
			});
			return gridview;
		}
	}

	/**
	 * Shows one swatch per AppData.colors entry; tapping a swatch sets textColor from the position
	 * stored in its tag.
	 */
	public class TextColorAdapter extends BaseAdapter {
		Context context;

		public TextColorAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return AppData.colors.length;
		}

		@Override
		public Object getItem(int posision) {
			return AppData.colors[posision];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertview, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View gridview = inflater.inflate(R.layout.single_color_item, null);
			ImageView holder = (ImageView) gridview.findViewById(R.id.img_color_box);
			holder.setBackgroundColor(AppData.colors[pos]);
			holder.setTag(pos);
			holder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int i = Integer.parseInt(v.getTag().toString());
					textColor = AppData.colors[i];
					applyTextStyle();
				}
			});
			return gridview;
		}
	}

	/**
	 * Shows the same AppData.colors swatches, but a tap sets shadowColor instead.
	 */
	public class ShadowColorAdapter extends BaseAdapter {
		Context context;

		public ShadowColorAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return AppData.colors.length;
		}

		@Override
		public Object getItem(int posision) {
			return AppData.colors[posision];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertview, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View gridview = inflater.inflate(R.layout.single_color_item, null);
			ImageView holder = (ImageView) gridview.findViewById(R.id.img_color_box);
			holder.setBackgroundColor(AppData.colors[pos]);
			holder.setTag(pos);
			holder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int i = Integer.parseInt(v.getTag().toString());
					shadowColor = AppData.colors[i];
					applyTextStyle();
				}
			});
			return gridview;
		}
	}

	/**
	 * Renders the preview into a bitmap, saves it, records the style in AppData.tags, then
	 * finishes with the result.
	 */
	private void saveText(String textStyle, String textContent) {
		// getDimension converts the size in R.dimen.sp_40 to pixels, which is why the unit is
		// COMPLEX_UNIT_PX.
		preview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_40));// default textSize
		// The bitmap takes the preview's current width and height; ARGB_8888 keeps the areas
		// outside the text transparent.
		Bitmap bmp = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// View.draw leaves out the view's own alpha, so the opacity goes in through a layer.
		canvas.saveLayerAlpha(0, 0, bmp.getWidth(), bmp.getHeight(), (int) (preview.getAlpha() * 255), Canvas.ALL_SAVE_FLAG);
		preview.draw(canvas);
		// restore composites the layer into the bitmap at that alpha.
		canvas.restore();
		String savedPath = ImageUtils.saveBitmap(bmp, "text", this);
		TextStyle style = new TextStyle();
		style.textColor = textColor;
		style.text = textContent;
		style.shadowColor = shadowColor;
		style.opacity = opacity;
		style.shadowDistance = shadowDistance;
		style.fontIndex = fontIndex;
		// A new tag is "T" followed by a random number below 100000, such as T4821; it is only
		// kept when no tag came in.
		String resultTag = "T" + new Random().nextInt(100000);
		// New text adds one entry; an edit updates, in place, every entry that carries the tag.
		if (tag == null || tag.isEmpty()) {
			style.tag = resultTag;
			AppData.tags.add(style);
		} else {
			resultTag = tag;
			for (TextStyle savedStyle : AppData.tags) {
				if (tag.equals(savedStyle.tag)) {
					savedStyle.textColor = textColor;
					savedStyle.text = textContent;
					savedStyle.shadowColor = shadowColor;
					savedStyle.opacity = opacity;
					savedStyle.shadowDistance = shadowDistance;
					savedStyle.fontIndex = fontIndex;
				}
			}
		}

		// The caller receives the saved image path, isSave true, and the tag that identifies this
		// text's TextStyle in AppData.tags.
		Intent intent = new Intent();
		intent.putExtra("ImagePath", savedPath);
		intent.putExtra("isSave", true);
		intent.putExtra("tag", resultTag);
		setResult(2, intent);
		finish();
	}
}
