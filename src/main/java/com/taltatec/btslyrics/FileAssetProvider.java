/*
 * Serves files bundled in the app's assets through content URIs, so other apps can read an image
 * the app shares. Each method turns the URI path, minus its leading slash, into an asset path and
 * opens it with the AssetManager captured in onCreate. query answers with a single metadata row,
 * and openAssetFile and openTypedAssetFile hand back an AssetFileDescriptor for the asset itself.
 * Every URI is reported as image/jpeg, and insert, update and delete change nothing.
 */
package com.taltatec.btslyrics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate and read by query and both open methods, so those calls depend on onCreate
     * having run first.
     */
    private AssetManager assets;
    
    public FileAssetProvider() {
    }
        
    @Override
    public boolean onCreate() {

        assets = getContext().getAssets();
        return true;
        
    }
    
    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, 
            final String[] selectionArgs, String sortOrder) {
        
        // Drops the leading slash: a URI whose path is /Gallery205316/gallery_2/a.jpg becomes the
        // asset path Gallery205316/gallery_2/a.jpg.
        final String assetPath = uri.getPath().substring(1);
        // Stays 0 when openFd throws or gives no descriptor, and 0 then means the size is unknown.
        long assetLength = 0;
        try {
            if (assetPath != null) {
                final AssetFileDescriptor afd = assets.openFd(assetPath);
                if (afd != null) {
                    assetLength = afd.getLength();
                    try {
                        // The descriptor is opened only to read its length, so it is closed at
                        // once and a failed close is ignored.
                        afd.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                }
            }
        } catch (IOException e) {
            // Ignore
        }
        
        final String[] columnNames;
        // Column names and row values must stay in step: with a known length of 1234 the columns
        // are name, size, type, data and the row is name, 1234, image/jpeg, name.
        if (assetLength == 0) {
            columnNames = new String[] {OpenableColumns.DISPLAY_NAME, 
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA};
        } else {
            columnNames = new String[] {OpenableColumns.DISPLAY_NAME, 
                OpenableColumns.SIZE, 
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA};
        }
        MatrixCursor cursor = new MatrixCursor(columnNames);
        if (assetLength == 0) {
            // The data column holds only the last path segment, such as a.jpg, and not a path on
            // the file system.
            cursor.addRow(new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
        } else {
            cursor.addRow(new Object[] { uri.getLastPathSegment(), Long.valueOf(assetLength), 
                    "image/jpeg", uri.getLastPathSegment() });
        }
        return cursor;
        
    }
    
    @Override
    public AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws FileNotFoundException {
        
        final String assetPath = uri.getPath().substring(1);
        if (assetPath != null) {
            try {
                // The caller owns the returned descriptor and must close it, and any IOException
                // reaches the caller as FileNotFoundException.
                return assets.openFd(assetPath);
            } catch (IOException e) {
                throw new FileNotFoundException(createOpenFailureMessage(uri));
            }
        } else {
            throw new FileNotFoundException(createOpenFailureMessage(uri));
        }
        
    }
    
    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        
        // Nothing is ever deleted, so zero rows are reported.
        return 0;
        
    }

    @Override
    public String getType(final Uri uri) {

        // The same type is given for every URI, whatever the asset holds.
        return "image/jpeg";
        
    }
    
    @Override
    public AssetFileDescriptor openTypedAssetFile(final Uri uri, final String mimeTypeFilter, 
            final Bundle opts) throws FileNotFoundException {
        
        // Works exactly like openAssetFile; the MIME filter and options are not consulted.
        final String assetPath = uri.getPath().substring(1);
        if (assetPath != null) {
            try {
                return assets.openFd(assetPath);
            } catch (IOException e) {
                throw new FileNotFoundException(createOpenFailureMessage(uri));
            }
        } else {
            throw new FileNotFoundException(createOpenFailureMessage(uri));
        }
        
    }
    
    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        
        return null;
        
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
        
        // Gives no descriptor, so readers get the file through the two asset-file methods above.
        return null;
        
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        
        return 0;
        
    }
    
    /**
     * Formats the unable_to_open_file string resource with the URI, using the application instance
     * rather than the provider's context.
     */
    private static String createOpenFailureMessage(final Uri uri) {
        
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
        
    }
        
}
