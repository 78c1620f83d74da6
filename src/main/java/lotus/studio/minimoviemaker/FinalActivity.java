package lotus.studio.minimoviemaker;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

import lotus.studio.util.ImageUtils;

/**
 * Shows the finished video named by the "path" extra. It plays in a square, looping view, with
 * save, share and rate actions.
 */
public class FinalActivity extends Activity implements View.OnClickListener {
	VideoView videoView;
	ImageView playPauseView;
	String videoPath;
	InterstitialAd interstitialAd;

	/**
	 * Ads are set up only when online. Offline, the banner is hidden and interstitialAd stays
	 * null, which the null check in showAdThenFinish relies on.
	 */
	private void setupAds() {
		if (ImageUtils.isOnline(this)) {
			AdView adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

			// Set your ads listener here.
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// A new ad is loaded here so the next save has one ready. The saved toast
					// comes after the ad closes, not before it shows.
					loadInterstitialAd();
					showSavedToast();
				}
			});
			loadInterstitialAd();
		} else {
			findViewById(R.id.adView).setVisibility(View.GONE);
		}
	}

	private void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Both branches end in the saved toast. When the ad shows, the toast is deferred to
	 * onAdClosed.
	 */
	private void showAdThenFinish() {
		if (interstitialAd != null && interstitialAd.isLoaded() && ImageUtils.isOnline(this)) {
			interstitialAd.show();
		} else {
			showSavedToast();
		}
	}

	private void showSavedToast() {
		Toast.makeText(this, "Video Saved to : " + videoPath, Toast.LENGTH_SHORT)
				.show();
	}

	public void shareVideo() {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(
				Intent.EXTRA_SUBJECT,
				"Created by :"
						+ getResources().getString(R.string.app_name));
		// The video is shared as a file URI of videoPath with type video/mp4.
		shareIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(videoPath)));
		shareIntent.setType("video/mp4");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(shareIntent, "send"));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_save:
			if (ImageUtils.isOnline(this))
				showAdThenFinish();
			else 
				showSavedToast();
			break;
		case R.id.btn_share:
			shareVideo();

			break;
		case R.id.btn_rate:
			// This tries the store app's market scheme first. If no app handles it, the web store
			// page opens instead.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
			}
			break;
		case R.id.img_play_pause:
			if (videoView.isPlaying()) {
				playPauseView.setImageResource(R.drawable.play);
				videoView.pause();
			} else {
				playPauseView.setImageResource(R.drawable.pause);
				// Resumes where the video was paused.
				videoView.start();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_final);
		videoView = (VideoView) findViewById(R.id.videoview);
		playPauseView = (ImageView) findViewById(R.id.img_play_pause);
		playPauseView.setOnClickListener(this);
		videoPath = getIntent().getStringExtra("path");
		videoView.setVideoURI(Uri.parse(videoPath));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// Looping is set once the media is prepared, so the preview repeats until paused.
				mediaPlayer.setLooping(true);
			}
		});
		DisplayMetrics displayMetric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetric);
		ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
		// Height is set to the screen width, which makes the view square. A 1080 px wide screen
		// gives 1080x1080.
		layoutParams.width = displayMetric.widthPixels;
		layoutParams.height = displayMetric.widthPixels;
		videoView.setLayoutParams(layoutParams);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_rate).setOnClickListener(this);
		setupAds();
	}
}
