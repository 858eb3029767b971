/*
 * Robolectric tests for the Store tab's stock lists and the metric/imperial switch, checked
 * against RebarDbHelper. open signs a user in, waits for the licence and selects a tab;
 * listOption, calc, click and dlg press views and then run the main looper with TestApp.idle, so
 * queued work lands before asserting. Background copies and conversions are awaited with
 * TestApp.settle, or by busy-waiting on the database without idling. That busy-wait keeps the
 * work's completion queued, so a test can act in between. Names carry System.nanoTime, so tests
 * sharing the one database file don't collide.
 */
package vn.rensaza.rensaza_rebarmaster.jobs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.billing.LicenseState;
import app.database.AppSettings;
import app.database.RebarDbHelper;
import app.database.RebarTables;
import app.model.ItemRecord;
import app.model.RebarItem;
import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Main;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 18 (stock lists on the Store tab) and 19 (metric/imperial switch in Account), and the rules they
 * rest on: list names, and the conversion of stored BBS and stock lengths. The database is one file for
 * the whole JVM, so every test works on lists it makes itself.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    /** Signs a new user in, waits for the licence the app grants (read async), opens a tab. */
    private static Activity_Main open(String email, int item) {
        // The licence flag is set off the main thread, so settle polls it, and the assert fails
        // the test if it never turns true.
        Activity_Main main = TestApp.signIn(email);
        assertTrue(TestApp.settle(() -> LicenseState.isActive));
        tab(main, item);
        return main;
    }

    private static void tab(Activity_Main main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.bot_nav)).setSelectedItemId(item);
        // 300 ms of looper time lets the selected tab build its views before they are looked up.
        TestApp.idle(300);
    }

    private static View dlg(int id) {
        View v = TestApp.inDialog(id);
        // Failing here with the id names the dialog view that was missing, instead of a null
        // pointer later.
        assertNotNull("dialog view " + id, v);
        return v;
    }

    private static void click(Activity_Main main, int id) {
        main.findViewById(id).performClick();
        TestApp.idle(200);
    }

    /** Types digits on the calculator that shows and presses OK. */
    private static void calc(String digits) {
        int[] keys = {R.id.but0, R.id.but1, R.id.but2, R.id.but3, R.id.but4, R.id.but5, R.id.but6, R.id.but7, R.id.but8, R.id.but9};
        // c - '0' turns a digit character into its index in keys, so "250" presses but2, but5,
        // but0; a dot presses butv, and any other character would index outside keys.
        for (char c : digits.toCharArray()) dlg(c == '.' ? R.id.butv : keys[c - '0']).performClick();
        dlg(R.id.btn_cal_ok).performClick();
        TestApp.idle(200);
    }

    /** Opens the new/copy/rename choice, picks one, types the name (null keeps the offered one), presses OK. */
    private static String listOption(Activity_Main main, int option, String name) {
        // The store's new button opens the choice dialog; option is btn_new, btn_copy or
        // btn_rename, and each of them leads to the name field.
        click(main, R.id.ibt_store_new);
        dlg(option).performClick();
        TextView field = (TextView) dlg(R.id.atv_content_text);
        if (name != null) field.setText(name);
        // The field is read back after any setText, so callers get the name actually submitted,
        // including the offered default when name is null.
        String typed = field.getText().toString();
        dlg(R.id.btn_ok).performClick();
        // 500 ms lets the list be written and the spinner reselected before callers compare names.
        TestApp.idle(500);
        return typed;
    }

    private static String shownList(Activity_Main main) {
        // String.valueOf gives "null" when the spinner has no selection, so comparisons fail
        // instead of throwing.
        return String.valueOf(((Spinner) main.findViewById(R.id.spn_store_listname)).getSelectedItem());
    }

    private static RecyclerView rows(Activity_Main main) {
        return main.findViewById(R.id.recyclerview_store);
    }

    private static View cell(Activity_Main main, int row, int id) {
        // row indexes laid-out children, not adapter positions; these can differ once the list
        // scrolls, which is why one test maps a child to its position first.
        return rows(main).getChildAt(row).findViewById(id);
    }

    private static String cellText(Activity_Main main, int row, int id) {
        return ((TextView) cell(main, row, id)).getText().toString();
    }

    private static String text(Activity_Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Makes a list of 31 rows, asks for its copy and waits until the copy is written, before its end reaches the main thread. */
    private static String copyWritten(Activity_Main main, String name) {
        // A new list starts with one row, so thirty adds make 31, the count the wait below looks
        // for.
        String list = listOption(main, R.id.btn_new, name + " " + System.nanoTime());
        for (int i = 0; i < 30; i++) main.findViewById(R.id.fab_store_add).performClick();
        TestApp.idle(200);
        click(main, R.id.ibt_store_new);
        dlg(R.id.btn_copy).performClick();
        dlg(R.id.btn_ok).performClick();
        // Thread.yield leaves the main looper unrun: the copy's rows are watched in the database
        // while its end stays queued for the main thread. The loop gives up after 10 seconds
        // without failing, and later asserts catch a copy that never finished.
        long end = System.currentTimeMillis() + 10_000;
        while (db().getSourceItems(list + "_").size() < 31 && System.currentTimeMillis() < end) Thread.yield();
        return list;
    }

    private static RebarDbHelper db() {
        return RebarDbHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void job18_storeListsAreMadeCopiedRenamedChosenAndDeleted() {
        Activity_Main main = open("store.lists@example.com", R.id.item_source);
        String first = shownList(main);

        // With null the offered name is kept; the new list is shown with a single row.
        String made = listOption(main, R.id.btn_new, null);
        assertEquals(made, shownList(main));
        assertEquals(1, rows(main).getAdapter().getItemCount());
        click(main, R.id.fab_store_add);

        String copy = listOption(main, R.id.btn_copy, null);
        // A copy is offered the source name with "_" appended, holds the same two rows and leaves
        // the source's rows in place.
        assertEquals(made + "_", copy);
        assertEquals(copy, shownList(main));
        assertEquals(2, db().getSourceItems(copy).size());
        assertEquals(2, db().getSourceItems(made).size());

        listOption(main, R.id.btn_rename, "Yard " + made);
        assertEquals("Yard " + made, shownList(main));
        // Renaming the shown copy moves its rows, so the old copy name has none left.
        assertTrue(db().getSourceItems(copy).isEmpty());
        assertEquals(2, rows(main).getAdapter().getItemCount());

        Spinner lists = main.findViewById(R.id.spn_store_listname);
        // The spinner index comes from getListNames, so this relies on both listing names in the
        // same order; the choice is also stored as the store-list setting.
        lists.setSelection(db().getListNames().indexOf(first));
        TestApp.idle(500);
        assertEquals(db().getSourceItems(first).size(), rows(main).getAdapter().getItemCount());
        assertEquals(first, AppSettings.getStoreList());

        lists.setSelection(db().getListNames().indexOf("Yard " + made));
        TestApp.idle(500);
        // The header delete removes the whole shown list after confirmation, and the spinner then
        // shows the first stored name.
        click(main, R.id.ibt_source_delete);
        dlg(R.id.btn_ok).performClick();
        TestApp.idle(500);
        assertFalse(db().getListNames().contains("Yard " + made));
        assertEquals(db().getListNames().get(0), shownList(main));
    }

    @Test
    public void job18_storeItemsAreAddedEditedAndDeletedAndTheListExports() throws Exception {
        Activity_Main main = open("store.items@example.com", R.id.item_source);
        String list = listOption(main, R.id.btn_new, "Items " + System.nanoTime());
        click(main, R.id.fab_store_add);
        assertEquals(2, rows(main).getChildCount());

        // The diameter dialog's spinner follows the order of RebarTables.get_all_key, so "#5" is
        // selected by its index there.
        cell(main, 1, R.id.tv_store_dia).performClick();
        ((Spinner) dlg(R.id.spn_diameter)).setSelection(RebarTables.get_all_key().indexOf("#5"));
        TestApp.idle(100);
        dlg(R.id.btn_ok).performClick();
        // A new order hides only its quantity: its length and unit show, and the length opens the editor.
        assertFalse(cell(main, 1, R.id.tv_store_quan).isShown());
        assertTrue(cell(main, 1, R.id.tv_store_unit).isShown());
        assertTrue(cell(main, 1, R.id.tv_store_len).isShown());
        cell(main, 1, R.id.tv_store_len).performClick();
        // 6000 typed on the calculator is stored as 6000 and shown with a grouping separator as
        // "6,000".
        calc("6000");
        // One click on the status toggles it to 1, shown as the in-stock label; the quantity is
        // set only after this.
        cell(main, 1, R.id.tv_store_status).performClick();
        TestApp.idle(200);
        cell(main, 1, R.id.tv_store_quan).performClick();
        calc("25");

        ItemRecord saved = db().getSourceItems(list).get(1);
        assertEquals("#5", saved.getDiameter());
        assertEquals(25, saved.getQuantity());
        assertEquals(6000, saved.getLength(), 1e-9);
        assertEquals(1, saved.getStatus());
        assertEquals("#5", cellText(main, 1, R.id.tv_store_dia));
        assertEquals("6,000", cellText(main, 1, R.id.tv_store_len));
        assertEquals(main.getString(R.string.Label_in_stock), cellText(main, 1, R.id.tv_store_status));

        // Deleting row 0 after confirmation leaves the #5 row at position 0.
        cell(main, 0, R.id.ibt_source_delete).performClick();
        dlg(R.id.btn_ok).performClick();
        TestApp.idle(300);
        assertEquals(1, db().getSourceItems(list).size());
        assertEquals("#5", cellText(main, 0, R.id.tv_store_dia));

        click(main, R.id.tv_store_min_len);
        calc("250");
        // In the metric unit the minimum length is stored as the metric value and shown with "mm".
        assertEquals(250, AppSettings.getMinLengthMetric(), 1e-9);
        assertEquals("250", text(main, R.id.tv_store_min_len));
        assertEquals("mm", text(main, R.id.tv_store_min_len_unit));
        CheckBox useInStock = main.findViewById(R.id.chb_store_use_instock);
        boolean was = useInStock.isChecked();
        useInStock.performClick();
        // Each click flips the box, and the reuse setting follows it.
        assertEquals(!was, AppSettings.isReuseRes());

        // Storage is mounted first so the export can reach its file-name dialog; that dialog may
        // appear only after more queued work, so settle polls for it.
        TestApp.mountStorage();
        click(main, R.id.btn_store_export);
        TestApp.settle(() -> TestApp.inDialog(R.id.atv_export_list_file_name) != null);
        String file = ((TextView) dlg(R.id.atv_export_list_file_name)).getText().toString();
        // The offered file name starts with the print-source title, "_" and the list name.
        assertTrue(file, file.startsWith(main.getString(R.string.Title_Print_Source) + "_" + list));
    }

    /** A copy asked for just before going to another tab is made whole, and the Store tab offers it on return. */
    @Test
    public void job18_aListCopiedJustBeforeLeavingTheTabIsKept() {
        Activity_Main main = open("store.leave@example.com", R.id.item_source);
        String list = copyWritten(main, "Leave");
        // The tab is left before the copy's counts and end reach the main thread.
        tab(main, R.id.item_bbs);
        // The copy still becomes the stored store list even though its tab was left, and it keeps
        // all 31 rows.
        assertTrue(TestApp.settle(() -> (list + "_").equals(AppSettings.getStoreList())));
        TestApp.idle(300);
        assertEquals(31, db().getSourceItems(list + "_").size());
        tab(main, R.id.item_source);
        // On return the spinner holds every stored list name, and the copy's 31 rows are shown.
        assertEquals(db().getListNames().size(), ((Spinner) main.findViewById(R.id.spn_store_listname)).getCount());
        assertEquals(31, rows(main).getAdapter().getItemCount());
    }

    /** A row edited while its list is copied keeps the edit in the list on screen; the copy is as it was. */
    @Test
    public void job18_aRowEditedWhileItsListIsCopiedStaysInThatList() {
        Activity_Main main = open("store.copyedit@example.com", R.id.item_source);
        String list = copyWritten(main, "Edit");
        // The copy's end has not reached the main thread when the status is changed.
        int at = rows(main).getChildAdapterPosition(rows(main).getChildAt(0));
        // The first laid-out child is mapped to its adapter position, so the database row read
        // matches the cell clicked.
        int was = db().getSourceItems(list).get(at).getStatus();
        cell(main, 0, R.id.tv_store_status).performClick();

        // Status toggles between 0 and 1, so 1 - was is the flipped value; the edit lands in the
        // source list, and the copy keeps the value it was copied with.
        assertEquals(1 - was, db().getSourceItems(list).get(at).getStatus());
        assertEquals(was, db().getSourceItems(list + "_").get(at).getStatus());
        // Once the copy's end runs on the main thread, the copy becomes the shown list.
        assertTrue(TestApp.settle(() -> (list + "_").equals(shownList(main))));
    }

    /** New lists are offered the next free "Stock n"; a name in use, or a blank one, makes no list; the last item stays. */
    @Test
    public void listNameRulesAndTheLastItemGuard() {
        Activity_Main main = open("store.names@example.com", R.id.item_source);
        String base = main.getString(R.string.Label_source_list);
        // nanoTime % 1_000_000 lies between -999_999 and 999_999, so n is between 1 and 1_999_999;
        // with n = 1_234_567 the next offer expected is base + " 1234568".
        int n = 1_000_000 + (int) (System.nanoTime() % 1_000_000);
        String made = listOption(main, R.id.btn_new, base + " " + n);
        String offered = listOption(main, R.id.btn_new, null);
        assertEquals(base + " " + (n + 1), offered);
        assertEquals(offered, shownList(main));

        int lists = db().getListNames().size();
        // A name already in use brings the same-name toast; copy and rename to it are refused as
        // well, so the list count, the shown list and both row counts stay.
        listOption(main, R.id.btn_new, made);
        assertEquals(main.getString(R.string.Toast_warning_same_name), ShadowToast.getTextOfLatestToast());
        listOption(main, R.id.btn_copy, made);
        listOption(main, R.id.btn_rename, made);
        assertEquals(lists, db().getListNames().size());
        assertEquals(offered, shownList(main));
        assertEquals(1, db().getSourceItems(made).size());
        assertEquals(1, db().getSourceItems(offered).size());

        click(main, R.id.ibt_store_new);
        // A name of spaces only counts as blank: the invalid-input toast shows and the dialog
        // stays open until cancelled.
        dlg(R.id.btn_new).performClick();
        ((TextView) dlg(R.id.atv_content_text)).setText("   ");
        dlg(R.id.btn_ok).performClick();
        assertEquals(main.getString(R.string.Toast_input_invalid), ShadowToast.getTextOfLatestToast());
        assertNotNull(TestApp.inDialog(R.id.atv_content_text));
        dlg(R.id.btn_cancel).performClick();
        assertEquals(lists, db().getListNames().size());

        // The list holds one row, so its delete opens no confirmation and the row stays.
        cell(main, 0, R.id.ibt_source_delete).performClick();
        assertNull(TestApp.inDialog(R.id.btn_ok));
        assertEquals(1, db().getSourceItems(offered).size());
    }

    @Test
    public void job19_unitsSwitchInAccountConvertStoredLengthsAndSwitchBack() {
        Activity_Main main = open("store.units@example.com", R.id.item_source);
        String list = listOption(main, R.id.btn_new, "Units " + System.nanoTime());
        String bbs = "Units BBS " + System.nanoTime();
        // A metric BBS bar of length 100 goes straight into the database, so the conversion has a
        // bar as well as the stock row to change.
        db().insertBbsItem(bar(bbs, 0, 100));

        // A refused change keeps the unit and the rows.
        tab(main, R.id.item_account);
        Spinner unit = main.findViewById(R.id.spn_unit);
        // Position 1 of the unit spinner is unit system 1; choosing it asks for confirmation, and
        // cancel puts the spinner back to 0 without touching rows.
        unit.setSelection(1);
        TestApp.idle(200);
        dlg(R.id.btn_cancel).performClick();
        TestApp.idle(200);
        assertEquals(0, unit.getSelectedItemPosition());
        assertEquals(0, db().getSourceItems(list).get(0).getUnitSystem());

        unit.setSelection(1);
        TestApp.idle(200);
        dlg(R.id.btn_ok).performClick();
        // While the rows convert, back is refused.
        long end = System.currentTimeMillis() + 10_000;
        while (db().getSourceItems(list).get(0).getUnitSystem() != 1 && System.currentTimeMillis() < end) Thread.yield();
        // Waiting without idling keeps the conversion's end queued, so back is pressed while the
        // conversion still counts as running and is refused with a toast.
        main.onBackPressed();
        assertEquals(main.getString(R.string.Toast_warning_something_running), ShadowToast.getTextOfLatestToast());
        TestApp.settle(() -> AppSettings.getUnitSystem() == 1);
        // The new row's length, 11700 mm as the switch back shows, divided by 25.4 mm per inch
        // gives 460.63; the bar's 100 mm gives 3.937.
        assertEquals(460.63, db().getSourceItems(list).get(0).getLength(), 1e-9);
        assertEquals(3.937, db().readBbsByName(bbs).get(0).getLengthA(), 1e-9);

        tab(main, R.id.item_source);
        assertEquals("460.63", cellText(main, 0, R.id.tv_store_len));
        assertEquals("in", cellText(main, 0, R.id.tv_store_unit));
        assertEquals("in", text(main, R.id.tv_store_min_len_unit));
        // The minimum length is kept per unit.
        double metric = AppSettings.getMinLengthMetric();
        // The inch minimum is kept apart from the metric one and shown with two decimals as
        // "12.00".
        click(main, R.id.tv_store_min_len);
        calc("12");
        assertEquals(12, AppSettings.getMinLengthInch(), 1e-9);
        assertEquals(metric, AppSettings.getMinLengthMetric(), 1e-9);
        assertEquals("12.00", text(main, R.id.tv_store_min_len));

        tab(main, R.id.item_account);
        unit = main.findViewById(R.id.spn_unit);
        assertEquals(1, unit.getSelectedItemPosition());
        unit.setSelection(0);
        TestApp.idle(200);
        dlg(R.id.btn_ok).performClick();
        TestApp.settle(() -> AppSettings.getUnitSystem() == 0);
        // Back in metric the asserts expect exactly 11700 and 100, not the raw products 460.63 ×
        // 25.4 = 11700.002 and 3.937 × 25.4 ≈ 99.9998.
        assertEquals(11700, db().getSourceItems(list).get(0).getLength(), 1e-9);
        assertEquals(100, db().readBbsByName(bbs).get(0).getLengthA(), 1e-9);
        unit.setSelection(1);
        TestApp.idle(200);
        // Every change of unit asks again, and cancel keeps the metric unit.
        assertNotNull("switching again asks again", TestApp.inDialog(R.id.btn_ok));
        dlg(R.id.btn_cancel).performClick();
        db().deleteBbs(bbs);
    }

    /** The device turns while the rows convert: the conversion ends and its unit is the one stored. */
    @Test
    public void job19_aConversionGoingOnWhenTheScreenTurnsKeepsItsUnit() {
        // A new controller is built from the signed-in screen's intent, so the test holds the
        // controller it needs to recreate the activity.
        ActivityController<Activity_Main> screen = Robolectric.buildActivity(Activity_Main.class,
                open("store.turn@example.com", R.id.item_project).getIntent()).setup();
        Activity_Main main = screen.get();
        String list = "Turn " + System.nanoTime();
        // The stock row goes straight into the database, giving the conversion a metric row to
        // reach.
        db().insertSourceItem(stock(list, 0, 6000));
        tab(main, R.id.item_account);
        ((Spinner) main.findViewById(R.id.spn_unit)).setSelection(1);
        TestApp.idle(200);
        dlg(R.id.btn_ok).performClick();
        // The rows convert; the screen turns before the conversion's end reaches the main thread.
        long end = System.currentTimeMillis() + 10_000;
        while (db().getSourceItems(list).get(0).getUnitSystem() != 1 && System.currentTimeMillis() < end) Thread.yield();
        // recreate replaces the activity while the conversion's end is still queued; the unit
        // setting must still end as 1.
        screen.recreate();
        assertTrue(TestApp.settle(() -> AppSettings.getUnitSystem() == 1));
        TestApp.idle(300);

        // After recreate, screen.get returns the new activity, so its views are looked up again.
        main = screen.get();
        tab(main, R.id.item_account);
        Spinner unit = main.findViewById(R.id.spn_unit);
        assertEquals(1, unit.getSelectedItemPosition());
        unit.setSelection(0);
        TestApp.idle(200);
        dlg(R.id.btn_ok).performClick();
        assertTrue(TestApp.settle(() -> AppSettings.getUnitSystem() == 0));
        db().deleteList(list);
    }

    private static RebarItem bar(String bbs, int unit, double length) {
        RebarItem bar = new RebarItem();
        bar.setBbsName(bbs);
        bar.setModuleName("M");
        bar.setBarNo("1");
        bar.setDiameter("#4");
        bar.setUnitSystem(unit);
        bar.setLengthA(length);
        // lengthF is set to twice lengthA; the tests check only lengthA.
        bar.setLengthF(length * 2);
        return bar;
    }

    private static ItemRecord stock(String list, int unit, double length) {
        ItemRecord item = new ItemRecord();
        item.setListName(list);
        item.setUnitSystem(unit);
        item.setLength(length);
        item.setQuantity(1);
        return item;
    }

    /** Rows already in the target unit stay: a second change to the same unit changes nothing. */
    @Test
    public void unitConversionLeavesRowsAlreadyInTheTargetUnit() {
        String name = "Conversion " + System.nanoTime();
        db().insertBbsItem(bar(name, 0, 6000));
        db().insertBbsItem(bar(name, 1, 10));
        db().insertSourceItem(stock(name, 0, 6000));
        db().insertSourceItem(stock(name, 1, 480));

        // The second call to the same unit must leave everything as the first one did: metric 6000
        // becomes 236.22 in both tables, and rows already imperial keep 10 and 480.
        db().changeUnitSystem(1);
        db().changeUnitSystem(1);
        List<RebarItem> bars = db().readBbsByName(name);
        List<ItemRecord> stock = db().getSourceItems(name);
        assertEquals(236.22, bars.get(0).getLengthA(), 1e-9);
        assertEquals(10, bars.get(1).getLengthA(), 1e-9);
        assertEquals(236.22, stock.get(0).getLength(), 1e-9);
        assertEquals(480, stock.get(1).getLength(), 1e-9);
        // Both names are removed because every test in the JVM shares the one database file.
        db().deleteBbs(name);
        db().deleteList(name);
    }
}
