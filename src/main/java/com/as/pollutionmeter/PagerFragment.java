/*
 * Shows one LocationAqiDetails record as a page. onCreateView picks a background colour and text
 * theme from the record's AQI, finds the views, starts the bottom image animation and calls
 * updateViews to fill them. A record added today shows its current reading and time, and an older
 * one shows its maximum and minimum instead. getBgColor, updateViews and initShareIntent each make
 * this same today-or-not choice from getAddedDate. The options menu's Share item turns that choice
 * into a plain-text message sent with an ACTION_SEND intent.
 */
package com.as.pollutionmeter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PagerFragment extends Fragment {

    private View rootView;
    private TextView textViewAqiDate;
    private TextView textViewAqiDescription;
    private TextView textViewCurrentAqi;
    private TextView textViewCurrentAqiTime;
    private TextView textViewMaxAqi;
    private TextView textViewMaxAqiTime;
    private TextView textViewMinAqi;
    private TextView textViewMinAqiTime;
    private TextView textViewMinIndicator;
    private TextView textViewMaxIndicator;
    /**
     * Must be set before onCreateView, by the one-argument constructor or by setAqiDetail. It is
     * kept in the saved state, from which onCreate restores it when the system recreates the
     * fragment through the no-argument constructor.
     */
    private LocationAqiDetails mAqiDetail;
    private TextView textViewInformation;
    private View mLayoutUpdating;
    private ImageView mBottomAdThumb;

    /**
     * A final int with a constant initializer counts as a compile-time constant, which is what
     * lets it serve as a case label in onOptionsItemSelected.
     */
    private final int MENU_ITEM_SHARE = 102;
    private static final String KEY_AQI_DETAIL = "aqiDetail";
    /**
     * Built by startAnimation and started later by AdStarter, which reads this field.
     */
    private AnimationDrawable animation;

    public PagerFragment() {

    }

    /**
     * The system recreates fragments through the no-argument constructor, so a value passed here
     * comes back from the saved state. The lint check is silenced for that.
     */
    @SuppressLint("ValidFragment")
    public PagerFragment(LocationAqiDetails aqiDetail) {
        mAqiDetail = aqiDetail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the bundle is null, and the record set through the constructor or
        // setAqiDetail is kept.
        if (savedInstanceState != null) {
            mAqiDetail = (LocationAqiDetails) savedInstanceState.getSerializable(KEY_AQI_DETAIL);
        }
        // Without this call, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_AQI_DETAIL, mAqiDetail);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Item id 1 has no case in onOptionsItemSelected, so selecting it only reaches the
        // superclass call.
        menu.add(0, 1, 0, "|").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, MENU_ITEM_SHARE, 0, "Share").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case MENU_ITEM_SHARE:
                initShareIntent();
                break;
        }
        // For every item, Share included, the result comes from the superclass.
        return super.onOptionsItemSelected(menuItem);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Backgrounds other than white and yellow get this themed inflater, which applies the
        // PollutionTextView style to the inflated text.
        LayoutInflater themedInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PollutionTextView));

        // White and yellow backgrounds keep the default text style
        if (getBgColor() != Color.WHITE && getBgColor() != Color.YELLOW) {
            rootView = themedInflater.inflate(R.layout.pager_fragment, container, false);
        } else {
            rootView = inflater.inflate(R.layout.pager_fragment, container, false);
        }

        // The colour comes from the same reading that chose the inflater above: current AQI for
        // today's record, maximum AQI otherwise.
        rootView.setBackgroundColor(getBgColor());
        textViewAqiDate = (TextView) rootView.findViewById(R.id.textViewAqiDate);
        textViewAqiDescription = (TextView) rootView.findViewById(R.id.textViewAqiDescription);
        textViewCurrentAqi = (TextView) rootView.findViewById(R.id.textViewCurrentAqi);
        textViewCurrentAqiTime = (TextView) rootView.findViewById(R.id.textViewCurrentAqiTime);
        textViewMaxAqi = (TextView) rootView.findViewById(R.id.textViewMaxAqi);
        textViewMaxAqiTime = (TextView) rootView.findViewById(R.id.textViewMaxAqiTime);
        textViewMinAqi = (TextView) rootView.findViewById(R.id.textViewMinAqi);
        textViewMinAqiTime = (TextView) rootView.findViewById(R.id.textViewMinAqiTime);
        textViewMinIndicator = (TextView) rootView.findViewById(R.id.textViewMinIndicator);
        textViewMaxIndicator = (TextView) rootView.findViewById(R.id.textViewMaxIndicator);
        textViewInformation = (TextView) rootView.findViewById(R.id.textViewInformation);
        mLayoutUpdating = rootView.findViewById(R.id.layout_updating);
        mBottomAdThumb = (ImageView) rootView.findViewById(R.id.imgBottomAd);
        // Tapping the bottom image opens a fixed web address in whatever app handles ACTION_VIEW.
        mBottomAdThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.ads.example/offer/mask/1"));
                startActivity(i);
            }
        });

        // Must run after mBottomAdThumb is found above, since startAnimation sets its drawable.
        startAnimation();

        // Runs after every view field is assigned, because updateViews writes to all of them.
        updateViews();

        return rootView;
    }

    private void updateViews() {
        Date addedDate = mAqiDetail.getAddedDate();
        // The pattern gives the full weekday name, two-digit day, short month name and four-digit
        // year, in the device's default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, dd MMM yyyy");
        String formattedDate = formatter.format(addedDate);
        textViewAqiDate.setText(formattedDate);
        textViewCurrentAqi.setText(mAqiDetail.currentAqi);
        textViewCurrentAqiTime.setText("Last updated at : " + mAqiDetail.currentTime);
        textViewMaxAqi.setText(mAqiDetail.maxAqi);
        textViewMaxAqiTime.setText("Recorded at : " + mAqiDetail.maxTime);
        textViewMinAqi.setText(mAqiDetail.minAqi);
        textViewMinAqiTime.setText("Recorded at : " + mAqiDetail.minTime);

        // isToday compares against the device's current date. Once the day has passed and the view
        // is rebuilt, the same record switches from the current view to the max/min view.
        if (DateUtils.isToday(addedDate.getTime())) {
            textViewMaxAqi.setVisibility(View.GONE);
            textViewMaxAqiTime.setVisibility(View.GONE);
            textViewMinAqi.setVisibility(View.GONE);
            textViewMinAqiTime.setVisibility(View.GONE);
            textViewMinIndicator.setVisibility(View.GONE);
            textViewMaxIndicator.setVisibility(View.GONE);

            textViewCurrentAqi.setVisibility(View.VISIBLE);
            textViewCurrentAqiTime.setVisibility(View.VISIBLE);
            textViewAqiDescription.setText("(" + Utils.getDescriptionForAqi(getActivity(), mAqiDetail.currentAqi) + ")");
        } else {
            textViewMaxAqi.setVisibility(View.VISIBLE);
            textViewMaxAqiTime.setVisibility(View.VISIBLE);
            textViewMinAqi.setVisibility(View.VISIBLE);
            textViewMinAqiTime.setVisibility(View.VISIBLE);
            textViewMinIndicator.setVisibility(View.VISIBLE);
            textViewMaxIndicator.setVisibility(View.VISIBLE);

            textViewCurrentAqi.setVisibility(View.GONE);
            textViewCurrentAqiTime.setVisibility(View.GONE);
            // For past days the description and the background both follow the maximum AQI, not
            // the minimum.
            textViewAqiDescription.setText("(" + Utils.getDescriptionForAqi(getActivity(), mAqiDetail.maxAqi) + ")");
        }

        SpannableString infoString = new SpannableString("Information showing Air Quality Index.\nMore : http://aqicn.org/");
        // Tapping the linked text opens MainActivity within the app rather than loading the
        // address.
        ClickableSpan typesSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), MainActivity.class);
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        // Offsets 46 to 63 (end exclusive) cover the 17 characters of the address after "More : ".
        // Editing the text above means recounting them.
        infoString.setSpan(typesSpan, 46, 63, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textViewInformation.setText(infoString);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the span is
        // drawn but never clicked.
        textViewInformation.setMovementMethod(LinkMovementMethod.getInstance());
        textViewInformation.setHighlightColor(Color.parseColor("#05c5cf"));

        // This listener starts MainActivity as well, the same target as the span.
        textViewInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), MainActivity.class);
                startActivity(i);
            }
        });

        if (Utils.getUpdateInProgress()) {
            mLayoutUpdating.setVisibility(View.VISIBLE);
        } else {
            mLayoutUpdating.setVisibility(View.GONE);
        }
    }

    /**
     * Example: a record added today with current AQI "150" and maximum "200" is coloured from
     * "150", and the same record viewed a day later is coloured from "200". Needs mAqiDetail to be
     * set.
     */
    private int getBgColor() {
        if (DateUtils.isToday(mAqiDetail.getAddedDate().getTime())) {
            return Utils.getBgColorForAqi(getActivity(), mAqiDetail.currentAqi);
        } else {
            return Utils.getBgColorForAqi(getActivity(), mAqiDetail.maxAqi);
        }
    }

    /**
     * Wraps the one-argument constructor; the record reaches later recreations through
     * onSaveInstanceState.
     */
    public static Fragment newInstance(LocationAqiDetails aqiDetail) {
        return new PagerFragment(aqiDetail);
    }

    /**
     * Only affects views built after this call, since an already shown page is not refreshed.
     */
    public void setAqiDetail(LocationAqiDetails aqiDetail) {
        mAqiDetail = aqiDetail;
    }

    private void initShareIntent() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);

        String shareString = "";

        // With no record, the message is only the closing invitation line.
        if (mAqiDetail != null) {
            // The city name comes from the local database, looked up by the record's xId.
            shareString = "Air quality index of " + DatabaseUtils.getLocationsForLocationId(getActivity(), mAqiDetail.xId).cityName;
            String aqiValue = "";
            String aqiTime = "";
            // Same today-or-not choice as getBgColor: the current value and time today, otherwise
            // the maximum value and its time.
            if (DateUtils.isToday(mAqiDetail.getAddedDate().getTime())) {
                aqiValue = mAqiDetail.currentAqi;
                aqiTime = mAqiDetail.currentTime;
            } else {
                aqiValue = mAqiDetail.maxAqi;
                aqiTime = mAqiDetail.maxTime;
            }
            Date addedDate = mAqiDetail.getAddedDate();
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
            String on = formatter.format(addedDate);
            String condition = Utils.getDescriptionForAqi(getActivity(), aqiValue);
            // Example: today, with current AQI "150" at "10:00", this gives "... was 150 at 10:00
            // on <date>, which is <description> condition."
            shareString = shareString + " was " + aqiValue + " at " + aqiTime + " on " + on + ", which is " + condition + " condition.";
        }

        shareString = shareString + "\nMonitor air quality for your place https://goo.gl/TjoRHz";
        i.putExtra(Intent.EXTRA_TEXT, shareString);
        i.setType("text/plain");
        // Launched directly, without a chooser; the system resolves which app handles a text/plain
        // ACTION_SEND.
        startActivity(i);
    }

    /**
     * Three frames of 2000 ms each make one pass take 6 seconds, and AnimationDrawable loops
     * unless it is set one-shot.
     */
    private void startAnimation(){
        animation = new AnimationDrawable();
        animation.addFrame(getResources().getDrawable(R.drawable.adv2), 2000);
        animation.addFrame(getResources().getDrawable(R.drawable.adv3), 2000);
        animation.addFrame(getResources().getDrawable(R.drawable.adv4), 2000);
        mBottomAdThumb.setImageDrawable(animation);
        // Started through a posted Runnable, so start runs after the current layout pass instead
        // of inside onCreateView.
        mBottomAdThumb.post(new AdStarter());
    }

    class AdStarter implements Runnable {

        @Override
        public void run() {
            animation.start();
        }
    }
}
