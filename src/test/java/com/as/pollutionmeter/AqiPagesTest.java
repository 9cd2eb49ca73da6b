/*
 * Runs LocationDetailActivity under Robolectric against the stub server, which is fed
 * AppTest.READINGS. open(xid) launches the activity for one location and waits until the pager has
 * an adapter or a toast has been shown. Only after that do the tests read pages. Tests cover the
 * per-day page content, surviving recreation, the no-readings case, sharing, the information link,
 * the banner animation and the AQI band mapping. The update flag is static, so it is cleared after
 * each test.
 */
package com.as.pollutionmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AqiPagesTest extends AppTest {

    private ActivityController<LocationDetailActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The host's clock, as a device's would be: today is the real date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The server must be running, and the proxy properties must point at it, before any
        // activity starts fetching.
        startServer();
    }

    @After
    public void clearUpdateFlag() {
        // sUpdateInProgress is static and outlives the test, so a value left true would change the
        // layout_updating visibility in the next test.
        Utils.setUpdateInProgress(false);
    }

    /** Bandra (xid 4): today's readings and yesterday's, one page a day. */
    private LocationDetailActivity openBandra() throws Exception {
        // READINGS gives xid 4 two days. Today has 45 at 08:00 and 75 at 12:00. Yesterday has 60
        // at 03:00, 180 at 09:00 and 120 at 15:00.
        return open(4);
    }

    private LocationDetailActivity open(int xid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationDetailActivity.class)
                .putExtra(LocationDetailActivity.EXTRA_XID, xid);
        controller = Robolectric.buildActivity(LocationDetailActivity.class, intent).setup();
        final LocationDetailActivity activity = controller.get();
        // Either outcome ends the wait. The tests that expect pages then fail on their own
        // asserts, not on a timeout.
        waitFor(() -> ((ViewPager) activity.findViewById(R.id.pager)).getAdapter() != null
                || ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    private static View page(LocationDetailActivity activity, int day) {
        // Takes the fragment manager's list order to match the page order, so index 0 is today and
        // index 1 is yesterday.
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        return pages.get(day).getView();
    }

    private static TextView text(View page, int id) {
        return (TextView) page.findViewById(id);
    }

    @Test
    public void pagesShowTodaysCurrentAqiAndEarlierDaysMaxAndMin() throws Exception {
        // Raised before the activity opens, so that the first page is built while the flag is on.
        Utils.setUpdateInProgress(true);
        LocationDetailActivity activity = openBandra();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());

        View today = page(activity, 0);
        // Today shows its latest reading, 75 at 12:00, not its maximum.
        assertEquals("75", text(today, R.id.textViewCurrentAqi).getText().toString());
        assertEquals("Last updated at : 12:00", text(today, R.id.textViewCurrentAqiTime).getText().toString());
        assertEquals(View.GONE, text(today, R.id.textViewMaxAqi).getVisibility());
        assertEquals("(Moderate)", text(today, R.id.textViewAqiDescription).getText().toString());
        // 75 is above 50 and at most 100, so Utils.getBand returns 1 (Moderate), and that band's
        // colour is yellow.
        assertEquals(Color.YELLOW, ((ColorDrawable) today.getBackground()).getColor());
        // Visible only because the flag was raised at the start of this test.
        assertEquals(View.VISIBLE, today.findViewById(R.id.layout_updating).getVisibility());

        View yesterday = page(activity, 1);
        assertEquals(View.GONE, text(yesterday, R.id.textViewCurrentAqi).getVisibility());
        // For yesterday the page shows the extremes instead: the maximum 180 at 09:00 and the
        // minimum 60 at 03:00.
        assertEquals("180", text(yesterday, R.id.textViewMaxAqi).getText().toString());
        assertEquals("Recorded at : 09:00", text(yesterday, R.id.textViewMaxAqiTime).getText().toString());
        assertEquals("60", text(yesterday, R.id.textViewMinAqi).getText().toString());
        assertEquals("Recorded at : 03:00", text(yesterday, R.id.textViewMinAqiTime).getText().toString());
        assertEquals("(Unhealthy)", text(yesterday, R.id.textViewAqiDescription).getText().toString());
        // The description and colour follow the maximum: 180 is above 150 and at most 200, so the
        // band index is 3, which is Unhealthy.
        assertEquals(0xFFCC0033, ((ColorDrawable) yesterday.getBackground()).getColor());
    }

    @Test
    public void aPageRecreatedByTheSystemKeepsItsReadings() throws Exception {
        openBandra();
        // recreate destroys the activity and builds it again from saved state, the way the system
        // does when it rebuilds a screen.
        controller.recreate();

        assertEquals("75", text(page(controller.get(), 0), R.id.textViewCurrentAqi).getText().toString());
    }

    @Test
    public void aLocationWithoutReadingsIsTold() throws Exception {
        // No line of READINGS has xid 9, so the server's answer is empty and the no-readings toast
        // appears.
        open(9);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.aqi_no_readings),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheShownAqiAsText() throws Exception {
        LocationDetailActivity activity = openBandra();

        shadowOf(activity).clickMenuItem(102);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The expected date is the host's current date, which matches the page's date because
        // setUp set the device clock to the real time.
        String today = new SimpleDateFormat("dd MMM yyyy").format(new Date());
        // The shared text is built from today's page: its location name, its AQI of 75, its time
        // of 12:00, today's date and the Moderate description.
        assertEquals("Air quality index of Bandra was 75 at 12:00 on " + today + ", which is Moderate condition."
                + "\nMonitor air quality for your place https://goo.gl/TjoRHz", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theInformationTextAndItsLinkOpenAqicnOrg() throws Exception {
        LocationDetailActivity activity = openBandra();
        TextView information = text(page(activity, 0), R.id.textViewInformation);

        // A click on the whole text view has to open MainActivity by itself, separately from the
        // clickable link inside it.
        information.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Spanned text = (Spanned) information.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first ClickableSpan must cover exactly the site address written in the text.
        assertEquals("http://aqicn.org/", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(information);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), info.getComponent().getClassName());

        // Builds MainActivity from the intent that the link started, to check what that screen
        // then loads.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, info).setup().get();
        // MainActivity sets the WebView as its content view, so the WebView is the only child of
        // android.R.id.content.
        WebView webView = (WebView) ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://aqicn.org/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theAdBannerCyclesItsThreeFramesAndOpensTheOffer() throws Exception {
        LocationDetailActivity activity = openBandra();
        ImageView banner = (ImageView) page(activity, 0).findViewById(R.id.imgBottomAd);

        AnimationDrawable animation = (AnimationDrawable) banner.getDrawable();
        assertTrue(animation.isRunning());
        int[] frames = {R.drawable.adv2, R.drawable.adv3, R.drawable.adv4};
        assertEquals(frames.length, animation.getNumberOfFrames());
        for (int i = 0; i < frames.length; i++) {
            assertEquals(frames[i], shadowOf(animation.getFrame(i)).getCreatedFromResId());
            // Each of the three frames is shown for 2000 ms.
            assertEquals(2000, animation.getDuration(i));
        }

        banner.performClick();
        Intent offer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, offer.getAction());
        assertEquals("http://www.ads.example/offer/mask/1", offer.getDataString());
    }

    @Test
    public void aqiBandsFollowAqicnOrgAndTextIsNoData() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Values taken on both sides of each band limit. Take 301 as a trace: it is above every
        // limit in BAND_LIMITS, so getBand returns 5, which is Hazardous. For "n/a",
        // Integer.parseInt throws, so getBand returns BAND_COLORS.length - 1, which is 6: white
        // and "No data".
        String[] aqis = {"50", "51", "100", "101", "300", "301", "n/a"};
        int[] colors = {0xFF009966, Color.YELLOW, Color.YELLOW, 0xFFE65C00, 0xFF660099, 0xFF7E0023, Color.WHITE};
        String[] descriptions = {"Good", "Moderate", "Moderate", "Unhealthy for Sensitive Groups", "Very Unhealthy",
                "Hazardous", "No data"};
        for (int i = 0; i < aqis.length; i++) {
            assertEquals(aqis[i], colors[i], Utils.getBgColorForAqi(context, aqis[i]));
            assertEquals(aqis[i], descriptions[i], Utils.getDescriptionForAqi(context, aqis[i]));
        }
    }
}
