package com.pelnenix.bearing.client.eventguide.gallery;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Asset;

import java.util.ArrayList;

/**
 * Base fragment class to hold common fragment expectations between the {@link GalleryGridFragment}
 * and the {@link GalleryDetailFragment}.
 *
 * This fragment has a {@link Fragment} reference to a "data" only fragment which retains its
 * data across orientation changes.
 */
public class BaseGalleryFragment extends Fragment {
    
    private BaseGalleryDataFragment dataFragment;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        FragmentManager fm = getFragmentManager();
        dataFragment = (BaseGalleryDataFragment) fm.findFragmentByTag("BaseGalleryDataFragmentTag");
        
        // create the fragment and data the first time
        if (dataFragment == null && getArguments() != null) {
            // add the fragment
            dataFragment = new BaseGalleryDataFragment();
            fm.beginTransaction().add(dataFragment, "BaseGalleryDataFragmentTag").commit();
            
            // load the data from the arguments
            dataFragment.setData(getArguments());
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(getString(R.string.cc_gallery));
    }
    
    @NonNull
    protected ArrayList<Asset> getDetailImages() {
        if (dataFragment != null) {
            return dataFragment.getDetailImages();
        }
        
        return new ArrayList<>();
    }
    
    protected String getTableName() {
        if (dataFragment != null) {
            return dataFragment.getTableName();
        }
        
        return null;
    }
    
    protected String getOid() {
        if (dataFragment != null) {
            return dataFragment.getOid();
        }
        
        return null;
    }
    
}
