/*
 * Robolectric tests of the location lists that HomeActivity opens. They cover a state's list with
 * AQIs from the stub server, the nearby list waiting for a location and then sorting by distance,
 * and a server that is down or sends an empty answer. content() reads whichever fragment fills the
 * activity, so a test can see whether a tap has swapped the state list for a location list. Row
 * positions follow the home list: row 0 is "Search nearby", then the states alphabetically, so row
 * 1 is Delhi and row 3 is Maharashtra.
 */
package com.as.pollutionmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocationListTest extends AppTest {

    private Fragment content(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void aStateRowListsItsLocationsWithTheirAqiAndBackReturns() throws Exception {
        startServer();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // Row 1 is Delhi.
        tapRow(home, 1);
        assertTrue(content(home) instanceof LocationListFragment);
        // Delhi holds xids 1, 2 and 3, shown in city order. Anand Vihar (xid 1) shows 320, its
        // latest reading today after 310. Punjabi Bagh (xid 3) has only yesterday's reading, 240.
        // R K Puram (xid 2) shows 180.
        waitFor(() -> rows(home).contains("Anand Vihar 320"));
        assertEquals(Arrays.asList("Anand Vihar 320", "Punjabi Bagh 240", "R K Puram 180"), rows(home));
        // The fetch has finished, so AqiListTask's onPostExecute has lowered the flag again.
        assertFalse(Utils.getUpdateInProgress());

        tapRow(home, 2);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(LocationDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 2 is R K Puram, so the tap must send xid 2.
        assertEquals(2, detail.getIntExtra(LocationDetailActivity.EXTRA_XID, 0));

        home.onBackPressed();
        // Back returns to the state list, which means the location list was shown through a
        // transaction placed on the back stack.
        assertTrue(content(home) instanceof StateListFragment);
    }

    @Test
    public void searchNearbyWaitsForALocationThenListsAllNearestFirst() throws Exception {
        startServer();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The permission is granted up front, so updateLocation does not stop to request it.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        tapRow(home, 0);
        // No location has been reported yet, so the first tap only shows a progress indicator on
        // the row and stays on the state list.
        assertEquals(View.VISIBLE, list(home).getChildAt(0).findViewById(R.id.progress_bar).getVisibility());
        assertTrue(content(home) instanceof StateListFragment);

        Location pune = new Location(LocationManager.GPS_PROVIDER);
        pune.setLatitude(18.52);
        pune.setLongitude(73.85);
        LocationManager locationManager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // The simulated fix reaches HomeActivity.onLocationChanged, which stores it in
        // mLastLocation. The second tap can then open the nearby list.
        shadowOf(locationManager).simulateLocation(pune);
        tapRow(home, 0);

        assertTrue(content(home) instanceof LocationListFragment);
        waitFor(() -> rows(home).contains("Pune 88"));
        // Nearest to Pune first. Pune and Bandra have readings. Nagpur and Bengaluru have none in
        // READINGS, so their AQI text is blank.
        assertEquals(Arrays.asList("Pune 88", "Bandra 75", "Nagpur ", "Bengaluru "), rows(home).subList(0, 4));
    }

    @Test
    public void aServerThatIsDownOrAnswersNothingIsToldAndTheNamesStay() throws Exception {
        startServer();
        // A stopped server makes the fetch fail on the connection.
        server.stop(0);
        assertToldAndNamesStay();

        // A second server that answers 200 with no body (length -1). The test expects the same
        // error toast for this case.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Points the proxy at the new server's port. startServer is not called again, so this has
        // to be set by hand.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        assertToldAndNamesStay();
    }

    private void assertToldAndNamesStay() throws Exception {
        ShadowToast.reset();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // Row 3 is Maharashtra.
        tapRow(home, 3);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.aqi_server_error), ShadowToast.getTextOfLatestToast());
        // After the failure, the rows keep their city names in order and have blank AQIs.
        assertEquals(Arrays.asList("Bandra ", "Nagpur ", "Pune "), rows(home));
    }
}
