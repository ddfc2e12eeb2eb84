/*
 * Turns the ovpn configuration named by VPNModel into a saved profile on a background thread and
 * reports the outcome through LoadCallback. start wraps importConfig in an RxJava Observable.
 * importConfig chooses a URL download or a local file read from the certificate type, parses the
 * config with ConfigParser, copies credentials from the model, and saves the profile and the
 * profile list. Failures call onFailure from the io thread inside importConfig, while success
 * reaches onSuccess on the main thread through onNext. With no active network, onSubscribe
 * disposes the subscription and reports the failure.
 */
package xyz.velbevel.openvpn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ProfileManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * VpnConfigLoader loads an ovpn configuration (from a file or a URL), imports it as a profile
 * and saves it. The result is reported to the caller via onSuccess / onFailure.
 */
public class VpnConfigLoader {
    private Context context;
    private LoadCallback callback;
    private VPNModel model;

    VpnConfigLoader(Context context, LoadCallback callback, VPNModel model) {
        this.context = context;
        this.callback = callback;
        this.model = model;
    }


    /**
     * Reads the file at model.getPath() and names the profile model.getName(). The model password
     * serves both as the login password and as the private key password.
     */
    private void importFile() throws ConfigParser.ConfigParseError, IOException {
        InputStream conf = new FileInputStream(model.getPath());
        InputStreamReader isr = new InputStreamReader(conf);
        BufferedReader br = new BufferedReader(isr);
        ConfigParser cp = new ConfigParser();

        cp.parseConfig(br);
        VpnProfile profile = cp.convertProfile();

        ProfileManager pm = ProfileManager.getInstance(context);
        profile.mName = model.getName();

        profile.mAuthenticationType = model.getAuthenticationType();
        profile.mUsername = model.getUsername();
        profile.mPassword = model.getPassword();
        profile.mKeyPassword = model.getPassword();
        pm.addProfile(profile);
        pm.saveProfile(context, profile);
        pm.saveProfileList(context);
    }

    /**
     * Downloads with 10-second connect and read timeouts. Unlike importFile, it names the profile
     * with the URL string itself.
     */
    private void importUrl() throws ConfigParser.ConfigParseError, IOException {
        URL url = new URL(model.getPath());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        InputStream is = conn.getInputStream();
        final InputStreamReader isr = new InputStreamReader(is);
        final BufferedReader br = new BufferedReader(isr);
        ConfigParser cp = new ConfigParser();
        cp.parseConfig(br);
        VpnProfile profile = cp.convertProfile();

        ProfileManager pm = ProfileManager.getInstance(context);

        profile.mAuthenticationType = model.getAuthenticationType();
        profile.mName = model.getPath();
        profile.mUsername = model.getUsername();
        profile.mPassword = model.getPassword();
        profile.mKeyPassword = model.getPassword();
        pm.addProfile(profile);
        pm.saveProfile(context, profile);
        pm.saveProfileList(context);
    }

    /**
     * @param context context used to look up the connectivity service
     * @return isNetworkAvailable or not
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
        }
    }

    /**
     * Example: a certificate type of "URL" in any letter case downloads, and anything else reads a
     * file. A null type throws NullPointerException, which the last catch reports as "Exception".
     * MalformedURLException is caught before IOException, which it extends, so a bad URL gets its
     * own message.
     */
    private Boolean importConfig() {
        try {
            if (model.getCertificateType().equalsIgnoreCase("url"))
                importUrl();
            else importFile();
            return true;
        } catch (MalformedURLException e) {
            callback.onFailure("MalformedURLException");
        } catch (ConfigParser.ConfigParseError e) {
            callback.onFailure("ConfigParseError");
        } catch (IOException e) {
            callback.onFailure("IOException");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure("Exception");
        }
        return false;
    }

    void start() {
        Observable.fromCallable(this::importConfig)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                        // onSubscribe runs on the thread that calls start, before the import is
                        // scheduled. The network check is skipped when context or callback is
                        // null.
                        if (context != null && callback != null && context != null) {

                            if (!isNetworkAvailable(context)) {
                                // Without a network the import is not started.
                                disposable.dispose();
                                callback.onFailure("No Network");
                            }
                        }
                    }

                    @Override
                    public void onNext(Boolean r) {

                        // A failed import has already reported its own reason in importConfig.
                        if (r) {
                            // onSuccess runs on the main thread, so the caller can touch views or
                            // start activities from it.
                            callback.onSuccess();
                        }
                    }

                    // Nothing from importConfig's own failures arrives here, since it catches
                    // every Exception and returns false.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * onFailure receives a short tag such as "No Network" or "IOException", not the exception's
     * message.
     */
    public interface LoadCallback {
        void onSuccess();

        void onFailure(String message);
    }
}
