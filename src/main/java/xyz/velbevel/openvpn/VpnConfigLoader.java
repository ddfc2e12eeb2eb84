package xyz.velbevel.openvpn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.blinkt.openvpn.a;
import de.blinkt.openvpn.core.d_2;
import de.blinkt.openvpn.core.t;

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


    private void importFile() throws d_2.a, IOException {
        InputStream conf = new FileInputStream(model.getPath());
        InputStreamReader isr = new InputStreamReader(conf);
        BufferedReader br = new BufferedReader(isr);
        d_2 cp = new d_2();

        cp.l(br);
        a profile = cp.d();

        t pm = t.h(context);
        profile.e = model.getName();

        profile.k0 = model.getAuthenticationType();
        profile.C = model.getUsername();
        profile.B = model.getPassword();
        profile.S = model.getPassword();
        pm.a(profile);
        pm.p(context, profile);
        pm.r(context);
    }

    private void importUrl() throws d_2.a, IOException {
        URL url = new URL(model.getPath());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        InputStream is = conn.getInputStream();
        final InputStreamReader isr = new InputStreamReader(is);
        final BufferedReader br = new BufferedReader(isr);
        d_2 cp = new d_2();
        cp.l(br);
        a profile = cp.d();

        t pm = t.h(context);

        profile.k0 = model.getAuthenticationType();
        profile.e = model.getPath();
        profile.C = model.getUsername();
        profile.B = model.getPassword();
        profile.S = model.getPassword();
        pm.a(profile);
        pm.p(context, profile);
        pm.r(context);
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

    private Boolean importConfig() {
        try {
            if (model.getCertificateType().equalsIgnoreCase("url"))
                importUrl();
            else importFile();
            return true;
        } catch (MalformedURLException e) {
            callback.onFailure("MalformedURLException");
        } catch (d_2.a e) {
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
        g.a.b_2.c(this::importConfig)
                .g(g.a.l.a.a())
                .d(g.a.f.b.a.a())
                .a(new g.a.d_2<Boolean>() {
                    @Override
                    public void a(g.a.g.b_2 disposable) {

                        if (context != null && callback != null && context != null) {

                            if (!isNetworkAvailable(context)) {
                                callback.onFailure("No Network");
                            }
                        }
                    }

                    @Override
                    public void onNext(Boolean r) {

                        if (r) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure("unknown error");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public interface LoadCallback {
        void onSuccess();

        void onFailure(String message);
    }
}
