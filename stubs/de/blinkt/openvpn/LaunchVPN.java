// Stand-in for the OpenVPN front end's LaunchVPN: asks for VPN consent, then starts OpenVPNService for a profile.
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

/** Has no screen: it finishes once the tunnel is started, consent is refused or the profile is unknown. */
public class LaunchVPN extends Activity {
    public static final String EXTRA_KEY = "de.blinkt.openvpn.PROFILE_UUID";
    private static final int START_VPN_PROFILE = 70;

    private VpnProfile mSelectedProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedProfile = ProfileManager.get(this, getIntent().getStringExtra(EXTRA_KEY));
        if (mSelectedProfile == null) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            return;
        }
        Intent consent = VpnService.prepare(this);
        if (consent == null) {
            onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
            return;
        }
        try {
            startActivityForResult(consent, START_VPN_PROFILE);
        } catch (ActivityNotFoundException e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != START_VPN_PROFILE) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // Starts the service directly, with no password dialog for user/pass profiles as in
            // the real LaunchVPN.
            Intent intent = new Intent(this, OpenVPNService.class);
            intent.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, mSelectedProfile.getUUID().toString());
            startService(intent);
        }
        finish();
    }
}
