/*
 * A background service that, every 7 seconds, re-applies device settings read from the
 * "lockVolume" configuration file. It forces six audio stream volumes back to stored levels unless
 * a listed package is in the foreground, and it can hold Wi-Fi and mobile data to stored states,
 * mute the microphone, keep the rear camera open and hold a screen wake lock. onCreate loads the
 * configuration, optionally registers the outgoing-call receiver, caches stream maximums, starts
 * the Timer and posts a start notification. Each Timer tick posts its work to mHandler, so the
 * settings are applied on the thread that built the Handler rather than on the Timer thread. The
 * shared "fin" key drives shutdown: a tick that sees it set resets it and exits the process, and
 * onDestroy uses it to choose between a full teardown and a broadcast.
 */
package com.example.codewheel.locksound;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.codewheel.volumelock.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class servicioLockVolume extends Service {
	
	/**
	 * Shared by the start and stop notifications, so the stop notice replaces the start notice
	 * instead of adding a second one.
	 */
	private static final int ID_NOTIFICACION_CREAR = 1;
	
	//variables temporizador
	private Handler mHandler = new Handler();
	/**
	 * Created in onCreate and cancelled in both branches of onDestroy.
	 */
	private Timer mTimer = null;
	/**
	 * Period in milliseconds between ticks; the first tick has no delay.
	 */
	public static final long NOTIFY_INTERVAL = 7000;
	
	//____________________________
	//configuracion de...
	private ConfiguracionFile ini = null;
	/**
	 * Opened lazily by lockCamera and kept open across ticks, so later ticks reuse the same object
	 * instead of opening the camera again; onDestroy releases it.
	 */
	private Camera cameraTrasera = null; 
	private Camera cameraFrontal = null; 
	private PowerManager pm = null; 
	private boolean isRunning = false; //recordar si estaba en ejecucion
	
	
	//gestionar el servicio por nuevo Intent
	private static Intent serviceIntent = null;
    /**
     * Set in onCreate and cleared only by the full-teardown branch of onDestroy, so
     * isInstanceCreated still returns true after the other branch runs.
     */
    private static servicioLockVolume instance = null;
	public static boolean isInstanceCreated() { 
	    return instance != null;
	}
	
	public static boolean isInstanceReCreated() { 
	    return serviceIntent != null;
	}
	
    public static Intent getInstanceCreated() { 
	    return serviceIntent;
	}
    
    /**
     * Ends the whole process with status 1 immediately, so onDestroy and the
     * notification/microphone cleanup do not run.
     */
    public static void paraServicio() 
    {
    	System.exit(1);
	}
    
  	// WAKE LOCK is used to lock CPU or Screen on demand 
    protected PowerManager.WakeLock wakeLock;

    /**
     * Returning null means clients cannot bind; the service runs only through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
           return null;
    }
	
	/**
	 * Matches the argument against each running service's process name, not its class name; a null
	 * or empty argument returns false without querying the ActivityManager.
	 */
	private boolean isRunningService( String expectedClassName)
	{
		if (  expectedClassName == null || expectedClassName.isEmpty() )
			return false;
		
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    // 9999 is only an upper bound on how many entries the ActivityManager returns.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(9999)) {

	        if (service.process.equals(expectedClassName )) 
	            return true;

	    }
	    return false;	    
	
	}
    
	/**
	 * Three checks run in order and the first hit returns true: build tags containing "test-keys",
	 * the presence of /system/app/Superuser.apk, then the three "which su" commands.
	 */
	public static boolean isRooted() {

	    // get from build info
	    String buildTags = android.os.Build.TAGS;
	    if (buildTags != null && buildTags.contains("test-keys")) {
	        return true;
	    }

	    // check if /system/app/Superuser.apk is present
	    try {
	        File file = new File("/system/app/Superuser.apk");
	        if (file.exists()) {
	            return true;
	        }
	    } catch (Exception e1) {
	        // ignore
	    }

	    // try executing commands
	    return canExecuteCommand("/system/xbin/which su")
	            || canExecuteCommand("/system/bin/which su")
	            || canExecuteCommand("which su");
	}

	// executes a command on the system
	private static boolean canExecuteCommand(String command) {
	    boolean executedSuccesfully;
	    try {
	        Runtime.getRuntime().exec(command);
	        executedSuccesfully = true;
	    } catch (Exception e) {
	        executedSuccesfully = false;
	    }

	    return executedSuccesfully;
	}
    
	/**
	 * Filled once by loadMaxVolumes in onCreate; each one stays 0 if its loader is skipped because
	 * an earlier loader threw.
	 */
	private int MAXVOLUME=0;
	private int MAXVOLUMERING=0;
	private int MAXVOLUMESISTEMA=0;
	private int MAXVOLUMEALARMA=0;
	private int MAXVOLUMENOTI=0;
	private int MAXVOLUMELLAMADA=0;
	/**
	 * Registered for outgoing-call broadcasts in onCreate only when the "icono" flag equals "1".
	 */
	public OutgoingCallHandler rCall = null;
	
	/**
	 * Rebuilt by refreshProcessNames; every adjust method changes a volume only when this list is
	 * non-empty.
	 */
	List<String> processNames = new ArrayList<String>();
	/**
	 * Clears first and then appends each process name in order; if getRunningAppProcesses returns
	 * null, the size() call throws inside the try, and the list stays empty for that tick.
	 */
	void refreshProcessNames()
	{
		try
		{
			processNames.clear();
			ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			  
			List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
			for(int i=0; i<processInfo.size(); i++)
			{
				processNames.add(i, processInfo.get(i).processName);
			}
		}
		catch (Exception e)
		{
			
		}
	} 
	
	
	
	//controles de horarios
	private void controlTiempo() 
	{
		
        if ( ini.getvalor("tiempo", "0").contains("1") )//configuración de horario
        {
        	
        	try
        	{
        		ini.getvalor("tiempoMinutos", "60");
        		// A non-numeric "tInicio" value throws NumberFormatException, which the empty
        		// catch swallows.
        		int inicio = Integer.parseInt( ini.getvalor("tInicio", "0") );//inicio horario a las ...
        		
        		Date fInicio = new Date( inicio );
        		fInicio.setTime( inicio );

        	}catch (Exception e) { }
        }        	
		
	}

		
