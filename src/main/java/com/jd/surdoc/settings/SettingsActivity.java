/*
 * Builds the app's settings screen from a preference XML and wires each entry to the shared
 * app-state service held by ServiceContainer, so toggles and dialogs write straight to stored
 * state. Backup switches, the Wi-Fi-only checkbox and the backup-path preference depend on each
 * other, and turnWifiOption keeps them in step. On start, a background thread fetches the
 * account's settings from the server and refreshes the storage summary. Unless launched with the
 * fromFirst extra, the screen stops and locks file sync in onCreate, and the back key and home
 * button unlock it again on a worker thread before finishing. Logout wipes local data, resets
 * services and jumps to the login action.
 */
package com.jd.surdoc.settings;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.MenuItem;
import com.apptentive.android.sdk.Apptentive;
import com.jd.hardware.FileMonitorService;
import com.jd.surdoc.BasePreferenceActivity;
import com.jd.surdoc.R;
import com.jd.surdoc.SurdocApplication;
import com.jd.surdoc.changepwd.ChangePwdActivity;
import com.jd.surdoc.changepwd.SetPwdActivity;
import com.jd.surdoc.dmv.beans.SettingInfo;
import com.jd.surdoc.dmv.dao.DMVDAO;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.DefaultHttpConfig;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.IHttpListener;
import com.jd.surdoc.services.http.RequestControl;
import com.jd.surdoc.settings.services.SettingsParameters;
import com.jd.surdoc.settings.services.SettingsRequest;
import com.jd.util.ActionUtil;
import com.jd.util.Environment;
import com.jd.util.FileUtil;
import com.jd.util.NotificationUtil;
import com.jd.util.SurdocLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.CheckBoxPreference;
import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.PreferenceCategory;
import org.holoeverywhere.preference.SwitchPreference;

/**
 * Numbered dialog ids are passed to showDialog and built in onCreateDialog; the path editor is
 * built directly in showPathSettingDialog instead.
 */
public class SettingsActivity extends BasePreferenceActivity{

	private Preference usedStorage;
	private CheckBoxPreference backupUseWifi;
	private Preference logout;
	private SwitchPreference backupPhoto;
	private Preference backupPath;
	private SwitchPreference backupFile;
	private Preference changePassword;
	private Preference feedback;
	private Preference service;
	private Preference privacy;
	private Preference version;
	private Preference email;
	/**
	 * Set only by logout(); the back and home worker threads read it to choose between recycling
	 * the service container and reporting a settings change.
	 */
	private boolean isLogout = false;
	/**
	 * Read from the launching intent; when false, onCreate stops and locks file sync, and leaving
	 * the screen unlocks it.
	 */
	private boolean fromFirst = false;

	private static final int DIALOG_OPEN_BACKUP = 1;
	private static final int DIALOG_LOG_OUT = 2;
	private static final int DIALOG_INVALIED_PATH = 4;
	/**
	 * Rebuilt by the path dialog's OK handler with the tags of entered folders that failed the
	 * availability check; the DIALOG_INVALIED_PATH message is built from this list.
	 */
	List<String> invalidPath = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setNavigationMode(8);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setLogo(R.drawable.icon_72);
		getSupportActionBar().setTitle("   "+getString(R.string.settings));

		addPreferencesFromResource(R.xml.settings);



		email  = findPreference("PREFERENCE_KEY_EMAIL");
		// The summary shows whatever account string the app-state service has stored; nothing is
		// fetched here.
		String account = ServiceContainer.getInstance().getAppStateService().getUserAccount(this);
		email.setSummary(account);

