package vn.rensaza.rensaza_rebarmaster.jobs;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Main;
import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Manager;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1 to 4: the start, the intro, the template download, sign-in and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Test
    public void firstLaunchShowsTheIntroOverTheDownloadScreen() {
        Activity_Manager manager = Robolectric.buildActivity(Activity_Manager.class).setup().get();
        assertNotNull(TestApp.inDialog(R.id.vp_intro));
        TestApp.skipIntro();
        assertNull(TestApp.inDialog(R.id.vp_intro));
        assertTrue(TestApp.shown(manager, R.id.btn_download));
    }

    @Test
    public void aNewUserReachesTheMainScreenWithItsTabs() {
        Activity_Main main = TestApp.signIn("new.user@example.com");
        assertTrue(TestApp.shown(main, R.id.bot_nav));
        assertEquals(main.getString(R.string.Title_Project), ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
    }
}
