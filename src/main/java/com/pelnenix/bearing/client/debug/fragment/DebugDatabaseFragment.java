package com.pelnenix.bearing.client.debug.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.debug.util.Emailer;
import com.pelnenix.util.AndroidUtility;

import java.util.ArrayList;

public class DebugDatabaseFragment extends ListFragment {

	/**
	 * Holds the rows of the latest query, cleared when a query starts and set once its rows are
	 * shown. It is not written to instance state, so a recreated fragment can show restored rows
	 * while sendResults finds nothing to send.
	 */
	ArrayList<String> resultsInArray;
	
	private ArrayAdapter<String> listAdapter;
	/**
	 * Backing rows for the adapter, restored from saved state and repointed by showResults.
	 */
	private ArrayList<String> data;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The ListFragment's own list view is nested inside the debug layout, which holds the
		// query controls.
		View listView = super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.view_debug_database, container, false);
		
		rootView.addView(listView);
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.execute_query_button) {
					EditText query = getView().findViewById(R.id.execute_query_text);
					executeQuery(query.getText().toString());
					AndroidUtility.dismissKeyboard(getActivity());
				} else if (id == R.id.email_results_button) {
					sendResults();
				}
			}
		};
		
		View executeQueryButton = view.findViewById(R.id.execute_query_button);
		executeQueryButton.setOnClickListener(onClickListener);

		View emailResultsButton = view.findViewById(R.id.email_results_button);
		emailResultsButton.setOnClickListener(onClickListener);

		EditText queryTextView = view.findViewById(R.id.execute_query_text);
		if(queryTextView != null) {
			enableScrolling(queryTextView);
		}
		
		// Rows come back from the previous instance. If none were saved an empty list is used, so
		// the adapter always has a backing list.
		if(savedInstanceState != null) {
			this.data = savedInstanceState.getStringArrayList("data");
		}
		if(this.data == null) {
			this.data = new ArrayList<String>();
		}
		
		listAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item, this.data);
		setListAdapter(listAdapter);
		setListShown(true);
		
		setEmptyText(getString(R.string.debug_database_empty_result));
		
		TextView listEmptyTextView = ((TextView) getListView().getEmptyView());
		listEmptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	}
	
	/**
	 * Open email clients to send results to an email
	 */
	private void sendResults() {
		// Each row is followed by a "=====" separator line. When the last query gave no rows, a
		// toast is shown instead.
		if (resultsInArray != null && !resultsInArray.isEmpty()){
			StringBuilder sb = new StringBuilder();
			for (String string : resultsInArray) {
				sb.append(string);
				sb.append("\n=====\n");
			}
			
			Emailer emailer = new Emailer("Debug Database Results", sb.toString());
			
			try{
				// If no app can handle the email intent, the ActivityNotFoundException is caught
				// and shown as a toast.
				startActivity(Intent.createChooser(emailer.getIntent(), "Send Database Results..."));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(getContext(), "No email clients installed.", Toast.LENGTH_SHORT).show();
			}
		}
		else{
			Toast.makeText(getContext(), "No results to send.", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private void enableScrolling(TextView textView) {
		textView.setScroller(new Scroller(getActivity()));
		textView.setVerticalScrollBarEnabled(true);
		textView.setMovementMethod(new ScrollingMovementMethod());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(getActivity() != null) {
			getActivity().setTitle(R.string.debug_database_title);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("data", this.data);
	}
	
	private void executeQuery(@NonNull String query) {
		// The list and the rows to email are cleared first so old rows vanish even when the query
		// is rejected, and the list stays hidden while the query runs.
		resultsInArray = null;
		if(listAdapter != null) {
			listAdapter.clear();
		}
		
		if(getListView() != null) {
			setListShown(false);
		}
		
		String trimmedQuery = query.trim();
		// Example: "  select * from t" trims to "select * from t" and matches. "UPDATE t ..."
		// fails both patterns and ends in an empty list. The (.|\n)* tail lets the statement span
		// several lines.
		if(trimmedQuery.matches("^([sS])([eE])([lL])([eE])([cC])([tT])(.|\n)*")
				|| trimmedQuery.matches("^([pP])([rR])([aA])([gG])([mM])([aA])(.|\n)*")) {
			
			RadioButton choiceEvent = getView().findViewById(R.id.choice_event);
			// The database choice crosses into the task as the enum's name. Inside the task,
			// anything other than "EVENT" falls back to APP.
			DBContext.DBContextType dbType = choiceEvent.isChecked() ? DBContext.DBContextType.EVENT : DBContext.DBContextType.APP;
			(new AsyncTask<String, Void, ArrayList<String>>() {
				@Override
				protected ArrayList<String> doInBackground(String... params) {
					String query = params[0];
					DBContext.DBContextType dbType = DBContext.DBContextType.APP;
					if(DBContext.DBContextType.EVENT.name().equals(params[1])){
						dbType = DBContext.DBContextType.EVENT;
					}
					return GlobalDataAccess.query(query, dbType);
				}
				
				protected void onPostExecute(ArrayList<String> cursorResults) {
					// A null result skips showResults, so the list stays in the hidden state set
					// before the query. A view destroyed while the query ran has no list to show.
					if(cursorResults != null && getView() != null) {
						resultsInArray = cursorResults;
						if(listAdapter != null) {
							showResults(cursorResults);
						}
					}
				};
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, trimmedQuery, dbType.name());
		} else {
			showResults(new ArrayList<String>(0));
		}
	}
	
	/**
	 * Appends the rows, then points data at the same list so onSaveInstanceState saves what is
	 * shown. Without an adapter nothing is stored, and the list is shown again either way.
	 */
	final void showResults(ArrayList<String> cursorResults) {
		if(listAdapter != null){
			listAdapter.addAll(cursorResults);
			this.data = cursorResults;
		}
		
		if(getListView() != null) {
			setListShown(true);
		}
	}
}
