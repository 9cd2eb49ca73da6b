/*
 * Shows one location's AQI history. It reads the xid from the launching intent and fetches that
 * location's days on a background thread with DetailTask. It then gives the ViewPager one
 * PagerFragment per day. A failed fetch or an empty answer shows a toast instead, and the pager
 * gets no adapter.
 */
package com.as.pollutionmeter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

/**
 * A location's AQI by day: one PagerFragment a day, in the order the server sends them.
 */
public class LocationDetailActivity extends AppCompatActivity {

    public static final String EXTRA_XID = "xid";

    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_detail_activity);
        mPager = (ViewPager) findViewById(R.id.pager);
        // A missing extra becomes 0, which is sent to the server as "0".
        new DetailTask().execute(String.valueOf(getIntent().getIntExtra(EXTRA_XID, 0)));
    }

    private class DetailTask extends AsyncTask<String, Void, List<LocationAqiDetails>> {

        @Override
        protected List<LocationAqiDetails> doInBackground(String... xid) {
            try {
                // An IOException becomes null, so that onPostExecute can tell a failure (null)
                // apart from a location with no days (an empty list).
                return ServerApiUtil.getDetiledAqi(xid[0]);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final List<LocationAqiDetails> days) {
            // null shows the server-error toast and an empty list shows the no-readings toast. In
            // both cases the method returns before any adapter is set.
            if (days == null || days.isEmpty()) {
                Toast.makeText(LocationDetailActivity.this, days == null ? R.string.aqi_server_error
                        : R.string.aqi_no_readings, Toast.LENGTH_LONG).show();
                return;
            }
            // The adapter keeps the days list it captures and builds each page on demand from
            // days.get(position).
            mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return PagerFragment.newInstance(days.get(position));
                }

                @Override
                public int getCount() {
                    return days.size();
                }
            });
        }
    }
}
