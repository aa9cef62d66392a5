/*
 * Part of the device stand-in: Robolectric hands a query to a ContentProvider in the form that
 * DocumentsProvider refuses ("Pre-Android-O query format"), where a device's ContentResolver uses
 * the Bundle form. This shadow passes the query on in that form. The start and the tests that use
 * FolderDocumentsProvider name it in @Config(shadows = ...).
 */
package device;

import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(DocumentsProvider.class)
public class ShadowDocumentsProvider {
	@RealObject
	private DocumentsProvider realProvider;

	@Implementation
	protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return realProvider.query(uri, projection, (android.os.Bundle) null, null);
	}
}
