/*
 * Keeps the app's settings and session flags in one private SharedPreferences file, behind a
 * singleton whose two static fields hold the preferences object and a single shared editor. init
 * must run first, because it opens the file and takes the editor. Until then every getter returns
 * its hard-coded default, and every setter drops its value without an error. Each getter reads one
 * key with a default. Each setter puts one key (two for the player choices) and calls apply, so
 * the new value is readable at once while the disk write finishes in the background. clearAll
 * empties the whole file, and readAutoBootEnable opens the same file without needing init.
 */
package com.zenvizo.xtreamproiptv.database;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zenvizo.xtreamproiptv.models.ExternalPlayerModelClass;
import com.zenvizo.xtreamproiptv.utils.DateUtilsKt;

/**
 * The class is final and its constructor private, so INSTANCE is the only object. All of its state
 * sits in static fields, so every caller that goes through INSTANCE reads and writes the same
 * preferences.
 */
public final class UserSession {

    /**
     * Set once in the static initializer, before any caller can reach the class. The methods are
     * instance methods even though they only touch static state, so callers must use this
     * reference.
     */
    public static final UserSession INSTANCE;
    /**
     * Null until init runs. Every getter tests it and returns its own default when it is null, so
     * a skipped init shows up as default values rather than a NullPointerException.
     */
    private static SharedPreferences prefs;
    /**
     * Obtained once in init and reused by every setter and by clearAll. It is null whenever prefs
     * is null, which is why setters check only this field.
     */
    private static SharedPreferences.Editor editor;

    static {
        INSTANCE = new UserSession();
    }

    private UserSession() {
    }

    /**
     * Call this before any other method except readAutoBootEnable. A second call replaces both
     * fields. The platform returns the same preferences object for the same file name within a
     * process, so values stored earlier are still visible afterwards.
     */
    public void init(Context context) {
        // The file name must stay identical to the one used in readAutoBootEnable, or the two
        // would read different files. MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.getSharedPreferences("xtreamplayerPreference_helper", Activity.MODE_PRIVATE);
        // If no preferences object came back, editor stays null. That turns every setter and
        // clearAll into a no-op instead of a crash.
        editor = prefs != null ? prefs.edit() : null;
    }