@Override
public void onCreate() {
    
	// Set before anything else, so isInstanceCreated reports true even if a later step fails.
	instance = servicioLockVolume.this;
	rCall = new OutgoingCallHandler();
	pm = (PowerManager) getSystemService(POWER_SERVICE);
	
	
	// Must exist before the timer starts, because every tick and onDestroy read flags through it.
	ini = new ConfiguracionFile("lockVolume", getApplicationContext() );
	
	if ( ini.getvalor("icono", "0").equals("1") )
	{
		getApplicationContext().registerReceiver( rCall, new IntentFilter( Intent.ACTION_NEW_OUTGOING_CALL ) );
	}
	
	loadMaxVolumes();
	
    try
    {     
	    // On a freshly created service mTimer is null, so a new Timer is built here.
	    if(mTimer!=null){
   		 mTimer.cancel();
	    }else{
	   	 mTimer = new Timer();
	    }
	    // Fixed-rate scheduling with a delay of 0 runs the first tick immediately and then every
	    // 7000 ms.
	    mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, NOTIFY_INTERVAL);
	    
	    isRunning = true;
	    
    }
    catch (Exception e) { }
    
    // Runs after the timer is scheduled and posts only when the "noti" flag is on.
    showStartedNotification();
}

@Override
public void onDestroy() {
	// Here a missing "fin" key counts as a stop request (default "1"), while the periodic tick
	// treats a missing key as "0". With the flag set, everything is torn down. Otherwise only the
	// timer, pending ticks, camera and wake lock are released, and the broadcast action below is
	// sent instead.
	if ( ini.getvalor("fin", "1").contains("1") )
	{
		try {
			showStoppedNotification();
		} catch (Exception e) { }
		try {
			restoreMicrophone();
		} catch (Exception e) { }
		try {
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
				// pm is cleared only when a wake lock existed, so matenerPantallaActiva can still
				// use pm otherwise.
				pm = null;
			}
		} catch (Exception e) { }
		instance = null;
		isRunning = false;
		// Cancelling stops future ticks; the removeCallbacksAndMessages call below also drops
		// ticks that were already posted but had not run yet.
		mTimer.cancel();
		mTimer = null;
		mHandler.removeCallbacksAndMessages(null);
		if (cameraTrasera != null)
			cameraTrasera.release();
		cameraTrasera = null;
		cameraFrontal = null;
		try {
			stopSelf();
		} catch (Exception e) { }
	}
	else
	{
		mTimer.cancel();
		mHandler.removeCallbacksAndMessages(null);
		try {
			if (cameraTrasera != null)
				cameraTrasera.release();
			cameraTrasera = null;
			if (wakeLock != null)
				wakeLock.release();
			wakeLock = null;
		} catch (Exception e) { }
		try {
			super.onDestroy();
			// Sits in the same try as super.onDestroy, so an exception there skips the broadcast.
			sendBroadcast(new Intent("com.example.codewheel.locksound.BroadcastReceiverOnBootComplete"));
		} catch (Exception e) { }
	}
}

