/*
 * Works the BBS tab of the main screen as a user would: its lists, rows, shape grid and
 * calculator, checked both on screen and in the rows RebarDbHelper stores. Views are reached
 * through the activity or through the showing dialog via TestApp.inDialog, and most taps are
 * followed by a short idle so that posted work lands before the next read. openList writes its own
 * rows under a name carrying System.nanoTime, so runs don't share them, and sets the list as the
 * last BBS list so the tab opens on it. The last two tests check the bar tables and RebarItem
 * totals directly, with no screen.
 */
package vn.rensaza.rensaza_rebarmaster.jobs;

import android.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.billing.LicenseState;
import app.database.AppSettings;
import app.database.RebarDbHelper;
import app.database.RebarTables;
import app.dialog.CalculatorDialog;
import app.model.ItemCounter;
import app.model.RebarItem;
import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Main;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 12 to 14: BBS lists, BBS rows, and the calculator they use. */
@RunWith(RobolectricTestRunner.class)
public class BbsJobsTest {

    // ---- helpers: the BBS tab as a user works it ----

    private static Activity_Main openBbs(String email) {
        // Each call signs in anew with the test's own email and then selects the BBS tab in code.
        Activity_Main main = TestApp.signIn(email);
        ((BottomNavigationView) main.findViewById(R.id.bot_nav)).setSelectedItemId(R.id.item_bbs);
        TestApp.settle(() -> rows(main) > 0 && LicenseState.isActive); // the 30-day licence is read async
        return main;
    }

    private static View screen(Activity_Main main) {
        return main.getWindow().getDecorView();
    }

    private static RecyclerView list(Activity_Main main) {
        return main.findViewById(R.id.recyclerview_bbs);
    }

    private static int rows(Activity_Main main) {
        RecyclerView rv = list(main);
        // Returns 0, instead of throwing, while the list or its adapter is not built yet, so it
        // can sit inside settle conditions.
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /**
     * The list is scrolled first because RecyclerView keeps holders only for positions it has laid
     * out. findViewHolderForAdapterPosition returns null for an off-screen row, which would throw
     * here. The first idle lets adapter updates from the previous tap land.
     */
    private static View row(Activity_Main main, int position) {
        TestApp.idle(100);
        RecyclerView rv = list(main);
        rv.scrollToPosition(position);
        TestApp.idle(100);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Strips thousands separators before parsing, so "1,234.5" gives 1234.5.
     */
    private static double number(View root, int id) {
        return Double.parseDouble(text(root, id).replace(",", ""));
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        TestApp.idle(100);
    }

    private static void press(int id) {
        // Throws NullPointerException if no dialog is showing or the dialog lacks the id.
        TestApp.inDialog(id).performClick();
        TestApp.idle(100);
    }

    /** Types into the open text dialog and presses OK. */
    private static void enter(String text) {
        ((TextView) TestApp.inDialog(R.id.atv_content_text)).setText(text);
        press(R.id.btn_ok);
    }

    /** Presses calculator keys: digits . + - x / ( s(ign) <(delete) C(lear) =. */
    private static void keys(String keys) {
        // Each character's index in this string picks the id at the same index in ids; for example
        // 'x' is index 13, which gives butmult. A character outside the string gives index -1 and
        // an ArrayIndexOutOfBoundsException.
        String from = "0123456789.+-x/(s<C=";
        int[] ids = {R.id.but0, R.id.but1, R.id.but2, R.id.but3, R.id.but4, R.id.but5, R.id.but6, R.id.but7,
                R.id.but8, R.id.but9, R.id.butv, R.id.butplus, R.id.butmin, R.id.butmult, R.id.butdivi,
                R.id.butbra, R.id.butsin, R.id.butdelet, R.id.butc, R.id.butequl};
        // The presses are not followed by an idle; the tests read the display right after keys
        // returns.
        for (char c : keys.toCharArray()) TestApp.inDialog(ids[from.indexOf(c)]).performClick();
    }

    private static String shown(int id) {
        return ((TextView) TestApp.inDialog(id)).getText().toString();
    }

    private static GridView shapeGrid(Activity_Main main) {
        // Waits for the fragment, then its view, then the grid's adapter, which arrive after the
        // dialog opens. The fragment is then looked up again outside the lambda, and if the wait
        // timed out, d is null and the next line throws.
        TestApp.settle(() -> {
            DialogFragment d = (DialogFragment) main.getFragmentManager().findFragmentByTag("DialogFragment_ReShape");
            return d != null && d.getView() != null
                    && ((GridView) d.getView().findViewById(R.id.gv_select_rebarshape)).getAdapter() != null;
        });
        DialogFragment d = (DialogFragment) main.getFragmentManager().findFragmentByTag("DialogFragment_ReShape");
        return d.getView().findViewById(R.id.gv_select_rebarshape);
    }

    private static int shapeAt(GridView grid, int position) {
        return ((ItemCounter) grid.getAdapter().getItem(position)).getShapeId();
    }

    /** Picks a shape in the open shape grid by its id. */
    private static void pickShape(GridView grid, int shape) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Only positions whose item carries the shape id are clicked. If none matches, nothing
            // is picked and the idle just passes time.
            if (shapeAt(grid, i) == shape) grid.performItemClick(null, i, i);
        }
        TestApp.idle(300);
    }

