/*
 * Lists the state names from the local database under a fixed nearby-search row. On a tap, it
 * opens LocationListFragment in place of the activity content. The chosen state name, or "gps" for
 * the first row, goes in the "stateName" argument, and the transaction is added to the back stack
 * so back returns to this list. The adapter is created in onCreateView and its click listener is
 * attached in onResume, so taps are handled only once the fragment has resumed.
 */
package com.as.pollutionmeter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.List;

public class StateListFragment extends Fragment {

    private RecyclerView mLocationsRecyclerView;
    private RecyclerView.LayoutManager mLocationsLayoutManager;
    private StateListAdapter mLocationsAdapter;
    private List<String> mStateNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.state_list_fragment, container, false);

        mLocationsRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_locations);
        mLocationsRecyclerView.setHasFixedSize(true);
        mLocationsLayoutManager = new LinearLayoutManager(getActivity());
        mLocationsRecyclerView.setLayoutManager(mLocationsLayoutManager);
        // The adapter keeps this same list, so the listener's positions, offset by one, match what
        // it displays.
        mStateNames = DatabaseUtils.getStateNames(getActivity());

        mLocationsAdapter = new StateListAdapter(mStateNames);
        mLocationsRecyclerView.setAdapter(mLocationsAdapter);
        // Vertical list divider
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        mLocationsRecyclerView.addItemDecoration(itemDecoration);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume, replacing the listener set at the previous resume.
        mLocationsAdapter.setOnItemClickListener(new StateListAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                Fragment locationFrag = new LocationListFragment();
                Bundle args = new Bundle();

                // Row 0 asks HomeActivity to refresh the location and shows the row's progress
                // bar. Navigation happens only if a last location is already known; otherwise the
                // tap ends here.
                if (position == 0) {
                    ((HomeActivity) getActivity()).updateLocation();
                    ProgressBar pb = (ProgressBar) v.findViewById(R.id.progress_bar);
                    pb.setVisibility(View.VISIBLE);
                    if(((HomeActivity) getActivity()).mLastLocation == null){
                        return;
                    }
                    args.putString("stateName", "gps");
                } else {
                    args.putString("stateName", mStateNames.get(position - 1));
                }
                locationFrag.setArguments(args);

                // Replacing android.R.id.content swaps the whole activity content, not a container
                // inside this fragment's layout.
                getFragmentManager().beginTransaction().replace(android.R.id.content, locationFrag)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }
}
