/*
 * Shows a grid of asset photos and acts on them. PhotoIndexAdapter loads thumbnails named in one
 * string array, and full images are found by the same position in a second array. A tap opens the
 * content activity at that position. A long press builds a context menu whose item id is the
 * position and whose group picks the action: group 1 sets a wallpaper after a storage permission
 * check, and group 3 shares the asset through FileAssetProvider. Setting a wallpaper either
 * streams the asset straight to WallpaperManager, or exports it to the public Pictures folder,
 * finds or adds its MediaStore entry and opens a "set as" chooser. isSettingWallpaper is shared
 * with WallpaperReceiver, which shows a success toast when the system reports the wallpaper
 * change.
 */
package com.taltatec.btslyrics;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery205316 extends AndromoActivity implements PhotoSelectionListener {
    
    /**
     * Static so PhotoViewHolder can read it; it is false whenever DeviceCheck.isRestricted() is
     * true, and then no wallpaper menu item or action is offered.
     */
    private static boolean wallpaperEnabled = !DeviceCheck.isRestricted();
    
    /**
     * Static for the same reason as wallpaperEnabled: the view holders read it to decide whether
     * to offer a context menu.
     */
    private static boolean shareEnabled = true;

    /**
     * One checker is shared by every instance of this activity.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected boolean isParentReachable() {
        
        return parentChecker.isReachable(this, "material");

    }
    
    @Override
    public String[] getParentClassNamesArray() {

        return getResources().getStringArray(R.array.activity_000_classes);
        
    }
    
    @Override
    protected void setContentView() {

        setContentView(R.layout.photo_index_main);
        
    }
    
    @Override
    protected String getActivityTitleForAnalytics() {

        return getString(R.string.Gallery205316_activity_title);
        
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {

        return "Photo Index";
        
    }
    
    @Override
    protected boolean isToolbarEnabled() {

        return true;
        
    }

    @Override
    protected boolean isDetailActivity() {

        return false;

    }

    @Override
    protected boolean getHandleCustomWindowColor() {

        return false;
        
    }

    /**
     * -1 means the theme is not resolved yet, so onCreate resolves it only once.
     */
    int themeResId = -1;
    
    private int lastPosition = -1;
    
    /**
     * Set true just before WallpaperManager.setStream and cleared on an IOException or by
     * WallpaperReceiver after its toast, so that only a change this activity started shows the
     * toast.
     */
    private boolean isSettingWallpaper = false;
    
    protected RecyclerView recyclerView;
    
    PhotoIndexAdapter photoAdapter;
    
    protected RecyclerView.LayoutManager layoutManager;
    
    /**
     * Holds 2 for the wallpaper action; the same value is passed to requestPermissions and matched
     * in onRequestPermissionsResult.
     */
    int requestCode; // To track the request code for setting the wallpaper.
    
    /**
     * Kept across the permission request so the result callback knows which photo to use.
     */
    private int selectedPosition;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as the activity
     * does.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Thumbnail side length and column count, both derived from the display size in onCreate.
     */
    private int itemWidth = 0;
    private int spanCount = 0;

    // 0 = list, 1 = grid
    private int layoutType = 1;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        final IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the views are built so a wallpaper change at any point during the
        // activity's life is caught.
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);
        
        if (themeResId == -1) {
            themeResId = ThemeResolver.resolveTheme(this);
        }
        
        setToolbarTitle(R.string.Gallery205316_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Worked example for a 1000x1920 display: itemWidth = min(333, 640) = 333, and
            // spanCount = 1000 / 333 = 3.
            itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / itemWidth;
            // Since 3 < 1000 / 333.0 = 3.003, the count rounds up to 4 so the columns cover the
            // whole width.
            if (spanCount < (double) display.getWidth() / itemWidth) {
                spanCount += 1;
            }
            // Shrinks items so the columns fill the width evenly: 1000 / 4 = 250. On a 1080-wide
            // display, 360 divides evenly, so it stays 3 columns of 360.
            itemWidth = display.getWidth() / spanCount;
            recyclerView.setHasFixedSize(true);
            // layoutType is 1 here, so the grid branch is taken; case 0 and default both give a
            // single-column list.
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            photoAdapter = new PhotoIndexAdapter(this, itemWidth, this);
            if (layoutType == 1) {
                // Spacing is added only to the grid layout.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(photoAdapter);
        }
        
        LinearLayout contentLayout = findViewById(R.id.contentAdLayout);
        // The same call is repeated in onDelayedAdLoad.
        AdLoader.loadAds(this, contentLayout, AdPosition.NONE);
        
    }
    
    @Override
    public void onDestroy() {
        
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
        
    }
    
    @Override
    public void onStart() {
        
        super.onStart();
        
    }
    
    @Override
    public void onStop() {
    
        super.onStop();
        
    }
    
    @Override
    public void onPause() {
        
        super.onPause();
        
    }
    
    @Override
    public void onResume() {
        
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        
        super.onBackPressed();
        
    }
    
    @Override
    public void onDelayedAdLoad() {
        
        super.onDelayedAdLoad();
        
        LinearLayout contentLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAds(this, contentLayout, AdPosition.NONE);
        
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item id is the adapter position stored by onCreateContextMenu, and -1 means the
        // holder had no position.
        final int position = item.getItemId();
        if (position != -1) {
            switch (item.getGroupId()) {
                // Group 1 is the wallpaper item.
                case 1:
                    if (wallpaperEnabled) {
                        requestCode = 2;
                        selectedPosition = position;
                        // The permission is checked first because setWallpaperOrFallback exports
                        // the photo to public external storage before setting it.
                        boolean permitted = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) 
                                == PackageManager.PERMISSION_GRANTED;
                        if (!permitted) {
                            // When a rationale is due, the dialog comes first; only its positive
                            // button requests the permission, and cancel drops the action.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                final String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int button) {
                                        if (button == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery205316.this, 
                                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
                                        requestCode);
                            }
                        } else {
                            // Already granted, so the wallpaper is set right away without a result
                            // callback.
                            setWallpaper(selectedPosition);
                        }
                    }
                    break;
                // onCreateContextMenu adds only groups 1 and 3, so group 2 just consumes the
                // event.
                case 2:
                    break;
                case 3:
                    // Group 3 shares; a null intent, when sharing is off or the photo path is
                    // empty, does nothing.
                    Intent shareIntent = shareEnabled ? createShareIntent(position) : null;
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Any handled group consumes the selection.
            return true;
        }
        return super.onContextItemSelected(item);
        
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 2:
                // An empty result, as after an interrupted request, or a denial leaves the
                // wallpaper unset with no message.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setWallpaper(selectedPosition);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    @Override // Creates a menu for the options menu
    public boolean onCreateOptionsMenu(final Menu menu) {
        
        return super.onCreateOptionsMenu(menu);
        
    }

    @Override // Performs functions for various options menu selections
    public boolean onOptionsItemSelected(final MenuItem item) {
        
        return super.onOptionsItemSelected(item);
        
    }

    private void switchActivity(int position) {
        
        try {
            // The content activity is looked up by name; if the class can't be loaded, the tap
            // does nothing.
            Class<?> nextActivity = Class.forName("com.taltatec.btslyrics.Gallery205316_Content");
            Intent intent = new Intent(Gallery205316.this, nextActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The content activity receives the tapped position under "index_position", and
            // CLEAR_TOP reuses an existing copy of it in the back stack.
            intent.putExtra("index_position", position);
            Navigator.navigate(this, intent);
        } catch (ClassNotFoundException e) {
            // Do nothing.
        }
    
    }

    private String getPhotoPath(int position) {

        // Full-size files come from a different array than the adapter's thumbnails, so the two
        // arrays must line up by position.
        final String[] photoFiles = getResources().getStringArray(R.array.Gallery205316_photo_files);
        String photoPath = "";
        // An empty entry gives "", which every caller treats as "no photo"; otherwise entry a.jpg
        // gives Gallery205316/gallery_2/a.jpg.
        if (!"".equals(photoFiles[position])) {
            photoPath += "Gallery205316/gallery_2/" + photoFiles[position];
        }
        return photoPath;
        
    }

    @SuppressWarnings("deprecation")
    private void setWallpaper(int position) {
        
        if (wallpaperEnabled) {
            // Streams the asset to WallpaperManager itself only below SDK 9 when WallpaperHelper
            // has no setter; every other case goes through the chooser path.
            if (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.isWallpaperSetterAvailable()) {
                final String path = getPhotoPath(position);
                if (path != "") {
                    try {
                        // Set before setStream so that WallpaperReceiver, which runs on the
                        // broadcast, sees it.
                        isSettingWallpaper = true;
                        InputStream inputStream = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        isSettingWallpaper = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, 
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setWallpaperOrFallback(position);
            }
        }
        
    }

    @SuppressWarnings("deprecation")
    private void setWallpaperOrFallback(int position) {
        
        if (wallpaperEnabled) {
            final String path = getPhotoPath(position);
            if (path != "") {
                // With fileForWallpaper true, the export is named wallpaper plus the asset's
                // extension, in the public Pictures folder.
                Uri originalUri = exportPhoto(position, wallpaperEnabled);
                // Null when the copy failed, or when the file is neither indexed nor on disk; no
                // chooser is shown then.
                if (originalUri != null) {
                    File file = new File(originalUri.getPath());
                    originalUri = findOrInsertMediaUri(this, file);
                }
                if (originalUri != null) {
                    // ATTACH_DATA with an image type offers the image to "set as" handlers, and
                    // the flags grant the chosen app access to the media URI.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(originalUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | 
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // Without any handler, WallpaperHelper either shows its fallback or, when
                        // shouldUseFallback is false, the asset is streamed to WallpaperManager as
                        // in setWallpaper.
                        if (WallpaperHelper.shouldUseFallback()) {
                            WallpaperHelper.showFallback(this);
                        } else { // No chooser available: set the wallpaper directly.
                            try {
                                if (path != "") {
                                    try {
                                        isSettingWallpaper = true;
                                        InputStream inputStream = getResources().getAssets().open(path);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(inputStream);
                                        } finally {
                                            inputStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ex) {
                                        isSettingWallpaper = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, 
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ex) {
                                // Do nothing.
                            }
                        }
                    }
                }
            }
        }
        
    }

    private Intent createShareIntent(int position) {
    
        if (shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            String path = getPhotoPath(position);
            if (path != "") {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.taltatec.btslyrics.provider.FileAssetProvider/"
                        .concat(path)));
                // The share intent is wrapped in a chooser titled with share_using, and that
                // chooser is what is returned.
                intent = Intent.createChooser(intent, getString(R.string.share_using));
                return intent;
            }
        }
        return null;
        
    }

    private static Uri findOrInsertMediaUri(final Context context, File file) {

        String path = file.getAbsolutePath();
        Uri fileUri = null;
        // Looks for an existing image row whose DATA column equals the file's absolute path.
        Cursor mediaCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[] {path}, null);
        if (mediaCursor != null && mediaCursor.moveToFirst()) {
            int mediaId = mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Images.Media._ID));
            // A found row with id 42 gives EXTERNAL_CONTENT_URI followed by /42.
            fileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            fileUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed on both the found and the not-found path before returning.
        if (mediaCursor != null) {
            mediaCursor.close();
        }
        return fileUri;

    }
    
    private Uri exportPhoto(int position, boolean fileForWallpaper) {
        
        final String photoPath = getPhotoPath(position);
        Uri fileUri = null;
        File imageFile = null;
        if (photoPath != "") {
            final Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                String lastPathSegment = assetUri.getLastPathSegment();
                // The extension keeps its dot, so a.jpg gives .jpg.
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                // For a wallpaper, the base name becomes "wallpaper" while the extension is kept,
                // so a.png is saved as wallpaper.png or, if that exists, wallpaper1.png.
                if (fileForWallpaper) {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        lastPathSegment = "wallpaper";
                    } else {
                        lastPathSegment = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    lastPathSegment = "image";
                    extension = ".jpg";
                }
                File directory;
                // API 8 and above use the public Pictures directory constant; older versions build
                // the same path by hand.
                if (Build.VERSION.SDK_INT >= 8) { 
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 
                            File.separator + "BTS Lyrics");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + 
                            "BTS Lyrics");
                }
                // Creates the folder on first export.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String filename = directory.getAbsolutePath();
                if (filename != null) {
                    filename = uniqueFileUri(filename, lastPathSegment, extension);
                }
                fileUri = null;
                if (filename != null) {
                    fileUri = Uri.parse(filename);
                    if (fileUri != null) {
                        imageFile = new File(fileUri.getPath());
                    }
                }
                if (imageFile != null) {
                    try {
                        AssetFileDescriptor assetFile = this.getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(assetFile, imageFile);
                        // Asks the media scanner to index the new file so it shows up in galleries
                        // and MediaStore.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy is not offered: the partial file goes and no URI is returned.
                        imageFile.delete();
                        fileUri = null;
                    }
                }
            }
        }
        return fileUri;
        
    }
        
    private static String uniqueFileUri(String directoryPath, String baseName, String extension) {

        String fileName = baseName + extension;
        File file = new File(directoryPath, fileName);
        int i = 0;
        while (file.exists()) {
            i += 1;
            fileName = baseName + i + extension;
            file = new File(directoryPath, fileName);
        }
        return "file://" + directoryPath + File.separator + fileName;

    }

    private static void copyAssetToFile(final AssetFileDescriptor assetFile, File destination) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // Copies in 8192-byte chunks until read returns -1, writing only the bytes read in
            // each pass.
            final byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFile.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destination));
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so exportPhoto can delete the partial file.
            throw e;
        } finally {
            // Both streams are closed whether the copy worked or not; closing the buffered output
            // flushes the last chunk to the file.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public final void onItemClick(int position) {

        // Called by PhotoViewHolder on a tap, with the holder's adapter position.
        switchActivity(position);
        
    }
        
    /**
     * Inner class, so it reads and clears the activity's isSettingWallpaper directly.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        
        @Override
        public final void onReceive(Context context, Intent intent) {
            
            // Any wallpaper change while the flag is set shows one success toast; changes while it
            // is false are ignored.
            if (isSettingWallpaper) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, 
                        Toast.LENGTH_LONG).show();
                isSettingWallpaper = false;
            }
            
        }
        
    }

    /**
     * Binds one thumbnail per entry in the index-files array, sized thumbSize square, with taps
     * and menus passed back to the listener.
     */
    public static final class PhotoIndexAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;

        Resources resources;
        String[] photoIndexFiles;
        /**
         * Thumbnail names, read in the constructor; positions here select full photos from a
         * different array in getPhotoPath.
         */
        int photoIndexFilesRes = R.array.Gallery205316_photo_index_files;

        private ImageCache imageLoader = null;

        private int thumbSize;

        private PhotoSelectionListener listener;

        public PhotoIndexAdapter(final Context context, int thumbSize, PhotoSelectionListener listener) {
            
            super();
            inflater = LayoutInflater.from(context);
            // Thumbnails are fetched through ImageCache, so a repeated path can come back from the
            // cache.
            imageLoader = ImageCache.get(context);
            resources = context.getResources();
            photoIndexFiles = resources.getStringArray(photoIndexFilesRes);
            this.thumbSize = thumbSize;
            this.listener = listener;
            
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, 
                View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            
            private PhotoSelectionListener listener;

            public PhotoViewHolder(View itemView, int thumbSize, PhotoSelectionListener listener) {

                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                // A context menu is attached only when at least one action is enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square thumbnail, using the side length the activity computed from
                    // the display.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }

            }

            @Override
            public final void onClick(View v) {

                if (listener != null) {
                    int position = getAdapterPosition();
                    listener.onItemClick(position);
                }

            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Stores the position as the item id and the action as the group, which
                    // onContextItemSelected decodes.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }

            }

        } // End of PhotoViewHolder.

        @Override
        public final int getItemCount() {

            // The count is the number of thumbnail names, so positions run from 0 to length - 1.
            return photoIndexFiles.length;

        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

            PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
            if (holder != null && holder.thumbnail != null) {
                // Thumbnails sit in the same asset folder as the full photos.
                final String path = "Gallery205316/gallery_2/" + photoIndexFiles[position];
                final ImageLoadRequest request = new ImageLoadRequest(holder.thumbnail, path);
                // The path is stored as the view's tag before loading; when the cache returns a
                // drawable at once, it is shown and the tag is cleared.
                holder.thumbnail.setTag(path);
                final BitmapDrawable cachedDrawable = imageLoader.load(path, request);
                if (cachedDrawable != null) {
                    holder.thumbnail.setImageDrawable(cachedDrawable);
                    holder.thumbnail.setTag(null);
                }
            }

        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the same thumbnail size and listener that the adapter received.
            return new PhotoViewHolder(v, thumbSize, listener);

        }

    } // End of PhotoIndexAdapter.

}
