package com.raltaza.shield;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.raltaza.shield.utils.FirebaseSuccessListener;
import com.raltaza.shield.utils.GetFirebaseCall;
import com.raltaza.shield.utils.SessionManager;
import com.raltaza.shield.utils.Utils;

import java.util.Locale;

/**
 * Splash screen. It starts the Play in-app update check, plays the intro animation and checks
 * connectivity, then opens MainActivity after a fixed delay unless an available update was found
 * first.
 */
public class SplashActivity extends AppCompatActivity implements FirebaseSuccessListener
{
    private SessionManager sm;
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;
    /**
     * updateFlag is cleared once Play reports an update that may be installed immediately.
     * callMainActivity then does nothing, so the delayed timer cannot open MainActivity on top of
     * the update path.
     */
    boolean flag = true, updateFlag = true;
    private static final int REQ_CODE_VERSION_UPDATE = 530;

    /**
     * The delay actually posted is SPLASH_TIME_OUT - 1400, so 12000 gives 10600 ms before
     * MainActivity is opened.
     */
    private static int SPLASH_TIME_OUT = 12000;
    private Handler timerHandler;
    private Runnable openMain;
    LottieAnimationView lottieSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sm=new SessionManager(this);

        // An empty stored language means none was chosen, so the device locale's language code
        // becomes the default before it is applied.
        if(sm.getLanguage().length() == 0) {
            sm.setLanguage(Locale.getDefault().getLanguage());
        }

        checkForAppUpdate();

        // The locale must be applied before setContentView so the inflated layout picks up strings
        // in the chosen language.
        Utils.setLocale(this);
        setContentView(R.layout.activity_splash);

        new GetFirebaseCall(this,this);

        lottieSplash = findViewById(R.id.lottieSplash);
        showLottie();

