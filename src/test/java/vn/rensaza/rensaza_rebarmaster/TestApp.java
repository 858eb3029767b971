package vn.rensaza.rensaza_rebarmaster;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.PicassoProvider;

import app.billing.LicenseState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Main;
import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Manager;

import static org.robolectric.Shadows.shadowOf;

/** The app's start as a user goes through it, shared by the tests and the start command. */
public final class TestApp {

    private TestApp() {
    }

    /** Runs the main looper with its clock, letting background tasks post back, until done or 10 s pass. */
    public static boolean settle(BooleanSupplier done) {
        return settle(done, 10_000);
    }

    /** Lets the app run for the given time. */
    public static void idle(long millis) {
        settle(() -> false, millis);
    }

    public static boolean settle(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** A view of the dialog that shows now, or null. */
    public static View inDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d.findViewById(id);
    }

    /** The controller the activity was built with, to pause, stop or turn it as Android does. */
    public static ActivityController<?> controller(Activity activity) {
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    /** Taps the back arrow of a dialog's toolbar. */
    public static void tapBackArrow(ViewGroup toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
    }

    public static boolean shown(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown();
    }

    /** Skips the intro if it shows. */
    public static void skipIntro() {
        View skip = inDialog(R.id.tv_intro_skip);
        if (skip != null) {
            skip.performClick();
            settle(() -> inDialog(R.id.tv_intro_skip) == null);
        }
    }

    /** Presses download and waits for the sign-in state. */
    public static void download(Activity_Manager manager) {
        manager.findViewById(R.id.btn_download).performClick();
        settle(() -> shown(manager, R.id.btn_google_account));
    }

    /** Presses sign-in and picks the account in the picker; returns the next activity's intent. */
    public static Intent pickAccount(Activity_Manager manager, String email) {
        shadowOf(AccountManager.get(manager)).addAccount(new Account(email, "com.google"));
        manager.findViewById(R.id.btn_google_account).performClick();
        Intent picker = shadowOf(manager).getNextStartedActivityForResult().intent;
        shadowOf(manager).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, email)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        settle(manager::isFinishing);
        return shadowOf(manager).getNextStartedActivity();
    }

    /** One storage root for the run, mounted with storage granted: the DCIM folder sits under the
     *  root FileProvider serves, and FileProvider keeps the first root it sees. */
    public static void mountStorage() throws IOException {
        if (storage == null) storage = Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static Path storage;

    /** A first-time user's way from the launcher to the main screen. */
    public static Activity_Main signIn(String email) {
        // The auth stand-in keeps its user for the whole run, as a device keeps a signed-in user.
        FirebaseAuth.getInstance().signOut();
        // Android creates the manifest's providers before the app starts; Robolectric does not, and
        // Picasso (module icons) takes its context from its provider.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity_Manager manager = Robolectric.buildActivity(Activity_Manager.class).setup().get();
        skipIntro();
        download(manager);
        Intent next = pickAccount(manager, email);
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class, next).setup().get();
        // The licence is read from the user's record after the screen starts.
        settle(() -> LicenseState.isActive, 2_000);
        return main;
    }
}
