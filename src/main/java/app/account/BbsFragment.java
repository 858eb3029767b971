/*
 * Shows a bar bending schedule: the rebar items of one named list, chosen in a spinner, in a
 * RecyclerView through BbsAdapter, with the total weight of the active items. Loads run on
 * LoadItemsTask, which reads from RebarDbHelper by list name and optional search keyword and then
 * refills the shared items list on the main thread. A row click opens a dialog tagged with a short
 * code string. Its callback routes by that tag to updateItemValue or to a list or member
 * operation. These write the database, refresh the adapter, recompute the weight and tell the host
 * activity through BbsFragmentListener. onAttach must run before onCreateView, because the
 * database helper is obtained with the context stored there.
 */
package app.account;

import android.app.DialogFragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.billing.LicenseState;
import app.database.AppSettings;
import app.database.RebarDbHelper;
import app.database.RebarTables;
import app.dialog.CalculatorDialog;
import app.dialog.ConfirmDialog;
import app.dialog.EditTextDialog;
import app.dialog.ExportImageDialog;
import app.dialog.ExportOptionDialog;
import app.dialog.MemberOptionDialog;
import app.dialog.NewListOptionDialog;
import app.dialog.SelectDiameterDialog;
import app.dialog.SelectOrCreateDialog;
import app.model.RebarItem;
import app.ui.adapter.BbsAdapter;
import app.ui.adapter.BbsViewHolder;

import java.util.ArrayList;
import java.util.List;

import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Main;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Utils.AppUtils;
import vn.rensaza.rensaza_rebarmaster.Utils.PrintManager;

/**
 * Each implemented interface is a dialog's callback; the dialog hands back the tag or code and the
 * row position it was opened with, and that pair is all these methods use to find the item and the
 * action.
 */
