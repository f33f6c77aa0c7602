/*
 * Stand-in for the ijkplayer fork's start-up configuration. The fork loads its native libraries
 * here; the stand-in plays on Android's MediaPlayer and has nothing to load.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;

public class IjkMediaPlayerInitConfig {

    /**
     * The empty body leaves calling it once, repeatedly or never with the same effect in this
     * stub.
     */
    public static void init(Context context) {
    }
}
