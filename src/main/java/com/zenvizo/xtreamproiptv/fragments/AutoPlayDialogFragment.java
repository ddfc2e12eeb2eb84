/*
 * Shows a full-screen auto-play prompt that back presses and outside touches cannot dismiss, with
 * a title and a progress button, and reports the user's choice to the hosting activity through
 * DialogListener. The title arrives in the argument bundle built by Factory.newInstance and read
 * in onCreate, which also obtains the TimerViewModel. onViewCreated wires the views found through
 * findCachedView, and then observeViewModel subscribes to the timer's progress and finish events
 * and starts the timer. Tapping the root layout or the progress button confirms and dismisses, and
 * so does the timer finishing; the cancel button dismisses and then cancels.
 */
package com.zenvizo.xtreamproiptv.fragments;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.fabbutton.FabButton;
import com.zenvizo.xtreamproiptv.viewmodels.TimerViewModel;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog shown before auto-play; displays a title and a progress button
 * and lets the user confirm or cancel playback.
 */
public final class AutoPlayDialogFragment extends DialogFragment {

    /**
     * Set from getActivity() in onViewCreated; each action checks it for null before calling it.
     */
    private DialogListener listener;
    private TimerViewModel viewModel;
    /**
     * Defaults to empty; onCreate replaces it with the "title" argument, or "" when that is
     * absent.
     */
    private String title = "";
    /**
     * Starting value for the progress button in onViewCreated; later values come from the view
     * model's progress LiveData.
     */
    private int progress;
    /**
     * Maps a view id to the View found under getView(); emptied in onDestroyView so that a
     * recreated view hierarchy is looked up afresh.
     */
    private HashMap viewCache;
    /**
     * Created on the main looper in onViewCreated; cancelHideCallback uses it to remove
     * hideRunnable.
     */
    private Handler handler;
    /**
     * Cleared by cancelHideCallback, which the button handlers and onDestroy call first.
     */
    private Runnable hideRunnable;

    /**
     * Factory's constructor is private, so this is the only Factory instance, and construction
     * with a title goes through it.
     */
    @NotNull
    public static final Factory factory = new Factory();

