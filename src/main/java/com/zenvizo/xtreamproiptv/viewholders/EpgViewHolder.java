/*
 * Binds a live-channel row that shows the programme now on air: channel number, title, start and
 * end times and a progress bar. bindWithEpg runs the base bind first, which stores the model.
 * bindChannel then sets defaults, and bindEpg picks a source from the session: a locally built EPG
 * list when external EPG is on, otherwise an asynchronous short-EPG request to the server. The
 * reply updates the views from a callback, but only while the holder still shows the requested
 * model; the static accessors give that callback the holder's views.
 */
package com.zenvizo.xtreamproiptv.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.adapters.StreamAdapter;
import com.zenvizo.xtreamproiptv.callbacks.SelectionListener;
import com.zenvizo.xtreamproiptv.callbacks.StreamSelectListener;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.models.EpgEntry;
import com.zenvizo.xtreamproiptv.models.EpgResponse;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.DateUtilsKt;
import com.zenvizo.xtreamproiptv.utils.EpgListBuilder;
import com.zenvizo.xtreamproiptv.utils.M3uUtils;
import com.zenvizo.xtreamproiptv.utils.XtreamApiClient;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EpgViewHolder extends StreamViewHolder {
    private final TextView channelNumberView;
    private final TextView startTimeView;
    private final TextView endTimeView;
    private final TextView programNameView;
    private final ProgressBar progressBar;
    @NotNull
    private final View itemView;

    /**
     * Each lookup throws when the layout lacks that id, so this holder only fits layouts that
     * contain all five EPG views as well as the base holder's views.
     */
    public EpgViewHolder(@NotNull View itemView, @NotNull StreamAdapter.StreamActionListener callback, @NotNull Context context, @Nullable String categoryId, @NotNull String type, @NotNull StreamSelectListener removeListener) {
        super(itemView, context, callback, categoryId, type, removeListener);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        Intrinsics.checkNotNullParameter(callback, "callback");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(removeListener, "removeListener");
        this.itemView = itemView;
        View channelNumberItem = this.itemView.findViewById(R.id.textViewChannelNumber);
        Intrinsics.checkNotNullExpressionValue(channelNumberItem, "itemView.findViewById(R.id.textViewChannelNumber)");
        this.channelNumberView = (TextView) channelNumberItem;
        View startTimeItem = this.itemView.findViewById(R.id.textViewStartTime);
        Intrinsics.checkNotNullExpressionValue(startTimeItem, "itemView.findViewById(R.id.textViewStartTime)");
        this.startTimeView = (TextView) startTimeItem;
        View endTimeItem = this.itemView.findViewById(R.id.textViewEndTime);
        Intrinsics.checkNotNullExpressionValue(endTimeItem, "itemView.findViewById(R.id.textViewEndTime)");
        this.endTimeView = (TextView) endTimeItem;
        View programNameItem = this.itemView.findViewById(R.id.textViewCurrentProgramName);
        Intrinsics.checkNotNullExpressionValue(programNameItem, "itemView.findViewById(R.\u2026xtViewCurrentProgramName)");
        this.programNameView = (TextView) programNameItem;
        View progressItem = this.itemView.findViewById(R.id.progressTimeLine);
        Intrinsics.checkNotNullExpressionValue(progressItem, "itemView.findViewById(R.id.progressTimeLine)");
        this.progressBar = (ProgressBar) progressItem;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden times take no space in the row.
     */
    private void hideTimes() {
        this.startTimeView.setVisibility(View.GONE);
        this.endTimeView.setVisibility(View.GONE);
    }

    /**
     * Both ends are formatted from epoch milliseconds before the views are made visible.
     */
    private void showTimes(long startMillis, long endMillis) {
        this.startTimeView.setText(DateUtilsKt.formatEpochMillis(startMillis));
        this.endTimeView.setText(DateUtilsKt.formatEpochMillis(endMillis));
        this.startTimeView.setVisibility(View.VISIBLE);
        this.endTimeView.setVisibility(View.VISIBLE);
    }

    /**
     * The times are hidden before the EPG is read, so a recycled row doesn't keep the previous
     * channel's times; they are shown once the current programme is known.
     */
    private  void bindEpg(StreamDataModel model) {
        hideTimes();
        if (UserSession.INSTANCE.getExternalEpg()) {
            bindEpgFromList(model);
        } else {
            fetchEpg(model);
        }
    }

    private final void bindEpgFromList(StreamDataModel model) {
        // Asks for one active entry for this model and takes the first element as the current
        // programme. A null or empty list gives the no-programme message, and the times stay
        // hidden from bindEpg.
        ArrayList<EpgEntry> epgList = EpgListBuilder.INSTANCE.buildActiveList(model, 1);
        if (epgList != null && !epgList.isEmpty()) {
            EpgEntry currentProgram = epgList.get(0);
            if (UserSession.INSTANCE.getHideEpgProgressbar()) {
                progressBar.setVisibility(View.VISIBLE);
                int percentage = DateUtilsKt.progressPercentNow(currentProgram.getStartMillis(), currentProgram.getEndMillis());

                // The percentage is replaced by its complement, except that 0 stays 0: a value of
                // 30 sets the bar to 70, and 0 sets it to 0.
                int inverse = percentage != 0 ? 100 - percentage : percentage;
                progressBar.setProgress(inverse);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            // A missing title shows as empty text rather than the no-programme message, and the
            // times are still shown.
            programNameView.setText(currentProgram.getTitle() != null ? currentProgram.getTitle() : "");
            showTimes(currentProgram.getStartMillis(), currentProgram.getEndMillis());
        } else {
            programNameView.setText(getContext().getString(R.string.no_program_found));
        }
    }
    /**
     * For an "xtream code m3u" login, the server base is derived from the saved URL and the EPG id
     * is the file name taken from the stream id. Any other login uses the saved URL and the stream
     * id as they are.
     */
    private final void fetchEpg(StreamDataModel model) {
        UserSession appPrefs = UserSession.INSTANCE;

        String base = Intrinsics.areEqual(appPrefs.getLoginType(), "xtream code m3u")
                ? M3uUtils.getServerBase(AppPrefs.INSTANCE.getUrl())
                : AppPrefs.INSTANCE.getUrl();

        String epgId = model.getStreamId();

        if (Intrinsics.areEqual(appPrefs.getLoginType(), "xtream code m3u")) {
            epgId = M3uUtils.getFileName(epgId);
        }

        // Without a base or an id no request is made, so the defaults already set by bindChannel
        // and bindEpg remain.
        if ((base == null || base.length() == 0) || (epgId == null || epgId.length() == 0)) return;

        // The reply can arrive after this holder has been recycled for another channel, so it is
        // ignored unless the row still shows the same model.
        XtreamApiClient.INSTANCE.fetchShortEpg(
                base,
                epgId,
                true,
                new SelectionListener() {
                    // An empty reply changes nothing, so the row keeps the no-programme text set
                    // in bindChannel.
                    @Override
                    public void onEmpty() {}

                    @Override
                    public void onSelected(@Nullable EpgResponse response) {
                        if (EpgViewHolder.this.model != model) return;

                        // A null response, or a null or empty programme list, gives the
                        // no-programme message and leaves the times hidden.
                        ArrayList<EpgEntry> programs = response != null ? response.getPrograms() : null;

                        if ((programs == null) || programs.isEmpty()) {
                            getProgramNameView(EpgViewHolder.this).setText(getContext().getString(R.string.no_program_found));
                            return;
                        }

                        EpgEntry currentProgram = programs.get(0);

                        // The title is passed through AppUtils.decodeBase64Text before display,
                        // unlike the title in bindEpgFromList, which is used as it is.
                        getProgramNameView(EpgViewHolder.this).setVisibility(View.VISIBLE);
                        getProgramNameView(EpgViewHolder.this).setText(
                                AppUtils.decodeBase64Text(programs.get(0).getTitle() != null ? programs.get(0).getTitle() : "")
                        );

                        String startStr = currentProgram.getStart();
                        String endStr = currentProgram.getEnd();

                        // If either time string is missing, the title just set is replaced by the
                        // no-programme message and both time texts are blanked. Their views stay
                        // hidden from bindEpg.
                        if ((startStr == null || startStr.length() == 0) || (endStr == null || endStr.length() == 0)) {
                            getProgramNameView(EpgViewHolder.this).setText(getContext().getString(R.string.no_program_found));
                            getStartTimeView(EpgViewHolder.this).setText("");
                            getEndTimeView(EpgViewHolder.this).setText("");
                            return;
                        }
                        // The strings are parsed to epoch milliseconds for display and parsed
                        // again below for the bar. The bar uses the same complement rule as
                        // bindEpgFromList: a value of 25 from progressPercentNow gives progress
                        // 75.
                        showTimes(DateUtilsKt.parseToMillis(startStr), DateUtilsKt.parseToMillis(endStr));

                        if (UserSession.INSTANCE.getHideEpgProgressbar()) {
                            getProgressBar(EpgViewHolder.this).setVisibility(View.VISIBLE);
                            long startMillis = DateUtilsKt.parseToMillis(startStr);
                            long endMillis = DateUtilsKt.parseToMillis(endStr);
                            int progressInt = DateUtilsKt.progressPercentNow(startMillis, endMillis);
                            int progress = progressInt != 0 ? 100 - progressInt : progressInt;

                            getProgressBar(EpgViewHolder.this).setProgress(progress);
                        } else {
                            getProgressBar(EpgViewHolder.this).setVisibility(View.GONE);
                        }
                    }
                }
        );
    }

    private  void bindChannel(StreamDataModel model) {
        // The no-programme text is the default. Either EPG path overwrites it only when it finds a
        // programme, and the request path may do so after this method has returned.
        programNameView.setText(getContext().getString(R.string.no_program_found));

        int number = model.getNum();
        // A zero or negative number leaves the number view unchanged.
        if (number > 0) {
            channelNumberView.setText(String.valueOf(number));
        }

        // The bar's visibility is set here from the session flag. Either EPG path sets it again
        // when it finds a programme.
        progressBar.setVisibility(
                UserSession.INSTANCE.getHideEpgProgressbar() ? View.VISIBLE : View.GONE
        );

        bindEpg(model);
    }
    /**
     * bind must run before bindChannel: it stores the model that the EPG reply compares against
     * before touching the views. A null model is ignored.
     */
    public final void bindWithEpg(@Nullable StreamDataModel model) {
        if (model != null) {
            bind(model);
            bindChannel(model);
        }

    }
    /**
     * These static accessors let the anonymous reply callback in fetchEpg reach the private views
     * through an explicit holder.
     */
    public static final ProgressBar getProgressBar(EpgViewHolder epgViewHolder) {
        return epgViewHolder.progressBar;
    }

    public static final TextView getProgramNameView(EpgViewHolder epgViewHolder) {
        return epgViewHolder.programNameView;
    }

    public static final TextView getEndTimeView(EpgViewHolder epgViewHolder) {
        return epgViewHolder.endTimeView;
    }

    public static final TextView getStartTimeView(EpgViewHolder epgViewHolder) {
        return epgViewHolder.startTimeView;
    }
}
