/*
 * Resolves a Uri to a path by its form. A file Uri gives its own path, and document Uris from the
 * external storage, downloads and media providers are decoded by authority. Other content Uris are
 * queried directly. Every provider lookup goes through getDataColumn, which reads the _data column
 * of the first matching row.
 */
package com.zenmeno.share.maintenance.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * File path behind a picture Uri from the gallery, the document picker or a file Uri; null when
 * the Uri has no readable path.
 */
public class RealPathFromUriUtils {

    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // An id such as "primary:DCIM/a.jpg" maps to the external storage directory plus
                // "/DCIM/a.jpg"; ids for other volumes fall through to null.
                String[] split = documentId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id carries the path itself after its four-character prefix.
                if (documentId.startsWith("raw:")) {
                    return documentId.substring(4);
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = documentId.split(":");
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // An id such as "video:42" picks the table by its type, with images as the
                // default, and row 42 is then looked up by _ID.
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
                        new String[]{split.length > 1 ? split[1] : split[0]});
            }
            return null;
        }
        // The document branch always returns, so this handles plain content Uris only.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (IllegalArgumentException | SecurityException e) {
            e.printStackTrace();
        } finally {
            // The string is read before this runs, so closing here also covers the early return.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
