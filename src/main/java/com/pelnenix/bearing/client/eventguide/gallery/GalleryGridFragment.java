/*
 * Shows the gallery's photos from getDetailImages in a RecyclerView grid whose column count is an
 * integer resource. Each cell shows the asset's full-size image from a local file when one exists,
 * otherwise loaded from its url, with the caption as content description. A tap starts
 * GalleryDispatchActivity in detail mode with the table name, oid, every photo and the tapped one.
 */
package com.pelnenix.bearing.client.eventguide.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.bearing.client.util.resource.loadable.SizedLoadable;

import java.io.File;

/**
 * The gallery's grid mode: every photo of the item as a thumbnail; a tap opens the detail mode at it.
 */
public class GalleryGridFragment extends BaseGalleryFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView grid = (RecyclerView) inflater.inflate(R.layout.view_gallery_grid, container, false);
        // Columns come from resources, so they can differ by configuration.
        grid.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.gallery_grid_columns)));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. The
                // item layout's root must be an ImageView for the cast in onBindViewHolder.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.view_gallery_grid_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // The list is read on every bind and count, so the adapter must be notified when
                // it changes.
                Asset asset = getDetailImages().get(position);
                SizedLoadable loadable = asset.getFullLoadable();
                ImageView image = (ImageView) holder.itemView;
                // The local file is used first, otherwise the url is loaded. With no loadable,
                // neither branch runs and the view is left as it was.
                if (loadable != null && loadable.exists()) {
                    image.setImageURI(Uri.fromFile(new File(loadable.getAssetPath())));
                } else if (loadable != null) {
                    ImageLoader.loadImage(image, loadable.getAssetUrl());
                }
                image.setContentDescription(asset.getCaption());
                // The listener captures this position's asset and is replaced on each bind, so
                // recycled cells open the right photo.
                image.setOnClickListener(view -> openDetail(asset));
            }

            @Override
            public int getItemCount() {
                return getDetailImages().size();
            }
        });
        return grid;
    }

    private void openDetail(Asset asset) {
        Intent intent = new Intent(getActivity(), GalleryDispatchActivity.class);
        // The mode is sent as its enum name, which GalleryMode.fromString reads back in any case.
        intent.putExtra("galleryMode", GalleryMode.DETAIL.name());
        intent.putExtra("tableName", getTableName());
        intent.putExtra("oid", getOid());
        // The whole list goes with the tapped asset, so the detail screen gets every photo and
        // which one was chosen.
        intent.putParcelableArrayListExtra("allPhotos", getDetailImages());
        intent.putExtra("currentPhoto", asset);
        startActivity(intent);
    }
}
