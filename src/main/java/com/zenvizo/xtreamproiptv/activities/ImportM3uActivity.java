/*
 * Imports an M3U playlist from the URL stored in AppPrefs and writes its streams and categories
 * into the stream database. onCreate clears the stream tables and starts downloadPlaylist, which
 * reads the whole response on an IO thread. The text comes back on the main thread through
 * dispatchLoadFile to loadFromPath, then to parsePlaylist, then through dispatchParsedList to
 * handleParsedStreams. saveStreams splits the streams into movie, series and live lists plus one
 * category per distinct name, and inserts them on an IO thread. openDashboard then records an m3u
 * login. An empty download or an empty or failed parse shows an error toast and closes the screen,
 * while a failed save is only logged.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.callbacks.TextListener;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.M3uUtils;
import com.zenvizo.xtreamproiptv.utils.ThemeUtils;
import com.zenvizo.xtreamproiptv.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImportM3uActivity extends BaseActivity implements TextListener {
    private String action;

    /**
     * Map from view id to the View found for it, created lazily on the first findViewCached call.
     */
    private HashMap viewCache;
    /**
     * Used on the main thread in onCreate. The background save builds its own StreamDatabaseHelper
     * instances instead.
     */
    private final StreamDatabaseHelper importPresenter = new StreamDatabaseHelper(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState0) {
        this.getWindow().setFlags(512, 512);
        super.onCreate(savedInstanceState0);


        ThemeUtils.applyTheme(this);
        this.setContentView(R.layout.activity_import);

        Intent intent = this.getIntent();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(intent, "intent");
        this.action = intent.getAction();


        LinearLayout layFile = (LinearLayout) this.findViewCached( ViewIds.layoutFile);
        if (layFile!=null) layFile.setVisibility(View.VISIBLE);

        LinearLayout layUrl = (LinearLayout) this.findViewCached( ViewIds.layoutUrl);
        if (layUrl!=null) layUrl.setVisibility(View.GONE);

        // Runs before the download starts, so it has already happened by the time a later download
        // or parse failure closes the screen.
        this.importPresenter.dropStreamTables();

        TextView textView = (TextView) this.findViewCached( ViewIds.statusText);
        if (textView!=null) textView.setText(this.getString(R.string.downloading_file));

        this.applyBackground((RelativeLayout) this.findViewCached( ViewIds.containerLayout));
        // The import continues asynchronously, and onCreate returns before any playlist data
        // arrives.
        this.downloadPlaylist();
    }

    @Override
    public void onTextReceived(@NotNull final String type) {
        // TextView changes must happen on the UI thread, so the update is posted there. The
        // char-plus-String concatenation puts one leading space before the text, so "abc" is shown
        // as " abc".
        this.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                TextView textView = (TextView) ImportM3uActivity.this.findViewCached( ViewIds.statusText);
                textView.setText(' ' + type);
            }
        });
    }

    private final void downloadPlaylist() {
        Observable.fromCallable(new Callable<String>() {
            @Override
            public final String call() {
                // Stays the empty string if anything below throws, so a failed download reaches
                // onNext as "" rather than reaching onError.
                String total = "";
                try {
                    URL url = new URL(AppPrefs.INSTANCE.getUrl());
                    BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));

                    StringBuilder sb = new StringBuilder();
                    String line = "";
                    // readLine strips line terminators and each line is re-joined with "\n". For
                    // example, "a\r\nb" arrives as "a\nb\n".
                    while (true) {
                        line = br.readLine();
                        if (line == null)
                            break;
                        sb.append(line);
                        sb.append("\n");
                    }

                    total = sb.toString();

                } catch (OutOfMemoryError e2) {
                    e2.printStackTrace();
                    // Here the callable also returns "", so the user sees this message and then
                    // the unable_load_file error from loadFromPath.
                    ToastUtils.INSTANCE.showErrorOnUiThread(ImportM3uActivity.this, "Low Memory");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return total;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(d, "d");
                    }

                    @Override
                    public void onNext(@NotNull String playlist) {
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(playlist, "playlist");
                        // The whole downloaded text is passed on as the argument. loadFromPath
                        // only checks it for null or empty before parsing.
                        ImportM3uActivity.dispatchLoadFile(ImportM3uActivity.this, playlist);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "e");
                        // Download exceptions are already caught inside the callable, so this only
                        // logs anything that escapes it. The screen stays open and no message is
                        // shown.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private final void parsePlaylist(final String playlist) {
        Observable.fromCallable(new Callable<ArrayList<StreamDataModel>>() {
            @Override
            @Nullable
            public final ArrayList<StreamDataModel> call() {
                ArrayList streams= null;

                try {
                    // Parsing runs on the IO thread and receives this activity, which also
                    // implements TextListener.
                    streams = M3uUtils.parseM3uPlaylist(playlist, ImportM3uActivity.this);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // RxJava's fromCallable does not emit a null result. A parse failure therefore
                // arrives as a NullPointerException in onError, which maps it back to null.
                return streams;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<StreamDataModel>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(d, "d");
                    }

                    @Override
                    public void onNext(@NotNull ArrayList<StreamDataModel> t) {
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(t, "t");
                        ImportM3uActivity.dispatchParsedList(ImportM3uActivity.this, t);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "e");
                        e.printStackTrace();
                        // Passing null makes handleParsedStreams show the same error and finish as
                        // it does for an empty list.
                        ImportM3uActivity.dispatchParsedList(ImportM3uActivity.this, null);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private final void handleParsedStreams(ArrayList<StreamDataModel> streams) {
        // Null and empty are treated alike: both show unable_load_file and finish without saving
        // anything.
        if (streams!=null && !streams.isEmpty()) {
            this.saveStreams(streams);

        } else {
            ToastUtils toastUtils = ToastUtils.INSTANCE;
            String string = this.getString(R.string.unable_load_file);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.unable_load_file)");
            toastUtils.showErrorOnUiThread(this, string);
            this.finish();
        }
    }

    private final void saveStreams(ArrayList<StreamDataModel> streams) {
        TextView textView = (TextView) this.findViewCached( ViewIds.statusText);
        if (textView!=null)textView.setText(this.getString(R.string.saving_file));

        // list collects movies, mList collects series and lList collects live or untyped streams.
        // categories gets one CategoryModel per distinct category name.
        final ArrayList list = new ArrayList();
        final ArrayList mList = new ArrayList();
        final ArrayList lList = new ArrayList();
        final ArrayList categories = new ArrayList();
        String cName = null;

        HashSet catSet = new HashSet();
        String type=null;
        for (StreamDataModel model: streams){
            // A null category name is stored as the empty string, so all uncategorised streams
            // share a single category.
            String category=model.getCategoryName()==null?"":model.getCategoryName();
             cName = category;
             type=model.getStreamType();
            // The first stream seen with a given name fixes that category's id and type. For
            // example, (News, id 5, live) followed by (News, id 9, movie) yields one category News
            // with id 5 and type live.
            if (!catSet.contains(cName)) {
                catSet.add(cName);
                CategoryModel categoryModel = new CategoryModel();
                categoryModel.setCategoryName(cName);
                categoryModel.setCategoryId(model.getCategoryId());
                categoryModel.setCategoryType(type);
                categories.add(categoryModel);
            }
           if (type!=null){
               // Each hash case also checks equals, so only the exact strings "series" and "movie"
               // are routed to mList and list. Any other type, including one whose hash matches
               // without being equal, ends in the default case and goes to lList.
               switch (type.hashCode()) {
                   case -905838985: if (type.equals("series")) {
                       mList.add(model);
                       break;
                   }
                   case 104087344: if (type.equals("movie")) {
                       list.add(model);
                       break;
                   }
                   default:
                       lList.add(model);
                       break;
               }

           }else {
               lList.add(model);
           }

        }
        // Writes happen off the main thread. Categories are inserted first under the "xtream code
        // m3u" type, then each non-empty list with its stream type.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public final Boolean call() {
                new StreamDatabaseHelper(ImportM3uActivity.this).insertCategories(categories, "xtream code m3u",
                        false);
                if (list.isEmpty()){}else {
                    new StreamDatabaseHelper(ImportM3uActivity.this).insertStreams(list, "movie", false);
                }
                if (mList.isEmpty()){}else {
                    new StreamDatabaseHelper(ImportM3uActivity.this).insertStreams(mList, "series", false);
                }
                if (lList.isEmpty()){}else {
                    new StreamDatabaseHelper(ImportM3uActivity.this).insertStreams(lList, "live", false);
                }
                // The value only signals completion. openDashboard runs on the main thread after
                // every insert, while an exception during the inserts is just printed and the
                // screen stays open.
                return true;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> ImportM3uActivity.this.openDashboard(), Throwable::printStackTrace);
    }


    private final void openDashboard() {
        UserSession userSession = UserSession.INSTANCE;
        // The session is marked as a logged-in m3u user before the dashboard opens, and finish
        // removes the import screen from the back stack.
        userSession.setLoginType("xtream code m3u");
        userSession.setUserLogin(true);
        ToastUtils.INSTANCE.showWarningOnUiThread(this, "Movies, Series and Live updated successfully");

        this.startActivity(new Intent(this, DashboardActivity.class));
        this.finish();
    }

    private final void loadFromPath(String path) {
        // The argument is the downloaded playlist text. The empty string returned by a failed
        // download ends here with an error toast and finish.
        boolean isNullOrEmpty = path==null || path.length()==0;
        if (isNullOrEmpty) {
            ToastUtils toastUtils = ToastUtils.INSTANCE;
            String string = this.getString(R.string.unable_load_file);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.unable_load_file)");
            toastUtils.showErrorOnUiThread(this, string);
            this.finish();
        } else {
            this.parsePlaylist(path);
        }
    }

    @Override
    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A null result is stored too, but get returns null for it. Ids missing from the layout
        // are therefore looked up again on every call.
        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }


    /**
     * Static bridges that let the Rx observers reach the private handlers of the given activity.
     */
    public static final void dispatchParsedList(ImportM3uActivity importM3uActivity, ArrayList streams) {
        importM3uActivity.handleParsedStreams(streams);
    }

    public static final void dispatchLoadFile(ImportM3uActivity importM3uActivity, String path) {
        importM3uActivity.loadFromPath(path);
    }
}
