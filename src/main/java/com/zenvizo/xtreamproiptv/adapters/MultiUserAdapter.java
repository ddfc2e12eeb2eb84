/*
 * Lists saved user profiles in swipeable rows and hands every action back to the
 * MultiUserActivity. Each row shows a name line and a detail line; the detail line depends on the
 * animations setting. The row's icon depends on whether the profile matches the stored login and
 * on its profile type. Taps on the foreground, card, outer layout or next icon select the profile.
 * The edit and delete icons and a long-press menu on four views open the editor or ask to delete.
 */
package com.zenvizo.xtreamproiptv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.activities.MultiUserActivity;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.callbacks2.ResumeCallBack;
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel;
import com.zenvizo.xtreamproiptv.utils.AppSettings;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.CastMenuHelper;
import com.zenvizo.xtreamproiptv.utils.SwipeRevealLayout;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the activity that performs selection, editing and deletion, and reads the caller's list
 * directly, so changes to that list need the usual RecyclerView notify calls.
 */
public final class MultiUserAdapter extends RecyclerView.Adapter<MultiUserAdapter.UserViewHolder> {
   @NotNull
   private MultiUserActivity activity;
   /**
    * Same list the constructor received; the row count and each bound profile come straight from
    * it.
    */
   private final ArrayList<MultiUserDBModel> models;

   public MultiUserAdapter(@NotNull MultiUserActivity context, @NotNull ArrayList<MultiUserDBModel> list) {
      super();
      this.activity = context;
      this.models = list;
   }

   /**
    * The pressed view is passed on as the anchor of the popup menu, so the menu appears next to
    * whichever part of the row was long-pressed.
    */
   private final void onLongPress(View p, MultiUserDBModel profile) {
      this.showUserMenu(p, profile);
   }

   /**
    * CastMenuHelper reports the chosen item as an int. Option 1 asks the activity to confirm
    * deletion, and every other value opens the profile editor.
    */
   private final void showUserMenu(View anchor, final MultiUserDBModel profile) {
      CastMenuHelper.showProfileEditMenu(this.activity, anchor, new ResumeCallBack() {
         @Override
         public void onOptionSelected(int option) {
            if (option == 1) {
               // Deletion is requested with the profile's getPassword value, the same value the
               // row's delete icon passes.
               MultiUserAdapter.this.getActivity().confirmDeleteProfile(profile.getPassword());
            } else {
               MultiUserAdapter.this.getActivity().openEditProfile(profile);
            }
         }
      });
   }

   @NotNull
   public final MultiUserActivity getActivity() {
      return this.activity;
   }

