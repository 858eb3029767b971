/*
 * Shows a dialog that pages through intro screens built from three parallel resource-id arrays,
 * with tab indicators tied to the pager. onCreateView binds the views and loads the pages and
 * adapter before it links the tabs, the page listener and the buttons, because those all read the
 * pager's adapter or introPages. currentPage is shared by swipes and the next button, and both
 * paths call updateNextButton so the label switches to the start text on the last page. Next
 * advances one page, or dismisses the dialog on the last page.
 */
package app.account;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.database.RebarTables;
import app.model.IntroPage;
import app.ui.adapter.IntroPagerAdapter;

import java.util.ArrayList;

import vn.rensaza.rensaza_rebarmaster.R;

// DialogFragment hiển thị các trang giới thiệu
public class IntroDialogFragment extends DialogFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Button nextButton;
    private TextView skipButton;
    /**
     * Starts at 0, matching the pager's first item, and is kept in step by both the page listener
     * and the next button.
     */
    private int currentPage;
    private ArrayList<IntroPage> introPages;

    public static IntroDialogFragment newInstance(){
        return new IntroDialogFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the app theme to the dialog instead of a default dialog theme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DialogFragment_Intro", "onCreateView: Khởi tạo view DialogFragment_Intro");
        View rootView = inflater.inflate(R.layout.dialogfragment_intro, container, false);
        bindViews(rootView);
        loadIntroPages();
        // Must follow loadIntroPages, since the tabs are built from the adapter already set on the
        // pager.
        tabLayout.setupWithViewPager(viewPager);
        addPageChangeListener();
        setupClickListeners();
        return rootView;
    }

    // Hàm thêm lắng nghe sự thay đổi của view pager
    private void addPageChangeListener(){
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateNextButton(currentPage);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    // Hàm cập nhật chữ của nút tiếp theo theo trang hiện tại
    private void updateNextButton(int position){
        // With 3 pages, positions 0 and 1 get the next label and position 2 gets the start label.
        if (position < introPages.size() - 1){
            setNextButtonText(false);
        } else {
            setNextButtonText(true);
        }
    }
    private void bindViews(View rootView){
        viewPager = rootView.findViewById(R.id.vp_intro);
        tabLayout = rootView.findViewById(R.id.tablay_intro);
        nextButton = rootView.findViewById(R.id.btn_intro_next);
        skipButton = rootView.findViewById(R.id.tv_intro_skip);
    }
    private void setNextButtonText(boolean isLastPage) {
        if (isLastPage) {
            nextButton.setText(getResources().getString(R.string.Button_start));
        } else {
            nextButton.setText(getResources().getString(R.string.Button_next));
        }

    }
    private void loadIntroPages() {
        Log.d("DialogFragment_Intro", "LoadViewPager_Intro: load dữ liệu lên viewpager intro");
        int[] titleIds = RebarTables.getIntroTextTitle();
        int[] descIds = RebarTables.getIntroTextDes();
        int[] logoIds = RebarTables.getIntroLogo();
        introPages  = new ArrayList<>();
        // The loop is bounded by the title array, so the description and logo arrays must be at
        // least as long or indexing throws; an empty title array yields no pages.
        for (int i = 0; i < titleIds.length; i++) {
            String title = getResources().getString(titleIds[i]);
            String desc = getResources().getString(descIds[i]);
            introPages.add(new IntroPage(title, desc, logoIds[i]));
        }
        IntroPagerAdapter pagerAdapter = new IntroPagerAdapter(getActivity(), introPages);
        viewPager.setAdapter(pagerAdapter);
    }

    private void setupClickListeners(){
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With 3 pages, a click on page 1 moves to page 2 and relabels the button, and a
                // click on page 2 closes the dialog.
                if (currentPage < introPages.size() - 1) {
                    currentPage++;
                    viewPager.setCurrentItem(currentPage);
                    updateNextButton(currentPage);
                } else {
                    // Nếu đây là trang cuối cùng, người dùng bấm nút Bắt đầu
                    // Thoát khỏi màn hình intro
                    dismiss();
                }
            }
        });

        // Skip closes the dialog from any page without stepping through the rest.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Thoát khỏi màn hình intro
                dismiss();
            }
        });
    }
}
