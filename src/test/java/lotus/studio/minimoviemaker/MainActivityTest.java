package lotus.studio.minimoviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithItsButtonsBound() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.btn_photo_frame).hasOnClickListeners());
        assertTrue(activity.findViewById(R.id.btn_my_work).hasOnClickListeners());
        TextView policy = activity.findViewById(R.id.txt_pricy_policy);
        assertEquals(1, ((Spanned) policy.getText()).getSpans(0, policy.length(), UnderlineSpan.class).length);
        assertTrue(activity.findViewById(R.id.adView) instanceof NativeExpressAdView);
    }
}
