/*
 * Shows phone contacts in a RecyclerView, sorted by name and split into letter sections, with a
 * photo and a block toggle on each row. The constructor sorts the given list in place and runs
 * groupByLetter, which sets each Contact's showHeader flag so that only the first contact of a
 * letter, or of the shared "#" digit section, shows a divider. getFilter narrows allContacts by a
 * case-insensitive substring of the name and regroups the result before redrawing.
 * onBindViewHolder starts a ContactPhotoLoader on every bind and reads and writes block state in
 * PreferenceStore, keyed by the number without spaces.
 */
package com.renrimex.phcallerid.adapter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrimex.phcallerid.R;
import com.renrimex.phcallerid.constants.AppConstants;
import com.renrimex.phcallerid.model.Contact;
import com.renrimex.phcallerid.screeeimage.RoundedImageView;
import com.renrimex.phcallerid.screeenutils.PreferenceStore;
import com.renrimex.phcallerid.screeenutils.ScreenLayoutHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

public final class ContactListAdapter extends RecyclerView.Adapter implements Filterable {
    String letterRegex = "^[a-zA-Z].*";
    Pattern letterPattern;
    Context context;
    /**
     * Holds block state per number. The stored value is AppConstants.blockNumberKey or
     * unblockNumberKey, and a missing entry counts as unblocked.
     */
    PreferenceStore blockStore;
    /**
     * The full list the filter searches. It is the same list object that was passed in, so the
     * sort below reorders it too.
     */
    ArrayList<Contact> allContacts;
    /**
     * The rows currently shown. Each filter result replaces it and is regrouped so that showHeader
     * matches this list's order.
     */
    ArrayList<Contact> displayedContacts;

    public ContactListAdapter(Context context, ArrayList<Contact> contacts) {
        this.context = context;
        this.allContacts = contacts;
        this.displayedContacts = contacts;
        this.blockStore = new PreferenceStore(context);
        // Case-insensitive order keeps "adam" and "Anna" next to each other, which groupByLetter
        // needs because it only compares each contact with the one before it.
        Collections.sort(this.displayedContacts, new Comparator<Contact>() {
            @Override
            public final int compare(Contact obj, Contact other) {
                return obj.displayName.compareToIgnoreCase(other.displayName);
            }
        });

        // groupByLetter returns a new list holding the same Contact objects, so from here on
        // displayedContacts is no longer the same list as allContacts.
        this.displayedContacts = ContactListAdapter.groupByLetter(this.displayedContacts);
        this.letterPattern = Pattern.compile(this.letterRegex);
    }

    @Override
    public final int getItemCount() {
        return this.displayedContacts.size();
    }

