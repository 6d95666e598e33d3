/*
 * Seeds three companies directly through DatabaseHelper. It then queries ExtSearchProvider through
 * the ContentResolver for suggestions, the full list, one company by id and a path the provider
 * does not serve.
 */
package ru.quaranix.iprimru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtSearchProviderTest {

    @Test
    public void suggestionsAndCompanyById() {
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO companies (id, name) VALUES (5, 'Far East Bank'), (6, 'Port'), (7, 'bank of Asia')");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri base = Uri.parse("content://ru.quaranix.iprimru.provider.ExtSearchProvider");

        // The last path segment is the typed text. "bank" matches "Far East Bank" and "bank of
        // Asia" but not "Port", so matching ignores case and finds the word anywhere in the name.
        // The "id" sort puts 5 before 7.
        Cursor suggestions = resolver.query(Uri.withAppendedPath(base, SearchManager.SUGGEST_URI_PATH_QUERY + "/bank"),
                null, null, null, "id");
        assertEquals(2, suggestions.getCount());
        suggestions.moveToFirst();
        assertEquals("Far East Bank", suggestions.getString(suggestions.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        // SUGGEST_COLUMN_QUERY holds the site id "5". A picked suggestion passes this value as
        // SearchManager.QUERY, which CompanyActivity turns into the company page.
        assertEquals("5", suggestions.getString(suggestions.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)));
        suggestions.moveToNext();
        assertEquals("bank of Asia", suggestions.getString(suggestions.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));

        assertEquals(3, resolver.query(ExtSearchProvider.CONTENT_URI, null, null, null, null).getCount());

        // SQLite gives the seeded rows _id 1 to 3, so finding "Port" with 6 shows the appended id
        // is matched against the site id column.
        Cursor company = resolver.query(ContentUris.withAppendedId(ExtSearchProvider.CONTENT_URI, 6), null, null, null, null);
        assertEquals(1, company.getCount());
        company.moveToFirst();
        assertEquals("Port", company.getString(company.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));

        // An unserved path returns null rather than throwing.
        assertNull(resolver.query(Uri.withAppendedPath(base, "phones"), null, null, null, null));
    }
}
