/*
 * Builds a location list with live AQIs. The "stateName" argument picks the rows: "gps" takes
 * every location, sorted by distance from the host HomeActivity's mLastLocation, and any other
 * value takes that state's locations in city order. The same list object is handed to the adapter
 * and later used by AqiListTask to fetch the AQIs. When the task finishes on the main thread, it
 * either gives the AQIs to the adapter or shows an error toast. The fragment needs arguments set
 * before its view is created, and in the "gps" case it needs a HomeActivity host with a location.
 */
package com.as.pollutionmeter;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the locations of the state named by the "stateName" argument, or for "gps" all locations
 * nearest first, each with the AQI that the server reports for it.
 */
public class LocationListFragment extends Fragment {

    private RecyclerView mLocationsRecyclerView;
    private LocationListAdapter mLocationsAdapter;
    private List<LocationEntity> mLocations;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.state_list_fragment, container, false);

        mLocationsRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_locations);
        // The rows do not change the list's own size, so the RecyclerView can skip relayout of
        // itself when items change.
        mLocationsRecyclerView.setHasFixedSize(true);
        mLocationsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // getArguments() must be non-null here, because the "stateName" argument is the only input
        // that picks the rows.
        String stateName = getArguments().getString("stateName");
        if ("gps".equals(stateName)) {
            mLocations = DatabaseUtils.getAllLocations(getActivity());
            // Sorts the list in place, before the adapter sees it. The cast needs a HomeActivity
            // host, and mLastLocation must be non-null, because distance reads its latitude.
            sortByDistance(mLocations, ((HomeActivity) getActivity()).mLastLocation);
        } else {
            mLocations = DatabaseUtils.getLocationsForState(getActivity(), stateName);
        }

        mLocationsAdapter = new LocationListAdapter(mLocations);
        mLocationsRecyclerView.setAdapter(mLocationsAdapter);
        mLocationsRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // Started only after mLocationsAdapter is assigned, because onPostExecute hands the result
        // to it.
        new AqiListTask().execute();
        return v;
    }

    /**
     * Sorts ascending by straight-line distance in metres from `from`, so the nearest location
     * comes first. Each comparison computes both distances again.
     */
    private static void sortByDistance(List<LocationEntity> locations, final Location from) {
        Collections.sort(locations, new Comparator<LocationEntity>() {
            @Override
            public int compare(LocationEntity a, LocationEntity b) {
                return Float.compare(distance(from, a), distance(from, b));
            }
        });
    }

    private static float distance(Location from, LocationEntity to) {
        float[] results = new float[1];
        // distanceBetween writes the distance in metres into results[0], and the one-element array
        // is enough to hold it.
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.latitude, to.longitude, results);
        return results[0];
    }

    /**
     * Fetches the AQIs off the main thread, with Utils' update flag raised while it runs. A failed
     * fetch leaves the names listed without AQIs.
     */
    private class AqiListTask extends AsyncTask<Void, Void, List<AqiListItem>> {

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before doInBackground starts, so the flag is
            // already raised when the fetch begins.
            Utils.setUpdateInProgress(true);
        }

        @Override
        protected List<AqiListItem> doInBackground(Void... params) {
            try {
                // Asks for the AQIs of exactly the locations this list shows.
                return ServerApiUtil.getAqiList(mLocations);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<AqiListItem> aqiList) {
            // The flag is lowered for both outcomes, so a failed fetch does not leave pages
            // showing an update in progress.
            Utils.setUpdateInProgress(false);
            if (aqiList == null) {
                // The adapter is left untouched, so the rows keep their names with blank AQIs.
                Toast.makeText(getActivity(), R.string.aqi_server_error, Toast.LENGTH_LONG).show();
            } else {
                mLocationsAdapter.setAqiList(aqiList);
            }
        }
    }
}
