/*
 * Picks and installs the single gallery fragment for this activity. When the launching intent
 * carries no photo list, the photos are looked up from the table name and oid in the data URL and
 * written back into the intent, so both launch styles reach the fragment with the same extras. The
 * mode chooses between the grid and detail fragments, and the URL's query parameters are then
 * copied into the arguments on top of the extras.
 */
package com.pelnenix.bearing.client.eventguide.gallery;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;

import java.util.Hashtable;

public class GalleryDispatchActivity extends AppCompatActivity {

    public static final GalleryMode DEFAULT_MODE = GalleryMode.DETAIL;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_no_toolbar_base_activity);

        // The fragment is already in place (e.g. restored after recreation)
        if (getSupportFragmentManager().findFragmentByTag("centerFragment") != null) return;

        if (!getIntent().hasExtra("allPhotos")) {
            // an nx://gallery?tableName=..&oid=..&galleryMode=.. url: the item's photos come from the event's database
            Hashtable<String, String> item = NavigatorUrl.parseQueryParameters(getIntent().getDataString());
            getIntent().putParcelableArrayListExtra("allPhotos", Asset.findPhotosOf(item.get("tableName"), item.get("oid")));
            if (item.containsKey("galleryMode")) {
                getIntent().putExtra("galleryMode", item.get("galleryMode"));
            }
        }

        Bundle galleryParams = getIntent().getExtras();
        // fromString can yield null, as the check below shows, and a null mode falls back to
        // DETAIL.
        GalleryMode mode = GalleryMode.fromString(galleryParams.getString("galleryMode"));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment f;
        if (mode == null) {
            mode = DEFAULT_MODE;
        }

        if (GalleryMode.GRID == mode) {
            f = new GalleryGridFragment();
        } else {
            f = new GalleryDetailFragment();
        }

        // The URL is parsed a second time so every query parameter, e.g. tableName and oid, also
        // lands in the arguments, overwriting any extra with the same key.
        Hashtable<String, String> map = NavigatorUrl.parseQueryParameters(getIntent().getDataString());
        for (String key : map.keySet()) {
            galleryParams.putString(key, map.get(key));
        }

        galleryParams.putBundle("com.pelnenix.extraData", getIntent().getExtras());

        f.setArguments(galleryParams);
        transaction.replace(R.id.container, f, "centerFragment").commit();
    }
}