   @Override
   public void onBindViewHolder(@NotNull final MultiUserAdapter.UserViewHolder holder, int position) {
      // The name line falls back from username to url and then to an empty string. For example,
      // username "" and url "abc" gives "Name: abc"; both null gives just the label.
      final MultiUserDBModel profile = this.models.get(position);
      CharSequence name = profile.getUsername();
      boolean isNameEmpty = name == null || name.length() == 0;
      String displayName;
      if (!isNameEmpty) {
         displayName = profile.getUsername();
      } else {
         displayName = profile.getUrl();
         if (displayName == null) {
            displayName = "";
         }
      }

      TextView textView = holder.getUsernameView();
      StringBuilder builder = new StringBuilder();
      // The label is wrapped in white bold font tags and the whole string goes through
      // AppUtils.fromHtmlText, so the value follows the label as plain appended text.
      builder.append("<font color='#ffffff'><b>");
      builder.append(this.activity.getString(R.string.name));
      builder.append(":</b></font> ");
      builder.append(displayName);
      textView.setText(AppUtils.fromHtmlText(builder.toString()));
      String value;
      StringBuilder detailBuilder;
      // The animations setting only picks which detail line to show: the username (held in url by
      // MultiUserDbHelper) under the username label, or protocol under the URL label.
      if (AppSettings.INSTANCE.isAnimationsEnabled()) {
         textView = holder.getUrlView();
         detailBuilder = new StringBuilder();
         detailBuilder.append("<font color='#ffffff'><b>");
         detailBuilder.append(this.activity.getString(R.string.username));
         detailBuilder.append(":</b></font> ");
         // A null url shows as an empty value rather than the text "null".
         value = profile.getUrl();
         if (value == null) {
            value = "";
         }

         detailBuilder.append(value);
         textView.setText(AppUtils.fromHtmlText(detailBuilder.toString()));
      } else {
         textView = holder.getUrlView();
         detailBuilder = new StringBuilder();
         detailBuilder.append("<font color='#ffffff'><b>");
         detailBuilder.append(this.activity.getString(R.string.url));
         detailBuilder.append(":</b></font> ");
         // In this branch the detail line is the profile's protocol, shown after the URL label;
         // null shows as empty.
         value = profile.getProtocol();
         if (value == null) {
            value = "";
         }

         detailBuilder.append(value);
         textView.setText(AppUtils.fromHtmlText(detailBuilder.toString()));
      }

      // Stored login values compared with this profile to decide the highlighted icon.
      AppPrefs prefs = AppPrefs.INSTANCE;
      ImageView iconView;
      MultiUserActivity context;
      int iconRes;
      String profileType;
      // The active profile gets the white icon; "xtream code m3u" profiles get the playlist icon.
      if (Intrinsics.areEqual(prefs.getUsername(), profile.getUrl()) && Intrinsics.areEqual(prefs.getPassword(), profile.getHost()) && Intrinsics.areEqual(prefs.getName(), profile.getUsername()) && Intrinsics.areEqual(UserSession.INSTANCE.getLoginType(), profile.getProfileName())) {
         profileType = profile.getProfileName();
         // A null profile name goes to the eyes icon. Only the exact, case-sensitive string
         // "xtream code m3u" selects the playlist icon.
         if (profileType == null || profileType.hashCode() != 2037329665 || !profileType.equals("xtream code m3u")) {
            iconView = holder.getProfileImage();
            context = this.activity;
            iconRes = R.drawable.ic_profile_eyes_white;
            iconView.setImageDrawable(ContextCompat.getDrawable(context, iconRes));
            // The foreground and the next icon both select the profile. The card and outer layout
            // forwarders reach the same call by clicking the next icon.
            holder.getForeground().setOnClickListener(new OnClickListener() {
               @Override
               public final void onClick(View p) {
                  MultiUserAdapter.this.getActivity().selectProfile(profile);
               }
            });
            holder.getNextIcon().setOnClickListener(new OnClickListener() {
               @Override
               public final void onClick(View p) {
                  MultiUserAdapter.this.getActivity().selectProfile(profile);
               }
            });
            // Delete passes the profile's getPassword value to the activity's confirmation step.
            holder.getDeleteIcon().setOnClickListener(new OnClickListener() {
               @Override
               public final void onClick(View p) {
                  MultiUserAdapter.this.getActivity().confirmDeleteProfile(profile.getPassword());
               }
            });
            // Card taps are routed through the next icon's click, so whatever is bound to the next
            // icon also runs for the card.
            holder.getCardOuter().setOnClickListener(new PrimaryClickForwarder(holder));
            // The swipe layout is closed before the editor opens, so the row is not left in its
            // revealed state.
            holder.getEditIcon().setOnClickListener(new OnClickListener() {
               @Override
               public final void onClick(View p) {
                  holder.getSwipeLayout().close(true);
                  MultiUserAdapter.this.getActivity().openEditProfile(profile);
               }
            });
            // The outer layout also forwards to the next icon, so a tap anywhere on the row body
            // selects the profile.
            holder.getOuterLayout().setOnClickListener(new SecondaryClickForwarder(holder));
            // Marking the text views selected lets them scroll if the layout gives them marquee
            // ellipsizing.
            holder.getUrlView().setSelected(true);
            holder.getUsernameView().setSelected(true);
            // Long presses on the outer layout, card, inner layout and foreground all open the
            // same menu. Returning true consumes the event, so a normal click does not also fire
            // after the menu opens.
            holder.getOuterLayout().setOnLongClickListener(new OnLongClickListener() {
               @Override
               public final boolean onLongClick(View p) {
                  MultiUserAdapter adapter = MultiUserAdapter.this;
                  adapter.onLongPress(p, profile);
                  return true;
               }
            });
            holder.getCardOuter().setOnLongClickListener(new OnLongClickListener() {
               @Override
               public final boolean onLongClick(View p) {
                  MultiUserAdapter adapter = MultiUserAdapter.this;
                  adapter.onLongPress(p, profile);
                  return true;
               }
            });
            holder.getInnerOuterLayout().setOnLongClickListener(new OnLongClickListener() {
               @Override
               public final boolean onLongClick(View p) {
                  MultiUserAdapter adapter = MultiUserAdapter.this;
                  adapter.onLongPress(p, profile);
                  return true;
               }
            });
            holder.getForeground().setOnLongClickListener(new OnLongClickListener() {
               @Override
               public final boolean onLongClick(View p) {
                  MultiUserAdapter adapter = MultiUserAdapter.this;
                  adapter.onLongPress(p, profile);
                  return true;
               }
            });
         } else {
            // Active profile of the playlist type: the same wiring as the branch above, with only
            // the white playlist drawable differing.
            iconView = holder.getProfileImage();
            context = this.activity;
            iconRes = R.drawable.ic_playlist_white;
            iconView.setImageDrawable(ContextCompat.getDrawable(context, iconRes));
            holder.getForeground().setOnClickListener(new OnClickListener() {
               @Override
               public final void onClick(View p) {
                  MultiUserAdapter.this.getActivity().selectProfile(profile);
               }
            });
            holder.getNextIcon().setOnClickListener(new OnClickListener() {
               @Override
               public final void onClick(View p) {
                  MultiUserAdapter.this.getActivity().selectProfile(profile);
               }
            });
            holder.getDeleteIcon().setOnClickListener(new OnClickListener() {
               @Override
               public final void onClick(View p) {
                  MultiUserAdapter.this.getActivity().confirmDeleteProfile(profile.getPassword());
               }
            });
            holder.getCardOuter().setOnClickListener(new PrimaryClickForwarder(holder));
            holder.getEditIcon().setOnClickListener(new OnClickListener() {
               @Override
               public final void onClick(View p) {
                  holder.getSwipeLayout().close(true);
                  MultiUserAdapter.this.getActivity().openEditProfile(profile);
               }
            });
            holder.getOuterLayout().setOnClickListener(new SecondaryClickForwarder(holder));
            holder.getUrlView().setSelected(true);
            holder.getUsernameView().setSelected(true);
            holder.getOuterLayout().setOnLongClickListener(new OnLongClickListener() {
               @Override
               public final boolean onLongClick(View p) {
                  MultiUserAdapter adapter = MultiUserAdapter.this;
                  adapter.onLongPress(p, profile);
                  return true;
               }
            });
            holder.getCardOuter().setOnLongClickListener(new OnLongClickListener() {
               @Override
               public final boolean onLongClick(View p) {
                  MultiUserAdapter adapter = MultiUserAdapter.this;
                  adapter.onLongPress(p, profile);
                  return true;
               }
            });
            holder.getInnerOuterLayout().setOnLongClickListener(new OnLongClickListener() {
               @Override
               public final boolean onLongClick(View p) {
                  MultiUserAdapter adapter = MultiUserAdapter.this;
                  adapter.onLongPress(p, profile);
                  return true;
               }
            });
            holder.getForeground().setOnLongClickListener(new OnLongClickListener() {
               @Override
               public final boolean onLongClick(View p) {
                  MultiUserAdapter adapter = MultiUserAdapter.this;
                  adapter.onLongPress(p, profile);
                  return true;
               }
            });
         }
      } else {
         // Any profile that is not the stored login gets the darker icons. The playlist-type test
         // is the same as in the active branch.
         profileType = profile.getProfileName();
         if (profileType == null || profileType.hashCode() != 2037329665 || !profileType.equals("xtream code m3u")) {
            // Inactive regular profile: eyes icon, and every listener is set exactly as in the
            // active branches.
            iconView = holder.getProfileImage();
            context = this.activity;
            iconRes = R.drawable.ic_profile_eyes;
            iconView.setImageDrawable(ContextCompat.getDrawable(context, iconRes));
            holder.getForeground().setOnClickListener(new OnClickListener() {
               @Override
               public final void onClick(View p) {
                  MultiUserAdapter.this.getActivity().selectProfile(profile);
               }
            });
            holder.getNextIcon().setOnClickListener(new OnClickListener() {
               @Override
               public final void onClick(View p) {
                  MultiUserAdapter.this.getActivity().selectProfile(profile);
               }
            });
            holder.getDeleteIcon().setOnClickListener(new OnClickListener() {
               @Override
               public final void onClick(View p) {
                  MultiUserAdapter.this.getActivity().confirmDeleteProfile(profile.getPassword());
               }
            });
            holder.getCardOuter().setOnClickListener(new PrimaryClickForwarder(holder));
            holder.getEditIcon().setOnClickListener(new OnClickListener() {
               @Override
               public final void onClick(View p) {
                  holder.getSwipeLayout().close(true);
                  MultiUserAdapter.this.getActivity().openEditProfile(profile);
               }
            });
            holder.getOuterLayout().setOnClickListener(new SecondaryClickForwarder(holder));
            holder.getUrlView().setSelected(true);
            holder.getUsernameView().setSelected(true);
            holder.getOuterLayout().setOnLongClickListener(new OnLongClickListener() {
               @Override
               public final boolean onLongClick(View p) {
                  MultiUserAdapter adapter = MultiUserAdapter.this;
                  adapter.onLongPress(p, profile);
                  return true;
               }
            });
            holder.getCardOuter().setOnLongClickListener(new OnLongClickListener() {
               @Override
               public final boolean onLongClick(View p) {
                  MultiUserAdapter adapter = MultiUserAdapter.this;
                  adapter.onLongPress(p, profile);
                  return true;
               }
            });
            holder.getInnerOuterLayout().setOnLongClickListener(new OnLongClickListener() {
               @Override
               public final boolean onLongClick(View p) {
                  MultiUserAdapter adapter = MultiUserAdapter.this;
                  adapter.onLongPress(p, profile);
                  return true;
               }
            });
            holder.getForeground().setOnLongClickListener(new OnLongClickListener() {
               @Override
               public final boolean onLongClick(View p) {
                  MultiUserAdapter adapter = MultiUserAdapter.this;
                  adapter.onLongPress(p, profile);
                  return true;
               }
            });
         } else {
            // Inactive playlist profile: black playlist icon, with listeners wired the same as in
            // the other three branches.
            iconView = holder.getProfileImage();
            context = this.activity;
            iconRes = R.drawable.ic_playlist_black;
            iconView.setImageDrawable(ContextCompat.getDrawable(context, iconRes));
            holder.getForeground().setOnClickListener(new OnClickListener() {
               @Override
               public final void onClick(View p) {
                  MultiUserAdapter.this.getActivity().selectProfile(profile);
               }
            });
            holder.getNextIcon().setOnClickListener(new OnClickListener() {
               @Override
               public final void onClick(View p) {
                  MultiUserAdapter.this.getActivity().selectProfile(profile);
               }
            });
            holder.getDeleteIcon().setOnClickListener(new OnClickListener() {
               @Override
               public final void onClick(View p) {
                  MultiUserAdapter.this.getActivity().confirmDeleteProfile(profile.getPassword());
               }
            });
            holder.getCardOuter().setOnClickListener(new PrimaryClickForwarder(holder));
            holder.getEditIcon().setOnClickListener(new OnClickListener() {
               @Override
               public final void onClick(View p) {
                  holder.getSwipeLayout().close(true);
                  MultiUserAdapter.this.getActivity().openEditProfile(profile);
               }
            });
            holder.getOuterLayout().setOnClickListener(new SecondaryClickForwarder(holder));
            holder.getUrlView().setSelected(true);
            holder.getUsernameView().setSelected(true);
            holder.getOuterLayout().setOnLongClickListener(new OnLongClickListener() {
               @Override
               public final boolean onLongClick(View p) {
                  MultiUserAdapter adapter = MultiUserAdapter.this;
                  adapter.onLongPress(p, profile);
                  return true;
               }
            });
            holder.getCardOuter().setOnLongClickListener(new OnLongClickListener() {
               @Override
               public final boolean onLongClick(View p) {
                  MultiUserAdapter adapter = MultiUserAdapter.this;
                  adapter.onLongPress(p, profile);
                  return true;
               }
            });
            holder.getInnerOuterLayout().setOnLongClickListener(new OnLongClickListener() {
               @Override
               public final boolean onLongClick(View p) {
                  MultiUserAdapter adapter = MultiUserAdapter.this;
                  adapter.onLongPress(p, profile);
                  return true;
               }
            });
            holder.getForeground().setOnLongClickListener(new OnLongClickListener() {
               @Override
               public final boolean onLongClick(View p) {
                  MultiUserAdapter adapter = MultiUserAdapter.this;
                  adapter.onLongPress(p, profile);
                  return true;
               }
            });
         }
      }

   }

