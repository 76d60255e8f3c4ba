/*
 * Drives the contact block list against TestSupport's contacts provider. open() runs AsyncTask
 * work inline and waits until the activity attaches its adapter. row, describe and all bind each
 * adapter position into a "Letter:name" string, so one assertion compares the whole list. The
 * block state is read back from the preferences returned by TestSupport.prefs.
 */
package com.renrimex.phcallerid;

import static com.renrimex.phcallerid.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrimex.phcallerid.constants.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;

/** The block list: contacts by letter, the search box and the block button. */
@RunWith(RobolectricTestRunner.class)
public class BlockListTest {
    PhCallerScr_ContactListActivity activity;
    RecyclerView list;

    @Before
    public void open() throws Exception {
        // AsyncTask bodies run on the calling thread, so contact loading finishes inside this
        // setup without background threads.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The provider is registered under the contacts authority before the activity starts, so
        // the activity's query reads this data.
        Robolectric.setupContentProvider(TestSupport.Contacts.class, ContactsContract.AUTHORITY);
        activity = Robolectric.buildActivity(PhCallerScr_ContactListActivity.class).setup().get();
        list = activity.findViewById(R.id.rcv2);
        // The adapter is attached only after loading ends, so its presence marks the list as
        // ready.
        TestSupport.waitFor(() -> list.getAdapter() != null);
    }

    /** Binds row i through the app's adapter and returns it. */
    View row(int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating and binding straight through the adapter skips layout, so any position can be
        // read, including rows that are off screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The name of row i, and its section letter when it opens a section. */
    String describe(int i) {
        View row = row(i);
        // The section letter appears only on a row whose divider is visible, so the first A row
        // gives "A:Alice" and the next one gives plain "ann".
        String header = row.findViewById(R.id.emojiDevider).getVisibility() == View.VISIBLE ? text(row, R.id.textPostion) + ":" : "";
        return header + text(row, R.id.contactName);
    }

    String all() {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.append(describe(i)).append(' ');
        }
        // trim drops the space appended after the last row.
        return rows.toString().trim();
    }

    @Test
    public void contactsWithNumbersAreListedByLetter() {
        // "7up" and "9Lives" share the "#" section, and "Alice" and "ann" share "A" despite their
        // case. Row 4 is bob, whose number keeps its space when shown.
        assertEquals("#:7up 9Lives A:Alice ann B:bob", all());
        assertEquals("555 1234", text(row(4), R.id.contactNumber));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchLayout).getVisibility());
    }

    @Test
    public void searchFiltersByNameAndClearRestores() throws Exception {
        // the filter thread's part (Robolectric runs both parts at once) leaves the shown list alone
        Filter filter = ((Filterable) list.getAdapter()).getFilter();
        // Only the background half of the filter runs here, with "an", and the count must stay 5.
        // This shows that the shown list changes only when results are published.
        Method filterThreadPart = filter.getClass().getMethod("performFiltering", CharSequence.class);
        filterThreadPart.setAccessible(true);
        filterThreadPart.invoke(filter, "an");
        assertEquals(5, list.getAdapter().getItemCount());

        ((EditText) activity.findViewById(R.id.searchLocation)).setText("An");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("A:ann", all());
        // Clearing restores all five rows in their original order and sections.
        activity.findViewById(R.id.clearSearch).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("#:7up 9Lives A:Alice ann B:bob", all());
    }

    @Test
    public void blockButtonStoresTheNumberWithoutSpaces() {
        ImageView block = row(4).findViewById(R.id.blockThis);
        // getCreatedFromResId shows which drawable the button holds; unblock marks a number that
        // is not blocked.
        assertEquals(R.drawable.unblock, shadowOf(block.getDrawable()).getCreatedFromResId());
        block.performClick();
        // The key is the shown number "555 1234" with its space removed. The second click writes
        // unblockNumberKey under that key rather than removing it.
        assertEquals(AppConstants.blockNumberKey, prefs().getString("5551234", null));
        assertEquals(R.drawable.blocke, shadowOf(block.getDrawable()).getCreatedFromResId());
        block.performClick();
        assertEquals(AppConstants.unblockNumberKey, prefs().getString("5551234", null));
        assertEquals(R.drawable.unblock, shadowOf(block.getDrawable()).getCreatedFromResId());
    }
}
