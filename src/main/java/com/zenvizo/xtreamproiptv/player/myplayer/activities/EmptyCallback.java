/*
 * Implements RefreshListener with an empty onRefresh, for callers that need a listener but want no
 * refresh.
 */
package com.zenvizo.xtreamproiptv.player.myplayer.activities;

import com.zenvizo.xtreamproiptv.callbacks.RefreshListener;

public final class EmptyCallback implements RefreshListener {
   EmptyCallback() {
   }

   @Override
   public void onRefresh() {
   }

}
