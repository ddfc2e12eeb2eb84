/*
 * Drives the VPN screens under Robolectric, using a profile file written in setUp and an
 * OpenVPNService bound in-process. The connect tests fill VPNConnectActivity and wait for it to
 * start LaunchVPN. runShortcut then plays the system's part: it creates LaunchVPN, finds the
 * service start that carries a profile UUID and runs that start on a new OpenVPNService, after
 * which the screen shows CONNECTED. Other tests check that a path without .ovpn starts nothing,
 * and that an imported profile is listed, replaced with a new row id on edit, and deleted after
 * confirmation.
 */
package com.zenvizo.xtreamproiptv.backup;

import static com.zenvizo.xtreamproiptv.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.dash.CategoryBrowseTest;
import com.zenvizo.xtreamproiptv.login.Screens;
import com.zenvizo.xtreamproiptv.fragments.ProfileFragment;
import com.zenvizo.xtreamproiptv.utils.VpnDirectoryKt;
import com.zenvizo.xtreamproiptv.vpn.activties.AddedVpnCertificateActivity;
import com.zenvizo.xtreamproiptv.vpn.activties.VPNConnectActivity;
import com.zenvizo.xtreamproiptv.vpn.activties.VpnLoginActivity;
import com.zenvizo.xtreamproiptv.vpn.database.VpnDatabaseHelper;
import com.zenvizo.xtreamproiptv.vpn.models.VpnModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.App;
import de.blinkt.openvpn.core.OpenVPNService;

