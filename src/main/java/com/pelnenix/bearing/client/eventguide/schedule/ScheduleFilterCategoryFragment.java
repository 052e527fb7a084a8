package com.pelnenix.bearing.client.eventguide.schedule;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.view.StyledImageView;
import com.pelnenix.view.StyledMaterialButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *  screen will show a filter category listing like 'Tracks', 'Speakers', 'Tags' etc
 */
public class ScheduleFilterCategoryFragment extends Fragment {
    private static final String TAG = ScheduleFilterCategoryFragment.class.getSimpleName();
    private static final Map<String, Integer[]> iconMap = new LinkedHashMap<>(); //we maintain order for iteration!
    static{
        iconMap.put("bookmarked", new Integer[]{R.drawable.saved, R.drawable.saved_active});
        iconMap.put("speaker_oid", new Integer[]{R.drawable.speakers, R.drawable.speakers_active});
        iconMap.put("track_oid", new Integer[]{R.drawable.tracks, R.drawable.tracks_active});
        iconMap.put("tag_oid", new Integer[]{R.drawable.tags, R.drawable.tags_active});
    }

    ArrayList<String> categories = new ArrayList<>(iconMap.keySet()); //this is the list of categories shown for filtering a schedule
    private RecyclerView recyclerView;
    ScheduleFilter scheduleFilter = new ScheduleFilter(""); //maintain current filter state in this obj

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        getActivity().setTitle(getResources().getString(R.string.schedule_schedule_filter_button));

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("categories")) {
                categories = savedInstanceState.getStringArrayList("categories");
            }
            if (!TextUtils.isEmpty(savedInstanceState.getString("filterQueryString"))) {
                scheduleFilter = new ScheduleFilter(savedInstanceState.getString("filterQueryString"));
            }
        }
        else if(args != null && !TextUtils.isEmpty(args.getString("filterQueryString"))){
            String scheduleFilterQueryString = args.getString("filterQueryString");
            scheduleFilter = new ScheduleFilter(scheduleFilterQueryString);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.view_schedule_filter_categories, container, false);

        recyclerView = view.findViewById(R.id.category_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        //row divider
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.filter_list_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        //apply button
        StyledMaterialButton applyButton = view.findViewById(R.id.schedule_filter_apply_button);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ScheduleFilterActivity)getActivity()).applySelectedFilter(scheduleFilter);
            }
        });

        //clear all button
        TextView clearAllButton = view.findViewById(R.id.schedule_filter_clear_all);
        clearAllButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                scheduleFilter.clearAllFilter();
                if (recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged(); //need to notify adapter that content has changed.
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        //load the filter display names in the background, then build the adapter
        new AsyncTask<Void, Void, ScheduleFilter.FilterNames>(){
            @Override
            protected ScheduleFilter.FilterNames doInBackground(Void... voids) {
                return ScheduleFilter.getFilterNames(getActivity());
            }

            @Override
            protected void onPostExecute(final ScheduleFilter.FilterNames filterNames) {
                initAdapter(filterNames);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final void initAdapter(final ScheduleFilter.FilterNames filterNames){
        if(recyclerView != null){
            ScheduleFilterListAdapter filterListAdapter = new ScheduleFilterListAdapter(filterNames);
            recyclerView.setAdapter(filterListAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() instanceof ScheduleFilterActivity){
            ((ScheduleFilterActivity) getActivity()).showCancelButton();
            getActivity().setTitle(getResources().getString(R.string.schedule_schedule_filter_button)); //set the title again in case we have come from a deeper screen
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        hideProgressBarOnActionBar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("categories", categories);
        if (scheduleFilter != null) {
            outState.putString("filterQueryString", scheduleFilter.getFilterQueryString());
        }
    }

    final void showProgressBarOnActionBar(){
        if(getActivity() instanceof AViewController){
            ((AViewController)getActivity()).showProgressBarIndeterminateOnActionBar();
        }
    }

    final void hideProgressBarOnActionBar(){
        if(getActivity() instanceof AViewController){
            ((AViewController)getActivity()).hideProgressBarIndeterminateOnActionBar();
        }
    }

    public class ScheduleFilterListAdapter extends RecyclerView.Adapter<ScheduleFilterListAdapter.ViewHolder>{
        private ScheduleFilter.FilterNames filterNames;

        public ScheduleFilterListAdapter(final ScheduleFilter.FilterNames filterNames) {
            this.filterNames = filterNames;
        }

        @NonNull
        @Override
        public ScheduleFilterListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_schedule_filter_category_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ScheduleFilterListAdapter.ViewHolder holder, int position) {
            if (getContext() == null) { //no context, nothing to bind
                return;
            }

            holder.category = categories.get(position);

            //set category text
            holder.textViewMain.setText(ScheduleFilter.getCategoryName(getContext(), holder.category));
            //keeping reference of category in tag to use in later in click event
            holder.textViewMain.setTag(holder.category);
            //by default hide all sub text and show it when category filter is applied
            holder.textViewSub.setVisibility(View.GONE);

            //by default set icons to inactive color and when filter is applied apply active icon color
            int currentIcon = iconMap.get(holder.category)[0];
            int iconTintColor = R.color.cc_medium_dark_grey;

            //check if we have already applied a filter for a category and if so, set the image resource to the active icon for that category
            if (scheduleFilter.hasFilter(holder.category)) {
                currentIcon = iconMap.get(holder.category)[1];
                iconTintColor = R.color.list_section_header_base;

                //showing sub text for applied filter
                holder.textViewSub.setText(filterNames.getDisplayNameByFilterKey(holder.category));

                //in case of bookmark do not show subtext
                if(!holder.category.equals("bookmarked")) {
                    holder.textViewSub.setVisibility(View.VISIBLE);
                }
            }

            //set the icon and apply tint color to it
            holder.imageView.setImageResource(currentIcon);
            holder.imageView.setTint(iconTintColor); //dynamic tint the image view
            holder.imageView.refreshThemeValues();
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            public StyledImageView imageView;
            public TextView textViewMain;
            public TextView textViewSub;
            public String category;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.schedule_filter_category_icon);
                textViewMain = itemView.findViewById(R.id.schedule_filter_category_text);
                textViewSub = itemView.findViewById(R.id.schedule_filter_category_subtext);

                //set tag for later use in click listener
                itemView.setTag(this);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if(category.equals("bookmarked")){
                    if (scheduleFilter.hasFilter("bookmarked")) {
                        scheduleFilter.removeBookmarkedFilter();
                    } else {
                        scheduleFilter.addBookmarkedFilter();
                    }
                    //re paint first category row
                    notifyItemChanged(0);
                }
                else {
                    //launch another fragment with list of items for the category
                    ((ScheduleFilterActivity) getActivity()).launchFilterItemFragment(category, scheduleFilter);
                }
            }
        }
    }
}
