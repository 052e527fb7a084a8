/*
 * Shows the items of one filter category as a tappable checklist and toggles each item's oid in a
 * ScheduleFilter held by the fragment. onCreateView restores the filter query string and category
 * from saved state or arguments, builds a RecyclerView inside a white FrameLayout in code, and
 * starts a background query through getFilteredList. When the query returns, its Cursor is handed
 * to the inner adapter, which binds each row by moving the cursor to that position. The adapter
 * holds the cursor and onDestroyView closes it. Row taps change scheduleFilter in place,
 * getScheduleFilter hands that object out, and onSaveInstanceState stores it as its query string.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.util.RGBColor;
import com.pelnenix.view.Circle;

public class ScheduleFilterItemFragment extends Fragment {
    RecyclerView recyclerView; //our recyclerview will dynamically be populated with a recycler adapter
    /**
     * Starts empty so hasOidInFilter and onSaveInstanceState work when no query string was passed;
     * it is replaced only when a non-empty string is found.
     */
    private ScheduleFilter scheduleFilter = new ScheduleFilter("");
    private String filterCategory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((ScheduleFilterActivity)getActivity()).showUpButton();

        Bundle args = this.getArguments();

        // Saved state wins over arguments, so toggles made before a configuration change are kept
        // instead of being reset to the filter passed in at launch.
        if (savedInstanceState != null) {
            if (!TextUtils.isEmpty(savedInstanceState.getString("filterQueryString"))) {
                scheduleFilter = new ScheduleFilter(savedInstanceState.getString("filterQueryString"));
            }
            // The category picks the query, the branch in onBindViewHolder and the toolbar title;
            // it stays null if the bundle has no such key.
            filterCategory = savedInstanceState.getString("filterCategory");
        }
        else if(args != null){
            if (!TextUtils.isEmpty(args.getString("filterQueryString"))) {
                scheduleFilter = new ScheduleFilter(args.getString("filterQueryString"));
            }
            filterCategory = args.getString("filterCategory");
        }

        // Built in code rather than inflated; the match-parent params make it fill the frame it is
        // added to below.
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.filter_list_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.addView(recyclerView);
        frameLayout.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));

        // Runs on every onCreateView, so a view rebuilt from the back stack queries again and gets
        // a new cursor and adapter, the old cursor having been closed in onDestroyView.
        getFilteredList(filterCategory);

        return frameLayout;
    }

    @Override
    public void onResume() {
        // The title is set here rather than in onCreateView so it is put back whenever this
        // fragment returns to the front.
        super.onResume();

        //set toolbar title
        getActivity().setTitle(ScheduleFilter.getCategoryName(getContext(), filterCategory));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //close the cursor
        ScheduleFilterListAdapter adapter = (ScheduleFilterListAdapter) recyclerView.getAdapter();
        // The adapter is still null if the view is destroyed before the query finishes; that
        // cursor is closed in onPostExecute instead.
        if (adapter != null) {
            adapter.closeCursor();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (scheduleFilter != null) {
            outState.putString("filterQueryString", scheduleFilter.getFilterQueryString());
        }
        outState.putString("filterCategory", filterCategory);
    }

    /**
     * Returns the same object that row clicks change, so a caller sees every toggle made so far.
     */
    public ScheduleFilter getScheduleFilter(){
        return scheduleFilter;
    }

    //get results from db to display for category
    private void getFilteredList(final String filterCategory) {
        // AsyncTask.execute runs the query on the serial executor, one task at a time, then
        // delivers the cursor on the main thread.
        new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(Void... voids) {
                return ScheduleFilter.getFilteredItems(filterCategory);
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                // Without a view, no adapter would ever own this cursor, so it is closed here to
                // avoid leaving it open.
                if (getView() == null) { //the view is gone, no adapter will close the cursor
                    cursor.close();
                    return;
                }
                ScheduleFilterListAdapter filterListAdapter = new ScheduleFilterListAdapter(cursor);
                recyclerView.setAdapter(filterListAdapter);
            }
        }.execute();
    }

    public class ScheduleFilterListAdapter extends RecyclerView.Adapter<ScheduleFilterListAdapter.ViewHolder>{
        /**
         * Row count and row content are read straight from this cursor, so it must stay open for
         * as long as the adapter is attached.
         */
        Cursor cursor;

        public ScheduleFilterListAdapter(final Cursor cursor){
            this.cursor = cursor;
        }

        public void closeCursor(){
            if(cursor != null){
                cursor.close();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            //Inflating the row view
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.view_schedule_filter_row, viewGroup, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // After closeCursor, reading from the cursor would fail, so a late bind leaves the row
            // untouched.
            if(cursor.isClosed()) {
                return;
            }

            // Hidden first because holders are recycled; it is shown again only if this row's oid
            // is in the filter.
            holder.check.setVisibility(View.GONE);
            //now get data for row from cursor
            if(cursor.moveToPosition(position)) {
                String title = cursor.getString(cursor.getColumnIndex("name"));

                // Tracks get a colored circle built from the "icon" column, speakers get an
                // avatar, and any other category shows neither.
                switch(filterCategory){
                    case "track_oid":
                        String iconPath = cursor.getString(cursor.getColumnIndex("icon"));
                        holder.circle.setColor(RGBColor.colorFromString(iconPath));
                        holder.circle.setVisibility(View.VISIBLE);
                        break;
                    // If the name column is empty, the title is built from the two name columns,
                    // for example "Ada" and "Lovelace" give "Ada Lovelace".
                    case "speaker_oid":
                        //speaker
                        if(TextUtils.isEmpty(title)){
                            //generate name from first and last name
                            title = String.format("%s %s", cursor.getString(cursor.getColumnIndex("firstName")), cursor.getString(cursor.getColumnIndex("lastName")));
                        }
                        String avatarPath = cursor.getString(cursor.getColumnIndex("asset_url"));
                        if(!TextUtils.isEmpty(avatarPath)){
                            ImageLoader.loadImage(holder.avatar, avatarPath);
                        }
                        else{
                            // Clears an image left behind by a recycled row whose speaker had an
                            // avatar.
                            holder.avatar.setImageDrawable(null);
                        }
                        holder.avatar.setVisibility(View.VISIBLE);
                        break;
                    default:
                        holder.circle.setVisibility(View.GONE);
                        holder.avatar.setVisibility(View.GONE);
                }

                //get oid
                String oid = cursor.getString(cursor.getColumnIndex("oid"));

                //set title
                holder.title.setText(title);
                //keeping reference of oid in tag to use in later in click event
                holder.title.setTag(oid);

                //check if schedule filter has current row oid
                if(scheduleFilter.hasOidInFilter(filterCategory, oid)) {
                   holder.check.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // One row per cursor row, so an empty result shows an empty list.
            return cursor.getCount();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            public Circle circle;
            public ImageView avatar;
            public TextView title;
            public ImageView check;

            public ViewHolder(View itemView) {
                super(itemView);
                circle = itemView.findViewById(R.id.schedule_filter_item_icon_circle);
                avatar = itemView.findViewById(R.id.schedule_filter_item_icon_avatar);
                title = itemView.findViewById(R.id.schedule_filter_item_title);
                check = itemView.findViewById(R.id.schedule_filter_item_check);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                //get text view of this view
                TextView textView = view.findViewById(R.id.schedule_filter_item_title);
                ImageView imageView = view.findViewById(R.id.schedule_filter_item_check);

                // The oid comes from the tag set on the title during binding, so the click acts on
                // whatever row the holder currently shows.
                String oid = textView.getTag().toString();
                // Toggles membership: a selected oid is removed and its check hidden, otherwise it
                // is added and the check shown; the row is updated directly, so the adapter is not
                // notified.
                if(scheduleFilter.hasOidInFilter(filterCategory, oid)){
                    scheduleFilter.removeFilter(filterCategory, oid);
                    imageView.setVisibility(View.GONE);
                }
                else {
                    //update schedule filter
                    scheduleFilter.addFilter(filterCategory, oid);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
