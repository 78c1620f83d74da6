package lotus.studio.minimoviemaker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ads.model.AppInfo;
import com.ads.model.FeaturedApp;
import com.ads.loader.AppLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.ArrayList;
import java.util.Random;

import lotus.studio.Gallery.MuiltPhotoSelectActivity;
import lotus.studio.util.ImageUtils;

/**
 * Home screen. It opens photo selection or saved work, rotates a promoted app, and shows an exit
 * dialog that lists apps.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	Dialog aboutDialog;
	/**
	 * Static, so all instances share it. It stays null until the loader's featured callback sets
	 * it.
	 */
	public static ArrayList<FeaturedApp> featuredApps = null;
	ArrayList<AppInfo> appInfos = null;
	Dialog exitDialog;
	/**
	 * Chosen at random when the list loads. Each run of the rotation task moves it to the next
	 * entry, wrapping at the end, and draws that entry.
	 */
	int currentIndex = 0;
	int rotateDelayMs = 3000;
	int rotationCount = 0;
	Random random = new Random();
	AppLoader appLoader;
	Handler handler = new Handler();
	ImageView iconImage;
	ImageView bannerImage;
	TextView nameText, shortDescText, installButton;
	// Refreshes the promoted app view; slows down after the fifth run.
	final Runnable rotateTask = new Runnable() {
		@Override
		public void run() {
			// The task is first posted only after a non-empty list arrives, so appInfos is set by
			// then.
			if (appInfos.size() > 0) {
				rotationCount++;
				// The first five runs fire 3000 ms apart, at 3, 6, 9, 12 and 15 s. From the fifth
				// run on, the delay is 10000 ms, so the next run is at 25 s.
				if (rotationCount == 5) {
					rotateDelayMs = 10000;
				}
				currentIndex = (currentIndex + 1) % appInfos.size();
				updateAppView();
			}
			// This reposts every time, even with an empty list, so the loop keeps running until
			// onDestroy.
			handler.postDelayed(this, rotateDelayMs);
		}
	};
	/**
	 * Backs the exit dialog grid. It reads the appInfos field directly on each call, so a list the
	 * loader replaces shows on the next getView.
	 */
	public class AdAppAdapter extends BaseAdapter {
		Context context;

		AdAppAdapter(Context activity) {
			this.context = activity;
		}

		public AppInfo getAppInfo(int position) {
			return appInfos.get(position);
		}

		@Override
		public int getCount() {
			return appInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return getAppInfo(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dialog_exit_ad_single_item, null);
			final AppInfo appInfo = getAppInfo(position);
			final LinearLayout appContainer = (LinearLayout) view
					.findViewById(R.id.ll_app_item);
			final TextView nameText = (TextView) view
					.findViewById(R.id.txt_name);
			final TextView shortDescText = (TextView) view
					.findViewById(R.id.txt_dec);

			final ImageView iconImage = (ImageView) view.findViewById(R.id.img_icon);

			final String iconUrl = "http://adserver.example/APICall/GetImageData.aspx?ImageName="
					+ appInfo.getIconName() + "&Type=Exit";
			Picasso.with(MainActivity.this).load(iconUrl)
					.into(new Target() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
							if (bitmap != null) {
								Bitmap iconBitmap = ImageUtils.scaleBitmap(
										bitmap, MainActivity.this, 1080);
								iconImage.setImageBitmap(iconBitmap);
							}
						}

						@Override
						public void onBitmapFailed(Drawable errorDrawable) {

						}

						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {

						}
					});

			nameText.setText(appInfo.getName());
			shortDescText.setText(appInfo.getShortDesc());
			// The position is stored as the tag, and the click handler parses it back to find the
			// entry.
			appContainer.setTag(position);

			appContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int appPosition = Integer.parseInt(v.getTag()
							.toString());
					String id = appInfos.get(appPosition).getId();

					// The click is logged with this app's id, the entry id and the "Exit" source
					// before the store opens.
					appLoader.logClick(
							MainActivity.this.getResources().getString(
									R.string.las_app_id), id, "Exit");
					String packageName = appInfos.get(appPosition)
							.getPackage();
					try {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + packageName)));
					} catch (android.content.ActivityNotFoundException anfe) {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id="
										+ packageName)));
					}
				}
			});

			return view;
		}
	}
	TextView policyText;

	InterstitialAd interstitialAd;

	int selectedMode = 0;

	/**
	 * Shares this app's store page as plain text under the given subject.
	 */
	private void shareApp(String header) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, header);
		shareIntent.putExtra(
				Intent.EXTRA_TEXT,
				"http://play.google.com/store/apps/details?id="
						+ getPackageName());
		shareIntent.setType("text/plain");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(shareIntent, "send"));
	}

	/**
	 * On a non-empty list, this shows the promo area, picks a random start and schedules the first
	 * rotation after rotateDelayMs. A null or empty list is still stored in appInfos, but nothing
	 * is scheduled.
	 */
	private void loadAppList() {
		appLoader = new AppLoader(this, new AppLoader.AppLoaderListener() {

			@Override
			public void onAppsLoaded(String json, final ArrayList<AppInfo> list) {
				appInfos = list;
				if (list != null && list.size() > 0) {
					findViewById(R.id.rl_ads).setVisibility(View.VISIBLE);
					currentIndex = random.nextInt(appInfos.size());
					handler.postDelayed(rotateTask, rotateDelayMs);

				}
			}

			@Override
			public void onFeaturedLoaded(String json, final ArrayList<FeaturedApp> list,
					String url) {
				featuredApps = list;
			}

			@Override
			public void onLoadFinished(boolean hasFeatured) {

			}
		});
		appLoader.fetchAds(getResources().getString(R.string.las_app_id));
		appLoader.fetchFeatured(getResources().getString(R.string.las_app_id));
	}

	/**
	 * A fullscreen dialog that outside touches can't dismiss. OK closes the activity, and the app
	 * grid shows only when appInfos has entries.
	 */
	private void showExitDialog() {
		exitDialog = new Dialog(this,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setCanceledOnTouchOutside(false);
		exitDialog.setContentView(R.layout.dialog_exit);
		exitDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		Window dialogWindow = exitDialog.getWindow();
		TextView okButton = (TextView) dialogWindow.findViewById(R.id.txt_ok);
		TextView noButton = (TextView) dialogWindow.findViewById(R.id.txt_no);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				finish();
			}
		});
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});
		GridView adListView = (GridView) dialogWindow.findViewById(R.id.lv_app);
		if (appInfos != null && appInfos.size() > 0) {
			dialogWindow.findViewById(R.id.ll_ad_list).setVisibility(
					View.VISIBLE);
			adListView.setAdapter(new AdAppAdapter(this));
		}

		exitDialog.show();
	}

	/**
	 * currentIndex must be a valid index into appInfos. The banner, icon, name and description all
	 * come from that one entry.
	 */
	private void updateAppView() {
		String bannerUrl = "http://adserver.example/APICall/GetImageData.aspx?ImageName="
				+ appInfos.get(currentIndex).getBannerName() + "&Type=Exit";
		Picasso.with(this).load(bannerUrl)
				.into(new Target() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
						if (bitmap != null) {
							Bitmap bannerBitmap = ImageUtils.scaleBitmap(
									bitmap, MainActivity.this, 720);
							bannerImage.setImageBitmap(bannerBitmap);
						}
					}

					@Override
					public void onBitmapFailed(Drawable errorDrawable) {

					}

					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {

					}
				});
		String iconUrl = "http://adserver.example/APICall/GetImageData.aspx?ImageName="
				+ appInfos.get(currentIndex).getIconName() + "&Type=Exit";
		Picasso.with(this).load(iconUrl).into(new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
					if (bitmap != null) {
						Bitmap iconBitmap = ImageUtils.scaleBitmap(
								bitmap, MainActivity.this, 1620);
						iconImage.setImageBitmap(iconBitmap);
					}
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {

				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {

				}
			});
		nameText.setText(appInfos.get(currentIndex).getName());
		shortDescText.setText(appInfos.get(currentIndex).getShortDesc());
	}
	private void setupRatingDialog() {
		AppRate.with(this).setInstallDays(0).setLaunchTimes(2)
				.setRemindInterval(2).setShowLaterButton(false)
				.setOnClickButtonListener(new OnClickButtonListener() {
					@Override
					public void onClickButton(int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							try {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id="
												+ getPackageName())));
							} catch (android.content.ActivityNotFoundException anfe) {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://play.google.com/store/apps/details?id="
												+ getPackageName())));
							}
						}
					}
				}).monitor();

		AppRate.showRateDialogIfMeetsConditions(this);
	}
	/**
	 * Requires interstitialAd to be non-null. It is only called from the online branch of
	 * setupAdMob and from onAdClosed.
	 */
	private void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);

	}

	/**
	 * When the ad shows, navigation happens later in onAdClosed, which reads selectedMode. That
	 * field must be set before this call.
	 */
	private void showAdThenOpen() {
		if (interstitialAd != null && interstitialAd.isLoaded() && ImageUtils.isOnline(this)) {
			interstitialAd.show();
		} else {
			openSelectedScreen();
		}
	}

	private void setupAdMob() {
		if (ImageUtils.isOnline(this)) {
			NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

			// Set your ads listener here.
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// A new ad is loaded before opening the screen, so the next tap can show one.
					loadInterstitialAd();
					openSelectedScreen();
				}
			});
			loadInterstitialAd();
		} else {
			findViewById(R.id.adView).setVisibility(View.GONE);
		}
	}

	/**
	 * 0 opens photo selection and 1 opens saved work. Any other value does nothing.
	 */
	private void openSelectedScreen() {
		if (selectedMode == 0) {
			startActivity(new Intent(this, MuiltPhotoSelectActivity.class));
		} else if (selectedMode == 1) {
			startActivity(new Intent(this, MyWorkActivity.class));
		}
	}

	public void showAboutDialog() {
		aboutDialog = new Dialog(this);
		aboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		aboutDialog.setContentView(R.layout.dialog_about_us);
		TextView okayBtn = (TextView) aboutDialog
				.findViewById(R.id.txt_dialog_ok);
		TextView versionTxt = (TextView) aboutDialog
				.findViewById(R.id.txt_version);
		versionTxt.setText("V " + ImageUtils.getVersionName(this));
		okayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aboutDialog.dismiss();
			}
		});
		aboutDialog.show();
	}

	/**
	 * Back always opens the exit dialog instead of closing; only its OK button finishes.
	 */
	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting:
			PopupMenu popup = new PopupMenu(getApplicationContext(), v);
			MenuInflater popupInflator = popup.getMenuInflater();
			popupInflator.inflate(R.menu.pop_up_menu, popup.getMenu());
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					case R.id.share:
						shareApp("Let's try : ");
						break;
					case R.id.about_us:
						showAboutDialog();
						break;
					}
					return false;
				}
			});
			popup.show();
			break;
		case R.id.btn_rate:
			try {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + getPackageName())));
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ getPackageName())));
			}
			break;
			
		case R.id.btn_photo_frame:
			// Set before the ad is shown, because the ad-closed callback uses it to pick the
			// screen.
			selectedMode = 0;
			if (ImageUtils.isOnline(this))
				showAdThenOpen();
			else
				openSelectedScreen();
			break;
		case R.id.btn_my_work:
			selectedMode = 1;
			if (ImageUtils.isOnline(this))
				showAdThenOpen();
			else
				openSelectedScreen();
			break;
		case R.id.txt_pricy_policy:
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://privacy-policy.example")));
			break;
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViewById(R.id.btn_my_work).setOnClickListener(this);
		findViewById(R.id.btn_photo_frame).setOnClickListener(this);
		findViewById(R.id.btn_setting).setOnClickListener(this);
		findViewById(R.id.btn_rate).setOnClickListener(this);

		policyText = (TextView) findViewById(R.id.txt_pricy_policy);
		String policy = policyText.getText().toString();
		SpannableString policyString = new SpannableString(policy);
		// Underlines the whole text, from index 0 to its length.
		policyString.setSpan(new UnderlineSpan(), 0, policy.length(), 0);
		policyText.setText(policyString);
		policyText.setOnClickListener(this);
		setupRatingDialog();
		setupAdMob();
		// These views must be bound before loadAppList, because its callback starts the rotation
		// that fills them.
		iconImage = (ImageView) findViewById(R.id.img_icon);
		bannerImage = (ImageView) findViewById(R.id.img_banner);
		nameText = (TextView) findViewById(R.id.txt_name);
		shortDescText = (TextView) findViewById(R.id.txt_short_desc);
		installButton = (TextView) findViewById(R.id.img_install);
		installButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the entry shown in the promo area. This needs appInfos loaded and
				// currentIndex valid.
				String id = appInfos.get(currentIndex).getId();
				appLoader.logClick(
						getResources().getString(R.string.las_app_id), id,
						"Exit");
				String packageName = appInfos.get(currentIndex).getPackage();
				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + packageName)));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ packageName)));
				}
			}
		});

		loadAppList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The rotation reposts itself, so it is stopped with the screen.
		handler.removeCallbacks(rotateTask);
	}
}
