package vn.rensaza.rensaza_rebarmaster.Activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.ui.adapter.SuggestionCursorAdapter;
import app.billing.BillingClientHolder;
import app.billing.BillingHelper;
import app.billing.LicenseState;
import app.database.AppSettings;
import app.database.RebarDbHelper;
import app.database.RebarTables;
import app.database.SyncDataManager;
import app.dialog.ExperienceDialog;
import app.dialog.LicenseDialog;
import app.dialog.SyncConfirmDialog;
import app.account.AccountFragment;
import app.account.BbsFragment;
import app.account.MemberFragment;
import app.account.PurchaseDialogFragment;
import app.account.SourceFragment;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Utils.AppUtils;
import vn.rensaza.rensaza_rebarmaster.Utils.UserManager;

import java.util.List;

public class Activity_Main extends AppCompatActivity implements
        MemberFragment.Listener,
        AccountFragment.AccountListener,
        BbsFragment.BbsFragmentListener,
        SourceFragment.OnBlockedListener,
        SuggestionCursorAdapter.SuggestionListener,
        LicenseDialog.OnLicenseListener,
        BillingClientHolder{

    //Lang nghe su kien tim kiem cho tab BBS
    public interface BbsSearchListener {
        //Khi mo o tim kiem
        void onSearchExpand();
        //Khi dong o tim kiem
        void onSearchCollapse();
        //Khi noi dung tim kiem thay doi
        void onSearchTextChange(int searchType, String newText);
        //Khi chon 1 suggestion
        void onSuggestionSelected(int searchType, String selected);
    }

    //Khai bao su kien de lang nghe cau lenh viec search project o fragment display
    public interface ProjectSearchListener {
        void onSearchExpand();
        void onSearchCollapse();
        void onSearchTextChange(String newText);
    }

    private static final String TAG = "Activity_Main";

    //Dinh nghia cac DialogFragment can goi su dung khi phat sinh cac su kien
    private PurchaseDialogFragment purchaseDialog;

    /**
     * Set by the BBS tab through setBbsSearchListener. It is null until then and cleared in
     * onDestroy.
     */
    private BbsSearchListener bbsSearchListener;

    /**
     * Set by the project tab through setProjectSearchListener, and null until then.
     */
    private ProjectSearchListener projectSearchListener;

    //Dinh nghia cac doi tuong phuc vu 4 tab trong man hinh chinh
    private MemberFragment projectFragment;
    private BbsFragment bbsFragment;
    private SourceFragment storeFragment;
    private AccountFragment accountFragment;

    //khoi tao helper xu ly CSDL
    private RebarDbHelper dataHelper;

    //khoi tao helper xu ly dong bo CSDL
    private SyncDataManager syncHelper;

    //khoi tao helper quan ly viec nang cap || kiem tra ban quyen ung dung
    private UserManager licenseHelper;

    //quan ly in app purchase
    private BillingHelper billingHelper;

    //Nhap cac views vao class
    private View titleLayout, syncWaitLayout;
    private ImageView syncButton;
    private TextView titleView, syncWaitText;
    private MenuItem searchMenuItem, categoryMenuItem;
    private SearchView searchView;
    private BottomNavigationView bottomNav;

    //Cap nhap suggestion cho viec tim kiem
    private SuggestionCursorAdapter suggestionAdapter;

    //nhung bien phuc vu cho quan ly cac danh sach du lieu
    private int currentTab, searchType;
    /**
     * currentBbs can stay null when no BBS exists, and suggestion updates skip a null name.
     */
    private String currentBbs, currentCategory;

    //Nhung bien phuc vu cho quan ly viec dong bo
    private boolean syncing = false;

    /**
     * While syncing is true, back presses and tab switches are refused.
     */
    @Override
    public void setLoading(boolean isLoading) {
        this.syncing = isLoading;
    }

    /**
     * Same flag as setLoading, but when loading ends the experience prompt may be shown, with a
     * 25 percent chance.
     */
    @Override
    public void setLoadingWithPrompt(boolean isLoading) {
        this.syncing = isLoading;
        if (!isLoading) {
            showExperiencePrompt(25);
        }
    }

    /**
     * Order matters here: syncing is cleared before the tab is selected, because the navigation
     * listener refuses tab changes while syncing is true. Dropping bbsFragment makes the listener
     * build a fresh BbsFragment, but only if the BBS tab is not already current and the search
     * field is collapsed. Otherwise the listener does not attach it.
     */
    @Override
    public void setExported(boolean exported) {
        if (exported) {
            syncing = false;
            this.bbsFragment = null;
            bottomNav.setSelectedItemId(R.id.item_bbs);
        }
    }

    //Thiet lap su kien lang nghe tim kiem cho tab BBS
    public void setBbsSearchListener(BbsSearchListener listener) {
        this.bbsSearchListener = listener;
    }

    //Thiet lap su kien lang nghe tim kiem cho tab Project
    public void setProjectSearchListener(ProjectSearchListener listener) {
        this.projectSearchListener = listener;
    }

    //Ve giao dien chinh
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: khởi tạo Main Activity");

        // The helper must exist before loadDefaultLists, which reads the BBS and category names
        // from it.
        if (dataHelper == null) {
            dataHelper = RebarDbHelper.getInstance(this);
        }

        // A notification tap or a restore may start this screen first in a new process, before
        // Activity_Manager has set these up.
        AppSettings.initialize(getApplicationContext());
        RebarTables.setContext(getApplicationContext());

        //Nhap muc dinh cho searchType
        searchType = AppSettings.getSearchOption();

        //thiet lap du lieu mac dinh
        loadDefaultLists();

        // Views are found only after this call, so initViews must come before the bottom-nav,
        // title and sync-button setup. The suggestion adapter must exist before
        // onCreateOptionsMenu hands it to the SearchView.
        setContentView(R.layout.activity_main);

        //Nhap cac doi tuong views
        initViews();

        //Thiet lap suggestion
        setupSuggestionAdapter();

        //Thiet lap toolbar
        setupToolbar();

        //Thiet lap so thu tu khung cho fragment
        setupBottomNav();

        //Thiet lap su kien bat dau
        showProjectList();

        //Thiet lap phuong thuc cho nut sync
        setupSyncButton();
    }

    //Xac dinh menu options
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu: Tạo menu toolbar");
        getMenuInflater().inflate(R.menu.menu_options, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);


        //Xac dinh 2 search item
        searchMenuItem = menu.findItem(R.id.action_search);
        categoryMenuItem = menu.findItem(R.id.action_cat);

        //Kiem tra tinh trang checked cho search menu items
        checkSearchMenuItem(menu);

        if (searchMenuItem != null) {
            //Xac dinh app bar
            searchView = (SearchView) searchMenuItem.getActionView();

            if (searchView != null) {
                //Set searchView
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                // Keeps the field expanded rather than collapsed to an icon when the action view
                // opens.
                searchView.setIconified(false);
                searchView.setQueryHint(getResources().getString(R.string.hint_member));
                searchView.setQueryRefinementEnabled(true);
                //quan ly khi search thay doi chuoi
                //Khoi tao noi chua suggestionAdapter
                suggestionAdapter.changeCursor(null);
                searchView.setSuggestionsAdapter(suggestionAdapter);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Returning false leaves submission to SearchView, which uses the
                        // searchable configuration set above.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Only tabs 0 and 1 receive typed text, because Store and Account hide the
                        // search item. The fragment must have registered its listener through the
                        // matching setter before the user types.
                        switch (currentTab) {
                            case 0:  //Project
                                projectSearchListener.onSearchTextChange(newText);
                                break;
                            case 1: //Schedule
                                bbsSearchListener.onSearchTextChange(searchType, newText);
                                break;
                        }
                        // Returning false lets SearchView keep its default behaviour of showing
                        // suggestions from the adapter.
                        return false;
                    }
                });

            }

            //Thiet lap su kien khi an va hien search field
            searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                // Both callbacks return true so the field can always expand and collapse. The
                // listener is only called when the fragment for the current tab has been created.
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    switch (currentTab) {
                        case 0:  //Project
                            if (projectFragment != null) {
                                projectSearchListener.onSearchCollapse();
                            }
                            break;
                        case 1: //Schedule
                            if (bbsFragment != null) {
                                bbsSearchListener.onSearchCollapse();
                            }
                            break;
                    }
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    switch (currentTab) {
                        case 0:  //Project
                            if (projectFragment != null) {
                                projectSearchListener.onSearchExpand();
                            }
                            break;
                        case 1: //Schedule
                            if (bbsFragment != null) {
                                bbsSearchListener.onSearchExpand();
                            }
                            break;
                    }
                    return true;
                }
            });
        }

        return true;
    }

    //Activity API
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: Hủy Activity Main");
        // The BBS listener reference is dropped, and billing is released before the activity is
        // torn down.
        bbsSearchListener = null;
        if (billingHelper != null) {
            billingHelper.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: Tạm dừng Activity Main");
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //Thong bao thong tin ban quyen san sang
        checkPurchaseStatus();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: khi resume Activity Main");
        super.onResume();
        // This also runs after onStart, so each return to the foreground builds a new
        // BillingHelper and replaces the field.
        checkPurchaseStatus();
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search modes apply only on the BBS tab, and an already checked mode is ignored. Mode 1
        // is member, 2 is bar and 3 is dia. The choice is saved, and the hint and suggestions
        // follow it.
        if (currentTab == 1) {
            if (!item.isChecked()) {
                item.setChecked(true);
                switch (item.getItemId()) {
                    case R.id.item_search_member:
                        searchType = 1;
                        break;
                    case R.id.item_search_bar:
                        searchType = 2;
                        break;
                    case R.id.item_search_dia:
                        searchType = 3;
                        break;
                }
                searchView.setQueryHint(RebarTables.getSearchString(searchType));
                AppSettings.setSearchOption(searchType);
                updateSuggestionForSearch(currentBbs);
            }
        }
        // Always returns false, so the menu selection is not reported as consumed.
        return false;
    }

