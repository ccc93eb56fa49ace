/*
 * Checks the bottom navigation of MainActivity: tapping an item shows that tab's fragment and
 * hides the others, and the shown tab survives recreating the activity. shownTab idles the main
 * looper and then scans the fragments in the main container for the one that is added and not
 * hidden. Because of that idle, each assertion sees committed transactions.
 */
package com.eltefen.englishurdu.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.eltefen.englishurdu.learnenglish.appdict.activities.MainActivity;
import com.eltefen.englishurdu.learnenglish.appdict.bottom_nav.FragmentDictionary;
import com.eltefen.englishurdu.learnenglish.appdict.bottom_nav.FragmentLearn;
import com.eltefen.englishurdu.learnenglish.appdict.bottom_nav.FragmentPersonalizeNew;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The one tab in the container shown: added and not hidden; the others hidden or not yet added. */
    private static Class<?> shownTab(MainActivity main) {
        // Fragment transactions commit on the main looper, so any pending ones run before the
        // scan.
        ShadowLooper.idleMainLooper();
        Class<?> shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragment_container_main && f.isAdded() && !f.isHidden()) {
                // A second visible fragment fails here, before the first is overwritten. If none
                // is shown, null is returned.
                assertEquals("only one tab is shown", null, shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    @Test
    public void tappingTheBottomNavigationSwitchesAmongTheThreeTabs() {
        // The intent Splash forwards once its installer check lets the app through.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        // Before any tap, the dictionary tab is the one shown.
        assertEquals(FragmentDictionary.class, shownTab(main));

        // performClick returns true only when a click listener ran, so this asserts that the item
        // handles taps.
        assertTrue(nav.findViewById(R.id.action_learn).performClick());
        assertEquals(FragmentLearn.class, shownTab(main));
        nav.findViewById(R.id.action_personalize).performClick();
        assertEquals(FragmentPersonalizeNew.class, shownTab(main));
        nav.findViewById(R.id.action_dictionary).performClick();
        assertEquals(FragmentDictionary.class, shownTab(main));
        assertEquals(R.id.action_dictionary, nav.getSelectedItemId());
    }

    @Test
    public void recreatedActivityKeepsTheShownTabAndItsFragments() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        controller.get().findViewById(R.id.action_learn).performClick();
        // recreate tears the activity down and rebuilds it from saved state. The restored
        // fragments and the selected item must both still point at the learn tab.
        MainActivity main = controller.recreate().get();
        assertFalse("not relaunched", main.isFinishing());
        assertEquals(FragmentLearn.class, shownTab(main));
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        assertEquals(R.id.action_learn, nav.getSelectedItemId());
        // Switching tabs afterwards must still work on the restored fragments.
        nav.findViewById(R.id.action_personalize).performClick();
        assertEquals(FragmentPersonalizeNew.class, shownTab(main));
    }
}
