/*
 * Builds a slideshow video from the selected photos and lets the user dress it up first. onCreate
 * shows the first photo at once and starts LoadPhotosTask, which decodes every selected path into
 * AppData.loadedImages, then copies the bundled ffmpeg binary out of assets and makes it
 * executable. Clicks open the time, frame, filter and sticker panels and set the state that both
 * the preview and the export read: secondsPerImage, the frame and filter choices, musicPath and
 * the sticker views in stickerLayer. The preview ticker on handler cycles previewImage while
 * MusicPlayerHolder plays the track. ExportVideoTask then runs exportVideo off the main thread,
 * which merges each photo with the overlays into numbered temp images and feeds them to the
 * installed ffmpeg.
 */
package lotus.studio.minimoviemaker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import lotus.studio.PhotoView.StickerView;
import lotus.studio.sticker.StickerItem;
import lotus.studio.sticker.StickerPagerAdapter;
import lotus.studio.util.AppData;
import lotus.studio.util.ImageUtils;
import me.relex.circleindicator.CircleIndicator;

/**
 * Editing screen that turns the images in AppData.selectedImagePaths into a slideshow video. The user
 * sets seconds per image, a frame, a filter, stickers, text and music; a preview cycles the
 * images, and export renders them with ffmpeg.
 */
public class PhotoToVideoActivity extends FragmentActivity implements View.OnClickListener {


    LinearLayout stickerCategoryContainer;
    /**
     * Category label that currently has the selected background; when another label is tapped,
     * this one gets the normal background back.
     */
    TextView selectedStickerCategory;

    ViewPager viewPager;
    StickerPagerAdapter pagerAdapter;
    CircleIndicator indicator;
    /**
     * Pages of the sticker pager, one StickerItem per entry of the chosen AppData category array;
     * loadStickerCategory clears and refills it.
     */
    ArrayList<StickerItem> pageItems = new ArrayList<>();
    /**
     * Static, so every instance of the activity shares it; it is reset to the adapter's page count
     * each time the pager gets a new adapter.
     */
    public static int pageCount = 0;
    /**
     * Shared holder whose mediaPlayer field this screen creates, pauses, stops and releases; a
     * null mediaPlayer means no player is prepared.
     */
    private MusicPlayerHolder musicPlayer;
    /**
     * Null until onResume finds a track stored in AppData; when it is not null, exportVideo uses
     * the command that adds audio.
     */
    String musicPath;
    /**
     * Playback offset in milliseconds, saved when the preview is paused; 0 makes the next play
     * reset and prepare the player from musicPath again.
     */
    int musicPosition;

    /**
     * Asset names that installFfmpeg copies into the app's data folder, each under the same name.
     */
    String[] binaryNames = {"ffmpeg"};
    /**
     * Sticker views in drawing order, last on top; addStickerView and onBringToFront keep it in
     * step with stickerLayer's children.
     */
    private ArrayList<StickerView> stickerViews;


    FrameLayout mainFrame;
    /**
     * Made square in onCreate and passed to every sticker that is added, so each sticker covers
     * the whole editing frame.
     */
    ViewGroup.LayoutParams mainLayoutParams;

    /**
     * Holds the sticker views; exportVideo draws this layer once and lays that one bitmap over
     * every photo.
     */
    FrameLayout stickerLayer;


    File appFolder;

    ImageView previewImage;
    ImageView filterImage;
    ImageView frameImage;
    ImageView playPauseButton;
    TextView extraTimeText;
    /**
     * Last custom seconds-per-image value the time-slot dialog accepted; it stays 0 until the
     * dialog accepts one.
     */
    int extraTime;
    LinearLayout framesContainer;
    /**
     * Time option that is currently highlighted; it starts on txt_2 to match the default of 2
     * seconds.
     */
    TextView selectedTimeView;
    /**
     * Index into AppData.frames, read only while frameEnabled is true; the click handler never
     * stores 0 here, because row 0 turns the frame off.
     */
    int selectedFrameIndex;
    int selectedFilterIndex;

    LinearLayout filtersContainer;

    /**
     * Every decode in this screen uses these options; inSampleSize 2 halves both sides, so a
     * 4000x3000 photo decodes as 2000x1500.
     */
    BitmapFactory.Options decodeOptions;
    ProgressDialog loadingDialog;
    ProgressBar progressBar;

    Dialog timeSlotDialog;
    EditText customTimeInput;


