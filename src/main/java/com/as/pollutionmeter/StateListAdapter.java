/*
 * Feeds a RecyclerView a list of state names preceded by one fixed "Search nearby" row, so adapter
 * positions are shifted by one against mStateNames. Row taps go from each ViewHolder to the single
 * MyClickListener, along with the adapter position.
 */
package com.as.pollutionmeter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class StateListAdapter extends RecyclerView.Adapter<StateListAdapter.ViewHolder> {

    private List<String> mStateNames;
    /**
     * This adapter's listener; the latest setOnItemClickListener call wins. It must be set before
     * the first row click.
     */
    private MyClickListener myClickListener;

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView mTextView;
        public ImageView imageViewGps;
        private View view;

        public ViewHolder(View v) {
            super(v);
            view = v;
            mTextView = (TextView) v.findViewById(R.id.textLocationName);
            imageViewGps = (ImageView) v.findViewById(R.id.imageViewGps);
            // The holder itself handles the click, so the listener receives the position the row
            // reports at tap time.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            myClickListener.onItemClick(getPosition(), v);
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public StateListAdapter(List<String> locationNames) {
        mStateNames = locationNames;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.state_list_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Example: names ["A", "B"] give rows 0 "Search nearby", 1 "A" and 2 "B". Icon visibility
        // is set in both branches because holders are reused across rows.
        if (position == 0) {
            holder.mTextView.setText("Search nearby");
            holder.imageViewGps.setVisibility(View.VISIBLE);
            holder.imageViewGps.setImageResource(android.R.drawable.ic_menu_mylocation);
        } else {
            String stateName = mStateNames.get(position - 1);
            holder.mTextView.setText(stateName);
            holder.imageViewGps.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the fixed entry, so an empty list still shows that row.
        return mStateNames.size() + 1;
    }

    /**
     * Receives the adapter position, where 0 is the fixed row and position n stands for
     * mStateNames entry n - 1.
     */
    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
