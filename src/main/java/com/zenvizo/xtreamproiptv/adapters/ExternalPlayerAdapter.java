/*
 * Binds a list of ExternalPlayerModelClass rows. The list is kept as given, or replaced by an
 * empty one for null, and this class never changes it. Delete goes straight to a new
 * ExternalPlayerDatabase by app name. The rows on screen change only when the host's
 * refreshPlayers reloads them, so with no host a deleted row stays visible.
 */
package com.zenvizo.xtreamproiptv.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.activities.AddedExternalPlayerActivity;
import com.zenvizo.xtreamproiptv.database.ExternalPlayerDatabase;
import com.zenvizo.xtreamproiptv.models.ExternalPlayerModelClass;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lists the external players the user added: the app's icon and name, and a delete button that
 * removes the player from ExternalPlayerDatabase and has the screen load its list again.
 */
public final class ExternalPlayerAdapter extends RecyclerView.Adapter<ExternalPlayerAdapter.PlayerViewHolder> {
    @NotNull
    private final Context context;
    @NotNull
    private final ArrayList<ExternalPlayerModelClass> players;
    @Nullable
    private final AddedExternalPlayerActivity host;

    public ExternalPlayerAdapter(@NotNull Context context, @Nullable ArrayList<ExternalPlayerModelClass> players,
                                 @Nullable AddedExternalPlayerActivity host) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and binding never have to deal with
        // null.
        this.players = players != null ? players : new ArrayList<>();
        this.host = host;
    }

    @NotNull
    @Override
    public PlayerViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.external_player_adapter, parent, false);
        return new PlayerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull PlayerViewHolder holder, int position) {
        ExternalPlayerModelClass player = players.get(position);
        holder.nameView.setText(player.getAppName());
        // The launcher icon of the installed package; an uninstalled one shows the app logo.
        try {
            holder.iconView.setImageDrawable(context.getPackageManager().getApplicationIcon(player.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            holder.iconView.setImageResource(R.drawable.ic_app_logo);
        }
        // The listener captures the player at this position and is set again on every bind, so a
        // reused holder always deletes its current row.
        holder.deleteView.setOnClickListener(v -> {
            // Deletes by app name, so every stored player with that name is removed, not only this
            // row.
            new ExternalPlayerDatabase(context).deletePlayer(player.getAppName());
            if (host != null) {
                host.refreshPlayers();
            }
        });
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    static final class PlayerViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameView;
        final ImageView deleteView;

        /**
         * The three ids must exist in the external_player_adapter layout. A missing one leaves its
         * field null, and the first bind then fails.
         */
        PlayerViewHolder(@NotNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_image);
            nameView = itemView.findViewById(R.id.tv_title);
            deleteView = itemView.findViewById(R.id.ivDelete);
        }
    }
}
