/*
 * Lists the device's contacts that have a phone number in a single-column RecyclerView, with a
 * search box that filters the list. Each onResume hides the search input and starts a
 * LoadContactsTask. The task's onPreExecute shows the spinner and empties the list, and
 * doInBackground queries the Contacts provider and then each contact's phone rows, keeping one
 * entry per display name. Its onPostExecute builds a new ContactListAdapter over the result and
 * reveals the search UI. The text watcher sends the lowercased input to that adapter's filter, so
 * it depends on a load having finished.
 */
package com.renrimex.phcallerid;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.q;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.renrimex.phcallerid.adapter.ContactListAdapter;
import com.renrimex.phcallerid.adapter.ItemSpacingDecoration;
import com.renrimex.phcallerid.model.Contact;
import com.renrimex.phcallerid.screeenutils.ScreenLayoutHelper;

import java.util.ArrayList;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class PhCallerScr_ContactListActivity extends AppCompatActivity {
    private static RecyclerView recyclerView;
    /**
     * Display names already added during the current load, checked before each contact is added.
     */
    ArrayList<String> seenNames = new ArrayList<>();
    /**
     * The list shown by the adapter; loadContacts replaces this field with a fresh list instead of
     * filling the old one.
     */
    ArrayList<Contact> contacts = new ArrayList<>();
    ProgressBar loadingBar;
    ImageView searchIcon, clearButton;
    LinearLayout searchLayout;
    private ContactListAdapter contactAdapter;
    private EditText searchInput;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.phcallerscr_contact_list);
        CalligraphyConfig.initDefault((new uk.co.chrisjenx.calligraphy.CalligraphyConfig.Builder())
                .setDefaultFontPath("fonts/Montserrat-Regular.otf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        loadingBar = findViewById(R.id.loadingBar);
        loadingBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.contactName), PorterDuff.Mode.SRC_IN);
        recyclerView = findViewById(R.id.rcv2);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this));
        searchIcon = findViewById(R.id.searchIcon);
        clearButton = findViewById(R.id.clearSearch);
        searchLayout = findViewById(R.id.searchLayout);
        // Stays hidden until onPostExecute shows it after the first load.
        searchLayout.setVisibility(View.GONE);

        new ScreenLayoutHelper(this).applyScaledLayout(searchIcon, 60, 60, 0, 0, 20);
        new ScreenLayoutHelper(this).applyRelativeLayout(searchLayout, 86, 1005, 0, 0, 0);
        new ScreenLayoutHelper(this).applyScaledLayout(clearButton, 75, 75, 0, 20, 0);

        searchInput = findViewById(R.id.searchLocation);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The whole current text is passed, not just the changed range, lowercased with
                // the device's default locale.
                contactAdapter.getFilter().filter(searchInput.getText().toString().toLowerCase(Locale.getDefault()));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged, so the filter then runs with an empty
                // string.
                searchInput.setText("");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The input stays hidden until onPostExecute assigns contactAdapter, which onTextChanged
        // dereferences on every keystroke.
        searchInput.setVisibility(View.GONE);
        // A new task starts on every resume, so returning to this screen reloads contacts from the
        // provider.
        new LoadContactsTask().execute();
    }

    final class LoadContactsTask extends AsyncTask<Void, Void, Void> {
        q helper = null;

        @SuppressLint("WrongConstant")
        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            loadingBar.setVisibility(View.VISIBLE);
            // Both lists are cleared before loading, so the name check starts fresh on every load.
            // seenNames is cleared in loadContacts, as tasks load one after another in the
            // background while a new one may start here.
            contacts.removeAll(contacts);
        }

        public LoadContactsTask() {
        }

        @Override
        public final Void doInBackground(Void... voids) {
            return loadContacts();
        }

        @SuppressLint("WrongConstant")
        @Override
        public final void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A new adapter is built over the freshly assigned contacts list each time a load
            // finishes.
            contactAdapter = new ContactListAdapter(PhCallerScr_ContactListActivity.this, contacts);
            searchInput.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(contactAdapter);
            loadingBar.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Always returns null; the result travels through the contacts field. If any exception is
         * thrown, it is printed and contacts keeps the empty list left by onPreExecute.
         */
        private Void loadContacts() {
            seenNames.removeAll(seenNames);
            try {
                ArrayList<Contact> tempContacts = new ArrayList();
                ContentResolver cr = getContentResolver();
                @SuppressLint("Recycle")
                Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                // A null cursor or zero rows skips the loop, and contacts is still set to the
                // empty temporary list.
                int cont = cur != null ? cur.getCount() : 0;
                if (cont > 0) {
                    while (cur != null && cur.moveToNext()) {
                        String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        // Only contacts flagged with a phone number get a second query, which
                        // binds this contact's id to the selection placeholder.
                        if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                            Cursor cur1 = cr.query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            // Each phone row of the contact is read in turn; the contact id and
                            // name are shared by all of them, and the number is trimmed.
                            while (cur1.moveToNext()) {
                                String phoneId = cur1.getString(cur1.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID));
                                String number = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).trim();
                                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(phoneId));
                                Contact contact = new Contact(id,
                                        name,
                                        number);
                                // Only the first number seen for each display name is listed
                                if (!seenNames.contains(name)) {
                                    // Names are matched exactly across contacts too: if two
                                    // separate contacts are both named Ann, only the first Ann
                                    // read gets an entry, with its first number.
                                    seenNames.add(name);
                                    tempContacts.add(contact);
                                }
                            }
                            // Each contact's phone cursor is closed once its rows have been read,
                            // before the next contact is processed.
                            cur1.close();
                        }
                    }
                }
                if (cur != null) {
                    cur.close();
                }
                // Assigned only after every row has been read, so a load that fails partway leaves
                // contacts unchanged.
                contacts = tempContacts;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
