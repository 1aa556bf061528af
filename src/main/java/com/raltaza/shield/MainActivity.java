package com.raltaza.shield;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.Purchase;
import com.facebook.ads.Ad;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.raltaza.shield.adapter.SpecificUsageAdapter;
import com.raltaza.shield.module.CountriesItem;
import com.raltaza.shield.module.ItemsItem;
import com.raltaza.shield.module.PlanDetails;
import com.raltaza.shield.module.VPNMain;
import com.raltaza.shield.module.certificate.Certificate;
import com.raltaza.shield.utils.IPAsync;
import com.raltaza.shield.utils.PortReachable;
import com.raltaza.shield.utils.Session;
import com.raltaza.shield.utils.SessionManager;
import com.raltaza.shield.utils.Utils;

import de.solmemex.browser.activity.BrowserActivity;
import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.App;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import org.jetbrains.annotations.NotNull;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.StrongSwanApplication;
import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.logic.VpnStateService.ErrorState;
import org.strongswan.android.logic.VpnStateService.State;
import org.strongswan.android.logic.imc.ImcState;
import org.strongswan.android.security.TrustedCertificateEntry;

import static org.strongswan.android.logic.StrongSwanApplication.mFirebaseAnalytics;
import static org.strongswan.android.logic.StrongSwanApplication.mFirebaseRemoteConfig;
import static org.strongswan.android.logic.StrongSwanApplication.remoteAdShow;
import static org.strongswan.android.logic.StrongSwanApplication.remoteBannerKey;
import static org.strongswan.android.logic.StrongSwanApplication.remoteCertificateVersionKey;
import static org.strongswan.android.logic.StrongSwanApplication.remoteFbBannerKey;
import static org.strongswan.android.logic.StrongSwanApplication.remoteFbInterstitialKey;
import static org.strongswan.android.logic.StrongSwanApplication.remoteFbRewardKey;
import static org.strongswan.android.logic.StrongSwanApplication.remoteInterstitialKey;
import static org.strongswan.android.logic.StrongSwanApplication.remoteIronSourceKey;
import static org.strongswan.android.logic.StrongSwanApplication.remoteNativeKey;
import static org.strongswan.android.logic.StrongSwanApplication.remotePurchaseKey;
import static org.strongswan.android.logic.StrongSwanApplication.remoteRewardKey;
import static org.strongswan.android.logic.StrongSwanApplication.remoteServerVersionKey;
import static org.strongswan.android.logic.StrongSwanApplication.remoteStrongswanOpenVpnFlag;
import static org.strongswan.android.logic.StrongSwanApplication.remoteVpnDisconnectAdShowFlag;
import static org.strongswan.android.logic.StrongSwanApplication.remoteVpnDisconnectMinKey;
import static org.strongswan.android.logic.VpnStateService.ErrorState.NO_ERROR;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,VpnStateService.VpnStateListener,VpnStatus.ByteCountListener, VpnStatus.StateListener {
    private final String TAG = "MainActivity";
    /**
     * Intent actions that handleIntent() compares with the launching intent once VpnStateService
     * is bound: START_PROFILE starts the profile named by EXTRA_VPN_PROFILE_ID, DISCONNECT ends
     * it.
     */
    public static final String DISCONNECT = "org.strongswan.android.action.DISCONNECT";
    public static final String START_PROFILE = "org.strongswan.android.action.START_PROFILE";
    public static final String EXTRA_VPN_PROFILE_ID = "org.strongswan.android.VPN_PROFILE_ID";
    /**
     * Serves as both the request code for LocationActivity and the result code it has to return;
     * onActivityResult() reacts only when both match.
     */
    public static final int LOCATION_RESULT = 111222;
    /**
     * Request code of the VpnService consent screen; prepareVpnService() also passes it directly
     * to onActivityResult() when consent already exists.
     */
    private static final int PREPARE_VPN_SERVICE = 0;
    /**
     * Bundle keys read by startVpnProfile(Bundle) and ConfirmationDialog to decide between asking
     * for a password, reconnecting, replacing the active connection or disconnecting it.
     */
    private static final String PROFILE_REQUIRES_PASSWORD = "org.strongswan.android.MainActivity.REQUIRES_PASSWORD";
    private static final String PROFILE_RECONNECT = "org.strongswan.android.MainActivity.RECONNECT";
    private static final String PROFILE_NAME = "org.strongswan.android.MainActivity.PROFILE_NAME";
    private static final String PROFILE_DISCONNECT = "DISCONNECT";
    /**
     * Keys under which onSaveInstanceState() keeps the error and dismissed connection IDs, so
     * reportError() does not show an error that was already handled before the activity was
     * recreated.
     */
    private static final String KEY_ERROR_CONNECTION_ID = "error_connection_id";
    private static final String KEY_DISMISSED_CONNECTION_ID = "dismissed_connection_id";
    /**
     * Every dialog fragment here uses this tag, so removeFragmentByTag(DIALOG_TAG) clears
     * whichever one is open before another is shown.
     */
    private static final String DIALOG_TAG = "Dialog";

    public static ImageView ivMainSignal;
    ImageView ivSetting, ivSpeedometer, ivLocationIcon;
    LinearLayout llConnect, llDisconnect,llBottomToolBar;
    RelativeLayout rlLocation;
    LottieAnimationView lottieProcessing, lottieGreenConnection, lottieGreenConnected,lottieCelebration;
    TextView tvStatus, tvYourIp,tvConnectionTime,tvLocationNm,tvConnectionTimeDialog;
    private SlidingUpPanelLayout mLayout;
    RecyclerView rvAllServers;
    SpecificUsageAdapter specificUsageAdapter;
    private RelativeLayout rlInAppPurchase;
    boolean connectedFlag = true;
    Session session = Session.getInstance();
    private int ratingCount = 0;
    private RewardedAd mRewardedAd;
    RelativeLayout mAdView;
    AdView adView;
    private RewardedVideoAd rewardedVideoAd;
    String uuid = "";
    private boolean lottieFlag = false;
    private com.facebook.ads.AdView facebookAdView,facebookAdView1,facebookAdView2;
    /**
     * Set true in the deferred bodies of onCreate() and onResume() and false in onPause(); it
     * gates banners, interstitials, dialogs, profile deletion in disconnectProcess() and the
     * service start in onActivityResult(), so none of these run while the activity is in the
     * background.
     */
    private boolean appForeBackGroundFlag = false;
    private InterstitialAd adMobInterstitialAd;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    /**
     * showRewardAdsFlag is never cleared in this class and forms part of the free-time disconnect
     * condition in runnableVpn.
     */
    private boolean showInterstitialFlag = true, showRewardAdsFlag = true;
    private NativeAd nativeAd;
    private FrameLayout frameLayout;
    Bundle savedInstanceState;
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;
    private static final int REQ_CODE_VERSION_UPDATE = 530;
    /**
     * Delay in milliseconds for the deferred bodies of onCreate(), onStart() and onResume().
     */
    private static int SPLASH_TIME_OUT = 100;
    /**
     * Runs the ten-second protocol fallback scheduled by changeVpn(); both CONNECTED handlers
     * remove changeVpnRunnable from it.
     */
    Handler changeVpnHandler = new Handler();
    Runnable changeVpnRunnable;
    /**
     * Set by a reward callback, or by a failed reward load so the user is not left without a
     * connection; connectToServer() connects only while it is true. rewardFailedFlag tells
     * connectToServer() to show an interstitial in place of the reward that never played.
     */
    boolean earnedRewardFlag;
    boolean rewardFailedFlag;
    /**
     * False while showAppRating() animates the stars, so the listener ignores the scripted
     * changes; true once the user may pick.
     */
    boolean ratingClickFlag;
    /**
     * Step in milliseconds between star animation frames; with six chained steps the bar starts
     * accepting input about 2400 ms after showAppRating() begins.
     */
    int ratingAnimationTimer = 400;
    /**
     * Countdown of showVIPPurchaseDialog(), kept in a field so the dialog's close, cancel and buy
     * paths can stop it.
     */
    CountDownTimer cTimer = null;
    AdLoader adLoader = null;
    Dialog serverConnectedDialog;
    /**
     * Defaults used until setupRevenueCat() finds the package whose SKU matches remotePurchaseKey;
     * purchaseType goes into the VIP dialog text.
     */
    String purchasePrice = "$4.99";
    String purchaseType = "Week";
    TextView tvVipMinutes, tvVipSeconds,tvVipGetPremium;
    /**
     * Working values of runnableVpn; disconnectProcess() zeroes them together with the time label.
     */
    long UpdateTime = 0L;
    int Hours = 0;
    long MillisecondTime;
    long TimeBuff;
    int Seconds;
    int Minutes;

    /**
     * While true, runnableVpn posts the five-minutes-left notification once and clears it;
     * connection() and connectToServer() set it again for each new free connection.
     */
    boolean notificationFlag = false;
    /**
     * True while a strongSwan or OpenVPN connection is starting or up; the celebration animation
     * opens the connected dialog only while it is true, and connectToServer() does not start a
     * second connection while it is set.
     */
    private boolean disConnectFlag = false;
    /**
     * Set by reconnectVpnServer() before it disconnects; the next DISABLED state in updateView()
     * then calls loadCertificate() for the newly chosen server and clears it.
     */
    private boolean reconnectFlag = false;
    /**
     * strongSwan profile created by setProfile() for the current connection; disconnectProcess()
     * deletes it from dataSource.
     */
    private org.strongswan.android.data.VpnProfile profile;
    private SessionManager sm;
    /**
     * Profile bundle held by prepareVpnService() until onActivityResult() learns whether VPN
     * consent was given.
     */
    private Bundle mProfileInfo;
    private VpnProfileDataSource dataSource;
    /**
     * Bound VpnStateService, null before onServiceConnected() and after onServiceDisconnected();
     * the strongSwan paths check it before use.
     */
    private VpnStateService mService;
    /**
     * True from the deferred part of onStart() until onStop(); handleIntent() registers the state
     * listener only while it is set.
     */
    private boolean mVisible;
    /**
     * ID of the connection that last raised an error, and the ID whose errors were already shown;
     * reportError() compares incoming IDs against the dismissed one.
     */
    private long mErrorConnectionID;
    private long mDismissedConnectionID;
    /**
     * Posts runnableVpn; created in the same block as dataSource in onCreateMainActivity(), which
     * also binds the service, so any path that first checks mService finds it assigned.
     */
    Handler handler;
    /**
     * loadCertificate() builds and starts a strongSwan profile only once this is non-null.
     */
    private TrustedCertificateEntry trustedCertificateEntry;
    TrustedCertificateManager certificateManager;
    /**
     * Set true when a connect attempt starts and false by either CONNECTED handler; the fallback
     * runnable switches protocol only while it is still true.
     */
    boolean isChangeVpnNotConnected = true;
    /**
     * Forces changeServer() to restart OpenVPN after a strongSwan fallback even when the chosen
     * server did not change; changeServer() clears it at its end.
     */
    boolean autoConnectOpenVpn = false;
    /**
     * Parsed certificate list, written by LoadCertificatesTask and setLocaljson() on the
     * background thread.
     */
    private Certificate certificate = null;
    ArrayList<PlanDetails> planDetailsList = new ArrayList<>();
    /**
     * Packages of the Default offering, filled by setupRevenueCat(); makeSubs() returns at once
     * while it is empty.
     */
    List<com.revenuecat.purchases.Package> availablePackages = new ArrayList<>();

    /**
     * Working values of runnableOpenVPN, zeroed by stopVPN().
     */
    int HoursOpenVPN, MinutesOpenVPN, SecondsOpenVPN;
    long MillisecondTimeOpenVPN;
    long UpdateTimeOpenVPN = 0L, TimeBuffOpenVPN;
    Handler handlerOpenVPN = new Handler();

    /**
     * One OpenVPN profile per country in the flattened order of the specific-usage list, so
     * changeServer() can index it by main and sub position.
     */
    public ArrayList<VpnProfile> vpnProfileList = new ArrayList<>();

    /**
     * OpenVPN profile that startVPN() launches; setData() chooses it and fills it from its parsed
     * config.
     */
    private VpnProfile currentVpnProfile;
    private IOpenVPNServiceInternal mOpenVPNService;

    /**
     * Binding to VpnStateService made in onCreateMainActivity(); once connected, any launcher
     * intent is handled and, if the screen is visible, the state listener is registered.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VpnStateService.LocalBinder) service).getService();
            // handleIntent() runs here because it needs mService; when the service binds before
            // onStart() becomes visible, the deferred onStart() body performs the registration
            // instead.
            handleIntent();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        Log.d(TAG, "onCreate: -=-=-=-->>>call>");
        Utils.setLocale(MainActivity.this);
        setContentView(R.layout.activity_main);

        // The rest of the setup is posted with SPLASH_TIME_OUT on the main looper; onStart() and
        // onResume() post theirs later with the same delay, so their runnables run after this one
        // and find the objects it creates.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkForAppUpdate();
                uuid = Settings.Secure.getString(MainActivity.this.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                Log.d("Main", "uuid-=-==-=->>>" + uuid);
                // Assigned before every later step here and before the onResume() runnable, all of
                // which call methods on sm.
                sm = new SessionManager(MainActivity.this);
                appForeBackGroundFlag = true;
                // Utils.setRemoteConfigData() runs synchronously, so the version checks below
                // compare against the values it sets; the fetch started by remoteFetchData()
                // completes later on its listener and only affects later reads.
                Utils.setRemoteConfigData();
                remoteFetchData();
                Log.d(TAG, "getCertificateVersion: =-=-=->>>" + sm.getCertificateVersion());
                Log.d(TAG, "remoteCertificateVersionKey: =-=-=->>>" + remoteCertificateVersionKey);
                // A stored version below the remote one triggers a download; with a stored 3 and a
                // remote 4 the list is fetched and version 4 recorded once the file has been read.
                if (sm.getCertificateVersion() < remoteCertificateVersionKey) {
                    certificateListAsyc();
                }
                if (sm.getServerVersion() < remoteServerVersionKey) {
                    serverListAsyc();
                }
                // Ad networks, the connected dialog and the native ad are prepared only when
                // isConnectDisconnect() is true; the IronSource manual reward listener is
                // installed here before showOtherRewardAds() can call
                // IronSource.loadRewardedVideo().
                if (sm.isConnectDisconnect()) {
                    ironSourceRewardAd();
                    IronSource.init(MainActivity.this, remoteIronSourceKey);
                    IntegrationHelper.validateIntegration(MainActivity.this);
                    MobileAds.initialize(MainActivity.this);
                    if (!sm.isInAppPurchase()) {
                        setAdmobBanner(true);
                        adMobInterstitialAds();
                        setOpenAds();
                    }
                    refreshNativeAd(false);
                    setServerConnectedDialog();
                }
                // Order matters: init() finds the views, setView() fills the Session lists that
                // setLocationInfo() indexes, InAppPurchase() refreshes the entitlement, and
                // loadVpn() builds profiles from those lists.
                init();
                setView();
                InAppPurchase();
                loadVpn();
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Always prepares strongSwan; OpenVPN profiles are also built only when
     * remoteStrongswanOpenVpnFlag is set. The path flag is then reset to that remote value, which
     * the connect and disconnect taps use to choose a stack.
     */
    private void loadVpn() {
        if(remoteStrongswanOpenVpnFlag){
            loadStrongswanVpn();
            loadOpenVpn();
        }else {
            loadStrongswanVpn();
        }
        sm.setCurrentConnectVpnFlag(remoteStrongswanOpenVpnFlag);
    }

    /**
     * Rebuilds the OpenVPN profile list and applies the selected country, which may restart a
     * running OpenVPN connection through changeServer().
     */
    private void loadOpenVpn() {
        setVPNProfileData();
        setLocationInfo();
    }

    private void loadStrongswanVpn() {
            onCreateMainActivity(savedInstanceState);
    }

    /**
     * Schedules a one-shot check ten seconds ahead; if no CONNECTED handler has cleared
     * isChangeVpnNotConnected by then, the attempt is abandoned and the other protocol is tried. A
     * strongSwan attempt (flag true, as loadCertificate() sets it) is disconnected and OpenVPN
     * loaded with autoConnectOpenVpn; an OpenVPN attempt is stopped and strongSwan set up again,
     * which ends in loadCertificate() scheduling the next check, so the stacks alternate until one
     * connects.
     */
    private void changeVpn() {
        Log.d(TAG, "changeVpn: -=-==->>>0>" + isChangeVpnNotConnected);
        // A new runnable replaces the field on each call, and removeCallbacks() in the CONNECTED
        // handlers cancels only the runnable held at that moment.
        changeVpnRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "changeVpn: -=-==->>>1>" + isChangeVpnNotConnected);
                Log.d(TAG, "changeVpn: -=-==->>>2>" + sm.isCurrentConnectVpnFlag());
                if (isChangeVpnNotConnected) {
                    int mainPosition = sm.getMainPosition();
                    int subPosition = sm.getSubPosition();
                    if (sm.isCurrentConnectVpnFlag()) {
                        // The event name joins a prefix with the country name, for example sv_dct_
                        // followed by the chosen country, and that name is logged again under
                        // vpn_data and sv_dct.
                        String countryName = session.getSpecificUsageList().get(mainPosition).getCountries().get(subPosition).getName();
                        String vpn = "sv_dct_" + countryName;
                        Bundle params = new Bundle();
                        params.putString("vpn", "StrongswanVpn");
                        params.putString("country", countryName);
                        params.putString("status", "disconnected");
                        mFirebaseAnalytics.logEvent(vpn, params);

                        Bundle params2 = new Bundle();
                        params2.putString("data", vpn);
                        mFirebaseAnalytics.logEvent("vpn_data", params2);

                        Bundle params3 = new Bundle();
                        params3.putString("data", vpn);
                        mFirebaseAnalytics.logEvent("sv_dct", params3);

                        disconnectProcess();
                        // App.isStart and autoConnectOpenVpn make changeServer(), reached through
                        // loadOpenVpn() and setLocationInfo(), take its stop-and-restart path so
                        // OpenVPN starts on the same server.
                        App.isStart = true;
                        autoConnectOpenVpn = true;
                        loadOpenVpn();
                    } else {
                        String countryName = session.getSpecificUsageList().get(mainPosition).getCountries().get(subPosition).getName();
                        String vpn = "ov_dct_" + countryName;
                        Bundle params = new Bundle();
                        params.putString("vpn", "OpenVpn");
                        params.putString("country", countryName);
                        params.putString("status", "disconnected");
                        mFirebaseAnalytics.logEvent(vpn, params);

                        Bundle params2 = new Bundle();
                        params2.putString("data", vpn);
                        mFirebaseAnalytics.logEvent("vpn_data", params2);

                        Bundle params3 = new Bundle();
                        params3.putString("data", vpn);
                        mFirebaseAnalytics.logEvent("ov_dct", params3);

                        stopVPN();
                        App.isStart = false;
                        // Unbinding and the strongSwan rebuild wait one second after stopVPN();
                        // the country fields are refreshed from the current positions so
                        // setProfile() later builds the strongSwan profile for the same server.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    if (mConnection != null) {
                                        unbindService(mConnection);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                CountriesItem countriesItem = session.getSpecificUsageList().get(mainPosition).getCountries().get(subPosition);
                                sm.setMName(countriesItem.getName());
                                sm.setIcon(countriesItem.getFlag());
                                sm.setContry(countriesItem.getName());
                                sm.setFreeVPN(countriesItem.getIsFree().equals("Y"));
                                sm.setIp(countriesItem.getIp());
                                sm.setName(countriesItem.getUn());
                                sm.setPassword(countriesItem.getPs());
                                loadStrongswanVpn();

                                // loadCertificate() runs a further second later, after
                                // onCreateMainActivity() has started a new LoadCertificatesTask;
                                // it builds a profile only if trustedCertificateEntry is already
                                // set.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadCertificate();
                                    }
                                }, 1000);
                            }
                        }, 1000);
                    }
                }
            }
        };

        changeVpnHandler.postDelayed(changeVpnRunnable, 10000);
    }

    /**
     * Copies the country at getMainPosition()/getSubPosition() through the setters on sm, shows
     * its flag from the flag/ assets and its name, then lets changeServer() move OpenVPN to it. A
     * missing flag asset only leaves the previous image.
     */
    private void setLocationInfo() {
        int mMainPosition = sm.getMainPosition();
        int mSubPosition = sm.getSubPosition();
        CountriesItem countriesItem = session.getSpecificUsageList().get(mMainPosition).getCountries().get(mSubPosition);
        sm.setName(countriesItem.getName());
        sm.setIcon(countriesItem.getFlag());
        sm.setContry(countriesItem.getName());
        sm.setFreeVPN(countriesItem.getIsFree().equals("Y"));
        sm.setCity(countriesItem.getName());
        sm.setIp(countriesItem.getIp());
        sm.setUserName(countriesItem.getUn());
        sm.setPassword(countriesItem.getPs());
        Log.d("TAG", "setLocationInfo: -=-=->>>N>" + countriesItem.getName());
        Log.d("TAG", "setLocationInfo: -=-=->>>F>" + countriesItem.getFlag());
        String flag = "flag/" + countriesItem.getFlag();
        try {
            InputStream ims = getAssets().open(flag);
            Drawable d = Drawable.createFromStream(ims, null);
            ivLocationIcon.setImageDrawable(d);
            if (ims != null) {
                ims.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        tvLocationNm.setText(countriesItem.getName());
        changeServer();
    }

    /**
     * Asks Play Core for update info; an available update that allows IMMEDIATE starts the
     * blocking flow, while the listener registered here reacts to a finished download by offering
     * a restart.
     */
    private void checkForAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        installStateUpdatedListener = new
                InstallStateUpdatedListener() {
                    @Override
                    public void onStateUpdate(InstallState state) {
                        if (state.installStatus() == InstallStatus.DOWNLOADED) {
                            // After the update is downloaded, show a notification
                            // and request user confirmation to restart the app.
                            popupSnackbarForCompleteUpdateAndUnregister();
                        }
                    }
                };
        // The listener is registered before the info task can complete and is removed in
        // popupSnackbarForCompleteUpdateAndUnregister() or onDestroy().
        appUpdateManager.registerListener(installStateUpdatedListener);

        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if ((appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
                    // For a flexible update, use AppUpdateType.FLEXIBLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                // Request the update.
                startAppUpdateImmediate(appUpdateInfo);

            }
        });
    }

    private void startAppUpdateImmediate(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                    // Pass the intent that is returned by 'getAppUpdateInfo()'.
                    appUpdateInfo,
                    // Or 'AppUpdateType.FLEXIBLE' for flexible updates.
                    AppUpdateType.IMMEDIATE,
                    // The current activity making the update request.
                    this,
                    // Include a request code to later monitor this update request.
                    REQ_CODE_VERSION_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    private void startAppUpdateFlexible(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                    // Pass the intent that is returned by 'getAppUpdateInfo()'.
                    appUpdateInfo,
                    AppUpdateType.FLEXIBLE,
                    // The current activity making the update request.
                    this,
                    // Include a request code to later monitor this update request.
                    REQ_CODE_VERSION_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            unregisterInstallStateUpdListener();
        }
    }

    /**
     * An indefinite snackbar whose Restart action calls completeUpdate(); the install listener is
     * removed at once because the download it waits for has finished.
     */
    private void popupSnackbarForCompleteUpdateAndUnregister() {
        Snackbar snackbar =
                Snackbar.make(findViewById(android.R.id.content), "Update Downloaded", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Restart", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appUpdateManager.completeUpdate();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();

        unregisterInstallStateUpdListener();
    }

    /**
     * Called from onResume(): a download left waiting is offered for restart again, and an
     * immediate update already in progress is resumed with startAppUpdateImmediate().
     */
    private void checkNewAppVersionState() {
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(
                        appUpdateInfo -> {
                            //FLEXIBLE:
                            // If the update is downloaded but not installed,
                            // notify the user to complete the update.
                            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                popupSnackbarForCompleteUpdateAndUnregister();
                            }

                            //IMMEDIATE:
                            if (appUpdateInfo.updateAvailability()
                                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                                // If an in-app update is already running, resume the update.
                                startAppUpdateImmediate(appUpdateInfo);
                            }
                        });
    }

    /**
     * The null checks cover onDestroy() running before checkForAppUpdate() assigned either field.
     */
    private void unregisterInstallStateUpdListener() {
        if (appUpdateManager != null && installStateUpdatedListener != null)
            appUpdateManager.unregisterListener(installStateUpdatedListener);
    }

    /**
     * Fetches and activates remote config and, on success, calls Utils.setRemoteConfigData() again
     * so later reads of the StrongSwanApplication remote fields see the new values; a null
     * mFirebaseRemoteConfig skips the fetch.
     */
    private void remoteFetchData() {
        if (mFirebaseRemoteConfig != null) {
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull com.google.android.gms.tasks.Task<Boolean> task) {

                            Log.d("TAG", "Config params updated:success> " + task.isSuccessful());
                            if (task.isSuccessful()) {
                                boolean updated = task.getResult();
                                Log.d("TAG", "Config params updated: " + updated);
                                Utils.setRemoteConfigData();

                            }
                        }
                    });
        }
    }

    /**
     * Resolves a download URL for ca-cert.json in Firebase Storage, then reads the file line by
     * line on a plain thread, as Android forbids network reads on the main thread. The joined text
     * and the remote version are then stored; LoadCertificatesTask parses whatever text is stored
     * when it runs.
     */
    private void certificateListAsyc() {
        Log.d("VPN", "doInBackground: -=-=-==>>>>" + "Start");
        FirebaseStorage storage = FirebaseStorage.getInstance("gs://app-storage.example");
        StorageReference storageRef = storage.getReference().child("ca-cert.json");

        storageRef.getDownloadUrl()
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        Log.d("TAG", "uri: -=-=-==>>>>" + uri);

                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                super.run();

                                StringBuilder stringBuilder = new StringBuilder();
                                try {
                                    URL url = new URL(uri.toString());
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                                    String line;
                                    while ((line = reader.readLine()) != null) {
                                        // Lines are joined without separators; the JSON stays
                                        // parseable since line breaks between JSON tokens carry no
                                        // meaning.
                                        stringBuilder.append(line);
                                    }
                                    reader.close();
                                } catch (MalformedURLException mue) {
                                } catch (IOException ioe) {
                                }

                                // After an exception the builder is empty, so an empty string is
                                // stored; Gson returns null for empty input and
                                // LoadCertificatesTask then uses ca-cert.json from assets.
                                String jsonResponse = stringBuilder.toString();
                                Log.d(TAG, "doInBackground: --=-=>>>-->" + jsonResponse);
                                sm.setCertificateList(jsonResponse);
                                sm.setCertificateVersion(remoteCertificateVersionKey);
                            }
                        };
                        thread.start();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.d("TAG", "exception: -=-=-==>>>>" + exception.toString());
                Log.d("TAG", "exception: -=-=-==>>>>" + exception.getMessage());
            }
        });

        Log.d("VPN", "doInBackground: -=-=-==>>>>" + "end");
    }

    /**
     * Downloads servers_final.json the same way as certificateListAsyc(); afterwards setListData()
     * rebuilds the Session lists, and a failed URL lookup also calls it so the stored or bundled
     * list is used.
     */
    private void serverListAsyc() {
        Log.d("VPN", "doInBackground: -=-=-==>>>>" + "Start");
        FirebaseStorage storage = FirebaseStorage.getInstance("gs://app-storage.example");
        StorageReference storageRef = storage.getReference().child("servers_final.json");

        storageRef.getDownloadUrl()
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        Log.d("TAG", "uri: -=-=-==>>>>" + uri);

                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                super.run();

                                StringBuilder stringBuilder = new StringBuilder();
                                try {
                                    URL url = new URL(uri.toString());
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                                    String line;
                                    while ((line = reader.readLine()) != null) {
                                        stringBuilder.append(line);
                                    }
                                    reader.close();
                                } catch (MalformedURLException mue) {
                                } catch (IOException ioe) {
                                    // A read error keeps the stored list and version, so the
                                    // list is fetched again on the next start.
                                    return;
                                }

                                String jsonResponse = stringBuilder.toString();
                                Log.d(TAG, "doInBackground: --=-=>>>-->" + jsonResponse);
                                // An empty result: setListData() falls back to the bundled
                                // servers_final.json. The lists that the adapter reads are
                                // rebuilt on the UI thread.
                                sm.setServerList(jsonResponse);
                                sm.setServerVersion(remoteServerVersionKey);
                                runOnUiThread(() -> setListData());
                            }
                        };
                        thread.start();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.d("TAG", "exception: -=-=-==>>>>" + exception.toString());
                Log.d("TAG", "exception: -=-=-==>>>>" + exception.getMessage());
                // Task listeners registered without an executor run on the main thread, so
                // setListData() is called here directly.
                setListData();
            }
        });

        Log.d("VPN", "doInBackground: -=-=-==>>>>" + "end");
    }

    /**
     * Asks the application object to show its cached app-open ad, if any; nothing follows on
     * completion.
     */
    private void setOpenAds() {
        StrongSwanApplication application = (StrongSwanApplication) getApplication();

        // Show the app open ad.
        application.showAdIfAvailable(
                this,
                new StrongSwanApplication.OnShowAdCompleteListener() {
                    @Override
                    public void onShowAdComplete() {

                    }
                });
    }

    /**
     * With no purchase, a foreground activity and isConnectDisconnect() true, a new large AdMob
     * banner is added to the adView container when show is true; if it fails to load, a Facebook
     * or IronSource banner is added to the same container according to remoteAdShow. Otherwise the
     * container is emptied and hidden, the Facebook banners destroyed and IronSource paused.
     */
    private void setAdmobBanner(boolean show) {
        Log.d("TAG", "setAdmobBanner: -=-=-=>>>1>" + !sm.isInAppPurchase());
        Log.d("TAG", "setAdmobBanner: -=-=-=>>>2>" + appForeBackGroundFlag);
        Log.d("TAG", "setAdmobBanner: -=-=-=>>>3>" + sm.isConnectDisconnect());
        if (!sm.isInAppPurchase() && appForeBackGroundFlag && sm.isConnectDisconnect()) {
            Log.d("TAG", "setAdmobBanner: -=-=-=>>>" + show);
            adView = new AdView(MainActivity.this);
            mAdView = findViewById(R.id.adView);
            if (show) {
                adView.setAdSize(AdSize.LARGE_BANNER);
                adView.setAdUnitId(remoteBannerKey);

                AdRequest adRequest =
                        new AdRequest.Builder()
                                .build();
                adView.loadAd(adRequest);
                mAdView.setEnabled(true);
                mAdView.setVisibility(View.VISIBLE);
                // Add the new ad view to the ad container.
                mAdView.addView(adView);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Code to be executed when an ad request fails.
                        super.onAdFailedToLoad(loadAdError);
                        Log.d("TAG", "onAdFailedToLoad: -=-=-=>>>");
                        if (remoteAdShow.equalsIgnoreCase("facebook")) {
                            facebookBannerAd(mAdView);
                        } else if (remoteAdShow.equalsIgnoreCase("ironsource")) {
                            ironSourceBannerAd(mAdView);
                        }
                    }

                });

            }
        } else {
            if (mAdView != null && adView != null) {
                mAdView.setEnabled(false);
                mAdView.removeView(adView);
                mAdView.setVisibility(View.GONE);
            }
            if (facebookAdView != null) {
                facebookAdView.destroy();
            }
            if (facebookAdView1 != null) {
                facebookAdView1.destroy();
            }
            if (facebookAdView2 != null) {
                facebookAdView2.destroy();
            }
            IronSource.onPause(MainActivity.this);
        }
    }

    /**
     * Adds a 50 dp Facebook banner to the container and starts loading it; the view is kept in
     * facebookAdView so the teardown branch of setAdmobBanner() can destroy it.
     */
    private void facebookBannerAd(RelativeLayout adContainer) {
        // Facebook Audience Network
        facebookAdView = new com.facebook.ads.AdView(MainActivity.this, remoteFbBannerKey, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        // Add the ad view to your activity layout
        adContainer.addView(facebookAdView);
        facebookAdView.loadAd();
    }

    /**
     * Same as facebookBannerAd(), kept in facebookAdView1 for the teardown branch.
     */
    private void facebookBannerAd1(RelativeLayout adContainer) {
        // Facebook Audience Network
        facebookAdView1 = new com.facebook.ads.AdView(MainActivity.this, remoteFbBannerKey, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        // Add the ad view to your activity layout
        adContainer.addView(facebookAdView1);
        facebookAdView1.loadAd();
    }

    /**
     * Same as facebookBannerAd(), kept in facebookAdView2 for the teardown branch.
     */
    private void facebookBannerAd2(RelativeLayout adContainer) {
        // Facebook Audience Network
        facebookAdView2 = new com.facebook.ads.AdView(MainActivity.this, remoteFbBannerKey, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        // Add the ad view to your activity layout
        adContainer.addView(facebookAdView2);
        facebookAdView2.loadAd();
    }

    /**
     * Creates a LARGE IronSource banner in the container, loads it and resumes IronSource, which
     * the teardown branch of setAdmobBanner() pauses.
     */
    private void ironSourceBannerAd(RelativeLayout adContainer) {
        IronSourceBannerLayout banner = IronSource.createBanner(MainActivity.this, ISBannerSize.LARGE);
        adContainer.addView(banner);
        IronSource.loadBanner(banner);
        IronSource.onResume(MainActivity.this);
    }

    /**
     * Same as ironSourceBannerAd(RelativeLayout) with the standard BANNER size.
     */
    private void ironSourceBannerAd1(RelativeLayout adContainer) {
        IronSourceBannerLayout banner = IronSource.createBanner(MainActivity.this, ISBannerSize.BANNER);
        adContainer.addView(banner);
        IronSource.loadBanner(banner);
        IronSource.onResume(MainActivity.this);
    }

    /**
     * Same as ironSourceBannerAd(RelativeLayout) with the standard BANNER size.
     */
    private void ironSourceBannerAd2(RelativeLayout adContainer) {
        IronSourceBannerLayout banner = IronSource.createBanner(MainActivity.this, ISBannerSize.BANNER);
        adContainer.addView(banner);
        IronSource.loadBanner(banner);
        IronSource.onResume(MainActivity.this);
    }

    /**
     * Shows the loaded AdMob interstitial; without one, the network named by remoteAdShow is
     * tried, and its show method reloads AdMob when it has nothing ready. Any other remoteAdShow
     * value shows nothing.
     */
    private void showAdmobInterstitial() {
        // Show the ad if it's ready, otherwise fall back to the configured network.
        if (adMobInterstitialAd != null) {
            adMobInterstitialAd.show(this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
            if (remoteAdShow.equalsIgnoreCase("facebook")) {
                showFbInterstitial();
            } else if (remoteAdShow.equalsIgnoreCase("ironsource")) {
                showIronInterstitial();
            }
        }
        showInterstitialFlag = true;
    }

    /**
     * Shows the Facebook interstitial once it is loaded, otherwise starts a new AdMob load so a
     * later call has an ad; fbInterstitialAd is assigned by facebookInterstitialAd().
     */
    private void showFbInterstitial() {
        if (fbInterstitialAd.isAdLoaded()) {
            fbInterstitialAd.show();
        } else {
            adMobInterstitialAds();
        }
    }

    /**
     * Shows the IronSource interstitial when ready, otherwise starts a new AdMob load.
     */
    private void showIronInterstitial() {
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else {
            adMobInterstitialAds();
        }
    }

    /**
     * Loads an AdMob interstitial ad; on failure loads one from the configured fallback network.
     */
    private void adMobInterstitialAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        Log.d(TAG, "remoteInterstitialKey-=-==-===-> " + remoteInterstitialKey);
        InterstitialAd.load(this,remoteInterstitialKey, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        Log.d(TAG, "onAdLoaded: -=-=-=-->>>call" + showInterstitialFlag);
                        adMobInterstitialAd = interstitialAd;
                        Log.i("TAG", "onAdLoaded");
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        super.onAdDismissedFullScreenContent();
                                        Log.i("TAG", "onAdDismissedFullScreenContent:-=-=-=->>>");
                                        // A dismissed interstitial is not shown again, so a fresh
                                        // one is requested at once, and the fallback network is
                                        // topped up when it has nothing loaded.
                                        adMobInterstitialAds();

                                        if (remoteAdShow.equalsIgnoreCase("facebook")) {
                                            if (!fbInterstitialAd.isAdLoaded()) {
                                                Log.i("TAG", "onAdDismissedFullScreenContent:-=-=-=->>>facebook");
                                                facebookInterstitialAd();
                                            }
                                        } else if (remoteAdShow.equalsIgnoreCase("ironsource")) {
                                            if (!IronSource.isInterstitialReady()) {
                                                Log.i("TAG", "onAdDismissedFullScreenContent:-=-=-=->>>iron");
                                                ironsourceInterstitialAd();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        super.onAdFailedToShowFullScreenContent(adError);
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(TAG, "onAdFailedToLoad: -=-=-=-->>>call" + showInterstitialFlag);
                        Log.i("TAG", loadAdError.getMessage());
                        // Clearing the reference sends the next showAdmobInterstitial() call to
                        // the fallback network.
                        adMobInterstitialAd = null;
                        if (remoteAdShow.equalsIgnoreCase("facebook")) {
                            facebookInterstitialAd();
                        } else if (remoteAdShow.equalsIgnoreCase("ironsource")) {
                            ironsourceInterstitialAd();
                        }
                        showInterstitialFlag = true;
                    }
                });
    }

    /**
     * Loads a Facebook interstitial unless a purchase is active; a dismissal reloads AdMob when it
     * has no ad and reloads Facebook when the dismissed ad is used up. Load errors are only
     * logged.
     */
    private void facebookInterstitialAd() {
        if (!sm.isInAppPurchase()) {
            fbInterstitialAd =
                    new com.facebook.ads.InterstitialAd(MainActivity.this, remoteFbInterstitialKey);
            // Create listeners for the Interstitial Ad
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                    Log.e(TAG, "-=-=->>>>Interstitial ad displayed.");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    Log.e(TAG, "-=-=->>>>Interstitial ad dismissed.");
                    if (adMobInterstitialAd == null) {
                        adMobInterstitialAds();
                    }
                    if (!fbInterstitialAd.isAdLoaded()) {
                        facebookInterstitialAd();
                    }
                }

                @Override
                public void onError(Ad ad, com.facebook.ads.AdError adError) {
                    // Ad error callback
                    Log.e(TAG, "-=-=->>>>Interstitial ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.d(TAG, "-=-=->>>>Interstitial ad is loaded and ready to be displayed!");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d(TAG, "-=-=->>>>Interstitial ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d(TAG, "-=-=->>>>Interstitial ad impression logged!");
                }

            };

            fbInterstitialAd.loadAd(
                    fbInterstitialAd.buildLoadAdConfig()
                            .withAdListener(interstitialAdListener)
                            .build());
        }
    }

    /**
     * Requests an IronSource interstitial and installs its listener; closing an ad reloads AdMob
     * when it has none and reloads IronSource when it has nothing ready. All other events are only
     * logged.
     */
    private void ironsourceInterstitialAd() {
        IronSource.loadInterstitial();
        IronSource.setInterstitialListener(new InterstitialListener() {
            /**
             * Invoked when Interstitial Ad is ready to be shown after load function was called.
             */
            @Override
            public void onInterstitialAdReady() {
                Log.d("Main", "onInterstitialAdReady-=-==-=->>>->");
            }

            /**
             * invoked when there is no Interstitial Ad available after calling load function.
             *
             * @param ironSourceError - An object which represents the reason of load fail.
             */
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                Log.d("Main", "onInterstitialAdReady-=-==-=->>>->");
            }

            /**
             * Invoked when the Interstitial Ad Unit is opened
             */
            @Override
            public void onInterstitialAdOpened() {
                Log.d("Main", "onInterstitialAdReady-=-==-=->>>->");
            }

            /**
             * Invoked when the ad is closed.
             */
            @Override
            public void onInterstitialAdClosed() {
                Log.d("Main", "onInterstitialAdReady-=-==-=->>>->");
                if (adMobInterstitialAd == null) {
                    adMobInterstitialAds();
                }
                if (!IronSource.isInterstitialReady()) {
                    Log.i("TAG", "onAdDismissedFullScreenContent:-=-=-=->>>iron>close");
                    ironsourceInterstitialAd();
                }
            }

            /**
             * Invoked when Interstitial ad failed to show.
             *
             * @param ironSourceError - An object which represents the reason of showInterstitial fail.
             */
            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                Log.d("Main", "onInterstitialAdReady-=-==-=->>>->");
            }

            /**
             * Invoked when the end user clicked on the interstitial ad.
             */
            @Override
            public void onInterstitialAdClicked() {
                Log.d("Main", "onInterstitialAdReady-=-==-=->>>->");
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                Log.d("Main", "onInterstitialAdReady-=-==-=->>>->");
            }
        });
    }

    /**
     * Looks up the main-screen views; it has to run before setView() and any state handler, all of
     * which dereference these fields.
     */
    private void init() {
        ivSetting = findViewById(R.id.ivSetting);
        ivSpeedometer = findViewById(R.id.ivSpeedometer);
        llConnect = findViewById(R.id.llConnect);
        llDisconnect = findViewById(R.id.llDisconnect);
        rlLocation = findViewById(R.id.rlLocation);
        lottieProcessing = findViewById(R.id.lottieProcessing);
        lottieGreenConnection = findViewById(R.id.lottieGreenConnection);
        lottieGreenConnected = findViewById(R.id.lottieGreenConnected);
        lottieCelebration = findViewById(R.id.lottieCelebration);
        tvStatus = findViewById(R.id.tvStatus);
        tvYourIp = findViewById(R.id.tvYourIp);
        tvConnectionTime = findViewById(R.id.tvConnectionTime);
        tvLocationNm = findViewById(R.id.tvLocationNmNew);
        ivLocationIcon = findViewById(R.id.ivLocationFlag);
        mLayout = findViewById(R.id.activity_main);
        rvAllServers = findViewById(R.id.rvAllServers);
        llBottomToolBar = findViewById(R.id.toolbar_layout);
        rlInAppPurchase = findViewById(R.id.rlInAppPurchase);
        ivMainSignal = findViewById(R.id.ivMainSignal);
    }

    /**
     * Walks the network interfaces in enumeration order and returns the first non-loopback
     * address, formatted by Formatter.formatIpAddress() from the address hash code; returns null
     * when no such address exists or listing the interfaces throws.
     */
    public String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = Formatter.formatIpAddress(inetAddress.hashCode());
                        Log.i("TAG", "***** IP=" + ip);
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("TAG", ex.toString());
        }
        return null;
    }

    /**
     * Hides the purchase banner for subscribers, wires the sliding server panel and its list,
     * fills the Session lists through setListData() before the adapter reads them, and registers
     * this activity as click listener for the main buttons.
     */
    private void setView() {
        if (sm.isInAppPurchase()) {
            rlInAppPurchase.setVisibility(View.GONE);
        } else {
            rlInAppPurchase.setVisibility(View.VISIBLE);
        }
        rlInAppPurchase.setOnClickListener(v -> makeSubs(0));
        // COLLAPSED expands the panel; any other state, ANCHORED included, collapses it.
        llBottomToolBar.setOnClickListener(v -> {
            if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            } else {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        getIP();
        setListData();

        mLayout.setCoveredFadeColor(Color.TRANSPARENT);
        // setListData() ran just above, so the adapter starts out with the filled specific-usage
        // list.
        specificUsageAdapter = new SpecificUsageAdapter(session.getSpecificUsageList(), MainActivity.this);
        rvAllServers.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvAllServers.setAdapter(specificUsageAdapter);
        specificUsageAdapter.setOnItemClickListner(new SpecificUsageAdapter.OnItemClickListner() {
            // A country row records the server through the setters and then moves the current
            // stack to it: OpenVPN through setLocationInfo() when the OpenVPN path is selected,
            // strongSwan through reconnectVpnServer() otherwise. The InAppPurchase row that
            // setListData() inserts opens the purchase flow.
            @Override
            public void onItemClick(ItemsItem itemsItem, CountriesItem countriesItem) {
                if (countriesItem != null) {
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    sm.setMName(countriesItem.getName());
                    sm.setIcon(countriesItem.getFlag());
                    sm.setContry(countriesItem.getName());
                    sm.setFreeVPN(countriesItem.getIsFree().equals("Y"));
                    sm.setIp(countriesItem.getIp());
                    sm.setName(countriesItem.getUn());
                    sm.setPassword(countriesItem.getPs());
                    specificUsageAdapter.notifyDataSetChanged();

                    if (sm.isCurrentConnectVpnFlag()) {
                        setLocationInfo();
                    } else {
                        reconnectVpnServer();
                    }
                } else if (itemsItem.getName().equalsIgnoreCase("InAppPurchase")) {
                    makeSubs(0);
                }
            }
        });

        ivSetting.setOnClickListener(this);
        ivSpeedometer.setOnClickListener(this);
        llConnect.setOnClickListener(this);
        llDisconnect.setOnClickListener(this);
        rlLocation.setOnClickListener(this);
    }

    /**
     * Runs IPAsync and shows the address it reports in tvYourIp; a failure leaves the label
     * unchanged.
     */
    private void getIP() {
        IPAsync ipAsync = new IPAsync(MainActivity.this, new IPAsync.OnIpLoadListener() {
            @Override
            public void onProfileLoadSuccess(String ip) {
                Log.d("ip", "ip----=-=-=>>>" + ip);
                tvYourIp.setText(ip);
            }

            @Override
            public void onProfileLoadFailed(String message) {

            }
        });
        ipAsync.execute();
    }

    /**
     * Rebuilds every Session list from getServerList(), or from the bundled servers_final.json
     * when that text is null or under 10 characters after trimming, such as an empty string. Group
     * 0 becomes the specific-usage list, with an InAppPurchase row inserted at index 1 for
     * non-subscribers, and group 1 the general-usage list. When getIp() is empty, the first
     * country of the item at index 2 becomes the default server.
     */
    private void setListData() {
        session.clearStreamingList();
        session.clearGamesList();
        session.clearSpecificUsageList();
        session.clearGeneralUsageList();

        String jsonResponse = sm.getServerList();
        Log.d("VPN", "jsonResponse-=-=-==->>>" + jsonResponse);
        if (jsonResponse == null || jsonResponse.trim().length() < 10) {
            try {
                jsonResponse = inputStreamToString(getAssets().open("servers_final.json"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d("VPN", "jsonResponse-=-=-==->>>2>" + jsonResponse);

        VPNMain vpnMain = new Gson().fromJson(jsonResponse, VPNMain.class);
        session.addAllSpecificUsageList(vpnMain.getServers().get(0).getItems());

        if (!sm.isInAppPurchase()) {
            ItemsItem secondItem = new ItemsItem();
            secondItem.setName("InAppPurchase");
            secondItem.setCountries(new ArrayList<>());
            session.addSpecificUsageList(1, secondItem);
        }

        session.addAllGeneralUsageList(vpnMain.getServers().get(1).getItems());

        if (sm.getIp().length() == 0 && session.getSpecificUsageList().size() > 0) {
            sm.setMName(session.getSpecificUsageList().get(2).getCountries().get(0).getName());
            sm.setIcon(session.getSpecificUsageList().get(2).getCountries().get(0).getFlag());
            sm.setContry(session.getSpecificUsageList().get(2).getCountries().get(0).getName());
            sm.setFreeVPN(session.getSpecificUsageList().get(2).getCountries().get(0).getIsFree().equals("Y"));
            sm.setIp(session.getSpecificUsageList().get(2).getCountries().get(0).getIp());
            sm.setName(session.getSpecificUsageList().get(2).getCountries().get(0).getUn());
            sm.setPassword(session.getSpecificUsageList().get(2).getCountries().get(0).getPs());
            sm.setType("Specific");
        }

        // The adapter and view updates are posted to the UI thread, where serverListAsyc() also
        // runs this after its download.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (specificUsageAdapter != null) {
                    specificUsageAdapter.notifyDataSetChanged();
                }
                setFlagAndLocation();
            }
        });
    }

    /**
     * Shows getContry() and the flag asset named by the lower-cased getIcon(); a missing asset is
     * ignored and the old flag stays.
     */
    private void setFlagAndLocation() {
        Log.d("city", "-----===>>>2>" + sm.getContry());
        tvLocationNm.setText(sm.getContry());
        try {
            String flag = "flag/" + sm.getIcon().toLowerCase();
            InputStream ims = getAssets().open(flag);
            Drawable d = Drawable.createFromStream(ims, null);
            ivLocationIcon.setImageDrawable(d);
            if (ims != null) {
                ims.close();
            }
        } catch (IOException ex) {

        }
    }

    /**
     * Reads as many bytes as available() reports in one read() call and decodes them with the
     * platform charset; returns null on IOException.
     */
    public String inputStreamToString(InputStream inputStream) {
        try {
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes, 0, bytes.length);
            return new String(bytes);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * An expanded or anchored server panel is collapsed first; only with the panel collapsed does
     * back leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (mLayout != null &&
                (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Asks RevenueCat for the purchaser info, resets the purchase flag to false and sets it true
     * for any active entitlement, hiding the banner; a failed query leaves the flag unchanged.
     */
    private void InAppPurchase() {

        Purchases.getSharedInstance().getPurchaserInfo(new ReceivePurchaserInfoListener() {
            @Override
            public void onReceived(@NotNull PurchaserInfo purchaserInfo) {
                sm.setInAppPurchase(false);
                for (Map.Entry<String, EntitlementInfo> item : purchaserInfo.getEntitlements().getAll().entrySet()) {
                    if (item.getValue().isActive()) {
                        sm.setInAppPurchase(true);
                        bannerViewHideShow();
                    }
                }
            }

            @Override
            public void onError(@NotNull PurchasesError purchasesError) {
                Log.v("revenuecat", "purchaserInfo -=-=-==->>> error>" + purchasesError.getMessage());
            }
        });
    }


    @Override
    public void onClick(View v) {
        Utils.clickVibrator(MainActivity.this);
        switch (v.getId()) {
            case R.id.ivSetting:
                callSettingScreen();
                break;
            case R.id.ivSpeedometer:
                callSpeedometerScreen();
                break;
            case R.id.llConnect:
                if (Utils.isOnline(MainActivity.this)) {
                    // Subscribers connect with no limit: OpenVPN when isCurrentConnectVpnFlag() is
                    // true, strongSwan through loadCertificate() otherwise.
                    if (sm.isInAppPurchase()) {
                        if (sm.isCurrentConnectVpnFlag()) {
                            // The anonymous Runnable is run at once on this thread, so startVPN()
                            // and the App.isStart update happen before the handler returns.
                            new Runnable() {
                                public void run() {
                                    startVPN();
                                    App.isStart = true;
                                }
                            }.run();
                        } else {
                            loadCertificate();
                        }

                    } else {
                        sm.setDisconnectMinute(0);
                        sm.setRewardAdsCount(1);
                        // Every fifth connect tap by a non-subscriber opens the purchase flow in
                        // place of connecting: with the counter at 0, 5 or 10 the remainder is 0
                        // and makeSubs(0) runs, at 1 to 4 the tap connects. The counter is raised
                        // afterwards in every case.
                        long connectClickCount = sm.getVipPurchaseConnectShow();
                        if (connectClickCount % 5 == 0) {
                            makeSubs(0);
                        } else if (sm.getDisconnectMinute() < remoteVpnDisconnectMinKey) {
                            // Free servers connect at once; other servers send the user to
                            // SubscriptionActivity.
                            if (sm.isFreeVPN()) {
                                Log.d(TAG, "onClick: run: -=--=->>>" + sm.isCurrentConnectVpnFlag());
                                if (sm.isCurrentConnectVpnFlag()) {
                                    new Runnable() {
                                        public void run() {
                                            startVPN();
                                            App.isStart = true;
                                        }
                                    }.run();
                                } else {
                                    // connection() arms the five-minute warning before
                                    // loadCertificate() starts strongSwan.
                                    connection();
                                }
                            } else {
                                callSubscription();
                            }
                        } else {
                            showFreeConnectionDialog();
                        }
                        sm.setVipPurchaseConnectShow(connectClickCount + 1);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.llDisconnect:
                // The connect button is enabled at once, since the CONNECTING state had disabled
                // it.
                llConnect.setEnabled(true);
                Log.d(TAG, "D onClick: run: -=--=->>>" + sm.isCurrentConnectVpnFlag());
                if (sm.isCurrentConnectVpnFlag()) {
                    new Runnable() {
                        public void run() {
                            stopVPN();
                            App.isStart = false;
                        }
                    }.run();
                } else {
                    callDisconnectToServer();
                }

                // The interstitial on disconnect shows only when remote config asks for it, no
                // purchase exists and the activity is in the foreground.
                if (remoteVpnDisconnectAdShowFlag && !sm.isInAppPurchase() && appForeBackGroundFlag) {
                    showAdmobInterstitial();
                }
                // If a fallback left the other protocol selected, loadVpn() restores the
                // configured one half a second later, after the stop has been issued.
                if(sm.isCurrentConnectVpnFlag() != remoteStrongswanOpenVpnFlag){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "loadVpn: -=-->>>>" );
                            loadVpn();
                        }
                    }, 500);

                }
                break;
            case R.id.rlLocation:
                callLocationScreen();
                break;
        }
    }

    private void callSubscription() {
        startActivity(new Intent(getApplicationContext(), SubscriptionActivity.class));
    }

    private void connection() {
        notificationFlag = true;
        loadCertificate();
    }

    /**
     * Disconnects strongSwan, then offers the rating sheet on every other disconnect while
     * isRating() holds: ratingCount 0, 2 and 4 show it, 1 and 3 do not. The native ad is refreshed
     * without being shown so the next connected dialog has one ready.
     */
    private void callDisconnectToServer() {
        disconnectProcess();
        if (ratingCount % 2 == 0 && sm.isRating()) {
            showAppRating();
        }
        ratingCount++;
        sm.setConnectDisconnect(true);
        refreshNativeAd(false);
    }

    /**
     * Offers a purchase or a wait; the Wait button counts down to the start of the next day, found
     * by formatting today as yyyy-MM-dd and parsing it back, which drops the time of day, then
     * adding one day. At 22:30 the target is the coming midnight and the label reads (01:30:00).
     */
    private void show30MinutesDialog(boolean backFlag) {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_30_minutes);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv30MinuteTitle = dialog.findViewById(R.id.tv30MinuteTitle);
        TextView tv30MinuteSubTitle = dialog.findViewById(R.id.tv30MinuteSubTitle);
        Button btnPurchase = dialog.findViewById(R.id.btnPurchase);
        Button btnWait = dialog.findViewById(R.id.btnWait);

        Handler handler = new Handler();
        btnPurchase.setOnClickListener(v -> {
            if (Utils.isOnline(MainActivity.this)) {
                makeSubs(0);
                dialog.dismiss();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
            }
        });

        btnWait.setOnClickListener(v -> {
            dialog.dismiss();
        });

        Date currentTime = Calendar.getInstance().getTime();
        String inputString = new SimpleDateFormat("yyyy-MM-dd").format(currentTime);

        String pattern = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);

        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(simpleDateFormat.parse(inputString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Move to the start of the next day
        calendar.add(Calendar.DATE, 1);

        Log.d("TAG", "output: -=-=-=>>>>>" + new SimpleDateFormat("MM-dd-yyyy").format(calendar.getTime()));
        Log.d("TAG", "output: -=-=-=>>>>>" + calendar.getTimeInMillis());
        Log.d("TAG", "output: -=-=-=>>>>>" + calendar.getTime());
        Log.d("TAG", "output: -=-=-=>>>>>" + SystemClock.uptimeMillis());


        if (!sm.isInAppPurchase()) {
            dialog.show();
            // The runnable reposts itself with no delay, so the label is recomputed on each
            // main-loop pass while it stays scheduled.
            handler.postDelayed(new Runnable() {
                long MillisecondTime, StartTime = 0L, TimeBuff, UpdateTime = 0L;
                int Seconds, Minutes, Hours = 0;

                @Override
                public void run() {
                    Calendar c = Calendar.getInstance();
                    MillisecondTime = calendar.getTimeInMillis() - c.getTimeInMillis();
                    UpdateTime = TimeBuff + MillisecondTime;
                    // For 5,385,000 ms: 5385 s, 89 minutes, 1 hour, leaving 29 minutes and 45 seconds.
                    Seconds = (int) (UpdateTime / 1000);
                    Minutes = Seconds / 60;
                    Hours = Minutes / 60;
                    Seconds = Seconds % 60;
                    Minutes = Minutes % 60;
                    btnWait.setText(getString(R.string.wait) + " (" + String.format("%02d", Hours) + ":"
                            + String.format("%02d", Minutes) + ":"
                            + String.format("%02d", Seconds) + ")");
                    handler.postDelayed(this, 0);
                }

            }, 0);
        }
    }

    /**
     * Reuses the 30-minute layout with congratulation texts; the buy button starts a purchase only
     * when online, and the dialog shows only to non-subscribers while the activity is not
     * finishing.
     */
    private void show30MinutesCongratulationDialog(boolean backFlag) {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_30_minutes_congratulation);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv30MinuteTitle = dialog.findViewById(R.id.tv30MinuteTitle);
        TextView tv30MinuteSubTitle = dialog.findViewById(R.id.tv30MinuteSubTitle);
        Button btnPurchase = dialog.findViewById(R.id.btnPurchase);
        Button btnWait = dialog.findViewById(R.id.btnWait);

        tv30MinuteTitle.setText(getString(R.string.congratulation));
        tv30MinuteSubTitle.setText(getString(R.string.congratulation_info));
        btnPurchase.setText(getString(R.string.get_unlimited_access));

        btnPurchase.setOnClickListener(v -> {
            if (Utils.isOnline(MainActivity.this)) {
                makeSubs(0);
                dialog.dismiss();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
            }
        });

        btnWait.setOnClickListener(v -> {
            dialog.dismiss();
        });
        if (!sm.isInAppPurchase() && !isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Shows a limited-offer dialog for non-subscribers with a five-minute countdown, a gradient
     * headline and a pulsing line; buying, closing or cancelling stops the countdown, and when it
     * runs out the dialog is dismissed if the activity is still in the foreground.
     */
    private void showVIPPurchaseDialog() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_vip_purchase);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvVipWait = dialog.findViewById(R.id.tvVipWait);
        tvVipMinutes = dialog.findViewById(R.id.tvVipMinutes);
        tvVipSeconds = dialog.findViewById(R.id.tvVipSeconds);
        tvVipGetPremium = dialog.findViewById(R.id.tvVipGetPremium);
        Button btnVipGetSecretOffer = dialog.findViewById(R.id.btnVipGetSecretOffer);
        View viewLine = dialog.findViewById(R.id.viewLine);
        ImageView ivClose = dialog.findViewById(R.id.ivClose);

        String viplimitedTimeOfferString = "limited time offer!";
        tvVipWait.setText(viplimitedTimeOfferString.toUpperCase());
        float width = tvVipWait.getPaint().measureText(viplimitedTimeOfferString);
        // The shader runs from x 0 to the measured text width and height and is clamped beyond
        // that, so the two colours blend across the headline.
        Shader textShader = new LinearGradient(0, 0, width, tvVipWait.getTextSize(),
                new int[]{
                        Color.parseColor("#F8B844"),
                        Color.parseColor("#FC60C2"),
                }, null, Shader.TileMode.CLAMP);
        tvVipWait.getPaint().setShader(textShader);

        // purchaseType comes from setupRevenueCat(), or the Week default while offerings have not
        // arrived.
        tvVipGetPremium.setText(getResources().getString(R.string.get_one) + " " + purchaseType + " " + getResources().getString(R.string.of_premium));


        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "initData: -=-=-=>>>call>" + dialog.isShowing());
                if (dialog.isShowing()) {
                    handler.postDelayed(this, 2 * 1000); //every 2 seconds
                }
            }

        }, 2 * 1000); //after 2 seconds


        final Handler handler2 = new Handler();
        // Restarts the zoom animation on viewLine each second while the dialog shows; the loop
        // stops by itself once the dialog is gone.
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "initData: -=-=-=>>>call>" + dialog.isShowing());
                if (dialog.isShowing()) {
                    Animation zoomAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim
                            .zoom);
                    viewLine.startAnimation(zoomAnimation);
                    handler2.postDelayed(this, 1000); //every 1 second
                }
            }

        }, 1000); //after 1 second

        btnVipGetSecretOffer.setOnClickListener(v -> {
            if (Utils.isOnline(MainActivity.this)) {
                makeSubs(0);
                if (cTimer != null) {
                    cTimer.cancel();
                }
                dialog.dismiss();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
            }
        });
        ivClose.setOnClickListener(v -> {
            if (cTimer != null) {
                cTimer.cancel();
            }
            dialog.dismiss();
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (cTimer != null) {
                    cTimer.cancel();
                }
            }
        });
        // Five minutes at one-second ticks. With 125,000 ms left, the minutes read 2 and the
        // seconds 125 minus 120, that is 5, shown as 02 and 05.
        cTimer = new CountDownTimer(1000 * 5 * 60, 1000) {
            public void onTick(long millisUntilFinished) {

                tvVipMinutes.setText("" + String.format("%1$02d", TimeUnit.MILLISECONDS
                        .toMinutes(millisUntilFinished)));
                tvVipSeconds.setText("" + String.format("%1$02d", TimeUnit.MILLISECONDS
                        .toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            public void onFinish() {
                if (cTimer != null) {
                    cTimer.cancel();
                }
                try {
                    if (appForeBackGroundFlag && !isFinishing()) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                }
            }

        }.start();

        if (!sm.isInAppPurchase() && !isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Builds the full-screen connected dialog and keeps its ad placeholder and timer label in
     * fields, so runnableVpn and runnableOpenVPN can update the dialog's timer and showNativeAd()
     * can fill the placeholder.
     */
    private void setServerConnectedDialog() {
        serverConnectedDialog = new Dialog(MainActivity.this);
        serverConnectedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        serverConnectedDialog.setCancelable(true);
        serverConnectedDialog.setContentView(R.layout.dialog_server_connected);
        serverConnectedDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        serverConnectedDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        frameLayout = serverConnectedDialog.findViewById(R.id.fl_adplaceholder);
        tvConnectionTimeDialog = serverConnectedDialog.findViewById(R.id.tvConnectionTimeDialog);
    }

    /**
     * Fills the dialog with the country and flag from getContry() and getIcon() and binds its
     * buttons on each call; Disconnect stops the active stack like the main disconnect tap,
     * without its ad and reload steps. The dialog opens only when not already showing, in the
     * foreground and not finishing, and only then do non-subscribers get native and interstitial
     * ads.
     */
    private void showServerConnectedDialog() {
        Log.d(TAG, "showServerConnectedDialog: -=-=--=->>>>");
        if (serverConnectedDialog == null) {
            setServerConnectedDialog();
        }
        ImageView ivClose = serverConnectedDialog.findViewById(R.id.ivClose);
        Button btnBrowser = serverConnectedDialog.findViewById(R.id.btnBrowser);
        Button btnDisconnect = serverConnectedDialog.findViewById(R.id.btnDisconnect);
        ImageView ivFlag = serverConnectedDialog.findViewById(R.id.ivFlag);
        TextView tvLocationNm = serverConnectedDialog.findViewById(R.id.tvLocationNm);
        tvLocationNm.setText(sm.getContry());
        try {
            String flag = "flag/" + sm.getIcon().toLowerCase();
            InputStream ims = getAssets().open(flag);
            Drawable d = Drawable.createFromStream(ims, null);
            ivFlag.setImageDrawable(d);
            if (ims != null) {
                ims.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        btnBrowser.setOnClickListener(v -> {
            Intent mBrowserIntent = new Intent(getApplicationContext(), BrowserActivity.class);
            startActivity(mBrowserIntent);
        });
        btnDisconnect.setOnClickListener(v -> {
            serverConnectedDialog.dismiss();
            llConnect.setEnabled(true);
            if (sm.isCurrentConnectVpnFlag()) {
                new Runnable() {
                    public void run() {
                        stopVPN();
                        App.isStart = false;
                    }
                }.run();
            } else {
                callDisconnectToServer();
            }
        });
        ivClose.setOnClickListener(v -> {
            serverConnectedDialog.dismiss();
        });
        if (serverConnectedDialog != null && !serverConnectedDialog.isShowing() && appForeBackGroundFlag && !isFinishing()) {
            serverConnectedDialog.show();
            if (!sm.isInAppPurchase() && appForeBackGroundFlag) {
                showNativeAd();
                showAdmobInterstitial();
            }
        }
    }

    /**
     * Puts the cached native ad into the dialog placeholder, replacing its contents; without a
     * cached ad, a load is requested with showFlag set.
     */
    private void showNativeAd() {
        if (sm.isInAppPurchase()) {
            return;
        }
        if (nativeAd != null) {
            NativeAdView adView = (NativeAdView) getLayoutInflater()
                    .inflate(R.layout.ad_unified, null);
            populateNativeAdView(nativeAd, adView);
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
        } else {
            refreshNativeAd(true);
        }
    }

    /**
     * Requests an AdMob native ad with muted video. A result arriving after the activity is
     * destroyed, finishing or changing configuration is destroyed at once; otherwise it replaces
     * the cached ad, destroying the previous one. With showFlag set, a failed load puts an
     * IronSource rectangle into the dialog placeholder.
     */
    private void refreshNativeAd(boolean showFlag) {
        if (sm.isInAppPurchase()) {
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(this, remoteNativeKey);

        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    // OnNativeAdLoadedListener implementation.
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // If this callback occurs after the activity is destroyed, you
                        // must call destroy and return or you may get a memory leak.
                        boolean isDestroyed = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            isDestroyed = isDestroyed();
                        }
                        if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                            nativeAd.destroy();
                            return;
                        }

                        if (MainActivity.this.nativeAd != null) {
                            MainActivity.this.nativeAd.destroy();
                        }
                        MainActivity.this.nativeAd = nativeAd;
                        if (showFlag) {
                            if (adLoader != null && adLoader.isLoading()) {
                                showNativeAd();
                            } else {
                                ironSourceBannerAd(frameLayout);
                            }
                        }
                    }
                });

        VideoOptions videoOptions =
                new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions =
                new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                if (showFlag) {
                    ironSourceBannerAd(frameLayout);
                }
            }
        });

        adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds the ad_unified views to the ad's assets, hiding optional ones the ad lacks;
     * setNativeAd() is called last, after every asset view is registered and filled.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // The headline is guaranteed to be in every NativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.GONE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.GONE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad. One will always be provided, even if the ad doesn't
        // have a video asset.
        VideoController vc = nativeAd.getMediaContent().getVideoController();

        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(
                    new VideoController.VideoLifecycleCallbacks() {
                        @Override
                        public void onVideoEnd() {
                            super.onVideoEnd();
                        }
                    });
        }
    }

    /**
     * RECTANGLE-sized IronSource banner for the connected dialog's placeholder, added when no
     * native ad reaches it.
     */
    private void ironSourceBannerAd(FrameLayout adContainer) {
        Log.d(TAG, "ironSourceBannerAd: -==-=----=>>>");
        IronSourceBannerLayout banner = IronSource.createBanner(MainActivity.this, ISBannerSize.RECTANGLE);
        adContainer.addView(banner);
        IronSource.loadBanner(banner);
        IronSource.onResume(MainActivity.this);
    }

    /**
     * onResume() shows this after callNotification() raised the notification flag. Retry opens the
     * purchase flow; Close shows a progress indicator and starts the rewarded-ad chain, which
     * reconnects through connectToServer(). The notification flag is cleared so onResume() does
     * not open it again.
     */
    private void showFreeConnectionDialog() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_free_connection_reward_ads);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button btnRetry = dialog.findViewById(R.id.btnRetry);
        Button btnClose = dialog.findViewById(R.id.btnClose);
        sm.setNotificationFlag(false);

        btnRetry.setOnClickListener(v -> {
            dialog.dismiss();
            makeSubs(0);
        });

        btnClose.setOnClickListener(v -> {
            dialog.dismiss();
            Utils.showProgress(MainActivity.this);
            adMobRewardAds();
        });
        if (!sm.isInAppPurchase()) {
            dialog.show();
        }
    }

    /**
     * Loads an AdMob rewarded ad and shows it as soon as it loads. Earning the reward sets
     * earnedRewardFlag; dismissal clears the ad and calls connectToServer(), which connects only
     * if the reward was earned. A load or show failure hands over to showOtherRewardAds().
     */
    private void adMobRewardAds() {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, remoteRewardKey, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d(TAG, "Ad failed to show.: -=-=-==-=>>>" + loadAdError.getMessage());
                mRewardedAd = null;
                showOtherRewardAds();
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                Utils.hideProgress();
                mRewardedAd = rewardedAd;
                Log.d(TAG, "Ad was loaded.");
                if (mRewardedAd != null) {
                    mRewardedAd.show(MainActivity.this, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            // Handle the reward.
                            Log.d(TAG, "The user earned the reward.");

                            earnedRewardFlag = true;
                        }
                    });

                    mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            Log.d(TAG, "Ad was shown.");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when ad fails to show.
                            Log.d(TAG, "Ad failed to show.: -=-=-==-=>>>");
                            showOtherRewardAds();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            // Set the ad reference to null so you don't show the ad a second time.
                            Log.d(TAG, "Ad was dismissed.");
                            mRewardedAd = null;
                            connectToServer();
                        }
                    });
                } else {
                    Log.d(TAG, "The rewarded ad wasn't ready yet.");
                }
            }
        });
    }

    /**
     * Continues a free connection after a reward. When the reward was granted only because loading
     * failed, one interstitial is shown in its place. The reward count grows by one, raising the
     * free limit in runnableVpn: with 30 configured minutes a count of 2 allows 60. It connects
     * unless a connection is already up.
     */
    private void connectToServer() {
        if (earnedRewardFlag) {
            if (rewardFailedFlag && !sm.isInAppPurchase() && appForeBackGroundFlag) {
                rewardFailedFlag = false;
                showAdmobInterstitial();
            }
            sm.setRewardAdsCount(sm.getRewardAdsCount() + 1);
            notificationFlag = true;
            if (!disConnectFlag) {
                connection();
            }
        }
    }

    /**
     * Falls back to the network named by remoteAdShow; for IronSource only a load is requested,
     * and the listener installed by ironSourceRewardAd() shows the ad once it is ready.
     */
    private void showOtherRewardAds() {
        if (remoteAdShow.equalsIgnoreCase("facebook")) {
            facebookRewardAd();
        } else if (remoteAdShow.equalsIgnoreCase("ironsource")) {
            Log.d(TAG, "showOtherRewardAds: -=-=-==-=>>>" + remoteAdShow);
            IronSource.loadRewardedVideo();
        }
    }

    /**
     * Loads a Facebook rewarded video and shows it once loaded. A load error counts as an earned
     * but failed reward, so the user still connects after an interstitial; completion marks the
     * reward and closing calls connectToServer().
     */
    private void facebookRewardAd() {
        AudienceNetworkAds.initialize(this);
        rewardedVideoAd = new RewardedVideoAd(this, remoteFbRewardKey);
        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError error) {
                Utils.hideProgress();
                Log.e(TAG, "Rewarded video ad failed to load: " + error.getErrorMessage());
                earnedRewardFlag = true;
                rewardFailedFlag = true;
                connectToServer();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Utils.hideProgress();
                Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
                rewardedVideoAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Rewarded video ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "Rewarded video ad impression logged!");
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.d(TAG, "Rewarded video completed!");
                earnedRewardFlag = true;
            }

            @Override
            public void onRewardedVideoClosed() {
                Log.d(TAG, "Rewarded video ad closed!");
                connectToServer();
            }
        };

        rewardedVideoAd.loadAd(
                rewardedVideoAd.buildLoadAdConfig()
                        .withAdListener(rewardedVideoAdListener)
                        .build());
    }

    /**
     * Installs IronSource's manual-load rewarded listener: a ready ad is shown, a load or show
     * failure counts as an earned but failed reward and connects, the reward callback marks it
     * earned, and closing calls connectToServer().
     */
    private void ironSourceRewardAd() {
        IronSource.setManualLoadRewardedVideo(new RewardedVideoManualListener() {
            @Override
            public void onRewardedVideoAdReady() {
                Log.d(TAG, "onRewardedVideoAdReady: -=-=-==-=>>>");
                Utils.hideProgress();
                IronSource.showRewardedVideo();
            }

            @Override
            public void onRewardedVideoAdLoadFailed(IronSourceError ironSourceError) {
                Log.d(TAG, "onRewardedVideoAdLoadFailed: -=-=-==-=>>>");
                Utils.hideProgress();
                earnedRewardFlag = true;
                rewardFailedFlag = true;
                connectToServer();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.d(TAG, "onRewardedVideoAdOpened: -=-=-==-=>>>");
            }

            @Override
            public void onRewardedVideoAdClosed() {

                Log.d(TAG, "onRewardedVideoAdClosed: -=-=-==-=>>>");
                connectToServer();
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean b) {
                Log.d(TAG, "onRewardedVideoAvailabilityChanged: -=-=-==-=>>>");
            }

            @Override
            public void onRewardedVideoAdStarted() {
                Log.d(TAG, "onRewardedVideoAdStarted: -=-=-==-=>>>");
            }

            @Override
            public void onRewardedVideoAdEnded() {

                Log.d(TAG, "onRewardedVideoAdEnded: -=-=-==-=>>>");
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                earnedRewardFlag = true;
                Log.d(TAG, "onRewardedVideoAdRewarded: -=-=-==-=>>>");
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                Log.d(TAG, "onRewardedVideoAdShowFailed: -=-=-==-=>>>");
                Utils.hideProgress();
                earnedRewardFlag = true;
                rewardFailedFlag = true;
                connectToServer();
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {

                Log.d(TAG, "onRewardedVideoAdClicked: -=-=-==-=>>>");
            }
        });

    }

    /**
     * Ends the strongSwan connection through the bound service and resets its timer and buttons;
     * nothing happens while the service is unbound. In the foreground, the profile that
     * setProfile() inserted for this connection is first deleted from dataSource.
     */
    private void disconnectProcess() {
        Log.d("Tag", "disconnectProcess-=-=>>" + "1");
        if (mService != null) {
            if (profile != null) {
                Log.v("profile",  profile.getId() + "disconnectProcess-=-=>>"+"3");
                if (appForeBackGroundFlag) {
                    try {
                        // An IllegalStateException from open() or the delete only skips the
                        // deletion; the disconnect still follows.
                        dataSource.open();
                        dataSource.deleteVpnProfile(profile);
                    } catch (IllegalStateException ise) {
                        ise.printStackTrace();
                    }
                }
            }
            Log.d("Tag", "disconnectProcess-=-=>>" + "4");
            mService.disconnect();
            Log.d("Tag", "disconnectProcess-=-=>>" + "5");
            disConnectFlag = false;
            tvStatus.setText(getString(R.string.disconnecting));
            viewDisConnectChanges(llConnect, llDisconnect);
            MillisecondTime = 0L;
            TimeBuff = 0L;
            UpdateTime = 0L;
            Seconds = 0;
            Minutes = 0;
            Hours = 0;
            tvConnectionTime.setText("00:00:00");
            // Removing runnableVpn stops its self-reposting, which also ends the free-time check.
            handler.removeCallbacks(runnableVpn);
            Log.d("Tag", "disconnectProcess-=-=>>" + "6");
        }
    }

    private void callSettingScreen() {
        Intent myIntent = new Intent(getApplicationContext(), SettingActivity.class);
        startActivity(myIntent);
    }

    private void callSpeedometerScreen() {
        Intent myIntent = new Intent(getApplicationContext(), SpeedometerActivity.class);
        startActivity(myIntent);
    }

    private void callLocationScreen() {
        Intent myIntent = new Intent(getApplicationContext(), LocationActivity.class);
        // Started for a result; onActivityResult() acts on LOCATION_RESULT from it.
        startActivityForResult(myIntent, LOCATION_RESULT);
    }

    /**
     * Makes view1 visible and view2 gone, with fades; passing (llConnect, llDisconnect) shows the
     * disconnected state and the reverse order the connected one.
     */
    private void viewDisConnectChanges(LinearLayout view1, LinearLayout view2) {
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.GONE);
        show(view1, 500);
        hide(view2, 500);
    }

    /**
     * Three-choice rating sheet: the two lower choices open a support email, the top choice opens
     * the store page and turns further prompts off.
     */
    public void showAppRatingOld() {
        BottomSheetDialog dialog = new BottomSheetDialog(MainActivity.this, R.style.CustomBottomSheetDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_app_rating_old);
        TextView tvRating1 = dialog.findViewById(R.id.tvRating1);
        TextView tvRating3 = dialog.findViewById(R.id.tvRating3);
        TextView tvRating5 = dialog.findViewById(R.id.tvRating5);

        tvRating1.setOnClickListener(view -> {
            Utils.clickVibrator(MainActivity.this);
            composeEmail();
            dialog.dismiss();
        });

        tvRating3.setOnClickListener(view -> {
            Utils.clickVibrator(MainActivity.this);
            composeEmail();
            dialog.dismiss();
        });

        tvRating5.setOnClickListener(view -> {
            Utils.clickVibrator(MainActivity.this);
            rateApp(MainActivity.this);
            sm.setRating(false);
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Shows a star sheet whose bar first animates from 1 to 5 stars in ratingAnimationTimer steps,
     * then resets to 0 and starts accepting input. A user rating above 4 opens the store page and
     * turns further prompts off; any other rating opens a support email, and either way the sheet
     * closes.
     */
    public void showAppRating() {
        ratingClickFlag = false;
        BottomSheetDialog dialog = new BottomSheetDialog(MainActivity.this, R.style.CustomBottomSheetDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_app_rating);
        RatingBar rbAppRating = dialog.findViewById(R.id.rbAppRating);
        rbAppRating.setNumStars(5);
        TextView tvRating1 = dialog.findViewById(R.id.tvRating1);

        rbAppRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingbar, float rating, boolean fromUser) {
                // The checks run from low to high and each match overwrites the label, so the last
                // threshold passed wins; a rating of 3 passes 0, 1 and 2 and ends on the third
                // label.
                if (0 < ratingbar.getRating()) {
                    tvRating1.setText("\uD83D\uDE20");
                } if (1 < ratingbar.getRating()) {
                    tvRating1.setText("\uD83D\uDE10");
                } if (2 < ratingbar.getRating()) {
                    tvRating1.setText("\uD83D\uDE00");
                } if (3 < ratingbar.getRating()) {
                    tvRating1.setText("\uD83E\uDD29");
                } if (4 < ratingbar.getRating()) {
                    tvRating1.setText("\uD83D\uDE0D");
                } if (ratingClickFlag) {

                    Utils.clickVibrator(MainActivity.this);
                    Log.d("TAG", "showAppRating: -=-==->>>" + rbAppRating.getRating());
                    if (4 < rbAppRating.getRating()) {
                        sm.setRating(false);
                        rateApp(MainActivity.this);
                    } else {
                        composeEmail();
                    }
                    dialog.dismiss();
                }
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rbAppRating.setRating(1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rbAppRating.setRating(2);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rbAppRating.setRating(3);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        rbAppRating.setRating(4);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                rbAppRating.setRating(5);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The reset to 0 fires the listener while
                                                        // ratingClickFlag is still false, so it is not taken
                                                        // as the user's choice; the flag is set only
                                                        // afterwards.
                                                        rbAppRating.setRating(0);
                                                        tvRating1.setText("\uD83D\uDE0D");
                                                        ratingClickFlag = true;
                                                    }
                                                }, ratingAnimationTimer);
                                            }
                                        }, ratingAnimationTimer);
                                    }
                                }, ratingAnimationTimer);
                            }
                        }, ratingAnimationTimer);
                    }
                }, ratingAnimationTimer);
            }
        }, ratingAnimationTimer);

        dialog.show();
    }

    /**
     * Opens the store app for this package and falls back to the store's web page when no activity
     * handles the market scheme.
     */
    public static void rateApp(Context context) {
        final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Starts a mail composer to the support address only when some activity can handle the intent;
     * otherwise nothing happens.
     */
    public void composeEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:support@app.example"));
        intent.putExtra(Intent.EXTRA_EMAIL, "support@app.example");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Support team");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Binds VpnStateService, starts a certificate import and restores the saved connection IDs;
     * loadVpn() reaches this from onCreate, from the disconnect tap and through the fallback.
     */
    private void onCreateMainActivity(Bundle savedInstanceState) {
        Intent service = new Intent(this, VpnStateService.class);
        bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);

        // executeOnExecutor() on the thread pool keeps the import from waiting behind other
        // AsyncTasks on the default serial executor.
        new LoadCertificatesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // loadVpn() runs this again; the open data source and the handler of a running timer stay.
        if (dataSource == null) {
            dataSource = new VpnProfileDataSource(this);
            dataSource.open();
            handler = new Handler();
        }

        mErrorConnectionID = 0;
        mDismissedConnectionID = 0;
        // Both IDs are saved together in onSaveInstanceState(), so checking one key is enough to
        // read both.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ERROR_CONNECTION_ID)) {
            mErrorConnectionID = (Long) savedInstanceState.getSerializable(KEY_ERROR_CONNECTION_ID);
            mDismissedConnectionID = (Long) savedInstanceState.getSerializable(KEY_DISMISSED_CONNECTION_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_ERROR_CONNECTION_ID, mErrorConnectionID);
        outState.putSerializable(KEY_DISMISSED_CONNECTION_ID, mDismissedConnectionID);
    }

    /**
     * This background task imports the CA certificates that loadCertificate() needs before a
     * strongSwan profile can be built. trustedCertificateEntry stays null until one import
     * succeeds.
     */
    private class LoadCertificatesTask extends AsyncTask<Void, Void, TrustedCertificateManager>
    {
        @Override
        protected void onPreExecute() {
            setProgressBarIndeterminateVisibility(true);
        }

        /**
         * Parses the certificate JSON from getCertificateList(), using the bundled ca-cert.json
         * when it is missing or has no entries, and imports each value. If anything throws, the
         * bundled list is loaded and imported again. The last loaded manager is returned, and
         * onPostExecute() hands it to the activity on the UI thread.
         */
        @Override
        protected TrustedCertificateManager doInBackground(Void... params) {

            TrustedCertificateManager certificateManager = TrustedCertificateManager.getInstance().load();
            Hashtable<String, X509Certificate> certificatesKeyStore = certificateManager
                    .getCACertificates(TrustedCertificateManager.TrustedCertificateSource.LOCAL);
            List<TrustedCertificateEntry> certificatesVPN = new ArrayList<>();
            String jsonResponse = sm.getCertificateList();
            Log.d("VPN", "Certificate-jsonResponse-=-=-==->>>OnlyDisplay>" + jsonResponse);

            certificate = new Gson().fromJson(jsonResponse, Certificate.class);
            if (certificate == null || certificate.getCertificate() == null) {
                Log.d("VPN", "fire-certificate_list-jsonResponse-=-=-==->>>Main-cancelled>if> ");
                setLocaljson();
            } else if (certificate.getCertificate().size() == 0) {
                Log.d("VPN", "fire-certificate_list-jsonResponse-=-=-==->>>Main-cancelled>else> ");
                setLocaljson();
            }
            Log.d("VPN", "fire-certificate_list-jsonResponse-=-=-==->>>Main-cancelled>final> " + certificate.getCertificate().size());

            if (certificate == null) {
                setLocaljson();
            }
            if (certificate.getCertificate() == null) {
                setLocaljson();
            }
            if (certificate.getCertificate().size() == 0) {
                setLocaljson();
            }

            try {
                for (int i = 0; i < certificate.getCertificate().size(); i++) {
                    // After each successful import the manager is reloaded. The first entry the
                    // LOCAL table yields becomes trustedCertificateEntry.
                    if (importCertificate(certificate.getCertificate().get(i).getValue())) {

                        certificateManager = TrustedCertificateManager.getInstance().load();
                        certificatesKeyStore = certificateManager.getCACertificates(TrustedCertificateManager.TrustedCertificateSource.LOCAL);
                        certificatesVPN.clear();
                        for (Map.Entry<String, X509Certificate> entry : certificatesKeyStore.entrySet()) {
                            certificatesVPN.add(new TrustedCertificateEntry(entry.getKey(), entry.getValue()));
                        }
                        Log.v("size", "TrustedCertificateEntry-=-=>>size3>" + certificatesVPN.size());
                        if (certificatesVPN.size() != 0) {
                            trustedCertificateEntry = certificatesVPN.get(0);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                setLocaljson();

                for (int i = 0; i < certificate.getCertificate().size(); i++) {
                    if (importCertificate(certificate.getCertificate().get(i).getValue())) {

                        certificateManager = TrustedCertificateManager.getInstance().load();
                        certificatesKeyStore = certificateManager.getCACertificates(TrustedCertificateManager.TrustedCertificateSource.LOCAL);
                        certificatesVPN.clear();
                        for (Map.Entry<String, X509Certificate> entry : certificatesKeyStore.entrySet()) {
                            certificatesVPN.add(new TrustedCertificateEntry(entry.getKey(), entry.getValue()));
                        }
                        Log.v("size", "TrustedCertificateEntry-=-=>>size3>" + certificatesVPN.size());
                        if (certificatesVPN.size() != 0) {
                            trustedCertificateEntry = certificatesVPN.get(0);
                        }
                    }
                }
            }

            return certificateManager;
        }

        @Override
        protected void onPostExecute(TrustedCertificateManager certificateManager) {
            MainActivity.this.certificateManager = certificateManager;
            setProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * Replaces certificate with the list parsed from the bundled ca-cert.json; an IOException
     * leaves the previous value in place.
     */
    private void setLocaljson() {
        try {
            String certificateList = inputStreamToString(getAssets().open("ca-cert.json"));
            certificate = new Gson().fromJson(certificateList, Certificate.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses and stores one certificate; a parse failure shows a toast, posted to the UI thread
     * because this runs inside LoadCertificatesTask, and returns false.
     */
    private boolean importCertificate(String value) {
        X509Certificate cert = parseCertificate(value);
        if (cert == null) {
            runOnUiThread(() -> Toast.makeText(this, R.string.cert_import_failed, Toast.LENGTH_LONG).show());
            return false;
        }
        if (!storeCertificate(cert)) {
            return false;
        }
        return true;
    }

    /**
     * Decodes the UTF-8 text with the X.509 CertificateFactory; returns null when the text is not
     * a certificate.
     */
    private X509Certificate parseCertificate(String value) {
        X509Certificate cert = null;
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) certFactory.generateCertificate(
                    new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8)));
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return cert;
    }

    /**
     * Adds the certificate to strongSwan's LocalCertificateStore keystore and resets
     * TrustedCertificateManager before the caller loads it again; any exception returns false.
     */
    private boolean storeCertificate(X509Certificate cert) {
        KeyStore store;

        try {
            store = KeyStore.getInstance("LocalCertificateStore");
            store.load(null, null);
            store.setCertificateEntry(null, cert);

            TrustedCertificateManager.getInstance().reset();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Handle intents after VPN service is bound.
     */
    private void handleIntent() {
        // Launcher intents are handled only here, so an intent that arrives before binding waits
        // for onServiceConnected().
        Intent intent = getIntent();
        if (START_PROFILE.equals(intent.getAction())) {
            startVpnProfile(intent);
        } else if (DISCONNECT.equals(intent.getAction())) {
            disconnect(intent);
        }
        if (mVisible) {
            mService.registerListener(this);
            updateView();
        }
    }

    /**
     * Initiate selected VPN Profile using Intent.
     *
     * @param intent as received from Launcher shortcut
     */
    private void startVpnProfile(Intent intent) {
        // Looks the profile up by a UUID string extra, or else by a positive long ID under the
        // same key; an unknown profile shows a toast and closes the activity.
        VpnProfileDataSource dataSource = new VpnProfileDataSource(this);
        dataSource.open();
        String uuid = intent.getStringExtra(EXTRA_VPN_PROFILE_ID);
        if (uuid != null) {
            profile = dataSource.getVpnProfile(uuid);
        } else {
            long id = intent.getLongExtra(EXTRA_VPN_PROFILE_ID, 0);
            if (id > 0) {
                profile = dataSource.getVpnProfile(id);
            }
        }
        dataSource.close();

        if (profile != null) {
            startVpnProfile(profile);
        } else {
            Toast.makeText(this, R.string.profile_not_found, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Checks if the necessary credentials are defined to be able to directly
     * connect to the VPN profile. If we have to ask the user for any of these
     * credentials we use a separate dialog to do so.
     *
     * @param profile VpnProfile to be started
     */
    public void startVpnProfile(org.strongswan.android.data.VpnProfile profile) {
        // With a strongSwan connection up or starting, a ConfirmationDialog asks first, flagged as
        // a reconnect when the UUIDs match; otherwise the bundle goes straight to
        // startVpnProfile(Bundle).
        Bundle bundle = new Bundle();
        bundle.putString(VpnProfileDataSource.KEY_UUID, profile.getUUID().toString());
        bundle.putString(VpnProfileDataSource.KEY_USERNAME, profile.getUsername());
        bundle.putString(VpnProfileDataSource.KEY_PASSWORD, profile.getPassword());
        bundle.putBoolean(PROFILE_REQUIRES_PASSWORD,
                profile.getVpnType().has(VpnType.VpnTypeFeature.USER_PASS));
        bundle.putString(PROFILE_NAME, profile.getName());

        removeFragmentByTag(DIALOG_TAG);
        if (isConnected()) {
            boolean reconnectToVpn = mService.getProfile().getUUID().equals(
                    profile.getUUID());
            bundle.putBoolean(PROFILE_RECONNECT, reconnectToVpn);

            ConfirmationDialog dialog = new ConfirmationDialog();
            dialog.setArguments(bundle);
            dialog.show(getFragmentManager(), DIALOG_TAG);
        } else {
            startVpnProfile(bundle);
        }
    }

    /**
     * Counts a connection only when the service is bound, reports no error and is CONNECTED or
     * CONNECTING.
     */
    private boolean isConnected() {
        if (mService == null) {
            return false;
        }
        if (mService.getErrorState() != NO_ERROR) {
            return false;
        }
        return mService.getState() == State.CONNECTED || mService.getState() == State.CONNECTING;
    }

    /**
     * A profile type that uses username and password but has no password goes to LoginDialog; any
     * other goes to prepareVpnService().
     */
    private void startVpnProfile(Bundle bundle) {
        Log.v("size", "startVpnProfile");
        if (bundle.getBoolean(PROFILE_REQUIRES_PASSWORD) && bundle.getString(VpnProfileDataSource.KEY_PASSWORD) == null) {
            LoginDialog dialog = new LoginDialog();
            dialog.setArguments(bundle);
            dialog.show(getFragmentManager(), DIALOG_TAG);
        } else {
            prepareVpnService(bundle);
        }
    }

    /**
     * Asks the user to prepare VpnService and then starts the VpnService
     * once everything is ready.
     *
     * @param profileInfo Profile info Bundle we're going to use
     */
    protected void prepareVpnService(Bundle profileInfo) {
        Log.v("size", "prepareVpnService");
        Intent intent;
        try {
            // prepare() returns null when consent already exists, which leads to the direct
            // onActivityResult() call below; an IllegalStateException shows the lockdown message
            // and stops.
            intent = VpnService.prepare(this);
        } catch (IllegalStateException ex) {
            VpnNotSupportedError.showWithMessage(this, R.string.vpn_not_supported_during_lockdown);
            return;
        }

        /* store profile info until the user grants us permission */
        mProfileInfo = profileInfo;
        if (intent != null) {
            try {
                startActivityForResult(intent, PREPARE_VPN_SERVICE);
            } catch (ActivityNotFoundException ex) {
                VpnNotSupportedError.showWithMessage(this, R.string.vpn_not_supported);
            }
        } else {
            onActivityResult(PREPARE_VPN_SERVICE, Activity.RESULT_OK, null);
        }
    }

    /**
     * Disconnect the current VPN profile.
     *
     * @param intent as received from Launcher shortcut
     */
    private void disconnect(Intent intent) {
        // Any open dialog is removed first, and without a bound service nothing else happens. An
        // idle service only closes the activity, a matching profile is disconnected and the
        // activity closed, and any other case asks through ConfirmationDialog.
        removeFragmentByTag(DIALOG_TAG);
        org.strongswan.android.data.VpnProfile profile = null;
        String uuid = intent.getStringExtra(EXTRA_VPN_PROFILE_ID);
        if (uuid != null) {
            VpnProfileDataSource dataSource = new VpnProfileDataSource(this);
            dataSource.open();
            profile = dataSource.getVpnProfile(uuid);
            dataSource.close();
        }
        if (mService != null) {
            if (mService.getState() != State.CONNECTED &&
                    mService.getState() != State.CONNECTING) {
                finish();
            } else if (profile != null && profile.equals(mService.getProfile())) {
                mService.disconnect();
                finish();
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean(PROFILE_DISCONNECT, true);

                ConfirmationDialog dialog = new ConfirmationDialog();
                dialog.setArguments(bundle);
                dialog.show(getFragmentManager(), DIALOG_TAG);
            }
        }
    }

    /**
     * Remove a potentially open fragment with the given tag
     *
     * @param tag Tag of fragment
     */
    public void removeFragmentByTag(String tag) {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    /**
     * Refreshes the UI according to the current state of the VPN service.
     */
    public void updateView() {
        // Any new error is reported first; then the service state is mapped onto the UI.
        reportError(mService.getConnectionID(), mService.getErrorState(), mService.getImcState());
        State state = mService.getState();
        switch (state) {
            case DISABLED:
                Log.d(TAG, "DISABLED: -=-=-=-->>>call");
                // While the OpenVPN path is selected, strongSwan's idle state is ignored so it
                // does not reset the buttons and timer that OpenVPN drives.
                if (sm.isCurrentConnectVpnFlag()) return;
                sm.setConnectDisconnect(true);
                sm.setNotificationFlag(false);
                disConnectFlag = false;
                llConnect.setEnabled(true);
                lottieGreenConnected.pauseAnimation();
                lottieGreenConnected.clearAnimation();
                lottieGreenConnected.setProgress(0);
                viewDisConnectChanges(llConnect, llDisconnect);
                tvStatus.setText(getString(R.string.disconnected));
                if (reconnectFlag) {
                    loadCertificate();
                    reconnectFlag = false;
                }
                getIP();
                break;
            case CONNECTING:
                Log.d(TAG, "CONNECTING: -=-=-=-->>>call");
                sm.setConnectDisconnect(false);
                tvStatus.setText(getString(R.string.connecting));
                // The button stays disabled until a later state enables it or loadCertificate()'s
                // five-second timer does.
                llConnect.setEnabled(false);
                lottieFlag = true;
                show(lottieGreenConnected, 100);
                lottieGreenConnection.playAnimation();
                disConnectFlag = true;
                break;
            case CONNECTED:
                Log.d(TAG, "CONNECTED: -=-=-=-->>>call");
                int mMainPosition = sm.getMainPosition();
                int mSubPosition = sm.getSubPosition();
                String countryName = session.getSpecificUsageList().get(mMainPosition).getCountries().get(mSubPosition).getName();
                String vpn = "sv_ct_" + countryName;
                Bundle params = new Bundle();
                params.putString("vpn", "StrongswanVpn");
                params.putString("country", countryName);
                params.putString("status", "connected");
                mFirebaseAnalytics.logEvent(vpn, params);

                Bundle params2 = new Bundle();
                params2.putString("data", vpn);
                mFirebaseAnalytics.logEvent("vpn_data", params2);

                Bundle params3 = new Bundle();
                params3.putString("data", vpn);
                mFirebaseAnalytics.logEvent("sv_ct", params3);

                // The connection succeeded, so the pending fallback is cancelled and the flag is
                // set to false, which routes the next disconnect tap to strongSwan.
                isChangeVpnNotConnected = false;
                changeVpnHandler.removeCallbacks(changeVpnRunnable);
                sm.setCurrentConnectVpnFlag(false);
                tvStatus.setText(getString(R.string.connected));
                lottieGreenConnection.pauseAnimation();
                lottieGreenConnection.clearAnimation();
                lottieGreenConnection.setProgress(0);
                viewDisConnectChanges(llDisconnect, llConnect);
                connectedFlag = true;
                lottieGreenConnected.setVisibility(View.VISIBLE);
                lottieGreenConnected.setAnimation("Connected_new.json");
                lottieGreenConnected.playAnimation();
                lottieGreenConnected.loop(true);
                lottieCelebration.setVisibility(View.VISIBLE);
                lottieCelebration.playAnimation();
                lottieCelebration.setMaxFrame(267);
                disConnectFlag = true;
                // An existing start time is kept, so a redraw from onStart() or a repeated
                // CONNECTED keeps counting; onActivityResult() zeroes it before each new connect.
                if (sm.getStartTime() == 0) {
                    sm.setStartTime(SystemClock.uptimeMillis());
                }
                handler.postDelayed(runnableVpn, 0);
                // After the activity is recreated while connected, profile is null; setProfile()
                // builds one from getIp() so its gateway can be shown.
                if (profile == null) {
                    setProfile();
                }
                tvYourIp.setText(profile.getGateway());
                sm.setConnectDisconnect(false);
                lottieCelebration.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        lottieCelebration.setVisibility(View.GONE);
                        if (disConnectFlag) {
                            showServerConnectedDialog();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                break;
            case DISCONNECTING:
                Log.d(TAG, "DISCONNECTING: -=-=-=-->>>call" + showInterstitialFlag);
                break;
        }
    }

    /**
     * Updates the strongSwan elapsed time in the main and dialog labels and enforces the free
     * limit, reposting itself with no delay until disconnectProcess() removes it or the limit is
     * reached.
     */
    public Runnable runnableVpn = new Runnable() {

        public void run() {
            MillisecondTime = SystemClock.uptimeMillis() - sm.getStartTime();
            UpdateTime = TimeBuff + MillisecondTime;
            // For 3,725,000 ms: Seconds is 3725, Minutes 62, Hours 1, then Minutes 2 and Seconds 5,
            // shown as 01:02:05.
            Seconds = (int) (UpdateTime / 1000);
            Minutes = Seconds / 60;
            Hours = Minutes / 60;
            Seconds = Seconds % 60;
            Minutes = Minutes % 60;
            tvConnectionTime.setText(String.format("%02d", Hours) + ":"
                    + String.format("%02d", Minutes) + ":"
                    + String.format("%02d", Seconds));
            if (tvConnectionTimeDialog != null) {
                tvConnectionTimeDialog.setText(String.format("%02d", Hours) + ":"
                        + String.format("%02d", Minutes) + ":"
                        + String.format("%02d", Seconds));
            }

            // Limits are remoteVpnDisconnectMinKey times the reward count, compared with whole
            // minutes of UpdateTime. With a key of 30 and a count of 1, the warning fires once at
            // 25 minutes and the disconnect at 30; after one more reward the count is 2 and they
            // move to 55 and 60.
            if ((remoteVpnDisconnectMinKey * sm.getRewardAdsCount()) - 5 <= (int) (UpdateTime / 60000)
                    && !sm.isInAppPurchase() && notificationFlag) {
                notificationFlag = false;
                callNotification(getResources().getString(R.string.app_name), "5 Minutes left of your Free connection! let's Tap to get Unlimited Free Time.");
            }
            if ((remoteVpnDisconnectMinKey * sm.getRewardAdsCount()) <= (int) (UpdateTime / 60000)
                    && !sm.isInAppPurchase() && showRewardAdsFlag) {
                sm.setConnectDisconnect(true);
                if (!sm.isInAppPurchase() && appForeBackGroundFlag) {
                }

                // The minute is recorded before disconnecting, and this runnable is not reposted
                // on this path.
                sm.setDisconnectMinute(Minutes);
                sm.setNotificationFlag(false);
                disconnectProcess();
            } else {
                handler.postDelayed(this, 0);
            }
        }

    };

    /**
     * Only alpha is animated; visibility is set by the caller.
     */
    private void hide(View v, int duration) {
        v.animate().alpha(0).setDuration(duration);
    }

    /**
     * Only alpha is animated; visibility is set by the caller.
     */
    private void show(View v, int duration) {
        v.animate().alpha(1).setDuration(duration);
    }

    /**
     * Posts a high-priority notification that reopens this activity with FLAG_ACTIVITY_CLEAR_TOP,
     * using id 2 so each call replaces the previous one, then raises the notification flag that
     * makes onResume() show the free-connection dialog.
     */
    private void callNotification(String title, String message) {
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending = null;
        // FLAG_IMMUTABLE exists only from API 23, hence the version split; both branches use
        // request code 1 and update an existing PendingIntent.
        int permissionFlag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pending = PendingIntent.getActivity(this, 1, resultIntent,
                    permissionFlag);
        } else {
            pending = PendingIntent.getActivity(this, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        NotificationChannel mChannel = null;

        // Set the info for the views that show in the notification panel.
        Notification notification = builder.setContentTitle(title)        // required
                .setContentText(message)  // required
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentIntent(pending)
                .setChannelId("my_channel_01")
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_CALL)
                .setFullScreenIntent(pending, true)
                .build();

        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Mandatory for Android Oreo (API 26)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel("my_channel_01", "hello", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(mChannel);
        }
        manager.notify(2, notification);
        sm.setNotificationFlag(true);
    }

    /**
     * Shows an error only for connection IDs newer than the last dismissed one. With a dismissed
     * ID of 3, an error on connection 4 is recorded and shown, and clearError() moves the
     * dismissed ID to 4, so later updateView() calls for the same connection stay silent.
     * updateView() does not use the return value.
     */
    private boolean reportError(long connectionID, ErrorState error, ImcState state) {
        Log.v("state", connectionID + " cid");
        Log.v("state", mDismissedConnectionID + " mdid");

        if (connectionID > mDismissedConnectionID) {
            mErrorConnectionID = connectionID;
        } else {
            error = NO_ERROR;
        }

        if (error == NO_ERROR) {
            return false;
        }

        switch (error) {
            case AUTH_FAILED:
                if (state == ImcState.BLOCK) {
                    showErrorDialog(R.string.error_assessment_failed);
                } else {
                    showErrorDialog(R.string.error_auth_failed);
                }
                return true;
            case PEER_AUTH_FAILED:
                showErrorDialog(R.string.error_peer_auth_failed);
                return false;
            case LOOKUP_FAILED:
                showErrorDialog(R.string.error_lookup_failed);
                return true;
            case UNREACHABLE:
                showErrorDialog(R.string.error_unreachable);
                return true;
            default:
                return false;
        }
    }

    /**
     * Shows the message as a toast, then disconnects and marks the connection dismissed through
     * clearError().
     */
    private void showErrorDialog(int messageID) {
        Toast.makeText(MainActivity.this, getString(messageID), Toast.LENGTH_SHORT).show();
        clearError();
    }

    private void clearError() {
        if (mService != null) {
            mService.disconnect();
        }
        mDismissedConnectionID = mErrorConnectionID;
    }

    /**
     * state listener, that gets registered while this activity is active
     */
    @Override
    public void stateChanged() {
        updateView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("Tag", "onRestart-=-=>>" + "call");
    }

    /**
     * Moves a live strongSwan connection to the server just picked: it disconnects and sets
     * reconnectFlag, so the following DISABLED state in updateView() connects again via
     * loadCertificate(). Non-subscribers reconnect only when the new server is free. Without a
     * live profile only the flag and name are updated.
     */
    private void reconnectVpnServer() {
        Log.d("Tag", "profile-=-=>>" + profile);
        Log.d("Tag", "getIpGateway-=-=>>" + sm.getIp());
        Log.d("Tag", "disConnectFlag-=-=>>" + disConnectFlag);
        setFlagAndLocation();
        if (profile != null
                && sm.getIp() != profile.getGateway()
                && disConnectFlag) {

            disconnectProcess();
            Log.d("Tag", "getState-=-=>>" + " -=-=-=-->>>call>" + mService.getState());
            if (!sm.isInAppPurchase() && appForeBackGroundFlag && mService.getState() != State.CONNECTED) {
            }

            if (sm.isInAppPurchase()) {
                reconnectFlag = true;
            } else {
                if (sm.isFreeVPN()) {
                    reconnectFlag = true;
                } else {
                    reconnectFlag = false;
                }
            }
        }
    }

    /**
     * Hides the banner container for subscribers and shows it otherwise; before setAdmobBanner()
     * ran, mAdView is null and nothing changes.
     */
    private void bannerViewHideShow() {
        if (sm.isInAppPurchase()) {
            if (mAdView != null) {
                mAdView.setVisibility(View.GONE);
            }
        } else {
            if (mAdView != null) {
                mAdView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Marks the screen visible and registers for strongSwan state after SPLASH_TIME_OUT, then
     * redraws from the current state; if the service binds later, handleIntent() registers
     * instead.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: -=-=-=-->>>call>");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("Tag", "onStart-=-=>>" + "call");


                mVisible = true;
                if (mService != null) {
                    mService.registerListener(MainActivity.this);
                    updateView();
                }
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Starts a strongSwan connect attempt and its ten-second fallback. The connect button is
     * enabled again after five seconds; a profile is built and started only if a CA certificate
     * was imported, but the flag and fallback are set either way, so without a certificate the
     * fallback moves on to OpenVPN.
     */
    private void loadCertificate() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                llConnect.setEnabled(true);
            }
        }, 5000);

        if (trustedCertificateEntry != null) {
            setupProfle(trustedCertificateEntry);
        }
        isChangeVpnNotConnected = true;
        sm.setCurrentConnectVpnFlag(true);
        changeVpn();
    }

    /**
     * Creates and inserts a new profile for the server from getIp(), then selects it.
     */
    private void setupProfle(TrustedCertificateEntry certificateEntry) {
        setProfile();
        onVpnProfileSelected(profile);
    }


    /**
     * Builds an IKEv2 EAP profile named after and pointing at getIp(), with the
     * getName()/getPassword() credentials and a fresh random UUID, inserts it into dataSource and
     * keeps it in profile.
     */
    private void setProfile() {

        org.strongswan.android.data.VpnProfile profile = new org.strongswan.android.data.VpnProfile();
        profile.setName(sm.getIp());
        profile.setGateway(sm.getIp());
        profile.setVpnType(VpnType.IKEV2_EAP);
        profile.setUUID(UUID.randomUUID());
        profile.setUsername(sm.getName());
        profile.setPassword(sm.getPassword());
        Log.v("size", "id-=-=>>" + profile.getGateway());
        Log.v("size", "user-=-=>>" + profile.getUsername());
        Log.v("size", "pw-=-=>>" + "***");
        dataSource.open();
        dataSource.insertProfile(profile);
        this.profile = profile;
    }

    /**
     * When the service is already CONNECTED, a ConfirmationDialog is posted to the next loop pass
     * and shown only in the foreground; otherwise the profile starts through
     * startVpnProfile(Bundle). Unlike the public startVpnProfile(), a reconnect is detected here
     * by database ID.
     */
    public void onVpnProfileSelected(org.strongswan.android.data.VpnProfile profile) {
        Log.v("size", "selected");
        final Bundle bundle = new Bundle();
        bundle.putString(VpnProfileDataSource.KEY_UUID, profile.getUUID().toString());
        bundle.putLong(VpnProfileDataSource.KEY_ID, profile.getId());
        bundle.putString(VpnProfileDataSource.KEY_USERNAME, profile.getUsername());
        bundle.putString(VpnProfileDataSource.KEY_PASSWORD, profile.getPassword());
        bundle.putBoolean(PROFILE_REQUIRES_PASSWORD,
                profile.getVpnType().has(VpnType.VpnTypeFeature.USER_PASS));
        bundle.putString(PROFILE_NAME, profile.getName());

        removeFragmentByTag(DIALOG_TAG);
        if (mService != null && mService.getState() == State.CONNECTED) {
            boolean reconnectToVpn = mService.getProfile().getId() == profile.getId();
            bundle.putBoolean(PROFILE_RECONNECT, reconnectToVpn);

            /* show the confirmation dialog on the next loop iteration */
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ConfirmationDialog dialog = new ConfirmationDialog();
                    dialog.setArguments(bundle);

                    if (!appForeBackGroundFlag || isFinishing()) {
                    } else{
                        dialog.show(getFragmentManager(), DIALOG_TAG);
                    }
                }
            });
        } else {
            startVpnProfile(bundle);
        }
    }

    /**
     * Shows a toast and returns the dialog that DialogFragment builds by default.
     */
    public static class LoginDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Toast.makeText(getActivity(), "LOgin dialog!", Toast.LENGTH_LONG).show();
            return super.onCreateDialog(savedInstanceState);
        }
    }

    /**
     * Dialog to confirm connecting to a VPN profile while another connection is active
     */
    public static class ConfirmationDialog extends DialogFragment {

        /**
         * Picks its texts from the bundle: PROFILE_DISCONNECT first, then PROFILE_RECONNECT,
         * otherwise a replace prompt; the title formats PROFILE_NAME into the chosen string. The
         * positive button disconnects, or starts the profile through the activity's private
         * startVpnProfile(Bundle), reachable from this nested class.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int icon, title, message, button;
            final Bundle bundle = getArguments();

            if (bundle.getBoolean(PROFILE_DISCONNECT)) {
                icon = android.R.drawable.ic_dialog_alert;
                title = R.string.disconnect_question;
                message = R.string.disconnect_active_connection;
                button = R.string.disconnect;
            } else if (bundle.getBoolean(PROFILE_RECONNECT)) {
                icon = android.R.drawable.ic_dialog_info;
                title = R.string.vpn_connected;
                message = R.string.vpn_profile_connected;
                button = R.string.reconnect;
            } else {
                icon = android.R.drawable.ic_dialog_alert;
                title = R.string.connect_profile_question;
                message = R.string.replaces_active_connection;
                button = R.string.connect;
            }

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setIcon(icon)
                    .setTitle(String.format(getString(title), bundle.getString(PROFILE_NAME)))
                    .setMessage(message)
                    .setPositiveButton(button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (bundle.getBoolean(PROFILE_DISCONNECT)) {
                                ((MainActivity) getActivity()).mService.disconnect();
                            } else {
                                ((MainActivity) getActivity()).startVpnProfile(bundle);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ConfirmationDialog.this.dismiss();
                        }
                    })
                    .create();

            return dialog;
        }
    }

    /**
     * Non-cancellable message dialog with one OK button; the message resource ID travels in the
     * fragment arguments, which survive recreation.
     */
    public static class VpnNotSupportedError extends DialogFragment {
        static final String ERROR_MESSAGE_ID = "org.strongswan.android.VpnNotSupportedError.MessageId";

        public static void showWithMessage(Activity activity, int messageId) {
            Bundle bundle = new Bundle();
            bundle.putInt(ERROR_MESSAGE_ID, messageId);

            VpnNotSupportedError dialog = new VpnNotSupportedError();
            dialog.setArguments(bundle);
            dialog.show(activity.getFragmentManager(), DIALOG_TAG);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int messageId = getArguments().getInt(ERROR_MESSAGE_ID);

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.vpn_not_supported_title)
                    .setMessage(messageId)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .create();

            return dialog;
        }
    }

    /**
     * Unregisters the strongSwan and OpenVPN status listeners that the deferred onStart() and
     * onResume() bodies registered.
     */
    @Override
    public void onStop() {
        mVisible = false;
        if (mService != null) {
            mService.unregisterListener(MainActivity.this);
        }
        VpnStatus.removeStateListener(this);
        VpnStatus.removeByteCountListener(this);
        super.onStop();
    }

    /**
     * After SPLASH_TIME_OUT: refreshes remote config and update state, queries RevenueCat
     * offerings, shows the free-connection dialog if a notification was posted, syncs the banner,
     * registers for OpenVPN status and binds OpenVPNService so stopVPNConnection() can reach it.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: -=-=-=-->>>call>");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                connectedFlag = true;


                remoteFetchData();
                appForeBackGroundFlag = true;
                checkNewAppVersionState();
                setupRevenueCat();
                if (sm.isNotificationFlag()) {
                    sm.setNotificationFlag(false);
                    showFreeConnectionDialog();
                }
                bannerViewHideShow();
                VpnStatus.addStateListener(MainActivity.this);
                VpnStatus.addByteCountListener(MainActivity.this);
                Intent intent = new Intent(MainActivity.this, OpenVPNService.class);
                intent.setAction(OpenVPNService.START_SERVICE);
                bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag holds back ads, dialogs and the service start in onActivityResult()
        // while the activity is in the background.
        appForeBackGroundFlag = false;
        Log.d("Tag", "onPause-=-=>>" + "call");
    }

    /**
     * Starts the VPN connection once the user granted permission to use the
     * VpnService API, switches the OpenVPN profile for request code 6589, and takes back the
     * location picked in LocationActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The strongSwan service starts only with
        // permission granted, profile info waiting and appForeBackGroundFlag set.
        if (requestCode == PREPARE_VPN_SERVICE) {
            if (resultCode == RESULT_OK && mProfileInfo != null && appForeBackGroundFlag) {
                Intent intent = new Intent(this, CharonVpnService.class);
                intent.putExtras(mProfileInfo);
                startService(intent);
                Log.v("size", "onActivityResult");
                if (mService != null) {
                    sm.setStartTime(0);
                    mService.connect(mProfileInfo, true);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // The pick is already stored; a live strongSwan link moves to it as in the panel.
        if (requestCode == LOCATION_RESULT && resultCode == LOCATION_RESULT) {
            if (sm.isCurrentConnectVpnFlag()) {
                setFlagAndLocation();
            } else {
                reconnectVpnServer();
            }
        }

        // The pos extra indexes vpnProfileList and defaults to 0. A different server replaces
        // currentVpnProfile; a running OpenVPN connection is stopped, reconfigured with setData()
        // and started again one second later, with the PortReachable check first when getPort()
        // contains auto.
        if (requestCode == 6589 && appForeBackGroundFlag) {
            if (data == null) {
                return;
            }
            int pos = data.getIntExtra("pos", 0);

            VpnProfile tempVpnProfile = vpnProfileList.get(pos);

            Log.d("TAG", "temp: -=--=-=-=-=>>>" + tempVpnProfile.mIp);

            Log.d("TAG", "temp: -=--=-=-=-=>>>" + tempVpnProfile.mIcon);
            Log.d("TAG", "temp: -=--=-=-=-=>>>" + tempVpnProfile.mName);
            Log.d("TAG", "currentVpnProfile: -=--=-=-=-=>>>" + currentVpnProfile.mIp);
            if (tempVpnProfile.mIp != currentVpnProfile.mIp) {
                currentVpnProfile = tempVpnProfile;
                if (sm.getPort().contains("auto")) {
                    Log.d("TAG", "if : -=--=-=-=-=>>>" + currentVpnProfile.mIp);
                    new PortReachable(this,
                            currentVpnProfile.mIp,
                            new PortReachable.OnPortFindListener() {

                                @Override
                                public void onPortFindSuccess() {
                                    if (App.isStart) {
                                        stopVPN();
                                        App.isStart = false;
                                        setData();
                                        handlerOpenVPN.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                startVPN();
                                                App.isStart = true;
                                            }
                                        }, 1000);
                                    } else {
                                        setData();
                                    }
                                }

                                @Override
                                public void onPortFindFailed(String message) {
                                }
                            }).execute();
                } else {
                    Log.d("TAG", "else : -=--=-=-=-=>>>" + currentVpnProfile.mIp);
                    if (App.isStart) {
                        stopVPN();
                        App.isStart = false;
                        setData();
                        handlerOpenVPN.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startVPN();
                                App.isStart = true;
                            }
                        }, 1000);
                    } else {
                        setData();
                    }
                }
            }
        }
    }

    /**
     * Creates one OpenVPN profile per country across all specific-usage items in list order,
     * reading each config text from assets/file/, and adds and saves each through ProfileManager
     * before setData() picks and parses the current one. The InAppPurchase row adds no profile
     * since it has no countries; a missing config asset leaves that profile without config text.
     */
    private void setVPNProfileData() {
        vpnProfileList.clear();
        WeakReference<MainActivity> weakReference = new WeakReference<>(MainActivity.this);
        ProfileManager vpl = ProfileManager.getInstance(weakReference.get());
        for (int i = 0; i < session.getSpecificUsageList().size(); i++) {
            for (int j = 0; j < session.getSpecificUsageList().get(i).getCountries().size(); j++) {
                VpnProfile vpnProfile = new VpnProfile("converted Profile");
                CountriesItem countriesItem = session.getSpecificUsageList().get(i).getCountries().get(j);
                Log.v("xml", "-=-=-==->>>" + vpnProfile.mAuthenticationType + " " + countriesItem.getName());

                vpnProfile.mName = countriesItem.getName();
                vpnProfile.mUsername = "";
                vpnProfile.mPassword = "";
                vpnProfile.mIcon = countriesItem.getFlag();
                vpnProfile.mContry = countriesItem.getName();
                vpnProfile.mCity = countriesItem.getName();
                vpnProfile.mIp = countriesItem.getIp();
                try {
                    Log.d("VPN", "jsonResponseFile-=-=-==->>>getFileName>" + countriesItem.getFileName());
                    String jsonResponseFile = inputStreamToString(getAssets().open("file/" + countriesItem.getFileName()));
                    Log.d("VPN", "jsonResponseFile-=-=-==->>>" + jsonResponseFile);
                    vpnProfile.mFileNm = jsonResponseFile;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                vpnProfileList.add(vpnProfile);
                vpl.addProfile(vpnProfile);
                vpl.saveProfile(weakReference.get(), vpnProfile);
                vpl.saveProfileList(weakReference.get());
            }
        }
        setData();
    }


    /**
     * Chooses currentVpnProfile, the first profile when none was chosen or the one whose IP equals
     * getIp() while OpenVPN runs, then parses its config text into it with ConfigParser and
     * applies the credentials. Read and parse errors are logged and leave the profile as it was.
     */
    private void setData() {
        getIP(8);
        if (currentVpnProfile == null && vpnProfileList.size() > 0) {
            currentVpnProfile = vpnProfileList.get(0);
        }
        Log.d("TAG", "setData: -=-=-=>>>>>" + sm.getIp());
        if (App.isStart) {
            for (VpnProfile perVpnProfile :
                    vpnProfileList) {
                Log.d("TAG", "setData: -=-=-=>>>>>" + perVpnProfile.mIp);
                if (sm.getIp().equals(perVpnProfile.mIp)) {
                    currentVpnProfile = perVpnProfile;
                }
            }
        }
        Log.v("icon", currentVpnProfile.mIcon);
        String uriImage = "file:///android_asset/flag/" +
                currentVpnProfile.mIcon;
        Log.d("TAG", "uriImage: -=-=-=>>>>>" + uriImage);


        try {
            ConfigParser configParser = new ConfigParser();

            String status = sm.getPort();

            // For a port setting of the form auto,X, substring(5) drops the five characters of
            // auto, and leaves X for the connection name.
            if (status.contains("auto,")) {
                status = status.substring(5);
            }
            Log.v("selected por", status);
            String connName = currentVpnProfile.mName + " " + status;

            InputStream is = new ByteArrayInputStream(currentVpnProfile.mFileNm.getBytes(StandardCharsets.UTF_8));
            InputStreamReader isr = new InputStreamReader(is);
            configParser.parseConfig(new BufferedReader(isr), connName);
            configParser.convertProfile(currentVpnProfile);

            currentVpnProfile.mUsername = sm.getName();
            currentVpnProfile.mPassword = sm.getPassword();

            sm.setConnServer(currentVpnProfile.mName);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ConfigParser.ConfigParseError configParseError) {
            configParseError.printStackTrace();
        }
    }


    private void getIP(int time) {
        IPAsync ipAsync = new IPAsync(MainActivity.this, new IPAsync.OnIpLoadListener() {
            @Override
            public void onProfileLoadSuccess(String ip) {
                tvYourIp.setText(ip);
            }

            @Override
            public void onProfileLoadFailed(String message) {

            }
        });
        ipAsync.execute();
    }

    /**
     * Applies the credentials and launches currentVpnProfile; with no profile, or on any
     * exception, App.isStart is cleared so other paths treat OpenVPN as stopped.
     */
    void startVPN() {
        try {
            if (currentVpnProfile == null) {
                App.isStart = false;
                return;
            }

            currentVpnProfile.mUsername = sm.getName();
            currentVpnProfile.mPassword = sm.getPassword();
            startVPNConnection(currentVpnProfile);
        } catch (Exception e) {
            App.isStart = false;
        }
    }

    /**
     * Stops OpenVPN, resets its timer and the shared start time, shows the disconnected buttons
     * and refreshes the IP label one second later.
     */
    void stopVPN() {
        stopVPNConnection();
        handlerOpenVPN.postDelayed(new Runnable() {
            @Override
            public void run() {
                getIP(8);
            }
        }, 1000);
        showDisconnectedView();
        sm.setStartTime(0);
        Log.v("duration", sm.getStartTime() + "");
        MillisecondTimeOpenVPN = 0L;
        TimeBuffOpenVPN = 0L;
        UpdateTimeOpenVPN = 0L;
        SecondsOpenVPN = 0;
        MinutesOpenVPN = 0;
        HoursOpenVPN = 0;
        disConnectFlag = false;
        tvConnectionTime.setText("00:00:00");
        handlerOpenVPN.removeCallbacks(runnableOpenVPN);
        tvStatus.setText(getString(R.string.disconnected));
    }

    /**
     * Starts an OpenVPN attempt: clears the path flag and schedules the ten-second fallback to
     * strongSwan, plays the connecting animation, zeroes the start time so setConnected() records
     * a new one, and launches LaunchVPN with the profile UUID.
     */
    public void startVPNConnection(VpnProfile vpnProfile) {

        isChangeVpnNotConnected = true;
        sm.setCurrentConnectVpnFlag(false);
        changeVpn();
        show(lottieGreenConnected, 100);
        lottieGreenConnection.playAnimation();
        sm.setStartTime(0);
        Intent intent = new Intent(this, LaunchVPN.class);
        Log.d("VPN", "vpn=-=-===-=->>>UUID>" + vpnProfile.getUUID().toString());

        intent.putExtra(LaunchVPN.EXTRA_KEY, vpnProfile.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    /**
     * Marks the connected profile disconnected in ProfileManager and asks the bound OpenVPN
     * service to stop; a RemoteException is ignored, and without a binding only the first step
     * runs.
     */
    public void stopVPNConnection() {
        ProfileManager.setConntectedVpnProfileDisconnected(this);
        if (mOpenVPNService != null) {
            try {
                mOpenVPNService.stopVPN(false);
            } catch (RemoteException e) {

            }
        }
    }

    @Override
    public void updateByteCount(long ins, long outs, long diffIns, long diffOuts) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (App.isStart) {
                }
            }
        });
    }

    /**
     * OpenVPN status callbacks do their UI work through runOnUiThread(). CONNECTED logs analytics,
     * cancels the fallback, selects the OpenVPN path and starts the timer; AUTH_FAILED and the
     * disconnect-like states reset the UI, and NONETWORK reapplies the selected server.
     */
    @Override
    public void updateState(String state, String logmessage, final int localizedResId, ConnectionStatus level) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v("updateState", state + " " + logmessage);
                if (state.equals("CONNECTED")) {
                    Log.d(TAG, "CONNECTED: -=-=-=-->>>call>OpenVpn>" + mOpenVPNService);

                    int mMainPosition = sm.getMainPosition();
                    int mSubPosition = sm.getSubPosition();
                    String countryName = session.getSpecificUsageList().get(mMainPosition).getCountries().get(mSubPosition).getName();
                    String vpn = "ov_ct_" + countryName;
                    Bundle params = new Bundle();
                    params.putString("vpn", "OpenVpn");
                    params.putString("country", countryName);
                    params.putString("status", "connected");
                    mFirebaseAnalytics.logEvent(vpn, params);

                    Bundle params2 = new Bundle();
                    params2.putString("data", vpn);
                    mFirebaseAnalytics.logEvent("vpn_data", params2);

                    Bundle params3 = new Bundle();
                    params3.putString("data", vpn);
                    mFirebaseAnalytics.logEvent("ov_ct", params3);

                    isChangeVpnNotConnected = false;
                    changeVpnHandler.removeCallbacks(changeVpnRunnable);
                    sm.setCurrentConnectVpnFlag(true);
                    App.isStart = true;
                    disConnectFlag = true;
                    setConnected();
                    tvStatus.setText(getString(R.string.connected));
                    // Without a bound OpenVPN service, the profiles are rebuilt and the selected
                    // server applied again.
                    if (mOpenVPNService == null) {
                        loadOpenVpn();
                    }
                }
                if (state.equals("AUTH_FAILED")) {
                    Log.d(TAG, "AUTH_FAILED: -=-=-=-->>>call>OpenVpn");
                    App.isStart = false;
                    showDisconnectedView();
                    Toast.makeText(MainActivity.this, "Wrong Username or Password!", Toast.LENGTH_SHORT).show();
                    changeStateButton(false);
                } else if (state.equals("DISCONNECTED") || state.equals("EXITING") || state.equals("RECONNECTING")) {
                    Log.d(TAG, "DISCONNECTED: -=-=-=-->>>call>OpenVpn");
                    App.isStart = false;
                    showDisconnectedView();
                    Toast.makeText(MainActivity.this, getString(localizedResId) + "--" + state, Toast.LENGTH_SHORT).show();
                    changeStateButton(false);
                    stopVPN();
                    tvStatus.setText(getString(R.string.connecting));
                } else if (state.equals("NONETWORK")) {
                    Log.d(TAG, "NONETWORK: -=-=-=-->>>call>OpenVpn");
                    setLocationInfo();
                }
            }
        });
    }

    void changeStateButton(Boolean on) {
    }

    /**
     * OpenVPN's copy of the strongSwan CONNECTED animations; the celebration end opens the
     * connected dialog while disConnectFlag is true.
     */
    private void showConnectedView() {
        lottieGreenConnection.pauseAnimation();
        lottieGreenConnection.clearAnimation();
        lottieGreenConnection.setProgress(0);
        viewDisConnectChanges(llDisconnect, llConnect);
        connectedFlag = true;
        lottieGreenConnected.setVisibility(View.VISIBLE);
        lottieGreenConnected.setAnimation("Connected_new.json");
        lottieGreenConnected.playAnimation();
        lottieGreenConnected.loop(true);
        lottieCelebration.setVisibility(View.VISIBLE);
        lottieCelebration.playAnimation();
        lottieCelebration.setMaxFrame(267);
        lottieCelebration.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lottieCelebration.setVisibility(View.GONE);
                if (disConnectFlag) {
                    showServerConnectedDialog();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void showDisconnectedView() {
        viewDisConnectChanges(llConnect, llDisconnect);
    }

    /**
     * Records a wall-clock start when none is set, starts runnableOpenVPN and refreshes the IP
     * label one second later.
     */
    void setConnected() {
        showConnectedView();
        if (sm.getStartTime() == 0) {
            sm.setStartTime(System.currentTimeMillis());
        }
        handlerOpenVPN.postDelayed(runnableOpenVPN, 0);
        handlerOpenVPN.postDelayed(new Runnable() {
            @Override
            public void run() {
                getIP(0);
            }
        }, 1000);
    }

    @Override
    public void setConnectedVPN(String uuid) {
        Log.v("uuid", uuid);
    }


    /**
     * Binding to OpenVPNService made in onResume(); its AIDL stub gives stopVPNConnection() the
     * handle for stopVPN(false).
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mOpenVPNService = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mOpenVPNService = null;
        }
    };

    /**
     * Turns the main and sub positions into an index into vpnProfileList by summing the country
     * counts of the earlier items. For counts 3, 0 and 4 with main position 2 and sub position 1,
     * the index is 3 + 0 + 1 = 4. An index past the list rebuilds the profiles first.
     */
    private void changeServer() {
        int position = 0;
        for (int i = 0; i < session.getSpecificUsageList().size(); i++) {
            if (i < sm.getMainPosition()) {
                position = position + session.getSpecificUsageList().get(i).getCountries().size();
            }
        }
        VpnProfile tempVpnProfile;
        int pos = position + sm.getSubPosition();
        if (vpnProfileList != null && pos < vpnProfileList.size()) {
            tempVpnProfile = vpnProfileList.get(pos);
        }else{
            setVPNProfileData();
            tempVpnProfile = vpnProfileList.get(pos);
        }

        Log.d("TAG", "temp: -=--=-=-=-=>>>" + tempVpnProfile.mIp);
        Log.d("TAG", "temp: -=--=-=-=-=>>>" + tempVpnProfile.mIcon);
        Log.d("TAG", "temp: -=--=-=-=-=>>>Name:" + tempVpnProfile.mName);
        Log.d("TAG", "currentVpnProfile: -=--=-=-=-=>>>" + currentVpnProfile.mIp);
        // A new server, or a forced restart after a strongSwan fallback, replaces
        // currentVpnProfile; a running connection is started again one second after setData(), but
        // only for subscribers or free servers.
        if (tempVpnProfile.mIp != currentVpnProfile.mIp || autoConnectOpenVpn) {
            currentVpnProfile = tempVpnProfile;
            if (sm.getPort().contains("auto")) {
                Log.d("TAG", "if : -=--=-=-=-=>>>" + currentVpnProfile.mIp);
                new PortReachable(this,
                        currentVpnProfile.mIp,
                        new PortReachable.OnPortFindListener() {

                            @Override
                            public void onPortFindSuccess() {
                                if (App.isStart) {
                                    stopVPN();
                                    App.isStart = false;
                                    setData();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (sm.isInAppPurchase() || sm.isFreeVPN()) {
                                                startVPN();
                                                App.isStart = true;
                                            }
                                        }
                                    }, 1000);
                                } else {
                                    setData();
                                }
                            }

                            @Override
                            public void onPortFindFailed(String message) {
                            }
                        }).execute();
            } else {
                Log.d("TAG", "else : -=--=-=-=-=>>>" + currentVpnProfile.mIp);
                if (App.isStart) {
                    stopVPN();
                    App.isStart = false;
                    setData();
                    handlerOpenVPN.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (sm.isInAppPurchase() || sm.isFreeVPN()) {
                                startVPN();
                                App.isStart = true;
                            }
                        }
                    }, 1000);
                } else {
                    setData();
                }
            }
        }
        // The forced restart is consumed here whether or not it led to one.
        autoConnectOpenVpn = false;
    }

    /**
     * This runnable shows the OpenVPN elapsed time in the same HH:MM:SS layout. It
     * measures against System.currentTimeMillis(), the clock
     * setConnected() stores, and reposts itself with no delay until stopVPN() removes it.
     */
    public Runnable runnableOpenVPN = new Runnable() {
        public void run() {
            Log.v("duration-->>", sm.getStartTime() + "");
            MillisecondTimeOpenVPN = System.currentTimeMillis() - sm.getStartTime();
            UpdateTimeOpenVPN = TimeBuffOpenVPN + MillisecondTimeOpenVPN;
            SecondsOpenVPN = (int) (UpdateTimeOpenVPN / 1000);
            MinutesOpenVPN = SecondsOpenVPN / 60;
            HoursOpenVPN = MinutesOpenVPN / 60;
            SecondsOpenVPN = SecondsOpenVPN % 60;
            MinutesOpenVPN = MinutesOpenVPN % 60;
            tvConnectionTime.setText(String.format("%02d", HoursOpenVPN) + ":"
                    + String.format("%02d", MinutesOpenVPN) + ":"
                    + String.format("%02d", SecondsOpenVPN));
            if (tvConnectionTimeDialog != null) {
                tvConnectionTimeDialog.setText(String.format("%02d", HoursOpenVPN) + ":"
                        + String.format("%02d", MinutesOpenVPN) + ":"
                        + String.format("%02d", SecondsOpenVPN));
            }
            handlerOpenVPN.postDelayed(this, 0);
        }

    };

    /**
     * Unregisters the update listener, closes dataSource, unbinds VpnStateService while it is
     * connected, and destroys the Facebook interstitial and rewarded ads.
     */
    @Override
    public void onDestroy() {
        unregisterInstallStateUpdListener();
        super.onDestroy();
        if (dataSource != null) {
            dataSource.close();
        }
        if (mService != null) {
            unbindService(mServiceConnection);
        }
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    /**
     * Adds the Default offering's packages to availablePackages and, for a package whose SKU
     * equals remotePurchaseKey, records its price, a plan entry and purchaseType from the words
     * week, month or year in the key. Later checks win, so a key containing both month and year
     * ends as Year. Errors are ignored.
     */
    private void setupRevenueCat() {
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
            @Override
            public void onReceived(@NotNull Offerings offerings) {
                Log.v("Revenucat", "onReceived-=-=->>>" + offerings);
                Log.v("Revenucat", "onReceived-=-=->>>size>" + offerings.getAll().size());
                if (offerings.get("Default") != null) {
                    availablePackages.addAll(offerings.get("Default").getAvailablePackages());
                }
                for (com.revenuecat.purchases.Package packages : availablePackages) {
                    Log.v("Revenucat", "product -=-=->>>Iden>" + packages.getIdentifier());
                    Log.v("Revenucat", "product -=-=->>>" + packages.getPackageType());
                    Log.v("Revenucat", "product -=-=->>>" + packages.getProduct().getSku());
                    Log.v("Revenucat", "product -=-=->>>" + packages.getProduct().getPrice());
                    Log.v("Revenucat", "product -=-=->>>" + packages.getProduct().getOriginalPrice());
                    Log.v("Revenucat", "product -=-=->>>" + packages.getProduct().getOriginalJson());
                    Log.v("Revenucat", "product -=-=->>>" + packages.getProduct().getIntroductoryPrice());
                    Log.v("Revenucat", "product -=-=->>>" + packages.getProduct().getIntroductoryPricePeriod());
                    Log.v("Revenucat", "product -=-=->>>" + packages.getProduct().getPriceCurrencyCode());
                    Log.v("Revenucat", "product -=-=->>>" + packages.getProduct().getType());
                    Log.v("Revenucat", "product -=-=->>>" + packages.getProduct().getIntroductoryPriceAmountMicros());
                    Log.v("Revenucat", "product -=-=->>>" + packages.getProduct().getOriginalPriceAmountMicros());
                    Log.v("Revenucat", "product -=-=->>>" + packages.getProduct().getIntroductoryPriceCycles());
                    Log.v("Revenucat", "product -=-=->>>Micro>" + packages.getProduct().getPriceAmountMicros());
                    Log.v("Revenucat", "product -=-=->>>Micro>" + packages.getIdentifier());
                    if (packages.getProduct().getSku().equalsIgnoreCase(remotePurchaseKey)) {
                        addItem("Week", packages.getProduct().getPrice() + " per Week", " now & weekly. All sales are final after 3 day trial period expires.");
                        purchasePrice = packages.getProduct().getPrice();
                        if (remotePurchaseKey.contains("week")) {
                            purchaseType = "Week";
                        }
                        if (remotePurchaseKey.contains("month")) {
                            purchaseType = "Month";
                        }
                        if (remotePurchaseKey.contains("year")) {
                            purchaseType = "Year";
                        }
                    }
                }
                Log.v("Revenucat", "product -=-=->>>size>>" + availablePackages.size());
            }


            @Override
            public void onError(@NotNull PurchasesError purchasesError) {

            }
        });
    }

    /**
     * Appends one plan row with its period, price text and description to planDetailsList.
     */
    private void addItem(String months, String price, String description) {
        PlanDetails planDetails = new PlanDetails();
        planDetails.setMonths(months);
        planDetails.setPrice(price);
        planDetails.setDescription(description);
        planDetailsList.add(planDetails);
    }

    /**
     * Buys the last package whose SKU matches remotePurchaseKey, or the package at index i when
     * none matches, and returns quietly while no offerings have arrived. Any active entitlement
     * afterwards records the purchase, shows a toast and hides the banner; errors are only logged.
     */
    private void makeSubs(int i) {
        if (availablePackages.isEmpty()) {
            return;
        }
        int packagePosition = i;
        for (int j = 0; j < availablePackages.size(); j++) {
            Log.v("Revenucat", "purchase -=-=-==->>>" + availablePackages.get(j).getProduct().getSku());
            if (remotePurchaseKey.equalsIgnoreCase(availablePackages.get(j).getProduct().getSku())) {
                packagePosition = j;
            }
        }
        Purchases.getSharedInstance().purchasePackage(this, availablePackages.get(packagePosition), new MakePurchaseListener() {
            @Override
            public void onCompleted(Purchase purchase, @NotNull PurchaserInfo purchaserInfo) {
                Log.v("Revenucat", "purchase -=-=-==->>>" + purchase);
                Log.v("Revenucat", "purchase -=-=-==->>>" + purchase.toString());
                Log.v("Revenucat", "purchase -=-=-==->>>" + purchase.getDeveloperPayload());
                Log.v("Revenucat", "purchase -=-=-==->>>" + purchase.getOrderId());
                Log.v("Revenucat", "purchase -=-=-==->>>" + purchase.getOriginalJson());
                Log.v("Revenucat", "purchase -=-=-==->>>" + purchase.getPackageName());
                Log.v("Revenucat", "purchase -=-=-==->>>" + "***");
                Log.v("Revenucat", "purchase -=-=-==->>>" + purchase.getAccountIdentifiers());
                Log.d("revenuecat", "purchaserInfo -=-=-==->>>" + purchaserInfo);
                Log.d("revenuecat", "purchaserInfo -=-=-==->>>" + purchaserInfo.toString());
                Log.d("revenuecat", "purchaserInfo -=-=-==->>>" + purchaserInfo.getActiveSubscriptions());
                Log.d("revenuecat", "purchaserInfo -=-=-==->>>" + purchaserInfo.getOriginalAppUserId());
                Log.d("revenuecat", "purchaserInfo -=-=-==->>>" + purchaserInfo.getJsonObject());
                Log.d("revenuecat", "purchaserInfo -=-=-==->>>" + purchaserInfo.getEntitlements());
                Log.d("revenuecat", "purchaserInfo -=-=-==->>>" + purchaserInfo.getEntitlements().toString());
                Log.d("revenuecat", "purchaserInfo -=-=-==->>>" + purchaserInfo.getEntitlements().getAll());
                Log.d("revenuecat", "purchaserInfo -=-=-==->>>" + purchaserInfo.getEntitlements().getActive());
                Log.d("revenuecat", "purchaserInfo -=-=-==->>>" + purchaserInfo.getEntitlements().getActive().size());
                for (Map.Entry<String, EntitlementInfo> item : purchaserInfo.getEntitlements().getAll().entrySet()) {
                    if (item.getValue().isActive()) {
                        sm.setInAppPurchase(true);
                        Toast.makeText(getApplicationContext(), "purchase successfully.", Toast.LENGTH_LONG).show();
                        bannerViewHideShow();
                    }
                }
            }

            @Override
            public void onError(@NotNull PurchasesError purchasesError, boolean b) {

                Log.v("revenuecat", "purchaserInfo -=-=-==->>> error>" + purchasesError.getMessage());
            }
        });
    }
}
