/*
 * Runs servicioLockVolume's timer tick against the settings file and checks the device state it
 * leaves. createAndTick builds the service, waits for its timer to post the first tick to the main
 * looper and runs it, and the After method destroys any live instance with fin=1. The tests cover
 * restoring locked streams, an excluded app in front, the start notice, the mute and screen locks,
 * registering the call handler with a hidden icon, and releasing the camera and wake lock on
 * destroy whether fin is set or not.
 */
package com.example.codewheel.locksound;

import static com.example.codewheel.locksound.AppTestSupport.app;
import static com.example.codewheel.locksound.AppTestSupport.callHandlers;
import static com.example.codewheel.locksound.AppTestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;

import com.codewheel.volumelock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Ticks run with fin=0 (a tick that finds fin=1 ends the process); each service made here is
 * destroyed with fin=1, which cancels its timer.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicioLockVolumeTest {

    private final AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
    private final NotificationManager notifications =
            (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Set by createAndTick and used by destroy; it stays null in a test that made no service, and
     * destroy then does nothing.
     */
    private ServiceController<servicioLockVolume> controller;

    @Before
    public void running() {
        settings().setValor("fin", "0");
        settings().setValor("on", "1");
    }

    @After
    public void destroy() {
        // isInstanceCreated keeps a service that a test already destroyed from being destroyed a
        // second time.
        if (controller != null && servicioLockVolume.isInstanceCreated()) {
            // With fin=1 the destroy is expected to undo the mute and post the stopped notice, as
            // the mute test checks.
            settings().setValor("fin", "1");
            controller.destroy();
        }
    }

    /** Creates the service and runs its first tick, which its timer posts to the main thread. */
    private servicioLockVolume createAndTick() throws InterruptedException {
        controller = Robolectric.buildService(servicioLockVolume.class).create();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The timer fires on its own thread and posts to the main looper, so this polls up to 500
        // times 10 ms, about 5 seconds, until a message is queued; if none arrives, idle runs
        // nothing and the test's assertions fail.
        for (int i = 0; i < 500 && main.isIdle(); i++) {
            Thread.sleep(10);
        }
        main.idle();
        return controller.get();
    }

    private String lastNoticeText() {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        // Text of the newest posted notification, or null when none was posted.
        return all.isEmpty() ? null : all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void tickRestoresLockedStreamsAndLeavesOthers() throws Exception {
        // checkv locks the music stream at 5 and lockwifi holds wifi off, while the alarm stream
        // is unlocked, so its volume of 4 must survive the tick.
        settings().setValor("checkv", "1");
        settings().setValor("volumen", "5");
        settings().setValor("checkvalarma", "0");
        settings().setValor("volumenAlarma", "1");
        settings().setValor("lockwifi", "1");
        settings().setValor("wifi", "0");
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 4, 0);

        createAndTick();

        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertFalse(((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
    }

    @Test
    public void singleListedAppInFrontKeepsItsVolume() throws Exception {
        settings().setValor("checkv", "1");
        settings().setValor("volumen", "5");
        // lista holds one package with its '%' terminator, and the usage stats below show that
        // package used just now, so the tick leaves the music volume at 2 instead of restoring 5.
        settings().setValor("lista", "com.test.player%");
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        // The stats span the last 60000 ms, one minute, ending now.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.test.player")
                        .setFirstTimeStamp(now - 60000).setLastTimeStamp(now).setLastTimeUsed(now).build());

        createAndTick();

        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void startedNoticeFollowsTheNotiSetting() throws Exception {
        // noti is unset here and the started notice still appears, while noti=0 must suppress it.
        createAndTick();
        assertEquals(app().getString(R.string.servicioArrancado), lastNoticeText());
        // destroy sets fin=1, so fin goes back to 0 before the second service so that its tick
        // runs normally.
        destroy();
        notifications.cancelAll();

        settings().setValor("fin", "0");
        settings().setValor("noti", "0");
        createAndTick();
        assertNull(lastNoticeText());
    }

    @Test
    public void muteAndScreenLocksHoldUntilDestroyedWithFin() throws Exception {
        settings().setValor("mute", "1");
        settings().setValor("pantalla", "1");

        servicioLockVolume service = createAndTick();

        assertTrue(audio.isMicrophoneMute());
        // Taken before destroy so that the same lock can be checked as released afterwards.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        destroy();

        // Destroying with fin=1 undoes the mute, releases the wake lock, posts the stopped notice
        // and clears both the instance flag and mTimer.
        assertFalse(audio.isMicrophoneMute());
        assertFalse(wakeLock.isHeld());
        assertEquals(app().getString(R.string.servicioDetendio), lastNoticeText());
        assertFalse(servicioLockVolume.isInstanceCreated());
        assertNull(field(service, "mTimer"));
    }

    @Test
    public void hiddenIconRegistersTheCallHandler() throws Exception {
        settings().setValor("icono", "1");
        // The count is taken first because it already includes any handler registered earlier.
        int handlers = callHandlers();

        createAndTick();

        assertEquals(handlers + 1, callHandlers());
    }

    @Test
    public void destroyReleasesCameraAndWakeLockWithOrWithoutFin() throws Exception {
        // A camera must exist for cam=1 to open cameraTrasera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        settings().setValor("cam", "1");
        settings().setValor("pantalla", "1");
        servicioLockVolume service = createAndTick();
        Camera camera = (Camera) field(service, "cameraTrasera");
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        Timer timer = (Timer) field(service, "mTimer");

        controller.destroy(); // fin is still 0

        assertTrue(shadowOf(camera).isReleased());
        assertFalse(wakeLock.isHeld());
        // Timer.schedule throws IllegalStateException once the timer has been cancelled, so
        // reaching the catch proves that destroy cancelled it even without fin=1.
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the timer still runs");
        } catch (IllegalStateException cancelled) {
        }

        // A second service, destroyed through the fin=1 path, must release its camera too.
        service = createAndTick();
        camera = (Camera) field(service, "cameraTrasera");
        destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    /**
     * Reads a private field by reflection; getDeclaredField throws if no field of that name
     * exists.
     */
    private static Object field(servicioLockVolume service, String name) throws Exception {
        Field field = servicioLockVolume.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(service);
    }
}
