/*
 * Lets the user pick a volume level and a lock checkbox for each of six audio streams, and switch
 * the lock on or off. It keeps every choice as a string in a ConfiguracionFile store: flags are
 * "1" or "0" and volumes are numeric. The start and stop buttons write the "on" and "fin" flags
 * and start or stop the servicioLockVolume service. When the screen is recreated with fin "0" and
 * on "1", the service is started again. A PIN gate uses the unlocked and dialogShowing fields.
 * onStop clears unlocked, and onResume asks for the PIN unless a child screen reported back first
 * through onActivityResult.
 */
package com.example.codewheel.locksound;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.codewheel.volumelock.R;

public class MainActivity extends Activity {
	/**
	 * True after a correct PIN, after the first-run PIN is saved, and on return from any child
	 * screen. onStop and onBackPressed set it back to false, so the next onResume asks for the PIN
	 * again.
	 */
	boolean unlocked = false;
	/**
	 * True while a PIN dialog is pending, so onResume does not open a second one. Success or
	 * either cancel path sets it back to false.
	 */
	boolean dialogShowing=false;
	private DevicePolicyManager mDpm = null;
	/**
	 * Counts wrong and too-short PIN entries across retries of the dialog. It is reset only by a
	 * correct PIN, and reaching 3 finishes the activity.
	 */
	int failedAttempts = 0;

	SeekBar mediaVolumeBar = null;
	SeekBar systemVolumeBar = null;
	SeekBar alarmVolumeBar = null;	
	SeekBar notificationVolumeBar = null;
	SeekBar toneVolumeBar = null;
	SeekBar callVolumeBar = null;

	CheckBox mediaCheckBox = null;
	CheckBox systemCheckBox = null;
	CheckBox alarmCheckBox = null;
	CheckBox notificationCheckBox = null;
	CheckBox toneCheckBox = null;
	CheckBox callCheckBox = null;	


	Button onOffButton = null;
	Button offButton = null;
	Button optionsButton = null;
	/**
	 * Key/value store created in onCreate. Values are strings, and flags are tested with
	 * contains("1"), so a value such as "10" also counts as set.
	 */
	ConfiguracionFile settings = null;

	/**
	 * Explicit intent for servicioLockVolume, built in onCreate before startLocking can run.
	 */
	private Intent servicio = null;

	// Para saber si es un numero
	private static boolean isNumeric(String str) {
		// Returns true when the trimmed text parses as an int. For text longer than five
		// characters, only the characters at index 1 to 3 are parsed, so "1234567" is checked as
		// "234" and passes. Null input throws, the exception is caught, and the method returns
		// false.
		try {
			String resultado = str.trim();
			int len = resultado.trim().length();
			// si es mayor de 5
			if (len > 5)
				resultado = resultado.substring(1, 4);

			Integer.parseInt(resultado);
			return true;
		} catch (Exception exception) {

			return false;
		}
	}

	/**
	 * Reads the six checkbox views, so the views must already be bound, plus five stored flags.
	 * Any one of them being set allows locking.
	 */
	boolean isAnyLockEnabled() {

		return (mediaCheckBox.isChecked() || systemCheckBox.isChecked()
				|| alarmCheckBox.isChecked() || notificationCheckBox
				.isChecked()
				|| toneCheckBox.isChecked()
				|| callCheckBox.isChecked() || mediaCheckBox.isChecked()
				|| settings.getvalor("lockdata", "0").contains("1")
				|| settings.getvalor("lockwifi", "0").contains("1")
				|| settings.getvalor("cam", "0").contains("1")
				|| settings.getvalor("mute", "0").contains("1") || settings
				.getvalor("pantalla", "0").contains("1"));

	}

	/**
	 * Both flags are written before the check. So even when nothing is enabled, the stored state
	 * reads as running, and the next onCreate calls this method again.
	 */
	void startLocking() {
		settings.setValor("fin", "0");
		settings.setValor("on", "1");

		if (isAnyLockEnabled()) {
			// Position 0 centres the toast vertically.
			showToast(getString(R.string.iniciando), 0, Toast.LENGTH_LONG);
			startService(servicio);
		}
		else 
			showToast(getString(R.string.nadaactivado), 0, 2);

	}



	/**
	 * A stored PIN of "0" (the default, or what getPin returns for non-numeric text) means no PIN
	 * exists yet. In that case the dialog runs in first-run mode, and the value entered becomes
	 * the PIN.
	 */
	void requestPin() {

		// Set before the dialog is built so that onResume does not ask again meanwhile.
		dialogShowing = true;
		try {
			if (getPin().equals("0")) {
				showDialog(true);
			} else {
				showDialog(false);
			}
		} catch (Exception e) {

		}
	}

