/*
 * Supplies a ViewPager with one image page per URL in a list. instantiateItem inflates a page and
 * hands its URL, image view and a lifecycle listener to PlayerUtils.loadImagePicasso. It also
 * wires a tap to the host context, adds the page to the pager and returns the page view itself as
 * its key, which isViewFromObject and destroyItem then depend on. Taps reach back into the context
 * only for the two detail activities, and the listener's onStart only for the movie one.
 */
package com.zenvizo.xtreamproiptv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velbevel.naturalplus.R;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.zenvizo.xtreamproiptv.activities.MovieDetailActivity;
import com.zenvizo.xtreamproiptv.activities.SeriesDetailActivity;
import com.zenvizo.xtreamproiptv.callbacks.LifecycleListener;
import com.zenvizo.xtreamproiptv.utils.PlayerUtils;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImagePagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<String> imageList;
    @Nullable
    private final String defaultImageUrl;

    /**
     * Only scrolls the host: a movie host gets scrollToPage and a series host scrollToNextPage,
     * each with the tapped position; any other context ignores the tap.
     */
    private final void openDetailActivity(int i) {
        Context currentContext = this.context;
        if (currentContext instanceof MovieDetailActivity) {
            ((MovieDetailActivity) currentContext).scrollToPage(i);
        } else if (currentContext instanceof SeriesDetailActivity) {
            ((SeriesDetailActivity) currentContext).scrollToNextPage(i);
        }
    }

    /**
     * The list is kept by reference, not copied, so later edits to it change getCount and the URLs
     * loaded; defaultImageUrl may be null.
     */
    public ImagePagerAdapter(@NotNull Context context, @NotNull ArrayList<String> arrayList, @Nullable String defaultImageUrl) {

        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(arrayList, "imageList");
        this.context = context;
        this.imageList = arrayList;
        this.defaultImageUrl = defaultImageUrl;
    }

    @Override
    public boolean isViewFromObject(@NotNull View view, @NotNull Object obj) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(obj, "object");
        // instantiateItem returns the inflated page itself, so a page matches its key by identity;
        // the cast requires every key to be a RelativeLayout.
        return view == ((RelativeLayout) obj);
    }

    @Override
    public void destroyItem(@NotNull ViewGroup viewGroup, int i, @NotNull Object obj) {
        // Removes the page view that instantiateItem added; the container must be a ViewPager and
        // the key a RelativeLayout, or the casts throw ClassCastException.
        Intrinsics.checkNotNullParameter(viewGroup, "container");
        Intrinsics.checkNotNullParameter(obj, "object");
        ((ViewPager) viewGroup).removeView((RelativeLayout) obj);
    }

    @Override
    public int getCount() {
        return this.imageList.size();
    }

    @Override
    @NotNull
    public Object instantiateItem(@NotNull ViewGroup viewGroup, final int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "container");
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // pager; the view is attached later by addView.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.swipe_layout, null, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "LayoutInflater.from(cont…wipe_layout, null, false)");
        KenBurnsView kenBurnsView = (KenBurnsView) inflate.findViewById(R.id.image1);
        final ProgressBar progressBar = (ProgressBar) inflate.findViewById(R.id.progressbar);
        Object obj = this.imageList.get(i);
        Intrinsics.checkNotNullExpressionValue(obj, "imageList[position]");
        String imageUrl = (String) obj;
        LifecycleListener listener = new LifecycleListener() {
            @Override
            public void onStart() {
                // Both callbacks hide the progress bar (8 is View.GONE); the null check covers a
                // layout without that id.
                ProgressBar bar = progressBar;
                if (bar != null) {
                    bar.setVisibility(8);
                }
                // On start, only a movie host scrolls to this page, and only when it is the
                // pager's current page; a series host is not told here.
                if (ImagePagerAdapter.this.context instanceof MovieDetailActivity
                        && ((ViewPager) viewGroup).getCurrentItem() == i) {
                    ((MovieDetailActivity) ImagePagerAdapter.this.context).scrollToPage(i);
                }
            }

            @Override
            public void onStop() {
                ProgressBar bar = progressBar;
                if (bar != null) {
                    bar.setVisibility(8);
                }
            }
        };
        PlayerUtils.loadImagePicasso(imageUrl, kenBurnsView, listener);
        // Each page's listener captures its own position i, so a tap reports that page's index,
        // e.g. the third URL reports 2.
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ImagePagerAdapter.this.openDetailActivity(i);
            }
        });
        ((ViewPager) viewGroup).addView(inflate);
        // This view is the key later passed back to isViewFromObject and destroyItem.
        return inflate;
    }
}
