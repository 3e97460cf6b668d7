/*
 * Stand-in for the phone's contacts provider, which Robolectric lacks: phone numbers kept in
 * memory, added with insert (display name and number), answering the phone list, one data row by
 * its Uri (what the system picker hands back) and the phone lookup by number. Register it with
 * Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY).
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactsStandIn extends ContentProvider {
    private final List<Map<String, Object>> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String number = values.getAsString(Phone.NUMBER);
        String normalized = PhoneNumberUtils.normalizeNumber(number);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(Phone._ID, (long) rows.size() + 1);
        row.put(Phone.DISPLAY_NAME, values.getAsString(Phone.DISPLAY_NAME));
        row.put(Phone.NUMBER, number);
        row.put(Phone.NORMALIZED_NUMBER, normalized);
        row.put(PhoneLookup.NUMBER, number);
        row.put(PhoneLookup.NORMALIZED_NUMBER, normalized);
        rows.add(row);
        return ContentUris.withAppendedId(Data.CONTENT_URI, rows.size());
    }

    /**
     * selection, selectionArgs and sortOrder are ignored, unlike the real contacts provider, which
     * filters and orders by them.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        boolean lookup = uri.toString().startsWith(PhoneLookup.CONTENT_FILTER_URI.toString());
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (uri.equals(Phone.CONTENT_URI)
                    || (lookup ? PhoneNumberUtils.compare(uri.getLastPathSegment(), (String) row.get(Phone.NUMBER))
                    : String.valueOf(row.get(Phone._ID)).equals(uri.getLastPathSegment()))) {
                found.add(row);
            }
        }
        String[] columns = projection != null ? projection
                : rows.isEmpty() ? new String[0] : rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : found) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : columns) {
                builder.add(row.get(column));
            }
        }
        return cursor;
    }

    /**
     * Null for every Uri, whereas the real provider reports a MIME type such as
     * Phone.CONTENT_ITEM_TYPE.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Here delete and update change nothing and return 0, unlike the real provider.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
