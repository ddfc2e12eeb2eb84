/*
 * Lists a series' season numbers in a RecyclerView as labelled rows and highlights the season
 * given at construction. onBindViewHolder passes each number to SeasonViewHolder.bindSeason, which
 * sets the label, the style and a click handler. A click first tells the SeriesDetailActivity to
 * select that season and then calls the RefreshListener, in that order.
 */
package com.zenvizo.xtreamproiptv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.activities.SeriesDetailActivity;
import com.zenvizo.xtreamproiptv.callbacks.RefreshListener;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SeasonAdapter extends RecyclerView.Adapter<SeasonAdapter.SeasonViewHolder> {
    @NotNull
    private final SeriesDetailActivity activity;
    @NotNull
    private RefreshListener callback;
    /**
     * Row i shows seasonNumbers[i]; the list is stored by reference.
     */
    private final ArrayList<Integer> seasonNumbers;
    /**
     * Season to highlight, or null for none; it is only assigned in the constructor, so this
     * adapter never moves the highlight by itself.
     */
    @Nullable
    private Integer selectedSeason;

    @NotNull
    public final SeriesDetailActivity getActivity() {
        return this.activity;
    }

    @NotNull
    public final RefreshListener getCallback() {
        return this.callback;
    }

    @Nullable
    public final Integer getSelectedSeason() {
        return this.selectedSeason;
    }

    public SeasonAdapter(@NotNull ArrayList<Integer> arrayList, @Nullable Integer num, @NotNull SeriesDetailActivity seriesDetailActivity, @NotNull RefreshListener refreshListener) {
        
        Intrinsics.checkNotNullParameter(arrayList, "seasonNumberList");
        Intrinsics.checkNotNullParameter(seriesDetailActivity, "activity");
        Intrinsics.checkNotNullParameter(refreshListener, "callback");
        this.seasonNumbers = arrayList;
        this.selectedSeason = num;
        this.activity = seriesDetailActivity;
        this.callback = refreshListener;
    }

    @Override
    public void onBindViewHolder(@NotNull SeasonViewHolder seasonViewHolder, int i) {
        Intrinsics.checkNotNullParameter(seasonViewHolder, "holder");
        Object obj = this.seasonNumbers.get(i);
        Intrinsics.checkNotNullExpressionValue(obj, "seasonNumberList[i]");
        // Unboxes the season number; a null entry fails the preceding check with
        // NullPointerException.
        seasonViewHolder.bindSeason(((Number) obj).intValue());
    }

    @Override
    @NotNull
    public SeasonViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
        // Rows are inflated with the activity as context and the RecyclerView as parent, without
        // attaching; the view type is ignored.
        View inflate = LayoutInflater.from(this.activity).inflate(R.layout.custom_seasoncat, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "LayoutInflater.from(acti…soncat, viewGroup, false)");
        return new SeasonViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return this.seasonNumbers.size();
    }

    /**
     * Holds one row's title and outer layout, both required in the inflated layout or construction
     * throws.
     */
    public final class SeasonViewHolder extends RecyclerView.ViewHolder {
        @NotNull
        private final LinearLayout outerLayout;
        @NotNull
        private final TextView title;

        public SeasonViewHolder(@NotNull View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
            View findViewById = view.findViewById(R.id.tv_title);
            Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.tv_title)");
            this.title = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.ll_outer);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "itemView.findViewById(R.id.ll_outer)");
            this.outerLayout = (LinearLayout) findViewById2;
        }

        public final void bindSeason(final int seasonNumber) {
            String string = SeasonAdapter.this.getActivity().getString(R.string.season);
            // The label is the season string resource, a space and the number, e.g. season 3 shows
            // the resource text followed by " 3"; adding a char to a String appends it as text.
            this.title.setText(string + ' ' + seasonNumber);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // selectSeason runs before onRefresh, so the listener is called only after
                    // selectSeason returns.
                    SeasonAdapter.this.getActivity().selectSeason(seasonNumber, false);
                    SeasonAdapter.this.getCallback().onRefresh();
                }
            });
            // The selected season is shown larger, focused and in the accent colour
            Integer selectedSeason = SeasonAdapter.this.getSelectedSeason();
            // The null check comes first so a null selection is never unboxed. With seasons [1, 2,
            // 3] and selectedSeason 2, row 2 gets 22sp accent text and a focus request, while rows
            // 1 and 3 get 16sp white. Both branches set size and colour, so a recycled row never
            // keeps the other style.
            if (selectedSeason != null && seasonNumber == selectedSeason.intValue()) {
                this.title.setTextSize(22.0f);
                this.outerLayout.requestFocus();
                this.title.setTextColor(ContextCompat.getColor(SeasonAdapter.this.getActivity(), R.color.colorAccent));
            } else {
                this.title.setTextColor(ContextCompat.getColor(SeasonAdapter.this.getActivity(), R.color.colorWhite));
                this.title.setTextSize(16.0f);
            }
        }
    }
}
