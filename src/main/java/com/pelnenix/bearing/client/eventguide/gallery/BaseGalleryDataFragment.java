package com.pelnenix.bearing.client.eventguide.gallery;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.client.model.Asset;

import java.util.ArrayList;

/**
 * A data-only fragment used to hold the gallery data, retained across
 * configurations.
 *
 */
public class BaseGalleryDataFragment extends Fragment {
    
    private final ArrayList<Asset> detailImages = new ArrayList<>();   // Images in the gallery
    private String tableName;
    private String oid;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
    
    @NonNull
    protected ArrayList<Asset> getDetailImages() {
        return detailImages;
    }
    
    protected String getTableName() {
        return tableName;
    }
    
    protected String getOid() {
        return oid;
    }
    
    /**
     * Extracts the data from the provided arguments {@link Bundle} bundle and
     * sets it to the data members within this class.
     *
     * @param arguments The arguments to use.
     */
    public void setData(Bundle arguments) {
        this.oid = arguments.getString("oid");
        this.tableName = arguments.getString("tableName");
        
        detailImages.addAll(extract(arguments, "allPhotos"));
    }
    
    @NonNull
    private ArrayList<Asset> extract(Bundle bundle, String key) {
        if (bundle == null) {
            return new ArrayList<>();
        }
        
        if (!bundle.containsKey("com.pelnenix.extraData")) {
            return new ArrayList<>();
        }
        
        if (bundle.getBundle("com.pelnenix.extraData") == null) {
            return new ArrayList<>();
        }
        
        if (bundle.getBundle("com.pelnenix.extraData").containsKey(key)) {
            return bundle.getBundle("com.pelnenix.extraData").getParcelableArrayList(key);
        }
        
        return new ArrayList<>();
    }
    
}
