/*
 * Stand-in for the device's media provider (MediaStore.AUTHORITY), which Robolectric lacks. It
 * takes in a file through the scan_file call (MediaStore.scanFile, which the platform makes for
 * the camera's output file) and gives back a content URI for it; a query of such a URI answers
 * the file's MediaStore.Images.Media.DATA path.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {

	/** The scanned paths; a file's id is its index plus one. */
	private final List<String> paths = new ArrayList<String>();

	/** Installs the provider at MediaStore.AUTHORITY, as the device has it. */
	public static void install() {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String path, Bundle extras) {
		if (!MediaStore.SCAN_FILE_CALL.equals(method)) return null;
		int id = paths.indexOf(path) + 1;
		if (id == 0) {
			paths.add(path);
			id = paths.size();
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		long id = ContentUris.parseId(uri);
		if (id >= 1 && id <= paths.size()) cursor.addRow(new Object[] { paths.get((int) id - 1) });
		return cursor;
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
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
