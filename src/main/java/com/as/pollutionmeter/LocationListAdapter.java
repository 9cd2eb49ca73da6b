/*
 * Binds each location to a row that shows its city name and its AQI. AQIs arrive separately
 * through setAqiList and are kept in a map keyed by xid. Rows bound before the AQIs arrive show
 * blank AQI text until notifyDataSetChanged binds them again. Each holder remembers the location
 * it last showed, so that a tap can start LocationDetailActivity with that location's xid.
 */
package com.as.pollutionmeter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row a location: its city name and, once the server has answered, its AQI. A tap opens the
 * location's AQI pages.
 */
public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.ViewHolder> {

    /**
     * The caller's list itself is held, so any later reordering of that list shows once the
     * adapter is notified.
     */
    private List<LocationEntity> mLocations;
    /**
     * Starts empty. A key missing from the map means no AQI is known yet for that location.
     */
    private Map<Integer, String> mAqis = new HashMap<>();

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTextView;
        public TextView mAqiView;
        /**
         * Set in onBindViewHolder. onClick reads it, so a tap always opens the location the row
         * shows at that moment.
         */
        private LocationEntity mLocation;

        public ViewHolder(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.textLocationName);
            mAqiView = (TextView) v.findViewById(R.id.textAqi);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent detail = new Intent(v.getContext(), LocationDetailActivity.class);
            detail.putExtra(LocationDetailActivity.EXTRA_XID, mLocation.xid);
            v.getContext().startActivity(detail);
        }
    }

    public LocationListAdapter(List<LocationEntity> locations) {
        mLocations = locations;
    }

    /**
     * Merges into the map rather than replacing it. A repeated xid keeps the last value given, and
     * xids absent from aqiList keep their earlier value.
     */
    public void setAqiList(List<AqiListItem> aqiList) {
        for (AqiListItem item : aqiList) {
            mAqis.put(item.xid, item.aqi);
        }
        // Rebinds every row, because any row's AQI may have changed.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.location_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mLocation = mLocations.get(position);
        holder.mTextView.setText(holder.mLocation.cityName);
        String aqi = mAqis.get(holder.mLocation.xid);
        // Locations with no AQI get empty text. This is why rows read, for example, "Nagpur " with
        // only a trailing space in the tests.
        holder.mAqiView.setText(aqi == null ? "" : aqi);
    }

    @Override
    public int getItemCount() {
        return mLocations.size();
    }
}