    @Override
    @NotNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Together with setCancelable(false), this keeps back presses and outside touches from
        // closing the dialog, so only the buttons and the timer close it.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // Dialog without a title bar
            window.requestFeature(1);
        }

        window = dialog.getWindow();
        if (window != null) {
            // A colour value of 0 is fully transparent, so only the inflated layout's own
            // background is drawn.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.auto_play_dialog_layout, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The cast requires the host activity to implement DialogListener; any other activity
            // makes this throw ClassCastException.
            listener = (DialogListener) activity;
        }
        TextView titleView = (TextView) findCachedView(ViewIds.tvTitle);
        if (titleView != null) {
            titleView.setText(title);
        }

        LinearLayout rootLayout = (LinearLayout) findCachedView(ViewIds.llRoot);
        if (rootLayout != null) {
            // Focus starts on the root layout, whose click listener below confirms playback.
            rootLayout.requestFocus();
        }

        FabButton fabButton = (FabButton) findCachedView(ViewIds.fabProgress);
        if (fabButton != null) {
            // Switches the button to determinate progress before it is shown and given a starting
            // value.
            fabButton.setIndeterminate(false);
        }

        fabButton = (FabButton) findCachedView(ViewIds.fabProgress);
        if (fabButton != null) {
            fabButton.showProgress(true);
        }

        fabButton = (FabButton) findCachedView(ViewIds.fabProgress);
        if (fabButton != null) {
            fabButton.setProgress(AppUtils.intToFloat(progress));
        }

        rootLayout = (LinearLayout) findCachedView(ViewIds.llRoot);
        if (rootLayout != null) {
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Confirm path: the listener is told first, then the dialog is dismissed.
                    cancelHideCallback();
                    DialogListener l = listener;
                    if (l != null) {l.onConfirm();}
                    Dialog dialog = getDialog();
                    if (dialog != null) {dialog.dismiss();}
                }
            });
        }

        fabButton = (FabButton) findCachedView(ViewIds.fabProgress);
        if (fabButton != null) {
            fabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    cancelHideCallback();
                    DialogListener l = listener;
                    if (l != null) {l.onConfirm();}
                    Dialog dialog = getDialog();
                    if (dialog != null) {dialog.dismiss();}
                }
            });
        }

        TextView cancelView = (TextView) findCachedView(ViewIds.btnCancel);
        if (cancelView != null) {
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The cancel path reverses the confirm order, so the dismiss happens before
                    // onCancel is delivered.
                    cancelHideCallback();
                    Dialog dialog = getDialog();
                    if (dialog != null) {dialog.dismiss();}

                    DialogListener l = listener;
                    if (l != null) {l.onCancel();}
                }
            });
        }

        // Runs last so that the timer starts only after every view and click listener is in place.
        observeViewModel();
    }

    private void observeViewModel() {
        LiveData data;
        if (viewModel != null) {
            data = viewModel.getTimerFinished();
            if (data != null) {
                // getViewLifecycleOwner ties the subscription to this view, so it is removed when
                // the view is destroyed and a recreated view does not register twice.
                data.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public final void onChanged(Boolean it) {
                        // The emitted value is ignored, so any update, true or false, confirms and
                        // dismisses just as a tap does.
                        DialogListener l = listener;
                        if (l != null) {l.onConfirm();}
                        Dialog dialog = getDialog();
                        if (dialog != null) {dialog.dismiss();}
                    }
                });
            }
        }

        if (viewModel != null) {
            data = viewModel.getProgress();
            if (data != null) {
                data.observe(getViewLifecycleOwner(), new Observer<Float>() {
                    @Override
                    public final void onChanged(Float it) {
                        FabButton fabButton = (FabButton) findCachedView(ViewIds.fabProgress);
                        if (fabButton != null) {
                            // Replaces the starting progress set in onViewCreated with each value
                            // the timer publishes.
                            fabButton.setProgress(it.floatValue());
                        }
                    }
                });
            }
        }

        if (viewModel != null) {
            viewModel.startTimer();
        }
    }

    private void cancelHideCallback() {
        if (hideRunnable != null) {
            if (handler != null) {handler.removeCallbacks(hideRunnable);}
            hideRunnable = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelHideCallback();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // -1 is MATCH_PARENT for both width and height, so the dialog window fills the
                // screen.
                window.setLayout(-1, -1);
            }
        }
    }

    /**
     * Does not call super, so this fragment adds nothing to outState.
     */
    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Creates the cache lazily, then returns a cached view or looks it up under getView(). Before
     * the view exists or after it is destroyed, getView() is null and null is returned without
     * caching. A lookup that finds nothing stores null, and get() cannot tell that from a miss, so
     * that id is searched again on each call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        String value;
        // Missing arguments and a missing or null "title" both fall back to "".
        if (arguments == null || (value = arguments.getString("title")) == null) {
            value = "";
        }
        this.title = value;
        // Scoped to this fragment, so the same TimerViewModel instance is returned across
        // configuration changes for as long as the fragment lives.
        viewModel = new ViewModelProvider(this).get(TimerViewModel.class);
    }

    /**
     * Factory class for creating instances of AutoPlayDialogFragment.
     */
    public static final class Factory {
        private Factory() {
        }

        /**
         * Creates a new instance of AutoPlayDialogFragment with the given title.
         */
        @NotNull
        public final AutoPlayDialogFragment newInstance(@Nullable String title) {
            AutoPlayDialogFragment autoPlayDialogFragment = new AutoPlayDialogFragment();
            Bundle bundle = new Bundle();
            // This key must match the "title" read in onCreate. A null title is stored as null and
            // becomes "" there.
            bundle.putString("title", title);
            autoPlayDialogFragment.setArguments(bundle);
            return autoPlayDialogFragment;
        }
    }

    /**
     * Interface for handling dialog actions.
     */
    public interface DialogListener {
        /**
         * Called by the cancel button after the dialog has been dismissed.
         */
        void onCancel();
        /**
         * Called before dismissal by a tap on the root layout or the progress button, and by every
         * timerFinished update.
         */
        void onConfirm();
    }
}
