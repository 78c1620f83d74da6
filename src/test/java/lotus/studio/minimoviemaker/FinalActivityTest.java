/*
 * Covers the last two screens of the flow. FinalActivity receives a video path in its path extra;
 * MyWorkActivity lists the videos saved in the app's folder and opens FinalActivity for the one
 * tapped. Both screens are built with Robolectric's setup, and the results are read from the
 * shadow video view, from toasts and from the intents the activity starts.
 */
package lotus.studio.minimoviemaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import lotus.studio.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FinalActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void finalScreenPlaysSavesSharesRates() {
        // The file does not have to exist; the path is only passed along and shown back.
        String path = "/sdcard/VID_1.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalActivity.class).putExtra("path", path);
        FinalActivity a = Robolectric.buildActivity(FinalActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf(a.videoView);
        assertEquals(path, video.getVideoURIString());
        assertEquals(320, a.videoView.getHeight());
        MediaPlayer player = new MediaPlayer();
        // Preparation is simulated by calling the listener with a new player, which the activity
        // has to set to loop.
        video.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());

        View play = a.findViewById(R.id.img_play_pause);
        // Clicks alternate between play and pause. The second click pauses and the third resumes
        // at the 1500 ms position set while playing, which shows that pausing keeps the place.
        play.performClick();
        a.videoView.seekTo(1500);
        play.performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        play.performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(1500, a.videoView.getCurrentPosition());

        a.findViewById(R.id.btn_save).performClick();
        assertEquals("Video Saved to : " + path, ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_share).performClick();
        // Sharing wraps a send intent in a chooser, and the stream is a file Uri built from the
        // same path.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        a.findViewById(R.id.btn_rate).performClick();
        // Rating opens the store details page for the app's own package id.
        assertEquals("market://details?id=lotus.studio.minimoviemaker",
                shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void myWorkListsSavedVideos() throws Exception {
        MyWorkActivity a = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_no_video).getVisibility());

        // The screen looks for videos in a folder named by the app_name string, inside external
        // storage.
        File video = new File(Environment.getExternalStorageDirectory() + "/" + a.getString(R.string.app_name), "VID_1.mp4");
        video.getParentFile().mkdirs();
        // An empty file is enough for the video to be listed.
        video.createNewFile();
        // A new activity is built because the list is read while the screen is set up.
        a = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.txt_no_video).getVisibility());
        assertEquals(1, a.videoGrid.getChildCount());
        a.videoGrid.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video.getPath(), next.getStringExtra("path"));
    }
}
