/*
 * Helpers shared by the tests: a polling wait that drives the main looper, a PreferenceStore on
 * the test application, and a contacts provider. The provider answers from one fixed table, shaped
 * per URI path, so the app's contact queries get predictable rows; any other path returns null.
 * Subclasses reuse it as a ready provider and replace only query.
 */
package com.renrimex.phcallerid;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.renrimex.phcallerid.screeenutils.PreferenceStore;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Shared by the tests: waiting for background work, the stored settings, a contacts provider. */
final class TestSupport {

    /** Runs the main looper until the condition holds, for at most five seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is checked after the condition, so a condition that holds still returns
        // even if idling ran past five seconds. A timeout throws AssertionError, which reports as
        // a test failure.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Idling first runs any posted main-thread work, so waitFor(() -> true) makes exactly
            // one pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // A short sleep lets background threads progress between passes.
            Thread.sleep(10);
        }
    }

    static PreferenceStore prefs() {
        return new PreferenceStore(RuntimeEnvironment.getApplication());
    }

    /**
     * The contacts authority with the rows the app queries: contacts (id, name, has number),
     * their phones, and the phone lookup by number.
     */
    public static class Contacts extends ContentProvider {
        /**
         * Columns are id, name, has-number flag and phone. Contact 1 has two rows for two numbers,
         * contact 6 has no number, and the names mix case and leading digits.
         */
        static final Object[][] PEOPLE = {
                {"1", "bob", 1, "555 1234"}, {"1", "bob", 1, "555 9999"}, {"2", "Alice", 1, "111"},
                {"3", "ann", 1, "222"}, {"4", "9Lives", 1, "333"}, {"5", "7up", 1, "444"}, {"6", "Zed", 0, null}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            MatrixCursor cursor;
            if (path.equals("/contacts")) {
                cursor = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
                // Rows with the same id are adjacent, so comparing each id with the previous one
                // keeps one row per contact; bob appears once despite having two numbers.
                String last = "";
                for (Object[] person : PEOPLE) {
                    if (!person[0].equals(last)) {
                        cursor.addRow(new Object[]{person[0], person[1], person[2]});
                    }
                    last = (String) person[0];
                }
            } else if (path.equals("/data/phones")) {
                cursor = new MatrixCursor(new String[]{"_id", "data1"});
                for (Object[] person : PEOPLE) {
                    // The contact id is expected as the first selection argument.
                    if (person[0].equals(args[0])) {
                        cursor.addRow(new Object[]{person[0], person[3]});
                    }
                }
            } else if (path.startsWith("/phone_lookup/")) {
                cursor = new MatrixCursor(new String[]{"display_name"});
                for (Object[] person : PEOPLE) {
                    // Stored numbers lose their spaces before they are compared with the last path
                    // segment, so a lookup of 5551234 finds bob. String.valueOf turns Zed's
                    // missing number into the text null.
                    if (uri.getLastPathSegment().equals(String.valueOf(person[3]).replace(" ", ""))) {
                        cursor.addRow(new Object[]{person[1]});
                    }
                }
            } else {
                return null;
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // There is nothing to set up, because the data is static.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
