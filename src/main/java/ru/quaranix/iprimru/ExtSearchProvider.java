/*
 * Read-only content provider over the companies table of the local database, answering listing,
 * single-company and search-suggestion queries. A static UriMatcher picks the query shape, and
 * SQLiteQueryBuilder adds the matching filter. A projection map renames columns to
 * search-suggestion names, and results are capped at 15 rows. Insert, update and delete change
 * nothing.
 */
package ru.quaranix.iprimru;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class ExtSearchProvider extends ContentProvider {

    private static final String AUTHORITY = "ru.quaranix.iprimru.provider.ExtSearchProvider";
    private static final String COMPANIES_TABLE = "companies";

    public static final int SEARCH_SUGGEST_ID = 2;
    public static final int COMPANY_ID = 1;
    public static final int COMPANIES = 3;
    /**
     * Maps the companies path, companies/<number> and the suggestion query path with any single
     * segment to the three codes above; anything else gives NO_MATCH.
     */
    private static final UriMatcher sURIMatcher;


    private DatabaseHelper myDB;

    static {
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        sURIMatcher.addURI(AUTHORITY, COMPANIES_TABLE, COMPANIES);
        // The # pattern matches only a numeric segment, so companies/abc is NO_MATCH.
        sURIMatcher.addURI(AUTHORITY, COMPANIES_TABLE + "/#", COMPANY_ID);

        sURIMatcher.addURI(
                AUTHORITY,
                SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
                SEARCH_SUGGEST_ID);

    }

    @Override
    public boolean onCreate() {
        myDB = new DatabaseHelper(getContext());
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables(COMPANIES_TABLE);

        // Any URI that matches none of the patterns returns null instead of a cursor.
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case COMPANIES:
                break;
            case COMPANY_ID:
                // appendWhereEscapeString quotes the segment, so companies/42 filters on id =
                // '42'.
                queryBuilder.appendWhere("id = ");
                queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            case SEARCH_SUGGEST_ID:
                // The typed text is wrapped in % signs for a substring match: a suggestion query
                // ending in abc filters on name like '%abc%'.
                queryBuilder.appendWhere("name like ");
                queryBuilder.appendWhereEscapeString("%" + uri.getLastPathSegment() + "%");
                break;
            default:
                return null;
        }

        // Column renames: name comes back as the suggestion's first text line and id as the
        // suggestion's query value, so the search UI can use the rows directly; with a null
        // projection all three mapped columns are returned.
        Map<String, String> projectionMap = new HashMap<>();
        projectionMap.put("name", "name AS " + SearchManager.SUGGEST_COLUMN_TEXT_1);
        projectionMap.put("_id", "_id");
        projectionMap.put("id", "id AS " + SearchManager.SUGGEST_COLUMN_QUERY);
        queryBuilder.setProjectionMap(projectionMap);

        // The last argument limits the result to 15 rows; grouping and having are not used.
        Cursor cursor = queryBuilder.query(
                myDB.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder,
                "15"
        );

        // Lets observers of the cursor learn of changes notified on the same URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + COMPANIES_TABLE);
}