	// Solicitar permisos para no Molestar
	void requestPolicyAccess() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		try {
			// Only on API 24 and above: if Do Not Disturb policy access is missing, the system
			// settings screen is opened. Older versions skip this entirely.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				if (!mNotificationManager.isNotificationPolicyAccessGranted()) {
					Intent intent = new Intent(
							Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
					startActivity(intent);
				}
			}
		} catch (Exception e) {

		}
	}

	// Comprobar permisos para no Molestar
	boolean hasPolicyAccess() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Returns false only on API 24 and above without policy access. Below that version, or if
		// the check throws, it returns true and the start button proceeds.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				if (!mNotificationManager.isNotificationPolicyAccessGranted()) {
					return false;
				}
			}
		} catch (Exception e) {

		}

		return true;
	}

	void stopLocking() {
		// Acts only when "on" contains "1". The default "1" means a missing key is treated as
		// running. It writes fin "1" and on "0", delivers servicio through startService once more,
		// and then calls stopService with a new explicit intent for the same class.
		if (settings.getvalor("on", "1")
				.contains("1")) {
			showToast(getString(R.string.deteniendo), 0, 2);
			Intent svc = null;
			settings.setValor("fin", "1");
			settings.setValor("on", "0");

			try {

				svc = new Intent(this, servicioLockVolume.class);
				startService(servicio);
			} catch (Exception e) {
			}

			try {
				stopService(svc);
			} catch (Exception e) {

			}


		} else

			showToast(getString(R.string.yadetenido), 0, 2);

	}

	// Fijar límite de volumen
	void initVolumeLimits() {
		// Each bar's maximum becomes the device maximum for its stream, so progress is a raw
		// stream volume index. If a bar's progress is above the new maximum, it is clamped down.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		mediaVolumeBar.setMax(audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

		// Barra de Alarma
		alarmVolumeBar.setMax(audioManager
				.getStreamMaxVolume(AudioManager.STREAM_ALARM));

		// Barra de Sistema
		systemVolumeBar.setMax(audioManager
				.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));

		// Barra de notificaciones
		notificationVolumeBar
				.setMax(audioManager
						.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));

		// Barra del Tono
		toneVolumeBar.setMax(audioManager
				.getStreamMaxVolume(AudioManager.STREAM_RING));

		// Barra de Llamada
		callVolumeBar.setMax(audioManager
				.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));

	}

	String getPin() {
		// "0" is the no-PIN value tested by requestPin. It is returned when reading the store
		// fails or when the stored text fails isNumeric.
		String aux = "0";
		try {
			aux = settings.getvalor("pin", "0");
		} catch (Exception e) {
			aux = "0";
		}
		if (!(isNumeric(aux)))
			return "0";

		return aux;

	}

	void restoreCheckBoxes() {
		// setChecked does not fire OnClickListener, and onCreate attaches the listeners only after
		// this runs, so restoring writes nothing back.
		mediaCheckBox.setChecked(settings.getvalor("checkv", "0").contains("1"));
		// Checkbox de Sistema
		systemCheckBox.setChecked(settings.getvalor("checkvsistema", "0")
				.contains("1"));

		// Checkbox de Alarma
		alarmCheckBox.setChecked(settings.getvalor("checkvalarma", "0")
				.contains("1"));

		// Checkbox para las notificaciones
		notificationCheckBox.setChecked(settings.getvalor("checkvnoti", "0")
				.contains("1"));

		// Checkbox del Tono
		toneCheckBox.setChecked(settings.getvalor("checkvtono", "0").contains(
				"1"));

		callCheckBox.setChecked(settings.getvalor("checkvllama", "0").contains(
				"1"));



	}

	void restoreVolumes() {

		// One try covers all six bars, so the first value that cannot be parsed stops the rest.
		// For example, a bad "volumenNoti" leaves the alarm, system and tone bars unrestored.
		try {
			String aux;
			aux = settings.getvalor("volumen", "0");
			mediaVolumeBar.setProgress(Integer.parseInt(aux));

			aux = settings.getvalor("volumenLlamada", "0");
			callVolumeBar.setProgress(Integer.parseInt(aux));

			aux = settings.getvalor("volumenNoti", "0");
			notificationVolumeBar.setProgress(Integer.parseInt(aux));

			aux = settings.getvalor("volumenAlarma", "0");
			alarmVolumeBar.setProgress(Integer.parseInt(aux));

			aux = settings.getvalor("volumenSistema", "0");
			systemVolumeBar.setProgress(Integer.parseInt(aux));

			aux = settings.getvalor("volumenTono", "0");
			toneVolumeBar.setProgress(Integer.parseInt(aux));
		} catch (Exception e) {

		}
	}

	// Respuesta de lanzar menu
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1, 2 and 3 are the three child screens started in onOptionsItemSelected.
		// onActivityResult runs before onResume, so setting unlocked here lets the user return
		// from them without the PIN prompt. Any other code clears it.
		switch (requestCode) {
		case 1:
			unlocked = true;
			break;
		case 2:
			// Vuelta al menu de configuracion
			unlocked = true;
			break;

		case 3:
			unlocked = true;
			break;
		default:
			unlocked = false;
			break;
		}
	}

	public void onBackPressed() {

		// Finishes without calling super, and leaves unlocked false.
		unlocked = false;
		finish();
	}

	// Al iniciar la actividad realiza lo siguiente
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set first so the onResume that follows creation does not prompt; the PIN is asked once,
		// by requestPin at the end of onCreate.
		unlocked = true;
		super.onCreate(savedInstanceState);

		// Cargar el fichero de persistencia de datos
		settings = new ConfiguracionFile("lockVolume",
				getApplicationContext());

		// Si se recibe un -1 en la propiedad on es la primera ejecución
		if (settings.getvalor("on", "-1").contains("-1")) {
			// A stored "-1" only appears on the very first run, and "0" replaces it so later runs
			// start as stopped.
			settings.setValor("on", "0");
		}

		setContentView(R.layout.activity_main);

		servicio = new Intent(this, servicioLockVolume.class);
		// Solicitar permisos
		requestPolicyAccess();

		// Inicializar la variables las variables de las barras
		mediaVolumeBar = findViewById(R.id.volumen);
		systemVolumeBar = findViewById(R.id.volumenSistema);
		alarmVolumeBar = findViewById(R.id.volumenAlarma);
		notificationVolumeBar = findViewById(R.id.volumennoti);
		toneVolumeBar = findViewById(R.id.volumenTono);
		callVolumeBar = findViewById(R.id.volumenCall);

		// Inicializamos las variables de los botones
		onOffButton = findViewById(R.id.onoff);
		offButton = findViewById(R.id.off);
		optionsButton = findViewById(R.id.opciones);	

		// Inicializar los checkBox
		mediaCheckBox = findViewById(R.id.checkBoxMultimedia);
		systemCheckBox = findViewById(R.id.checkBoxSistema);
		alarmCheckBox = findViewById(R.id.checkAlarma);
		notificationCheckBox = findViewById(R.id.checkBoxNoti);
		toneCheckBox = findViewById(R.id.checkBoxTono);
		callCheckBox = findViewById(R.id.checkBoxCall);

		// Restaurar valores de los checkbox
		restoreCheckBoxes();
		// Valores de las barras
		initVolumeLimits();
		// Runs after initVolumeLimits, so the bars already have the device maximums when stored
		// progress is applied.
		restoreVolumes();

		// Restores a lock that was running when the activity last ended. This check comes before
		// the unconditional fin "0" write below, which would otherwise hide a stopped state.
		if (settings.getvalor("fin", "1").contains("0")
				&& settings.getvalor("on", "0").contains("1")) {
			startLocking();
		}


		// Asignadores de eventos a las checkBox
		mediaCheckBox.setOnClickListener(new View.OnClickListener() {
			// Each checkbox click writes its key at once. These are the keys restoreCheckBoxes
			// reads.
			public void onClick(View v) {

				if (mediaCheckBox.isChecked()) {
					settings.setValor("checkv", "1");
				} else {
					settings.setValor("checkv", "0");
				}
			}
		});

		// Evento seccion sistema
		systemCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (systemCheckBox.isChecked())
					settings.setValor("checkvsistema", "1");
				else
					settings.setValor("checkvsistema", "0");

			}
		});

		// Evento sección alarma
		alarmCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (alarmCheckBox.isChecked())
					settings.setValor("checkvalarma", "1");
				else
					settings.setValor("checkvalarma", "0");
			}
		});

		// Evento sección notificaciones

		notificationCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (notificationCheckBox.isChecked())
					settings.setValor("checkvnoti", "1");
				else
					settings.setValor("checkvnoti", "0");
			}
		});

		// Evento seccion tono de llamada
		toneCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (toneCheckBox.isChecked())
					settings.setValor("checkvtono", "1");
				else
					settings.setValor("checkvtono", "0");
			}
		});

		// Evento sección Llamada
		callCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (callCheckBox.isChecked())
					settings.setValor("checkvllama", "1");
				else
					settings.setValor("checkvllama", "0");

			}
		});

		// Evento BarraMultimedia
		mediaVolumeBar
		.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Obtenemos el valor
				String volume = Integer.toString(mediaVolumeBar.getProgress());

				// Comprobar que no esté vacio o de error al guardar
				if (volume == "")
					volume = "0";
				settings.setValor("volumen", volume);
			}
		});

		// Evento Barra sistema
		systemVolumeBar
		.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Obtenemos el valor
				String volume = Integer.toString(systemVolumeBar
						.getProgress());

				// Comprobar que no esté vacio o de error al guardar
				if (volume == "")
					volume = "0";
				settings.setValor("volumenSistema", volume);
			}
		});

		// Evento Barra alarma
		alarmVolumeBar
		.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Obtenemos el valor
				String volume = Integer.toString(alarmVolumeBar
						.getProgress());

				// Comprobar que no esté vacio o de error al guardar
				if (volume == "")
					volume = "0";
				settings.setValor("volumenAlarma", volume);
			}
		});

		// Evento Barra notificaciones
		notificationVolumeBar
		.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Obtenemos el valor
				String volume = Integer.toString(notificationVolumeBar
						.getProgress());

				// Comprobar que no esté vacio o de error al guardar
				if (volume == "")
					volume = "0";
				settings.setValor("volumenNoti", volume);
			}
		});

		// Evento Barra Tono
		toneVolumeBar
		.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Obtenemos el valor
				String volume = Integer.toString(toneVolumeBar
						.getProgress());

				// Comprobar que no esté vacio o de error al guardar
				if (volume == "")
					volume = "0";
				settings.setValor("volumenTono", volume);
			}
		});

		// Evento Barra Llamada
		callVolumeBar
		.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Obtenemos el valor
				String volume = Integer.toString(callVolumeBar
						.getProgress());

				// Comprobar que no esté vacio o de error al guardar
				if (volume == "")
					volume = "0";
				settings.setValor("volumenLlamada", volume);
			}
		});



		// Written on every creation, after the restart check above has already read the old value.
		settings.setValor("fin", "0");

		// Evento iniciar
		onOffButton.setOnClickListener(new View.OnClickListener() {
			// Locking needs Do Not Disturb access; without it, a toast at the bottom (position 1)
			// is shown instead.
			public void onClick(View v) {
						// Primero comprueba que tenga los permisos para poder bloquear
						if (hasPolicyAccess()) {	
							startLocking();
						} else {
							showToast(getString(R.string.permisoVolumen),
									1, Toast.LENGTH_LONG);
						}
					}
				


		});

		// Evento detenr
		offButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopLocking();
			}
		});

		// Manejador del menu secundario

		optionsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Goes through the overridden openOptionsMenu below.
				openOptionsMenu();

			}
		});
		// Comprobación inicial del pin

		requestPin();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	// Evento de selección de item en menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Intent i = null;

		// The request codes 2, 3 and 1 passed here are the ones onActivityResult treats as returns
		// that keep the screen unlocked.
		switch (id) {
		case R.id.configuracion:
			i = new Intent();
			i.setClass(this, configuracion.class);
			startActivityForResult(i, 2);
			return true;
		case R.id.ayuda:
			i = new Intent();
			i.setClass(this, ayuda.class);
			startActivityForResult(i, 3);
			return true;
		case R.id.salir:
			finish();
			return true;

		case R.id.masajustes:
			i = new Intent();
			i.setClass(this, ConfigextraActivity.class);
			startActivityForResult(i, 1);
			return true;
		}

		// Unmatched ids are passed to super, but the item is still reported as handled.
		super.onOptionsItemSelected(item);
		return true;
	}

	

	// Comprobar el estado de desbloqueo al volver a la actividad
	@Override
	protected void onResume() {
		super.onResume();

		try {

			// Prompts only when the screen is locked and no dialog is already pending; fin is then
			// reset to "0".
			if (!unlocked && !dialogShowing) {
				try {
					requestPin();
				} catch (Exception e) {
				}
				settings.setValor("fin", "0");
			} 
		} catch (Exception e) {
		}
	}

	// Método al parar la aplicación
	@Override
	protected void onStop() {
		// Leaving the foreground relocks the screen. Only a child-screen result, delivered before
		// onResume, avoids the prompt.
		unlocked = false;
		super.onStop();

	}

	@Override
	public void openOptionsMenu() {
		Configuration config = getResources().getConfiguration();

		// When the screen size class is above LARGE, the configuration reports LARGE while the
		// menu opens, and the original value is restored right afterwards.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}

	@SuppressWarnings("deprecation")
	public void showDialog(boolean first) {
		try {
			// The stored PIN is read once when the dialog is built, and every check in this dialog
			// compares against that copy.
			final String pin = settings.getvalor("pin", "");
			LayoutInflater li = LayoutInflater.from(MainActivity.this);
			View promptsView = li.inflate(R.layout.searchprompt, null);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					MainActivity.this);

			alertDialogBuilder.setView(promptsView);

			final EditText pinInput = promptsView
					.findViewById(R.id.editTextDialogUserInput);

			TextView primerArranque = promptsView
					.findViewById(R.id.textPass);

			if (first) {
				primerArranque.setText(getString(R.string.passPrimerArranque));
			}

			// valor al btns
			alertDialogBuilder
			.setCancelable(false)
			.setNegativeButton(getString(R.string.OK),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int id) {

					String enteredPin = pinInput.getText()
							.toString();
					// Entries shorter than four characters count as failed attempts. The error
					// dialog offers cancel (finish) or retry, and retry reopens the dialog in the
					// same mode.
					if (enteredPin.length() >= 4) {
						// In first-run mode, whatever is entered becomes the stored PIN with no
						// comparison.
						if (first) {
							if (enteredPin.length() < 1)
								finish();
							settings.setValor("pin", enteredPin);
							unlocked = true;
							dialogShowing=false;
						} else {
							// Exact string match against the stored PIN.
							if (enteredPin.equals(pin)) {
								failedAttempts = 0;

								unlocked = true;
								dialogShowing=false;
							} else {

								failedAttempts++;

								if (failedAttempts >= 3) {
									finish();
								}
								String message = getString(R.string.passerror);
								AlertDialog.Builder builder = new AlertDialog.Builder(
										MainActivity.this);
								builder.setTitle(getString(R.string.Error));
								builder.setMessage(message);

								builder.setPositiveButton(
										getString(R.string.cancel),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
												dialogShowing=false;
											}
										});

								builder.setNegativeButton(
										getString(R.string.reintentar),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Retry after a wrong PIN always reopens in
												// verification mode.
												showDialog(false);
											}
										});

								AlertDialog alertDialog = builder
										.create();
								alertDialog.show();
							}

						}
					} else {
						failedAttempts++;

						if (failedAttempts >= 3) {
							finish();
						}
						String message = getString(R.string.errorLongitud);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MainActivity.this);
						builder.setTitle(getString(R.string.Error));
						builder.setMessage(message);

						builder.setPositiveButton(
								getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										finish();
										dialogShowing=false;
									}
								});

						builder.setNegativeButton(
								getString(R.string.reintentar),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										showDialog(first);
									}
								});

						AlertDialog alertDialog = builder.create();
						alertDialog.show();

					}

				}
			})
			.setPositiveButton("Cancel",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int id) {

					finish();
					dialogShowing=false;
				}
			});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		} catch (Exception e) {
		}
	}

	// Para mostrar los toast

	public void showToast(String text, int position, int n) {
		// Position 0 centres the toast vertically, 1 places it at the bottom, 2 at the top, and
		// any other value keeps the default. n is passed as the toast duration.
		Toast toast = Toast.makeText(getApplicationContext(), text, n);

		ViewGroup group = (ViewGroup) toast.getView();
		// getView can return null for text toasts on newer platform versions, so the text size is
		// changed only when a view exists.
		if (group != null) {
		TextView messageTextView = (TextView) group.getChildAt(0);

		// getDimension returns pixels already scaled by density.
		int dpAsPixels = (int) getResources()
				.getDimension(R.dimen.toast);
		messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpAsPixels);
		}

		if (position == 0)
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		else if (position == 1)
			toast.setGravity(Gravity.BOTTOM, 0, 0);
		else if (position == 2)
			toast.setGravity(Gravity.TOP, 0, 0);

		toast.show();
	}

	public void tostada(String cont, int aux, int tiempo) {

		final Toast toast = Toast.makeText(getBaseContext(), cont, Toast.LENGTH_SHORT);
		toast.show();
		CountDownTimer toastCountDown;

		// Shows the same toast again every second for nine seconds, keeping it visible well beyond
		// LENGTH_SHORT.
		toastCountDown = new CountDownTimer(9000, 1000) {
			public void onTick(long millisUntilFinished) {
				toast.show();
			}

			public void onFinish() {
				toast.show();
			}
		};

		toastCountDown.start();
	}
}