   @Override
   @NotNull
   public MultiUserAdapter.UserViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
      // Inflates with the activity as context and the RecyclerView as parent for layout params.
      // Attach is false because RecyclerView adds the row itself.
      View view = LayoutInflater.from(this.activity).inflate(R.layout.user_adapter_layout, viewGroup, false);
      return new MultiUserAdapter.UserViewHolder(view);
   }

   @Override
   public int getItemCount() {
      return this.models.size();
   }

   /**
    * Caches every view a row needs once, at creation. The swipe layout is kept so the edit action
    * can close it.
    */
   public final class UserViewHolder extends RecyclerView.ViewHolder {
      @NotNull
      private final CardView cardOuter;
      @NotNull
      private final ImageView deleteIcon;
      @NotNull
      private final ImageView editIcon;
      @NotNull
      private final RelativeLayout foreground;
      @NotNull
      private final LinearLayout innerOuterLayout;
      @NotNull
      private final ImageView nextIcon;
      @NotNull
      private final LinearLayout outerLayout;
      @NotNull
      private final ImageView profileImage;
      @NotNull
      private final SwipeRevealLayout swipeLayout;
      @NotNull
      private final TextView urlView;
      @NotNull
      private final TextView usernameView;

      /**
       * Each id must exist in the row layout with the cast type, or the cast fails when the row is
       * created.
       */
      public UserViewHolder(@NotNull View itemView) {
         super(itemView);
         View view = itemView.findViewById(R.id.tvURL);
         this.urlView = (TextView)view;
         view = itemView.findViewById(R.id.tvUsername);
         this.usernameView = (TextView)view;
         view = itemView.findViewById(R.id.cardOuter);
         this.cardOuter = (CardView)view;
         view = itemView.findViewById(R.id.profileImage);
         this.profileImage = (ImageView)view;
         view = itemView.findViewById(R.id.iv_next);
         this.nextIcon = (ImageView)view;
         view = itemView.findViewById(R.id.ivEdit);
         this.editIcon = (ImageView)view;
         view = itemView.findViewById(R.id.delete_icon);
         this.deleteIcon = (ImageView)view;
         view = itemView.findViewById(R.id.rlForeground);
         this.foreground = (RelativeLayout)view;
         view = itemView.findViewById(R.id.llOuter);
         this.outerLayout = (LinearLayout)view;
         view = itemView.findViewById(R.id.ll_inner_outer);
         this.innerOuterLayout = (LinearLayout)view;
         view = itemView.findViewById(R.id.swipelayout);
         this.swipeLayout = (SwipeRevealLayout)view;
      }

      @NotNull
      public final CardView getCardOuter() {
         return this.cardOuter;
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
      public final LinearLayout getInnerOuterLayout() {
         return this.innerOuterLayout;
      }

      @NotNull
      public final ImageView getProfileImage() {
         return this.profileImage;
      }

      @NotNull
      public final RelativeLayout getForeground() {
         return this.foreground;
      }

      @NotNull
      public final SwipeRevealLayout getSwipeLayout() {
         return this.swipeLayout;
      }

      @NotNull
      public final TextView getUrlView() {
         return this.urlView;
      }

      @NotNull
      public final TextView getUsernameView() {
         return this.usernameView;
      }
   }
}