public class BbsFragment extends Fragment
implements BbsViewHolder.BbsItemListener,
		   NewListOptionDialog.OnNewListOptionListener,
		   ConfirmDialog.ConfirmCallback,
		   EditTextDialog.EditTextCallback,
		   SelectDiameterDialog.OnDiameterSelectedListener,
		   MemberOptionDialog.OnMemberOptionListener,
		   SelectOrCreateDialog.OnItemChosenListener,
		   RebarShapeDialog.ShapeSelectListener,
		   CalculatorDialog.CalculatorCallback,
		   ExportImageDialog.OnImageExportListener,
		   ExportOptionDialog.OnExportOptionListener {

	private final String LOG_TAG = "Fragment_BBS";
	/**
	 * Tag strings travel with each dialog and return in its callback, where the switches in
	 * onConfirm, onSubmit, onCalculated and updateItemValue compare them by value; every tag must
	 * therefore stay distinct.
	 */
	private final String TAG_DELETE_ITEM = "di";
	private final String TAG_DELETE_MEMBER = "dm";
	private final String TAG_DELETE_LIST = "dl";
	private final String TAG_QUANTITY = "Q";
	private final String TAG_MEMBER_QUANTITY = "MQ";
	private final String TAG_MEMBER_NAME = "M";
	private final String TAG_RENAME_LIST = "RP";
	private final String TAG_SAVE_AS = "SA";
	private final String TAG_NEW_LIST = "NP";
	private final String TAG_LENGTH_1 = "L1";
	private final String TAG_LENGTH_2 = "L2";
	private final String TAG_LENGTH_3 = "L3";
	private final String TAG_LENGTH_4 = "L4";
	private final String TAG_LENGTH_5 = "L5";
	private final String TAG_LENGTH_6 = "L6";
	private final String TAG_ITEM_NO = "NO";
	private final String TAG_DIAMETER = "D";
	private final String TAG_RENAME_MEMBER = "RM";
	
	// origin codes of the shape dialog: 0 adds a new item, 1 changes the shape of an existing one
	private final int CODE_NEW_ITEM = 0;
	private final int CODE_SHAPE = 1;

	private View selectListLayout;
	private View searchResultLayout;
	private View progressLayout;
	
	private ImageButton newButton;
	private ImageButton deleteButton;
	private FloatingActionButton addButton;
	private Button copyButton;
	private Button toolsButton;
	
	private Spinner nameSpinner;
	
	private ArrayAdapter<String> nameAdapter;
	
	private TextView totalWeightText;
	private TextView totalWeightUnit;
	private TextView searchResultText;
	private TextView progressText;
	
	private RecyclerView recyclerView;

	/**
	 * The one list object handed to BbsAdapter in setupAdapter. Loads refill it in place and the
	 * handlers edit it directly, so it must not be reassigned afterwards. Row positions from
	 * callbacks index into it, and during a search it holds only the filtered rows.
	 */
	private ArrayList<RebarItem> items;
	
	/**
	 * Names of all stored lists, refreshed only by resolveCurrentListName; it backs the spinner
	 * adapter and the duplicate-name checks in onSubmit and onOptionChosen.
	 */
	private ArrayList<String> listNames;
	
	private String currentListName;
	/**
	 * A null keyword makes LoadItemsTask read the whole list; otherwise the keyword and searchMode
	 * are passed to filterBbs.
	 */
	private String searchKeyword;
	private int searchMode;
	
	/**
	 * Cached weight of the active items, rewritten after each edit; onSelectedChanged and
	 * LoadItemsTask show a fresh sum without storing it here.
	 */
	private double totalWeight;
	
	private BbsAdapter itemAdapter;
	
	private RebarDbHelper database;
	
	private Context context;

	/**
	 * Starts as an unstarted task so that startLoad and onDetach can call getStatus and cancel
	 * without a null check; an unstarted task is not FINISHED, so the first startLoad cancels it
	 * before replacing it.
	 */
	private LoadItemsTask loadTask = new LoadItemsTask();
	private SaveAsTask saveTask = new SaveAsTask();
	private BbsFragmentListener listener;
	
	/**
	 * The host activity must implement this; onAttach casts the context to it and fails at once
	 * otherwise.
	 */
	public interface BbsFragmentListener {
		public void selectList(String name);
		public void notifyListChanged(String name);
		public void onPremiumRequired();
	}
	
	/**
	 * The result returns through onSelected, which writes it with the TAG_DIAMETER case of
	 * updateItemValue.
	 */
	@Override
	public void onDiameterClick(int position) {
		Log.d(LOG_TAG, "onTextClick_BarDia: nhấn vào ĐK thép");
		RebarItem item = items.get(position);
		String old = item.getDiameter();
		List<String> list = RebarTables.get_all_key();
		SelectDiameterDialog dialog = new SelectDiameterDialog(context, TAG_DIAMETER, position, list, old, this);
		dialog.show();
	}

	/**
	 * The result reaches onCalculated and then updateItemValue, which truncates it to an int, so
	 * 2.9 is stored as 2.
	 */
	@Override
	public void onRebarQuantityClick(int position) {
		Log.d(LOG_TAG, "onTextClick_BarQuantity: nhấn vào SL thanh thép");
		String title = getString(R.string.Label_edit_quan);
		double old = items.get(position).getBarQuantity();
		CalculatorDialog dialog = new CalculatorDialog(context, null, title, old, position, TAG_QUANTITY, this);
		dialog.show();
	}

	/**
	 * Each length click reads the matching letter field (L1 with lengthA up to L6 with lengthF)
	 * and tags the dialog so that updateItemValue writes the value back to that same field; here
	 * L4 is lengthD.
	 */
	@Override
	public void onLength4Click(int position) {
		Log.d(LOG_TAG, "onTextClick_L4: nhấn vào L4");
		String title = getString(R.string.Label_edit_len);
		double old = items.get(position).getLengthD();
		CalculatorDialog dialog = new CalculatorDialog(context, null, title, old, position, TAG_LENGTH_4, this);
		dialog.show();
	}

	@Override
	public void onLength3Click(int position) {
		Log.d(LOG_TAG, "onTextClick_L3: nhấn vào L3");
		String title = getString(R.string.Label_edit_len);
		double old = items.get(position).getLengthC();
		CalculatorDialog dialog = new CalculatorDialog(context, null, title, old, position, TAG_LENGTH_3, this);
		dialog.show();
	}

	@Override
	public void onLength2Click(int position) {
		Log.d(LOG_TAG, "onTextClick_L2: nhấn vào L2");
		String title = getString(R.string.Label_edit_len);
		double old = items.get(position).getLengthB();
		CalculatorDialog dialog = new CalculatorDialog(context, null, title, old, position, TAG_LENGTH_2, this);
		dialog.show();
	}

	@Override
	public void onLength1Click(int position) {
		Log.d(LOG_TAG, "onTextClick_L1: nhấn vào L1");
		String title = getString(R.string.Label_edit_len);
		double old = items.get(position).getLengthA();
		CalculatorDialog dialog = new CalculatorDialog(context, null, title, old, position, TAG_LENGTH_1, this);
		dialog.show();
	}

	@Override
	public void onLength6Click(int position) {
		Log.d(LOG_TAG, "onTextClick_L6: nhấn vào L6");
		String title = getString(R.string.Label_edit_len);
		double old = items.get(position).getLengthF();
		CalculatorDialog dialog = new CalculatorDialog(context, null, title, old, position, TAG_LENGTH_6, this);
		dialog.show();
	}

	@Override
	public void onLength5Click(int position) {
		Log.d(LOG_TAG, "onTextClick_L5: nhấn vào L5");
		String title = getString(R.string.Label_edit_len);
		double old = items.get(position).getLengthE();
		CalculatorDialog dialog = new CalculatorDialog(context, null, title, old, position, TAG_LENGTH_5, this);
		dialog.show();
	}

	@Override
	public void onMemberQuantityClick(int position) {
		Log.d(LOG_TAG, "onTextClick_MemberQuantity: Nhấn vào SL cấu kiện");
		double old = items.get(position).getModuleQuantity();
		getString(R.string.hint_quan);
		// The title shows how many shown items share this member, because onCalculated applies the
		// new quantity to all of them.
		int amount = countByName(items.get(position).getModuleName());
		String extra = getString(R.string.Label_num_items) + " " + amount;
		String title = getString(R.string.Label_edit_quan) + "\n" + extra; 
		CalculatorDialog dialog = new CalculatorDialog(context, null, title, old, position, TAG_MEMBER_QUANTITY, this);
		dialog.show();
	}

	/**
	 * CODE_SHAPE together with the row position makes onShapeSelected change only this item's
	 * shape instead of adding a new one.
	 */
	@Override
	public void onShapeClick(int position) {
		Log.d(LOG_TAG, "onImageClick_Shape: click vào shape thép tại : " + position);
		RebarItem item = items.get(position);
		RebarShapeDialog dialog = RebarShapeDialog.newInstance(CODE_SHAPE, position, item.getShapeCode(), this);
		dialog.show(((Activity_Main) context).getFragmentManager(), "DialogFragment_ReShape");
	}

	/**
	 * The item number is kept in the item's barNo field.
	 */
	@Override
	public void onBarNoClick(int position) {
		Log.d(LOG_TAG, "onTextClick_BarName: nhấn vào tên thanh thép");
		String title = getString(R.string.Label_edit_no);
		String hint = getString(R.string.hint_no);
		String old = items.get(position).getBarNo();
		EditTextDialog dialog = new EditTextDialog(context, title, hint, old, null, position, TAG_ITEM_NO, this);
		dialog.show();
	}

	/**
	 * The dialog answers through onDelete, onRename or onMove with the same position.
	 */
	@Override
	public void onMemberNameClick(int position) {
		Log.d(LOG_TAG, "onTextClick_Title: nhấn vào tên Cấu kiện");
		MemberOptionDialog dialog = new MemberOptionDialog(context, position, this);
		dialog.show();
	}

	/**
	 * Counts the items currently shown, so at least one row always remains; the confirmation
	 * returns to onConfirm as TAG_DELETE_ITEM.
	 */
	@Override
	public void onDeleteClick(int position) {
		Log.d(LOG_TAG, "onButtonClick_Delete: nhấn nút xóa!");
		if (items.size() > 1) {
			String message = getString(R.string.Toast_confirm_delete);
			ConfirmDialog dialog = new ConfirmDialog(context, TAG_DELETE_ITEM, message, position, null, R.drawable.icon_delete, this);
			dialog.showDialog();
		} else {
			Toast.makeText(context, getString(R.string.Toast_atleast_one), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The parameter shadows the field, so this sums whichever list it is given; LoadItemsTask
	 * calls it on its background list. Inactive items are skipped, and an empty list gives 0.
	 */
	private double computeTotalWeight(ArrayList<RebarItem> items) {
		Log.d(LOG_TAG, "UpdateTotalWeight: cập nhật tổng khối lượng thép");
		double tw = 0;
		for(RebarItem i : items) {
			if (i.isActive()) {
				tw += i.computeTotalWeight();
			}
		}
		return tw;
	}
	
	/**
	 * Builds an item with default values and inserts it into the database, keeping the row id as
	 * its id. It is not added to items; callers do that when needed. The unit code from
	 * AppSettings picks the default diameter when none is cached, and the length used for all six
	 * sides.
	 */
	private RebarItem createDefaultItem(String listName, String moduleName, int quantity, int shape) {
		Log.d(LOG_TAG, "CreateNewDefaultItem: tạo item mặc định");
		RebarItem item = new RebarItem();
		int unit_code = AppSettings.getUnitSystem();
		item.setBbsName(listName);
		item.setModuleName(moduleName);
		item.setModuleQuantity(quantity);
		item.setBarNo("T");
		item.setBarQuantity(1);
		item.setShapeCode(shape);
		String diameter = AppSettings.getLastDiameter();
		if (diameter == null) {
			diameter = RebarTables.getKey(unit_code);
		}
		item.setDiameter(diameter);
		double defaultLength = RebarTables.getDefaultSegmentLength(unit_code);
		item.setLengthA(defaultLength);
		item.setLengthB(defaultLength);
		item.setLengthC(defaultLength);
		item.setLengthD(defaultLength);
		item.setLengthE(defaultLength);
		item.setLengthF(defaultLength);
		item.setUnitSystem(unit_code);
		item.setLengthUnitCode(RebarTables.getLengthUnitCode(unit_code));
		// The row id returned as a long is narrowed to int and becomes the id that deleteItem
		// later removes by.
		int rowId = (int)database.insertBbsItem(item);
		item.setId(rowId);
		return item;
	}
	
	/**
	 * Unit code 0 shows kg and 1 shows lbs; any other code leaves the unit label empty. The number
	 * is formatted with 1 as the digit argument.
	 */
	private void showTotalWeight(double weight) {
		Log.d(LOG_TAG, "ReadTotalWeight: đọc tổng trọng lượng ra view");
		int unit_code = AppSettings.getUnitSystem();
		String unit_name = "";
		if (unit_code == 0) {
			unit_name = "kg";
		} else if (unit_code == 1) {
			unit_name = "lbs";
		}
		totalWeightText.setText(AppUtils.formatNumber(weight, 1));
		totalWeightUnit.setText(unit_name);
	}

	/**
	 * value comes as a String from text dialogs and as a double from the calculator, so each case
	 * converts it with AppUtils. Whatever the code, even one matching no case, the item is then
	 * saved, its row redrawn, the weight recomputed and the activity notified.
	 */
	private void updateItemValue(int position, String code, Object value) {
		Log.d(LOG_TAG, "Update_BBSItem: Cập nhật dữ liệu tại phần tử : " + position);
		RebarItem item = items.get(position);
		switch (code) {
			// Moving an item to another member sets its module name.
			case TAG_MEMBER_NAME: {
				item.setModuleName(AppUtils.toStr(value));
				break;
			}
			case TAG_DIAMETER: {
				String diam = AppUtils.toStr(value);
				item.setDiameter(diam);
				// Remembered so that createDefaultItem gives new items this diameter.
				AppSettings.setLastDiameter(diam);
				break;
			}
			case TAG_ITEM_NO: {
				item.setBarNo(AppUtils.toStr(value));
				break;
			}
			case TAG_QUANTITY: {
				// The cast truncates, so a calculator result of 3.9 becomes 3 bars.
				item.setBarQuantity((int) AppUtils.toDouble(value));
				break;
			}
			case TAG_LENGTH_1: {
				item.setLengthA(AppUtils.toDouble(value));
				break;
			}
			case TAG_LENGTH_2: {
				item.setLengthB(AppUtils.toDouble(value));
				break;
			}
			case TAG_LENGTH_3: {
				item.setLengthC(AppUtils.toDouble(value));
				break;
			}
			case TAG_LENGTH_4: {
				item.setLengthD(AppUtils.toDouble(value));
				break;
			}
			case TAG_LENGTH_5: {
				item.setLengthE(AppUtils.toDouble(value));
				break;
			}
			case TAG_LENGTH_6: {
				item.setLengthF(AppUtils.toDouble(value));
				break;
			}
		}
		// The item is saved by its own id, so this works on a filtered list as well.
		database.updateBbsItem(item);
		itemAdapter.notifyItemChanged(position);
		totalWeight = computeTotalWeight(items);
		showTotalWeight(totalWeight);
        listener.notifyListChanged(currentListName);
	}

	@Override
	public void onShapeSelected(int origin, int position, int shape) {
		Log.d(LOG_TAG, "onDialogFragment_Select_RebarShape_Returned: tạo item mới mã số thép : " + shape);
		switch (origin) {
			// A new item goes at the end. It takes its member from currentMemberNameOrDefault and
			// its quantity from the first item of that member, or 1 if there is none.
			case CODE_NEW_ITEM:{
				String name = currentMemberNameOrDefault();
				int quantity = findQuantityByName(name);
				RebarItem item = createDefaultItem(currentListName, name, quantity, shape);
				items.add(item);
				itemAdapter.notifyItemInserted(items.size() - 1);
				// Remembered so that the add button preselects this shape next time.
				AppSettings.setLastShape(shape);
				totalWeight = computeTotalWeight(items);
				showTotalWeight(totalWeight);
				recyclerView.scrollToPosition(items.size() - 1);
				listener.notifyListChanged(currentListName);
				break;
			}
			// Only the shape of the item at position changes.
			case CODE_SHAPE:{
				RebarItem item = items.get(position);
				item.setShapeCode(shape);
				database.updateBbsItem(item);
				AppSettings.setLastShape(shape);
				itemAdapter.notifyItemChanged(position);
				totalWeight = computeTotalWeight(items);
				showTotalWeight(totalWeight);
				break;
			}
		}
	}

	@Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(LOG_TAG, "onAttach: Fragment Module được gắn lên Activity");
        this.context = context;
        try {
        	listener = (BbsFragmentListener) context;
        } catch (ClassCastException e) {
        	throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }
	
	/**
	 * Deletes a whole member. The names come from the database for the whole list, not from the
	 * shown rows; a member needs at least one other member to remain, and a name not found there
	 * does nothing.
	 */
	@Override
	public void onDelete(int position) {
		String currentName = items.get(position).getModuleName();
		List<String> list = database.getModuleNamesOfBbs(currentListName);
		if (list.contains(currentName)) {
			if (list.size() > 1) {
				String message = getString(R.string.Toast_confirm_delete);
				ConfirmDialog dialog = new ConfirmDialog(context, TAG_DELETE_MEMBER, message, position, null, R.drawable.icon_delete, this);
				dialog.showDialog();
			} else {
				Toast.makeText(context, getString(R.string.Toast_atleast_one_member), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The count covers only the shown items; the existing member names go to the dialog, and the
	 * result returns to onSubmit as TAG_RENAME_MEMBER.
	 */
	@Override
	public void onRename(int position) {
		String old = items.get(position).getModuleName();
		int amount = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getModuleName().equals(old)) {
				amount++;
			}
		}
		String extra = getString(R.string.Label_num_items) + " " + amount;
		String title = getString(R.string.Label_edit_member) + "\n" + extra;
		String hint = getString(R.string.hint_member);
		ArrayList<String> list = database.getModuleNamesOfBbs(currentListName);
		EditTextDialog dialog = new EditTextDialog(context, title, hint, old, list, position, TAG_RENAME_MEMBER, this);
		dialog.show();
	}

	/**
	 * The chosen or newly typed name returns through onItemChosen with TAG_MEMBER_NAME, which
	 * moves the item by rewriting its module name.
	 */
	@Override
	public void onMove(int position) {
		ArrayList<String> list = database.getModuleNamesOfBbs(currentListName);
		String current = items.get(position).getModuleName();
		SelectOrCreateDialog dialog = new SelectOrCreateDialog(context, list,current, position, TAG_MEMBER_NAME, this);
		dialog.show();
	}

	@Override
	public void onCalculated(int position, String code, double value) {
		if (code.equals(TAG_MEMBER_QUANTITY)) {
			RebarItem item = items.get(position);
			// Member quantity is rounded to the nearest whole number, so 2.5 becomes 3. It is
			// saved once per member and copied to every item with the same module name, which is why all
			// rows are refreshed.
			int quantity = (int) Math.round(value);
			database.updateModuleQuantity(currentListName, item.getModuleName(), quantity);
			for (RebarItem i : items) {
				if (i.getModuleName().equals(item.getModuleName())) {
					i.setModuleQuantity(quantity);
				}
			}
			itemAdapter.notifyDataSetChanged();
			totalWeight = computeTotalWeight(items);
			showTotalWeight(totalWeight);
		} else {
			// Every other calculator tag edits a single item's field.
			updateItemValue(position, code, value);
		}
	}

	@Override
	public void onItemChosen(int position, String code, String chosen) {
		Log.d(LOG_TAG, "onNewMemberName_Confirmed: khi cấu kiện được tạo mới hoặc chuyển qua cấu kiện tên : " + chosen);
		AppSettings.setCurrentMember(chosen);
		updateItemValue(position, code, chosen);
	}

	@Override
	public void onExport(String fileName, int quality) {
	}

	@Override
	public void onConfirm(String tag, int position, Object data) {
		switch (tag) {
		case TAG_DELETE_ITEM:
			deleteItem(position);
			break;
		case TAG_DELETE_MEMBER:
			// The member name must be read before the delete, because startLoad then replaces the
			// items; the reload drops any active search keyword.
			String memberName = items.get(position).getModuleName();
			database.deleteModuleInBbs(currentListName, memberName);
			startLoad(null);
            listener.notifyListChanged(currentListName);
			break;
		case TAG_DELETE_LIST:
            // The delete button only allows this with two or more lists, so after the delete
            // resolveCurrentListName still finds a name to fall back on.
            database.deleteBbs(currentListName);
            currentListName = resolveCurrentListName();
            AppSettings.setLastBbs(currentListName);
            loadSpinner();
            listener.notifyListChanged(currentListName);
            break;
		}
	}

	/**
	 * The order matters: the database row goes first, by the item's stored id, then the list
	 * entry, then the adapter row.
	 */
	private void deleteItem(int position) {
		Log.d(LOG_TAG, "Deltete_Item: Xóa 1 mục trong danh sách");
		RebarItem item = items.get(position);
		database.removeBbsItem(item.getId());
		items.remove(position);
		itemAdapter.notifyItemRemoved(position);
		// Rows after the removed one move up one place and are rebound; for example, deleting
		// position 1 of 5 leaves 4 items and redraws positions 1 to 3.
		itemAdapter.notifyItemRangeChanged(position, items.size() - position);
		totalWeight = computeTotalWeight(items);
		showTotalWeight(totalWeight);
        listener.notifyListChanged(currentListName);
	}

	@Override
	public void onOptionSelected(int option) {
		switch (option) {
			case 100:
				// this option has no action here
				break;
			case 200:
				if (LicenseState.isActive || LicenseState.isGooglePlayPurchase) {
					if (!items.isEmpty()) {
						int mode = 0;
						PrintManager printManager = new PrintManager((Activity_Main) context, mode, progressLayout);
						printManager.setListName(currentListName);
						printManager.setBbsList(items);
						printManager.execute();
					} else {
						Toast.makeText(context, context.getResources().getString(R.string.Toast_nothing_toprint), Toast.LENGTH_SHORT).show();
					}
				}
				else {
					listener.onPremiumRequired();
				}
				break;
			case 300:
				if (LicenseState.isActive || LicenseState.isGooglePlayPurchase) {
					ArrayList<Object> objects = new ArrayList<>();
					// TotalizeDialog takes a list of Object, so the items are copied into one.
					objects.addAll(items);
					int code = 0;
					DialogFragment totalizeDialog = TotalizeDialog.newInstance(code, objects);
					totalizeDialog.show(((Activity_Main) context).getFragmentManager(), "DialogFragment_M");
				}
				else {
					listener.onPremiumRequired();
				}
				break;
			case 400:
				if (LicenseState.isActive || LicenseState.isGooglePlayPurchase) {
					DialogFragment cutting = CuttingDialogFragment.newInstance(items);
					cutting.show(((Activity_Main) context).getFragmentManager(), "DialogFragment_Cutting");
				}
				else {
					listener.onPremiumRequired();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onOptionChosen(int option) {
		EditTextDialog dialog;
		String title = getString(R.string.Label_edit_newlist);
		String hint = getString(R.string.hint_newlist);
		switch (option) {
			case 0: {
				String old = AppUtils.createDefaultNewName(getString(R.string.Label_bbs_list), listNames);
				dialog = new EditTextDialog(context, title, hint, old, null, -1, TAG_NEW_LIST, this);
				dialog.show();
				break;
			}
			case 2: {
				String old = currentListName + "_";
				dialog = new EditTextDialog(context, title, hint, old, null, -1, TAG_SAVE_AS, this);
				dialog.show();
				break;
			}
			case 1: {
				String old = currentListName;
				dialog = new EditTextDialog(context, title, hint, old, null, -1, TAG_RENAME_LIST, this);
				dialog.show();
				break;
			}
		}
	}

	/**
	 * The saved current member wins; without one, the last member name stored for the list is
	 * used. With neither, null is returned.
	 */
	private String currentMemberNameOrDefault() {
		String name = AppSettings.getCurrentMember();
		if (name == null) {
			List<String> memberNames = database.getModuleNamesOfBbs(currentListName);
			if (!memberNames.isEmpty()) {
				name = memberNames.get(memberNames.size() - 1);
			}
		}
		return name;
	}

	@Override
	public void onSubmit(int position, String code, String text) {
		switch (code) {
			case TAG_ITEM_NO: {
				updateItemValue(position, code, text);
				break;
			}
			case TAG_SAVE_AS: {
				// A name already in listNames is refused with a warning; otherwise the copy runs
				// on SaveAsTask.
				if (!listNames.contains(text)) {
					startSaveAs(text);
				} else {
					Toast.makeText(context, getString(R.string.Toast_warning_same_name), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case TAG_RENAME_MEMBER: {
				// Uniqueness is checked against the member names stored for the whole list, not
				// the shown rows.
				ArrayList<String> names = database.getModuleNamesOfBbs(currentListName);
				if (!names.contains(text)) {
					RebarItem item = items.get(position);
					// Renaming the current member also renames the saved current member, so later
					// items keep going into it.
					if (currentMemberNameOrDefault().equals(item.getModuleName())) {
						AppSettings.setCurrentMember(text);
					}
					database.renameModuleInBbs(currentListName, item.getModuleName(), text);
					startLoad(null);
					listener.notifyListChanged(currentListName);
				} else {
					Toast.makeText(context, getString(R.string.Toast_warning_same_name), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case TAG_NEW_LIST: {
				// A new list comes into being by inserting its first item: one default member with
				// quantity 1 and shape 1.
				if (!listNames.contains(text)) {
					String name = AppUtils.createDefaultNewName(getString(R.string.Label_member), null);
					int amount = 1;
					int shape = 1;
					createDefaultItem(text, name, amount, shape);
					// Saving the name first lets resolveCurrentListName, which re-reads listNames,
					// select the new list.
					AppSettings.setLastBbs(text);
					currentListName = resolveCurrentListName();
					loadSpinner();
				} else {
					Toast.makeText(context, getString(R.string.Toast_warning_same_name), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case TAG_RENAME_LIST: {
				if (!listNames.contains(text)) {
					// Renaming the list goes through the same path: save the name, resolve it
					// against the fresh names, rebuild the spinner.
					database.renameBbs(currentListName, text);
					AppSettings.setLastBbs(text);
					currentListName = resolveCurrentListName();
					loadSpinner();
				} else {
					Toast.makeText(context, getString(R.string.Toast_warning_same_name), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	@Override
	public void onSelectedChanged(int position, boolean isSelect) {
		items.get(position).setActive(isSelect);
		double tw = computeTotalWeight(items);
		showTotalWeight(tw);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "onCreate: khởi tạo fragment Search");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Log.d(LOG_TAG, "onCreateView: khởi tạo view fragment search");
		
		database = RebarDbHelper.getInstance(context);

		searchMode = AppSettings.getSearchOption();
		
		currentListName = resolveCurrentListName();

		AppSettings.getCurrentMember();
		
		View view = inflater.inflate(R.layout.fragment_bbs, container, false);

		bindViews(view);

		setupRecyclerView();
		setupAdapter();
		loadSpinner();
		setupSpinnerListener();

		setupClickListeners();
		setupActivityCallbacks();

		return view;
	}

	/**
	 * Refreshes listNames and returns the saved list name if it is still stored, otherwise the
	 * first name. It needs at least one stored list, because get(0) throws on an empty one.
	 */
	private String resolveCurrentListName() {
		Log.d(LOG_TAG, "GetCurrentListName: lấy tên danh sách hiện tại");
		listNames = database.getBbsNames();
		String name = AppSettings.getLastBbs();
		return (name != null && listNames.contains(name)) ? listNames.get(listNames.indexOf(name)) : listNames.get(0);
	}

	private void bindViews(View view) {
		selectListLayout = view.findViewById(R.id.lay_select_bbs);
		searchResultLayout = view.findViewById(R.id.lay_bbs_search_result);

		searchResultText = view.findViewById(R.id.tv_bbs_search_result);
		totalWeightText = view.findViewById(R.id.tv_rebar_total_weight_value);
		totalWeightUnit = view.findViewById(R.id.tv_rebar_total_weight_unit);

		recyclerView = view.findViewById(R.id.recyclerview_bbs);
		nameSpinner = view.findViewById(R.id.spn_bbs_name);

		newButton = view.findViewById(R.id.ibt_bbs_new);
		deleteButton = view.findViewById(R.id.ibt_bbs_del);
		addButton = view.findViewById(R.id.fab_bbs_add);
		copyButton = view.findViewById(R.id.btn_copy);
		toolsButton = view.findViewById(R.id.btn_bbs_tools);

		progressLayout = view.findViewById(R.id.layout_progress);
		progressText = view.findViewById(R.id.tv_progress_description);
	}

	private void setupRecyclerView() {
		Log.d(LOG_TAG, "init_recyclerview: thiết lập ban đầu cho recycle view");
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
	}

	private void setupAdapter() {
		items = new ArrayList<>();
		itemAdapter = new BbsAdapter(context, items, false, this);
		recyclerView.setAdapter(itemAdapter);
	}

	/**
	 * The adapter is built directly over listNames, so the spinner is rebuilt whenever listNames
	 * is replaced; if the current name is missing, the first entry is selected.
	 */
	private void loadSpinner() {
		Log.d(LOG_TAG, "LoadSpinner: Tải dữ liệu vào các spinner");
		nameAdapter = new ArrayAdapter<> (context, R.layout.spinner_item, listNames);
		nameAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		nameSpinner.setAdapter(nameAdapter);
		nameSpinner.setSelection(listNames.contains(currentListName)
				? listNames.indexOf(currentListName)
				: 0);
	}

	private void setupSpinnerListener() {
		nameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// A newly chosen list is saved as the last one and loaded whole, with no keyword,
				// and the activity is told which list is shown.
				currentListName = nameAdapter.getItem(position);
				AppSettings.setLastBbs(currentListName);
				startLoad(null);
                listener.selectList(currentListName);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	private void setupClickListeners() {
		newButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Creating, copying and renaming lists is license-gated; the chosen option returns
				// to onOptionChosen.
				if(LicenseState.isActive || LicenseState.isGooglePlayPurchase) {
					String title = getActivity().getString(R.string.Toast_select_new_bbs_option);
					String opt1 = getActivity().getString(R.string.Button_bbs_add_newly);
					String opt2 = getActivity().getString(R.string.Button_bbs_copy);
					String opt3 = getActivity().getString(R.string.Button_rename_bbs);
					NewListOptionDialog dialog = new NewListOptionDialog(context, title, opt1, opt2, opt3, BbsFragment.this);
					dialog.show();
				} else {
					listener.onPremiumRequired();
				}
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one list must remain; confirmation returns to onConfirm as
				// TAG_DELETE_LIST.
				if (listNames.size() > 1) {
					String message = getActivity().getString(R.string.Toast_confirm_delete);
					ConfirmDialog dialog = new ConfirmDialog(context, TAG_DELETE_LIST, message, -1, null, R.drawable.icon_delete, BbsFragment.this);
					dialog.showDialog();
				} else {
					Toast.makeText(context, getActivity().getString(R.string.Toast_atleast_one_project), Toast.LENGTH_SHORT).show();
				}
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LicenseState.isActive || LicenseState.isGooglePlayPurchase) {
					// CODE_NEW_ITEM with position -1 adds a new item, with the last used shape
					// preselected.
					RebarShapeDialog dialog = RebarShapeDialog.newInstance(CODE_NEW_ITEM, -1, AppSettings.getLastShape(), BbsFragment.this);
					dialog.show(((Activity_Main) context).getFragmentManager(), "DialogFragment_ReShape");
				} else {
					listener.onPremiumRequired();
				}
			}
		});

		toolsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tools menu's choice returns to onOptionSelected.
				new ExportOptionDialog(context, 200, BbsFragment.this).show();
			}
		});
	}

	/**
	 * The activity forwards its search view events here: typing or choosing a suggestion reloads
	 * filtered rows with the given mode, and collapsing clears the keyword and mode and reloads
	 * the whole list.
	 */
	private void setupActivityCallbacks() {
		((Activity_Main) context).setBbsSearchListener(new Activity_Main.BbsSearchListener() {

			@Override
			public void onSearchExpand() {
				setSearchMode(true);
			}

			@Override
			public void onSuggestionSelected(int mode, String text) {
				searchKeyword = text;
				searchMode = mode;
				startLoad(searchKeyword);
			}

			@Override
			public void onSearchCollapse() {
				searchMode = 0;
				searchKeyword = null;
				setSearchMode(false);
				startLoad(null);
			}

			@Override
			public void onSearchTextChange(int mode, String newText) {
				searchMode = mode;
				searchKeyword = newText;
				startLoad(searchKeyword);
			}
		});
	}

	/**
	 * While searching, list selection, adding and copying are hidden, so new items are not added
	 * to a filtered view.
	 */
	private void setSearchMode(boolean isSearching) {
		if (isSearching) {
			searchResultLayout.setVisibility(View.VISIBLE);
			selectListLayout.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			copyButton.setVisibility(View.GONE);
		} else {
			searchResultLayout.setVisibility(View.GONE);
			selectListLayout.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.VISIBLE);
			copyButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * An AsyncTask can run only once, so each save gets a new instance; an unfinished previous one
	 * is cancelled without interrupting it, which lets its background work finish but skips its
	 * onPostExecute.
	 */
	private void startSaveAs(String newName) {
		if(saveTask.getStatus() != AsyncTask.Status.FINISHED) {
			saveTask.cancel(false);
		}
		saveTask = new SaveAsTask();
		saveTask.execute(newName);
	}

	/**
	 * Counts the shown items whose module name equals name exactly; an unmatched name gives 0.
	 */
	private int countByName(String name) {
		int amount = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getModuleName().equals(name)) {
				amount++;
			}
		}
		return amount;
	}

	/**
	 * Returns the module quantity of the first shown item in that member, or 1 when none matches;
	 * a member with quantity 4 gives new items 4.
	 */
	private int findQuantityByName(String name) {
		for (RebarItem i : items) {
			if (i.getModuleName().equals(name)) {
				return i.getModuleQuantity();
			}
		}
		return 1;
	}

	/**
	 * Same rule as startSaveAs: a fresh task each time, and an older pending or running load is
	 * cancelled so that its onPostExecute cannot overwrite the newer result.
	 */
	private void startLoad(String query) {
		if(loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(false);
		}
		loadTask = new LoadItemsTask();
		loadTask.execute(query);
	}

	@Override
	public void onSelected(String type, int position, String value) {
		updateItemValue(position, TAG_DIAMETER, value);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(LOG_TAG, "onResume: Trở về Fragment Schedule");
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(LOG_TAG, "onDetach: Fragment Schedule được gỡ khỏi lên Activity");
		// Running tasks are cancelled, so their onPostExecute does not reach the detached fragment.
		loadTask.cancel(false);
		saveTask.cancel(false);
		listener = null;
		context = null;
	}

	/**
	 * Reads the rows on a background thread and computes the weight of their active items there;
	 * onPostExecute then refills the items field, refreshes the adapter and shows that weight.
	 */
	private class LoadItemsTask extends AsyncTask<String, Long, Integer> {

		/**
		 * Both fields belong to one task instance, so a cancelled older load cannot mix its rows
		 * or weight into a newer one.
		 */
		private double weight = 0;
		private final ArrayList<RebarItem> loaded = new ArrayList<>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressLayout.setVisibility(View.VISIBLE);
			progressText.setText(getString(R.string.Status_reloading_data));
		}
		
		@Override
		protected Integer doInBackground(String... args) {
			
			Log.d(LOG_TAG, "doInBackground: chạy ngầm load vật tư theo từ khóa : " + args[0]);
			
			String text = args[0];
			
			// The rows are read into loaded here; onPostExecute refills items in place on the main
			// thread, so the field keeps the list object handed to BbsAdapter and the RecyclerView
			// never sees it change between a layout and its notify.
			
			if (text == null) {
				loaded.addAll(database.readBbsByName(currentListName));
			} else {
				loaded.addAll(database.filterBbs(currentListName, searchMode, text));
			}
			
			weight = computeTotalWeight(loaded);
			
			return loaded.size();
		}
		
		@Override
		protected void onProgressUpdate(Long... progress) {
			super.onProgressUpdate(progress);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressLayout.setVisibility(View.GONE);
			items.clear();
			items.addAll(loaded);
			if (itemAdapter != null) itemAdapter.notifyDataSetChanged();
			// An empty or null keyword shows the no-keyword label; otherwise the label shows the
			// row count and the keyword.
			if (searchKeyword == null || searchKeyword.isEmpty()) {
				searchResultText.setText(getString(R.string.Label_search_no_keyword));
			} else {
				searchResultText.setText(getString(R.string.Label_search_result, items.size(), searchKeyword));
			}
			showTotalWeight(weight);
		}
	}
	
	/**
	 * Copies every row of the current list under a new list name on a background thread and then
	 * selects the copy.
	 */
	private class SaveAsTask extends AsyncTask<String, Integer, Integer> {

		/**
		 * Captured on the main thread before the copy starts, so switching lists during the copy
		 * does not change the source.
		 */
		private String source; // The list shown when the copy started

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressLayout.setVisibility(View.VISIBLE);
			progressText.setText(getString(R.string.Status_save_as_list));
			source = currentListName;
		}
		
		@Override
		protected Integer doInBackground(String... args) {
			
			Log.d(LOG_TAG, "doInBackground: chạy ngầm save as 1 BBS tên : " + args[0]);
			
			String newName = args[0];
			
			int result = 0;
			
			// The rows are read again, so the shown items stay the main thread's; each copy gets
			// the new label and its new row id, and the spinner then loads the new list.
			for (RebarItem item : database.readBbsByName(source)) {
				item.setBbsName(newName);
				long rowId = database.insertBbsItem(item);
				result++;
				item.setId((int) rowId);
				publishProgress(result);
			}
			// Saving the new name here lets resolveCurrentListName in onPostExecute pick the copy.
			AppSettings.setLastBbs(newName);

			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// A count already posted may arrive after the fragment has left, so the string comes
			// from the view.
			progressText.setText(progressText.getResources().getString(R.string.Status_has_copied, progress[0]));
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressLayout.setVisibility(View.GONE);
			// The list names and the current name are read again here, on the main thread.
			currentListName = resolveCurrentListName();
			// With no rows copied, the spinner is not rebuilt.
			if (result > 0) {
				loadSpinner();
			}
		}
	}
}
