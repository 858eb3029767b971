package vn.rensaza.rensaza_rebarmaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Main;
import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Manager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test: its name keeps it out of the test run). Android's start of the
 * launcher activity, hosted by Robolectric, then a first-time user's way to the main screen: skip
 * the intro, download the templates, pick the Google account given by -Dstart.account in the
 * account picker, and reach Activity_Main. Each screen is written to target/start/NN-name.png and
 * its visible texts are printed.
 *   mvn -B test -Dtest=AppStart -Dstart.account=someone@example.com
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int shots;

    @Test
    public void start() throws Exception {
        String email = System.getProperty("start.account", "");
        Activity_Manager manager = Robolectric.buildActivity(Activity_Manager.class).setup().get();
        show(manager, "start");
        if (email.isEmpty()) return;
        if (TestApp.inDialog(R.id.tv_intro_skip) != null) {
            TestApp.skipIntro();
            show(manager, "download");
        }
        if (TestApp.shown(manager, R.id.btn_download)) {
            TestApp.download(manager);
            show(manager, "sign-in");
        }
        Intent next = TestApp.pickAccount(manager, email);
        if (next == null) { show(manager, "not-signed-in"); return; }
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class, next).setup().get();
        TestApp.idle(300);
        show(main, "main");
    }

    private void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Dialog d = ShadowDialog.getLatestDialog();
        View top = d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
        Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        if (top != null) {
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File dir = new File("target/start");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        if (top != null) collect(top, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " -> " + file + "\n" + texts);
    }

    private static void collect(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append("  ").append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
