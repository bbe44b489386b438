/*
 * Checks that each entry of the LiveTrainAllstatus menu starts its own screen, and that the back
 * entry finishes the menu.
 */
package ralveno.trainlivestatus.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ralveno.trainlivestatus.R;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void eachEntryOpensItsScreenAndBackFinishes() {
        LiveTrainAllstatus menu = Robolectric.buildActivity(LiveTrainAllstatus.class).setup().get();
        // Parallel arrays: entry i must open screens[i], so both must keep the same order and
        // length.
        int[] entries = {R.id.funLive, R.id.btnbtnfndTrain, R.id.btnTrainSchadule, R.id.test};
        Class<?>[] screens = {LiveTrainMainActivity.class, TrainBtwStationActivity.class,
                SchaduleActivity.class, NewsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            menu.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the one
            // its own click started.
            assertEquals(screens[i].getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        menu.findViewById(R.id.fback).performClick();
        assertTrue(menu.isFinishing());
    }
}
