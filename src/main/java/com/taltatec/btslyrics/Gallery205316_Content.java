/*
 * Detail screen that finds the tapped photo's asset path from the index_position extra and the
 * photo file array. It tags the ImageView with that path and asks ImageCache for the image,
 * showing a cached one at once or letting the background decode fill it in later. Up leads to
 * Gallery205316.
 */
package com.taltatec.btslyrics;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Detail screen of the photo gallery: shows the photo at the index_position extra.
 */
public class Gallery205316_Content extends AndromoActivity {
    /**
     * Static, so every instance of this screen shares the first reachability answer.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_detail_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[] {Gallery205316.class.getName()};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery205316_activity_title);
        // A missing extra means index 0; an index past the end of the array throws.
        int position = getIntent().getIntExtra("index_position", 0);
        String path = "Gallery205316/gallery_2/" + getResources().getStringArray(R.array.Gallery205316_photo_files)[position];
        ImageView photo = findViewById(R.id.photo);
        // The tag must be set before load, because ImageLoadRequest applies the decoded image only
        // while the tag still equals this path.
        photo.setTag(path);
        BitmapDrawable cached = ImageCache.get(this).load(path, new ImageLoadRequest(photo, path));
        if (cached != null) {
            photo.setImageDrawable(cached);
        }
    }
}
