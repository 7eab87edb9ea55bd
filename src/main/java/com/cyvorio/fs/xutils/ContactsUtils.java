/*
 * Reads and rewrites one raw contact in the device's contacts provider, finding it by its display
 * name. isContactsSynced queries raw contacts with that name. saveMobileList deletes every raw
 * contact with the name, then inserts a new one in a single batch: one name row plus one
 * work-phone row per number.
 */
package com.cyvorio.fs.xutils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

/**
 * Keeps the school's call numbers (the server's voice mobile list) as one contact in the phone's
 * contacts, so calls from those numbers show a name.
 */
public class ContactsUtils {

    /**
     * Both methods match on this name, so any contact the user gives the same name is also found
     * and deleted.
     */
    private static final String CONTACT_NAME = "学校电话";

    /**
     * True when the contact exists; false also when contacts cannot be read (no permission).
     */
    public static boolean isContactsSynced(Context context) {
        Cursor cursor = null;
        try {
            // Raw contacts that are marked deleted but not yet purged are left out, so a deleted
            // contact does not count as synced.
            cursor = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                    RawContacts.DISPLAY_NAME_PRIMARY + "=? AND " + RawContacts.DELETED + "=0",
                    new String[]{CONTACT_NAME}, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Replaces the contact with one that holds every number of the list.
     */
    public static void saveMobileList(Context context, ArrayList<String> mobileList) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        // Deleting first keeps a single such contact and drops numbers no longer in the list. It
        // runs outside the batch, so if the insert fails, no contact remains.
        resolver.delete(RawContacts.CONTENT_URI, RawContacts.DISPLAY_NAME_PRIMARY + "=?", new String[]{CONTACT_NAME});

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // With a null account type and name, the raw contact is not tied to any sync account.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());
        // Back reference 0 fills RAW_CONTACT_ID with the id produced by the first insert, since
        // that id is unknown until the batch runs.
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, CONTACT_NAME)
                .build());
        // An empty list still creates the contact, with a name and no numbers, and a duplicate
        // number gives duplicate phone rows.
        for (String mobile : mobileList) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, mobile)
                    .withValue(Phone.TYPE, Phone.TYPE_WORK)
                    .build());
        }
        resolver.applyBatch(ContactsContract.AUTHORITY, ops);
    }
}