@Override
public int onStartCommand(Intent intent, int flags, int startId) {
	super.onStartCommand(intent, flags, startId);
	// START_STICKY asks the system to recreate the service after killing it, which runs onCreate
	// again and restarts the timer.
	return START_STICKY;
}
    

// Periodic task: applies the configured locks on the main thread
class TimeDisplayTimerTask extends TimerTask {

    @Override
    public void run() {
    	// run executes on the Timer's own thread, so it only posts a Runnable; the settings work
    	// happens on mHandler's thread, one step at a time.
    	try{
         mHandler.post(new Runnable(){

			@Override
			public void run(){
			
	            // stopServiceAndExit ends the process, so nothing after this check runs on that
	            // tick.
	            if ( ini.getvalor("fin", "0").contains("1") )
				{
	            	stopServiceAndExit();
				}
	            
		
	            // The whitelist gates only the six volume locks; Wi-Fi, data, microphone, camera,
	            // wake lock and schedule checks run on every tick.
	            if ( ! isWhitelistedAppInForeground() ){
	    			adjustMusicVolume();
	    			adjustAlarmVolume();
	    			adjustNotificationVolume();
	    			adjustSystemVolume();
	    			adjustRingVolume();
	    			adjustCallVolume();
	            }
	            lockWifi();
	            lockMobileData();
	        	muteMicrophoneIfConfigured();
	        	lockCamera();
				matenerPantallaActiva();
				controlTiempo();
				
			}
			
		});
    	}catch (Exception e){}
    }
}

	/**
	 * Sleeps 500 ms on the handler thread, then stores "fin" as "0" so a restarted service does
	 * not exit on its first tick; System.exit skips onDestroy.
	 */
	void stopServiceAndExit() {
		SystemClock.sleep(500);
		ini.setValor("fin", "0");
		
		System.exit(0);
	}

	/**
	 * When "lockdata" is on, the stored "data" flag decides whether mobile data is turned on or
	 * off, and this is re-applied every tick.
	 */
	void lockMobileData() {
		try {
			if ( ini.getvalor("lockdata", "0").contains("1") ) {
				setMobileDataEnabled( ini.getvalor("data", "0").contains("1") );			
			}
		} catch (Exception ignored) { }
	}

	/**
	 * When "lockwifi" is on, Wi-Fi is set every tick to the state in "wifi"; any exception from
	 * WifiManager is swallowed.
	 */
	void lockWifi() {
		try
		{
		     if ( ini.getvalor("lockwifi", "0").contains("1") )
		     {

		    	 WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
				 wifiManager.setWifiEnabled( ini.getvalor("wifi", "0").contains("1") );
		     }
		}catch (Exception e){}
		
	}

	/**
	 * With "pantalla" on, a dim-screen wake lock without timeout is acquired whenever none is
	 * held. With it off, release is called on each tick; once the lock is already released,
	 * release throws and the catch swallows it.
	 */
	private void matenerPantallaActiva() 
	    {
            boolean mantener = ini.getvalor("pantalla", "0").contains("1");
			try
			{ 
				if(mantener)
				{ 
					if (wakeLock == null || !wakeLock.isHeld())
					{
						wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "volumeLock::mytag");
						wakeLock.acquire();
					}
				}
				else
				{
					if(pm != null)
						if(wakeLock != null) 
							wakeLock.release(); 
				}  
			}
			catch(Exception e){}
		}

	/**
	 * Each adjust method follows the same pattern: a flag key gates it, a target level is parsed
	 * (default 1), and the stream is set only when the current level differs and processNames is
	 * non-empty. For example, with "volumenNoti" = "5" and the current level 8, the level is set
	 * to 5; at 5, nothing happens. The notification stream shows the volume UI and plays a sound.
	 */
	void adjustNotificationVolume() 
	{
		if ( ini.getvalor("checkvnoti", "0").contains("1") )//just lock it
		{
		AudioManager audioManager;

		audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		int volumeSet = Integer.parseInt( ini.getvalor("volumenNoti", "1") );
		int actual = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		
		refreshProcessNames();
		if( (actual!=volumeSet) && (processNames.size()>0) ){
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volumeSet, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		}
		
		}
	}

	@SuppressWarnings("deprecation")
	void adjustMusicVolume() 
	{
		
		// Runs first among the six volume locks on each tick.
		if ( ini.getvalor("checkv", "0").contains("1") )//just lock it
		{
		AudioManager audioManager;
		
		audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		int volumeSet = Integer.parseInt( ini.getvalor("volumen", "1") );
		int actual = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		refreshProcessNames();
		// Shows the volume UI and allows ringer-mode changes, then sleeps 222 ms on the handler
		// thread after each correction, which delays the remaining steps of that tick.
		if( (actual!=volumeSet) && (processNames.size()>0) ){
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeSet, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES);
			try {
				Thread.sleep(222);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
			
		}
	}

@SuppressWarnings("deprecation")
void adjustRingVolume() 
{
	if ( ini.getvalor("checkvtono", "0").contains("1") )//just lock it
	{
	
	AudioManager audioManager;
	audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
	int volumeSet = Integer.parseInt( ini.getvalor("volumenTono", "1") );
	int actual = audioManager.getStreamVolume(AudioManager.STREAM_RING);
	
	refreshProcessNames();
	if( (actual!=volumeSet) && (processNames.size()>0) ){
		
		// The ring stream is set with ringer-mode changes allowed and without showing the volume
		// UI.
		audioManager.setStreamVolume(AudioManager.STREAM_RING, volumeSet, AudioManager.FLAG_ALLOW_RINGER_MODES);
	}
	
	}
}
				
@SuppressWarnings("deprecation")
void adjustCallVolume() 
{
	if ( ini.getvalor("checkvllama", "0").contains("1") )//just lock it
	{
	
	AudioManager audioManager;
	audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
	
	int volumeSet = Integer.parseInt( ini.getvalor("volumenLlamada", "1") );
	int actual = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	
	refreshProcessNames();
	if( (actual!=volumeSet) && (processNames.size()>0) ){
		
		// Flags of 0 set the voice-call stream silently.
		audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volumeSet, 0);
	}
	
	}
}
				