    /**
     * Removes every key in the file, not only the ones this class declares. Afterwards each getter
     * returns its default; for example, getThemes gives 4, getUserLogin gives false and getUserId
     * gives "-1".
     */
    public void clearAll() {
        // clear only marks the pending edit on the shared editor. Nothing changes in the stored
        // values until the apply call below runs.
        if (editor != null)
            editor.clear();
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Like most getters here, the default used when the key is absent equals the one returned
     * before init. Callers therefore cannot tell "never set" from "not initialised"; both give 4
     * here.
     */
    public int getThemes() {
        return prefs != null ? prefs.getInt("themes", 4) : 4;
    }

    /**
     * Like every setter in this class, this puts the value and then calls apply on the shared
     * editor. A getThemes call made immediately afterwards already sees the new int, even if the
     * file write is still running.
     */
    public void setThemes(int value) {
        if (editor != null)
            editor.putInt("themes", value);
        if (editor != null) {
            editor.apply();
        }
    }

    public void setUpdateType(int value) {
        if (editor != null)
            editor.putInt("updateType", value);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Stored as a plain int with default 20. No range check is made, so zero or a negative size is
     * saved and returned exactly as given.
     */
    public int getSubtitleFontSize() {
        return prefs != null ? prefs.getInt("subtitleFontSize", 20) : 20;
    }

    public void setSubtitleFontSize(int value) {
        if (editor != null)
            editor.putInt("subtitleFontSize", value);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Kept under the aspectratioIJK key, separate from the aspectratio key used by getAspectRatio.
     * Setting one therefore leaves the other unchanged; both default to 3.
     */
    public int getAspectRatioIjk() {
        return prefs != null ? prefs.getInt("aspectratioIJK", 3) : 3;
    }

    public void setAspectRatioIjk(int aspectRatio) {
        if (editor != null)
            editor.putInt("aspectratioIJK", aspectRatio);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * The three selected-track getters (video, audio, subtitle) all default to -2. That value
     * comes back both when nothing was stored and before init, and any int passed to the setters
     * is saved unchanged.
     */
    public int getSelectedVideoId() {
        return prefs != null ? prefs.getInt("selected_video_id", -2) : -2;
    }

    public void setSelectedVideoId(int selected_video_id) {
        if (editor != null)
            editor.putInt("selected_video_id", selected_video_id);
        if (editor != null) {
            editor.apply();
        }
    }

    public int getSelectedAudioId() {
        return prefs != null ? prefs.getInt("selected_audio_id", -2) : -2;
    }

    public void setSelectedAudioId(int selected_audio_id) {
        if (editor != null)
            editor.putInt("selected_audio_id", selected_audio_id);
        if (editor != null) {
            editor.apply();
        }
    }

    public int getSelectedSubtitleId() {
        return prefs != null ? prefs.getInt("selected_subtitle_id", -2) : -2;
    }

    public void setSelectedSubtitleId(int selected_subtitle_id) {
        if (editor != null)
            editor.putInt("selected_subtitle_id", selected_subtitle_id);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Independent of getAspectRatioIjk. Writing 5 here, for example, leaves aspectratioIJK at
     * whatever it held before, or at its default of 3.
     */
    public int getAspectRatio() {
        return prefs != null ? prefs.getInt("aspectratio", 3) : 3;
    }

    public void setAspectRatio(int aspectRatio) {
        if (editor != null)
            editor.putInt("aspectratio", aspectRatio);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Returns an empty string, not null, when no player was chosen or init has not run. Callers
     * can test the result for emptiness directly.
     */
    public String getSelectedPlayer() {
        return prefs != null? prefs.getString("selectedplayer", "") :"";
    }

    public void setSelectedPlayer(String value) {
        if (editor != null)
            editor.putString("selectedplayer", value);
        if (editor != null) {
            editor.apply();
        }
    }


    /**
     * Defaults to false, so a fresh file, or one wiped by clearAll, reads as false until
     * setShowAgreement(true) is applied.
     */
    public boolean getShowAgreement() {
        return prefs != null ? prefs.getBoolean("showAgreement", false) : false;
    }

    public void setShowAgreement(boolean agreement) {
        if (editor != null)
            editor.putBoolean("showAgreement", agreement);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * The default text is the pattern "hh:mm a". setTimeFormat stores whatever string it gets,
     * with no check that it is a usable pattern.
     */
    public String getTimeFormat() {
        return prefs != null ? prefs.getString("time_format", "hh:mm a") : "hh:mm a";
    }

    public void setTimeFormat(String LANGUAGE) {
        if (editor != null)
            editor.putString("time_format", LANGUAGE);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * List animation of the category and stream lists ("SlideInLeft", "SlideInRight" or
     * "SlideInBottom"); any other value, the default "" included, shows no slide-in.
     */
    public String getAnimationType() {
        return prefs != null ? prefs.getString("animationType", "") : "";
    }

    /**
     * Defaults to "es". setLanguage stores any string unchecked, so an empty or unknown code is
     * returned later exactly as written.
     */
    public String getLanguage() {
        return prefs != null ? prefs.getString("language", "es") : "es";
    }

    public void setLanguage(String LANGUAGE) {
        if (editor != null)
            editor.putString("language", LANGUAGE);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * The live and series category and data status flags are kept as strings defaulting to "0",
     * not as booleans. Callers must compare them by string value, for example
     * "1".equals(getLiveCatStatus()).
     */
    public String getLiveCatStatus() {
        return prefs != null? prefs.getString("liveCatStatus", "0") :"0";
    }

    public void setLiveCatStatus(String value) {
        if (editor != null)
            editor.putString("liveCatStatus", value);
        if (editor != null) {
            editor.apply();
        }
    }

    public String getLiveDataStatus() {
        return prefs != null? prefs.getString("liveDataStatus", "0") :"0";
    }

    public void setLiveDataStatus(String value) {
        if (editor != null)
            editor.putString("liveDataStatus", value);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Empty by default. Unlike the status strings around it, it does not start at "0".
     */
    public String getLiveFormat() {
        return prefs != null? prefs.getString("live_format", "") :"";
    }

    public void setLiveFormat(String value) {
        if (editor != null)
            editor.putString("live_format", value);
        if (editor != null) {
            editor.apply();
        }
    }
    public String getSeriesCatStatus() {
        return prefs != null? prefs.getString("SeriesCatStatus", "0") :"0";
    }

    public void setSeriesCatStatus(String value) {
        if (editor != null)
            editor.putString("SeriesCatStatus", value);
        if (editor != null) {
            editor.apply();
        }
    }
    public String getSeriesDataStatus() {
        return prefs != null? prefs.getString("SeriesDataStatus", "0") :"0";
    }

    public void setSeriesDataStatus(String value) {
        if (editor != null)
            editor.putString("SeriesDataStatus", value);
        if (editor != null) {
            editor.apply();
        }
    }
    /**
     * Sort choices are strings as well. They default to "0", except SeriesSort and VODSort, which
     * default to "1".
     */
    public String getMovieCatSort() {
        return prefs != null? prefs.getString("movieCatSort", "0") :"0";
    }

    public void setMovieCatSort(String value) {
        if (editor != null)
            editor.putString("movieCatSort", value);
        if (editor != null) {
            editor.apply();
        }
    }

    public String getMovieCatAnimation() {
        return prefs != null? prefs.getString("moviecatanimation", "SlideInBottom") :"";
    }

    /**
     * Kept as text with default "0". Nothing here parses it, so any string, numeric or not,
     * round-trips unchanged.
     */
    public String getEpgTimeShift() {
        return prefs != null? prefs.getString("epg_time_shift", "0") :"0";
    }

    public void setEpgTimeShift(String value) {
        if (editor != null)
            editor.putString("epg_time_shift", value);
        if (editor != null) {
            editor.apply();
        }
    }
    public String getLiveCatSort() {
        return prefs != null? prefs.getString("liveCatSort", "0") :"0";
    }

    public void setLiveCatSort(String value) {
        if (editor != null)
            editor.putString("liveCatSort", value);
        if (editor != null) {
            editor.apply();
        }
    }

    public String getPlayListCatSort() {
        return prefs != null? prefs.getString("playListCatSort", "0") :"0";
    }

    public void setPlayListCatSort(String value) {
        if (editor != null)
            editor.putString("playListCatSort", value);
        if (editor != null) {
            editor.apply();
        }
    }
    public String getPlayListSubCatSort() {
        return prefs != null? prefs.getString("playListSubCatSort", "0") :"0";
    }

    public void setPlayListSubCatSort(String value) {
        if (editor != null)
            editor.putString("playListSubCatSort", value);
        if (editor != null) {
            editor.apply();
        }
    }
    public String getBackdropDataStatus() {
        return prefs != null? prefs.getString("backdropDataStatus", "0") :"0";
    }

    public void setBackdropDataStatus(String value) {
        if (editor != null)
            editor.putString("backdropDataStatus", value);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Stores whatever date text the caller passes. This class imposes no format on it.
     */
    public void setEpgDataLoadedDate(String value) {
        if (editor != null)
            editor.putString("epgdataloadeddate", value);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Defaults to false, so after clearAll or on a fresh file this flag reads false until a setter
     * writes true.
     */
    public boolean getEpgApiStatus() {
        return prefs != null ? prefs.getBoolean("epg_api_status", false) : false;
    }

    public void setEpgApiStatus(boolean value) {
        if (editor != null)
            editor.putBoolean("epg_api_status", value);
        if (editor != null) {
            editor.apply();
        }
    }

    public void setGoogleAd(boolean value) {
        if (editor != null)
            editor.putBoolean("isGoogleAd", value);
        if (editor != null) {
            editor.apply();
        }
    }

    public String getSeriesCatSort() {
        return prefs != null? prefs.getString("seriesCatSort", "0") :"0";
    }

    public void setSeriesCatSort(String value) {
        if (editor != null)
            editor.putString("seriesCatSort", value);
        if (editor != null) {
            editor.apply();
        }
    }
    /**
     * Several keys differ from others only by case, such as SeriesSort versus seriesCatSort and
     * LiveSort versus liveCatSort. Preference keys are case-sensitive, so each getter and setter
     * pair must keep exactly the same spelling.
     */
    public String getSeriesSort() {
        return prefs != null? prefs.getString("SeriesSort", "1") :"1";
    }

    public void setSeriesSort(String value) {
        if (editor != null)
            editor.putString("SeriesSort", value);
        if (editor != null) {
            editor.apply();
        }
    }
    public String getFavoriteSort() {
        return prefs != null? prefs.getString("favoriteSort", "0") :"0";
    }

    public void setFavoriteSort(String value) {
        if (editor != null)
            editor.putString("favoriteSort", value);
        if (editor != null) {
            editor.apply();
        }
    }
    public String getLiveSort() {
        return prefs != null? prefs.getString("LiveSort", "0") :"0";
    }

    public void setLiveSort(String value) {
        if (editor != null)
            editor.putString("LiveSort", value);
        if (editor != null) {
            editor.apply();
        }
    }
    /**
     * Default "1". A VOD sort that was never chosen therefore reads differently from a live sort
     * that was never chosen, which reads "0".
     */
    public String getVodSort() {
        return prefs != null? prefs.getString("VODSort", "1") :"1";
    }

    public void setVodSort(String value) {
        if (editor != null)
            editor.putString("VODSort", value);
        if (editor != null) {
            editor.apply();
        }
    }


    /**
     * The movie category and movie data API status flags both start false and are written only
     * through their own setters.
     */
    public boolean getMovieCategoryApiStatus() {
        return prefs != null ? prefs.getBoolean("movieCategoryApiStatus", false) : false;
    }

    public void setMovieCategoryApiStatus(boolean value) {
        if (editor != null)
            editor.putBoolean("movieCategoryApiStatus", value);
        if (editor != null) {
            editor.apply();
        }
    }


    /**
     * Defaults to true, so this reads true before init and after clearAll until false is
     * explicitly written.
     */
    public boolean getIsActive() {
        return prefs != null ? prefs.getBoolean("isActive", true) : true;
    }

    public void setIsActive(boolean value) {
        if (editor != null)
            editor.putBoolean("isActive", value);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Default false; the value is stored and read as a plain boolean under live_type.
     */
    public boolean getLiveType() {
        return prefs != null ? prefs.getBoolean("live_type", false) : false;
    }

    public void setLiveType(boolean liveType) {
        if (editor != null)
            editor.putBoolean("live_type", liveType);
        if (editor != null) {
            editor.apply();
        }
    }


    public boolean getMovieDataApiStatus() {
        return prefs != null ? prefs.getBoolean("movieDataApiStatus", false) : false;
    }

    public void setMovieDataApiStatus(boolean value) {
        if (editor != null)
            editor.putBoolean("movieDataApiStatus", value);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Reads the key Movie_player_package_name, with a capital M, which is the same key
     * setMoviePlayer writes. Changing either spelling alone would make this getter return its
     * default forever.
     */
    public String getMoviePlayerPackageName() {
        return prefs != null ? prefs.getString("Movie_player_package_name", "Native Player") : "Native Player";
    }


    /**
     * The catch-up player's name and package both default to the same text, "Native Player". An
     * unset choice therefore reads exactly like an explicit choice of that entry.
     */
    public String getCatchupPlayerName() {
        return prefs != null ? prefs.getString("catchup_player_name", "Native Player") : "Native Player";
    }

    public String getCatchupPlayerPackageName() {
        return prefs != null ? prefs.getString("catchup_player_package_name", "Native Player") : "Native Player";
    }

    /**
     * Writes the name and the package with two puts and a single apply. Both values land in one
     * commit, so a reader does not see one updated without the other.
     */
    public void setCatchupPlayer(ExternalPlayerModelClass externalPlayerModelClass) {
        // The model is touched only when init has run. Before that, a null model is ignored; after
        // it, a null model throws NullPointerException at getAppName before anything is applied.
        if (editor != null)
            editor.putString("catchup_player_name", externalPlayerModelClass.getAppName());
        if (editor != null)
            editor.putString("catchup_player_package_name", externalPlayerModelClass.getPackageName());
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * The live player name and package follow the same pattern as the catch-up player, under live_
     * keys, and also default to "Native Player".
     */
    public String getLivePlayerName() {
        return prefs != null ? prefs.getString("live_player_name", "Native Player") : "Native Player";
    }

    public String getLivePlayerPackageName() {
        return prefs != null ? prefs.getString("live_player_package_name", "Native Player") : "Native Player";
    }

    /**
     * The same null rule as setCatchupPlayer applies: the model is dereferenced only when editor
     * is set.
     */
    public void setLivePlayer(ExternalPlayerModelClass externalPlayerModelClass) {
        if (editor != null)
            editor.putString("live_player_name", externalPlayerModelClass.getAppName());
        if (editor != null)
            editor.putString("live_player_package_name", externalPlayerModelClass.getPackageName());
        if (editor != null) {
            editor.apply();
        }

    }

    /**
     * The series player uses its own series_ keys, so choosing a series player leaves the live,
     * movie and catch-up choices untouched.
     */
    public String getSeriesPlayerName() {
        return prefs != null ? prefs.getString("series_player_name", "Native Player") : "Native Player";
    }

    public String getSeriesPlayerPackageName() {
        return prefs != null ? prefs.getString("series_player_package_name", "Native Player") : "Native Player";
    }

    public void setSeriesPlayer(ExternalPlayerModelClass externalPlayerModelClass) {
        if (editor != null)
            editor.putString("series_player_name", externalPlayerModelClass.getAppName());
        if (editor != null)
            editor.putString("series_player_package_name", externalPlayerModelClass.getPackageName());
        if (editor != null) {
            editor.apply();
        }

    }

    /**
     * The name key here is lowercase movie_player_name, while the package key read by
     * getMoviePlayerPackageName begins with a capital M.
     */
    public String getMoviePlayerName() {
        return prefs != null ? prefs.getString("movie_player_name", "Native Player") : "Native Player";
    }


    public void setMoviePlayer(ExternalPlayerModelClass model) {
        if (editor != null)
            editor.putString("movie_player_name", model.getAppName());
        // The package goes to the capitalised key, so it stays paired with
        // getMoviePlayerPackageName rather than with the lowercase name key.
        if (editor != null)
            editor.putString("Movie_player_package_name", model.getPackageName());
        if (editor != null) {
            editor.apply();
        }

    }

    /**
     * Resume starts disabled; after clearAll it reads false again.
     */
    public boolean getResumeEnable() {
        return prefs != null ? prefs.getBoolean("resumeEnable", false) : false;
    }

    public void setResumeEnable(boolean value) {
        if (editor != null)
            editor.putBoolean("resumeEnable", value);
        if (editor != null) {
            editor.apply();
        }
    }

    public boolean getP5Check() {
        return prefs != null ? prefs.getBoolean("p5Check", false) : false;
    }

    public void setP5Check(boolean value) {
        if (editor != null)
            editor.putBoolean("p5Check", value);
        if (editor != null) {
            editor.apply();
        }
    }

    public boolean getAutoPlay() {
        return prefs != null ? prefs.getBoolean("auto_play", true) : true;
    }

    public void setAutoPlay(boolean value) {
        if (editor != null)
            editor.putBoolean("auto_play", value);
        if (editor != null) {
            editor.apply();
        }
    }
 /**
  * Separate from auto_play and with the opposite default: false here, true there. Enabling one
  * does not change the other.
  */
 public boolean getAutoPlayLiveChannel() {
        return prefs != null ? prefs.getBoolean("auto_play_live_channel", false) : false;
    }

    public void setAutoPlayLiveChannel(boolean value) {
        if (editor != null)
            editor.putBoolean("auto_play_live_channel", value);
        if (editor != null) {
            editor.apply();
        }
    }

    public boolean getIsP4Checked() {
        return prefs != null ? prefs.getBoolean("isP4Checked", false) : false;
    }

    public void setIsP4Checked(boolean value) {
        if (editor != null)
            editor.putBoolean("isP4Checked", value);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Empty until setDate has run. Since setDate always stores the output of
     * DateUtilsKt.getTodayDate, comparing this value with that helper's current output tells
     * whether setDate ran on the same day.
     */
    public String getDate() {
        return prefs != null ? prefs.getString("date", "") : "";
    }

    /**
     * Takes no argument. The stored text is whatever getTodayDate returns, so its format is
     * decided by that helper.
     */
    public void setDate() {
        if (editor != null)
            editor.putString("date", DateUtilsKt.getTodayDate());
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Stored as a long. IJKPlayerVOD reads it back to resume after a decoder switch.
     */
    public void setSeekTime(long seekProgress) {
        if (editor != null)
            editor.putLong("seekTime", seekProgress);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Returns 0L when no seek time was saved or before init, so a reader cannot tell an explicit 0
     * from a missing value.
     */
    public long getSeekTime() {
        return prefs != null ? prefs.getLong("seekTime", 0L) : 0L;
    }

    public void setDecoder(boolean value) {
        if (editor != null)
            editor.putBoolean("decoder", value);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Defaults to true, both before init and when the decoder key is absent.
     */
    public boolean getDecoder() {
        return prefs != null ? prefs.getBoolean("decoder", true) : true;
    }

    /** SettingActivity's catch-up check box (stored and shown only there); on by default. */
    public boolean getCatchupEnable() {
        return prefs != null ? prefs.getBoolean("catchupEnable", true) : true;
    }

    public void setCatchupEnable(boolean enable) {
        if (editor != null)
            editor.putBoolean("catchupEnable", enable);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Subtitles are on by default; only setSubTitleEnable(false) turns this to false.
     */
    public boolean getSubTitleEnable() {
        return prefs != null ? prefs.getBoolean("subTitleEnable", true) : true;
    }

    public void setSubTitleEnable(boolean enable) {
        if (editor != null)
            editor.putBoolean("subTitleEnable", enable);
        if (editor != null) {
            editor.apply();
        }
    }

    public boolean getEnableBackgroundPlay() {
        return prefs != null ? prefs.getBoolean("enableBackgroundPlay", false) : false;
    }

    public boolean getAutoBootEnable() {
        return prefs != null ? prefs.getBoolean("autoBootEnable", true) : true;
    }

    public void setAutoBootEnable(boolean autoBootEnable) {
        if (editor != null)
            editor.putBoolean("autoBootEnable", autoBootEnable);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Automatic data updates default to on, including right after clearAll.
     */
    public boolean getAutoDataUpdateEnable() {
        return prefs != null ? prefs.getBoolean("autoDataUpdateEnable", true) : true;
    }

    public void setAutoDataUpdateEnable(boolean autoDataUpdateEnable) {
        if (editor != null)
            editor.putBoolean("autoDataUpdateEnable", autoDataUpdateEnable);
        if (editor != null) {
            editor.apply();
        }
    }

    public boolean getOpenSles() {
        return prefs != null ? prefs.getBoolean("OpenSLES", true) : true;
    }

    /**
     * Whatever the parameter is called, this writes the OpenSLES key, which is the one getOpenSles
     * reads. OpenSLES and openGLPixelFormat both default to true.
     */
    public void setOpenSles(boolean autoDataUpdateEnable) {
        if (editor != null)
            editor.putBoolean("OpenSLES", autoDataUpdateEnable);
        if (editor != null) {
            editor.apply();
        }
    }

    public boolean getOpenGlPixelFormat() {
        return prefs != null ? prefs.getBoolean("openGLPixelFormat", true) : true;
    }

    public void setOpenGlPixelFormat(boolean value) {
        if (editor != null)
            editor.putBoolean("openGLPixelFormat", value);
        if (editor != null) {
            editor.apply();
        }
    }

    public boolean getMediacodecAutoRotate() {
        return prefs != null ? prefs.getBoolean("mediacodec-auto-rotate", false) : false;
    }

    public boolean getMovieType() {
        return prefs != null ? prefs.getBoolean("movieType", false) : false;
    }

    public void setMovieType(boolean LANGUAGE) {
        if (editor != null)
            editor.putBoolean("movieType", LANGUAGE);
        if (editor != null) {
            editor.apply();
        }
    }

    public boolean getSeriesType() {
        return prefs != null ? prefs.getBoolean("seriesType", false) : false;
    }

    public void setSeriesType(boolean seriesType) {
        if (editor != null)
            editor.putBoolean("seriesType", seriesType);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * The user id is kept as text, and "-1" comes back when none was stored or before init. A
     * caller checking for a logged-in user must compare against the string "-1".
     */
    public String getUserId() {
        return prefs != null ? prefs.getString("userId", "-1") : "-1";
    }

    public void setUserId(String userID) {
        if (editor != null)
            editor.putString("userId", userID);
        if (editor != null) {
            editor.apply();
        }
    }


    /**
     * Defaults to false, so clearAll effectively logs the user out as far as this flag is
     * concerned.
     */
    public boolean getUserLogin() {
        return prefs != null ? prefs.getBoolean("userLogin", false) : false;
    }

    public void setUserLogin(boolean userLogin) {
        if (editor != null)
            editor.putBoolean("userLogin", userLogin);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * A fixed default string is returned until setUserAgent stores another value; the stored
     * string is returned unchanged.
     */
    public String getUserAgent() {
        return prefs != null ? prefs.getString("userAgent", "DEMO PLAYER") : "DEMO PLAYER";
    }

    public void setUserAgent(String userAgent) {
        if (editor != null)
            editor.putString("userAgent", userAgent);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Each of these five getters returns the stored string, or its fixed default, exactly as held.
     * Nothing in this class writes these keys or transforms the values.
     */
    public String getN1() {
        return prefs != null ? prefs.getString("n1", "TkFUVVJBTA==") : "TkFUVVJBTA==";
    }

    public String getN2() {
        return prefs != null ? prefs.getString("n2", "UExVUw==") : "UExVUw==";
    }

    public String getP1() {
        return prefs != null ? prefs.getString("p1", "Y29t") : "Y29t";
    }

    public String getP2() {
        return prefs != null ? prefs.getString("p2", "ZGV2Y29kZXI=") : "ZGV2Y29kZXI=";
    }

    public String getP3() {
        return prefs != null ? prefs.getString("p3", "bmF0dXJhbHBsdXM=") : "bmF0dXJhbHBsdXM=";
    }

    /**
     * External EPG and recording_status both default to true.
     */
    public boolean getExternalEpg() {
        return prefs != null ? prefs.getBoolean("external_epg", true) : true;
    }

    public void setExternalEpg(boolean externalEp) {
        if (editor != null)
            editor.putBoolean("external_epg", externalEp);
        if (editor != null) {
            editor.apply();
        }
    }

    public boolean getRecordingStatus() {
        return prefs != null ? prefs.getBoolean("recording_status", true) : true;
    }

    public void setRecordingStatus(boolean externalEp) {
        if (editor != null)
            editor.putBoolean("recording_status", externalEp);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Empty by default. setRecordingCurrentStatus stores any string without checking it.
     */
    public String getRecordingCurrentStatus() {
        return prefs != null ? prefs.getString("recording_current_status", "") : "";
    }

    public void setRecordingCurrentStatus(String value) {
        if (editor != null)
            editor.putString("recording_current_status", value);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * The default is one long digit string that is stored and returned whole. setAppSorting
     * replaces it with any string given, without validation.
     */
    public String getAppSorting() {
        return prefs != null ? prefs.getString("app_sorting", "315134522315451814120211811216122119") : "315134522315451814120211811216122119";
    }

    public void setAppSorting(String externalEp) {
        if (editor != null)
            editor.putString("app_sorting", externalEp);
        if (editor != null) {
            editor.apply();
        }
    }

    public void setIsRemoved(boolean externalEp) {
        if (editor != null)
            editor.putBoolean("isRemoved", externalEp);
        if (editor != null) {
            editor.apply();
        }
    }

    public void setStatusChecked(boolean enable) {
        if (editor != null)
            editor.putBoolean("statusChecked", enable);
        if (editor != null) {
            editor.apply();
        }
    }


    /**
     * The login type defaults to a fixed text, returned both before init and when the key is
     * absent.
     */
    public String getLoginType() {
        return prefs != null ? prefs.getString("login_type", "xtream code api") : "xtream code api";
    }

    public void setLoginType(String loginType) {
        if (editor != null)
            editor.putString("login_type", loginType);
        if (editor != null) {
            editor.apply();
        }
    }

    public void setLol(boolean loginType) {
        if (editor != null)
            editor.putBoolean("lol", loginType);
        if (editor != null) {
            editor.apply();
        }
    }


    /**
     * The three hide-all-category flags default to true. A new install therefore reads true for
     * live, movie and series until each one is set separately.
     */
    public boolean getHideAllLiveCat() {
        return prefs != null ? prefs.getBoolean("hideAllLiveCat", true) : true;
    }

    public void setHideAllLiveCat(boolean hideAllLive) {
        if (editor != null)
            editor.putBoolean("hideAllLiveCat", hideAllLive);
        if (editor != null) {
            editor.apply();
        }
    }

    public boolean getHideAllMovieCat() {
        return prefs != null ? prefs.getBoolean("hideAllMovieCat", true) : true;
    }

    public void setHideAllMovieCat(boolean hideAllMovie) {
        if (editor != null)
            editor.putBoolean("hideAllMovieCat", hideAllMovie);
        if (editor != null) {
            editor.apply();
        }
    }

    public boolean getHideAllSeriesCat() {
        return prefs != null ? prefs.getBoolean("hideAllSeriesCat", true) : true;
    }

    public void setHideAllSeriesCat(boolean hideAllSeries) {
        if (editor != null)
            editor.putBoolean("hideAllSeriesCat", hideAllSeries);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * The parental-locked category flag defaults to true, like the hide-all flags above it.
     */
    public boolean getHideParentalLockedCat() {
        return prefs != null ? prefs.getBoolean("hideParentalLockedCat", true) : true;
    }

    public void setHideParentalLockedCat(boolean hideParentalLockedCat) {
        if (editor != null)
            editor.putBoolean("hideParentalLockedCat", hideParentalLockedCat);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * EPG is shown by default, since this reads false until setHideEpg(true) is applied.
     */
    public boolean getHideEpg() {
        return prefs != null ? prefs.getBoolean("hideEpg", false) : false;
    }

    public void setHideEpg(boolean hideEpg) {
        if (editor != null)
            editor.putBoolean("hideEpg", hideEpg);
        if (editor != null) {
            editor.apply();
        }
    }
    /**
     * The live, movie and series uncategorised flags default to false, and each has its own key.
     */
    public boolean getHideUnCategoryLiveEnable() {
        return prefs != null ? prefs.getBoolean("hideUnCategoryLiveEnable", false) : false;
    }

    public void setHideUnCategoryLiveEnable(boolean hideUnCategoryLiveEnable) {
        if (editor != null)
            editor.putBoolean("hideUnCategoryLiveEnable", hideUnCategoryLiveEnable);
        if (editor != null) {
            editor.apply();
        }
    }

    public boolean getHideUnCategoryMovieEnable() {
        return prefs != null ? prefs.getBoolean("hideUnCategoryMovieEnable", false) : false;
    }

    public void setHideUnCategoryMovieEnable(boolean hideUnCategoryMovieEnable) {
        if (editor != null)
            editor.putBoolean("hideUnCategoryMovieEnable", hideUnCategoryMovieEnable);
        if (editor != null) {
            editor.apply();
        }
    }

    public boolean getHideUnCategorySeriesEnable() {
        return prefs != null ? prefs.getBoolean("hideUnCategorySeriesEnable", false) : false;
    }

    public void setHideUnCategorySeriesEnable(boolean hideUnCategoryMovieEnable) {
        if (editor != null)
            editor.putBoolean("hideUnCategorySeriesEnable", hideUnCategoryMovieEnable);
        if (editor != null) {
            editor.apply();
        }
    }

    public void setHideEpgProgressbar(boolean hideEpgProgressbar) {
        if (editor != null)
            editor.putBoolean("hideEpgProgressbar", hideEpgProgressbar);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Defaults to true, unlike the favourite and recently-watched hide flags below, which default
     * to false.
     */
    public boolean getHideEpgProgressbar() {
        return prefs != null ? prefs.getBoolean("hideEpgProgressbar", true) : true;
    }

    /**
     * The favourite flags for live, movie and series are independent keys; setting one does not
     * affect the others.
     */
    public void setHideFavLive(boolean hideFav) {
        if (editor != null)
            editor.putBoolean("hideFavLive", hideFav);
        if (editor != null) {
            editor.apply();
        }
    }

    public boolean getHideFavLive() {
        return prefs != null ? prefs.getBoolean("hideFavLive", false) : false;
    }

    public void setHideFavMovie(boolean hideFav) {
        if (editor != null)
            editor.putBoolean("hideFavMovie", hideFav);
        if (editor != null) {
            editor.apply();
        }
    }

    public boolean getHideFavMovie() {
        return prefs != null ? prefs.getBoolean("hideFavMovie", false) : false;
    }

    public void setHideFavSeries(boolean hideFav) {
        if (editor != null)
            editor.putBoolean("hideFavSeries", hideFav);
        if (editor != null) {
            editor.apply();
        }
    }

    public boolean getHideFavSeries() {
        return prefs != null ? prefs.getBoolean("hideFavSeries", false) : false;
    }

    /**
     * The recently-watched hide flags mirror the favourite ones: three keys, each defaulting to
     * false.
     */
    public void setHideRecentWatchLive(boolean hideFav) {
        if (editor != null)
            editor.putBoolean("hideRecentWatchLive", hideFav);
        if (editor != null) {
            editor.apply();
        }
    }

    public boolean getHideRecentWatchLive() {
        return prefs != null ? prefs.getBoolean("hideRecentWatchLive", false) : false;
    }

    public void setHideRecentWatchMovie(boolean hideFav) {
        if (editor != null)
            editor.putBoolean("hideRecentWatchMovie", hideFav);
        if (editor != null) {
            editor.apply();
        }
    }

    public boolean getHideRecentWatchMovie() {
        return prefs != null ? prefs.getBoolean("hideRecentWatchMovie", false) : false;
    }

    public void setHideRecentWatchSeries(boolean hideFav) {
        if (editor != null)
            editor.putBoolean("hideRecentWatchSeries", hideFav);
        if (editor != null) {
            editor.apply();
        }
    }

    public boolean getHideRecentWatchSeries() {
        return prefs != null ? prefs.getBoolean("hideRecentWatchSeries", false) : false;
    }

    /**
     * The ad id strings are stored exactly as passed, with no check for empty or null text.
     */
    public void setFbAdId(String adID) {
        if (editor != null)
            editor.putString("fbAdId", adID);
        if (editor != null) {
            editor.apply();
        }
    }

    public void setMobAdId(String adID) {
        if (editor != null)
            editor.putString("mobAdId", adID);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Live TV is shown by default; this reads false unless hideLiveTv was written true.
     */
    public boolean getHideLiveTv() {
        return prefs != null ? prefs.getBoolean("hideLiveTv", false) : false;
    }

    public void setHideLiveTv(boolean hide) {
        if (editor != null)
            editor.putBoolean("hideLiveTv", hide);
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Defaults to true, both before init and after clearAll.
     */
    public boolean getLiveTypeGridList() {
        return prefs != null ? prefs.getBoolean("liveTypeGridList", true) : true;
    }

    public void setLiveTypeGridList(boolean liveTypeGridList) {
        if (editor != null)
            editor.putBoolean("liveTypeGridList", liveTypeGridList);
        if (editor != null) {
            editor.apply();
        }
    }

    // Reads straight from the preference file, so it works before init() was called.
    public boolean readAutoBootEnable(Context context) {

        // This local variable shadows the static prefs field, which is left unchanged. Calling
        // this method therefore does not initialise the session, and the file name must stay the
        // same as the one in init.
        SharedPreferences prefs = context.getSharedPreferences("xtreamplayerPreference_helper", Activity.MODE_PRIVATE);
        // Uses the same key and default (true) as getAutoBootEnable, so both methods agree on the
        // result when nothing was stored.
        return prefs.getBoolean("autoBootEnable", true);

    }

}
