/*
 * Shows the saved VPN entries as RecyclerView rows and turns taps and long presses on a row into
 * calls on AddedVpnCertificateActivity. Each bound row shows the entry's file name and an
 * HTML-styled file path. Taps on the foreground or next icon open the connect screen, the edit
 * icon opens the login screen, and the delete icon asks for delete confirmation. The card and
 * outer row forward their taps to the next icon. Long presses on the row, card or next icon open a
 * popup whose edit and delete choices call the same activity methods.
 */
package com.zenvizo.xtreamproiptv.vpn.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.CastMenuHelper;
import com.zenvizo.xtreamproiptv.vpn.activties.AddedVpnCertificateActivity;
import com.zenvizo.xtreamproiptv.vpn.models.VpnModel;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class VpnListAdapter extends RecyclerView.Adapter<VpnListAdapter.ViewHolder> {

    @NotNull
    private AddedVpnCertificateActivity activity;
    /**
     * Kept as the list passed in, so adding or removing entries in it changes what getItemCount
     * and onBindViewHolder see, and the adapter must be notified for the screen to follow.
     */
    private final ArrayList<VpnModel> vpnModels;

    public VpnListAdapter(@NotNull AddedVpnCertificateActivity activity, @NotNull ArrayList<VpnModel> vpnModels) {
        this.activity = activity;
        this.vpnModels = vpnModels;
    }

    @NotNull
    public final AddedVpnCertificateActivity getActivity() {
        return this.activity;
    }

    @Override
    public void onBindViewHolder(@NotNull ViewHolder holder, int position) {
        // The position indexes straight into vpnModels, and every listener below captures this
        // model, so a recycled holder gets fresh listeners on each bind.
        final VpnModel vpnModel = vpnModels.get(position);

        // A missing file name is shown as empty text rather than the word "null".
        String b = vpnModel.getFileName();
        if (b == null) {
            b = "";
        }
        holder.getUsernameText().setText(b);
        TextView urlText = holder.getUrlText();
        // Builds a bold white label from the file_path string resource, then a colon and the path,
        // giving "<font color='#ffffff'><b>LABEL:</b></font> PATH", which fromHtmlText turns into
        // styled text; a null path leaves just the label.
        StringBuilder sb = new StringBuilder();
        sb.append("<font color='#ffffff'><b>");
        sb.append(activity.getString(R.string.file_path));
        sb.append(":</b></font> ");
        String c = vpnModel.getFilePath();
        if (c == null) {
            c = "";
        }
        sb.append(c);
        String sb2 = sb.toString();

        urlText.setText(AppUtils.fromHtmlText(sb2));

        // The foreground layout and the next icon both open the connect screen for this entry.
        holder.getForegroundLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                getActivity().openVpnConnect(vpnModel);
            }
        });
        holder.getNextIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                getActivity().openVpnConnect(vpnModel);
            }
        });
        ImageView deleteIcon = holder.getDeleteIcon();

        // The delete listener is attached only when the layout yielded a delete view, so a row
        // without one simply has no delete tap.
        if (deleteIcon != null) {
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    getActivity().confirmDeleteVpn(vpnModel.getId());
                }
            });
        }
        // Clicks on the card and the row are forwarded to the next icon
        holder.getOuterCard().setOnClickListener(new NextClickListener(holder));
        // The edit icon goes to the login screen for this entry, like popup choice 0.
        holder.getEditIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                getActivity().openVpnLogin(vpnModel);
            }
        });
        holder.getOuterLayout().setOnClickListener(new NextRowClickListener(holder));
        final TextView urlTextView = holder.getUrlText();
        // Marking both text views selected lets them scroll if the layout gives them marquee
        // ellipsizing, since a marquee only runs on a selected or focused view.
        urlTextView.setSelected(true);
        final TextView usernameTextView = holder.getUsernameText();
        usernameTextView.setSelected(true);


        // Returning true consumes the long press, so the view's click listener does not also fire
        // after the popup opens.
        holder.getOuterLayout().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View it) {
                VpnListAdapter.dispatchItemLongPress(VpnListAdapter.this, it, vpnModel, holder);
                return true;
            }
        });
        // Same long-press handling as the outer layout, for presses landing on the card.
        holder.getOuterCard().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View it) {
                dispatchItemLongPress(VpnListAdapter.this, it, vpnModel, holder);

                return true;
            }
        });


        // Same long-press handling again, so a press on the next icon opens the popup instead of
        // connecting.
        holder.getNextIcon().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View it) {
                dispatchItemLongPress(VpnListAdapter.this, it, vpnModel, holder);
                return true;
            }
        });

    }


    @Override
    @NotNull
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        // The parent is passed for layout parameters but attachToRoot is false, because
        // RecyclerView attaches the row itself.
        View inflate = LayoutInflater.from(activity).inflate(R.layout.user_adapter_layout, viewGroup, false);
        return new ViewHolder(inflate);
    }


    @Override
    public int getItemCount() {
        return vpnModels.size();
    }

    /**
     * Looks up the row's views once when the row is inflated, so binding avoids repeated
     * findViewById calls; a missing id yields null and a view of another type fails the cast with
     * a ClassCastException.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        @NotNull
        private final TextView urlText;
        @NotNull
        private final TextView usernameText;
        @NotNull
        private final CardView outerCard;
        @NotNull
        private final ImageView profileImage;
        @NotNull
        private final ImageView nextIcon;
        @NotNull
        private final ImageView editIcon;
        @NotNull
        private final ImageView deleteIcon;
        @NotNull
        private final RelativeLayout foregroundLayout;
        @NotNull
        private final LinearLayout outerLayout;

        public ViewHolder(@NotNull View itemView) {
            super(itemView);

            View findViewById = itemView.findViewById(R.id.tvURL);
            this.urlText = (TextView) findViewById;
            View findViewById2 = itemView.findViewById(R.id.tvUsername);
            this.usernameText = (TextView) findViewById2;
            View findViewById3 = itemView.findViewById(R.id.cardOuter);
            this.outerCard = (CardView) findViewById3;
            View findViewById4 = itemView.findViewById(R.id.profileImage);
            this.profileImage = (ImageView) findViewById4;
            View findViewById5 = itemView.findViewById(R.id.iv_next);
            this.nextIcon = (ImageView) findViewById5;
            View findViewById6 = itemView.findViewById(R.id.ivEdit);
            this.editIcon = (ImageView) findViewById6;
            View findViewById7 = itemView.findViewById(R.id.delete_icon);
            this.deleteIcon = (ImageView) findViewById7;

            View findViewById8 = itemView.findViewById(R.id.rlForeground);
            this.foregroundLayout = (RelativeLayout) findViewById8;
            View findViewById9 = itemView.findViewById(R.id.llOuter);
            this.outerLayout = (LinearLayout) findViewById9;
        }

        @NotNull
        public final CardView getOuterCard() {
            return this.outerCard;
        }

        @NotNull
        public final ImageView getDeleteIcon() {
            return this.deleteIcon;
        }

        @NotNull
        public final ImageView getEditIcon() {
            return this.editIcon;
        }

        @NotNull
        public final ImageView getNextIcon() {
            return this.nextIcon;
        }

        @NotNull
        public final LinearLayout getOuterLayout() {
            return this.outerLayout;
        }

        @NotNull
        public final RelativeLayout getForegroundLayout() {
            return this.foregroundLayout;
        }

        @NotNull
        public final TextView getUrlText() {
            return this.urlText;
        }

        @NotNull
        public final TextView getUsernameText() {
            return this.usernameText;
        }
    }

    /**
     * Static bridge the long-press listeners use to reach the private onItemLongPress on the given
     * adapter instance.
     */
    public static final void dispatchItemLongPress(VpnListAdapter $this, View touchedView, VpnModel item, VpnListAdapter.ViewHolder holder) {
        $this.onItemLongPress(touchedView, item, holder);
    }

    /**
     * The popup is anchored to the view that was pressed, so it appears by the row, card or icon
     * that got the press.
     */
    private final void onItemLongPress(View view, VpnModel item, VpnListAdapter.ViewHolder holder) {
        showItemPopupMenu(view, item);
    }

    /**
     * The popup offers edit (0), which opens the login screen, and delete (1), which asks the
     * activity to confirm, the same as the row's icons.
     */
    private final void showItemPopupMenu(View anchor, VpnModel vod) {
        CastMenuHelper.showProfileEditMenu(activity,
                anchor,
                position -> {
                    // Only positions 0 and 1 act; any other position from the menu is ignored.
                    if (position == 0) {
                        activity.openVpnLogin(vod);
                    } else if (position == 1) {
                        activity.confirmDeleteVpn(vod.getId());
                    }
                });
    }
}