    private static ArrayList<RebarItem> stored(Activity_Main main, String list) {
        // Reads straight from the database, so the checks don't depend on what the screen has
        // drawn.
        return RebarDbHelper.getInstance(main).readBbsByName(list);
    }

    private static String current(Activity_Main main) {
        return (String) ((Spinner) main.findViewById(R.id.spn_bbs_name)).getSelectedItem();
    }

    private static List<String> lists(Activity_Main main) {
        Spinner spinner = main.findViewById(R.id.spn_bbs_name);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) names.add((String) spinner.getItemAtPosition(i));
        return names;
    }

    // ---- job 12: BBS lists ----

    @Test
    public void job12_listsAreMadeCopiedRenamedDeletedAndChosen() {
        Activity_Main main = openBbs("bbs.lists@example.com");
        // The list the tab opened on and its row count are kept so the test can switch back to it
        // at the end.
        String first = current(main);
        int firstRows = rows(main);

        click(screen(main), R.id.ibt_bbs_new);
        press(R.id.btn_new);
        enter("Tower A");
        // A new list becomes the selected list and starts with exactly one row.
        assertTrue(TestApp.settle(() -> "Tower A".equals(current(main)) && rows(main) == 1));

        click(screen(main), R.id.ibt_bbs_new);
        press(R.id.btn_copy);
        // Copy proposes the current name with "_" appended, and each list then holds its own
        // single row.
        assertEquals("Tower A_", shown(R.id.atv_content_text));
        press(R.id.btn_ok);
        assertTrue(TestApp.settle(() -> "Tower A_".equals(current(main))));
        assertEquals(1, stored(main, "Tower A_").size());
        assertEquals(1, stored(main, "Tower A").size());

        click(screen(main), R.id.ibt_bbs_new);
        press(R.id.btn_rename);
        enter("Tower B");
        assertTrue(TestApp.settle(() -> "Tower B".equals(current(main))));
        // Rename acts on the current list, the copy, so "Tower A_" is no longer offered.
        assertFalse(lists(main).contains("Tower A_"));

        click(screen(main), R.id.ibt_bbs_del);
        press(R.id.btn_ok);
        TestApp.idle(300);
        assertFalse(lists(main).contains("Tower B"));
        // Deleting the current list removes it from the spinner and removes its rows from storage.
        assertEquals(0, stored(main, "Tower B").size());

        Spinner spinner = main.findViewById(R.id.spn_bbs_name);
        spinner.setSelection(lists(main).indexOf(first));
        assertTrue(TestApp.settle(() -> first.equals(current(main)) && rows(main) == firstRows));
    }

    /** A copy asked for just before going to another tab is made whole, and the BBS tab offers it on return. */
    @Test
    public void job12_aListCopiedJustBeforeLeavingTheTabIsKept() {
        Activity_Main main = TestApp.signIn("bbs.leave@example.com");
        BottomNavigationView tabs = main.findViewById(R.id.bot_nav);
        // Returns once all 30 copied rows are stored, while the copy's end is still waiting to run
        // on the main thread.
        String list = copyWritten(main, "Leave");
        // The tab is left before the copy's counts and end reach the main thread.
        tabs.setSelectedItemId(R.id.item_source);
        // The copy's end still runs after the tab is left, and it records the copy as the last BBS
        // list.
        assertTrue(TestApp.settle(() -> (list + "_").equals(AppSettings.getLastBbs())));
        assertEquals(30, stored(main, list + "_").size());
        TestApp.idle(300);
        tabs.setSelectedItemId(R.id.item_bbs);
        assertTrue(TestApp.settle(() -> lists(main).contains(list + "_") && rows(main) == 30));
    }

    /** A row edited while its list is copied keeps the edit in the list on screen; the copy is as it was. */
    @Test
    public void job12_aRowEditedWhileItsListIsCopiedStaysInThatList() {
        Activity_Main main = TestApp.signIn("bbs.copyedit@example.com");
        String list = copyWritten(main, "Edit");
        // The copy's end has not reached the main thread when the bar no is changed.
        list(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_bbs_bar_no).performClick();
        ((TextView) TestApp.inDialog(R.id.atv_content_text)).setText("B7");
        TestApp.inDialog(R.id.btn_ok).performClick();

        // The edit lands on the source list's first row, while the copy keeps bar no "1", the
        // value openList wrote.
        assertEquals("B7", stored(main, list).get(0).getBarNo());
        assertEquals("1", stored(main, list + "_").get(0).getBarNo());
        // The tab still moves to the copy once the copy's end arrives.
        assertTrue(TestApp.settle(() -> (list + "_").equals(current(main)) && rows(main) == 30));
    }

    // ---- job 13: BBS rows ----

    @Test
    public void job13_aBarIsAddedByShapeWithFavouritesFirstAndItsShapeChanged() {
        Activity_Main main = openBbs("bbs.shapes@example.com");
        String name = current(main);
        int before = rows(main);

        click(screen(main), R.id.fab_bbs_add);
        GridView grid = shapeGrid(main);
        // The grid offers 58 shapes and starts with shape 1.
        assertEquals(58, grid.getAdapter().getCount());
        assertEquals(1, shapeAt(grid, 0));
        // getView builds a separate view for position 6, outside the grid, and taps its pin; the
        // assertion after it expects shape 7 to move to the front.
        grid.getAdapter().getView(6, null, grid).findViewById(R.id.iv_rebarshape_pin).performClick();
        // The grid is fetched again inside the wait because it reloads after pinning.
        assertTrue(TestApp.settle(() -> shapeAt(shapeGrid(main), 0) == 7));
        pickShape(shapeGrid(main), 7);

        assertEquals(before + 1, rows(main));
        ArrayList<RebarItem> saved = stored(main, name);
        // The added row is stored last and carries the picked shape.
        assertEquals(7, saved.get(saved.size() - 1).getShapeCode());

        // Tapping the new row's shape icon reopens the grid, and the pick there replaces the shape
        // of that same row.
        click(row(main, before), R.id.iv_shape);
        pickShape(shapeGrid(main), 3);
        saved = stored(main, name);
        assertEquals(3, saved.get(saved.size() - 1).getShapeCode());
    }

    @Test
    public void theShapeGridTurnedWhileOpenCloses() {
        Activity_Main main = openBbs("bbs.turned@example.com");
        click(screen(main), R.id.fab_bbs_add);
        shapeGrid(main);
        // Recreating through the activity's controller rebuilds it the way a screen rotation does.
        Activity_Main turned = (Activity_Main) TestApp.controller(main).recreate().get();
        TestApp.idle(500);
        // Its caller is gone, so the grid closes rather than wait for a tap it cannot report.
        assertNull(turned.getFragmentManager().findFragmentByTag("DialogFragment_ReShape"));
    }

    @Test
    public void job13_aMemberIsMovedRenamedCountedAndDeleted() {
        Activity_Main main = openBbs("bbs.members@example.com");
        String name = current(main);
        click(screen(main), R.id.fab_bbs_add);
        pickShape(shapeGrid(main), 1);
        int count = rows(main);
        int last = count - 1;

        // Move to item, given a new name, puts the last row under the member "Beam B1".
        click(row(main, last), R.id.tv_bbs_member_name);
        press(R.id.btn_move_to_item);
        enter("Beam B1");
        assertEquals("Beam B1", text(row(main, last), R.id.tv_bbs_member_name));

        click(row(main, last), R.id.tv_bbs_member_quan);
        // The member quantity is set through the calculator; OK stores the typed value.
        keys("3");
        press(R.id.btn_cal_ok);
        assertEquals("3", text(row(main, last), R.id.tv_bbs_member_quan));

        click(row(main, last), R.id.tv_bbs_member_name);
        press(R.id.btn_rename_item);
        enter("Beam B2");
        TestApp.idle(500);
        // Rename changes the member's name in the list's stored member names, so the old name
        // disappears.
        List<String> members = RebarDbHelper.getInstance(main).getModuleNamesOfBbs(name);
        assertTrue(members.contains("Beam B2"));
        assertFalse(members.contains("Beam B1"));
        RebarItem moved = stored(main, name).get(last);
        // The moved row keeps the quantity 3 through the rename.
        assertEquals(3, moved.getModuleQuantity());

        int at = -1;
        // The row is found by its shown member name instead of being assumed to stay last.
        for (int i = 0; i < rows(main); i++) if ("Beam B2".equals(text(row(main, i), R.id.tv_bbs_member_name))) at = i;
        click(row(main, at), R.id.tv_bbs_member_name);
        press(R.id.btn_delete_item);
        press(R.id.btn_ok);
        // Deleting the member removes its row, so the count drops by exactly one.
        assertTrue(TestApp.settle(() -> rows(main) == count - 1));
        assertFalse(RebarDbHelper.getInstance(main).getModuleNamesOfBbs(name).contains("Beam B2"));
    }

    @Test
    public void job13_rowValuesAreEditedAndTickedRowsMakeTheTotalWeight() {
        Activity_Main main = openBbs("bbs.rows@example.com");
        AppSettings.setUnitSystem(1); // imperial, as the Account tab stores it
        click(screen(main), R.id.fab_bbs_add);
        pickShape(shapeGrid(main), 1);
        int at = rows(main) - 1;
        View row = row(main, at);
        // Under imperial units a new bar defaults to #4.
        assertEquals("#4", text(row, R.id.tv_bbs_dia));
        int members = Integer.parseInt(text(row, R.id.tv_bbs_member_quan));

        click(row, R.id.tv_bbs_bar_no);
        enter("B7");
        click(row(main, at), R.id.tv_bbs_dia);
        Spinner dia = (Spinner) TestApp.inDialog(R.id.spn_diameter);
        assertEquals("#4", dia.getSelectedItem());
        // The dialog's spinner follows RebarTables' key order, so the key's index selects #5.
        int five = RebarTables.get_all_key().indexOf("#5");
        assertEquals("#5", dia.getItemAtPosition(five));
        dia.setSelection(five);
        TestApp.idle(200);
        press(R.id.btn_ok);
        click(row(main, at), R.id.tv_rebar_quan);
        keys("4");
        press(R.id.btn_cal_ok);
        click(row(main, at), R.id.tv_L1);
        keys("40");
        press(R.id.btn_cal_ok);

        row = row(main, at);
        assertEquals("B7", text(row, R.id.tv_bbs_bar_no));
        assertEquals("#5", text(row, R.id.tv_bbs_dia));
        assertEquals("4", text(row, R.id.tv_rebar_quan));
        assertEquals(90, number(row, R.id.tv_bbs_bar_len), 1e-9); // 40 + 5 x 10 in
        // Total length in feet is members × 4 bars × 90 in / 12; with one member, 4 × 90 = 360 in,
        // which is 30 ft.
        double feet = members * 4 * 90 / 12.0;
        assertEquals(feet, number(row, R.id.tv_bbs_len_total), 0.005);
        // The weight is feet × 490.0595 × (0.625/12)² × 0.785. For 30 ft that is 30 × 490.0595 ×
        // 0.0027127 × 0.785 ≈ 31.31 lb.
        double pounds = feet * 490.0595 * (0.625 / 12) * (0.625 / 12) * 0.785;
        assertEquals(pounds, number(row, R.id.tv_bbs_weight_total), 0.005);
        assertEquals(main.getString(R.string.Unit_symbol_inch), text(row, R.id.tv_bbs_bar_len_unit));
        assertEquals(main.getString(R.string.Unit_symbol_feet), text(row, R.id.tv_bbs_len_unit));
        assertEquals(main.getString(R.string.Unit_symbol_pound), text(row, R.id.tv_bbs_weight_unit));
        // Nothing is ticked yet, so the screen total is 0.
        assertEquals(0, number(screen(main), R.id.tv_rebar_total_weight_value), 0);

        ((CheckBox) row.findViewById(R.id.chb_bbs_selected)).setChecked(true);
        TestApp.idle(100);
        // Ticking the row adds its weight to the screen total, shown in lbs.
        assertEquals(pounds, number(screen(main), R.id.tv_rebar_total_weight_value), 0.05);
        assertEquals("lbs", text(screen(main), R.id.tv_rebar_total_weight_unit));

        int count = rows(main);
        click(row(main, at), R.id.ibt_bbs_delete);
        press(R.id.btn_ok);
        assertEquals(count - 1, rows(main));
        assertEquals(count - 1, stored(main, current(main)).size());
        // Deleting the ticked row removes it from the screen and from storage, and the total falls
        // back to 0.
        assertEquals(0, number(screen(main), R.id.tv_rebar_total_weight_value), 0);

        click(screen(main), R.id.fab_bbs_add);       // the next bar takes the diameter chosen last
        pickShape(shapeGrid(main), 1);
        assertEquals("#5", text(row(main, rows(main) - 1), R.id.tv_bbs_dia));
    }

    /** Stores count rows of one #4 bar under the list and opens the BBS tab on it. */
    private static void openList(Activity_Main main, String list, int count) {
        // Every row has 1 member and 1 #4 bar, imperial, shape 1 with length A 100, so all rows
        // weigh the same.
        for (int i = 0; i < count; i++) {
            RebarItem bar = new RebarItem();
            bar.setBbsName(list);
            bar.setModuleName("M");
            bar.setModuleQuantity(1);
            bar.setBarNo(String.valueOf(i + 1));
            bar.setDiameter("#4");
            bar.setUnitSystem(1);
            bar.setShapeCode(1);
            bar.setBarQuantity(1);
            bar.setLengthA(100);
            RebarDbHelper.getInstance(main).insertBbsItem(bar);
        }
        // Recording the list as the last BBS list makes the tab open on it.
        AppSettings.setLastBbs(list);
        ((BottomNavigationView) main.findViewById(R.id.bot_nav)).setSelectedItemId(R.id.item_bbs);
        assertTrue(TestApp.settle(() -> rows(main) == count && LicenseState.isActive));
    }

    /** Opens a list of 30 rows, asks for its copy and waits until the copy is written, before its end reaches the main thread. */
    private static String copyWritten(Activity_Main main, String name) {
        // System.nanoTime makes the name unique, so rows from other tests or runs never join this
        // list.
        String list = name + " " + System.nanoTime();
        openList(main, list, 30);
        click(screen(main), R.id.ibt_bbs_new);
        press(R.id.btn_copy);
        // OK is tapped with no idle after it, so the copy's end stays queued on the main thread.
        TestApp.inDialog(R.id.btn_ok).performClick();
        long end = System.currentTimeMillis() + 10_000;
        while (stored(main, list + "_").size() < 30 && System.currentTimeMillis() < end) Thread.yield();
        return list;
    }

    private static boolean ticked(Activity_Main main, int position) {
        return ((CheckBox) row(main, position).findViewById(R.id.chb_bbs_selected)).isChecked();
    }

    @Test
    public void job13_theBoxesShownTickedAreTheRowsCountedAfterScrollingAndReloading() {
        Activity_Main main = TestApp.signIn("bbs.ticks@example.com");
        String list = "Ticks " + System.nanoTime();
        openList(main, list, 12);
        // Every openList row weighs the same, so ticking two rows must give twice one row's
        // weight.
        double one = number(row(main, 0), R.id.tv_bbs_weight_total);
        click(row(main, 0), R.id.chb_bbs_selected);
        click(row(main, 1), R.id.chb_bbs_selected);
        assertEquals(2 * one, number(screen(main), R.id.tv_rebar_total_weight_value), 0.05);
        // All 12 rows are checked, including rows only reached by scrolling, so a reused holder
        // must not show a tick it doesn't have.
        for (int i = 0; i < 12; i++) assertEquals("row " + i, i < 2, ticked(main, i));

        Spinner spinner = main.findViewById(R.id.spn_bbs_name);
        // Switches to some other list (index 0, or 1 when this list is at index 0) and back, so
        // the list is loaded again.
        spinner.setSelection(lists(main).indexOf(list) == 0 ? 1 : 0);
        TestApp.idle(300);
        spinner.setSelection(lists(main).indexOf(list));
        assertTrue(TestApp.settle(() -> list.equals(current(main)) && rows(main) == 12));
        TestApp.idle(200);
        assertEquals(0, number(screen(main), R.id.tv_rebar_total_weight_value), 0);
        // After the reload, no row is ticked and the total is 0.
        for (int i = 0; i < 12; i++) assertFalse("row " + i, ticked(main, i));
    }

    // ---- job 14: the calculator ----

    @Test
    public void job14_aTypedExpressionSetsTheLength() {
        Activity_Main main = openBbs("bbs.calc@example.com");
        click(row(main, 0), R.id.tv_L2);
        keys("(2+3(x4");                 // the bracket key closes an open bracket
        assertEquals("(2+3)×4", shown(R.id.input));
        // (2+3)×4 = 20, shown as a double.
        assertEquals("20.0", shown(R.id.result));
        press(R.id.btn_cal_ok);
        // L2 is stored as the row's length B.
        assertEquals(20, stored(main, current(main)).get(0).getLengthB(), 0);
    }

    @Test
    public void calculatorKeysSignDeleteClearAndBadInput() {
        Activity_Main main = openBbs("bbs.keys@example.com");
        double[] got = new double[1];
        // The dialog starts from the value 12, and its listener copies the confirmed value into
        // got.
        new CalculatorDialog(main, null, "L", 12, 0, "L1", (p, code, v) -> got[0] = v).show();
        keys("+3");                       // an operator key builds on the shown value
        assertEquals("12.0+3", shown(R.id.input));
        // 12 + 3 = 15.
        assertEquals("15.0", shown(R.id.result));
        keys("C5s(x2");                   // sign wraps the operand, the bracket closes it
        assertEquals("(−5)×2", shown(R.id.input));
        // (−5) × 2 = −10. The input shows the minus sign '−', while the result uses '-'.
        assertEquals("-10.0", shown(R.id.result));
        keys("<");                        // a trailing operator keeps the last value
        assertEquals("(−5)×", shown(R.id.input));
        // After the delete, the expression ends in an operator and the result field is empty.
        assertEquals("", shown(R.id.result));
        keys("C1.5.=");                   // one point per operand; = shows the value
        assertEquals("1.5", shown(R.id.input));
        press(R.id.btn_cal_ok);
        // The second point was ignored, so 1.5 is confirmed.
        assertEquals(1.5, got[0], 0);

        new CalculatorDialog(main, null, "L", 12, 0, "L1", (p, code, v) -> got[0] = v).show();
        keys("5/0");                      // division by zero falls back to the value given
        press(R.id.btn_cal_ok);
        // 5/0 has no value, so the given 12 is reported instead.
        assertEquals(12, got[0], 0);
    }

    // ---- the rules the rows rest on ----

    @Test
    public void barWeightsFollowDiameterAndUnit() {
        // every imperial bar a user can pick has a weight, per metre (kg) and per foot (lb)
        List<String> offered = RebarTables.get_all_key();
        // The whole imperial set must be offered, each with a positive weight in both unit
        // systems.
        for (String bar : new String[]{"#2", "#3", "#4", "#5", "#6", "#7", "#8", "#9", "#10", "#11", "#14", "#18"}) {
            assertTrue(bar, offered.contains(bar));
            assertTrue(bar, RebarTables.get_weight_bar(bar, 0) > 0 && RebarTables.get_weight_bar(bar, 1) > 0);
        }
        assertEquals(1.0, RebarTables.get_diameter_bar(1, "#8"), 1e-9);
        // The same #8 bar is 1.0 in imperial and 25.4 mm metric, since 1 in = 25.4 mm.
        assertEquals(25.4, RebarTables.get_diameter_bar(0, "#8"), 1e-9);
        assertEquals(0.668, RebarTables.get_weight_bar("#4", 1), 0.001);
        assertEquals(2.670, RebarTables.get_weight_bar("#8", 1), 0.002);
        assertEquals(3.975, RebarTables.get_weight_bar("#8", 0), 0.001);
        // A unit system other than 0 or 1, here 2, gives a weight of 0.
        assertEquals(0, RebarTables.get_weight_bar("#4", 2), 0);
        assertEquals("#4", RebarTables.getKey(1));
    }

    @Test
    public void metricRowTotalsAreInMetresAndKilograms() {
        RebarItem bar = new RebarItem();
        bar.setModuleQuantity(3);
        bar.setBarQuantity(4);
        bar.setDiameter("#8");
        bar.setLengthA(1500);
        bar.setUnitSystem(0);                   // mm -> m, kg
        // 3 members × 4 bars × 1500 mm = 18000 mm, which is 18 m.
        assertEquals(18, bar.computeTotalLength(), 1e-9);
        // The weight is the 18 m times the metric weight per metre of #8.
        assertEquals(18 * RebarTables.get_weight_bar("#8", 0), bar.computeTotalWeight(), 1e-9);
    }
}
