/*
 * Binds each post in the model's live list to a row showing author, message, the name of the item
 * it is about, and an optional photo. The item count and positions come straight from
 * model.getData(), so any change to that list must be followed by a notify call. updateItem swaps
 * one post in place and redraws only its row.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.models.ActivityFeedModel;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.util.ImageLoader;

/**
 * The rows of the activity feed: author, the item the post is about, message and photo.
 */
class ActivityFeedAdapter extends RecyclerView.Adapter<ActivityFeedAdapter.FeedItemViewHolder> {

    private final ActivityFeedModel model;

    private final LayoutInflater inflater;

    ActivityFeedAdapter(ActivityFeedModel model, Context context) {
        this.model = model;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Shows the changed copy of a post that is in the list.
     */
    void updateItem(FeedItem item) {
        // The match depends on FeedItem's equals; a post that is not in the list is ignored.
        int index = model.getData().indexOf(item);
        if (index >= 0) {
            // Storing the new copy makes later binds, such as after scrolling, show it too, not
            // just this redraw.
            model.getData().set(index, item);
            notifyItemChanged(index);
        }
    }

    @NonNull
    @Override
    public FeedItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FeedItemViewHolder(inflater.inflate(R.layout.activity_feed_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FeedItemViewHolder holder, int position) {
        FeedItem item = model.getData().get(position);
        holder.author.setText(item.getAuthorName());
        holder.message.setText(item.getMessage());
        String entityName = model.getEntityName(item);
        holder.entity.setText(entityName);
        // The item-name line is hidden when the name is null or empty, so no blank line is left.
        holder.entity.setVisibility(TextUtils.isEmpty(entityName) ? View.GONE : View.VISIBLE);
        // Both branches set visibility because holders are reused: a row without a photo must hide
        // a photo view shown for an earlier post.
        if (TextUtils.isEmpty(item.getPhotoUrl())) {
            holder.photo.setVisibility(View.GONE);
        } else {
            holder.photo.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(holder.photo, item.getPhotoUrl());
        }
    }

    @Override
    public int getItemCount() {
        return model.getData().size();
    }

    static class FeedItemViewHolder extends RecyclerView.ViewHolder {
        final TextView author;
        final TextView entity;
        final TextView message;
        final ImageView photo;

        FeedItemViewHolder(View view) {
            super(view);
            // Views are found once per holder, so binding does not search the view tree again.
            author = view.findViewById(R.id.feed_item_author);
            entity = view.findViewById(R.id.feed_item_entity);
            message = view.findViewById(R.id.feed_item_message);
            photo = view.findViewById(R.id.feed_item_photo);
        }
    }
}
