/*
 * Stand-in for ijkplayer-java's tv.danmaku.ijk.media.player.IjkLibLoader (not served): the loader
 * type that IjkMediaPlayer.loadLibrariesOnce takes.
 */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
}
