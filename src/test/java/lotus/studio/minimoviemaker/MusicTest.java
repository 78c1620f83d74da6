/*
 * Tests the music path. The editor's music button opens ChooseMusicActivity, which lists audio
 * from the media store and plays a tapped track through the shared MusicPlayerHolder player; on
 * done it hands the track to the editor, whose preview and export then use it. track makes real
 * audio with ffmpeg, so these tests need ffmpeg and ffprobe to be runnable, and it registers the
 * same file with ShadowMediaPlayer so Robolectric's player can prepare it. The holder's player is
 * static state: reset clears it, and the tests check that it is released when the chooser closes
 * and nulled on done.
 */
package lotus.studio.minimoviemaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import lotus.studio.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** A sine track in the media store, known to the player. */
    private static DataSource track(String name, String title, int seconds) throws Exception {
        String path = new File(Environment.getExternalStorageDirectory(), name).getPath();
        // Writes a sine wave lasting the given number of seconds, in the format the file extension
        // picks. -nostdin keeps ffmpeg away from the test's input, and waitFor blocks until the
        // file is written.
        new ProcessBuilder("ffmpeg", "-nostdin", "-f", "lavfi", "-i",
                "sine=d=" + seconds, path).start().waitFor();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.TITLE, title);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        DataSource source = DataSource.toDataSource(path);
        // The duration is given in milliseconds, with no preparation delay, so prepare finishes at
        // once.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return source;
    }

    private static ListView list(ChooseMusicActivity chooser) {
        // Idling runs the posted work that fills the list before any row is read.
        shadowOf(Looper.getMainLooper()).idle();
        return chooser.findViewById(R.id.list_audio);
    }

    @Test
    public void musicButtonListsTracksByTitle() throws Exception {
        // The titles sort as alpha, Mike, Zulu, so case is ignored; the rows show file names,
        // giving 2, 3, 1, which is the expected "231".
        track("1.mp3", "Zulu", 1);
        track("2.mp3", "alpha", 1);
        track("3.mp3", "Mike", 1);
        PhotoToVideoActivity editor = PhotoToVideoActivityTest.open(Color.RED, Color.RED, Color.RED);
        editor.findViewById(R.id.btn_music).performClick();
        var next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ChooseMusicActivity.class.getName(), next.getComponent().getClassName());
        ChooseMusicActivity chooser = Robolectric.buildActivity(ChooseMusicActivity.class, next).setup().get();
        // The closed cursor is not managed, so a return to the screen does not requery it.
        assertTrue(shadowOf(chooser).getManagedCursors().isEmpty());
        ListView list = list(chooser);
        for (int i = 0; i < 3; i++)
            assertEquals("231".charAt(i) + ".mp3", "" + ((TextView) list.getChildAt(i)).getText());
    }

    @Test
    public void tapPlaysAndBackStops() throws Exception {
        track("a.mp3", "a", 1);
        DataSource b = track("b.mp3", "b", 1);
        for (int back = 0; back < 2; back++) {
            ChooseMusicActivity chooser = Robolectric.buildActivity(ChooseMusicActivity.class).setup().get();
            // Under the same title order, row 1 is track b.
            list(chooser).getChildAt(1).performClick();
            assertEquals(0xFFFFE082, ((ColorDrawable) list(chooser).getChildAt(1).getBackground()).getColor());
            MediaPlayer p = MusicPlayerHolder.getInstance().mediaPlayer;
            assertTrue(p.isPlaying());
            assertEquals(b, shadowOf(p).getDataSource());
            // The first round leaves by the screen's back button and the second by system back.
            // Both must finish the screen and release the player, leaving it in the END state.
            if (back == 0)
                chooser.findViewById(R.id.btn_audio_back).performClick();
            else
                chooser.onBackPressed();
            assertTrue(chooser.isFinishing());
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
        }
    }

    @Test
    public void doneGivesTrackToEditorAndExport() throws Exception {
        TestSupport.choosePhotos(64, Color.RED, Color.RED, Color.RED);
        var c = TestSupport.editor();
        DataSource track = track("t.mp3", "t", 3);
        // The editor is paused while the chooser is in front and resumed after done, as happens in
        // real navigation.
        c.pause();
        ChooseMusicActivity chooser = Robolectric.buildActivity(ChooseMusicActivity.class).setup().get();
        list(chooser).getChildAt(0).performClick();
        chooser.findViewById(R.id.btn_audio_done).performClick();
        // Done hands over the track and drops the holder's player, so the editor creates its own.
        assertNull(MusicPlayerHolder.getInstance().mediaPlayer);
        PhotoToVideoActivity editor = c.resume().get();
        editor.findViewById(R.id.btn_play_pause).performClick();
        MediaPlayer p = MusicPlayerHolder.getInstance().mediaPlayer;
        assertTrue(p.isPlaying());
        assertEquals(track, shadowOf(p).getDataSource());
        // After 1.5 s of looper time the preview is paused. The position read at the pause must
        // still be within 50 ms after one more second paused and a resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        editor.findViewById(R.id.btn_play_pause).performClick();
        int at = p.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        editor.findViewById(R.id.btn_play_pause).performClick();
        assertTrue(p.isPlaying());
        assertEquals(at, p.getCurrentPosition(), 50);
        // Export runs in the background, so the test polls for the next started activity, which
        // carries the output path.
        editor.findViewById(R.id.btn_done).performClick();
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(editor).peekNextStartedActivity() != null;
            }
        });
        // ffprobe prints one csv line per stream and then the format's duration: the video codec
        // and size, then the audio codec, then the length.
        String[] info = new String(new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_name,width,height:format=duration", "-of", "csv=p=0",
                shadowOf(editor).peekNextStartedActivity().getStringExtra("path")).start()
                .getInputStream().readAllBytes()).split("\n");
        // Square 64-pixel photos come out as 320 by 320 h264 video.
        assertEquals("h264,320,320", info[0]);
        assertEquals("aac", info[1]);
        // The video's length follows the 3 s track, within 0.3 s.
        assertEquals(3, Double.parseDouble(info[2]), 0.3);
    }
}
