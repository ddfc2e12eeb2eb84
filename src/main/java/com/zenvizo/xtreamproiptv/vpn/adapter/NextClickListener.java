/*
 * Forwards a click on whatever view it is attached to onto the holder's next icon via
 * performClick, so that icon's own click listener runs instead.
 */
package com.zenvizo.xtreamproiptv.vpn.adapter;

import android.view.View;
import android.widget.ImageView;

final class NextClickListener implements View.OnClickListener {
    final VpnListAdapter.ViewHolder holder;

    NextClickListener(VpnListAdapter.ViewHolder viewHolder) {
        this.holder = viewHolder;
    }

    @Override
    public final void onClick(View it) {
        final ImageView nextIcon = this.holder.getNextIcon();

        nextIcon.performClick();
    }
}
