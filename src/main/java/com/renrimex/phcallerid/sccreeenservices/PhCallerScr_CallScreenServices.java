/*
 * Shows a custom full-screen incoming-call screen as a window overlay, or ends the call at once
 * for a number flagged as blocked. All the work happens in onCreate, and only while the main
 * service preference is on. A blocked flag ends the call and stops the service. Otherwise the
 * overlay shows the contact name, answer and reject buttons, a looping muted video, and the ring
 * volume at maximum. Either button removes the overlay through the static removeCallView, sets the
 * check preference off, clears the receiver's call state, stops the service and stops the
 * receiver's torch tasks.
 */
package com.renrimex.phcallerid.sccreeenservices;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.renrimex.phcallerid.R;
import com.renrimex.phcallerid.constants.AppConstants;
import com.renrimex.phcallerid.screeencallUtils.CallActionHelper;
import com.renrimex.phcallerid.screeencallUtils.CallContextHolder;
import com.renrimex.phcallerid.screeencallUtils.CallUtilsContext;
import com.renrimex.phcallerid.screeencallUtils.PhCallerScr_IncomingBroadcastReceiver;
import com.renrimex.phcallerid.screeenutils.AppInfoHelper;
import com.renrimex.phcallerid.screeenutils.PreferenceStore;
import com.renrimex.phcallerid.screeenutils.ScreenLayoutHelper;

import java.util.Iterator;

public class PhCallerScr_CallScreenServices extends Service {

    /**
     * Static so removeCallView can reach the overlay without a service instance; each overlay
     * shown replaces the reference to the previous one.
     */
    static View callView;
    static String fallbackTag = "ABCD";
    /**
     * Any error, such as a view that is not attached or a null windowManager, is swallowed, so
     * calling this twice or before any overlay exists just returns.
     */
    public static void removeCallView(){
        try {
            windowManager.removeView(callView);
        } catch (Exception e) {

        }
    }