//Cac void override interface
    @Override
    public void onAttachFragment(Fragment newFragment) {
        super.onAttachFragment(newFragment);
    }

    //Interface lang nghe bbs, project duoc chon de suggest
    @Override
    public void selectList(String newList) {
        // Stores the chosen BBS, and refreshes suggestions only when the BBS tab is current.
        Log.d(TAG, "onFragmentBBS_BBSSelected: callback từ Schedule là chọn lại dự án : " + newList);
        this.currentBbs = newList;
        //Bo sung thong tin moi vao adapter
        updateSuggestionForSearch(currentBbs);
    }

    //Interface lang nghe su kien bbs, project thay du lieu de thong bao den fragmentListener dieu chinh suggestinon
    @Override
    public void notifyListChanged(String newList) {
        Log.d(TAG, "onFragmentBBS_DataUpdated: callback từ Schedule là thay đổi dữ liệu do thêm, xóa, sửa!");
        this.currentBbs = newList;
        updateSuggestionForSearch(currentBbs);
    }

    @Override
    public void showUpgrade() {
        showOptionsDialog();
    }

    @Override
    public void onBackPressed() {
        // Back is blocked while a sync or load is running, so the work is not left halfway.
        if (syncing) {
            Toast.makeText(this, getResources().getString(R.string.Toast_warning_something_running), Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBlocked() {
        showOptionsDialog();
    }

    //Interface from Source fragment

    @Override
    public void onPremiumRequired() {
        showOptionsDialog();
    }

    //Thiet lap su kien khi click vao suggestion
    @Override
    public void onSuggestionClick(int position) {
        Log.d(TAG, "onItemClick: Chọn vào 1 item trong suggestion");

        //Khai bao de lay du lieu
        Cursor cursor = suggestionAdapter.getCursor();
        //Dua cursor toi vi tri da chon
        cursor.moveToPosition(position);
        String selected = cursor.getString(cursor.getColumnIndex("suggest_text_1"));
        //Chuyen cho lang nghe back data
        bbsSearchListener.onSuggestionSelected(searchType, selected);
        //Thay doi text dang hien thi
        searchView.setQuery(selected, false);
    }

//Cac void co dan
    private void initViews() {
        bottomNav = findViewById(R.id.bot_nav);
        titleLayout = findViewById(R.id.lay_title);
        syncButton = findViewById(R.id.iv_sync);
        titleView = findViewById(R.id.tv_title);
        syncWaitLayout = findViewById(R.id.lay_sync_waiting);
        syncWaitText = findViewById(R.id.tv_sync_wait);
    }

    //Thiet lap du lieu cho suggestion adapter
    private void setupSuggestionAdapter() {
        suggestionAdapter = new SuggestionCursorAdapter(
                this,
                null,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER
        );
        suggestionAdapter.setListener(this);
    }

    //Thiet lap toolbar lam action bar
    private void setupToolbar() {
        Log.d(TAG, "setupToolbar: Thiết lập Toolbar");
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    //Kiem tra du lieu cap nhat
    private void checkPurchaseStatus() {
        Log.d(TAG, "checkPurchaseStatus: kiểm tra mua hàng");
        //Khoi chay in app purchase module

        LicenseState state = new LicenseState(this);
        // The UserManager is created once and reused, while LicenseState is rebuilt on every
        // check.
        if (licenseHelper == null) {
            licenseHelper = new UserManager(this);
        }
        licenseHelper.checkLicense(AppSettings.getCachedText(), state.getLicenseData());
        //Nhap cac gia tri ban quyen
        billingHelper = new BillingHelper(
                this,
                state.getBillingConfig()
        );
    }

    //Show purchase
    private void showPurchaseDialog() {
        // One dialog instance is reused, and it is shown only when not already visible.
        if (purchaseDialog == null) {
            purchaseDialog = new PurchaseDialogFragment();
        }
        if (!isPurchaseDialogVisible()) {
            purchaseDialog.show(getFragmentManager(),"DialogFragment_Purchase");
            // Billing is passed to the dialog only when the connection state is above -1.
            // Otherwise attachPurchaseListener can deliver it later.
            if (billingHelper != null && billingHelper.getConnectionState() > -1) {
                purchaseDialog.onBillingReady(this);
            }
        }
    }

    //Kiểm tra trạng thái search của menu search
    private void checkSearchMenuItem(Menu menu) {
        MenuItem modeItem;
        // Only searchType values 1 to 3 map to a menu item. Any other value leaves every mode
        // unchecked.
        switch(searchType) {
            case 1:
                modeItem = menu.findItem(R.id.item_search_member);
                break;
            case 2:
                modeItem = menu.findItem(R.id.item_search_bar);
                break;
            case 3:
                modeItem = menu.findItem(R.id.item_search_dia);
                break;
            default:
                modeItem = null;
                break;
        }
        if (modeItem != null && !modeItem.isChecked()) {
            //Check cái search mode hiện tại
            modeItem.setChecked(true);
        }
    }

    //Cap nhap noi dung suggest dung de tra ve trang thai ban dau cua noi dung suggest
    private void loadDefaultLists() {
        Log.d(TAG, "SetupAllCurrentLists: thiết lập các danh sách dữ liệu mặc định cho các Fragment");
        //Khoi tao setting rieng
        AppSettings.initialize(getApplicationContext());
        currentBbs = AppSettings.getLastBbs();
        currentCategory = AppSettings.getCurrentCategory();
        //Neu lan khoi tao rong
        if (currentBbs == null) {
            //Kiem tra neu co du lieu trong bang project
            List<String> lists = dataHelper.getBbsNames();
            if (!lists.isEmpty()) {
                currentBbs= lists.get(0);
                AppSettings.setLastBbs(currentBbs);
            }
        }
        //Neu lan khoi tao rong
        if (currentCategory == null) {
            //Kiem tra neu co du lieu trong bang project
            List<String> lists = dataHelper.getTemplateGroups();
            if (!lists.isEmpty()) {
                currentCategory = lists.get(0);
                AppSettings.setCurrentCategory(currentCategory);
            }
        }
    }

    //cap nhap logic phuc vu cho phan tim kiem
    private void switchFragment(Fragment newFragment, boolean popBack) {
        //Khai bao transaction
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();

        //Hieu ung chuyen fragment
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        if (popBack) {
            //tuc la bo het fragment di de tro ve trang main
            this.getSupportFragmentManager().popBackStack();
        }

        transaction.replace(R.id.layout_content, newFragment);

        //Them vao backstack; the start screen's own fragment is not, so back leaves the screen
        if (!popBack) transaction.addToBackStack(null);
        transaction.commit();
    }

    private void updateSuggestionForSearch(String projectName) {
        Log.d(TAG, "UpdateSuggestionForSearch: cập nhật đề xuất tìm kiếm cho dự án : " + projectName);
        // Runs only on the BBS tab with a non-null name. Otherwise the adapter keeps its previous
        // cursor.
        if (currentTab == 1 && projectName != null) {
            Cursor dropdownList = dataHelper.getSuggestionCursor(projectName, searchType);
            //Dua du lieu dang suggestionSchedule vao adapter
            suggestionAdapter.setSuggestionType(searchType);
            suggestionAdapter.changeCursor(dropdownList);
            suggestionAdapter.notifyDataSetChanged();
        }
    }

    //Toggle visiblity giua layout title va layout sync
    private void showSyncProgress(boolean show) {
        // Exactly one of the title and the wait layout is visible at a time.
        if (show) {
            titleLayout.setVisibility(View.GONE);
            syncWaitLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            syncWaitLayout.setVisibility(View.GONE);
        }
    }

    //Hien thi dialog sync retry
    private void showRetryDialog(int updateCount) {
        // A retry needs the manager from an earlier startSync. Progress is shown before retrying
        // so the wait layout is visible.
        new SyncConfirmDialog(this, updateCount, () -> {
            if (syncHelper != null) {
                showSyncProgress(true);
                syncHelper.startApply();
            }
        }).show();
    }

    private void startSync() {
        showSyncProgress(true);
        // A new manager is built for every sync and kept so a retry can reuse it. Every outcome
        // below hides the progress layout again.
        syncHelper = new SyncDataManager(this, syncWaitLayout, syncWaitText);
        syncHelper.startSync(1, new SyncDataManager.SyncListener() {
            @Override
            public void onSyncComplete() {
                showSyncProgress(false);
                Toast.makeText(Activity_Main.this, getResources().getString(R.string.Toast_syncing_complete), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChangesCounted(int updateCount) {
                showSyncProgress(false);
                showRetryDialog(updateCount);
            }

            @Override
            public void onSyncFailed() {
                showSyncProgress(false);
                Toast.makeText(Activity_Main.this, getResources().getString(R.string.Toast_syncing_uncomplete), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //void cau hinh bottomnav
    //Thuc hien co che chuyen fragment
    private void setupBottomNav() {
        Log.d(TAG, "setupBotNav: thiết lập BottomNavigation!");
        // Returning false keeps the previous tab highlighted, so a tap is refused while the search
        // field is expanded or a sync is running. Tapping the tab that is already current attaches
        // nothing, but menu visibility and suggestions are still refreshed below.
        bottomNav.setOnNavigationItemSelectedListener(item -> {
            if (searchMenuItem.isActionViewExpanded()) {
                return false;
            }
            if (syncing) {
                Toast.makeText(this, getResources().getString(R.string.Toast_running_please_wait), Toast.LENGTH_SHORT).show();
                return false;
            }
            //Bat dau thuc hien commit fragment
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();

            //Lua chon giao dien thay the
            switch (item.getItemId()) {
                case R.id.item_project:
                    if (currentTab != 0) {
                        if (projectFragment == null) {
                            projectFragment = new MemberFragment();
                        }
                        transaction.replace(R.id.layout_content, projectFragment);
                        transaction.commit();
                        titleView.setText(this.getResources().getString(R.string.Title_Project));
                        currentTab = 0;
                    }
                    break;
                case R.id.item_bbs:
                    if (currentTab != 1) {
                        if (bbsFragment == null) {
                            bbsFragment = new BbsFragment();
                        }
                        transaction.replace(R.id.layout_content, bbsFragment);
                        transaction.commit();
                        titleView.setText(this.getResources().getString(R.string.Title_BBS));
                        currentTab = 1;
                    }
                    break;
                case R.id.item_source:
                    if (currentTab != 2) {
                        if (storeFragment == null) {
                            storeFragment = new SourceFragment();
                        }
                        transaction.replace(R.id.layout_content, storeFragment);
                        transaction.commit();
                        titleView.setText(this.getResources().getString(R.string.Title_Store));
                        currentTab = 2;
                    }
                    break;
                case R.id.item_account:
                    if (currentTab != 3) {
                        if (accountFragment == null) {
                            accountFragment = new AccountFragment();
                        }
                        transaction.replace(R.id.layout_content, accountFragment);
                        transaction.commit();
                        titleView.setText(this.getResources().getString(R.string.Title_Account));
                        currentTab = 3;
                    }
                    break;
            }

            updateMenuVisibility(currentTab);

            //Kiem tra neu chuyen tab khac thi thong bao, ghi chu
            refreshSuggestions(currentTab, searchType);

            //thu lai noi dung
            return true;
        });
    }

    //Cap nhat noi dung hien thi trong search fragment
    private void refreshSuggestions(int fragmentIndex, int type) {
        // Tabs other than BBS get a null cursor, which empties the suggestion list.
        Cursor cursor = null;
        switch (fragmentIndex) {
            case 0:  //Project
                searchView.setQueryHint(this.getResources().getString(R.string.hint_member));
                break;
            case 1: //Schedule
                searchView.setQueryHint(RebarTables.getSearchString(type));
                cursor = dataHelper.getSuggestionCursor(currentBbs, type);

                break;
        }

        suggestionAdapter.changeCursor(cursor);
        suggestionAdapter.notifyDataSetChanged();
    }

    /**
     * Both expandable items are collapsed before visibility changes, so a search field never stays
     * open on a tab that hides it. Store and Account hide search and return early. Project and BBS
     * fall through to show it, and the category item is shown only on BBS.
     */
    private void updateMenuVisibility(int fragmentIndex) {
        //Ngung search neu khong phai
        if (searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
        if (categoryMenuItem.isActionViewExpanded()) {
            categoryMenuItem.collapseActionView();
        }
        switch (fragmentIndex) {
            case 0:  //Project
                categoryMenuItem.setVisible(false);
                break;
            case 1: //Schedule
                categoryMenuItem.setVisible(true);
                break;
            case 2: //Store
                categoryMenuItem.setVisible(false);
                searchMenuItem.setVisible(false);
                return;
            case 3:  //Account
                categoryMenuItem.setVisible(false);
                searchMenuItem.setVisible(false);
                return;
        }

        //Hien thi search
        searchMenuItem.setVisible(true);
    }

    //Hien thi hop thoai lua chon khi du dieu kien
    private void showExperiencePrompt(final int chancePercent) {
        // The prompt appears only while the app is not rated, and then only chancePercent percent
        // of the time. Choice 0 opens the purchase dialog. Choice 1 opens rating and marks the
        // app rated, so the prompt stops. Choice 3 opens feedback without marking it, so the
        // prompt can return. Other values do nothing.
        if (!AppSettings.isRated() && AppUtils.randomChance(chancePercent)) {
            new ExperienceDialog(this, (choice) -> {
                if (choice != 0) {
                    switch (choice) {
                        case 3:
                            AppUtils.openFacebookPage(this);
                            break;
                        case 1:
                            AppUtils.openPlayStore(this);
                            AppSettings.setRated(true);
                            break;
                    }
                } else {
                    showPurchaseDialog();
                }
            }).show();
        }
    }

    private void showProjectList() {
        //Khoi tao va hien thi projectFragment
        currentTab = 0;
        if (projectFragment == null) {
            projectFragment = new MemberFragment();
        }
        switchFragment(projectFragment, true);
        titleView.setText(this.getResources().getString(R.string.Title_Project));
    }

    private void setupSyncButton() {
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(Activity_Main.this)) {
                    if (!syncing) {
                        startSync();
                    } else {
                        Toast.makeText(Activity_Main.this, getResources().getString(R.string.Toast_running_please_wait), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Activity_Main.this, getResources().getString(R.string.Toast_network_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //Hien thi hop thoai ban quyen
    private void showOptionsDialog() {
        LicenseDialog dialog = new LicenseDialog(this, this);
        dialog.show();
    }

    @Override
    public void onPayRequested() {
        showPurchaseDialog();
    }

    @Override
    public void onSignOut() {
        if (licenseHelper == null) {
            licenseHelper = new UserManager(this);
        }

        licenseHelper.signOut();

        // Leaves for Activity_Manager only if sign-out actually left no user signed in. Otherwise
        // the screen stays.
        if (!licenseHelper.isLoggedIn()) {
            Intent intentLog = new Intent(this, Activity_Manager.class);
            startActivity(intentLog);
            finish();
        }
    }

    @Override
    public void onPurchaseClicked() {
        Log.d(TAG, "onFragmentAccount_PurchaseClick: khi click vào nút mua ứng dụng trên Setting");
        // Same flow as showPurchaseDialog but under a different tag. Visibility is checked on the
        // instance, not by tag.
        if (purchaseDialog == null) {
            purchaseDialog = new PurchaseDialogFragment();
        }
        if (!isPurchaseDialogVisible()) {
            Log.d(TAG, "onFragmentAccount_PurchaseClick: Show dialog trình bày món hàng");
            purchaseDialog.show(getFragmentManager(), "dialog_purchase");
            if (billingHelper != null && billingHelper.getConnectionState() > -1) {
                purchaseDialog.onBillingReady(this);
            }
        }
    }

    /**
     * False when the dialog was never created or is not on screen.
     */
    public boolean isPurchaseDialogVisible() {
        return purchaseDialog != null && purchaseDialog.isVisible();
    }

    /**
     * Hands billing readiness to the dialog whenever it exists, visible or not.
     */
    public void attachPurchaseListener() {
        if (purchaseDialog != null) {
            purchaseDialog.onBillingReady(this);
        }
    }

    /**
     * Null until checkPurchaseStatus has run in onStart.
     */
    @Override
    public BillingHelper getBillingHelper() {
        return billingHelper;
    }
}