        // The no-internet dialog holds this timer back until it is dismissed. It still fires after
        // finish(), which is why callMainActivity checks updateFlag and isFinishing().
        timerHandler = new Handler();
        openMain = new Runnable()
        {
            @Override
            public void run() {
                callMainActivity();
            }
        };
        timerHandler.postDelayed(openMain, SPLASH_TIME_OUT - 1400);

    }

    private void callMainActivity() {
        // When an update was found, the splash was already finished by the update callback, so
        // MainActivity is not started.
        if (updateFlag && !isFinishing()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Called right after finish() so the slide-up animations replace the default exit
            // transition.
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    }

    /**
     * Plays frames 0 to 630 and re-checks connectivity one second later. The retry button calls
     * this again, and each call adds another animator listener.
     */
    private void showLottie() {
        lottieSplash.playAnimation();
        lottieSplash.setMinFrame(0);
        lottieSplash.setMaxFrame(630);
        lottieSplash.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) { }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });

        // The one-second delay lets the animation start before the offline check. When offline,
        // the animation is paused and the dialog is shown, which holds the 10600 ms MainActivity
        // timer back until it is dismissed.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run() {
                if (!Utils.isOnline(SplashActivity.this)) {
                    lottieSplash.pauseAnimation();
                    showNoInternet();
                }
            }
        }, 1000);
    }

    @Override
    public void onSuccessResponse() {
        Log.d("firebase", "firebase database response-=-==-=->>>4>Check");
    }

    /**
     * Full-screen dialog with a transparent background. Retry dismisses it and restarts the
     * animation plus the one-second check. Close calls finishAffinity, which finishes this
     * activity and those below it in the task. While it shows, the MainActivity timer waits; each
     * dismissal starts it again.
     */
    private void showNoInternet() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_no_internet);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Button retryButton = dialog.findViewById(R.id.btnRetry);
        Button closeButton = dialog.findViewById(R.id.btnClose);

        retryButton.setOnClickListener(view -> {
            dialog.dismiss();
            showLottie();
        });

        closeButton.setOnClickListener(view -> {
            dialog.dismiss();
            this.finishAffinity();
        });

        // Skipped while the activity is finishing, so no dialog window is attached to an activity
        // that is going away.
        if (!this.isFinishing()) {
            timerHandler.removeCallbacks(openMain);
            dialog.setOnDismissListener(d -> timerHandler.postDelayed(openMain, SPLASH_TIME_OUT - 1400));
            dialog.show();
        }
    }

    private void checkForAppUpdate() {
        Log.d("Tag", "checkForAppUpdate--=-=->>>");
        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        Log.d("Tag", "checkForAppUpdate--=-=->>>" + appUpdateManager.getAppUpdateInfo());

        // Listener for install state updates; shows the restart prompt once the download is done.
        Task<AppUpdateInfo> appUpdateInfo = appUpdateManager.getAppUpdateInfo();
        // On DOWNLOADED, the restart snackbar is shown and the listener unregisters itself, so
        // later state events do not show it again.
        installStateUpdatedListener = new InstallStateUpdatedListener() {

            @Override
            public void onStateUpdate(InstallState installState) {
                Log.d("Tag", "onStateUpdate--=-=->>>" + installState);
                if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdateAndUnregister();
                }
            }
        };
        appUpdateManager.registerListener(installStateUpdatedListener);

        // Checks that the platform will allow the specified type of update.
        appUpdateInfo.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                Log.d("Tag", "addOnSuccessListener--=-=->>>" + appUpdateInfo.toString());
                Log.d("Tag", "addOnSuccessListener--=-=->>>" + appUpdateInfo.updateAvailability());
                // For an available update that may be installed at once, the splash is finished and
                // MainActivity is suppressed. Otherwise the splash goes on to MainActivity.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    Log.d("Tag", "addOnSuccessListener--=-=->>>" + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE));
                    updateFlag = false;
                    finish();

                    // Request the update.
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        startAppUpdateImmediate(appUpdateInfo);
                    }
                }
            }
        });
    }

    // start update in immediate mode
    private void startAppUpdateImmediate(AppUpdateInfo appUpdateInfo) {
        // Request code 530 tags the result of the update flow when it comes back to the activity.
        Log.d("Tag", "startAppUpdateImmediate--=-=->>>" + appUpdateInfo);
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this,
                    REQ_CODE_VERSION_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flexible variant. If the flow cannot be launched, no download will follow, so the
     * install-state listener is unregistered.
     */
    private void startAppUpdateFlexible(AppUpdateInfo appUpdateInfo) {
        Log.d("Tag", "startAppUpdateFlexible--=-=->>>" + appUpdateInfo);
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.FLEXIBLE,
                    this,
                    REQ_CODE_VERSION_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            unregisterInstallStateUpdListener();
        }
    }

    // Displays the snackbar notification and call to action.
    private void popupSnackbarForCompleteUpdateAndUnregister() {
        // LENGTH_INDEFINITE keeps the snackbar visible until acted on. Restart calls
        // completeUpdate to install the downloaded update.
        Log.d("Tag", "popupSnackbarForCompleteUpdateAndUnregister--=-=->>>");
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
     * Runs on every resume. The three checks are independent, so one result can both finish the
     * splash and show the restart prompt.
     */
    private void checkNewAppVersionState() {
        Log.d("Tag", "checkNewAppVersionState--=-=->>>" + appUpdateManager.getAppUpdateInfo());
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(
                        appUpdateInfo -> {
                            Log.d("Tag", "checkNewAppVersionState--=-=->>>" + appUpdateInfo.installStatus());
                            Log.d("Tag", "checkNewAppVersionState--=-=->>>" + appUpdateInfo.updateAvailability());
                            // Same suppression as in checkForAppUpdate, so returning to the splash
                            // while an update is pending does not open MainActivity.
                            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                updateFlag = false;
                                finish();
                            }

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

    private void unregisterInstallStateUpdListener() {
        Log.d("Tag", "unregisterInstallStateUpdListener--=-=->>>" + appUpdateManager.getAppUpdateInfo());
        // Both may be null if no manager or listener was created, and the method is called from
        // several paths, including onDestroy.
        if (appUpdateManager != null && installStateUpdatedListener != null)
            appUpdateManager.unregisterListener(installStateUpdatedListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Check if the update was downloaded and is ready to be installed
        checkNewAppVersionState();
    }

    @Override
    public void onDestroy() {
        // Unregister the listener.
        unregisterInstallStateUpdListener();
        super.onDestroy();
    }
}
