/*
 * Tests MainActivity started with the START_PROFILE or DISCONNECT actions for strongSwan profiles
 * stored in VpnProfileDataSource. setUp brings up the local servers, gives bindService a real
 * VpnStateService binder so the activity sees live connection state, and reports VPN permission as
 * already held. open builds a fresh MainActivity for each intent, so later calls act on a running
 * connection owned by an earlier instance, and the status is read from that first instance.
 */
package com.raltaza.shield;

import static com.raltaza.shield.ConnectStrongSwanTest.nextService;
import static com.raltaza.shield.ConnectStrongSwanTest.run;
import static com.raltaza.shield.ConnectStrongSwanTest.startTunnel;
import static com.raltaza.shield.ConnectStrongSwanTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService;

/** MainActivity started with START_PROFILE or DISCONNECT for a stored strongSwan profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileIntentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ConnectStrongSwanTest.up();
        // Robolectric answers a bindService for this component with this binder, so the activity
        // talks to a real VpnStateService created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnStateService.class),
                Robolectric.buildService(VpnStateService.class).create().get().onBind(new Intent()));
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void tearDown() {
        ConnectStrongSwanTest.down();
    }

    private VpnProfile store(String name, String gateway) {
        VpnProfile profile = new VpnProfile();
        profile.setName(name);
        profile.setGateway(gateway);
        profile.setVpnType(VpnType.IKEV2_EAP);
        profile.setUsername("test-user");
        profile.setPassword("test-pass");
        // Returns the profile as stored, carrying the id and UUID that the intents refer to.
        return new VpnProfileDataSource(app).open().insertProfile(profile);
    }

    private MainActivity open(String action, Intent intent) {
        // Not visible(): that idles the looper, which a running connection timer never lets run dry.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent.setAction(action))
                .create().start().postCreate(null).resume().get();
        run(500);
        return main;
    }

    private static Intent with(VpnProfile profile) {
        // The profile is named by its UUID string here; the last test also passes the numeric id,
        // so both forms are accepted.
        return new Intent().putExtra(MainActivity.EXTRA_VPN_PROFILE_ID, profile.getUUID().toString());
    }

    @Test
    public void startProfileByUuidConnectsIt() {
        VpnProfile profile = store("office", "127.0.0.1");
        MainActivity main = open(MainActivity.START_PROFILE, with(profile));
        // The tunnel intent carries the started profile's UUID, which ties the connection to this
        // profile.
        assertEquals(profile.getUUID().toString(), startTunnel().getStringExtra(VpnProfileDataSource.KEY_UUID));
        run(100);
        assertEquals(main.getString(R.string.connected), text(main, R.id.tvStatus));
    }

    @Test
    public void emptyGatewayShowsLookupFailedAndStaysDisconnected() {
        // An empty gateway makes the start fail with error_lookup_failed and leaves the status
        // disconnected.
        MainActivity main = open(MainActivity.START_PROFILE, with(store("broken", "")));
        startTunnel();
        run(100);
        assertEquals(main.getString(R.string.error_lookup_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.disconnected), text(main, R.id.tvStatus));
    }

    @Test
    public void disconnectWithoutIdAsksThenEndsTheLiveConnection() {
        MainActivity main = open(MainActivity.START_PROFILE, with(store("office", "127.0.0.1")));
        startTunnel();
        run(100);
        assertEquals(main.getString(R.string.connected), text(main, R.id.tvStatus));

        // DISCONNECT with no profile id asks for confirmation, and only the positive button ends
        // the connection.
        open(MainActivity.DISCONNECT, new Intent());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(ConnectStrongSwanTest.find(confirm.getWindow().getDecorView(),
                main.getString(R.string.disconnect_question)));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(500);
        assertEquals(main.getString(R.string.disconnected), text(main, R.id.tvStatus));
    }

    @Test
    public void byIdConfirmWhenAnotherIsUpDisconnectAndUnknownProfile() {
        VpnProfile first = store("first", "127.0.0.1");
        VpnProfile second = store("second", "127.0.0.1");
        MainActivity main = open(MainActivity.START_PROFILE,
                new Intent().putExtra(MainActivity.EXTRA_VPN_PROFILE_ID, first.getId()));
        assertEquals(first.getUUID().toString(), startTunnel().getStringExtra(VpnProfileDataSource.KEY_UUID));
        run(100);
        assertEquals(main.getString(R.string.connected), text(main, R.id.tvStatus));

        // Another profile while one is up: asks first, starts nothing.
        open(MainActivity.START_PROFILE, with(second));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertNotNull(ConnectStrongSwanTest.find(confirm.getWindow().getDecorView(),
                main.getString(R.string.connect_profile_question, "second")));
        assertNull(nextService(CharonVpnService.class));

        // DISCONNECT naming the running profile ends it and finishes the new activity; the first
        // instance shows disconnected.
        MainActivity stop = open(MainActivity.DISCONNECT, with(first));
        assertTrue(stop.isFinishing());
        assertEquals(main.getString(R.string.disconnected), text(main, R.id.tvStatus));

        // A UUID matching no stored profile shows profile_not_found, finishes the activity and
        // starts no tunnel.
        MainActivity unknown = open(MainActivity.START_PROFILE,
                new Intent().putExtra(MainActivity.EXTRA_VPN_PROFILE_ID, "00000000-0000-0000-0000-000000000000"));
        assertEquals(main.getString(R.string.profile_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
        assertNull(nextService(CharonVpnService.class));
    }
}
