/*
 * Runs app flows end to end under Robolectric: re-syncing templates from the Firebase database,
 * searching projects and BBS lists, importing items from another list, and exporting modules' bars
 * into a BBS list. It also checks the template parser and the sync failures directly. Before each
 * test, stubs/database.json is copied to a temporary file and its path is put in the rebar.db.json
 * property, so database writes in one test do not reach the next; the property is cleared
 * afterwards. UI steps wait on background loads with TestApp.settle and reach dialog fragments
 * through fragmentView, which returns null until a dialog and its view exist.
 */
package vn.rensaza.rensaza_rebarmaster.jobs;

import android.app.DialogFragment;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.database.AppSettings;
import app.database.RebarDbHelper;
import app.database.SyncDataManager;
import app.model.ContactInfo;
import app.model.RebarItem;
import app.rebar.json.BarRecord;
import app.rebar.json.BbsJsonParser;
import app.rebar.json.ParamItem;
import formula.FormulaEvaluator;
import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Main;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 5, 6, 10 and 11: template re-sync, search, import of items and export to a BBS. */
@RunWith(RobolectricTestRunner.class)
public class FlowJobsTest {

    /** Each test gets its own copy of the database stand-in, so changes made here stay here. */
    @Before
    public void ownDatabase() throws Exception {
        File copy = File.createTempFile("flow-db", ".json");
        copy.deleteOnExit();
        // REPLACE_EXISTING is needed because createTempFile has already created the empty file.
        Files.copy(Paths.get("stubs/database.json"), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("rebar.db.json", copy.getPath());
    }

    @After
    public void sharedDatabase() {
        // Cleared after each test, so the next test class starts without this copy's path.
        System.clearProperty("rebar.db.json");
    }

    @Test
    public void resyncCountsTheChangedTemplatesAndAppliesThem() {
        Activity_Main main = TestApp.signIn("sync.user@example.com");
        // Renames template 0 and adds a fifth template, field by field, at Module/4. Index 0 holds
        // the code and index 2 the name, as the assertions below read them.
        FirebaseDatabase.getInstance().getReference().child("Module/0/2").setValue("Tall column");
        String[] slab = {"S01", "Slab", "Flat slab", "-", "{\"params\":[],\"bbs_list\":[]}", "1"};
        for (int i = 0; i < slab.length; i++) FirebaseDatabase.getInstance().getReference().child("Module/4/" + i).setValue(slab[i]);
        // The sync button first counts the changes and asks for confirmation.
        main.findViewById(R.id.iv_sync).performClick();
        assertTrue(TestApp.settle(() -> TestApp.inDialog(R.id.tv_confirm_content) != null));
        // Two changes: the renamed C01 and the new S01.
        assertEquals(main.getString(R.string.Toast_confirm_sync, 2),
                ((TextView) TestApp.inDialog(R.id.tv_confirm_content)).getText().toString());
        TestApp.inDialog(R.id.btn_ok).performClick();
        assertTrue(TestApp.settle(() -> main.getString(R.string.Toast_syncing_complete).equals(ShadowToast.getTextOfLatestToast())));
        // A second sync with nothing new counts 0 changes.
        main.findViewById(R.id.iv_sync).performClick();
        assertTrue(TestApp.settle(() -> TestApp.inDialog(R.id.tv_confirm_content) != null));
        assertEquals(main.getString(R.string.Toast_confirm_sync, 0),
                ((TextView) TestApp.inDialog(R.id.tv_confirm_content)).getText().toString());
        Map<String, String> names = new HashMap<>();
        for (ContactInfo t : RebarDbHelper.getInstance(main).getTemplateItems()) names.put(t.getCode(), t.getModuleName());
        assertEquals("Tall column", names.get("C01"));
        assertEquals("Flat slab", names.get("S01"));
    }

    /**
     * Every bar has one member, two bars, shape 1 and length 1000; only the list, member, bar
     * number and diameter vary.
     */
    private static RebarItem bar(String list, String member, String barNo, String dia) {
        RebarItem item = new RebarItem();
        item.setBbsName(list);
        item.setModuleName(member);
        item.setModuleQuantity(1);
        item.setBarNo(barNo);
        item.setDiameter(dia);
        item.setShapeCode(1);
        item.setBarQuantity(2);
        item.setLengthA(1000);
        return item;
    }

    /** The number of rows a list on screen holds, or -1 while it is not there. */
    private static int rows(Activity_Main main, int id) {
        RecyclerView list = main.findViewById(id);
        return list == null ? -1 : list.getAdapter().getItemCount();
    }

    private static SearchView openSearch(Activity_Main main) {
        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // Expanding the toolbar's action view opens the SearchView. The idle lets the layout
        // settle before the view is returned.
        search.expandActionView();
        TestApp.idle(100);
        return (SearchView) search.getActionView();
    }

    @Test
    public void projectSearchFiltersItemsByName() {
        Activity_Main main = TestApp.signIn("search.user@example.com");
        // The item goes into whichever project the spinner shows after sign-in.
        String list = (String) ((Spinner) main.findViewById(R.id.spn_buildingname)).getSelectedItem();
        ContactInfo item = new ContactInfo();
        item.setProjectName(list);
        item.setItemName("Flow stair 9");
        item.setQuantity(1);
        RebarDbHelper.getInstance(main).insertProjectItem(item);
        SearchView search = openSearch(main);
        // Opening the search shows the result panel before any query is typed.
        assertTrue(TestApp.shown(main, R.id.lay_member_search_result));
        // false sets the query without submitting it, and filtering follows the text change.
        search.setQuery("stair 9", false);
        RecyclerView rows = main.findViewById(R.id.recyclerview_member);
        assertTrue(TestApp.settle(() -> rows.getAdapter().getItemCount() == 1));
        // Lets the RecyclerView lay out its row before row 0 is read.
        TestApp.idle(200);
        assertEquals("Flow stair 9", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_module_item_name)).getText().toString());
        // The label shows the count and the query.
        assertEquals(main.getString(R.string.Label_search_result, 1, "stair 9"),
                ((TextView) main.findViewById(R.id.tv_member_search_result)).getText().toString());
    }

    @Test
    public void bbsSearchByBarNoSuggestsAndFiltersOnThePickedSuggestion() {
        Activity_Main main = TestApp.signIn("bbs.search@example.com");
        RebarDbHelper db = RebarDbHelper.getInstance(main);
        db.insertBbsItem(bar("Flow search", "Beam A", "B1", "#4"));
        db.insertBbsItem(bar("Flow search", "Beam A", "B2", "#5"));
        // B2 occurs in two members, so the three rows give two distinct suggestions, B1 and B2.
        db.insertBbsItem(bar("Flow search", "Column", "B2", "#4"));
        AppSettings.setLastBbs("Flow search");
        ((BottomNavigationView) main.findViewById(R.id.bot_nav)).setSelectedItemId(R.id.item_bbs);
        assertTrue(TestApp.settle(() -> rows(main, R.id.recyclerview_bbs) == 3));
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // This menu item switches the search to bar numbers, stored as option 2.
        menu.performIdentifierAction(R.id.item_search_bar, 0);
        assertEquals(2, AppSettings.getSearchOption());
        SearchView search = openSearch(main);
        CursorAdapter suggestions = search.getSuggestionsAdapter();
        assertEquals(2, suggestions.getCount());
        // Builds the suggestion's view straight from the adapter, using a throwaway parent.
        View second = suggestions.getView(1, null, new ListView(main));
        assertEquals("B2", ((TextView) second.findViewById(R.id.item_sug_content)).getText().toString());
        second.findViewById(R.id.item_suggestion).performClick();
        // Picking B2 filters the list to its two rows and puts B2 in the query.
        assertTrue(TestApp.settle(() -> rows(main, R.id.recyclerview_bbs) == 2));
        assertEquals("B2", search.getQuery().toString());
    }

    /** The view of a framework dialog fragment on screen, or null. */
    private static View fragmentView(Activity_Main main, String tag, int id) {
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
        return dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(id);
    }

    /** The items the import dialog shows once its load is done, else -1. */
    private static int itemsShown(Activity_Main main, String tag) {
        View progress = fragmentView(main, tag, R.id.layout_progress);
        // -1 before the dialog exists or while its progress layout shows, so a wait on a count
        // passes only after loading ends.
        return progress == null || progress.getVisibility() == View.VISIBLE ? -1
                : ((RecyclerView) fragmentView(main, tag, R.id.recyclerview_select_items)).getAdapter().getItemCount();
    }

    @Test
    public void importCopiesTheTickedItemsOfAnotherList() {
        Activity_Main main = TestApp.signIn("import.user@example.com");
        RebarDbHelper db = RebarDbHelper.getInstance(main);
        // Two items, one per member kind, in a source list named Flow source.
        for (String[] row : new String[][]{{"Beam", "Flow B-1"}, {"Column", "Flow C-1"}}) {
            ContactInfo item = new ContactInfo();
            item.setProjectName("Flow source");
            item.setModuleName(row[0]);
            item.setItemName(row[1]);
            item.setQuantity(3);
            db.insertProjectItem(item);
        }
        String list = (String) ((Spinner) main.findViewById(R.id.spn_buildingname)).getSelectedItem();
        String tag = "DialogFragment_Select_I";
        RecyclerView found = tickFirstThenSearchColumn(main, tag);
        CheckBox box = found.getChildAt(0).findViewById(R.id.chb_select_item);
        // After searching "column", the row shown is the Column item, and its box was not the one
        // ticked.
        assertFalse("a search shows its own rows' boxes", box.isChecked());
        box.performClick();
        fragmentView(main, tag, R.id.btn_ok).performClick();
        // The toast must report exactly one imported item.
        assertTrue(TestApp.settle(() -> main.getString(R.string.Toast_success_imported_items, 1).equals(ShadowToast.getTextOfLatestToast())));
        int copies = 0;
        // Names are matched by prefix, so a copy with more text after the name still counts. No
        // Flow B-1 copy may appear.
        for (ContactInfo item : db.readProjectByName(list)) {
            if (item.getItemName().startsWith("Flow C-1")) copies++;
            assertFalse(item.getItemName().startsWith("Flow B-1"));
        }
        assertEquals(1, copies);
        // The copy is the list's own: deleting it leaves the source list whole.
        TestApp.idle(200);
        RecyclerView modules = main.findViewById(R.id.recyclerview_member);
        View copy = modules.getChildAt(modules.getChildCount() - 1);
        assertEquals("Flow C-1", ((TextView) copy.findViewById(R.id.tv_module_item_name)).getText().toString());
        copy.findViewById(R.id.ibt_module_delete).performClick();
        // Confirms the delete in the dialog it raises.
        TestApp.inDialog(R.id.btn_ok).performClick();
        // The source list still has both of its items.
        assertEquals(2, db.readProjectByName("Flow source").size());

        // A ticked row that a later search hides is not imported.
        tickFirstThenSearchColumn(main, tag);
        fragmentView(main, tag, R.id.btn_ok).performClick();
        assertTrue(TestApp.settle(() -> main.getString(R.string.Toast_no_items_selected).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theImportDialogClosedWhileItSearchesOrTurnedLeavesTheList() {
        Activity_Main main = TestApp.signIn("import.close@example.com");
        String tag = "DialogFragment_Select_I";
        main.findViewById(R.id.btn_member_import).performClick();
        assertTrue(TestApp.settle(() -> itemsShown(main, tag) >= 0));
        ((SearchView) fragmentView(main, tag, R.id.sv_select_item)).setQuery("column", false);
        // Cancel is pressed while the search may still be filtering.
        fragmentView(main, tag, R.id.btn_cancel).performClick();
        // Runs the dismissal at once, so a late filter result arrives after the dialog is gone.
        main.getFragmentManager().executePendingTransactions();
        TestApp.idle(500);
        assertNull(main.getFragmentManager().findFragmentByTag(tag));

        // Turned while open: the screen comes back without a dialog whose OK has no one to answer.
        main.findViewById(R.id.btn_member_import).performClick();
        assertTrue(TestApp.settle(() -> itemsShown(main, tag) >= 0));
        // recreate acts out a screen turn, and the new activity it returns is the one checked.
        Activity_Main turned = (Activity_Main) TestApp.controller(main).recreate().get();
        TestApp.idle(500);
        // No import dialog with an OK button survives in the new activity.
        assertNull(fragmentView(turned, tag, R.id.btn_ok));
    }

    /** Opens the import dialog on "Flow source", ticks its first row, then searches "column". */
    private static RecyclerView tickFirstThenSearchColumn(Activity_Main main, String tag) {
        main.findViewById(R.id.btn_member_import).performClick();
        assertTrue(TestApp.settle(() -> itemsShown(main, tag) >= 0));
        Spinner groups = (Spinner) fragmentView(main, tag, R.id.spn_select_items_group);
        // Picks the source list by name in the group spinner, which reloads the items.
        groups.setSelection(((ArrayAdapter<String>) groups.getAdapter()).getPosition("Flow source"));
        assertTrue(TestApp.settle(() -> itemsShown(main, tag) == 2));
        TestApp.idle(200);
        RecyclerView found = (RecyclerView) fragmentView(main, tag, R.id.recyclerview_select_items);
        // Ticks row 0, the Flow B-1 item.
        found.getChildAt(0).findViewById(R.id.chb_select_item).performClick();
        ((SearchView) fragmentView(main, tag, R.id.sv_select_item)).setQuery("column", false);
        // Only the Column item matches "column".
        assertTrue(TestApp.settle(() -> itemsShown(main, tag) == 1));
        TestApp.idle(200);
        return found;
    }

    /** Adds a module the way the add button does: search the templates, tap the one found. */
    private static void addModule(Activity_Main main, String templateName) {
        main.findViewById(R.id.fab_member_add).performClick();
        String tag = "DialogFragment_Select_M";
        // The dialog loads a group first; the search starts once that load is done.
        assertTrue(TestApp.settle(() -> modulesShown(main, tag) > 0));
        ((SearchView) fragmentView(main, tag, R.id.sv_module)).setQuery(templateName, false);
        assertTrue(TestApp.settle(() -> modulesShown(main, tag) == 1));
        ((GridView) fragmentView(main, tag, R.id.gv_module)).performItemClick(null, 0, 0);
        TestApp.idle(200);
    }

    /** The modules the select dialog shows once its load is done, else -1. */
    private static int modulesShown(Activity_Main main, String tag) {
        View progress = fragmentView(main, tag, R.id.layout_progress);
        GridView grid = (GridView) fragmentView(main, tag, R.id.gv_module);
        // -1 until the dialog, its grid and its adapter exist and the progress layout is hidden.
        return progress == null || progress.getVisibility() == View.VISIBLE || grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
    }

    @Test
    public void exportMergesTheTickedItemsBarsWithABbsListAndOpensIt() {
        Activity_Main main = TestApp.signIn("export.user@example.com");
        addModule(main, "Rectangular column");
        addModule(main, "Simply supported beam");
        RecyclerView modules = main.findViewById(R.id.recyclerview_member);
        // Modules come ticked when added, so this click unticks the beam. Only the column's bars
        // are exported, which is why B1 is absent below.
        for (int i = 0; i < modules.getChildCount(); i++) {
            View row = modules.getChildAt(i);
            if ("Simply supported beam".equals(((TextView) row.findViewById(R.id.tv_module_template_name)).getText().toString())) {
                row.findViewById(R.id.chb_module_select).performClick();
            }
        }
        // The existing list's row count, used to check that the merge adds exactly the column's
        // two bars.
        int before = RebarDbHelper.getInstance(main).readBbsByName("Thống kê 1").size();
        main.findViewById(R.id.btn_member_export).performClick();
        // The default name the dialog proposes for the new list.
        String name = ((TextView) TestApp.inDialog(R.id.atv_new_boq_name)).getText().toString();
        Spinner existing = (Spinner) TestApp.inDialog(R.id.spn_existing_boq);
        assertEquals("the list to merge into shows only when merging", View.GONE, existing.getVisibility());
        // Ticking merge shows the spinner of existing lists.
        TestApp.inDialog(R.id.chb_merging).performClick();
        existing.setSelection(((ArrayAdapter<String>) existing.getAdapter()).getPosition("Thống kê 1"));
        TestApp.idle(100);
        TestApp.inDialog(R.id.btn_ok).performClick();
        // Done once the screen shows the BBS title and the list shows before + 2 rows.
        assertTrue(TestApp.settle(() -> main.getString(R.string.Title_BBS).equals(((TextView) main.findViewById(R.id.tv_title)).getText().toString())
                && rows(main, R.id.recyclerview_bbs) == before + 2));
        // The merged result is saved under the new name and selected.
        assertEquals(name, ((Spinner) main.findViewById(R.id.spn_bbs_name)).getSelectedItem());
        Map<String, RebarItem> bars = new HashMap<>();
        for (RebarItem item : RebarDbHelper.getInstance(main).readBbsByName(name)) bars.put(item.getBarNo(), item);
        // The column template's two bars, with the quantities, lengths and diameters it produces.
        assertEquals(8, bars.get("C1").getBarQuantity());
        assertEquals(3600, bars.get("C1").getLengthA(), 0.001);
        assertEquals("#6", bars.get("C1").getDiameter());
        assertEquals(16, bars.get("C2").getBarQuantity());
        assertEquals(350, bars.get("C2").getLengthB(), 0.001);
        assertEquals("#3", bars.get("C2").getDiameter());
        assertNull(bars.get("B1"));
    }

    /** The device turns while a new module (ticked as added) exports: its bars are still written to the new BBS list. */
    @Test
    public void exportGoingOnWhenTheScreenTurnsWritesItsBars() {
        // Builds its own controller from the signed-in activity's intent, so recreate can be
        // called on it.
        ActivityController<Activity_Main> screen = Robolectric.buildActivity(Activity_Main.class,
                TestApp.signIn("export.turn@example.com").getIntent()).setup();
        Activity_Main main = screen.get();
        TestApp.idle(300);
        addModule(main, "Rectangular column");
        main.findViewById(R.id.btn_member_export).performClick();
        String name = ((TextView) TestApp.inDialog(R.id.atv_new_boq_name)).getText().toString();
        TestApp.inDialog(R.id.btn_ok).performClick();
        // The bars are written; the screen turns before the export's end reaches the main thread.
        long end = System.currentTimeMillis() + 10_000;
        while (RebarDbHelper.getInstance(main).readBbsByName(name).size() < 2 && System.currentTimeMillis() < end) Thread.yield();
        // Recreated after the rows are in the database but possibly before the export's result
        // reaches the main thread.
        screen.recreate();
        TestApp.idle(300);
        // Still exactly two rows: the recreate neither dropped nor repeated the bars.
        assertEquals(2, RebarDbHelper.getInstance(main).readBbsByName(name).size());
        // The new screen stays on the Project title.
        assertEquals(main.getString(R.string.Title_Project), ((TextView) screen.get().findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * Builds one JSON parameter entry. mt, num, applied and the options go in as given, and
     * param_ui is fixed at 2.
     */
    private static String param(String var, int mt, double num, boolean applied, String options) {
        return "{\"param_mt\":" + mt + ",\"param_ui\":2,\"param_applied\":" + applied + ",\"param_var\":\"" + var
                + "\",\"param_des\":\"\",\"param_des_en\":\"\",\"param_num\":" + num + ",\"param_option\":[" + options + "]}";
    }

    /**
     * Builds one bar entry whose count, multiple, l1 and l2 are formula strings. l3 to l6 are
     * fixed at 0.
     */
    private static String bar(String no, String dia, boolean diffSize, String count, String multiple, String l1, String l2) {
        return "{\"bar_no\":\"" + no + "\",\"diameter_by\":\"" + dia + "\",\"diff_size\":" + diffSize + ",\"shape_code\":1,\"count\":\""
                + count + "\",\"multiple\":\"" + multiple + "\",\"l1\":\"" + l1 + "\",\"l2\":\"" + l2 + "\",\"l3\":\"0\",\"l4\":\"0\",\"l5\":\"0\",\"l6\":\"0\"}";
    }

    @Test
    public void templateFormulasTakeTheParametersAndMarkWhatCannotBeComputed() throws Exception {
        AppSettings.initialize(RuntimeEnvironment.getApplication());
        // #5 is the checked option, so [D] resolves to #5.
        String dia = "{\"option_checked\":false,\"option_des\":\"#3\",\"option_value\":\"#3\"},"
                + "{\"option_checked\":true,\"option_des\":\"#5\",\"option_value\":\"#5\"}";
        // Four full parameters plus an entry holding only the variable [Z]. parseParams returns 4,
        // so that entry is left out.
        String block = "{\"params\":[" + param("[L]", 1, 4000, true, "") + "," + param("[N]", 0, 3, true, "") + ","
                + param("[D]", 0, 0, true, dia) + "," + param("[E]", 0, 0, false, dia) + ","
                + "{\"param_var\":\"[Z]\"}],\"bbs_list\":["
                + bar("A", "[D]", false, "1", "[N]*2", "[L]/2+100", "[L]+[Q]") + ","
                + bar("S", "[D]", true, "[N]", "2", "[L]*i/([N]+1)", "0") + ","
                + bar("X", "[E]", false, "1", "1", "[L]", "0") + ",{\"bar_no\":\"Y\"}]}";
        ArrayList<ParamItem> params = BbsJsonParser.parseParams(block, 0);
        ArrayList<BarRecord> bars = BbsJsonParser.parseBbsList(block);
        assertEquals(4, params.size());
        // Three bars: the entry holding only bar_no Y is left out.
        assertEquals(3, bars.size());

        ArrayList<RebarItem> a = BbsJsonParser.buildBbsList("Flow BBS", "Wall 1", 2, bars.get(0), params);
        assertEquals(1, a.size());
        assertEquals("#5", a.get(0).getDiameter());
        // Count 1 x multiple [N]*2 = 3 x 2 = 6 bars.
        assertEquals(6, a.get(0).getBarQuantity());
        // Length A is [L]/2+100 = 4000/2 + 100 = 2100.
        assertEquals(2100, a.get(0).getLengthA(), 1e-9);
        // [L]+[Q] uses an undefined [Q], so length B is marked -1.
        assertEquals(-1, a.get(0).getLengthB(), 1e-9);

        ArrayList<RebarItem> s = BbsJsonParser.buildBbsList("Flow BBS", "Wall 1", 2, bars.get(1), params);
        // diff_size true splits S into [N] = 3 bars, S-1 to S-3, with i from 1 to 3 in
        // [L]*i/([N]+1): 4000 x 1/4 = 1000, then 2000 and 3000.
        assertEquals(3, s.size());
        for (int n = 1; n <= 3; n++) {
            assertEquals("S-" + n, s.get(n - 1).getBarNo());
            assertEquals(1000 * n, s.get(n - 1).getLengthA(), 1e-9);
        }
        // X takes its diameter from [E], the parameter with param_applied false, and yields no
        // bars.
        assertTrue(BbsJsonParser.buildBbsList("Flow BBS", "Wall 1", 2, bars.get(2), params).isEmpty());
        // An unclosed bracket evaluates to NaN.
        assertTrue(Double.isNaN(new FormulaEvaluator("2*(3").evaluate()));
        // Unary minus before a bracket: -(1+4)/2 = -2.5.
        assertEquals(-2.5, new FormulaEvaluator("-(1+4)/2").evaluate(), 1e-9);
    }

    @Test
    public void syncFailsWhenTheServerCannotBeReadOrHoldsABadTemplate() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Single-element arrays so the anonymous listener can change the counts.
        int[] failed = {0}, counted = {0};
        SyncDataManager.SyncListener listener = new SyncDataManager.SyncListener() {
            public void onChangesCounted(int changeCount) { counted[0]++; }
            public void onSyncComplete() { }
            public void onSyncFailed() { failed[0]++; }
        };
        File broken = File.createTempFile("flow-broken", ".json");
        broken.deleteOnExit();
        // A truncated JSON file that cannot be read as the database.
        Files.write(broken.toPath(), "{\"Module\": [".getBytes());
        System.setProperty("rebar.db.json", broken.getPath());
        // The sync fails and shows the server-connection toast.
        new SyncDataManager(app, new View(app), new TextView(app)).startSync(1, listener);
        assertTrue(TestApp.settle(() -> failed[0] == 1));
        assertEquals(app.getString(R.string.Toast_connection_server_failed), ShadowToast.getTextOfLatestToast());

        // Switches back to a new copy of the readable file.
        ownDatabase();
        // Puts a number where template 2 holds its code as text, and that sync fails.
        FirebaseDatabase.getInstance().getReference().child("Module/2/0").setValue(7);
        SyncDataManager manager = new SyncDataManager(app, new View(app), new TextView(app));
        manager.startSync(1, listener);
        assertTrue(TestApp.settle(() -> failed[0] == 2));

        // once the template is mended, the same manager counts the changes again
        FirebaseDatabase.getInstance().getReference().child("Module/2/0").setValue("F01");
        // The same manager is reused, so a failed run must leave it able to sync again.
        manager.startSync(1, listener);
        assertTrue(TestApp.settle(() -> counted[0] == 1));
        // The failure count stays at 2, so the second run added no failure.
        assertEquals(2, failed[0]);
    }
}
