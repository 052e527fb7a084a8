package com.pelnenix.bearing.client.socialsharing.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.databinding.SocialPostPhotoFragmentBinding;
import com.pelnenix.util.AndroidUtility;
import com.pelnenix.util.CameraHandler;

/**
 * Handles displaying the social post photo image, along with the buttons to add or remove the photo
 */
public class SocialPostPhotoFragment extends Fragment {

    private static final int SELECT_IMAGE = 100;

    private SocialPostPhotoFragmentViewModel viewModel;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        SocialPostPhotoFragmentBinding binding = DataBindingUtil.inflate(inflater, R.layout.social_post_photo_fragment, container, false);

        //we get the view model from either the archived state, or the intent that was received by the activity
        viewModel = getViewModel(getActivity().getIntent(), savedInstanceState);
        binding.setViewModel(viewModel);
        binding.setHandlers(this);
        onStateChanged();

        return binding.getRoot();
    }

    private SocialPostPhotoFragmentViewModel getViewModel(final Intent intent, final Bundle bundle) {
        return (bundle == null ?
                new SocialPostPhotoFragmentViewModel() {
                    {
                        setUri(intent.getParcelableExtra("photo_uri"));
                    }
                } :
                new SocialPostPhotoFragmentViewModel() {
                    {
                        setUri(bundle.getParcelable("photo_uri"));
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photo_uri", viewModel.getUri());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof ManagedPermissionActivity) || !(context instanceof StateListener)) {
            throw new ClassCastException(context.toString()
                    + " must implement ManagedPermissionActivity and StateListener");
        }
    }

    /**
     * Handles the response from our add photo request.
     *
     * @param requestCode corresponds to the request code passed into the startActivityForResult
     * @param resultCode  indicates what response this is and whether it was successful
     * @param data        data associated with the response
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SELECT_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = CameraHandler.getImage(getActivity(), resultCode, data);
                    setPhoto(uri);
                }
                break;
        }
    }

    public void onAddPhotoClicked() {
        AndroidUtility.dismissKeyboard(getActivity());
        addPhoto();
    }

    public void onRemovePhotoClicked() {
        setPhoto(null);
    }

    private void addPhoto() {
        CameraHandler.openCamera(getActivity(), new CameraHandler.CameraIntentListener() {
            @Override
            public void onIntentResolved(@Nullable Intent intent) {
                Activity activity = getActivity();

                if ((intent != null) && (activity != null)) {
                    startActivityForResult(intent, SELECT_IMAGE);
                }
            }
        });
    }

    private void onStateChanged() {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            ((StateListener) activity).onStateChanged(viewModel);
        }
    }

    private void setPhoto(Uri uri) {
        viewModel.setUri(uri);
        onStateChanged();
    }

    /**
     * Listener used for keeping parent posted with changes to our state.
     */
    public interface StateListener {
        void onStateChanged(SocialPostPhotoFragmentViewModel viewModel);
    }
}