    /**
     * Needs at least one entry in AppData.selectedImagePaths. The first is decoded right away as the
     * preview while LoadPhotosTask decodes all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_to_video);

        // Clears any music choice left from an earlier session so that onResume doesn't pick up an
        // old path.
        AppData.isMusicSelected = false;
        AppData.selectedMusicPath = null;
        musicPlayer = MusicPlayerHolder.getInstance();

        // Folder named after the app at the root of external storage, created when it is missing.
        appFolder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));

        if (!appFolder.exists())
            appFolder.mkdirs();

        stickerViews = new ArrayList<StickerView>();

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPurgeable = true;
        decodeOptions.inSampleSize = 2;


        mainFrame = (FrameLayout) findViewById(R.id.fl_main);
        mainLayoutParams = mainFrame.getLayoutParams();
        // The screen width is used for both sides, so the editing frame is a square as wide as the
        // screen.
        mainLayoutParams.width = ImageUtils.getScreenWidth(this);
        mainLayoutParams.height = ImageUtils.getScreenWidth(this);

        mainFrame.setLayoutParams(mainLayoutParams);
        mainFrame.setOnClickListener(this);


        stickerLayer = (FrameLayout) findViewById(R.id.fl_stickerview);

        // Modal and not cancelable; LoadPhotosTask dismisses it once every photo is decoded, so no
        // editing starts before then.
        loadingDialog = ProgressDialog.show(this, "", "Please wait...", true);
        loadingDialog.setCancelable(false);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        previewImage = (ImageView) findViewById(R.id.img_preview);
        filterImage = (ImageView) findViewById(R.id.img_overlay);
        frameImage = (ImageView) findViewById(R.id.img_frame);

        playPauseButton = (ImageView) findViewById(R.id.btn_play_pause);


        // Reads index 0 directly, so the list must not be empty; this photo is decoded on the main
        // thread so the preview has something to show before the task ends.
        File firstFile = new File(AppData.selectedImagePaths.get(0));
        Bitmap bitmap = BitmapFactory.decodeFile(firstFile.getAbsolutePath(), decodeOptions);

        previewImage.setImageBitmap(ImageUtils.scaleToPreview(bitmap, this, this));

        // The dialog has to be handed over before execute, because onPostExecute dismisses only
        // the dialog the task holds.
        loadTask.setProgressDialog(loadingDialog);
        loadTask.execute();


        playPauseButton.setOnClickListener(this);

        findViewById(R.id.btn_video_maker_back).setOnClickListener(this);
        findViewById(R.id.btn_effects).setOnClickListener(this);
        findViewById(R.id.btn_frames).setOnClickListener(this);
        findViewById(R.id.btn_time_slote).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        findViewById(R.id.btn_add_photos).setOnClickListener(this);
        findViewById(R.id.btn_stickers).setOnClickListener(this);
        findViewById(R.id.btn_music).setOnClickListener(this);
        findViewById(R.id.btn_texts).setOnClickListener(this);


        framesContainer = (LinearLayout) findViewById(R.id.ll_frames);
        findViewById(R.id.btn_close_frames).setOnClickListener(this);
        populateFrameList();

        filtersContainer = (LinearLayout) findViewById(R.id.ll_filters);
        findViewById(R.id.btn_close_filter).setOnClickListener(this);
        populateFilterList();


        findViewById(R.id.txt_manual).setOnClickListener(this);
        findViewById(R.id.txt_1).setOnClickListener(this);
        findViewById(R.id.txt_2).setOnClickListener(this);
        findViewById(R.id.txt_3).setOnClickListener(this);
        findViewById(R.id.txt_4).setOnClickListener(this);
        extraTimeText = (TextView) findViewById(R.id.txt_extra);
        extraTimeText.setOnClickListener(this);

        selectedTimeView = (TextView) findViewById(R.id.txt_2);

        findViewById(R.id.btn_close_timeslot).setOnClickListener(this);

        stickerCategoryContainer = (LinearLayout) findViewById(R.id.ll_sticker_type);
        findViewById(R.id.btn_close_sticker).setOnClickListener(this);
        populateStickerCategories();


        viewPager = (ViewPager) findViewById(R.id.viewPagger);
        indicator = (CircleIndicator) findViewById(R.id.circularindicator);

        // Fills the pager with the first category, which is the one populateStickerCategories
        // highlights.
        for (int i = 0; i < AppData.categoryStickers0.length; i++) {

            StickerItem objItem = new StickerItem();

            objItem.setStickers(AppData.categoryStickers0[i]);
            pageItems.add(objItem);

        }

        pagerAdapter = new StickerPagerAdapter(getSupportFragmentManager(), pageItems, getResources());

        // Keeps up to four pages alive on each side of the current one.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);

        indicator.setViewPager(viewPager);

        pageCount = pagerAdapter.getPageCount();

    }

    /**
     * Seconds each photo stays on screen; the preview ticker uses it, and ffmpeg gets it as the
     * input framerate 1/N, so 3 gives -framerate 1/3 and one photo every three seconds.
     */
    int secondsPerImage = 2;


