/*
 * Robolectric tests that drive the project screen of Activity_Main through its real views: they
 * click buttons, type into the shared text dialog, wait with TestApp.settle or TestApp.idle, then
 * check both the screen (the list spinner and the item RecyclerView) and the rows read back
 * through RebarDbHelper. start() signs in afresh before each test, and every helper looks its
 * views up from main at call time, so after an activity recreate the main field must be reassigned
 * before the helpers are used again. addModule puts one template item into the current list for
 * several tests, and the parameter helpers read a stored item's bbs JSON.
 */
package vn.rensaza.rensaza_rebarmaster.jobs;

import android.app.DialogFragment;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.database.AppSettings;
import app.database.RebarDbHelper;
import app.model.ContactInfo;
import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Main;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.TestApp;
import vn.rensaza.rensaza_rebarmaster.Utils.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7, 8, 9 and 23 on the Project tab: lists, items from templates, parameters, rating prompt.
 * The database helper is a singleton that outlives a test, so lists made by other tests may be
 * present: every assertion is relative to what the test finds.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectJobsTest {

    /**
     * Reassigned in the recreate test, so helpers that call main.findViewById reach the new
     * activity rather than the destroyed one.
     */
    private Activity_Main main;
    private RebarDbHelper db;

    @Before
    public void start() {
        main = TestApp.signIn("project.user@example.com");
        // The same helper instance the activity writes through, so queries here see what the
        // screen stored.
        db = RebarDbHelper.getInstance(main);
    }

    // ---------- helpers ----------

    private static void click(View v) {
        // A view lookup that returned null, such as row() for an unbound position, fails here as
        // an assertion instead of a NullPointerException inside performClick.
        assertNotNull(v);
        v.performClick();
        // 150 ms of idle lets posted work, such as a dialog showing or an adapter update, run
        // before the next lookup.
        TestApp.idle(150);
    }

    /**
     * inDialog searches a showing dialog, so this only works while a dialog is up; otherwise
     * click() fails on the null view.
     */
    private static void clickIn(int id) {
        click(TestApp.inDialog(id));
    }

    /** Types the text into the EditTextDialog that shows and presses OK. */
    private static void submit(String text) {
        EditText input = (EditText) TestApp.inDialog(R.id.atv_content_text);
        input.setText(text);
        // OK is pressed after the text is set, because the dialog's OK handler is what consumes
        // the typed text.
        clickIn(R.id.btn_ok);
    }

    private Spinner lists() {
        return main.findViewById(R.id.spn_buildingname);
    }

    private String currentList() {
        // Adapter items are the list names themselves, hence the String cast.
        return (String) lists().getSelectedItem();
    }

    private List<String> listNames() {
        List<String> names = new ArrayList<>();
        // Reads by adapter position, so the names keep the spinner's order.
        for (int i = 0; i < lists().getCount(); i++) names.add((String) lists().getItemAtPosition(i));
        return names;
    }

    private RecyclerView rows() {
        return main.findViewById(R.id.recyclerview_member);
    }

    private View row(int position, int id) {
        // Null when that position has no bound holder, for example scrolled off or not laid out
        // yet; callers that settle on row(...) != null rely on this.
        RecyclerView.ViewHolder h = rows().findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView.findViewById(id);
    }

    private String rowText(int position, int id) {
        // No null check: an unbound row throws here.
        return ((TextView) row(position, id)).getText().toString();
    }

    private void newListOption(int button) {
        // The new-list button opens a chooser, and button is one of btn_new, btn_rename or
        // btn_copy inside it.
        click(main.findViewById(R.id.ibt_newbuilding));
        clickIn(button);
    }

    private DialogFragment fragment(String tag) {
        // Uses the framework fragment manager, matching the android.app DialogFragment import;
        // null once the dialog is gone, which tests use to check that it closed.
        return (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
    }

    /** Adds the first template of the first group through the module grid; returns its code. */
    private String addModule() {
        // Counted first so the wait below ends on exactly one more row.
        int before = rows().getAdapter().getItemCount();
        click(main.findViewById(R.id.fab_member_add));
        DialogFragment select = fragment("DialogFragment_Select_M");
        GridView grid = select.getDialog().findViewById(R.id.gv_module);
        // The grid fills later, so the click waits for at least one tile.
        assertTrue(TestApp.settle(() -> grid.getAdapter().getCount() > 0));
        // The code comes from the database, not from the clicked tile; it matches only while the
        // grid's first child shows the first template of the first group.
        String code = db.queryTemplatesByGroup(db.getTemplateGroups().get(0)).get(0).getCode();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The settle result is ignored, so a timeout does not fail here; callers check counts
        // themselves.
        TestApp.settle(() -> rows().getAdapter().getItemCount() == before + 1);
        return code;
    }

    // ---------- job 7: project lists ----------

    @Test
    public void job7_newRenameCopyChooseAndDeleteAList() {
        // Kept to switch back to it later in the test.
        String first = currentList();
        int count = lists().getCount();

        // New: the dialog proposes the next free "Project N"; the list starts with one item.
        newListOption(R.id.btn_new);
        // The proposal is read before submitting; it must not be an existing name and must be the
        // project base name plus a space.
        String proposed = ((EditText) TestApp.inDialog(R.id.atv_content_text)).getText().toString();
        assertFalse(listNames().contains(proposed));
        assertTrue(proposed.startsWith(main.getString(R.string.Label_basename_project) + " "));
        submit(proposed);
        // Waits until the spinner has selected the new name.
        TestApp.settle(() -> proposed.equals(currentList()));
        assertEquals(count + 1, lists().getCount());
        assertEquals(proposed, currentList());
        assertEquals(1, rows().getAdapter().getItemCount());
        // A new list starts with one default item named after the module base name plus " 1".
        assertEquals(main.getString(R.string.Label_basename_module) + " 1", rowText(0, R.id.tv_module_item_name));

        // Rename the current list.
        String renamed = proposed + " renamed";
        newListOption(R.id.btn_rename);
        submit(renamed);
        assertEquals(renamed, currentList());
        // Rename replaces the stored name rather than adding a second list.
        assertFalse(db.getProjectNames().contains(proposed));

        // Save as: a copy with the same items becomes the current list.
        addModule();
        newListOption(R.id.btn_copy);
        // Save as proposes the current name with "_" appended.
        assertEquals(renamed + "_", ((EditText) TestApp.inDialog(R.id.atv_content_text)).getText().toString());
        clickIn(R.id.btn_ok);
        TestApp.settle(() -> (renamed + "_").equals(currentList()));
        assertEquals(renamed + "_", currentList());
        assertEquals(2, db.readProjectByName(renamed + "_").size());
        // The original keeps both items, so the copy did not move them.
        assertEquals(2, db.readProjectByName(renamed).size());

        // Choose another list: its items are loaded.
        lists().setSelection(listNames().indexOf(first));
        // Waits until the rows shown equal the stored count for the first list.
        TestApp.settle(() -> rows().getAdapter().getItemCount() == db.readProjectByName(first).size());
        assertEquals(db.readProjectByName(first).size(), rows().getAdapter().getItemCount());

        // Delete the chosen list after confirming; another list becomes current.
        lists().setSelection(listNames().indexOf(renamed));
        // Lets the selection change load the list before it is deleted.
        TestApp.idle(300);
        click(main.findViewById(R.id.ibt_delbuilding));
        // Confirms in the delete dialog.
        clickIn(R.id.btn_ok);
        TestApp.settle(() -> !listNames().contains(renamed));
        assertFalse(listNames().contains(renamed));
        assertTrue(db.readProjectByName(renamed).isEmpty());
        // Whichever list becomes current must be one of those left.
        assertTrue(listNames().contains(currentList()));
    }

    /** An item renamed while its list is copied keeps the name in the list on screen; the copy is as it was. */
    @Test
    public void job7_anItemRenamedWhileItsListIsCopiedStaysInThatList() {
        // The nanoTime suffix gives a name no other test creates.
        String list = "Edit " + System.nanoTime();
        newListOption(R.id.btn_new);
        submit(list);
        // Waits for both the selection and a bound first row.
        assertTrue(TestApp.settle(() -> list.equals(currentList()) && row(0, R.id.tv_module_item_name) != null));
        // Held before the copy, so the click below reaches this list's item view even after the
        // screen switches to the copy.
        View name = row(0, R.id.tv_module_item_name);
        newListOption(R.id.btn_copy);
        // performClick without click(), so no idle runs and the copy's completion stays queued on
        // the main thread.
        TestApp.inDialog(R.id.btn_ok).performClick();
        // Polls only the database for up to 10 s, yielding without running the main looper, so the
        // copy is stored but not yet shown.
        long end = System.currentTimeMillis() + 10_000;
        while (db.readProjectByName(list + "_").isEmpty() && System.currentTimeMillis() < end) Thread.yield();
        // The copy is written; its end has not reached the main thread when the item is renamed.
        name.performClick();
        ((EditText) TestApp.inDialog(R.id.atv_content_text)).setText("Column C9");
        // The rename lands on the original list's item.
        TestApp.inDialog(R.id.btn_ok).performClick();

        // The original keeps one item, now renamed, while the copy keeps its old name.
        assertEquals(1, db.readProjectByName(list).size());
        assertEquals("Column C9", db.readProjectByName(list).get(0).getItemName());
        assertEquals(1, db.readProjectByName(list + "_").size());
        assertFalse("Column C9".equals(db.readProjectByName(list + "_").get(0).getItemName()));
        // Once the main thread catches up, the copy becomes current anyway.
        assertTrue(TestApp.settle(() -> (list + "_").equals(currentList())));
    }

    // ---------- job 8: project items ----------

    @Test
    public void job8_addRenameQuantityTickAndDeleteAnItem() {
        // The new item lands at the end, at index before.
        int before = rows().getAdapter().getItemCount();
        String code = addModule();
        int pos = before;
        ContactInfo template = db.findTemplateByCode(code);
        assertEquals(template.getModuleName(), rowText(pos, R.id.tv_module_template_name));
        // A new item starts named "---", with quantity 1 and ticked.
        assertEquals("---", rowText(pos, R.id.tv_module_item_name));
        assertEquals("1", rowText(pos, R.id.tv_module_quantity));
        assertTrue(((android.widget.CheckBox) row(pos, R.id.chb_module_select)).isChecked());
        // Stored order matches screen order, so the same position finds the item.
        ContactInfo stored = db.readProjectByName(currentList()).get(pos);
        assertEquals(code, stored.getCode());
        // The item's bbs JSON is taken from the template.
        assertEquals(template.getBbsJson(), stored.getBbsJson());

        // Rename through the name's dialog.
        click(row(pos, R.id.tv_module_item_name));
        submit("Column C1");
        assertEquals("Column C1", rowText(pos, R.id.tv_module_item_name));
        // Looked up by id, which stays fixed while the row changes.
        assertEquals("Column C1", db.findProjectItemById(stored.getId()).getItemName());

        // Quantity through the calculator: 4 x 3 = 12.
        click(row(pos, R.id.tv_module_quantity));
        // Types 4, ×, 3; the calculator's OK stores the result, 12.
        clickIn(R.id.but4);
        clickIn(R.id.butmult);
        clickIn(R.id.but3);
        clickIn(R.id.btn_cal_ok);
        assertEquals("12", rowText(pos, R.id.tv_module_quantity));
        assertEquals(12, db.findProjectItemById(stored.getId()).getQuantity());

        // Untick, then delete after confirming.
        click(row(pos, R.id.chb_module_select));
        assertFalse(((android.widget.CheckBox) row(pos, R.id.chb_module_select)).isChecked());
        click(row(pos, R.id.ibt_module_delete));
        clickIn(R.id.btn_ok);
        // The count returns to its value before the add.
        assertEquals(before, rows().getAdapter().getItemCount());
        // The deleted id is no longer found.
        assertNull(db.findProjectItemById(stored.getId()));
    }

    /**
     * NATIVE graphics so bitmaps hold real pixels for getPixel to read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void job8_templateGridByGroupKeywordSearchAndIcons() {
        click(main.findViewById(R.id.fab_member_add));
        android.app.Dialog d = fragment("DialogFragment_Select_M").getDialog();
        GridView grid = d.findViewById(R.id.gv_module);
        Spinner groups = d.findViewById(R.id.spn_select_module_group);
        // One spinner entry per stored template group.
        List<String> names = db.getTemplateGroups();
        assertEquals(names.size(), groups.getCount());
        // Column's tile shows the column icon; after picking Beam, its tile shows the beam icon.
        groups.setSelection(names.indexOf("Column"));
        // Not asserted: only waits for the single Column tile to show.
        TestApp.settle(() -> grid.getChildCount() == 1 && ((TextView) grid.getChildAt(0).findViewById(R.id.tv_grid_module_name)).getText().toString().contains("column"));
        // Compares the centre pixel with a fixed ARGB value expected for the column icon.
        assertTrue(TestApp.settle(() -> iconColour(grid.getChildAt(0).findViewById(R.id.iv_grid_module)) == 0xFF795548));
        groups.setSelection(names.indexOf("Beam"));
        assertTrue(TestApp.settle(() -> grid.getChildCount() == 1
                && "Simply supported beam".equals(((TextView) grid.getChildAt(0).findViewById(R.id.tv_grid_module_name)).getText().toString())));
        ImageView beamIcon = grid.getChildAt(0).findViewById(R.id.iv_grid_module);
        assertTrue(TestApp.settle(() -> iconColour(beamIcon) == 0xFFEF6C00));
        // After a further second of loading, the beam tile's colour is still the same, so no later
        // load replaced it.
        TestApp.idle(1000);
        assertEquals(0xFFEF6C00, iconColour(beamIcon));
        // Keyword search runs across all groups, every word must match.
        SearchView search = d.findViewById(R.id.sv_module);
        // Expanding the search view shows the result line.
        search.setIconified(false);
        assertEquals(View.VISIBLE, d.findViewById(R.id.lay_select_module_search_result).getVisibility());
        search.setQuery("beam supported", false);
        TextView result = d.findViewById(R.id.tv_select_module_search_result);
        // The result text is Label_search_result formatted with the count and query; both words
        // match one template, in any order.
        assertTrue(TestApp.settle(() -> result.getText().toString().equals(main.getString(R.string.Label_search_result, 1, "beam supported"))));
        search.setQuery("beam column", false);
        // Words that fit different templates give 0, as every word must match one template.
        assertTrue(TestApp.settle(() -> result.getText().toString().equals(main.getString(R.string.Label_search_result, 0, "beam column"))));
        assertEquals(0, grid.getAdapter().getCount());
        // Upper case still matches, so matching ignores case.
        search.setQuery("FOOT", false);
        assertTrue(TestApp.settle(() -> grid.getChildCount() == 1));

        // Picking a search result adds that template.
        int before = rows().getAdapter().getItemCount();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        TestApp.settle(() -> rows().getAdapter().getItemCount() == before + 1);
        // The picked search result is the pad footing template.
        assertEquals("Pad footing", rowText(before, R.id.tv_module_template_name));
        // The grid dialog closes after a pick.
        assertNull(fragment("DialogFragment_Select_M"));
    }

    @Test
    public void theTemplateGridClosedWhileItSearchesAndDialogsTurnedCloseCleanly() {
        click(main.findViewById(R.id.fab_member_add));
        android.app.Dialog d = fragment("DialogFragment_Select_M").getDialog();
        ((SearchView) d.findViewById(R.id.sv_module)).setQuery("beam", false);
        TestApp.tapBackArrow(d.findViewById(R.id.toolbar_select_module));
        // Runs the pending dismissal before the null check.
        main.getFragmentManager().executePendingTransactions();
        TestApp.idle(500);
        assertNull(fragment("DialogFragment_Select_M"));

        // Turned while open, the grid and the parameter editor close: their callers are gone.
        ActivityController<?> controller = TestApp.controller(main);
        click(main.findViewById(R.id.fab_member_add));
        // recreate returns a new activity, which must replace main.
        main = (Activity_Main) controller.recreate().get();
        TestApp.idle(500);
        assertNull(fragment("DialogFragment_Select_M"));
        addModule();
        // The icon of the newly added last item opens the parameter editor.
        click(row(rows().getAdapter().getItemCount() - 1, R.id.iv_module_icon));
        assertNotNull(fragment("DialogFragment_Param"));
        main = (Activity_Main) controller.recreate().get();
        TestApp.idle(500);
        assertNull(fragment("DialogFragment_Param"));
    }

    /** The centre colour of a storage icon the view shows (the loader resizes them to 256 px), else 0. */
    private static int iconColour(ImageView view) {
        // 256 px icons have their centre at (128, 128); 0 while no icon is loaded lets settle keep
        // polling.
        return iconLoaded(view) ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(128, 128) : 0;
    }

    /** True once the view shows a storage icon, which the loader resizes to 256 px. */
    private static boolean iconLoaded(ImageView view) {
        // Width 256 tells a loaded storage icon from any other drawable the view may hold.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 256;
    }

    // ---------- job 9: parameters ----------

    private static View paramRow(RecyclerView list, int position, int id) {
        // Scrolls first so a holder is bound; otherwise findViewHolderForAdapterPosition may
        // return null and this throws.
        list.scrollToPosition(position);
        TestApp.idle(150);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private JSONObject param(int itemId, int index) throws Exception {
        // Parses the stored JSON on every call, so each check sees the database after the last
        // edit.
        return new JSONObject(db.findProjectItemById(itemId).getBbsJson()).getJSONArray("params").getJSONObject(index);
    }

    @Test
    public void job9_editParametersSavedAsJson() throws Exception {
        addModule();
        // The new item is the last row.
        int pos = rows().getAdapter().getItemCount() - 1;
        int id = db.readProjectByName(currentList()).get(pos).getId();
        org.json.JSONArray params = new JSONObject(db.findProjectItemById(id).getBbsJson()).getJSONArray("params");
        // The loop runs backwards, so optionRow ends as the lowest index with more than two
        // options; for option counts [0, 3, 5] it sets 2, then 1. It stays -1 if none exists, and
        // paramRow then fails.
        int optionRow = -1;
        for (int i = params.length() - 1; i >= 0; i--)
            if (params.getJSONObject(i).getJSONArray("param_option").length() > 2) optionRow = i;

        click(row(pos, R.id.iv_module_icon));
        DialogFragment editor = fragment("DialogFragment_Param");
        RecyclerView list = editor.getDialog().findViewById(R.id.recyclerview_input_param);
        // One editor row per stored parameter.
        assertTrue(TestApp.settle(() -> list.getAdapter().getItemCount() == params.length()));
        assertTrue(TestApp.settle(() -> iconLoaded(editor.getDialog().findViewById(R.id.iv_module))));

        // A number through the calculator.
        click(paramRow(list, 0, R.id.tv_param_value));
        // Types 3, 5, 0, 0, giving 3500.
        clickIn(R.id.but3);
        clickIn(R.id.but5);
        clickIn(R.id.but0);
        clickIn(R.id.but0);
        clickIn(R.id.btn_cal_ok);
        assertEquals(3500, param(id, 0).getDouble("param_num"), 1e-9);
        // Shown through AppUtils.formatNumber with 2 as the second argument.
        assertEquals(AppUtils.formatNumber(3500, 2), ((TextView) paramRow(list, 0, R.id.tv_param_value)).getText().toString());

        // The applied flag.
        click(paramRow(list, 1, R.id.chb_param));
        // One click leaves the flag false in storage.
        assertFalse(param(id, 1).getBoolean("param_applied"));

        // An option.
        ((Spinner) paramRow(list, optionRow, R.id.spn_param)).setSelection(2);
        TestApp.idle(300);
        org.json.JSONArray options = param(id, optionRow).getJSONArray("param_option");
        for (int i = 0; i < options.length(); i++)
            assertEquals(i == 2, options.getJSONObject(i).getBoolean("option_checked"));
        // Other parameters are kept as they were, also after rows were scrolled and reused.
        assertEquals(params.getJSONObject(2).getDouble("param_num"), param(id, 2).getDouble("param_num"), 1e-9);
        // Scrolling to the end and back rebinds recycled rows, and the checks below show that
        // binding wrote nothing stale.
        paramRow(list, params.length() - 1, R.id.chb_param);
        paramRow(list, 0, R.id.chb_param);
        assertFalse(param(id, 1).getBoolean("param_applied"));
        assertTrue(param(id, 2).getBoolean("param_applied"));

        // Closing the editor reloads the list.
        TestApp.tapBackArrow(editor.getDialog().findViewById(R.id.toolbar_input_param));
        TestApp.idle(150);
        assertNull(fragment("DialogFragment_Param"));
        // The list is reloaded with the same row count.
        assertEquals(pos + 1, rows().getAdapter().getItemCount());
    }

    // ---------- rules job 7 rests on ----------

    @Test
    public void newNameIsNextFreeAndTakenNamesAreRefused() {
        String base = main.getString(R.string.Label_basename_project);
        newListOption(R.id.btn_new);
        // After a list named with 90417 is created, the next proposal must be 90418.
        submit(base + " 90417");
        newListOption(R.id.btn_new);
        assertEquals(base + " 90418", ((EditText) TestApp.inDialog(R.id.atv_content_text)).getText().toString());
        // Cancel creates nothing.
        clickIn(R.id.btn_cancel);

        // An existing name, used as the taken name for new, rename and save as.
        String other = listNames().get(0);
        String current = currentList();
        int count = lists().getCount();
        String taken = main.getString(R.string.Toast_warning_same_name);
        for (int option : new int[]{R.id.btn_new, R.id.btn_rename, R.id.btn_copy}) {
            // Reset so the latest toast belongs to this round.
            ShadowToast.reset();
            newListOption(option);
            submit(other);
            TestApp.idle(300);
            assertEquals(taken, ShadowToast.getTextOfLatestToast());
            assertEquals(count, lists().getCount());
            assertEquals(current, currentList());
        }
        // The current list still holds its one item after every refusal.
        assertEquals(1, db.readProjectByName(current).size());
    }

    @Test
    public void theLastListAndTheLastItemOfAListStay() {
        // Deletes until one list remains, waiting each time for the count to drop.
        while (lists().getCount() > 1) {
            int count = lists().getCount();
            click(main.findViewById(R.id.ibt_delbuilding));
            clickIn(R.id.btn_ok);
            assertTrue(TestApp.settle(() -> lists().getCount() == count - 1));
        }
        String last = currentList();
        // Deleting the last list shows a toast instead of a confirm dialog, and the database keeps
        // just that name.
        click(main.findViewById(R.id.ibt_delbuilding));
        assertEquals(main.getString(R.string.Toast_atleast_one_list), ShadowToast.getTextOfLatestToast());
        assertNull(TestApp.inDialog(R.id.tv_confirm_content));
        assertEquals(Arrays.asList(last), db.getProjectNames());

        // A new list holds one item, which cannot be deleted.
        newListOption(R.id.btn_new);
        // Accepts the proposed name.
        clickIn(R.id.btn_ok);
        TestApp.settle(() -> !last.equals(currentList()));
        // The only item of a list cannot be deleted: a toast shows and no confirm dialog opens.
        click(row(0, R.id.ibt_module_delete));
        assertEquals(main.getString(R.string.Toast_atleast_one_item_in_list), ShadowToast.getTextOfLatestToast());
        assertNull(TestApp.inDialog(R.id.tv_confirm_content));
        assertEquals(1, db.readProjectByName(currentList()).size());
    }

    // ---------- job 23: rating prompt ----------

    /** Repeats a project task (save as) until the prompt shows; false if it never does. */
    private boolean promptAfterProjectTasks(int tries) {
        // Each try saves a copy under a unique name.
        for (int i = 0; i < tries; i++) {
            newListOption(R.id.btn_copy);
            String copy = "Copy " + System.nanoTime();
            submit(copy);
            TestApp.settle(() -> copy.equals(currentList()));
            // The prompt may come when the copy's task ends.
            if (TestApp.settle(() -> TestApp.inDialog(R.id.btn_ex_rate) != null, 500)) return true;
        }
        // The prompt never came within the given tries.
        return false;
    }

    @Test
    public void job23_ratingPromptAfterProjectTasks() {
        // 60 tries bound the wait for the prompt.
        assertTrue(promptAfterProjectTasks(60));
        // Join: the page opens in Facebook's app, here missing, and the prompt can come back.
        clickIn(R.id.btn_ex_join_fb);
        // No app handles the page in the test, so a toast shows and the state stays unrated,
        // letting the prompt return.
        assertEquals(main.getString(R.string.Toast_warning_app_not_installed), ShadowToast.getTextOfLatestToast());
        assertFalse(AppSettings.isRated());

        assertTrue(promptAfterProjectTasks(60));
        // Buy opens the purchase dialog, dismissed so the next round starts with no dialog up.
        clickIn(R.id.btn_ex_buy);
        assertNotNull(fragment("DialogFragment_Purchase"));
        fragment("DialogFragment_Purchase").dismiss();
        TestApp.idle(200);

        assertTrue(promptAfterProjectTasks(60));
        clickIn(R.id.btn_ex_rate);
        // Rate starts an ACTION_VIEW intent whose data carries the app's package id, and marks the
        // app rated.
        android.content.Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("id=vn.rensaza.rensaza_rebarmaster"));
        assertTrue(AppSettings.isRated());
        // Once rated, the prompt stops.
        assertFalse(promptAfterProjectTasks(15));
    }
}
