/*
 * Robolectric tests of the app's entry screens and of the bundled database. They check that the
 * splash screen waits, then opens HomeActivity and finishes. They check that the home list starts
 * with the nearby row, followed by each state of the database. They check that rows written to the
 * database are still there after the Repository singleton is reset, which stands in for a new
 * process.
 */
package com.as.pollutionmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    @Test
    public void splashOpensHomeAfterItsWaitAndFinishes() {
        long start = System.nanoTime();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Setting up the splash must take at least 2 seconds of wall-clock time before the next
        // activity is started.
        assertTrue(System.nanoTime() - start >= 2000_000_000L);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeListsSearchNearbyThenTheStatesOfTheDatabase() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The "Search nearby" row comes first, then the distinct state names in alphabetical
        // order, as getStateNames returns them.
        assertEquals(Arrays.asList("Search nearby", "Delhi", "Karnataka", "Maharashtra", "Uttar Pradesh"), rows(home));
        // Only the first row shows the location icon.
        assertEquals(View.VISIBLE, list(home).getChildAt(0).findViewById(R.id.imageViewGps).getVisibility());
        assertEquals(View.GONE, list(home).getChildAt(1).findViewById(R.id.imageViewGps).getVisibility());
        // Exactly one divider decoration is added.
        assertEquals(1, list(home).getItemDecorationCount());
    }

    @Test
    public void whatTheDatabaseHoldsStaysAcrossStarts() throws Exception {
        newStart();
        // Writes directly to the database file that the app reads, outside of any screen.
        Repository.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("INSERT INTO locations VALUES (10, 'Shillong', 'Meghalaya', 25.57, 91.88)");
        // Forgets the open instance, so the home screen below has to open the database again
        // before it lists states.
        newStart();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The new state is listed, so the row written earlier survived reopening the database.
        assertTrue(rows(home).contains("Meghalaya"));
        // Resets once more, so that no later test reuses the instance opened here.
        newStart();
    }

    /** As a new process would: the next Repository.getInstance opens the database anew. */
    private static void newStart() throws Exception {
        // mInstance is private and static, so reflection is the only way to clear it. Setting it
        // with a null target works because the field is static.
        Field instance = Repository.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
