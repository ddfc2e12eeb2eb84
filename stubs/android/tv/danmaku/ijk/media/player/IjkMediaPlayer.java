/*
 * Stand-in for ijkplayer-java's tv.danmaku.ijk.media.player.IjkMediaPlayer (the native IJK engine,
 * a renderer that is not served here). It holds only the static members the app calls. There are no
 * native libraries to load or profile, so these calls do nothing; the app's own video view
 * (player.myplayer.widget.media.IJKPlayerVOD) plays through android.media.MediaPlayer.
 */
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {

    private IjkMediaPlayer() {
    }

    /**
     * Loads the engine's native libraries once, through libLoader when one is given. The stand-in
     * has no libraries, so it loads nothing.
     */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
