/*
 * Binds the photo part of the social post screen: the view model's uri decides what shows, and the
 * handlers fragment gets the button clicks. The view model is observed as local field 0, so any
 * change it reports marks the binding dirty and requests a rebind. executeBindings then shows
 * either the photo and the remove button, or only the add button.
 */
package com.pelnenix.bearing.databinding;

import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.socialsharing.views.SocialPostPhotoFragment;
import com.pelnenix.bearing.client.socialsharing.views.SocialPostPhotoFragmentViewModel;

/**
 * Binding of the layout social_post_photo_fragment: the photo and the remove button show when
 * viewModel.uri is set, the add button when it is not; the buttons call the handlers.
 */
public class SocialPostPhotoFragmentBinding extends ViewDataBinding {

    public final ImageView photo;
    public final Button addPhotoButton;
    public final Button removePhotoButton;

    private SocialPostPhotoFragmentViewModel viewModel;
    private SocialPostPhotoFragment handlers;
    private boolean dirty;

    public SocialPostPhotoFragmentBinding(DataBindingComponent component, View root) {
        // One observed local field: the view model, registered under id 0 in setViewModel.
        super(component, root, 1);
        photo = root.findViewById(R.id.social_post_photo);
        addPhotoButton = root.findViewById(R.id.social_post_add_photo);
        removePhotoButton = root.findViewById(R.id.social_post_remove_photo);
        addPhotoButton.setOnClickListener(view -> {
            if (handlers != null) {
                handlers.onAddPhotoClicked();
            }
        });
        removePhotoButton.setOnClickListener(view -> {
            if (handlers != null) {
                handlers.onRemovePhotoClicked();
            }
        });
        setRootTag(root);
        // Schedules a first pass, so with no view model the add button shows and the photo is
        // hidden.
        invalidateAll();
    }

    public void setViewModel(SocialPostPhotoFragmentViewModel viewModel) {
        // Registering under id 0 replaces the observation of any previous view model.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        invalidateAll();
    }

    public void setHandlers(SocialPostPhotoFragment handlers) {
        // Setting the handlers needs no rebind, since the click listeners read this field only
        // when clicked.
        this.handlers = handlers;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        dirty = true;
        // Every reported change counts, whatever the field id, and returning true asks the base
        // class to rebind.
        return true;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        Uri uri = viewModel != null ? viewModel.getUri() : null;
        photo.setImageURI(uri);
        photo.setVisibility(uri != null ? View.VISIBLE : View.GONE);
        removePhotoButton.setVisibility(uri != null ? View.VISIBLE : View.GONE);
        addPhotoButton.setVisibility(uri != null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