    static WindowManager windowManager;
    String logTag = "EFGH";
    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        super.onCreate();
        appInfoHelper = new AppInfoHelper(this);
        // With the main service preference off, onCreate does nothing more and the static fields
        // keep their earlier values.
        if(new PreferenceStore(this).getBoolean(AppConstants.mainServiceKey)) {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The incoming number itself is the preference key; its stored value defaults to the
            // unblock key when nothing is saved for that number.
            String incomingNumber = new PreferenceStore(this).getString(PhCallerScr_IncomingBroadcastReceiver.incomingNumber, AppConstants.unblockNumberKey);

            System.out.println(logTag+" Number : "+incomingNumber);

            // trim ignores whitespace around the stored flag; a value equal to blockNumberKey ends
            // the call without ever inflating the overlay.
            if (incomingNumber.trim().equals(AppConstants.blockNumberKey)) {
                // Android O and later use the static rejectCall, and older versions use an
                // instance's endCall.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CallActionHelper.rejectCall(this);
                }else{
                    new CallActionHelper(this).endCall();
                }

                PhCallerScr_IncomingBroadcastReceiver.callState = "";
                stopSelf();
            } else {
                // Every failure while building or adding the overlay is caught here, so a failing
                // lookup or addView ends onCreate with no screen shown and the service still
                // running.
                try {
                    callView = LayoutInflater.from(this).inflate(R.layout.phcallerscr_call_screen,null);
                    TextView callerName = callView.findViewById(R.id.callerName);
                    TextView callerNumber = callView.findViewById(R.id.callerNumber);

                    // Get Caller name
                    String number = PhCallerScr_IncomingBroadcastReceiver.incomingNumber;
                    CallContextHolder ch = new CallContextHolder(this);
                    String contactName = "";

                    ContentResolver cr = ch.context.getContentResolver();
                    // PhoneLookup matches the number against contacts and the first row's display
                    // name is used; with no match or a null cursor the name stays empty.
                    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(number));
                    String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

                    Cursor cursor = cr.query(uri, projection, null, null, null);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            contactName = cursor.getString(0);
                        }
                        cursor.close();
                    }

                    callerName.setText(contactName);
                    callerNumber.setText(number);
                    ImageView endcall = callView.findViewById(R.id.disconectCall);
                    endcall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The overlay is removed first, so the screen clears before the call
                            // is ended.
                            removeCallView();
                            PreferenceStore ps = new PreferenceStore(PhCallerScr_CallScreenServices.this);
                            ps.saveString(AppConstants.checkKey,"off");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                CallActionHelper.rejectCall(PhCallerScr_CallScreenServices.this);
                            }else{
                                new CallActionHelper(PhCallerScr_CallScreenServices.this).endCall();
                            }

                            PhCallerScr_IncomingBroadcastReceiver.callState = "";
                            stopSelf();
                            PhCallerScr_IncomingBroadcastReceiver.stopTorchTasks();
                        }
                    });

                    ImageView answer = callView.findViewById(R.id.answerCall);
                    answer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The outer catch swallows any failure, so an exception before
                            // stopSelf leaves the service running with the overlay already gone.
                            try {
                                PreferenceStore ps = new PreferenceStore(PhCallerScr_CallScreenServices.this);
                                ps.saveString(AppConstants.checkKey,"off");
                                removeCallView();
                                CallUtilsContext callUtils = new CallUtilsContext(PhCallerScr_CallScreenServices.this);
                                // Answers the call by sending headset button presses to the telecom media session
                                try {
                                    // getActiveSessions needs the named listener component to be
                                    // enabled as a notification listener. Without that it throws
                                    // SecurityException, which is caught, and the flow still
                                    // clears state and stops.
                                    Iterator<MediaController> iterator = ((MediaSessionManager) callUtils.context.getSystemService(Context.MEDIA_SESSION_SERVICE))
                                            .getActiveSessions(new ComponentName(callUtils.context, PhCallerScr_NotificationReceiverService.class))
                                            .iterator();
                                    // Only the first session owned by the telecom package receives
                                    // the key events; with no such session the call is not
                                    // answered, but the service still stops.
                                    while (iterator.hasNext()) {
                                        MediaController controller = iterator.next();
                                        if ("com.android.server.telecom".equals(controller.getPackageName())) {
                                            controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                                            controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                                            controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                                            break;
                                        }
                                    }
                                } catch (SecurityException e) {

                                }
                                PhCallerScr_IncomingBroadcastReceiver.callState = "";

                                stopSelf();
                                PhCallerScr_IncomingBroadcastReceiver.stopTorchTasks();
                            }catch (Exception e){

                            }
                        }
                    });

                    // Button images come from stored URLs, falling back to the default answer and
                    // reject image URLs, and Glide loads them into the two buttons without
                    // blocking.
                    String atCallImageUrl = new PreferenceStore(PhCallerScr_CallScreenServices.this)
                            .getString(AppConstants.answerKey,AppConstants.answerImageUrl);

                    String disCallImageUrl = new PreferenceStore(PhCallerScr_CallScreenServices.this)
                            .getString(AppConstants.rejectKey,AppConstants.rejectImageUrl);

                    com.bumptech.glide.Glide.with(PhCallerScr_CallScreenServices.this)
                            .load(atCallImageUrl).into(answer);
                    com.bumptech.glide.Glide.with(PhCallerScr_CallScreenServices.this)
                            .load(disCallImageUrl).into(endcall);

                    // The caller image is sized to 457 by 457 and each button to 225 by 225, in
                    // ScreenLayoutHelper's units.
                    new ScreenLayoutHelper(this).applyScaledLayout(callView.findViewById(R.id.callerImage),
                            457,457,0,0,0);

                    new ScreenLayoutHelper(this).applyWeightedLayout(answer,225,225);
                    new ScreenLayoutHelper(this).applyWeightedLayout(endcall,225,225);

                    VideoView vv = callView.findViewById(R.id.callVideo);
                    // The video URI comes from preferences; with none saved it points at the
                    // bundled raw video, addressed by package name and resource id.
                    Uri video = Uri.parse(new PreferenceStore(this).getString(AppConstants.selectedVideoKey
                            ,"android.resource://"+getPackageName()+"/"+R.raw.tik_tok_video));

                    System.out.println(logTag+" VIDEO PATH : "+video.toString());

                    vv.setVideoURI(video);
                    vv.start();

                    // Looping and zero volume are applied once the player is prepared, so the
                    // video repeats without sound while the phone rings.
                    vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.setLooping(true);
                            mp.setVolume(0,0);
                        }
                    });

                    // Full-screen overlay that shows over the lock screen and turns the screen on
                    windowManager.addView(callView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                            19399552, PixelFormat.TRANSLUCENT));
                    // This local shadows the field of the same name; both come from the audio
                    // service, and the calls written with this. go through the field.
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                    // With the vibrate setting "on" the ringer mode is left unchanged; otherwise
                    // it is forced to normal. In both cases ring volume goes to its maximum and
                    // music volume to 0.
                    if(new PreferenceStore(this)
                            .getString(AppConstants.vibrateKey,"off").equals("on")){
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, this.audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
                        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    }else{
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, this.audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
                        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    }

                } catch (Exception e) {

                }
            }
        }
    }

    int counter = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; returning null gives bindService clients no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and a recreated
        // instance runs onCreate again, rereading the preferences.
        return START_STICKY;
    }
    AppInfoHelper appInfoHelper;
    private AudioManager audioManager;
}