    /**
     * Asks for a custom number of seconds per image. A whole number of at least 1 becomes
     * secondsPerImage at once and is also kept in extraTime for the txt_extra option, which is
     * then shown.
     */
    public void showTimeSlotDialog() {
        // A new dialog is built on each call, so the field always refers to the one opened last.
        timeSlotDialog = new Dialog(this, R.style.Theme_Dialog);
        timeSlotDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        timeSlotDialog.setContentView(R.layout.dialog_time_slot);

        customTimeInput = (EditText) timeSlotDialog.findViewById(R.id.edt_txt_new_playlist);

        TextView cancel = (TextView) timeSlotDialog.findViewById(R.id.txt_new_playlist_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeSlotDialog.dismiss();
            }
        });

        TextView ok = (TextView) timeSlotDialog.findViewById(R.id.txt_new_playlist_create);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Empty text, text that isn't a number, and numbers too large for an int all
                    // throw NumberFormatException, which is caught below.
                    int seconds = Integer.parseInt(customTimeInput.getText().toString());
                    if (seconds < 1) {
                        // keep the dialog open: 0 would give ffmpeg a framerate of "1/0"
                        return;
                    }
                    secondsPerImage = seconds;
                } catch (NumberFormatException e) {
                    // keep the dialog open until a valid number is entered
                    return;
                }
                // Reached only with a value of at least 1, so once the txt_extra option is shown
                // it never offers less than one second.
                extraTime = secondsPerImage;
                extraTimeText.setText(extraTime + "");

                findViewById(R.id.ll_extra_time).setVisibility(View.VISIBLE);

                timeSlotDialog.dismiss();
            }
        });

        timeSlotDialog.show();
    }

    /**
     * Decodes and scales every selected photo on a worker thread, then dismisses the loading
     * dialog and installs ffmpeg on the main thread.
     */
    private class LoadPhotosTask extends AsyncTask<Void, Integer, Integer> {


        ProgressDialog progressDialog;


        @Override
        protected Integer doInBackground(Void... voids) {

            // Each photo is decoded with the shared decodeOptions, so it is already halved before
            // scaleToPreview runs.
            for (int i = 0; i < AppData.selectedImagePaths.size(); i++) {
                File f = new File(AppData.selectedImagePaths.get(i));
                Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), decodeOptions);

                bitmap = ImageUtils.scaleToPreview(bitmap, PhotoToVideoActivity.this, PhotoToVideoActivity.this);

                ImageItem item = new ImageItem();
                item.bitmap = bitmap;
                item.path = AppData.selectedImagePaths.get(i);

                // Appended, not replaced; entries keep the order of AppData.selectedImagePaths.
                AppData.loadedImages.add(item);
            }

            // The result isn't used; onPostExecute only needs the loop to have ended.
            return null;
        }

        /**
         * Has to be called before execute so that onPostExecute has a dialog to dismiss.
         */
        public void setProgressDialog(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Runs on the main thread right after loading; the modal dialog has only just closed,
            // so the binary is in place before the done button can be handled.
            installFfmpeg();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            if (progressDialog != null) {
                progressDialog.setProgress(values[0]);
            }
        }
    }

    /**
     * Created once per activity instance; an AsyncTask can run only once, and onCreate's single
     * execute is its one use.
     */
    LoadPhotosTask loadTask = new LoadPhotosTask();


    /**
     * Moves edit mode to the given sticker; the previous sticker leaves edit mode first, so edit
     * mode passes from one sticker to the next.
     */
    private void setEditedView(StickerView view) {

        if (editingView != null) {
            editingView.setInEdit(false);
        }
        editingView = view;
        editingView.setInEdit(true);
    }


    // Copies the bundled ffmpeg binary into the app's data folder and makes it executable.
    private void installFfmpeg() {
        for (int i = 0; i < binaryNames.length; i++) {
            try {
                InputStream myInput = getAssets().open(binaryNames[i]);
                // Written to the app's private data folder, the same path both command builders
                // use to run ffmpeg.
                String outFileName = "/data/data/" + getPackageName() + "/" + binaryNames[i];
                // A failed copy is only logged, and the chmod below runs anyway.
                FileSaver fileSaver = new FileSaver(myInput, outFileName);
                fileSaver.save();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Process p;

        try {
            // Mode 755 lets the binary be run; if it isn't executable, ProcessBuilder.start in
            // exportVideo throws IOException, and exportVideo reports that with a toast.
            String[] args = {"/system/bin/chmod", "755", "/data/data/" + getPackageName() + "/ffmpeg"};
            p = new ProcessBuilder(args).start();
            try {
                // Waits for chmod to exit so the mode is set before this method returns.
                p.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            p.destroy();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders every loaded image with the chosen overlays to temp files, encodes them with the
     * installed ffmpeg, then opens FinalActivity with the output path and closes this screen. When
     * ffmpeg can't run or fails, the editor stays open and says so.
     */
    private void exportVideo() {

        // Draws the sticker layer at the main frame's size once; every photo gets this same
        // sticker bitmap.
        Bitmap bitmap = Bitmap.createBitmap(mainFrame.getWidth(), mainFrame.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        stickerLayer.draw(canvas);

        Bitmap frameBitmap = null;
        Bitmap effectBitmap = null;
        // Frame and filter bitmaps stay null when they are turned off, and mergeLayers then
        // receives null for that layer.
        if (frameEnabled) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), AppData.frames[selectedFrameIndex]);
            frameBitmap = ImageUtils.scaleToScreen(frameBitmap, this);
        }

        if (filterEnabled) {

            effectBitmap = BitmapFactory.decodeResource(getResources(), AppData.filters[selectedFilterIndex]);
            effectBitmap = ImageUtils.scaleToScreen(effectBitmap, this);
        }

        ImageUtils.prepareTempFolder(this);

        for (int i = 0; i < AppData.loadedImages.size(); i++) {
            Bitmap bmp = ImageUtils.mergeLayers(AppData.loadedImages.get(i).bitmap, effectBitmap, frameBitmap, bitmap);
            // Names come from the index padded to three digits: photo 0 becomes 000 and photo 12
            // becomes 012, so the files sort in list order.
            ImageUtils.saveTempImage(bmp, String.format("%03d", i), this);
        }


        Process process = null;

        try {

            String parentPath = ImageUtils.getTempFolderPath(this);


            // ffmpeg replaces the %3d in this pattern with a sequence number to read the numbered
            // temp images one after another.
            String path = parentPath + "/IMG_%3d.jpg";
            // The output name is one past the count getVideoCount reports; a count of 4 gives
            // VID_5.mp4.
            String output = ImageUtils.getVideoFolderPath(this) + "/VID_" + (ImageUtils.getVideoCount(this) + 1) + ".mp4";

            String[] command;

            // With a track the command adds the audio input and -shortest; without one it uses the
            // plain command.
            if (musicPath != null) {
                command = buildFfmpegCommandWithAudio(path, output);
            } else {
                command = buildFfmpegCommand(path, output);
            }


            // stderr is merged into stdout so that one reader drains all of ffmpeg's output;
            // output left unread can fill the pipe and stall the process.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();

            InputStream inputStream = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            String line = "";
            Log.e("Photo to video", "***Starting FFMPEG***");
            while ((line = reader.readLine()) != null) {
                Log.e("Photo to video", "***" + line + "***");
            }
            Log.e("Photo to video", "***Ending FFMPEG***");
            // waitFor runs only after the output ends; a non-zero exit code becomes an IOException
            // so it follows the same error path as a failed start.
            if (process.waitFor() != 0) {
                throw new IOException("ffmpeg exited with " + process.exitValue());
            }

            // Reached only on success; finish removes the editor, so going back from FinalActivity
            // doesn't return here.
            Intent intent = new Intent(PhotoToVideoActivity.this, FinalActivity.class);
            intent.putExtra("path", output);
            startActivity(intent);
            finish();

        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            // This method runs on ExportVideoTask's worker thread, so the toast is posted to the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PhotoToVideoActivity.this, "Sorry, the video could not be made", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // The process is destroyed on both paths, once its output has been read or the error has
        // been handled.
        if (process != null) {
            process.destroy();
        }

    }

    /**
     * Builds the ffmpeg arguments with the music track as a second input. Each photo lasts
     * secondsPerImage seconds (input framerate 1/N); the output is H.264 in yuv420p at 30 fps,
     * scaled to 320x320, and -shortest ends the file when either stream runs out. Example: 5
     * photos at 2 seconds make 10 seconds of video, cut shorter if the track is shorter.
     */
    public String[] buildFfmpegCommandWithAudio(String imagePattern, String outputPath) {
        return new String[]{"/data/data/" + getPackageName() + "/ffmpeg", "-framerate", "1/" + secondsPerImage, "-i", imagePattern, "-i", musicPath, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-r", "30", "-vf", "scale=320:320", "-strict", "-2", "-shortest", outputPath};
    }

    /**
     * Same timing as the audio variant, but codec, pixel format and size are left to ffmpeg's
     * defaults. Both builders expect secondsPerImage above zero, which the time-slot dialog
     * ensures.
     */
    public String[] buildFfmpegCommand(String imagePattern, String outputPath) {
        return new String[]{"/data/data/" + getPackageName() + "/ffmpeg", "-framerate", "1/" + secondsPerImage, "-i", imagePattern, outputPath};
    }


    /**
     * Replaces the pager contents with category 0 to 4, one page per entry of the matching AppData
     * array; any other index leaves pageItems as it was, but the adapter is still rebuilt.
     */
    public void loadStickerCategory(int index) {

        switch (index) {
            case 0:
                pageItems.clear();
                for (int i = 0; i < AppData.categoryStickers0.length; i++) {

                    StickerItem objItem = new StickerItem();

                    objItem.setStickers(AppData.categoryStickers0[i]);
                    pageItems.add(objItem);

                }
                break;

            case 1:
                pageItems.clear();
                for (int i = 0; i < AppData.categoryStickers1.length; i++) {

                    StickerItem objItem = new StickerItem();

                    objItem.setStickers(AppData.categoryStickers1[i]);
                    pageItems.add(objItem);

                }
                break;

            case 2:
                pageItems.clear();
                for (int i = 0; i < AppData.categoryStickers2.length; i++) {

                    StickerItem objItem = new StickerItem();

                    objItem.setStickers(AppData.categoryStickers2[i]);
                    pageItems.add(objItem);

                }
                break;

            case 3:
                pageItems.clear();
                for (int i = 0; i < AppData.categoryStickers3.length; i++) {

                    StickerItem objItem = new StickerItem();

                    objItem.setStickers(AppData.categoryStickers3[i]);
                    pageItems.add(objItem);

                }
                break;

            case 4:
                pageItems.clear();
                for (int i = 0; i < AppData.categoryStickers4.length; i++) {

                    StickerItem objItem = new StickerItem();

                    objItem.setStickers(AppData.categoryStickers4[i]);
                    pageItems.add(objItem);

                }
                break;


        }

        // A new adapter is set rather than updating the old one, and the indicator is bound again
        // so its dots match the new page count.
        pagerAdapter = new StickerPagerAdapter(getSupportFragmentManager(), pageItems, getResources());

        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);

        indicator.setViewPager(viewPager);

        pageCount = pagerAdapter.getPageCount();

    }

    /**
     * Created along with the activity on the main thread, so slideshowTicker runs on the UI thread
     * and may set the preview image.
     */
    Handler handler = new Handler();
    Runnable slideshowTicker;
    /**
     * The ticker checks the clock every 100 ms; the one-second test inside it decides when a
     * second is counted.
     */
    int frameDelay = 100;

    /**
     * Time of the last counted second; pressing play resets it so counting starts from the press.
     */
    long lastTickTime;

    {
        // Advances the preview to the next image every secondsPerImage seconds.
        slideshowTicker = new Runnable() {

            @Override
            public void run() {

                long currentTime = System.currentTimeMillis();

                // A second is counted only when more than 1000 ms have passed since the last one,
                // so with 100 ms polling it is counted on the first run after that mark.
                if (currentTime - lastTickTime > 1000) {

                    frameCounter++;
                    // With secondsPerImage 3, the counter goes 1, 2, 3 and the photo changes on
                    // the third counted second; the counter then restarts at 0.
                    if (frameCounter >= secondsPerImage) {
                        currentImageIndex++;
                        // Wraps back to the first photo so the preview loops.
                        if (currentImageIndex >= AppData.loadedImages.size()) {
                            currentImageIndex = 0;
                        }
                        if (AppData.loadedImages.get(currentImageIndex) != null) {
                            previewImage.setImageBitmap(AppData.loadedImages.get(currentImageIndex).bitmap);
                        }

                        frameCounter = 0;
                    }

                    lastTickTime = currentTime;
                }


                // The ticker posts itself again; only removeCallbacks (on pause, export, back
                // without saving) or removeCallbacksAndMessages in onPause stops the loop.
                handler.postDelayed(this, frameDelay);
            }

        };
    }

    private boolean playbackReady = false;
    /**
     * Kept across pauses, so pressing play again continues from the photo on screen.
     */
    int currentImageIndex = 0;
    int frameCounter = 0;
    /**
     * True while the ticker runs; onPause sets it to false so the next press starts playback
     * again.
     */
    boolean isPlayingPreview = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {


            case R.id.btn_video_maker_back:
                // The shared player is stopped and released only while it is playing; a paused
                // player stays until onDestroy releases it.
                if (musicPlayer.mediaPlayer != null && musicPlayer.mediaPlayer.isPlaying()) {
                    musicPlayer.mediaPlayer.stop();
                    musicPlayer.mediaPlayer.release();
                    musicPlayer.mediaPlayer = null;
                }

                finish();
                break;

            case R.id.btn_play_pause:
                if (isPlayingPreview) {

                    // Music is paused only when this screen has a track and AppData still marks
                    // music as selected.
                    if (musicPath != null && AppData.isMusicSelected) {
                        if (musicPlayer.mediaPlayer != null && musicPlayer.mediaPlayer.isPlaying()) {
                            musicPlayer.mediaPlayer.pause();
                            // Saves the position so the next play resumes the track where it
                            // stopped.
                            musicPosition = musicPlayer.mediaPlayer.getCurrentPosition();
                        }
                    }

                    isPlayingPreview = false;
                    handler.removeCallbacks(slideshowTicker);
                    playPauseButton.setImageResource(R.drawable.play);
                } else {
                    if (musicPath != null && AppData.isMusicSelected) {

                        try {
                            // The first play creates a player and prepares it from the path;
                            // prepare runs on the main thread, and an IOException from an
                            // unreadable file is only logged while the slideshow still starts.
                            if (musicPlayer.mediaPlayer == null) {
                                musicPlayer.mediaPlayer = new MediaPlayer();
                                musicPlayer.mediaPlayer.reset();
                                musicPlayer.mediaPlayer.setDataSource(musicPath);
                                musicPlayer.mediaPlayer.prepare();
                                musicPlayer.mediaPlayer.start();
                            } else {

                                // A saved position resumes the existing player; 0 means a new
                                // track or nothing saved, so the player is reset and prepared
                                // again from musicPath.
                                if (musicPosition != 0) {
                                    musicPlayer.mediaPlayer.seekTo(musicPosition);
                                    musicPlayer.mediaPlayer.start();

                                } else {
                                    musicPlayer.mediaPlayer.reset();
                                    musicPlayer.mediaPlayer.setDataSource(musicPath);
                                    musicPlayer.mediaPlayer.prepare();
                                    musicPlayer.mediaPlayer.start();
                                }
                            }


                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    isPlayingPreview = true;
                    // Resetting the clock and the counter keeps the photo on screen for a full
                    // secondsPerImage after play is pressed.
                    lastTickTime = System.currentTimeMillis();
                    frameCounter = 0;
                    handler.postDelayed(slideshowTicker, frameDelay);
                    playPauseButton.setImageResource(R.drawable.pause);
                }
                break;

            case R.id.btn_add_photos:
                startActivity(new Intent(this, ReArrangePositionActivity.class));
                break;

            case R.id.btn_music:
                // Pauses music before the music chooser opens over this screen.
                if (musicPlayer.mediaPlayer != null && musicPlayer.mediaPlayer.isPlaying()) {

                    musicPlayer.mediaPlayer.pause();
                }
                startActivity(new Intent(this, ChooseMusicActivity.class));
                break;

            case R.id.btn_time_slote:

                // Each panel button hides the other three panels and then toggles its own, so
                // opening one panel closes the rest.
                findViewById(R.id.include_stickers).setVisibility(View.GONE);
                findViewById(R.id.include_frame).setVisibility(View.GONE);
                findViewById(R.id.include_filters).setVisibility(View.GONE);

                if (findViewById(R.id.include_time).getVisibility() == View.GONE) {
                    findViewById(R.id.include_time).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.include_time).setVisibility(View.GONE);
                }
                break;

            case R.id.btn_frames:

                findViewById(R.id.include_stickers).setVisibility(View.GONE);
                findViewById(R.id.include_time).setVisibility(View.GONE);
                findViewById(R.id.include_filters).setVisibility(View.GONE);

                if (findViewById(R.id.include_frame).getVisibility() == View.GONE) {
                    findViewById(R.id.include_frame).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.include_frame).setVisibility(View.GONE);
                }
                break;

            case R.id.btn_stickers:
                findViewById(R.id.include_time).setVisibility(View.GONE);
                findViewById(R.id.include_filters).setVisibility(View.GONE);
                findViewById(R.id.include_frame).setVisibility(View.GONE);

                if (findViewById(R.id.include_stickers).getVisibility() == View.GONE) {
                    findViewById(R.id.include_stickers).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.include_stickers).setVisibility(View.GONE);
                }

                break;

            case R.id.btn_texts:
                Intent intent = new Intent(PhotoToVideoActivity.this, TextActivity.class);
                // Request code 2 is the one onActivityResult checks before adding the returned
                // text image as a sticker.
                startActivityForResult(intent, 2);
                break;

            case R.id.btn_effects:
                view.setSelected(true);
                findViewById(R.id.include_stickers).setVisibility(View.GONE);
                findViewById(R.id.include_time).setVisibility(View.GONE);
                findViewById(R.id.include_frame).setVisibility(View.GONE);

                if (findViewById(R.id.include_filters).getVisibility() == View.GONE) {
                    findViewById(R.id.include_filters).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.include_filters).setVisibility(View.GONE);
                }
                break;

            case R.id.btn_done:
                finishAndExport();
                break;

            case R.id.btn_close_frames:
                findViewById(R.id.include_frame).setVisibility(View.GONE);
                break;

            case R.id.btn_close_filter:
                findViewById(R.id.include_filters).setVisibility(View.GONE);
                break;

            case R.id.btn_close_timeslot:
                findViewById(R.id.include_time).setVisibility(View.GONE);
                break;

            case R.id.txt_manual:
                if (selectedTimeView != null) {
                    // Gives the previous option its unselected colour back before the new option
                    // turns black.
                    selectedTimeView.setTextColor(Color.parseColor("#8c2046"));
                }
                // The dialog opens and txt_extra is highlighted at once, before any value is
                // entered; until the dialog accepts one, secondsPerImage keeps its previous value.
                showTimeSlotDialog();
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeView = (TextView) findViewById(R.id.txt_extra);

                selectedTimeView.setTextColor(Color.BLACK);

                break;

            case R.id.btn_close_sticker:
                findViewById(R.id.include_stickers).setVisibility(View.GONE);
                break;

            case R.id.txt_1:
                if (selectedTimeView != null) {
                    selectedTimeView.setTextColor(Color.parseColor("#8c2046"));
                }
                // Each preset sets the seconds per photo directly, closes the panel and moves the
                // highlight to the tapped option.
                secondsPerImage = 1;
                findViewById(R.id.include_time).setVisibility(View.GONE);

                selectedTimeView = (TextView) view;

                selectedTimeView.setTextColor(Color.BLACK);
                break;
            case R.id.txt_2:
                if (selectedTimeView != null) {
                    selectedTimeView.setTextColor(Color.parseColor("#8c2046"));
                }
                secondsPerImage = 2;
                findViewById(R.id.include_time).setVisibility(View.GONE);

                selectedTimeView = (TextView) view;

                selectedTimeView.setTextColor(Color.BLACK);
                break;
            case R.id.txt_3:
                if (selectedTimeView != null) {
                    selectedTimeView.setTextColor(Color.parseColor("#8c2046"));
                }
                secondsPerImage = 3;
                findViewById(R.id.include_time).setVisibility(View.GONE);

                selectedTimeView = (TextView) view;

                selectedTimeView.setTextColor(Color.BLACK);
                break;

            case R.id.txt_4:
                if (selectedTimeView != null) {
                    selectedTimeView.setTextColor(Color.parseColor("#8c2046"));
                }
                secondsPerImage = 4;
                findViewById(R.id.include_time).setVisibility(View.GONE);

                selectedTimeView = (TextView) view;
                selectedTimeView.setTextColor(Color.BLACK);
                break;

            case R.id.txt_extra:
                if (selectedTimeView != null) {
                    selectedTimeView.setTextColor(Color.parseColor("#8c2046"));
                }
                // Reuses the value the custom dialog last accepted.
                secondsPerImage = extraTime;
                findViewById(R.id.include_time).setVisibility(View.GONE);

                selectedTimeView = (TextView) view;

                selectedTimeView.setTextColor(Color.BLACK);
                break;

            case R.id.fl_main:

                // Tapping the empty frame takes the current sticker out of edit mode.
                if (editingView != null) {
                    editingView.setInEdit(false);
                }

                break;
        }
    }

    /**
     * Pauses music and the preview ticker and takes the sticker out of edit mode before
     * exportVideo captures the sticker layer; then starts ExportVideoTask.
     */
    private void finishAndExport() {
        if (musicPlayer.mediaPlayer != null) {

            if (musicPlayer.mediaPlayer != null && musicPlayer.mediaPlayer.isPlaying()) {
                musicPlayer.mediaPlayer.pause();
                playPauseButton.setImageResource(R.drawable.play);
            }
        }

        handler.removeCallbacks(slideshowTicker);

        if (editingView != null) {
            editingView.setInEdit(false);
        }

        new ExportVideoTask().execute();
    }


    /**
     * False means no frame: row 0 of the frame list turns the frame off.
     */
    boolean frameEnabled;

    /**
     * Builds one thumbnail row per frame resource; each row's tag holds its index, and the click
     * handler reads the tag back to pick the frame.
     */
    private void populateFrameList() {

        framesContainer.removeAllViews();

        for (int i = 0; i < AppData.frames.length; i++) {

            View row = getLayoutInflater().inflate(R.layout.adapter_frame_image, null);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = Integer.parseInt(view.getTag().toString());

                    // Row 0 removes the frame overlay from the preview and, through frameEnabled,
                    // from the export.
                    if (i == 0) {
                        frameEnabled = false;
                        frameImage.setImageDrawable(null);

                    } else {
                        frameEnabled = true;
                        selectedFrameIndex = i;
                        // Shows the frame on the preview; exportVideo decodes and scales the same
                        // resource again for the chosen index.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), AppData.frames[i]);
                        bitmap = ImageUtils.scaleToScreen(bitmap, PhotoToVideoActivity.this);

                        frameImage.setImageBitmap(bitmap);
                    }
                }
            });


            ((ImageView) row.findViewById(R.id.img_frame)).setImageResource(AppData.frames[i]);


            row.setTag(i);
            framesContainer.addView(row);
        }

    }


    /**
     * False means no filter: row 0 of the filter list turns the filter off.
     */
    boolean filterEnabled;

    /**
     * Same pattern as populateFrameList, but for AppData.filters, and each row shows a thumbnail
     * made from the filter image.
     */
    private void populateFilterList() {

        filtersContainer.removeAllViews();

        for (int i = 0; i < AppData.filters.length; i++) {

            View row = getLayoutInflater().inflate(R.layout.adapter_frame_image, null);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = Integer.parseInt(view.getTag().toString());

                    if (i == 0) {
                        filterEnabled = false;
                        filterImage.setImageDrawable(null);

                    } else {
                        filterEnabled = true;
                        selectedFilterIndex = i;
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), AppData.filters[i]);
                        bitmap = ImageUtils.scaleToScreen(bitmap, PhotoToVideoActivity.this);
                        filterImage.setImageBitmap(bitmap);
                    }
                }
            });


            // Each filter image is decoded and shrunk by createThumbnail while the list is built,
            // once per row.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), AppData.filters[i]);
            bitmap = ImageUtils.createThumbnail(bitmap, PhotoToVideoActivity.this);
            ((ImageView) row.findViewById(R.id.img_frame)).setImageBitmap(bitmap);


            row.setTag(i);
            filtersContainer.addView(row);
        }

    }


    /**
     * Adds one label per category name, with the index in the row's tag. The first label is
     * highlighted only when no label is selected yet; a tap moves the highlight and loads that
     * category into the pager.
     */
    private void populateStickerCategories() {

        stickerCategoryContainer.removeAllViews();

        for (int i = 0; i < AppData.stickerCategoryNames.length; i++) {

            View row = getLayoutInflater().inflate(R.layout.layout_sticker_category_name, null);

            final TextView categoryName = (TextView) row.findViewById(R.id.txt_sticker_category_name);
            categoryName.setText(AppData.stickerCategoryNames[i]);

            row.setTag(i);

            if (i == 0 && selectedStickerCategory == null) {
                selectedStickerCategory = categoryName;
                categoryName.setBackgroundResource(R.drawable.sticker_type_name_bg_selected);
            }

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = Integer.parseInt(view.getTag().toString());

                    if (selectedStickerCategory != null) {
                        selectedStickerCategory.setBackgroundResource(R.drawable.sticker_type_name_bg);
                    }
                    categoryName.setBackgroundResource(R.drawable.sticker_type_name_bg_selected);
                    loadStickerCategory(index);
                    selectedStickerCategory = categoryName;
                }
            });

            stickerCategoryContainer.addView(row);
        }

    }


    /**
     * Back asks before leaving: Save exports like the done button, Don't Save stops the ticker and
     * closes the screen, and Cancel keeps editing.
     */
    @Override
    public void onBackPressed() {

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Exit Alert");
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setMessage("Do you want to save video?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finishAndExport();
            }
        });


        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Don't Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handler.removeCallbacks(slideshowTicker);
                finish();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles TextActivity's result (request 2): when isSave is true, the image at ImagePath
        // is decoded with the shared options and added as a sticker under the returned tag.
        if (requestCode == 2) {
            if (data.getBooleanExtra("isSave", false)) {
                String path = data.getStringExtra("ImagePath");
                String tag = data.getStringExtra("tag");

                Bitmap sticker = BitmapFactory.decodeFile(path, decodeOptions);

                addStickerView(sticker, tag);

            }
        }
    }


    /**
     * Adds the bitmap as a sticker covering the whole square frame and makes it the edited one.
     * Tags identify stickers: a view with the same tag is removed from the layer and the list
     * first, so an edited text replaces its old view.
     */
    public void addStickerView(Bitmap bitmap, String tag) {
        final StickerView stickerView = new StickerView(
                this);
        // Set as a bitmap sticker; the text screen also returns its result as an image file.
        stickerView.setIsText(false);
        stickerView.setBitmap(bitmap);
        stickerView.setTag(tag);
        stickerView.setOperationListener(new StickerView.OperationListener() {

            @Override
            public void onDelete(StickerView view) {
                // Removes from the layer every listed view whose tag matches the deleted view's
                // tag.
                String tag = view.getTag().toString();

                for (StickerView v : stickerViews) {
                    String id = v.getTag().toString();
                    if (tag.equals(id)) {
                        stickerLayer.removeView(v);
                    }
                }
            }

            @Override
            public void onBringToFront(StickerView view) {
                // A view already last is already on top; any other view moves to the end of both
                // the layer and the list, so drawing order and list order stay the same.
                int index = stickerViews.indexOf(view);
                if (index == stickerViews.size() - 1) {
                    return;
                }
                stickerLayer.removeView(stickerViews.remove(index));
                stickerLayer.addView(view);
                stickerViews.add(stickerViews.size(), view);

                setEditedView(view);
            }

            @Override
            public void onSelect(StickerView view) {
            }

            @Override
            public void onEdit(StickerView view) {
                String tag = view.getTag().toString();
                editingView.setInEdit(true);
                // Tags that start with T reopen TextActivity for the matching AppData text style
                // and pass the tag; a result that returns that tag replaces this sticker in
                // addStickerView.
                if (tag.startsWith("T")) {
                    for (TextStyle ts : AppData.tags) {
                        if (tag.equals(ts.tag)) {
                            Intent intent = new Intent(PhotoToVideoActivity.this, TextActivity.class);
                            intent.putExtra("tag", tag);
                            startActivityForResult(intent, 2);
                        }
                    }
                }

            }
        });

        // Stops right after the first match is removed, so the list is not iterated further after
        // it has changed; only one old view is replaced.
        for (StickerView stv : stickerViews) {
            String viewTag = stv.getTag().toString();
            if (tag.equals(viewTag)) {
                stickerLayer.removeView(stv);
                stickerViews.remove(stv);
                break;
            }
        }
        // Added with the square frame's params and appended last, so the new sticker is drawn on
        // top.
        stickerLayer.addView(stickerView, mainLayoutParams);
        stickerViews.add(stickerView);

        setEditedView(stickerView);

    }

    /**
     * Sticker currently in edit mode; null until the first sticker is added.
     */
    private StickerView editingView;

    @Override
    protected void onResume() {
        super.onResume();

        // Picks up a track stored in AppData; position 0 makes the next play reset the player onto
        // the new path.
        if (AppData.isMusicSelected && AppData.selectedMusicPath != null) {
            musicPath = AppData.selectedMusicPath;
            musicPosition = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses music, drops every pending callback on the handler (which stops the ticker) and
        // shows the play icon, so returning leaves the preview paused.
        isPlayingPreview = false;
        if (musicPlayer != null && musicPlayer.mediaPlayer != null && musicPlayer.mediaPlayer.isPlaying()) {
            musicPlayer.mediaPlayer.pause();
        }

        handler.removeCallbacksAndMessages(null);
        playPauseButton.setImageResource(R.drawable.play);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the shared player and sets the holder's field to null, so later code starts
        // with no player.
        if (musicPlayer != null && musicPlayer.mediaPlayer != null) {
            musicPlayer.mediaPlayer.stop();
            musicPlayer.mediaPlayer.release();
            musicPlayer.mediaPlayer = null;
        }
    }

    /**
     * Runs exportVideo on a worker thread behind a non-cancelable dialog; onPreExecute shows the
     * dialog and onPostExecute dismisses it, whether the export worked or not.
     */
    private class ExportVideoTask extends AsyncTask<Void, Integer, Integer> {

        ProgressDialog progressDialog;


        @Override
        protected Integer doInBackground(Void... voids) {


            exportVideo();

            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            if (progressDialog != null) {
                progressDialog.setProgress(values[0]);
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(PhotoToVideoActivity.this);
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

}
