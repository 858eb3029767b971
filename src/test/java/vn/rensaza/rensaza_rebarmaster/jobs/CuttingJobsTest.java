/*
 * Drives the app's BBS tab under Robolectric to check the image export, the totals per diameter
 * and the cutting tool, then calls CutOptimizer directly to check how stock bars are chosen and
 * split. Each UI test builds a new list with bbsTab, opens a tool through the tools button, and
 * waits on background work with run, which settles the main looper until a condition holds or 15
 * seconds pass. Two static fields link the helpers: lists names each list and its user, and latest
 * keeps the last started activity for started. Tests set latest to null before an action whose
 * launch they want to see.
 */
package vn.rensaza.rensaza_rebarmaster.jobs;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.billing.LicenseState;
import app.database.AppSettings;
import app.database.RebarDbHelper;
import app.model.CostItem;
import app.model.ItemRecord;
import app.model.ProjectItem;
import app.model.RebarItem;
import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Main;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.TestApp;
import vn.rensaza.rensaza_rebarmaster.Utils.CutOptimizer;
import vn.rensaza.rensaza_rebarmaster.Utils.PermissionHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 15 to 17 on the BBS tab's tools: export as image, totalize, cutting; and the rules of
 * CutOptimizer and of the totals per diameter. Bars are imperial (#4, #5, lengths in inches),
 * whose keys and weights the app shows in the clear.
 */
@RunWith(RobolectricTestRunner.class)
public class CuttingJobsTest {

    /**
     * Counts the lists made in this run. imperialList raises it before use, so each test gets a
     * new list name, and bbsTab reuses the same value to sign in a matching new user.
     */
    private static int lists;
    /** Pounds per foot of #4 and #5 bars (ASTM A615). */
    private static final double W4 = 0.668, W5 = 1.043;

    /**
     * Runs before each test so the app has mounted external storage for its JPEGs, which printTo
     * looks for under DCIM.
     */
    @Before
    public void storage() throws Exception {
        TestApp.mountStorage();
    }

    // ---- the jobs, from the BBS tab ----

    @Test
    public void job15_exportsTheBbsAsAJpegListsItAndOpensIt() {
        Activity_Main main = bbsTab(imperialList());
        // Option 2 of the tools dialog is the image export. It opens the name dialog that
        // refuseBlankName then checks.
        tool(main, R.id.lay_option_2);
        refuseBlankName(main);
        // The blank name was refused and the same dialog is still up, so printTo can name the
        // image and wait for the file and the viewer launch.
        File jpeg = printTo("bbs_export");
        // decodeFile returns null for a file that is not an image, so such a file fails here with
        // an exception.
        assertTrue(BitmapFactory.decodeFile(jpeg.getPath()).getHeight() > 0);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());

        // back from the viewer, the dialog lists the recent files; a tap opens one
        TestApp.controller(main).pause().stop().start().resume();
        // Cleared so the launch from tapping a recent file is not mistaken for the viewer launch
        // already seen.
        latest = null;
        RecyclerView recent = fragmentView(main, "DialogFragment_Print").findViewById(R.id.recyclerview_recent_files);
        // The recent-files list fills in the background, so the wait runs until it has rows.
        assertTrue(run(() -> recent.getChildCount() > 0));
        View row = null;
        for (int i = 0; i < recent.getChildCount(); i++) {
            // Matched by name because earlier tests in the same run may have left JPEGs in the
            // folder. If the new file is not listed, row stays null and the click below throws.
            if (text(recent.getChildAt(i), R.id.tv_file_name).equals(jpeg.getName())) row = recent.getChildAt(i);
        }
        row.findViewById(R.id.lay_file_item).performClick();
        // The file is handed to the viewer as a content URI of the app's provider, not as a file
        // path.
        assertTrue(started().getData().toString().startsWith("content://vn.rensaza.rensaza_rebarmaster.Provider/"));
        // The print button opens the export name dialog again, and the blank name must be refused
        // there too.
        fragmentView(main, "DialogFragment_Print").findViewById(R.id.fab_print).performClick();
        refuseBlankName(main);
    }

    @Test
    public void job15_withoutStorageAccessTheScreenThatShowsAsksForIt() {
        // Android ends the app when storage access is taken back, so the app starts without it.
        ReflectionHelpers.setStaticField(PermissionHelper.class, "readGranted", false);
        ReflectionHelpers.setStaticField(PermissionHelper.class, "writeGranted", false);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity_Main first = bbsTab(imperialList());
        tool(first, R.id.lay_option_2);
        // the screen is closed and opened again, and the export asked for once more
        TestApp.controller(first).pause().stop().destroy();
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bot_nav)).setSelectedItemId(R.id.item_bbs);
        // The reopened tab shows the same four rows, because the list was saved as the last BBS.
        assertTrue(run(() -> count(main.findViewById(R.id.recyclerview_bbs)) == 4));
        tool(main, R.id.lay_option_2);
        // The second attempt must send a permission request, and the app is expected to use
        // request code 1011 for it.
        assertEquals(1011, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void job16_totalizesLengthAndWeightPerDiameterAndPrints() {
        Activity_Main main = bbsTab(imperialList());
        tool(main, R.id.lay_option_3);
        View root = fragmentView(main, "DialogFragment_M");
        RecyclerView rows = root.findViewById(R.id.recyclerview_totalize);
        // One row per diameter (#4 and #5) once the totals are computed in the background.
        assertTrue(run(() -> rows.getChildCount() == 2));
        // Rows are keyed by their diameter text, since their order on screen is not asserted.
        Map<String, View> byDia = rowsByDia(rows);
        // #4: 300 in + 6 x 200 in + 5 x 100 in = 2000 in; #5: 2 x 150 in = 300 in
        assertEquals(2000 / 12.0, number(byDia.get("#4"), R.id.tv_rebar_totalize_len), 0.01);
        // Weight is length in feet times pounds per foot: 166.67 ft x 0.668 is about 111.33 lbs.
        // The tolerance allows for rounding in the shown text.
        assertEquals(2000 / 12.0 * W4, number(byDia.get("#4"), R.id.tv_rebar_totalize_weight), 0.1);
        // 300 in / 12 gives 25 ft of #5, or about 26.08 lbs.
        assertEquals(25.0, number(byDia.get("#5"), R.id.tv_rebar_totalize_len), 0.01);
        assertEquals(25 * W5, number(byDia.get("#5"), R.id.tv_rebar_totalize_weight), 0.1);
        // The grand total is 111.33 + 26.08, about 137.41 lbs. The tolerance is looser because two
        // rounded terms are added.
        assertEquals(2000 / 12.0 * W4 + 25 * W5, number(root, R.id.tv_totalize_total_weight_value), 0.2);
        assertEquals("lbs", ((TextView) root.findViewById(R.id.tv_totalize_total_weight_unit)).getText().toString());

        // one diameter: the first one, alone in the list and in the total
        root.findViewById(R.id.btn_totalize_switch).performClick();
        // After the switch only the #4 row remains, and the total drops to its 111.33 lbs.
        assertTrue(run(() -> rows.getChildCount() == 1));
        assertEquals("#4", text(rows.getChildAt(0), R.id.tv_rebar_totalize_dia));
        assertEquals(2000 / 12.0 * W4, number(root, R.id.tv_totalize_total_weight_value), 0.1);

        // Printing the totals goes through the same name dialog as the BBS export.
        root.findViewById(R.id.fab_totalize_print).performClick();
        // The returned file is not kept, because printTo itself asserts that it was written and
        // opened.
        printTo("totals");
    }

    @Test
    public void job17_cutsTheTickedRowsFromTheStoreListAndWarnsOfMissingStock() {
        String list = imperialList();
        // The store list name is built from the BBS list name, so each run uses a new store list.
        String store = "Cut stock " + list;
        // A 480 in bar with quantity 0 and status 0, the same values the optimizer tests give the
        // length that new bars are cut from. Five such bars make the 2400 in below.
        ItemRecord stock = stock(store, 480, 0, 0);
        RebarDbHelper.getInstance(RuntimeEnvironment.getApplication()).insertSourceItem(stock);
        Activity_Main main = bbsTab(list);
        // Set after bbsTab, so it comes after that helper's sign-in. The cutting tool opened below
        // takes its stock from this list.
        AppSettings.setStoreList(store);
        RecyclerView bbs = main.findViewById(R.id.recyclerview_bbs);
        // Ticks rows 1 to 3 and leaves row 0, the 300 in bar, unticked. Each row is scrolled into
        // view first, because a RecyclerView binds holders only for positions on screen.
        for (int i = 1; i < 4; i++) {
            bbs.scrollToPosition(i);
            // Copied into a local that does not change, so the lambda can capture it.
            int at = i;
            run(() -> bbs.findViewHolderForAdapterPosition(at) != null);
            bbs.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.chb_bbs_selected).performClick();
        }
        tool(main, R.id.lay_option_4);
        View root = fragmentView(main, "DialogFragment_Cutting");
        RecyclerView rows = root.findViewById(R.id.recyclerview_cutting);
        // the demands of the first diameter: 200 in x 6 and 100 in x 5 (the unticked row stays out)
        assertTrue(run(() -> count(rows) == 2));
        // The demand list can be printed before any cut is run.
        root.findViewById(R.id.btn_cutting_print).performClick();
        printTo("demands");

        // Running the cut first asks for confirmation. Its text must end with "#5", the ticked
        // diameter that this run does not cover.
        root.findViewById(R.id.fab_cutting_run).performClick();
        assertTrue(run(() -> TestApp.inDialog(R.id.tv_confirm_content) != null));
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_confirm_content).endsWith("#5"));
        TestApp.inDialog(R.id.btn_ok).performClick();
        // 3 bars of 2 x 200, 1 of 4 x 100, 1 of 1 x 100: 1700 of 2400 in used
        assertTrue(run(() -> count(rows) == 3));
        // 6 x 200 + 5 x 100 = 1700 in of pieces out of five 480 in bars (2400 in): 1700 / 2400 =
        // 70.83%.
        assertEquals("70.83%", text(root, R.id.tv_cut_result_optimal_percent));
        // The first result row groups the three identical bars cut as 2 x 200 in.
        assertEquals("3", text(rows.getChildAt(0), R.id.tv_cut_result_source_quan));

        root.findViewById(R.id.btn_cutting_print).performClick();
        printTo("results");

        // Totalizing the results counts the source bars: five #4 bars of 40 ft (480 in) weigh
        // about 133.6 lbs.
        root.findViewById(R.id.btn_cutting_totalize).performClick();
        RecyclerView totals = fragmentView(main, "DialogFragment_M").findViewById(R.id.recyclerview_totalize);
        assertTrue(run(() -> totals.getChildCount() == 1));
        assertEquals("5", text(totals.getChildAt(0), R.id.tv_rebar_totalize_quantity));
        assertEquals(5 * 40 * W4, number(totals.getChildAt(0), R.id.tv_rebar_totalize_weight), 0.2);
    }

    @Test
    public void cuttingClosedWhileACutRunsLeavesTheBbsTab() {
        Activity_Main main = bbsTab(imperialList());
        tool(main, R.id.lay_option_4);
        View root = fragmentView(main, "DialogFragment_Cutting");
        // Waits until the first load hides the progress layout, so the run button starts a real
        // cut.
        assertTrue(run(() -> root.findViewById(R.id.layout_progress).getVisibility() == View.GONE));
        root.findViewById(R.id.fab_cutting_run).performClick();
        // Closed while the cut is still running. close runs the pending fragment transactions at
        // once.
        close(main, root, R.id.toolbar_cutting);
        // Gives the background cut time to finish and answer after the dialog is gone.
        TestApp.idle(500);
        assertNull(main.getFragmentManager().findFragmentByTag("DialogFragment_Cutting"));
    }

    @Test
    public void theImageExportStaysOpenUntilItsFileIsWritten() {
        Activity_Main main = bbsTab(imperialList());
        tool(main, R.id.lay_option_2);
        assertTrue(run(() -> TestApp.inDialog(R.id.atv_export_list_file_name) != null));
        ((TextView) TestApp.inDialog(R.id.atv_export_list_file_name)).setText("written");
        TestApp.inDialog(R.id.btn_ok).performClick();
        View root = fragmentView(main, "DialogFragment_Print");
        TextView progress = root.findViewById(R.id.tv_progress_description);
        String writing = main.getString(R.string.Status_writing_bitmap);
        // the pages are captured on the main thread, one task at a time, until the file is written
        for (int i = 0; i < 10_000 && !writing.contentEquals(progress.getText()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Closing at this point must not stop the write: the viewer still starts, and the dialog
        // fragment is still present afterwards.
        close(main, root, R.id.toolbar_print_image);
        assertTrue(run(() -> started() != null));
        assertNotNull(main.getFragmentManager().findFragmentByTag("DialogFragment_Print"));
    }

    // ---- the rules the cutting rests on ----

    @Test
    public void inStockBarsAreUsedOnlyWhenReuseIsOnAndOnlyAsManyAsThereAre() {
        // Reuse is a stored setting, so it is written before each optimizer is built.
        settings(true);
        // Four 200 in demands. Stock is one in-stock 400 in bar (quantity 1, status 1) and the 480
        // in length.
        CutOptimizer reuse = new CutOptimizer(demands(200, 4), list(stock("s", 400, 1, 1), stock("s", 480, 0, 0)), "#4");
        reuse.generate();
        // The in-stock bar is used first, and only once, because its quantity is 1.
        assertEquals(400, reuse.getResults().get(0).getSourceLength(), 0);
        assertEquals(1, reuse.getResults().get(0).getCount());
        // All four 200 in pieces are cut across the results. checkPatterns also checks that every
        // pattern sums to its source length.
        assertEquals(Integer.valueOf(4), checkPatterns(reuse.getResults()).get(200.0));

        // only the in-stock bar: what it cannot hold stays to cut
        CutOptimizer short1 = new CutOptimizer(demands(200, 4), list(stock("s", 480, 1, 1)), "#4");
        short1.generate();
        // The in-stock 480 in bar holds two 200 in pieces with 80 in left over, so 2 of the 4 stay
        // uncut.
        assertEquals(1, short1.getResults().size());
        assertEquals(2, short1.getBars().get(0).getRemainingQuantity());

        // With reuse off, the 400 in bar is ignored and every result comes from the 480 in length.
        settings(false);
        CutOptimizer noReuse = new CutOptimizer(demands(200, 4), list(stock("s", 400, 1, 1), stock("s", 480, 0, 0)), "#4");
        noReuse.generate();
        for (CostItem r : noReuse.getResults()) assertEquals(480, r.getSourceLength(), 0);
    }

    @Test
    public void anInStockBarIsCutByTheLongestPatternOfTwoPieceLengths() {
        settings(true);
        // 200 + 2 x 100 fills the 400 in bar with no offcut
        CutOptimizer optimizer = new CutOptimizer(demands(200, 1, 100, 2), list(stock("s", 400, 1, 1)), "#4");
        optimizer.generate();
        // A pattern is count&length pairs joined by ';', here 1 x 200 then 2 x 100.
        assertEquals("1&200.0;2&100.0", optimizer.getResults().get(0).getPattern());
        for (ProjectItem d : optimizer.getBars()) assertEquals(0, d.getRemainingQuantity());
    }

    @Test
    public void stockShorterThanEveryPieceIsSkippedAndTooLongPiecesStayUncut() {
        settings(true);
        // The 150 in bar is shorter than both piece lengths, so it gives no result, and the 500 in
        // piece fits no stock.
        CutOptimizer optimizer = new CutOptimizer(demands(500, 1, 200, 2), list(stock("s", 150, 5, 0), stock("s", 480, 0, 0)), "#4");
        optimizer.generate();
        assertEquals(1, optimizer.getResults().size());
        CostItem only = optimizer.getResults().get(0);
        assertEquals(480, only.getSourceLength(), 0);
        // Two 200 in pieces use 400 of the 480 in. The last pair, 1&80.0, records the 80 in
        // offcut, which equals the loss length.
        assertEquals("2&200.0;1&80.0", only.getPattern());
        assertEquals(80, only.getLossLength(), 0);
        // The 500 in demand keeps 1 remaining, and the 200 in demand is fully met.
        for (ProjectItem d : optimizer.getBars()) assertEquals(d.getLength() == 500 ? 1 : 0, d.getRemainingQuantity());
    }

    // ---- helpers ----

    /** A new name for an imperial BBS list: #4 1 x 300 in, 6 x 200 in and 5 x 100 in, #5 2 x 150 in. */
    private static String imperialList() {
        return "Cut jobs " + (++lists);
    }

    private static Activity_Main bbsTab(String list) {
        // The user's address reuses the list counter, so each test signs in as a new user.
        Activity_Main main = TestApp.signIn("cut" + lists + "@example.com");
        // Drains launches made during sign-in and clears latest, so started reports only later
        // launches.
        started();
        latest = null;
        // The same unit system value that the bars below carry.
        AppSettings.setUnitSystem(1);
        RebarDbHelper db = RebarDbHelper.getInstance(main);
        // Quantity is members x bars: 1 x 1 x 300 in, 2 x 3 x 200 in, 1 x 5 x 100 in for #4, and 1
        // x 2 x 150 in for #5. These give the totals job 16 expects.
        db.insertBbsItem(bar(list, "#4", 1, 1, 300, 1));
        db.insertBbsItem(bar(list, "#4", 2, 3, 200, 1));
        db.insertBbsItem(bar(list, "#4", 1, 5, 100, 2));
        db.insertBbsItem(bar(list, "#5", 1, 2, 150, 3));
        // Saved as the last BBS so the tab opens on this list.
        AppSettings.setLastBbs(list);
        ((BottomNavigationView) main.findViewById(R.id.bot_nav)).setSelectedItemId(R.id.item_bbs);
        // the licence the app grants a new user is read in the background
        assertTrue(run(() -> LicenseState.isActive && count(main.findViewById(R.id.recyclerview_bbs)) == 4));
        return main;
    }

    /**
     * Builds a bar with shape code 1 and only length A set. Its quantity on the schedule is
     * members times bars.
     */
    private static RebarItem bar(String list, String dia, int members, int bars, double length, int no) {
        RebarItem r = new RebarItem();
        r.setBbsName(list);
        r.setModuleName("Beam");
        r.setModuleQuantity(members);
        r.setBarNo("B" + no);
        r.setBarQuantity(bars);
        r.setDiameter(dia);
        r.setShapeCode(1);
        r.setLengthA(length);
        r.setUnitSystem(1);
        r.setLengthUnitCode(1);
        return r;
    }

    /**
     * Stock records are always #4. Quantity and status pass through unchanged, and the in-stock
     * bars in the tests above use 1 and 1.
     */
    private static ItemRecord stock(String list, double length, int quantity, int status) {
        ItemRecord s = new ItemRecord();
        s.setListName(list);
        s.setDiameter("#4");
        s.setLength(length);
        s.setQuantity(quantity);
        s.setStatus(status);
        s.setUnitSystem(1);
        return s;
    }

    private static ArrayList<ItemRecord> list(ItemRecord... records) {
        return new ArrayList<>(Arrays.asList(records));
    }

    /**
     * Takes pairs of length and count: demands(200, 1, 100, 2) gives 1 x 200 in and 2 x 100 in,
     * all #4. An argument list of odd length throws on the missing count.
     */
    private static ArrayList<ProjectItem> demands(double... lengthAndCount) {
        ArrayList<ProjectItem> demands = new ArrayList<>();
        for (int i = 0; i < lengthAndCount.length; i += 2) {
            ProjectItem d = new ProjectItem();
            d.setDiameter("#4");
            d.setLength(lengthAndCount[i]);
            // The count is cast from a double, so a fractional count would be truncated.
            d.setQuantity((int) lengthAndCount[i + 1]);
            demands.add(d);
        }
        return demands;
    }

    private static void settings(boolean reuse) {
        // Initialized against the application before any setting is written, since these tests
        // start no activity.
        AppSettings.initialize(RuntimeEnvironment.getApplication());
        AppSettings.setUnitSystem(1);
        AppSettings.setReuseRes(reuse);
    }

    /** Checks each pattern fills its stock length exactly with pieces and waste; returns pieces cut per length. */
    private static Map<Double, Integer> checkPatterns(ArrayList<CostItem> results) {
        Map<Double, Integer> cut = new HashMap<>();
        for (CostItem r : results) {
            double used = 0;
            String[] parts = r.getPattern().split(";");
            for (int i = 0; i < parts.length; i++) {
                String[] p = parts[i].split("&");
                double len = Double.parseDouble(p[1]);
                int n = Integer.parseInt(p[0]);
                used += n * len;
                // The last pair counts as the offcut only when the result reports loss. For
                // 2&200.0;1&80.0 with loss 80, the 80 in pair is left out of the pieces but still
                // added to used.
                boolean waste = i == parts.length - 1 && r.getLossLength() > 0;
                // Scaled by the result's count, because one result stands for that many identical
                // bars.
                if (!waste) cut.merge(len, n * r.getCount(), Integer::sum);
            }
            // Pieces plus waste must equal the source length to within 1e-6.
            assertEquals(r.getSourceLength(), used, 1e-6);
            assertTrue(r.getLossLength() >= 0);
        }
        return cut;
    }

    /** Clears the name in the export dialog that shows and presses OK: the name is refused and the dialog stays. */
    private static void refuseBlankName(Activity_Main main) {
        assertTrue(run(() -> TestApp.inDialog(R.id.atv_export_list_file_name) != null));
        ((TextView) TestApp.inDialog(R.id.atv_export_list_file_name)).setText("");
        // Reset so the toast checked below comes from this click alone.
        ShadowToast.reset();
        TestApp.inDialog(R.id.btn_ok).performClick();
        assertEquals(main.getString(R.string.Toast_input_invalid), ShadowToast.getTextOfLatestToast());
        // The name field can still be found, which shows the dialog stayed open.
        assertNotNull(TestApp.inDialog(R.id.atv_export_list_file_name));
    }

    /** Names the image in the export dialog that shows, confirms, and returns the JPEG written and opened. */
    private static File printTo(String name) {
        assertTrue(run(() -> TestApp.inDialog(R.id.atv_export_list_file_name) != null));
        ((TextView) TestApp.inDialog(R.id.atv_export_list_file_name)).setText(name);
        TestApp.inDialog(R.id.btn_ok).performClick();
        // Cleared after OK, so the wait below sees this export's launch and not an earlier one.
        latest = null;
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Rebar Master Images");
        File[] jpeg = new File[1];
        assertTrue(name, run(() -> {
            // The folder may not exist before the first image is written. If several files match,
            // the last one listed is kept.
            for (File f : dir.exists() ? dir.listFiles() : new File[0]) {
                if (f.getName().startsWith(name) && f.getName().endsWith(".jpg")) jpeg[0] = f;
            }
            // Done only when the file exists and an activity has been started.
            return jpeg[0] != null && started() != null;
        }));
        return jpeg[0];
    }

    private static void tool(Activity_Main main, int option) {
        main.findViewById(R.id.btn_bbs_tools).performClick();
        TestApp.inDialog(option).performClick();
    }

    /** Taps the dialog's back arrow; the close is carried out at once, before a running task answers. */
    private static void close(Activity_Main main, View root, int toolbar) {
        TestApp.tapBackArrow(root.findViewById(toolbar));
        // Running pending transactions removes the fragment before the looper delivers any reply
        // from the task.
        main.getFragmentManager().executePendingTransactions();
    }

    private static View fragmentView(Activity_Main main, String tag) {
        // The result of each wait is not asserted here. The assertNotNull below catches a fragment
        // that never appeared.
        run(() -> main.getFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment f = (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        run(() -> f.getView() != null);
        return f.getView();
    }

    private static Map<String, View> rowsByDia(ViewGroup rows) {
        Map<String, View> map = new HashMap<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            map.put(text(rows.getChildAt(i), R.id.tv_rebar_totalize_dia), rows.getChildAt(i));
        }
        return map;
    }

    private static int count(RecyclerView rows) {
        // -1 marks a list that is not on screen or has no adapter yet, so it never equals an
        // expected count.
        return rows == null || rows.getAdapter() == null ? -1 : rows.getAdapter().getItemCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static double number(View root, int id) {
        // Commas are removed so grouped numbers such as 1,234.5 parse.
        return Double.parseDouble(text(root, id).replace(",", ""));
    }

    /**
     * Kept across calls, because getNextStartedActivity removes each intent as it is read.
     */
    private static Intent latest;

    /** The last activity the app started since the start of the test, or null. */
    private static Intent started() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) latest = next;
        return latest;
    }

    /** Runs the main looper with its clock (page captures are timed), letting background tasks finish. */
    private static boolean run(BooleanSupplier done) {
        // Passes a 15 second limit to TestApp.settle.
        return TestApp.settle(done, 15_000);
    }
}
