/*
 * Shows a list of menu items in a RecyclerView, each row with a title and an optional icon.
 * onCreateViewHolder inflates a row, and ProfileViewHolder looks up its four views once.
 * onBindViewHolder fills those views from the MenuItemModel at that position. A tap on either the
 * outer layout or the card passes the item's id to the ResumeCallBack given at construction.
 */
package com.zenvizo.xtreamproiptv.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.callbacks2.ResumeCallBack;
import com.zenvizo.xtreamproiptv.models.MenuItemModel;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public final class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {
    @NotNull
    private final Context context;
    @NotNull
    private ResumeCallBack callback;
    /**
     * The caller's list, held by reference; its size is the row count and its index the row
     * position.
     */
    private final ArrayList<MenuItemModel> profiles;

    /**
     * Caches the row's views so binding does no lookups; each id must exist in the inflated
     * layout, since checkNotNullExpressionValue throws NullPointerException on a missing view at
     * construction.
     */
    public final class ProfileViewHolder extends RecyclerView.ViewHolder {
        @NotNull
        private final CardView cardOuter;
        @NotNull
        private final ImageView icon;
        @NotNull
        private final RelativeLayout outerLayout;
        @NotNull
        private final TextView title;

        public ProfileViewHolder(@NotNull View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            View findViewById = itemView.findViewById(R.id.text);
            Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.text)");
            this.title = (TextView) findViewById;
            View findViewById2 = itemView.findViewById(R.id.rlOuter);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "itemView.findViewById(R.id.rlOuter)");
            this.outerLayout = (RelativeLayout) findViewById2;
            View findViewById3 = itemView.findViewById(R.id.icon);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "itemView.findViewById(R.id.icon)");
            this.icon = (ImageView) findViewById3;
            View findViewById4 = itemView.findViewById(R.id.cardOuter);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "itemView.findViewById(R.id.cardOuter)");
            this.cardOuter = (CardView) findViewById4;
        }

        @NotNull
        public final CardView getCardOuter() {
            return this.cardOuter;
        }

        @NotNull
        public final ImageView getIcon() {
            return this.icon;
        }

        @NotNull
        public final RelativeLayout getOuterLayout() {
            return this.outerLayout;
        }

        @NotNull
        public final TextView getTitle() {
            return this.title;
        }
    }

    /**
     * All three arguments are checked for null and stored as given; the list is not copied.
     */
    public ProfileAdapter(@NotNull Context context, @NotNull ArrayList<MenuItemModel> list, @NotNull ResumeCallBack resumeCallBack) {

        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(resumeCallBack, "callback");
        this.context = context;
        this.profiles = list;
        this.callback = resumeCallBack;
    }

    @NotNull
    public final ResumeCallBack getCallback() {
        return this.callback;
    }

    @Override
    public void onBindViewHolder(@NotNull ProfileViewHolder profileViewHolder, int i) {
        Intrinsics.checkNotNullParameter(profileViewHolder, "holder");
        // The model is read at bind time and captured by both listeners, so a tap reports the id
        // of the item bound to this row at that moment.
        Object obj = this.profiles.get(i);
        Intrinsics.checkNotNullExpressionValue(obj, "list.get(i)");
        final MenuItemModel menuItemModel = (MenuItemModel) obj;
        profileViewHolder.getTitle().setText(menuItemModel.getTitle());
        Drawable drawable = menuItemModel.getIcon();
        if (drawable != null) {
            profileViewHolder.getIcon().setImageDrawable(drawable);
        }
        // The outer layout and the card get the same listener body, so whichever view receives the
        // tap, onOptionSelected gets the same id; each bind replaces the previous listeners.
        profileViewHolder.getOuterLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ProfileAdapter.this.getCallback().onOptionSelected(menuItemModel.getId());
            }
        });
        profileViewHolder.getCardOuter().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ProfileAdapter.this.getCallback().onOptionSelected(menuItemModel.getId());
            }
        });
    }

    @Override
    @NotNull
    public ProfileViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
        // Inflated against the parent so its layout params apply, with attachToRoot false because
        // RecyclerView attaches rows itself; the view type i is ignored, so every row uses this
        // one layout.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.profile_fragment_adapter, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "LayoutInflater.from(cont…dapter, viewGroup, false)");
        return new ProfileViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        // Returns the list size, so an empty list shows no rows.
        ArrayList<MenuItemModel> arrayList = this.profiles;
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }
}