/** The VPN screens: the profile menu entry, saved profiles, and connecting through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VpnTest {
    private Application app;
    private File ovpn;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The created service's binder is registered for OpenVPNService's component, so any
        // bindService call from the screens reaches it without a running system.
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenVPNService.class), service.onBind(null));
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(VpnDirectoryKt.getVpnDirectory(), "vpncertificate");
        dir.mkdirs();
        ovpn = new File(dir, "home.ovpn");
        // A minimal client profile with auth-user-pass, so the screens ask for credentials; its
        // remote is the loopback address.
        Files.write(ovpn.toPath(), ("client\ndev tun\nproto udp\nremote 127.0.0.1 1194\nauth-user-pass\n")
                .getBytes(StandardCharsets.UTF_8));
        // App.isStart is static and shared across tests, so it is reset before each one; the
        // disconnect test expects it to be false again at the end.
        App.isStart = false;
    }

    /** Opens the profile menu entry titled vpn_profile and returns the screen it starts. */
    private Intent openVpnFromProfileMenu() {
        // ProfileFragment sits in a plain FragmentActivity so the intent it starts can be read
        // from the host's shadow.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProfileFragment profile = new ProfileFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, profile).commitNow();
        RecyclerView menu = profile.getView().findViewById(ViewIds.rv_profile_menu);
        RecyclerView.Adapter adapter = menu.getAdapter();
        // Each row is matched by its first TextView against the vpn_profile string, so menu order
        // does not matter; with no match the method throws an AssertionError.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // row binds a fresh view holder for position i, so rows that are off screen can be
            // clicked too.
            View row = CategoryBrowseTest.row(menu, i);
            TextView title = BackupRestoreTest.views(row, TextView.class).get(0);
            if (title.getText().toString().equals(host.getString(R.string.vpn_profile))) {
                row.performClick();
                return Shadows.shadowOf(host).getNextStartedActivity();
            }
        }
        throw new AssertionError("no VPN entry in the profile menu");
    }

    private static String status(Activity screen) {
        // The tests match only the end of this text, CONNECTED or FAILED.
        return ((TextView) screen.findViewById(ViewIds.tvStatus)).getText().toString();
    }

    /** LaunchVPN and OpenVPNService are what the shortcut starts; the test plays the system's part. */
    private void runShortcut(Activity screen) {
        Intent launch = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(LaunchVPN.class.getName(), launch.getComponent().getClassName());
        // LaunchVPN is only created, not started or resumed; the service start it issues is read
        // from its shadow.
        LaunchVPN launcher = Robolectric.buildActivity(LaunchVPN.class, launch).create().get();
        Intent start;
        do {  // the binds of the screen are listed among the started services too
            start = Shadows.shadowOf(launcher).getNextStartedService();
        } while (!start.hasExtra(OpenVPNService.EXTRA_PROFILE_UUID));
        // startCommand(0, 1) passes flags 0 and start id 1, as the system does for a first start.
        Robolectric.buildService(OpenVPNService.class, start).create().startCommand(0, 1);
        // Idling the main looper delivers the state updates the service posts, which the screen
        // then shows as its status.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectsWithTheProfileUserAndDisconnects() {
        Intent open = openVpnFromProfileMenu();
        assertEquals(VPNConnectActivity.class.getName(), open.getComponent().getClassName());
        VPNConnectActivity screen = Robolectric.buildActivity(VPNConnectActivity.class, open).setup().get();
        ((EditText) screen.findViewById(ViewIds.etFilePath)).setText(ovpn.getAbsolutePath());
        // radioYes selects the option whose username and password fields are filled below.
        screen.findViewById(ViewIds.radioYes).performClick();
        ((EditText) screen.findViewById(ViewIds.etUsername)).setText("vpnuser");
        ((EditText) screen.findViewById(ViewIds.etPassword)).setText("vpnpass");
        Button connect = screen.findViewById(ViewIds.btnConnect);
        connect.performClick();
        // The connect click starts LaunchVPN only after work that may finish later, so the test
        // waits until a started activity is queued.
        waitFor(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        runShortcut(screen);
        assertTrue(status(screen), status(screen).endsWith("CONNECTED"));
        // Once connected, the same button reads disconnect, and clicking it again below takes the
        // tunnel down.
        assertEquals(screen.getString(R.string.disconnect), connect.getText().toString());

        connect.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The tunnel going down is shown as FAILED (the screen's listener) and the button resets.
        assertTrue(status(screen), status(screen).endsWith("FAILED"));
        assertEquals(screen.getString(R.string.connect), connect.getText().toString());
        // The disconnect has to clear the static App.isStart flag.
        assertTrue(!App.isStart);
    }

    /** A private key asks only for its password: without one the field is flagged, with it the tunnel comes up. */
    @Test
    public void privateKeyNeedsOnlyItsPassword() {
        VPNConnectActivity screen = Robolectric.buildActivity(VPNConnectActivity.class).setup().get();
        ((EditText) screen.findViewById(ViewIds.etFilePath)).setText(ovpn.getAbsolutePath());
        // The private-key option asks only for the password field.
        screen.findViewById(ViewIds.radioPrivateKey).performClick();
        Button connect = screen.findViewById(ViewIds.btnConnect);
        // The first click, with the password empty, must set the required error on that field and
        // start nothing.
        connect.performClick();
        EditText password = screen.findViewById(ViewIds.etPassword);
        assertEquals(screen.getString(R.string.required), String.valueOf(password.getError()));
        password.setText("keypass");
        connect.performClick();
        waitFor(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        runShortcut(screen);
        assertTrue(status(screen), status(screen).endsWith("CONNECTED"));
        // Clicks again to take the tunnel down, and idles the looper so its updates are delivered
        // before the test ends.
        connect.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pathThatIsNoOvpnStartsNothing() {
        VPNConnectActivity screen = Robolectric.buildActivity(VPNConnectActivity.class).setup().get();
        ((EditText) screen.findViewById(ViewIds.etFilePath)).setText(ovpn.getParent() + "/home.txt");
        // The path names a .txt file next to the profile, so the screen rejects it with a toast
        // and starts no activity.
        screen.findViewById(ViewIds.btnConnect).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("invalid path", Screens.lastToast());
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void importedProfileIsListedEditedAndDeleted() {
        // The intent an imported file leads to: type file, plus the file's path and name.
        Intent imported = new Intent(app, VpnLoginActivity.class).putExtra("type", "file")
                .putExtra("filepath", ovpn.getAbsolutePath()).putExtra("filename", ovpn.getName());
        VpnLoginActivity login = Robolectric.buildActivity(VpnLoginActivity.class, imported).setup().get();
        login.findViewById(R.id.btn_save_exit).performClick();
        // Saving sets RESULT_OK for the caller.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());

        AddedVpnCertificateActivity list = Robolectric.buildActivity(AddedVpnCertificateActivity.class).setup().get();
        ArrayList<VpnModel> rows = new VpnDatabaseHelper(app).getAllVpns();
        assertEquals(1, rows.size());
        // The stored name is home, the file name without .ovpn, while the path stays absolute.
        assertEquals("home", rows.get(0).getFileName());
        assertEquals(ovpn.getAbsolutePath(), rows.get(0).getFilePath());
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        assertEquals(1, recycler.getAdapter().getItemCount());

        int oldId = rows.get(0).getId();
        CategoryBrowseTest.row(recycler, 0).findViewById(R.id.ivEdit).performClick();
        Intent edit = Shadows.shadowOf(list).getNextStartedActivity();
        VpnLoginActivity editor = Robolectric.buildActivity(VpnLoginActivity.class, edit).setup().get();
        // The editor fills its server spinner later than setup, so saving waits until the spinner
        // has an adapter.
        waitFor(() -> editor.<android.widget.Spinner>findViewById(R.id.spinner_servers).getAdapter() != null);
        editor.findViewById(R.id.btn_save_exit).performClick();
        // The editor's result is delivered to the list by hand, as the system would do on return.
        Shadows.shadowOf(list).receiveResult(edit, Activity.RESULT_OK, new Intent());
        rows = new VpnDatabaseHelper(app).getAllVpns();
        assertEquals(1, rows.size());
        // An edit replaces the row: there is still one row, with a new id and the same path.
        assertTrue(rows.get(0).getId() != oldId);
        assertEquals(ovpn.getAbsolutePath(), rows.get(0).getFilePath());

        CategoryBrowseTest.row(recycler, 0).findViewById(R.id.delete_icon).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Deletion happens only through the confirm dialog's positive button; afterwards both the
        // store and the list are empty.
        confirm.findViewById(R.id.btn_positive).performClick();
        assertEquals(0, new VpnDatabaseHelper(app).getAllVpns().size());
        assertEquals(0, recycler.getAdapter().getItemCount());
    }
}
