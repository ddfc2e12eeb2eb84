/*
 * Checks the log-in form and hands the credentials to XtreamApiClient, reporting back only through
 * LiveData fields. The form's values are read from the one MultiUserDBModel that both getters
 * return. validateAndLogin either stops early with validationResult and errorMessageRes set, or
 * turns showProgress on. It then waits for the client's callbacks, which turn progress off and, on
 * dismissal, post to loading.
 */
package com.zenvizo.xtreamproiptv.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.callbacks.MessageListener;
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel;
import com.zenvizo.xtreamproiptv.utils.ToastUtils;
import com.zenvizo.xtreamproiptv.utils.XtreamApiClient;

/**
 * Log-in form of NigolFragment. The model's fields are used as the profile table stores them:
 * username = display name, url = log-in username, host = password, protocol = server URL.
 */
public class LogViewModel extends AndroidViewModel {
    /**
     * getModel and getMultiUserModel return this same instance, so edits made through either are
     * what validateAndLogin reads.
     */
    private final MultiUserDBModel multiUserModel = new MultiUserDBModel();
    /** The field to flag: 0 username, 1 server URL, 2 password (NigolFragment.focusInputField). */
    private final MutableLiveData<Integer> validationResult = new MutableLiveData<>();
    /**
     * Holds a string resource id, either R.string.required or R.string.remove_white_space, not the
     * text itself.
     */
    private final MutableLiveData<Integer> errorMessageRes = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showProgress = new MutableLiveData<>();
    /** True opens the profile list, false the import. */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public LogViewModel(@NonNull Application application) {
        super(application);
    }

    public MultiUserDBModel getModel() {
        return multiUserModel;
    }

    public MultiUserDBModel getMultiUserModel() {
        return multiUserModel;
    }

    public MutableLiveData<Integer> getValidationResult() {
        return validationResult;
    }

    public MutableLiveData<Integer> getErrorMessageRes() {
        return errorMessageRes;
    }

    public MutableLiveData<Boolean> getShowProgress() {
        return showProgress;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    /**
     * Uses setValue, which LiveData only accepts on the main thread, so it must be called from the
     * UI thread. The callbacks below call setValue too. multiAccount is not used until the client
     * reports dismissal.
     */
    public void validateAndLogin(final boolean multiAccount) {
        String username = trim(multiUserModel.getUrl());
        String password = trim(multiUserModel.getHost());
        String url = trim(multiUserModel.getProtocol());
        String name = trim(multiUserModel.getUsername());
        if (name.isEmpty()) {
            // The profile name is optional; the log-in username names the profile then.
            name = username;
        }
        // Fields are checked in the order username, server URL, password, and only the first empty
        // one is flagged. With a username given and both URL and password empty, the result is 1.
        int invalid = username.isEmpty() ? 0 : url.isEmpty() ? 1 : password.isEmpty() ? 2 : -1;
        if (invalid >= 0) {
            validationResult.setValue(invalid);
            errorMessageRes.setValue(R.string.required);
            return;
        }
        // The URL was trimmed already, so only a space inside it can reach this check, and it
        // stops the log-in before any progress is shown.
        if (url.contains(" ")) {
            errorMessageRes.setValue(R.string.remove_white_space);
            return;
        }
        showProgress.setValue(true);
        // Progress stays on until one of the two callbacks below turns it off.
        XtreamApiClient.INSTANCE.loginWithCredentials(getApplication(), username, password, name, url, false, new MessageListener() {
            @Override
            public void onDismissed() {
                showProgress.setValue(false);
                // Only this path sets loading. A message callback leaves loading unset, so the
                // form stays on screen.
                loading.setValue(multiAccount);
            }

            @Override
            public void onMessage(String message) {
                showProgress.setValue(false);
                // A null or empty message only hides the progress, without a toast.
                if (message != null && message.length() > 0) {
                    ToastUtils.INSTANCE.showErrorToastApp(message);
                }
            }
        });
    }

    /**
     * Null reads as empty, so the checks above need no null tests of their own.
     */
    private static String trim(String value) {
        return value == null ? "" : value.trim();
    }
}
