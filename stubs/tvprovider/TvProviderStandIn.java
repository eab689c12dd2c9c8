// Stand-in for the TV's system TV provider (authority "android.media.tv"), which only exists on
// Android TV devices. It keeps channels, preview programs and channel logos for one process, in
// memory (logos as files in the cache dir). Register it in tests with
// Robolectric.setupContentProvider(TvProviderStandIn.class, "android.media.tv").
// Supported: insert, query and delete of channels and preview programs (all rows or one by id;
// selection is not supported), getType, and openFile on content://android.media.tv/channel/<id>/logo.
package tvprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TvProviderStandIn extends ContentProvider {

    private static final int CHANNELS = 1;
    private static final int CHANNEL_ID = 2;
    private static final int CHANNEL_LOGO = 3;
    private static final int PREVIEW_PROGRAMS = 4;
    private static final int PREVIEW_PROGRAM_ID = 5;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(TvContract.AUTHORITY, "channel", CHANNELS);
        MATCHER.addURI(TvContract.AUTHORITY, "channel/#", CHANNEL_ID);
        MATCHER.addURI(TvContract.AUTHORITY, "channel/#/logo", CHANNEL_LOGO);
        MATCHER.addURI(TvContract.AUTHORITY, "preview_program", PREVIEW_PROGRAMS);
        MATCHER.addURI(TvContract.AUTHORITY, "preview_program/#", PREVIEW_PROGRAM_ID);
    }

    /** Rows by id, in insertion order; each row includes its _id. */
    private final Map<Long, ContentValues> channels = new LinkedHashMap<>();
    private final Map<Long, ContentValues> previewPrograms = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Map<Long, ContentValues> table;
        Uri contentUri;
        switch (MATCHER.match(uri)) {
            case CHANNELS:
                table = channels;
                contentUri = TvContract.Channels.CONTENT_URI;
                break;
            case PREVIEW_PROGRAMS:
                table = previewPrograms;
                contentUri = TvContract.PreviewPrograms.CONTENT_URI;
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        // Ids come from one counter shared by channels and preview programs, so a program never
        // gets the same id as a channel; the platform provider numbers each table on its own.
        long id = nextId++;
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        // Only _id is added to the stored row; the platform provider also fills in the calling
        // package's name.
        row.put(BaseColumns._ID, id);
        table.put(id, row);
        Uri rowUri = ContentUris.withAppendedId(contentUri, id);
        notifyChange(rowUri);
        return rowUri;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        if (selection != null) {
            throw new UnsupportedOperationException("Selection is not supported: " + selection);
        }
        List<ContentValues> rows = new ArrayList<>();
        switch (MATCHER.match(uri)) {
            case CHANNELS:
                rows.addAll(channels.values());
                break;
            case PREVIEW_PROGRAMS:
                rows.addAll(previewPrograms.values());
                break;
            case CHANNEL_ID:
                addIfPresent(rows, channels.get(ContentUris.parseId(uri)));
                break;
            case PREVIEW_PROGRAM_ID:
                addIfPresent(rows, previewPrograms.get(ContentUris.parseId(uri)));
                break;
            default:
                throw new IllegalArgumentException("Cannot query " + uri);
        }
        // Without a projection, only columns present in the returned rows come back, so an empty
        // table gives just _id; the platform provider returns every column of its table.
        String[] columns = projection != null ? projection : allColumns(rows);
        MatrixCursor cursor = new MatrixCursor(columns, rows.size());
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        if (getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        if (selection != null) {
            throw new UnsupportedOperationException("Selection is not supported: " + selection);
        }
        ContentValues removed;
        switch (MATCHER.match(uri)) {
            case CHANNEL_ID:
                removed = channels.remove(ContentUris.parseId(uri));
                break;
            case PREVIEW_PROGRAM_ID:
                removed = previewPrograms.remove(ContentUris.parseId(uri));
                break;
            default:
                // Deleting through the channel or preview program table URI throws here, while the
                // platform provider deletes the calling app's rows.
                throw new IllegalArgumentException("Cannot delete " + uri);
        }
        if (removed == null) {
            return 0;
        }
        notifyChange(uri);
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The platform provider updates channels and programs; this one throws on any update.
        throw new UnsupportedOperationException("Update is not supported: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CHANNELS:
                return TvContract.Channels.CONTENT_TYPE;
            case CHANNEL_ID:
                return TvContract.Channels.CONTENT_ITEM_TYPE;
            case CHANNEL_LOGO:
                return "image/png";
            case PREVIEW_PROGRAMS:
                return TvContract.PreviewPrograms.CONTENT_TYPE;
            case PREVIEW_PROGRAM_ID:
                return TvContract.PreviewPrograms.CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    /** Opens content://android.media.tv/channel/<id>/logo, stored in the cache dir, in any mode. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != CHANNEL_LOGO) {
            throw new FileNotFoundException("No file at " + uri);
        }
        long channelId = Long.parseLong(uri.getPathSegments().get(1));
        synchronized (this) {
            if (!channels.containsKey(channelId)) {
                throw new FileNotFoundException("No channel " + channelId);
            }
        }
        File logo = new File(getContext().getCacheDir(), "tv_channel_logo_" + channelId + ".png");
        return ParcelFileDescriptor.open(logo, ParcelFileDescriptor.parseMode(mode));
    }

    private static void addIfPresent(List<ContentValues> rows, ContentValues row) {
        if (row != null) {
            rows.add(row);
        }
    }

    /** Every column found in the rows, _id first. */
    private static String[] allColumns(List<ContentValues> rows) {
        Set<String> columns = new LinkedHashSet<>();
        columns.add(BaseColumns._ID);
        for (ContentValues row : rows) {
            columns.addAll(row.keySet());
        }
        return columns.toArray(new String[0]);
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
