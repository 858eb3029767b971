/*
 * Feeds a ViewPager with one intro page per IntroPage in the list. instantiateItem inflates a new
 * page, fills its logo, title and description, and adds it to the container. It returns the view
 * itself as the page key, which isViewFromObject compares by identity and destroyItem removes
 * again.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import app.model.IntroPage;
import vn.rensaza.rensaza_rebarmaster.R;

public class IntroPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * Held by reference, so getCount follows the list's current size.
     */
    private ArrayList<IntroPage> items;

    public IntroPagerAdapter(Context context, ArrayList<IntroPage> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, so the explicit addView below attaches it exactly
        // once.
        View itemView = inflater.inflate(R.layout.itemlayout_intropage, container, false);

        ImageView imageView = itemView.findViewById(R.id.iv_intro_logo);
        TextView title = itemView.findViewById(R.id.tv_intro_title);
        TextView description = itemView.findViewById(R.id.tv_intro_description);

        IntroPage page = items.get(position);
        imageView.setImageResource(page.getImageResId());
        title.setText(page.getTitle());
        description.setText(page.getDescription());

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
