/*
 * Robolectric tests that drive the app's first screens as a user would: Activity_Manager is built
 * and set up, its intro dialog is paged or skipped, and TestApp.signIn yields the Activity_Main
 * that follows sign-in. Each test finds views by id, clicks them, and runs queued main-thread work
 * with TestApp.idle before asserting. One test checks that a signed-in user's next start forwards
 * straight to Activity_Main. Another checks that a returning user can pick the account again after
 * the network vanishes and comes back during sign-in.
 */
package vn.rensaza.rensaza_rebarmaster.jobs;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.database.RebarDbHelper;
import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Main;
import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Manager;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 4: the start, the intro, the template download, sign-in and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Test
    public void firstLaunchShowsTheIntroOverTheDownloadScreen() {
        // The intro sits in a dialog over the manager screen, so its pager is found with
        // TestApp.inDialog; the download button counts as shown only once that dialog is gone.
        Activity_Manager manager = Robolectric.buildActivity(Activity_Manager.class).setup().get();
        assertNotNull(TestApp.inDialog(R.id.vp_intro));
        TestApp.skipIntro();
        assertNull(TestApp.inDialog(R.id.vp_intro));
        assertTrue(TestApp.shown(manager, R.id.btn_download));
    }

    @Test
    public void theIntroLeadsThroughThreePagesToStart() {
        Robolectric.buildActivity(Activity_Manager.class).setup();
        ViewPager pager = (ViewPager) TestApp.inDialog(R.id.vp_intro);
        Button next = (Button) TestApp.inDialog(R.id.btn_intro_next);
        // With three pages, two clicks on next move from page 0 to pages 1 and 2, and the loop
        // checks each step; after that the same button carries the start label.
        assertEquals(3, pager.getAdapter().getCount());
        for (int page = 1; page < 3; page++) {
            next.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(pager.getContext().getString(R.string.Button_start), next.getText().toString());
        next.performClick();
        // Closing the intro is queued, so the looper runs for 100 ms before the pager is expected
        // to be gone.
        TestApp.idle(100);
        assertNull(TestApp.inDialog(R.id.vp_intro));
    }

    @Test
    public void aNewUserReachesTheMainScreenWithItsTabs() {
        Activity_Main main = TestApp.signIn("new.user@example.com");
        // The download wrote the templates of the database service into the app's database.
        assertFalse(RebarDbHelper.getInstance(main).getTemplateGroups().isEmpty());
        TextView title = main.findViewById(R.id.tv_title);
        assertEquals(main.getString(R.string.Title_Project), title.getText().toString());
        // The search-by modes belong to the BBS tab.
        assertFalse(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_cat).isVisible());
        int[] tabs = {R.id.item_bbs, R.id.item_source, R.id.item_account};
        int[] titles = {R.string.Title_BBS, R.string.Title_Store, R.string.Title_Account};
        // Each bottom tab sets the shared title view; tabs and titles pair by index, so both
        // arrays must keep the same length and order.
        for (int i = 0; i < tabs.length; i++) {
            ((BottomNavigationView) main.findViewById(R.id.bot_nav)).setSelectedItemId(tabs[i]);
            TestApp.idle(100);
            assertEquals(main.getString(titles[i]), title.getText().toString());
        }
        // Back on the main screen leaves it.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Signed in, the next start goes straight to the main screen.
        Activity_Manager again = Robolectric.buildActivity(Activity_Manager.class).setup().get();
        // With the user still signed in, the manager finishes at once and the started activity,
        // read from its shadow, is Activity_Main.
        assertTrue(again.isFinishing());
        assertEquals(Activity_Main.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aKnownUserWhoseSignInMeetsNoNetworkCanTryAgain() {
        String email = "known.user@example.com";
        TestApp.signIn(email);
        // The user signs in once and then signs out, so the next manager start offers the account
        // button for an email that has been used before.
        FirebaseAuth.getInstance().signOut();
        Activity_Manager manager = Robolectric.buildActivity(Activity_Manager.class).setup().get();
        manager.findViewById(R.id.btn_google_account).performClick();
        // The account picker is started for a result; answering RESULT_OK with the email under
        // KEY_ACCOUNT_NAME acts as the user choosing that account.
        Intent picker = shadowOf(manager).getNextStartedActivityForResult().intent;
        shadowOf(manager).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        // the network drops while the user's record is looked up, so the sign-in cannot start
        ConnectivityManager cm = manager.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The saved NetworkInfo is cleared only for 100 ms of looper time, then put back so that a
        // retry has a connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        TestApp.idle(100);
        shadowOf(cm).setActiveNetworkInfo(network);
        // After the failed attempt the button is enabled again, and picking the same account a
        // second time through TestApp.pickAccount returns a result.
        assertTrue(manager.findViewById(R.id.btn_google_account).isEnabled());
        assertNotNull(TestApp.pickAccount(manager, email));
    }
}