    @Override
    public final Filter getFilter() {
        return new Filter() {
            @Override
            public final FilterResults performFiltering(CharSequence charSequence) {
                // Runs on the filter thread, so the list being shown is left alone until
                // publishResults swaps it in on the main thread.
                String query = charSequence.toString();
                ArrayList<Contact> filtered;
                // An empty query restores the whole list.
                if (query.isEmpty()) {
                    filtered = ContactListAdapter.this.allContacts;
                } else {
                    ArrayList arrayList = new ArrayList();
                    for (Contact contact : ContactListAdapter.this.allContacts) {
                        // Case-insensitive substring match: "nn" matches both "Anna" and "JENNY".
                        if (contact.displayName.toLowerCase().contains(query.toLowerCase())) {
                            arrayList.add(contact);
                        }
                    }
                    filtered = arrayList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            public final void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Regrouping recomputes showHeader on the shared Contact objects for the filtered
                // order. For example, if "Adam" is filtered out, "Anna" becomes the first A and
                // gets 0.
                ContactListAdapter.this.displayedContacts = (ArrayList) filterResults.values;
                ContactListAdapter.this.displayedContacts = ContactListAdapter.groupByLetter(ContactListAdapter.this.displayedContacts);
                // Full refresh, because the list and all of its section flags may have changed.
                ContactListAdapter.this.notifyDataSetChanged();
            }
        };
    }

    /**
     * Marks section starts in one pass over an already sorted list, writing showHeader on the
     * given contacts and copying them in order into a new list. A contact gets 0 when its
     * upper-cased first character differs from the previous section key, and 1 otherwise; every
     * digit maps to the key "#". Example: "1st", "7up", "adam", "Anna", "Bob" give 0, 1, 0, 1, 0.
     * The key starts empty, so the first contact always gets 0.
     */
    public static ArrayList<Contact> groupByLetter(ArrayList<Contact> arrayList) {
        ArrayList<Contact> grouped = new ArrayList<>();
        int size = arrayList.size();
        String previous = "";
        int i = 0;
        while (i < size) {
            Contact contact = arrayList.get(i);
            String letter = String.valueOf(contact.displayName.charAt(0)).toUpperCase();
            boolean isNumber;
            try {
                // parseInt succeeds only for a digit, and a single digit is never -1, so the test
                // is true whenever parsing works; any other character throws and is treated as a
                // letter.
                isNumber = Integer.parseInt(letter) != -1;
            } catch (Throwable th) {
                isNumber = false;
            }
            if (isNumber) {
                // all digits share one "#" section
                if (TextUtils.equals(previous, "#")) {
                    arrayList.get(i).showHeader = 1;
                } else {
                    arrayList.get(i).showHeader = 0;
                    previous = "#";
                }
            } else if (TextUtils.equals(previous, letter)) {
                arrayList.get(i).showHeader = 1;
            } else {
                arrayList.get(i).showHeader = 0;
                previous = letter;
            }
            grouped.add(contact);
            i++;
        }
        return grouped;
    }

    @Override
    @SuppressLint("WrongConstant")
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ContactViewHolder(((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.phcallerscr_item_grid, viewGroup, false));
    }

    @SuppressLint("WrongConstant")
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        String firstLetter;
        String number;
        int showHeader;
        String name;
        final ContactViewHolder contactViewHolder = (ContactViewHolder) viewHolder;
        try {
            name = this.displayedContacts.get(position).displayName;
            number = null;
            try {
                number = this.displayedContacts.get(position).phoneNumber;
            } catch (Throwable th) {
            }
            try {
                showHeader = this.displayedContacts.get(position).showHeader;
                // A name with no first character makes substring throw, and the row is left
                // unbound.
                firstLetter = name.substring(0, 1);
            } catch (Exception ex) {
                return;
            } catch (Throwable ex) {
                return;
            }

            try {
                new ScreenLayoutHelper(this.context).applyScaledLayoutWithGravity(contactViewHolder.dividerLayout, 48, 48, 20, 0, 30, Gravity.LEFT);
                ScreenLayoutHelper layoutHelper = new ScreenLayoutHelper(this.context);
                View container = contactViewHolder.containerLayout;
                // Full screen width (1080/1080) and 178/1920 of the height: 178 px on a 1920-tall
                // screen, 118 px on a 1280-tall one.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutHelper.context.getResources().getDisplayMetrics().widthPixels
                        * 1080 / 1080, layoutHelper.context.getResources().getDisplayMetrics().heightPixels * 178 / 1920);
                params.gravity = Gravity.CENTER;
                params.weight = 1.0F;
                container.setLayoutParams(params);
                new ScreenLayoutHelper(this.context).applyScaledLayoutWithGravity(contactViewHolder.photoImage, 144, 144, 0, 0, 30, Gravity.CENTER);
                new ScreenLayoutHelper(this.context).applyScaledLayoutWithGravity(contactViewHolder.blockButton, 110, 110, 0, 30, 0, Gravity.CENTER);
                // Loads the photo off the main thread; the callback writes into this holder when
                // the load finishes.
                new ContactPhotoLoader(this.context, this.displayedContacts.get(position).contactId, new ContactPhotoLoader.PhotoCallback() {
                    @Override
                    public final void onPhotoLoaded(Bitmap bitmap) {
                        contactViewHolder.photoImage.setImageBitmap(bitmap);
                    }
                }).execute();
                // 0 marks the first contact of its section as set by groupByLetter, and only then
                // is the divider with its letter shown.
                if (showHeader == 0) {
                    boolean isNumber;
                    try {
                        // This is the same digit test as in groupByLetter, so the divider reads
                        // "#" exactly for the digit section.
                        isNumber = Integer.parseInt(firstLetter) != -1;
                    } catch (NumberFormatException e) {
                        isNumber = false;
                    }
                    if (!isNumber) {
                        contactViewHolder.dividerLayout.setVisibility(View.VISIBLE);
                        contactViewHolder.letterText.setText(firstLetter.toUpperCase());
                    } else {
                        contactViewHolder.dividerLayout.setVisibility(View.VISIBLE);
                        contactViewHolder.letterText.setText("#");
                    }
                    contactViewHolder.nameText.setText(name);
                    contactViewHolder.numberText.setText(number);
                    contactViewHolder.blockButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // Looks up the contact at click time from the bound position and
                            // strips spaces, so "555 1234" and "5551234" share one entry.
                            String blockKey = ContactListAdapter.this.displayedContacts.get(position).phoneNumber.replaceAll(" ", "");
                            // A missing or unblock value means the number is not blocked yet, so
                            // the click blocks it; otherwise the click unblocks it. Each click
                            // flips the stored value and the icon together.
                            if (ContactListAdapter.this.blockStore.getString(blockKey, AppConstants.unblockNumberKey).equals(AppConstants.unblockNumberKey)) {
                                ContactListAdapter.this.blockStore.saveString(blockKey, AppConstants.blockNumberKey);
                                contactViewHolder.blockButton.setImageResource(R.drawable.blocke);
                                System.out.println("EFGH Number : " + blockKey);
                                return;
                            }
                            ContactListAdapter.this.blockStore.saveString(blockKey, AppConstants.unblockNumberKey);
                            contactViewHolder.blockButton.setImageResource(R.drawable.unblock);
                        }
                    });
                    contactViewHolder.numberText.setText(ContactListAdapter.this.displayedContacts.get(position).phoneNumber);
                    // The icon shows the stored state at bind time; with the default
                    // unblockNumberKey, unknown numbers show as unblocked.
                    if (ContactListAdapter.this.blockStore.getString(number.replaceAll(" ", ""), AppConstants.unblockNumberKey).equals(AppConstants.unblockNumberKey)) {
                        contactViewHolder.blockButton.setImageResource(R.drawable.unblock);
                        return;
                    }
                    contactViewHolder.blockButton.setImageResource(R.drawable.blocke);
                    return;
                }
                // Not a section start, so the divider is hidden and rows of the same letter run
                // together.
                contactViewHolder.dividerLayout.setVisibility(View.GONE);
                contactViewHolder.nameText.setText(name);
                contactViewHolder.numberText.setText(number);
                contactViewHolder.blockButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        String blockKey = ContactListAdapter.this.displayedContacts.get(position).phoneNumber.replaceAll(" ", "");
                        if (ContactListAdapter.this.blockStore.getString(blockKey, AppConstants.unblockNumberKey).equals(AppConstants.unblockNumberKey)) {
                            ContactListAdapter.this.blockStore.saveString(blockKey, AppConstants.blockNumberKey);
                            contactViewHolder.blockButton.setImageResource(R.drawable.blocke);
                            System.out.println("EFGH Number : " + blockKey);
                            return;
                        }
                        ContactListAdapter.this.blockStore.saveString(blockKey, AppConstants.unblockNumberKey);
                        contactViewHolder.blockButton.setImageResource(R.drawable.unblock);
                    }
                });
                contactViewHolder.numberText.setText(ContactListAdapter.this.displayedContacts.get(position).phoneNumber);
                if (ContactListAdapter.this.blockStore.getString(number.replaceAll(" ", ""), AppConstants.unblockNumberKey).equals(AppConstants.unblockNumberKey)) {
                    contactViewHolder.blockButton.setImageResource(R.drawable.unblock);
                    return;
                }
                contactViewHolder.blockButton.setImageResource(R.drawable.blocke);
            } catch (Exception ex) {
            } catch (Throwable ex) {
            }
        } catch (Exception ex) {
        } catch (Throwable ex) {
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only hands a recycled holder back to
        // the same position.
        return position;
    }

    /**
     * Reads one contact's photo on a background thread and hands it to the callback on the main
     * thread.
     */
    static final class ContactPhotoLoader extends AsyncTask<Void, Void, Void> {
        Context context;
        String contactId;
        PhotoCallback callback;
        Bitmap photo;

        public interface PhotoCallback {
            void onPhotoLoaded(Bitmap bitmap);
        }

        public ContactPhotoLoader(Context context, String contactId, PhotoCallback photoCallback) {
            this.contactId = contactId;
            this.context = context;
            this.callback = photoCallback;
        }

        @Override
        public final Void doInBackground(Void... voidArr) {
            ContentResolver contentResolver = this.context.getContentResolver();
            // The default drawable is decoded first, so the callback gets it when the contact has
            // no photo, the stream is null, or reading fails with an IOException.
            this.photo = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.def);
            try {
                // The contact URI is built from contactId parsed as a long.
                InputStream openContactPhotoInputStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(this.contactId)));
                if (openContactPhotoInputStream != null) {
                    this.photo = BitmapFactory.decodeStream(openContactPhotoInputStream);
                }
                if (openContactPhotoInputStream != null) {
                    openContactPhotoInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the callback is allowed to set the image
            // on the view.
            this.callback.onPhotoLoaded(this.photo);
        }
    }

    /**
     * Looks up the row's views once at creation, so binding does not have to search for them
     * again.
     */
    public final class ContactViewHolder extends RecyclerView.ViewHolder {
        ImageView blockButton;
        LinearLayout containerLayout;
        RelativeLayout dividerLayout;
        TextView letterText;
        TextView nameText;
        TextView numberText;
        RoundedImageView photoImage;

        public ContactViewHolder(View view) {
            super(view);
            this.nameText = view.findViewById(R.id.contactName);
            this.numberText = view.findViewById(R.id.contactNumber);
            this.letterText = view.findViewById(R.id.textPostion);
            this.dividerLayout = view.findViewById(R.id.emojiDevider);
            this.photoImage = view.findViewById(R.id.contactImage);
            this.containerLayout = view.findViewById(R.id.listContainer);
            this.blockButton = view.findViewById(R.id.blockThis);
        }
    }
}
