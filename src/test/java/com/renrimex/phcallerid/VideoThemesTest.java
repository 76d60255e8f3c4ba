/*
 * Tests the video theme screen: a grid of bundled videos with the selected one marked, a gallery
 * pick resolved to a file path, and the call preview that plays and saves a video. The choice
 * passes between screens through the static selectedVideoUri and through the stored
 * selectedVideoKey setting, which the grid reads when it is next built. A small media provider
 * answers the pick's path lookup.
 */
package com.renrimex.phcallerid;

import static com.renrimex.phcallerid.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.renrimex.phcallerid.constants.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The video grid, the gallery pick and the call preview that applies a video. */
@RunWith(RobolectricTestRunner.class)
public class VideoThemesTest {
    /**
     * Appending a raw resource id, such as R.raw.v13, to this prefix gives the URI the screens
     * store.
     */
    static final String RAW = "android.resource://com.renrimex.phcallerid/";

    static PhCallerScr_SelectActivity themes() {
        PhCallerScr_SelectActivity activity = Robolectric.buildActivity(PhCallerScr_SelectActivity.class).setup().get();
        // Idles the main looper so that work posted during setup has run before the test reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static boolean marked(GridView grid, int position) {
        // Builds a fresh item view for the position, without recycling, and reads its mark, so the
        // check follows the adapter's current state.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.sel_image).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tappingATileOpensThePreviewOfThatVideo() {
        PhCallerScr_SelectActivity activity = themes();
        GridView grid = activity.findViewById(R.id.callScreenGrid);
        // The grid holds 19 tiles.
        assertEquals(19, grid.getAdapter().getCount());
        // v01 is the 13th tile and the default selection
        assertTrue(marked(grid, 12));
        assertEquals(1, countMarked(grid));

        // Tile 0 maps to the v13 video, so the tile order does not follow the file numbers.
        grid.performItemClick(null, 0, 0);
        assertEquals(PhCallerScr_CallActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(RAW + R.raw.v13, PhCallerScr_SelectActivity.selectedVideoUri);
    }

    static int countMarked(GridView grid) {
        // Counts the marked tiles; the tests expect exactly one.
        int count = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            count += marked(grid, i) ? 1 : 0;
        }
        return count;
    }

    /** Media rows: video/1 has a file path, video/2 has none. */
    public static final class Media extends TestSupport.Contacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{uri.getLastPathSegment().equals("1") ? "/sdcard/clip.mp4" : null});
            return cursor;
        }
    }

    @Test
    public void aPickedVideoOpensThePreviewOnlyWithAPath() {
        // Registered under its own authority, so the picked URIs below resolve to it.
        Robolectric.setupContentProvider(Media.class, "media.test");
        PhCallerScr_SelectActivity activity = themes();
        activity.findViewById(R.id.Choose).performClick();
        // The picker is started for a result, which the test then replays by hand.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.test/video/1")));
        // The selection becomes the file path from the provider, not the content URI.
        assertEquals("/sdcard/clip.mp4", PhCallerScr_SelectActivity.selectedVideoUri);
        assertEquals(PhCallerScr_CallActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Video 2 has no path.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.test/video/2")));
        assertEquals("Video Not Supported !", ShadowToast.getTextOfLatestToast());
        // Without a path the screen shows a toast and opens the picker again, and nothing else is
        // started after it.
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void previewPlaysTheVideoAndApplyKeepsIt() throws Exception {
        // Set directly, because the preview reads it when it is created.
        PhCallerScr_SelectActivity.selectedVideoUri = RAW + R.raw.them2;
        // The answer button's image comes from this stored setting.
        prefs().saveString(AppConstants.answerKey, "file:///android_asset/answer_image/b_answer.png");
        PhCallerScr_CallActivity preview = Robolectric.buildActivity(PhCallerScr_CallActivity.class).setup().get();
        ImageView answer = preview.findViewById(R.id.answerButton);
        // The image is set asynchronously, so the test waits until a bitmap appears.
        TestSupport.waitFor(() -> answer.getDrawable() instanceof BitmapDrawable);
        ShadowVideoView video = shadowOf((VideoView) preview.findViewById(R.id.callVideo));
        assertEquals(RAW + R.raw.them2, video.getVideoURIString());
        // START means that playback was requested.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        preview.findViewById(R.id.applybtn).performClick();
        // Apply stores the same URI that the preview played.
        assertEquals(RAW + R.raw.them2, prefs().getString(AppConstants.selectedVideoKey, null));
        assertEquals("Applied...", ShadowToast.getTextOfLatestToast());
        GridView grid = themes().findViewById(R.id.callScreenGrid);
        // A rebuilt grid marks the stored video, which for them2 is tile 14, as its only marked
        // tile.
        assertTrue(marked(grid, 14));
        assertEquals(1, countMarked(grid));

        preview.findViewById(R.id.answerButton).performClick();
        assertTrue(preview.isFinishing());
        // A second preview checks that reject closes the screen just as answer did.
        PhCallerScr_CallActivity other = Robolectric.buildActivity(PhCallerScr_CallActivity.class).setup().get();
        other.findViewById(R.id.rejectButton).performClick();
        assertTrue(other.isFinishing());
    }
}
