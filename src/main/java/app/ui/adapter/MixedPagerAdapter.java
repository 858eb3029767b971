/*
 * Builds read-only ViewPager pages from a list of mixed model objects. instantiateItem picks a
 * layout and holder by the runtime class of the item at the position and binds it without
 * listeners. It adds the resulting view to the container and returns that view as the page key, so
 * isViewFromObject compares by identity and destroyItem removes it. Numbered page types get a row
 * number recomputed on every call from the items before them, so pages created in any order get
 * the same numbers.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.model.CostItem;
import app.model.ItemRecord;
import app.model.ItemSpec;
import app.model.ItemSummary;
import app.model.ProjectItem;
import app.model.RebarItem;

import java.util.ArrayList;

import vn.rensaza.rensaza_rebarmaster.R;

//PagerAdapter đảm nhiệm quản lý và trình bày dữ liệu theo từng loại nội dung
public class MixedPagerAdapter extends PagerAdapter {
    /**
     * Entries may be of any type; null entries and types matching no branch produce no page.
     */
    private ArrayList<Object> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * The row number shared by every numbered page type. Each page counts it up from the pages
     * before its position, so ItemSummary pages never advance it.
     */
    private int itemNumber = 0;

    public MixedPagerAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
        // Created once here and reused for every page.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        Object item = items.get(position);
        // Reset and recounted on each call because the pager may create pages in any order. For
        // example, with items [RebarItem, ItemSummary, CostItem] at position 2, the loop counts
        // only the RebarItem, giving 1, and the CostItem branch adds 1, so the page shows row 2.
        itemNumber = 0;
        for (int i = 0; i < position; i++) {
            // The loop skips only null and ItemSummary entries, so an item of a type no branch
            // handles still advances the number of later pages.
            if (items.get(i) != null && !(items.get(i) instanceof ItemSummary)) itemNumber += 1;
        }

        //RebarItem
        if (item instanceof RebarItem) {
            RebarItem material;
            View itemView = inflater.inflate(R.layout.itemlayout_bbs, container, false);
            BbsViewHolder bbsViewHolder;
            material = new RebarItem();
            try {
                material = (RebarItem) items.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (material != null) {
                itemNumber += 1;
                // Pager pages are read-only. With editable false and a null listener, no click
                // handler that would call the listener is installed. The item's shape code picks the
                // shape layout.
                bbsViewHolder = new BbsViewHolder(context, itemView, material.getShapeCode(), false, null);
                // Passing true opens the totals section on every rebar page.
                bbsViewHolder.bind(material, itemNumber, true);
                view = bbsViewHolder.getItemView();
            }
        } else if (item instanceof ItemSummary) {
            ItemSummary summary;
            View itemView = inflater.inflate(R.layout.itemlayout_singleline_content, container, false);
            LabelTextViewHolder labelTextViewHolder;
            summary = new ItemSummary();
            try {
                summary = (ItemSummary) items.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (summary != null) {
                // Summary pages are bound without a number and do not increment itemNumber.
                labelTextViewHolder = new LabelTextViewHolder(context, itemView, false, null);
                labelTextViewHolder.bind(summary);
                view = labelTextViewHolder.getRootView();
            }
        } else if (item instanceof ProjectItem) {
            ProjectItem demand;
            View itemView = inflater.inflate(R.layout.itemlayout_demand, container, false);
            RebarDemandViewHolder demandViewHolder;
            demand = new ProjectItem();
            try {
                demand = (ProjectItem) items.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (demand != null) {
                itemNumber += 1;
                demandViewHolder = new RebarDemandViewHolder(context, itemView, false, null);
                demandViewHolder.bind(demand, itemNumber);
                view = demandViewHolder.getRootView();
            }
        } else if (item instanceof CostItem) {
            CostItem cut;
            View itemView = inflater.inflate(R.layout.itemlayout_cut_result, container, false);
            CutResultViewHolder cutResultViewHolder;
            cut = new CostItem();
            try {
                cut = (CostItem) items.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cut != null) {
                itemNumber += 1;
                // This holder takes no listener argument, only the context, the view and the false
                // flag.
                cutResultViewHolder = new CutResultViewHolder(context, itemView, false);
                cutResultViewHolder.bind(cut, itemNumber);
                view = cutResultViewHolder.getRootView();
            }
        } else if (item instanceof ItemRecord) {
            ItemRecord material;
            View itemView = inflater.inflate(R.layout.itemlayout_source, container, false);
            StoreViewHolder storeViewHolder;
            material = new ItemRecord();
            try {
                material = (ItemRecord) items.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (material != null) {
                itemNumber += 1;
                storeViewHolder = new StoreViewHolder(context, itemView, false, null);
                storeViewHolder.bindData(material, itemNumber);
                view = storeViewHolder.getItemView();
            }
        } else if (item instanceof ItemSpec) {
            ItemSpec spec;
            View itemView = inflater.inflate(R.layout.itemlayout_totalize, container, false);
            TotalizeViewHolder totalizeViewHolder;
            spec = new ItemSpec();
            try {
                spec = (ItemSpec) items.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (spec != null) {
                // ItemSpec pages increment itemNumber like the other numbered pages, though
                // bindData is not given the number.
                itemNumber += 1;
                totalizeViewHolder = new TotalizeViewHolder(context, itemView, false, null);
                totalizeViewHolder.bindData(spec);
                view = totalizeViewHolder.getItemView();
            }
        }

        // When no branch produced a view, nothing is added and null is returned as the page key.
        if (view != null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem returned as the key.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
