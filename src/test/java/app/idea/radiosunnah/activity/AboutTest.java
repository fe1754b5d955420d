/*
 * Builds the About activity under Robolectric and reads its layout by child position. Child 0 must
 * be the text showing the app name and child 1 the Tutup button. Clicking that button must finish
 * the activity.
 */
package app.idea.radiosunnah.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void showsTheAppAndClosesOnTutup() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        ViewGroup content = (ViewGroup) about.findViewById(android.R.id.content);
        // Reading the layout by position makes the test depend on the layout order. If the
        // children are reordered, the casts below throw ClassCastException instead of failing an
        // assertion.
        LinearLayout layout = (LinearLayout) content.getChildAt(0);
        assertEquals("Radio Sunnah", ((TextView) layout.getChildAt(0)).getText().toString());
        Button tutup = (Button) layout.getChildAt(1);
        assertEquals("Tutup", tutup.getText().toString());
        // performClick runs the click listener at once, so isFinishing can be checked straight
        // after it without idling the looper.
        tutup.performClick();
        assertTrue(about.isFinishing());
    }
}
