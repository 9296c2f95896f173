/*
 * Robolectric tests for the launch flow, run on the main looper. They start activities, click
 * views and check which activity was started next, using helpers from AppTestBase. Several tests
 * call those helpers more than once, and the assertions depend on that order. For example, the
 * splash is launched again after a login flag is set, to check how it routes the second time.
 */
package quabemex.in.quabemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import quabemex.in.quabemex.Authentication.Login;
import quabemex.in.quabemex.DealerHelper.SelectDealerMap;
import quabemex.in.quabemex.Offers.Offers;
import quabemex.in.quabemex.SelectCarActivityHelper.SelectCar;
import quabemex.in.quabemex.UserCarsAndOtherDetails.UserCars;
import quabemex.in.quabemex.ViewPagerIntroScreen.Introduction_Screen;

/** The splash, the intro, the drawer, the tutorial overlay and the dealer map screen. */
public class StartTest extends AppTestBase {

    @Test
    public void splashShowsTheIntroOnceThenFollowsTheLoginFlag() throws Exception {
        // The first launch must lead to the intro; relaunching in the same test then expects
        // Login, so the intro is shown only once.
        start(MainActivity.class);
        next(Introduction_Screen.class);
        start(MainActivity.class);
        started(Login.class);
        loggedInUser();
        start(MainActivity.class);
        started(SelectCar.class);
    }

    @Test
    public void backDuringTheSplashStopsTheRouting() {
        MainActivity splash = start(MainActivity.class);
        splash.onBackPressed();
        // Idling two seconds lets any delayed routing posted by the splash run; a null next
        // activity then shows the back press cancelled it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void introHasThreePagesAndOnlyTheLastOneOpensLogin() throws Exception {
        start(MainActivity.class);
        ViewPager pager = (ViewPager) next(Introduction_Screen.class).findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Page 0's button is invisible, so only a later page can open Login.
        assertEquals(View.INVISIBLE, pager.getChildAt(0).findViewById(R.id.view_pager_button).getVisibility());
        // Jump to index 2, the last of the three pages, without animation; idling lets the pager
        // lay out that page.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View button = null;
        // Pager children are not ordered by page, so the visible button is searched for instead of
        // taking child 2; if none is visible, the click below throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.view_pager_button);
            if (b.getVisibility() == View.VISIBLE) {
                button = b;
            }
        }
        button.performClick();
        started(Login.class);
    }

    @Test
    public void drawerOpensMyCarsAndOffers() throws Exception {
        loggedInUser();
        ListView drawer = (ListView) start(SelectCar.class).findViewById(R.id.left_drawer);
        assertEquals("My Cars", drawer.getItemAtPosition(0));
        // Clicking with a null view passes position 0 and id 0 to the drawer's item listener.
        drawer.performItemClick(null, 0, 0);
        started(UserCars.class);
        assertEquals("Offers", drawer.getItemAtPosition(1));
        drawer.performItemClick(null, 1, 1);
        started(Offers.class);
    }

    @Test
    public void tutorialOverlayShowsOnTheFirstVisitOnly() throws Exception {
        loggedInUser();
        start(SelectCar.class);
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        ImageView image = (ImageView) tutorial.findViewById(R.id.tutScreen);
        // Checks the overlay's drawable was built from help_sc1, the first tutorial image.
        assertEquals(R.drawable.help_sc1, shadowOf(image.getDrawable()).getCreatedFromResId());
        tutorial.findViewById(R.id.ButtonTutScreen).performClick();
        assertFalse(tutorial.isShowing());
        start(SelectCar.class);
        // The same dialog object still being the latest one shows the second visit opened no new
        // overlay.
        assertSame(tutorial, ShadowDialog.getLatestDialog());
    }

    @Test
    public void dealerMapShowsItsLayout() {
        ViewGroup content = (ViewGroup) start(SelectDealerMap.class).findViewById(android.R.id.content);
        // One child under the content frame means the activity set its layout.
        assertEquals(1, content.getChildCount());
    }
}
