/*
 * Answers MediaStore-style queries for the URIs that video builds, keyed by the URI's last path
 * segment. The projection's first column decides whether the path or the duration comes back.
 * Every other operation does nothing and reports no change.
 */
package cm.rakta.popup.vidplayer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Plays MediaStore's part for the tests. Video ID's DATA is /sdcard/ID.mp4 and its DURATION is ID
 * ms; video 0 has no DURATION row.
 */
public class MediaProvider extends ContentProvider {

	/**
	 * The "media" authority here must match the one the tests register the provider under.
	 */
	static Uri video(int id) {
		return Uri.parse("content://media/external/video/media/" + id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Columns follow the caller's projection, and at most one row is added.
		MatrixCursor cursor = new MatrixCursor(projection);
		String id = uri.getLastPathSegment();
		// A DATA query gets the path; any other gets the id as a duration, so id 5000 gives 5000
		// and id 0 gives an empty cursor.
		if (projection[0].equals(MediaStore.Video.Media.DATA))
			cursor.addRow(new Object[] { "/sdcard/" + id + ".mp4" });
		else if (!id.equals("0"))
			cursor.addRow(new Object[] { Long.parseLong(id) });
		return cursor;
	}

	@Override
	public boolean onCreate() {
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