		usedStorage = findPreference("PREFERENCE_KEY_USED_STORAGE");
		String storage = ServiceContainer.getInstance().getAppStateService().getUserStorage(SettingsActivity.this);
		usedStorage.setSummary(storage);
		usedStorage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Returning false leaves the click open to the preference's default handling after
				// the invite action runs.
				ActionUtil.invinte(SettingsActivity.this);
				return false;
			}
		});

		changePassword = findPreference("PREFERENCE_KEY_CHAGE_PASSWORD");
		// The title is chosen once here, but the click handler checks the flag again, so a
		// password set elsewhere still routes the next click to ChangePwdActivity.
		if(!ServiceContainer.getInstance().getAppStateService().isSettPwd(SettingsActivity.this)){
			changePassword.setTitle(R.string.set_pwd);
		}

		changePassword.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				if(!ServiceContainer.getInstance().getAppStateService().isSettPwd(SettingsActivity.this)){
					Intent intent = new Intent(SettingsActivity.this,
							SetPwdActivity.class);
					startActivity(intent);

				}else{
					Intent intent = new Intent(SettingsActivity.this,
							ChangePwdActivity.class);
					startActivity(intent);

				}
				return false;
			}
		});


		logout = findPreference("PREFERENCE_KEY_LOGOUT");
		logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				showDialog(DIALOG_LOG_OUT);
				return false;
			}
		});

		backupPhoto = (SwitchPreference) findPreference("PREFERENCE_KEY_BACKUP_PHOTO");
		backupPhoto
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// The switch has not taken newValue yet, so the new photo value is passed
						// in explicitly while the file switch is read as it stands; returning true
						// lets the switch keep the change.
						turnWifiOption(backupFile.isChecked(), (Boolean) newValue);
						ServiceContainer.getInstance().getAppStateService()
							.setCameraUpload(SettingsActivity.this, (Boolean)newValue);
						return true;
					}
				});
		backupFile = (SwitchPreference) findPreference("PREFERENCE_KEY_BACKUP_IMPORTANCE");

		// The confirm flag is cleared on the first visit that finds it set, so this branch runs at
		// most once per stored true value.
		if (ServiceContainer.getInstance().getAppStateService().showSettingsConfirm(this)) {
			ServiceContainer.getInstance().getAppStateService()
					.setShowSettingsConfirm(this, false);
		}

		backupFile.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						ServiceContainer.getInstance().getAppStateService()
								.setImportantUpload(SettingsActivity.this, (Boolean)newValue);
						// Order matters: the stored flag is written first, then the Wi-Fi option
						// is recomputed, then the path entry follows the file switch.
						turnWifiOption((Boolean) newValue, backupPhoto.isChecked());
						backupPath.setEnabled((Boolean)newValue);
						return true;
					}
				});



		backupUseWifi = (CheckBoxPreference) findPreference("PREFERENCE_KEY_BACKUP_USE_WIFI");
		backupUseWifi
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Turning Wi-Fi-only off is not saved here; the confirm dialog's OK saves
						// false and Cancel re-checks the box. Turning it on is saved at once.
						if (!(Boolean) newValue) {
							showDialog(DIALOG_OPEN_BACKUP);
						} else {
							setWifiOnly((Boolean) newValue);
						}
						return true;
					}
				});

		// Initial checked states come from the app-state service after all listeners are attached.
		backupFile.setChecked(ServiceContainer.getInstance()
				.getAppStateService().isImportantUpload(this));
		backupPhoto.setChecked(ServiceContainer.getInstance()
				.getAppStateService().isCameraUpload(this));

		backupUseWifi.setChecked(ServiceContainer.getInstance()
				.getAppStateService().isUseWifiOnly(this));
		// The Wi-Fi option is usable only while at least one backup type is on, matching the rule
		// turnWifiOption applies on later changes.
		backupUseWifi.setEnabled(ServiceContainer.getInstance()
				.getAppStateService().isImportantUpload(this)
				|| ServiceContainer.getInstance().getAppStateService()
						.isCameraUpload(this));


		backupPath = findPreference("PREFERENCE_KEY_BACKUP_PATH");
		// The path entry is enabled only when file backup is on; the file switch listener keeps
		// this in sync.
		backupPath.setEnabled(ServiceContainer.getInstance()
				.getAppStateService().isImportantUpload(this));
		backupPath.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				showPathSettingDialog();
				return true;
			}

		});

		String backPath = ServiceContainer.getInstance().getAppStateService().getBackPath(SettingsActivity.this);
		backupPath.setSummary(backPath);


		feedback = findPreference("PREFERENCE_KEY_FEEDBACK");
		feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Apptentive.showMessageCenter(SettingsActivity.this);
				return true;
			}
		});

		version = findPreference("PREFERENCE_KEY_VERSION");

		// getVersionName falls back to "1.0" when the package lookup fails, so the summary always
		// has a version part.
		String versionNmae = getVersionName();
		version.setSummary(versionNmae + getString(R.string.settings_version_corp));

		service = findPreference("PREFERENCE_KEY_SERVICE");
		service.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				String url = "http://www.docs-service.example/tos/";
				// The default locale's language code is lowercased and searched for "zh", so any
				// language code containing it selects the zh page.
				String language = Locale.getDefault().getLanguage().toLowerCase();
				if(language.contains("zh")){
					url = "https://www.docs-service.example/tos-zh/";
				}
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
				return false;
			}
		});
		privacy = findPreference("PREFERENCE_KEY_PRIVACY");
		privacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				String url = "https://www.docs-service.example/privacy/";

				String language = Locale.getDefault().getLanguage().toLowerCase();

				if(language.contains("zh")){
					url = "https://www.docs-service.example/privacy-zh/";
				}

				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
				return false;
			}
		});
		// Missing extra counts as false, so a plain launch stops and locks sync.
		fromFirst = getIntent().getBooleanExtra("fromFirst", false);
		if(!fromFirst){
			ServiceContainer.getInstance().getFileSyncController(this).stopSync();
			ServiceContainer.getInstance().getFileSyncController(this).lock();
		}

		// The path preference is taken out of the BACKUP category after setup; the object is still
		// updated by the file switch listener and the path dialogs.
		PreferenceCategory backup = (PreferenceCategory)findPreference("BACKUP");
		backup.removePreference(backupPath);

	}


	@Override
	protected void onStart() {
		super.onStart();
		// The refresh runs on every start, so returning to the screen refetches storage data.
		getSettingsInfo();
		Apptentive.onStart(this);
	}

	/**
	 * Sends a settings request on a new thread through the shared HTTP handler; only the result
	 * callback does work, persisting the response and then updating the storage summary on the UI
	 * thread. The other callbacks are empty.
	 */
	private void getSettingsInfo() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				ServiceContainer.getInstance().getHttpHandler(new DefaultHttpConfig())
						.doRequest(new SettingsRequest(ServiceContainer.getInstance()
						.getAppStateService()
						.getServerName(SettingsActivity.this),
						new SettingsParameters(SettingsActivity.this)), new IHttpListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestResult(final HttpResult response) {
						((SettingInfo) response)
								.persistent(SettingsActivity.this);

						// The stored data is persisted even when the activity is finishing; only
						// the UI update is skipped then.
						if (!isFinishing()) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									usedStorage.setSummary(ServiceContainer
											.getInstance()
											.getAppStateService()
											.getUserStorage(SettingsActivity.this));
								}
							});
						}
					}

					@Override
					public void onRequestComplete() {
					}

					@Override
					public void onRequestError(Exception error) {
					}

					@Override
					public void onRequestCancelled() {
					}

					@Override
					public void onRequestGetControl(RequestControl control) {
					}

					@Override
					public void onRequestUpdateProgress(int proportion) {
					}

				});
			}
		});
		thread.start();
	}

	/**
	 * Enables Wi-Fi-only when either backup is on and saves that same value. Example: file on,
	 * photo switched off gives true, so the box stays enabled and true is stored; both off gives
	 * false, disables the box and stores false.
	 */
	private void turnWifiOption(boolean useFile, boolean usePhoto) {
		boolean isShouldEnable = (useFile || usePhoto);
		// A disabled box, meaning both backups were off, is given the new state, so turning a
		// backup on starts with Wi-Fi-only checked; an enabled box keeps its user-chosen check.
		if(!backupUseWifi.isEnabled()){
			backupUseWifi.setChecked(isShouldEnable);
		}
		backupUseWifi.setEnabled((isShouldEnable));

		setWifiOnly(isShouldEnable);
	}

	private void setWifiOnly(boolean isChecked) {
		ServiceContainer.getInstance().getAppStateService()
				.setUseWifiOnly(SettingsActivity.this, isChecked);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Apptentive.onStop(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_OPEN_BACKUP:
				AlertDialog.Builder builder = new AlertDialog
						.Builder(SettingsActivity.this);
				builder.setMessage(R.string.settings_backup_turnoff_wifi_message);
				builder.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only this button stores Wi-Fi-only as false after the user
								// unchecks the box.
								setWifiOnly(false);
							}
						});
				builder.setNegativeButton(R.string.Cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel restores the checkbox to checked; the stored value was
								// never changed, so it is still true.
								backupUseWifi.setChecked(true);
							}
						});
				builder.show();
				break;
			case DIALOG_LOG_OUT:
				AlertDialog.Builder logoutBuilder = new AlertDialog
						.Builder(SettingsActivity.this);
				logoutBuilder.setMessage(R.string.settings_logout_message);
				logoutBuilder.setTitle(R.string.settings_log_out);
				logoutBuilder.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								 logout();
							}
						});
				logoutBuilder.setNegativeButton(R.string.Cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				logoutBuilder.show();
				break;
			case DIALOG_INVALIED_PATH:
				AlertDialog.Builder backupPathBuilder = new AlertDialog
						.Builder(new ContextThemeWrapper(this, R.style.ErrorDialog));
				// The message lists tags, not paths. For two failed entries, Arrays.toString gives
				// a bracketed list such as "[x, y]".
				backupPathBuilder.setMessage(
						getText(R.string.error_message_invalid_path) + ": "
								+ Arrays.toString(invalidPath.toArray(new String[]{})));
				backupPathBuilder.setTitle(R.string.error_message_invalid_path);
				backupPathBuilder.setIcon(R.drawable.ic_dialog_alert);
				backupPathBuilder.setPositiveButton(R.string.Ignor,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				backupPathBuilder.setNegativeButton(R.string.Revise,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Revise reopens the path editor, which reloads fields from the
								// saved map, so rejected entries will not reappear.
								showPathSettingDialog();
							}
						});
				backupPathBuilder.show();
				break;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Only direct children of the inflated layout are scanned. Each EditText with a tag is filled
	 * from the stored path map using that tag as the key; a missing key yields null text.
	 */
	public void showPathSettingDialog(){

		final AlertDialog.Builder dialog = new AlertDialog
				.Builder(SettingsActivity.this);
		final LinearLayout layout = (LinearLayout)((LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.backup_path_view, null);
		dialog.setView(layout);
		dialog.setTitle(R.string.settings_backup_paths);
		dialog.setIcon(R.drawable.ic_menu_info_details);
		dialog.setInverseBackgroundForced(true);

		Map<String, String> map = ServiceContainer.getInstance().getAppStateService().getBackPathMap(this);

		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if(child instanceof EditText){
				if(child.getTag() != null){
					((EditText) child).setText(map.get(child.getTag()));
				}
			}

		}
		dialog.setPositiveButton(R.string.OK,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//handle the result
						invalidPath = new ArrayList<>();
						List<String> array = new ArrayList<>();
						for (int i = 0; i < layout.getChildCount(); i++) {
							View child = layout.getChildAt(i);
							if(child instanceof EditText){
								if(child.getTag() != null){
									// Blank fields are skipped entirely. Non-blank ones go to
									// invalidPath if the folder check fails, or are saved as
									// "tag:path" if it passes.
									if(!"".equals(((EditText) child).getText().toString().trim())){
										String folderPath = ((EditText) child).getText().toString().trim();
										boolean isFolder = FileUtil.checkFolderAvailability(new File(folderPath));
										if(!isFolder){
											invalidPath.add(child.getTag().toString());
										}else{
											array.add(child.getTag()+":"+folderPath);
										}
									}
								}
							}

						}

						// Arrays.toString gives "[a:/x, b:/y]", and stripping the first and last
						// character leaves "a:/x, b:/y"; an empty list gives "[]", which becomes
						// "".
						String backString = Arrays.toString(array.toArray(new String[]{}));
						if(!"".equals(backString)){
							backString = backString.substring(1, backString.length() - 1);
						}

						// The joined string is written both to the app-state service and to the
						// "surdoc" preferences under PREF_USE_BACK_PATH. commit() writes
						// synchronously on the UI thread.
						ServiceContainer.getInstance().getAppStateService().setBackPath(SettingsActivity.this, backString);
						getSharedPreferences("surdoc", MODE_PRIVATE).edit().putString("PREF_USE_BACK_PATH", backString).commit();
						backupPath.setSummary(backString);

						// Valid entries are already saved before the error dialog appears, so
						// ignoring it keeps a partial set.
						if(invalidPath.size()>0){
							showDialog(DIALOG_INVALIED_PATH);
						}
					}
				});

		dialog.setNegativeButton(R.string.Cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		dialog.setNeutralButton(R.string.Reset,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reset discards the edited fields and applies the service's default path
						// string.
						setDefaultPath();
					}
				});
		dialog.show();
	}
	
	/**
	 * Reads the default path string from the app-state service, stores it as the backup path and
	 * shows it as the summary.
	 */
	private void setDefaultPath() {
		String backString = ServiceContainer.getInstance().getAppStateService().getDefaultPath(this);
		ServiceContainer.getInstance().getAppStateService().setBackPath(this, backString);
		backupPath.setSummary(backString);
	}
	
	/**
	 * Reads versionName from this app's package info with no flags.
	 */
	private String getVersionName() {
		String versionName;
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					this.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			SurdocLog.e("SettingsActivity.getVersionName(): NameNotFoundException", e.getMessage());
			versionName = "1.0";
		}
		return versionName;
	}


	/**
	 * Steps run in this order: clear Apptentive state, delete the downloads folder, empty the
	 * local database, cancel the password notification, stop the monitor service, reset app state
	 * and controllers, then open login and finish.
	 */
	private void logout() {
		Apptentive.logout(this);
        // Each key is written in its own edit and commit; setting a string to null removes that
        // key from the file.
        final SharedPreferences sp = getSharedPreferences("APPTENTIVE", MODE_PRIVATE);
        sp.edit().putBoolean("messageCenterShouldShowIntroDialog", true).commit();
		sp.edit().putString("conversationToken", null).commit();
		sp.edit().putString("personId", null).commit();
		try {
			// The downloads folder is removed when there are several storages, or when there is
			// exactly one and it is not reported as eMMC. Errors are only printed, so logout
			// continues.
			File[] storages = Environment.getExternalStorageList(this);
			if(storages.length > 1){
				FileUtil.delAll(new File(Environment.getExternalStorageDirectory() + File.separator + "SurDocDownLoads"));
			}else if(storages.length == 1 && !Environment.isEmmcSupport(Arrays.asList(storages))){
				FileUtil.delAll(new File(Environment.getExternalStorageDirectory() + File.separator + "SurDocDownLoads"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// closeDB runs in finally, so the database is closed even when deleteAll throws.
		DMVDAO dao = new DMVDAO(this);
		try {
			dao.deleteAll();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			dao.closeDB();
		}

		NotificationUtil.cancelNotification(SettingsActivity.this, NotificationUtil.CHANGE_PWD_NOTIFICATION_ID);

		stopService(new Intent(this, FileMonitorService.class));

		ServiceContainer.getInstance().getAppStateService().reset(this);

		ServiceContainer.getInstance().getUploadFileController(this).clear();
		ServiceContainer.getInstance().getDMVController(this).clearPath();
		ServiceContainer.getInstance().getUploadFileController(this).clear();

		isLogout = true;
		// CLEAR_TOP with NEW_TASK starts the login action in a fresh task and clears activities
		// above any existing instance.
		Intent i = new Intent("surdoc.action.login");
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);

		((SurdocApplication)getApplication()).onTerminate();
		finish();
	}

	/**
	 * Asks ActivityManager for every running service and returns true on the first one whose class
	 * name equals className, or false if none match.
	 */
	private boolean serviceIsStart(String className) {
		ActivityManager activityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningServices = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		boolean serviceIsRun = false;
		for (int i = 0; i < runningServices.size(); i++) {
			if (className.equals(runningServices.get(i).service.getClassName())) {
				serviceIsRun = true;
				break;
			}
		}
		return serviceIsRun;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Unlock sync and report the settings change off the UI thread
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {

						// Unlock runs whether or not onCreate locked, so it also runs on screens
						// opened with fromFirst.
						ServiceContainer.getInstance().getFileSyncController(SettingsActivity.this).unlock();
						boolean settingsIsChanged = isChangedSettings();
						// isChangedSettings always returns true, so onSettingChange runs on every
						// exit that did not log out.
						if(settingsIsChanged && !isLogout){
							Log.d("12345", "12345_11");
							ServiceContainer.getInstance().getFileSyncController(SettingsActivity.this).onSettingChange();
						}
						if(isLogout){
							// After logout the shared service container is recycled instead of
							// notified of the change.
							ServiceContainer.getInstance().recycle();
						}
					}

					private boolean isChangedSettings() {
						return true;
					}
				});
				thread.setName("SettingsActivity onStop ");
				thread.start();
				// finish() does not wait for the worker, which keeps using this activity as its
				// context afterward.
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Mirrors the home handling for the back key; returning true consumes the event so the
		 // superclass does not also handle it.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 // Unlock sync and report the settings change off the UI thread
			 Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						
						ServiceContainer.getInstance().getFileSyncController(SettingsActivity.this).unlock();
						boolean settingsIsChanged = isChangedSettings();
						if(settingsIsChanged && !isLogout){
							Log.d("12345", "12345_11");
							ServiceContainer.getInstance().getFileSyncController(SettingsActivity.this).onSettingChange();
						}
						if(isLogout){
							ServiceContainer.getInstance().recycle();
						}
					}

					private boolean isChangedSettings() {
						return true;
					}
				});
				thread.setName("SettingsActivity onStop ");
				thread.start();
				finish();
				return true;
		 }
		return super.onKeyDown(keyCode, event);
	}

}