@SuppressWarnings("deprecation")
void adjustSystemVolume() 
{
	if ( ini.getvalor("checkvsistema", "0").contains("1") )//just lock it
	{
	
	AudioManager audioManager;
	audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
	int volumeSet = Integer.parseInt( ini.getvalor("volumenSistema", "1") );
	int actual = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
	
	refreshProcessNames();
	if( (actual!=volumeSet) && (processNames.size()>0) ){
		// The system stream is set with the volume UI shown.
		audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volumeSet, AudioManager.FLAG_SHOW_UI);
	}
	}
}


@SuppressWarnings("deprecation")
void adjustAlarmVolume() 
{
	if ( ini.getvalor("checkvalarma", "0").contains("1") )//just lock it
	{
	
	AudioManager audioManager;
	audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
	
	int volumeSet = Integer.parseInt( ini.getvalor("volumenAlarma", "1") );
	int actual = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
	
	refreshProcessNames();
	if( (actual!=volumeSet) && (processNames.size()>0) ){
		// The alarm stream is set with a sound played.
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volumeSet, AudioManager.FLAG_PLAY_SOUND);
	}
	}
}
	
	

	/**
	 * On API 26 and newer, the method re-creates "canal_01" at high importance on each call and
	 * builds an auto-cancelling notification that opens MainActivity in a cleared task. Older
	 * versions build a PendingIntent with MainActivity's parent stack.
	 */
	void showStartedNotification() {
		
	    if ( isNotificationEnabled() )  
	    {
	    	NotificationManager notificationManager = null;
	        int notificationIcon = android.R.drawable.ic_dialog_info;
	        String notiTitulo = getString(R.string.app_name);
	        String notiTexto = getString(R.string.servicioArrancado);

        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
    	        //creamos un 'canal' para el servicio
    	        NotificationChannel canal = new NotificationChannel("canal_01", "Volume",  NotificationManager.IMPORTANCE_HIGH);
    	        Intent in = new Intent(this, MainActivity.class);
    	        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, in, 0);
    	        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "canal_01")
    	            .setSmallIcon(R.mipmap.ic_launcher)
    	            .setContentTitle(notiTitulo)
    	            .setContentText(notiTexto)
    	            .setPriority(Notification.PRIORITY_DEFAULT)
    	            .setContentIntent(pendingIntent)
    	            .setAutoCancel(true);
    	        //lanzaremos la notificación anterior a travéde del gestor de notificaciones
    	        NotificationManager notificationManager2 = getSystemService( NotificationManager.class);
    	        notificationManager2.createNotificationChannel(canal);
    	        notificationManager2.notify(ID_NOTIFICACION_CREAR, builder.build());
          } else {
				
				 notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	
				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getBaseContext())
							
							.setSmallIcon(R.mipmap.ic_launcher)
							.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
							.setContentTitle(notiTitulo)
							.setContentText(notiTexto)
							.setWhen(System.currentTimeMillis());
				// On Lollipop and newer, this replaces the launcher small icon set above with the
				// platform info icon.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
							notificationBuilder.setSmallIcon(notificationIcon);
	
				// Creating Intent
				Intent notificationIntent = new Intent(this, MainActivity.class );
	
				// Adding back stack for Home
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
				stackBuilder.addParentStack(MainActivity.class);
	
				// Adding Intent which is supposed to be launched on
				// Notification click
				stackBuilder.addNextIntent(notificationIntent);
	
				// Setting PendingIntent with Stack
				PendingIntent notificationPendingIntent = stackBuilder.getPendingIntent(
								0,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
				
				notificationBuilder.setContentIntent(notificationPendingIntent);
	
				// Both API branches post to the same slot.
				notificationManager.notify(ID_NOTIFICACION_CREAR, notificationBuilder.build());
          }
	    }
	}
	

	/**
	 * A missing "noti" key counts as enabled because the default is "1".
	 */
	boolean isNotificationEnabled() {

		return ( ini.getvalor("noti", "1").contains("1") );

	}	


	/**
	 * Unlike the start notice, the stop notice is not gated by "noti", so it posts even when start
	 * notifications are off; it is called only from onDestroy's full-teardown branch.
	 */
	void showStoppedNotification() {
		
	    {
	
	    	NotificationManager notificationManager = null;
	        int notificationIcon = android.R.drawable.ic_dialog_info;
	        String notiTitulo = getString(R.string.app_name);
	        String notiTexto = getString(R.string.servicioDetendio);

        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
    	        //creamos un 'canal' para el servicio
    	        NotificationChannel canal = new NotificationChannel("canal_01", "Volume",  NotificationManager.IMPORTANCE_HIGH);
    	        Intent in = new Intent(this, MainActivity.class);
    	        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, in, 0);
    	        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "canal_01")
    	            .setSmallIcon(R.mipmap.ic_launcher)
    	            .setContentTitle(notiTitulo)
    	            .setContentText(notiTexto)
    	            .setPriority(Notification.PRIORITY_DEFAULT)
    	            .setContentIntent(pendingIntent)
    	            .setAutoCancel(true);
    	        //lanzaremos la notificación anterior a travéde del gestor de notificaciones
    	        NotificationManager notificationManager2 = getSystemService( NotificationManager.class);
    	        notificationManager2.createNotificationChannel(canal);
    	        notificationManager2.notify(ID_NOTIFICACION_CREAR, builder.build());
				
          } else {
    			 notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	
    			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getBaseContext())
    						
    						.setSmallIcon(R.mipmap.ic_launcher)
    						.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
    						.setContentTitle(notiTitulo)
    						.setContentText(notiTexto)
    						.setWhen(System.currentTimeMillis());
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
    						notificationBuilder.setSmallIcon(notificationIcon);
    	
    			// Creating Intent
    			Intent notificationIntent = new Intent(this, MainActivity.class );
    	
    			// Adding back stack for Home
    			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
    			stackBuilder.addParentStack(MainActivity.class);
    	
    			// Adding Intent which is supposed to be launched on
    			// Notification click
    			stackBuilder.addNextIntent(notificationIntent);
    	
    			// Setting PendingIntent with Stack
    			PendingIntent notificationPendingIntent = stackBuilder.getPendingIntent(
    							0,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    			
    			notificationBuilder.setContentIntent(notificationPendingIntent);
    	
    			notificationManager.notify(ID_NOTIFICACION_CREAR, notificationBuilder.build());
          }
	    }
	}
	
	/**
	 * A single try covers all six loaders, so if one throws, the loaders after it do not run and
	 * their maximums stay 0.
	 */
	void loadMaxVolumes()
	{
		try 
		{
			loadMusicMaxVolume();
			loadAlarmMaxVolume();
			loadNotificationMaxVolume();
			loadSystemMaxVolume();
			loadRingMaxVolume();
			loadCallMaxVolume();

		} catch (Exception e) 
		{
		}
	}
			   
	void loadMusicMaxVolume()
        {
                	AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                   	MAXVOLUME = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        }
	
	void loadAlarmMaxVolume()
        {
                	AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                	MAXVOLUMEALARMA = audioManager.getStreamMaxVolume( AudioManager.STREAM_ALARM );
        }
	
	void loadNotificationMaxVolume()
        {
                	AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
					MAXVOLUMENOTI = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        }

	
	void loadCallMaxVolume()
    {
            	AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            	MAXVOLUMELLAMADA = audioManager.getStreamMaxVolume( AudioManager.STREAM_VOICE_CALL );
    }
	
	void loadSystemMaxVolume()
    {
            	AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            	MAXVOLUMESISTEMA = audioManager.getStreamMaxVolume( AudioManager.STREAM_SYSTEM );
    }
	
	
	void loadRingMaxVolume()
        {
                	AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                	MAXVOLUMERING = audioManager.getStreamMaxVolume( AudioManager.STREAM_RING );
        }


	//Workaround to force the microphone muted: cycles through audio modes
	void forceMicrophoneMute() {
      
	    AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	    boolean sMicrophoneStatus = audioManager.isMicrophoneMute(); 
	    // Acts only when the microphone is not already muted; the mode steps run in a fixed order
	    // and finish in MODE_NORMAL.
	    if ( ! sMicrophoneStatus )
	    {
	        try {
	
	            audioManager.setMode(AudioManager.MODE_IN_CALL);
	            audioManager.setMicrophoneMute(true);

	            audioManager.setMode(AudioManager.MODE_CURRENT);  
	            audioManager.setMicrophoneMute(true);

	            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	            audioManager.setMicrophoneMute(true); 

	            audioManager.setMode(AudioManager.MODE_IN_CALL);
	            audioManager.setMicrophoneMute(true); 
	  
	            audioManager.setMode(AudioManager.MODE_RINGTONE);
	            audioManager.setMicrophoneMute(true); 
	  
	            audioManager.setMode(AudioManager.MODE_IN_CALL);
	            audioManager.setMicrophoneMute(true); 

	            audioManager.setMode(AudioManager.MODE_NORMAL);
	            audioManager.setMicrophoneMute(true);  
	  
	            audioManager.setMode(AudioManager.MODE_RINGTONE);
	            audioManager.setMicrophoneMute(true); 

	            audioManager.setMode(AudioManager.MODE_CURRENT);
	            audioManager.setMicrophoneMute(true); 

	            // If any setMode call throws, the catch ends the sequence at that point, so the
	            // later mode changes and the broadcast are skipped.
	            audioManager.setMode(-100 /*mode-100*/);
	            audioManager.setMicrophoneMute(true); 

	            audioManager.setMode(AudioManager.MODE_NORMAL);
	            audioManager.setMicrophoneMute(true); 
	  
				// After the mode cycle, an ordered media-button broadcast carrying a headset-hook
				// key-up event is sent; it is delivered only to receivers that hold
				// CALL_PRIVILEGED.
				Intent buttonEvent = new Intent(
						Intent.ACTION_MEDIA_BUTTON);
				buttonEvent
						.putExtra(
								Intent.EXTRA_KEY_EVENT,
								new KeyEvent(
										KeyEvent.ACTION_UP,
										KeyEvent.KEYCODE_HEADSETHOOK));
				getBaseContext()
						.sendOrderedBroadcast(
								buttonEvent,
								"android.permission.CALL_PRIVILEGED");
		  
	            
			}  catch (Exception e) {  }
	  
	    }    
    
		return;
	}

	//Reverts forceMicrophoneMute: cycles through audio modes with the microphone on
	void restoreMicrophone() {

	    AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	    // Runs only when the microphone is currently muted, and repeats the same mode order with
	    // mute set to false; no media-button broadcast is sent.
	    if ( audioManager.isMicrophoneMute() )
	    {
	        try {

	            audioManager.setMode(AudioManager.MODE_IN_CALL);
	            audioManager.setMicrophoneMute(false);

	            audioManager.setMode(AudioManager.MODE_CURRENT);
	            audioManager.setMicrophoneMute(false);

	            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	            audioManager.setMicrophoneMute(false);

	            audioManager.setMode(AudioManager.MODE_IN_CALL);
	            audioManager.setMicrophoneMute(false);

	            audioManager.setMode(AudioManager.MODE_RINGTONE);
	            audioManager.setMicrophoneMute(false);

	            audioManager.setMode(AudioManager.MODE_IN_CALL);
	            audioManager.setMicrophoneMute(false);

	            audioManager.setMode(AudioManager.MODE_NORMAL);
	            audioManager.setMicrophoneMute(false);

	            audioManager.setMode(AudioManager.MODE_RINGTONE);
	            audioManager.setMicrophoneMute(false);

	            audioManager.setMode(AudioManager.MODE_CURRENT);
	            audioManager.setMicrophoneMute(false);

	            audioManager.setMode(-100 /*mode-100*/);
	            audioManager.setMicrophoneMute(false);

	            audioManager.setMode(AudioManager.MODE_NORMAL);
	            audioManager.setMicrophoneMute(false);

	        }  catch (Exception e) {  }
	    }
	}
	
	void muteMicrophoneIfConfigured() {
			
	        try {
			    // Mute state is checked here and again inside forceMicrophoneMute, so an already
			    // muted microphone causes no mode cycling.
			    if (      ini.getvalor("mute", "0").contains("1")
			    	  &&  ! ((AudioManager) getSystemService(AUDIO_SERVICE)).isMicrophoneMute() )
			    {
			    	 forceMicrophoneMute();
			    }
		} catch (Exception e) {	}

	}
				
	
	boolean isWhitelistedAppInForeground()
	{
		refreshProcessNames();
		boolean isWhitelist = false;
		try {
			// Entries are separated by "%", as listarApps stores them ("com.a%com.b%"), so a
			// single "com.a%" is checked too. Fields of one character or less are skipped. Any
			// single match makes the result true.
			String listado[] = ini.getvalor("lista", "").split("%");
			if (listado != null)
				if (listado.length > 0)
					for (int i = 0; i < listado.length; i++)
						if (listado[i].length() > 1) //evitar vacios
							if (isPackageInForeground(listado[i]))
								isWhitelist = true;
		} catch (Exception ignored)  {}

		// Stays false when the list is empty, when no entry matches, or when reading the
		// configuration throws.
		return isWhitelist;
	}

	/**
	 * On Lollipop and newer, the method queries usage stats for the last 1,000,000 ms (about 16.7
	 * minutes) and picks the package with the latest last-used time. Entries with the same
	 * timestamp overwrite each other in the map, so the later one in the list wins. Without usage
	 * access the list comes back empty, currentApp stays "NULL", and the method returns false.
	 */
	boolean isPackageInForeground(final String packageName) {

		String currentApp = "NULL";
		try {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				@SuppressWarnings("ResourceType")
				UsageStatsManager usm = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
				long time = System.currentTimeMillis();
				List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
						time - 1000 * 1000, time);
				if (appList != null && appList.size() > 0) {
					SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
					for (UsageStats usageStats : appList) {
						mySortedMap.put(usageStats.getLastTimeUsed(),
								usageStats);
					}
					if (mySortedMap != null && !mySortedMap.isEmpty()) {
						currentApp = mySortedMap.get(
								mySortedMap.lastKey()).getPackageName();
					}
				}
			} else {
				ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
				// Older versions take the first entry of the running-process list as the current
				// app; an empty list throws, and the method then returns false.
				currentApp = tasks.get(0).processName;
			}

		} catch (Exception e)  {	}

		// Requires an exact, case-sensitive match with the stored package name.
		return (currentApp.equals(packageName));
	}
	
	/**
	 * With "cam" on, the camera is opened once and then lock() is called again on every tick. Any
	 * failure, such as another app holding the camera, shows a long toast with the exception
	 * message, so this repeats every 7 seconds while it keeps failing.
	 */
	void lockCamera() 
	{
	
		try
		{
	        boolean isCamera = ini.getvalor("cam", "0").contains("1");
			Camera camera = null;
			if ( isCamera) 
			{
				 int cameraID = 0;
				 
				 //obtener camara posterior
				 int numberOfCameras = Camera.getNumberOfCameras();
				 // The loop does not break, so the highest-numbered camera that is not
				 // front-facing wins; for example, with 0 = back, 1 = front and 2 = back, cameraID
				 // becomes 2. If all cameras face front, it stays 0.
				 for (int id = 0; id < numberOfCameras; id++) {
				     Camera.CameraInfo info = new Camera.CameraInfo();
				     Camera.getCameraInfo(id, info);
				     if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
				    	 cameraID = id;
				     }
				 }
				 
				if( cameraTrasera == null )
				{
					cameraTrasera = Camera.open( cameraID );
					camera = cameraTrasera;
				}
				else
					{
					camera = cameraTrasera;
					}
				
					
				camera.lock();
				
			}
			
		}
		catch(Exception e)
		{
			// Position 1 shows the toast at the bottom.
			showToast(e.getMessage(), 1, Toast.LENGTH_LONG);
		}
	}
	
	
	  /**
	   * Returns the first front-facing camera id, or -1 when there is none or when a camera query
	   * throws.
	   */
	  private int findFrontFacingCamera() {
			try
			{
			    int cameraId = -1;
			    // Search for the front facing camera
			    int numberOfCameras = Camera.getNumberOfCameras();
			    for (int i = 0; i < numberOfCameras; i++) {
			      Camera.CameraInfo info = new Camera.CameraInfo();
			      Camera.getCameraInfo(i, info);
			      if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			        cameraId = i;
			        break;
			      }
			    }
			    return cameraId;  			
			}
			catch(Exception e)
			{}
		    return -1;  
	  }
	
	
		// Shows a toast with larger text; position 0 = center, 1 = bottom, 2 = top
		public void showToast(String text, int position, int duracion) {
		        Context context = getApplicationContext();
		        Toast toast = Toast.makeText(context, text, duracion);
		      
				// getView can return null, for example for text toasts on newer Android versions;
				// then the text size is left unchanged. Otherwise the first child is assumed to be
				// the TextView and set to size 20.
				ViewGroup group = (ViewGroup) toast.getView();
				if (group != null) {
				TextView messageTextView = (TextView) group .getChildAt(0);
				messageTextView.setTextSize(20);
				}
		      
		      
		        // Any position other than 0, 1 or 2 keeps the platform's default placement.
		        if (position == 0) {
		                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		        } else if (position == 1) {
		                toast.setGravity(Gravity.BOTTOM, 0, 0);
		        } else if (position == 2) {
		                toast.setGravity(Gravity.TOP, 0, 0);
		        }
		        toast.show();
		}	
		
		    /**
		     * Acts only below Lollipop or when isRooted returns true. It looks up setDataEnabled
		     * by reflection on the runtime TelephonyManager class and invokes it; a missing
		     * method, an access failure or a security error is swallowed, so the data state then
		     * stays as it was.
		     */
		    private void setMobileDataEnabled(boolean enabled) {
		    	
		    	try{
					if (Build.VERSION.SDK_INT< Build.VERSION_CODES.LOLLIPOP  || isRooted() ) {
						
						final TelephonyManager telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						Method setDataEnabled = telephonyService.getClass().getDeclaredMethod("setDataEnabled", boolean.class);
						if (null != setDataEnabled) {
							setDataEnabled.invoke(telephonyService, enabled);
						}
					}
			    	
		    	}catch(Exception ex){}
		    	
		    }
    
}
