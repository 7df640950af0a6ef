/*
 * Binds to the Play Store in-app billing service on each resume and reports connection changes and
 * finished purchase checks to a PlayStoreConnectionListener. Subclasses can query owned items with
 * checkForUnlockedStatus or buy the pro item with startUpgradeProcess, and billing errors clear
 * the application's pro flag. It also builds the find tones into MediaPlayers once per application
 * and plays the right one for a detection type. Each playback takes audio focus and posts a
 * delayed release after the configured music duration. Billing calls need onServiceConnected to
 * have set mService, and playback needs setUpAudioPlayers to have set audioManager.
 */
package com.evvivan.gofind.base;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.evvivan.gofind.Home;
import com.evvivan.gofind.R;
import com.evvivan.gofind.comms.muppet.command.Status;
import com.evvivan.gofind.constants.Constants;
import com.evvivan.gofind.settings.MusicSettings;
import com.evvivan.gofind.settings.Tone;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements OnCompletionListener so each tone player rewinds when it ends; the focus-change
 * callback is left empty.
 */
public class BaseActivityWithPlayStoreConnection extends BaseActivity implements
        MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = BaseActivityWithPlayStoreConnection.class.getSimpleName();
    protected AudioManager audioManager;
    public IInAppBillingService mService;
    private BroadcastReceiver musicSettingsListener;
    private MusicSettings.Action musicAction;
    private int musicDuration;
    protected static final int REQUEST_BUY_PRO = 3333;
    /**
     * Posted with a delay by playFindSound; it gives up focus and clears abandonFocus, so the
     * settings receiver and the next playback see that no release is pending.
     */
    private Runnable abandonAudioFocus = new Runnable() {

        @Override
        public void run() {
            if (audioManager != null) {
                audioManager.abandonAudioFocus(BaseActivityWithPlayStoreConnection.this);
            }
            abandonFocus = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here for every subclass, not just listeners, because playFindSound uses musicAction
        // for the focus type and musicDuration for the release delay.
        musicAction = MusicSettings.getAction(evviVanPreferences);
        musicDuration = MusicSettings.getDuration(evviVanPreferences);
        if (isMusicPlayerListener()) {
            musicSettingsListener = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.evvivan.gofind.MUSIC_SETTINGS_CHANGED")) {
                        musicAction = MusicSettings.getAction(evviVanPreferences);
                        musicDuration = MusicSettings.getDuration(evviVanPreferences);
                        // Reschedules only while a release is pending, and the delay restarts from
                        // now with the new value: a duration of 5 gives 5000 ms.
                        if (abandonFocus != null) {
                            handler.removeCallbacks(abandonFocus);
                            handler.postDelayed(abandonFocus, musicDuration * 1000);
                        }
                    }
                }
            };
            // The receiver is unregistered in onDestroy, which keys on musicSettingsListener being
            // non-null.
            registerReceiver(musicSettingsListener,
                    new IntentFilter("com.evvivan.gofind.MUSIC_SETTINGS_CHANGED"));
        }
    }


    /**
     * Checks if this activity listens for music settings changes.
     * 
     * @return True to register a receiver for music settings updates
     */
    protected boolean isMusicPlayerListener() {
        // Subclasses return true to have onCreate register the settings receiver.
        return false;
    }

    public void setPlayStoreConnectionListener(
            PlayStoreConnectionListener playStoreConnectionListener) {
        this.playStoreConnectionListener = playStoreConnectionListener;
    }

    protected boolean connectedToPlayStore;
    PlayStoreConnectionListener playStoreConnectionListener;
    /**
     * Sent to getBuyIntent and compared against each owned SKU in checkForUnlockedStatus.
     */
    protected String SKU_BUY_PRO = "pro";
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * posted billing and focus-release work runs there.
     */
    protected Handler handler = new Handler();

    @Override
    protected void onResume() {
        Log.i(TAG, ">>>>>>>>>>>>>on resume");
        super.onResume();
        // Binding happens on every resume, and the explicit package limits the intent to the store
        // app; the result arrives through mServiceConn.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Show the dialog allowing the user to upgrade to the pro version.
     */
    public void showUpgradeDialog() {
        final Dialog upgradeDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.upgrade_dialog, null);
        upgradeDialog.setTitle(getString(R.string.upgrade_to_pro));
        dialogView.findViewById(R.id.upgrade_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startUpgradeProcess();
                upgradeDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
            }
        });
        upgradeDialog.setContentView(dialogView);
        upgradeDialog.show();
    }

    /**
     * CLEAR_TOP finishes the activities above an existing Home instance and brings it forward
     * instead of stacking a new one.
     */
    protected void reloadApp() {
        Intent i = new Intent(this, Home.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Keeps mService and connectedToPlayStore in step with the binding and passes each change to
     * the listener, if one is set.
     */
    protected ServiceConnection mServiceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            connectedToPlayStore = false;

            if (playStoreConnectionListener != null) {
                playStoreConnectionListener.onDisconnectedFromPlayStore();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            connectedToPlayStore = true;

            if (playStoreConnectionListener != null) {
                playStoreConnectionListener.onConnectedToPlayStore();
            }
        }
    };

    /**
     * Starts the pro upgrade process. User must confirm that they want to
     * upgrade from Google Play.
     */
    protected void startUpgradeProcess() {
        // Copied when the call is made, so a later change to SKU_BUY_PRO does not affect the
        // request already posted.
        final String sku = SKU_BUY_PRO;
        handler.post(new Runnable() {

            public void run() {
                try {
                    // Uses billing API version 3, the "inapp" item type and an empty developer
                    // payload.
                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), sku,
                            "inapp", "");

                    int response = buyIntentBundle.getInt("RESPONSE_CODE");
                    Log.i(TAG, "   BUY....RESPONSE_CODE:" + response);
                    // A response code of 0 means success in the billing API; any other value goes
                    // to handlePlayStoreError with that code.
                    if (response == 0) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        // The purchase screen's result returns through onActivityResult under
                        // REQUEST_BUY_PRO; the three zeros are the fill-in mask, flag values and
                        // extra flags.
                        startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_BUY_PRO,
                                new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                                Integer.valueOf(0));
                    } else {
                        // error in response code for the play store api
                        handlePlayStoreError(
                                "response code is not 0 in buyPro method", null, response);
                    }
                } catch (Exception e) {
                    // -1 marks the exception path, where handlePlayStoreError logs the exception
                    // instead of a code.
                    handlePlayStoreError("try block failed in buyPro method", e, -1);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only purchase results are handled here; other request codes are left to the superclass.
        if (requestCode == REQUEST_BUY_PRO) {
            data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK) {
                try {
                    // The purchase data is a JSON object whose productId is logged before the app
                    // restarts at Home; a parse failure is only printed.
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    Log.i(TAG, "You have bought the :" + sku);
                    reloadApp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Log.i(TAG, "you cancelled");
            }
        }
    }

    /**
     * Helper method to handle errors during the Play Store in-app billing
     * process.
     * 
     * @param errorDescription A description about what was occurring in the
     *            error
     * @param e The exception which occurred
     * @param errorCode The code returned from the Play Store
     */
    protected void handlePlayStoreError(String errorDescription, Exception e, int errorCode) {
        // Every billing error clears the pro flag, so a failed check or purchase leaves the app in
        // its non-pro state.
        getEvvivanApplication().setPro(false);
        String error = "-------There was an internal error";
        // The error code is appended only when no exception was given, as in the non-zero response
        // paths.
        if (e == null) {
            error += " - error code " + errorCode;
        } else {
            e.printStackTrace();
        }
        Log.i(TAG, errorDescription);
        Log.i(TAG, error);
        // The listener is still told the check has finished, even though it failed.
        if (playStoreConnectionListener != null) {
            playStoreConnectionListener.onFinishedDoingPlayStoreCheck();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only when isMusicPlayerListener returned true in onCreate.
        if (musicSettingsListener != null) {
            unregisterReceiver(musicSettingsListener);
            musicSettingsListener = null;
        }
        // Unbinds only when the service connected, which is when mService is non-null.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    /**
     * Append the pro only string to the given TextView.
     * 
     * @param tv The TextView
     */
    protected void showAsProOnly(TextView tv) {
        // Appends to the current label: a label "Alerts" becomes "Alerts (" plus the pro_only
        // string plus ")", drawn in the disabled colour.
        String currentLabel = tv.getText().toString();
        tv.setText(currentLabel + getProOnlyText());
        tv.setTextColor(getResources().getColor(R.color.disabled_text));
    }

    private String getProOnlyText() {
        return " (" + getString(R.string.pro_only) + ")";
    }

    protected void checkForUnlockedStatus() {
        // When not connected, nothing is posted and the listener is not notified.
        if (connectedToPlayStore) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Log.i(TAG, ">>>test for unlocked..." + getEvvivanApplication().isPro());
                    try {
                        // A null continuation token asks for the first page of owned in-app items.
                        Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp",
                                null);

                        int response = ownedItems.getInt("RESPONSE_CODE");
                        Log.i(TAG, "   RESPONSE_CODE:" + response);
                        if (response == 0) {
                            Log.i(TAG, "   got response zero form Goolge Play:");
                            // Holds product IDs; the pro flag is set when any entry equals
                            // SKU_BUY_PRO, and the listener is called for each match.
                            ArrayList<String> ownedSkus = ownedItems
                                    .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                            for (int i = 0; i < ownedSkus.size(); ++i) {
                                String sku = ownedSkus.get(i);
                                Log.i(TAG, "   SKU:" + sku);
                                if (sku.equals(SKU_BUY_PRO)) {
                                    getEvvivanApplication().setPro(true);
                                    playStoreConnectionListener.onFinishedDoingPlayStoreCheck();
                                }
                            }
                        } else {
                            // error in response code for the play store api
                            handlePlayStoreError(
                                    "response code is not 0 in checkForUnlockedStatus", null,
                                    response);
                        }

                    } catch (RemoteException e) {
                        handlePlayStoreError("try block failed in checkForUnlockedStatus", e, -1);
                        e.printStackTrace();
                    }
                    // Runs after the success path and both failure paths, so the listener gets a
                    // final completion call on every posted check.
                    Log.i(TAG, ">>>testing again for unlocked..." + getEvvivanApplication().isPro());
                    playStoreConnectionListener.onFinishedDoingPlayStoreCheck();
                }
            });
        } else {
            Log.i(TAG, "-----not connected to play store...");
        }
    }

    /**
     * Non-null only while a delayed focus release is posted; it then points at abandonAudioFocus.
     */
    private Runnable abandonFocus = null;

    /**
     * Opens the raw resource's descriptor, sets it as the data source and prepares synchronously.
     * It returns null for a missing resource or an IO, argument or security failure, so callers
     * get either a prepared player or null.
     */
    public MediaPlayer createFindAudio(int resid) {
        MediaPlayer mp;
        try {
            AssetFileDescriptor resourceFd = getApplicationContext().getResources().openRawResourceFd(
                    resid);
            if (resourceFd == null) {
                return null;
            }
            mp = new MediaPlayer();
            mp.setDataSource(resourceFd.getFileDescriptor(), resourceFd.getStartOffset(),
                    resourceFd.getLength());
            // The descriptor can be closed once setDataSource has returned, since the player no
            // longer needs it.
            resourceFd.close();
            // STREAM_MUSIC matches the stream named in playFindSound's focus request.
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.prepare();
        } catch (IOException ex) {
            Log.d(TAG, "create failed:", ex);
            return null;
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "create failed:", ex);
            return null;
        } catch (SecurityException ex) {
            Log.d(TAG, "create failed:", ex);
            return null;
        }

        return mp;
    }

    public void setUpAudioPlayers() {
        Log.i(TAG, "::::setUpAudioPlayers");
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The flag lives on the application object, so the players are built once and kept in the
        // enum constants for every activity that shares them.
        if (!getEvvivanApplication().isSoundsInitialised()) {
            // Set up custom tones
            for (Constants.CustomTone ct : Constants.CustomTone.values()) {
                MediaPlayer mp = createFindAudio(ct.getSoundResource());
                // Rewinds the player on completion through onCompletion, so the next start plays
                // from the beginning.
                mp.setOnCompletionListener(this);
                Log.i(TAG, "  setting sound for " + ct.name());
                ct.setMp(mp);
            }

            // Load pitched tones
            for (Tone tn : Tone.values()) {
                // A tone without resources gets a null list, and playFindSound then uses no
                // pitched sound for it.
                Integer[] res = tn.soundResource;
                if (res == null) {
                    tn.setMps(null);
                } else {
                    ArrayList<MediaPlayer> mps = new ArrayList<MediaPlayer>();
                    // One player per resource, in array order, because playFindSound picks from
                    // this list by the Discrimination ordinal.
                    for (int r : res) {
                        MediaPlayer mp = createFindAudio(r);
                        mp.setOnCompletionListener(this);
                        mps.add(mp);
                    }
                    tn.setMps(mps);
                }
            }

            getEvvivanApplication().setSoundsInitialised(true);
        } else {
            Log.i(TAG, "----------skipping this... sounds already initialised");
        }
    }

    /**
     * Play the appropriate find sound for the given discrimination type.
     * 
     * @param suggestedType The discrimination type for the found item
     */
    protected void playFindSound(Status.Discrimination suggestedType) {
        // Default to using internal tones
        String pitch = evviVanPreferences.getString(
                "evvivan_settings.application.app_tones.pitch", Tone.MEDIUM.name());
        // The stored pitch must name a Tone constant; MEDIUM is used when none is stored.
        Tone t = Tone.valueOf(pitch);
        MediaPlayer sound = null;
        if (t.getMps() != null) {
            // Indexed by the type's ordinal: a type with ordinal 2 gets the third player of the
            // chosen tone.
            sound = (MediaPlayer) t.getMps().get(suggestedType.ordinal());
        }

        String tone = null;
        Constants.CustomTone customTone = null;
        // When a type's custom tone is active, the stored CustomTone name replaces the pitched
        // sound. Only the ring setting falls back to a default name, the one defined for
        // DetectionType.RING.
        switch (suggestedType) {
            case ALL_METAL:
                if (evviVanPreferences.getBoolean(
                        "evvivan_settings.application.custom_tones.ferrous.active", false)) {
                    tone = evviVanPreferences.getString(
                            "evvivan_settings.application.custom_tones.ferrous.tone", null);
                    customTone = Constants.CustomTone.valueOf(tone);
                    sound = customTone.getMp();
                }
                break;
            case NON_FERROUS:
                if (evviVanPreferences.getBoolean(
                        "evvivan_settings.application.custom_tones.foil.active", false)) {
                    tone = evviVanPreferences.getString(
                            "evvivan_settings.application.custom_tones.foil.tone", null);
                    customTone = Constants.CustomTone.valueOf(tone);
                    sound = customTone.getMp();
                }
                break;
            case COINS:
                if (evviVanPreferences.getBoolean(
                        "evvivan_settings.application.custom_tones.coin.active", false)) {
                    tone = evviVanPreferences.getString(
                            "evvivan_settings.application.custom_tones.coin.tone", null);
                    customTone = Constants.CustomTone.valueOf(tone);
                    sound = customTone.getMp();
                }
                break;
            case COINS_AND_RINGS:
                if (evviVanPreferences.getBoolean(
                        "evvivan_settings.application.custom_tones.ring.active", false)) {
                    tone = evviVanPreferences.getString(
                            "evvivan_settings.application.custom_tones.ring.tone",
                            Constants.DetectionType.RING.getDefaultCustomTone().name());
                    customTone = Constants.CustomTone.valueOf(tone);
                    sound = customTone.getMp();
                }
                break;
            default:
                break;
        }
        if (sound != null) {
            // The focus type comes from musicAction, and the sound plays only if focus is granted;
            // otherwise nothing starts and no release is scheduled.
            if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    getAudioFocusAction(musicAction)) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // A player that is still playing is rewound so the find sound restarts from the
                // beginning.
                if (sound != null && sound.isPlaying()) {
                    sound.seekTo(0);
                }
                // Pauses the previous sound so only one plays at a time; if it is the same player,
                // start resumes it from the rewound position.
                if (lastSound != null) {
                    lastSound.pause();
                }
                sound.start();
                lastSound = sound;
                // Cancels any pending release so each new sound restarts the focus timer instead
                // of ending early.
                if (abandonFocus != null) {
                    handler.removeCallbacks(abandonFocus);
                    abandonFocus = null;
                }
                abandonFocus = abandonAudioFocus;
                // The duration is in seconds: a setting of 3 holds focus for 3000 ms after the
                // latest sound starts.
                handler.postDelayed(abandonFocus, musicDuration * 1000);
            }
        }
    }

    private int getAudioFocusAction(MusicSettings.Action musicAction) {
        // PAUSE asks for plain transient focus so other apps pause; every other action allows them
        // to duck.
        int type = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
        switch (musicAction) {
            case PAUSE:
                type = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * The player started most recently, paused before the next one starts.
     */
    private MediaPlayer lastSound = null;

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Returns to the start so a finished tone can be replayed with start alone.
        mp.seekTo(0);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }
}
