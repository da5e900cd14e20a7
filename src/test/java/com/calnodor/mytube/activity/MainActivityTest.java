/*
 * Launches the main activity under Robolectric and checks that its bookmark grid lists fifteen
 * sites, the first labelled Youtube.
 */
package com.calnodor.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calnodor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartsAndShowsTheFifteenSites() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyTubeApplication);
        // setup() runs create, start and resume and makes the window visible, so the grid is laid
        // out; without that the view holder lookup below returns null.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.bookmark_rv);
        assertEquals(15, grid.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        assertTrue(((TextView) first.itemView.findViewById(R.id.site_name)).getText().toString().contains("Youtube"));
    }
}
