/*
 * Checks two screens that need no backend: the test series list's header shows its title and a
 * visible back arrow whose click finishes the activity, and VTestActivity's content root holds a
 * single LinearLayout.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaderTest {

    @Test
    public void aListScreenShowsItsTitleAndItsBackArrowClosesIt() {
        TestSeriesActivity screen = Robolectric.buildActivity(TestSeriesActivity.class).setup().get();
        assertEquals("Test Series", ((TextView) screen.findViewById(R.id.headerTitleTextView)).getText().toString());
        View back = screen.findViewById(R.id.backImageView);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void vTestActivityOpensWithItsLayout() {
        VTestActivity screen = Robolectric.buildActivity(VTestActivity.class).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // android.R.id.content is the frame that setContentView fills, so exactly one child means
        // one layout was set.
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof LinearLayout);
    }
}
