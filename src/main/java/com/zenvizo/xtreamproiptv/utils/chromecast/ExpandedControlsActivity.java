/*
 * Extends the Cast expanded controller screen so that its options menu also shows a Cast button.
 */
package com.zenvizo.xtreamproiptv.utils.chromecast;

import android.view.Menu;

import com.velbevel.naturalplus.R;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

public class ExpandedControlsActivity extends ExpandedControllerActivity {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The parent's menu is built first, and then the cast menu resource is added to it.
        getMenuInflater().inflate(R.menu.expanded_controller, menu);
        // Turns the inflated item into this activity's route picker.
        CastButtonFactory
                .setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }
}
