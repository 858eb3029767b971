/*
 * Drives the signed-in main screen through the Account tab, the licence gate on premium jobs, the
 * Google Play purchase list and incoming push messages. The Account, licence and purchase tests
 * each sign in with their own email, so their /Users records stay apart. The helpers tap a view,
 * give the main looper a short idle, then read the next started intent, so each action is judged
 * by the intent it would launch. Licence cases edit the user's record and then call reopen, which
 * builds the launcher and main activities again so the licence is read from the edited record. The
 * @After hook clears the static billing flags between tests.
 */
package vn.rensaza.rensaza_rebarmaster.jobs;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import app.billing.LicenseState;
import app.database.AppSettings;
import app.dialog.LicenseDialog;
import app.dialog.PolicyDialog;
import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Main;
import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Manager;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.TestApp;
import vn.rensaza.rensaza_rebarmaster.Utils.AppUtils;
import vn.rensaza.rensaza_rebarmaster.Utils.MyFirebaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20, 21, 22 and 24: the Account tab's actions, the licence, the purchase list and push messages. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used to place lastSubscription inside or past
     * the 30-day period.
     */
    private static final long DAY = 86_400_000L;

    /** A fresh install: no Firebase session is left from another test. */
    @Before
    public void signedOut() {
        // The push tests never call TestApp.signIn, so without this they would start with the user
        // left by the test before.
        FirebaseAuth.getInstance().signOut();
    }

    /** Back to unpaid for the tests that follow (billing and licence flags are static). */
    @After
    public void unpaid() {
        // Turns the paid test's purchase back off so later tests don't see a paid user.
        BillingClient.setPaidForTest(false);
        // The chained assignment sets all three purchase flags to false in one statement.
        LicenseState.isGooglePlayPurchase = LicenseState.vipMonthOwned = LicenseState.vipYearOwned = false;
    }

    /**
     * Clears the pending started intents first, so click's getNextStartedActivity returns only
     * what the next Account action starts and not earlier launches from the sign-in flow.
     */
    private static Activity_Main account(Activity_Main main) {
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.item_account).performClick();
        TestApp.idle(200);
        return main;
    }

    /**
     * Returns null when the tapped view starts no activity, which the actions test uses to tell
     * that Information opens a dialog instead.
     */
    private static Intent click(Activity_Main main, int id) {
        main.findViewById(id).performClick();
        TestApp.idle(100);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity_Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The signed-in user's /Users record in the database stand-in. */
    private static DatabaseReference record() {
        // Keyed by AppSettings.getCachedText(), the same value the SMS body carries, so writing
        // here changes the record the app reads for the signed-in user's licence.
        return FirebaseDatabase.getInstance().getReference().child("Users").child(AppSettings.getCachedText());
    }

    /** The app opened again from the launcher by the signed-in user: straight to the main screen. */
    private static Activity_Main reopen() {
        Activity_Manager manager = Robolectric.buildActivity(Activity_Manager.class).setup().get();
        // For a user who is still signed in, the launcher activity starts the main screen straight
        // away, so its next started intent is handed to the new Activity_Main as Android would
        // deliver it.
        Intent next = shadowOf(manager).getNextStartedActivity();
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class, next).setup().get();
        // 300 ms of looper time lets the licence read from the edited record finish before the
        // caller tests the gate.
        TestApp.idle(300);
        return main;
    }

    @Test
    public void accountActionsStartTheirScreens() {
        Activity_Main main = account(TestApp.signIn("acct.actions@example.com"));

        Intent share = click(main, R.id.setting_title_share);
        // Share wraps an ACTION_SEND in a chooser, and the inner intent's text must name the app's
        // package.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("vn.rensaza.rensaza_rebarmaster"));

        Intent rate = click(main, R.id.setting_title_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=vn.rensaza.rensaza_rebarmaster", rate.getDataString());

        // Installing this package lets the Facebook action target it directly, which the
        // assertions on the package and the ACTION_SEND action then check.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(main.getPackageManager()).installPackage(facebook);
        Intent fb = click(main, R.id.setting_title_facebook);
        assertEquals(Intent.ACTION_SEND, fb.getAction());
        assertEquals("com.facebook.katana", fb.getPackage());
        assertTrue(fb.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.Share_app_subject)));

        Intent help = click(main, R.id.btn_open_help);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertTrue(help.getDataString().startsWith("fb://"));

        // Information starts no activity, so click returns null and a dialog shows instead. It is
        // dismissed so that the next getLatestDialog check sees the policy dialog.
        assertNull(click(main, R.id.btn_information));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        click(main, R.id.btn_privacy_policy);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PolicyDialog);
        ShadowDialog.getLatestDialog().dismiss();

        Intent call = click(main, R.id.btn_call);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertTrue(call.getDataString().startsWith("tel:"));

        Intent sms = click(main, R.id.btn_sms);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        String key = AppSettings.getCachedText();
        assertFalse(key.isEmpty());
        // The SMS body is the Sms_body string formatted with the user's key, so the same key that
        // names the record reaches the message.
        assertEquals(main.getString(R.string.Sms_body, key), sms.getStringExtra("sms_body"));

        main.findViewById(R.id.btn_sign_out).performClick();
        // Sign-out asks for confirmation first. If no dialog is showing, inDialog returns null and
        // this line throws NullPointerException.
        TestApp.inDialog(R.id.btn_ok).performClick();
        TestApp.idle(100);
        assertTrue(main.isFinishing());
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Manager.class.getName(), back.getComponent().getClassName());
        Activity_Manager manager = Robolectric.buildActivity(Activity_Manager.class, back).setup().get();
        // The launcher screen rebuilt from the returned intent offers Google sign-in again.
        assertTrue(TestApp.shown(manager, R.id.btn_google_account));
    }

    @Test
    public void aNewUserGetsThirtyDaysShownInAccountAndPremiumJobsOpen() {
        // The end is checked against both ends of the clock while the test runs: with before = T,
        // end must lie in [T + 30 days, now + 30 days].
        long before = AppUtils.currentTimeMillis();
        Activity_Main main = TestApp.signIn("acct.trial@example.com");
        main.findViewById(R.id.ibt_newbuilding).performClick();
        TestApp.idle(100);
        // During the trial, the new-building premium job must not raise LicenseDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof LicenseDialog);

        account(main);
        // The licence end is lastSubscription plus licensePeriod, both read back from the user's
        // record.
        long end = (Long) readRecord("lastSubscription") + (Long) readRecord("licensePeriod");
        assertTrue(end >= before + 30 * DAY && end <= AppUtils.currentTimeMillis() + 30 * DAY);
        assertEquals(AppUtils.formatDateTime(end), text(main, R.id.tv_user_expired));
        assertEquals(AppSettings.getCachedText(), text(main, R.id.tv_user_phone_number));
    }

    /**
     * Reads one child once and runs the main looper until the listener fires, for up to 10 s. An
     * absent or null child leaves value[0] null, so the caller gets null only after the full wait.
     */
    private static Object readRecord(String child) {
        Object[] value = new Object[1];
        record().child(child).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        TestApp.settle(() -> value[0] != null);
        return value[0];
    }

    /** The premium job "new project list" from the Project tab; true if it opened LicenseDialog. */
    private static boolean newListBlocked(Activity_Main main) {
        main.findViewById(R.id.item_project).performClick();
        TestApp.idle(200);
        main.findViewById(R.id.ibt_newbuilding).performClick();
        TestApp.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean blocked = dialog instanceof LicenseDialog && dialog.isShowing();
        if (dialog != null) dialog.dismiss();
        return blocked;
    }

    @Test
    public void anExpiredUserMeetsLicenseDialogWithPayCallAndSms() {
        TestApp.signIn("acct.expired@example.com");
        // 31 days back puts lastSubscription past the 30-day period, so after reopen the Account
        // tab shows the expired label.
        record().child("lastSubscription").setValue(AppUtils.currentTimeMillis() - 31 * DAY);
        Activity_Main main = reopen();
        assertEquals(main.getString(R.string.Label_has_expired), text(account(main), R.id.tv_user_expired));

        main.findViewById(R.id.item_project).performClick();
        TestApp.idle(200);
        main.findViewById(R.id.fab_member_add).performClick();
        TestApp.idle(100);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LicenseDialog);
        // Cleared so that the dial check reads only the call button's intent.
        shadowOf(main).clearNextStartedActivities();
        TestApp.inDialog(R.id.btn_call).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());

        // The gate is raised again before each button, so each press acts on a LicenseDialog that
        // is showing.
        main.findViewById(R.id.fab_member_add).performClick();
        TestApp.inDialog(R.id.btn_sms).performClick();
        assertEquals(main.getString(R.string.Sms_body, AppSettings.getCachedText()),
                shadowOf(main).getNextStartedActivity().getStringExtra("sms_body"));

        main.findViewById(R.id.fab_member_add).performClick();
        TestApp.inDialog(R.id.btn_pay_gp).performClick();
        TestApp.idle(200);
        // Paying from the gate adds the purchase fragment under the tag DialogFragment_Purchase,
        // not the dialog_purchase tag that purchaseList uses for the Account tab's button.
        assertNotNull(main.getFragmentManager().findFragmentByTag("DialogFragment_Purchase"));
    }

    @Test
    public void theLicenceNeedsAnEnabledRecordWithinItsPeriod() {
        TestApp.signIn("acct.rules@example.com");
        assertFalse(newListBlocked(reopen()));
        // 29 days back is still inside the period.
        record().child("lastSubscription").setValue(AppUtils.currentTimeMillis() - 29 * DAY);
        assertFalse(newListBlocked(reopen()));
        // 30 days plus one minute back is just past the period, so the boundary lies between those
        // two cases.
        record().child("lastSubscription").setValue(AppUtils.currentTimeMillis() - 30 * DAY - 60_000);
        assertTrue(newListBlocked(reopen()));
        record().child("lastSubscription").setValue(AppUtils.currentTimeMillis());
        // A fresh subscription date does not help once enabled is 0: the record must be enabled as
        // well as within its period.
        record().child("enabled").setValue(0);
        assertTrue(newListBlocked(reopen()));
        // With the whole record removed, there is nothing to license from.
        record().setValue(null);
        assertTrue(newListBlocked(reopen()));
    }

    /** The purchase list as the Account tab opens it. */
    private static RecyclerView purchaseList(Activity_Main main) {
        account(main).findViewById(R.id.btn_purchase_gp).performClick();
        TestApp.idle(300);
        android.app.DialogFragment dialog = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("dialog_purchase");
        RecyclerView list = dialog.getView().findViewById(R.id.recyclerview_sku);
        // RecyclerView binds no child rows until it has been measured and laid out, so without
        // these calls getChildAt would return null. The fixed 1080×1920 size holds both
        // subscription rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * The child index equals the row position only while every row is on screen, which the layout
     * in purchaseList gives for two rows.
     */
    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void purchaseListsTheSubscriptionsAndBuyingUnpaidOwnsNothing() {
        Activity_Main main = TestApp.signIn("acct.buy@example.com");
        RecyclerView list = purchaseList(main);
        // Two subscriptions are listed: row 0 is the monthly one, and row 1 carries the $9.99
        // price.
        assertEquals(2, list.getChildCount());
        assertEquals("VIP 1 month", rowText(list, 0, R.id.tv_sku_title));
        assertEquals("$9.99", rowText(list, 1, R.id.tv_sku_price));
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.iv_sku_stamped).getVisibility());

        list.getChildAt(1).findViewById(R.id.btn_sku_buy).performClick();
        TestApp.idle(200);
        // With the paid test flag off, tapping buy grants no Google Play purchase.
        assertFalse(LicenseState.isGooglePlayPurchase);
    }

    @Test
    public void aPaidSubscriptionIsStampedAndOpensPremiumJobsAfterTheTrial() {
        TestApp.signIn("acct.paid@example.com");
        // Disabling the record blocks the premium job first, so only the purchase can open it
        // again.
        record().child("enabled").setValue(0);
        Activity_Main main = reopen();
        assertTrue(newListBlocked(main));

        // With the paid test flag on, the following buy goes through.
        BillingClient.setPaidForTest(true);
        purchaseList(main).getChildAt(1).findViewById(R.id.btn_sku_buy).performClick();
        TestApp.idle(200);
        // Reopening makes the app read the purchases again, so the stamp and the button text show
        // what is owned.
        main = reopen();
        RecyclerView list = purchaseList(main);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_sku_stamped).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.iv_sku_stamped).getVisibility());
        assertEquals(main.getString(R.string.Button_purchased), rowText(list, 1, R.id.btn_sku_buy));
        // For a Google Play subscriber, the Account tab points to Google Play for the end date
        // instead of showing one.
        assertEquals(main.getString(R.string.Label_expired_see_gp), text(main, R.id.tv_user_expired));
        assertFalse(newListBlocked(main));
    }

    @Test
    public void aPushMessageWithDataOnlyPostsNothing() {
        Bundle extras = new Bundle();
        extras.putString("id", "8");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(extras));
        Context app = RuntimeEnvironment.getApplication();
        // A message that carries only an id and no title or body keys posts nothing; the count of
        // 0 covers every notification.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void aPushMessagePostsANotificationThatOpensTheMainScreen() throws Exception {
        Bundle extras = new Bundle();
        // The title arrives percent-encoded and the body plus-encoded, and both must be shown
        // decoded.
        extras.putString("gcm.n.title", "New%20templates");
        extras.putString("gcm.n.body", "Sync+to+get+them");
        extras.putString("id", "7");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(extras));

        Context app = RuntimeEnvironment.getApplication();
        // The notification is posted under the message's id, 7.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertNotNull(notification);
        // Android 8 and later show a notification only on a channel the app has made
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(notification.getChannelId()));
        assertEquals("New templates", shadowOf(notification).getContentTitle().toString());
        assertEquals("Sync to get them", shadowOf(notification).getContentText().toString());
        PendingIntent open = notification.contentIntent;
        assertEquals(Activity_Main.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
        // The intent extra DOWES keeps the body in its raw plus-encoded form.
        assertEquals("Sync+to+get+them", shadowOf(open).getSavedIntent().getStringExtra("DOWES"));

        // Tapped when the app's process has ended: the main screen is the new process's first.
        for (String[] field : new String[][]{{"app.database.AppSettings", "preferences"},
                {"app.database.AppSettings", "context"}, {"app.database.RebarTables", "mContext"}}) {
            // setAccessible lets the private statics be written, and f.set(null, null) works only
            // because these fields are static.
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // The main screen is built from the notification's saved intent, as a tap would start it.
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class, shadowOf(open).getSavedIntent()).setup().get();
        TestApp.idle(300);
        // It opens on the Project tab with the member list showing.
        assertEquals(main.getString(R.string.Title_Project), text(main, R.id.tv_title));
        assertTrue(TestApp.shown(main, R.id.recyclerview_member));
    }
}
