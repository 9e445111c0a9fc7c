/*
 * Turns a PermissionType into one Android permission, a request code and the dialog texts, then
 * checks that permission straight from the constructor, so building the helper starts the whole
 * flow. If the permission is already held, or the device runs below API 23, onGranted is called at
 * once. Otherwise the permission is requested, or for WRITE_SETTINGS the system write-settings
 * screen is opened. The hosting Activity has to pass its onRequestPermissionsResult on to this
 * object, which then calls onGranted, shows a rationale dialog, or shows a dialog that leads to
 * the app's settings page; both dialogs set AppConfig.permissionBlocked.
 */
package com.calnerel.main;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calnerel.entity.PermissionType;
import com.minyue.hulusiqu.R;

public class PermissionHelper{

	private String permission;
	private String deniedTitle;
	private String deniedMessage;
	private String rationaleMessage;
	private int requestCode;
	private Activity activity;
	private PermissionCallback callback;

	//Callback for the permission request result
	public interface PermissionCallback{
		void onGranted();
		void onDenied();
	}

	/**
	 * Same as the constructor, including the immediate check, so the callback can fire before this
	 * returns.
	 */
	public static PermissionHelper create(PermissionType permission, Activity activity, PermissionCallback callback) {
		return new PermissionHelper(permission, activity, callback);
	}


	/**
	 * Each listed type sets all five text and code fields. READ_CONTACTS and
	 * READ_CONTACTS_AUTOFILLIN share request code 203 and differ only in the rationale text.
	 */
	public PermissionHelper(PermissionType perms, Activity activity, PermissionCallback callback) {
		if (perms == PermissionType.LOCATION) {
			permission = Manifest.permission.ACCESS_FINE_LOCATION;
			requestCode = 200;
			rationaleMessage = "Without this permission the app is unable to find your location.Are you sure you want to deny this permission?";
			deniedTitle = "Unable to locate your position";
			deniedMessage = "You have denied the permission for location access. Please go to app settings and allow permission";
		} else if (perms == PermissionType.SMS) {
			permission = Manifest.permission.SEND_SMS;
			requestCode = 202;
			rationaleMessage = "Without this permission the app is unable to send message.Are you sure you want to deny this permission?";
			deniedTitle = "Unable to send message";
			deniedMessage = "You have denied the permission for sms.. Please go to app settings and allow permission";
		} else if (perms == PermissionType.READ_CONTACTS) {
			permission = Manifest.permission.READ_CONTACTS;
			requestCode = 203;
			rationaleMessage = activity.getString(R.string.accesscontactpermission);
			deniedTitle = activity.getString(R.string.unableaccesscontact);
			deniedMessage = activity.getString(R.string.deniedaccesscontact);
		}else if (perms == PermissionType.READ_CONTACTS_AUTOFILLIN) {
			permission = Manifest.permission.READ_CONTACTS;
			requestCode = 203;
			rationaleMessage = activity.getString(R.string.accesscontactpermissionAutoFillIn);
			deniedTitle = activity.getString(R.string.unableaccesscontact);
			deniedMessage = activity.getString(R.string.deniedaccesscontact);
		}else if (perms == PermissionType.CAMERA) {
			permission = Manifest.permission.CAMERA;
			requestCode = 204;
			rationaleMessage = "Without this permission the app is unable to scan table No. Are you sure you want to deny this permission?";
			deniedTitle = "Unable to use the camera";
			deniedMessage = "You have denied the permission for scan table No. Please go to app settings and allow Camera permission";
		}else if (perms == PermissionType.WRITE_EXTERNAL_STORAGE) {
			permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			requestCode = 205;
			rationaleMessage = ResUtil.getString(R.string.sdcardpermission, activity);
			deniedTitle = ResUtil.getString(R.string.unablereadsdcard, activity);
			deniedMessage = ResUtil.getString(R.string.deniedsdcard, activity);
		}else if (perms == PermissionType.WRITE_SETTINGS) {
			permission = Manifest.permission.WRITE_SETTINGS;
			requestCode = 206;
			rationaleMessage = activity.getString(R.string.writesettingspermission);
			deniedTitle = activity.getString(R.string.unablewritesettings);
			deniedMessage = activity.getString(R.string.deniedsettings);
		}else if (perms == PermissionType.WRITE_CONTACTS) {
			permission = Manifest.permission.WRITE_CONTACTS;
			requestCode = 207;
			rationaleMessage = activity.getString(R.string.accesscontactpermission);
			deniedTitle = activity.getString(R.string.unableaccesscontact);
			deniedMessage = activity.getString(R.string.deniedwritecontact);
		}
		
		this.activity = activity;
		this.callback = callback;
		// Runs last because it reads permission, activity and callback. A granted permission calls
		// onGranted synchronously, before the caller has received this instance.
		checkPermission();
	}

	private void checkPermission() {
		//Check if smartphone version is above M or not
		boolean ver_check = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
		if (ver_check) {
			int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
			// Writing settings is allowed in the system settings, not by a runtime request.
			if (permission.equals(Manifest.permission.WRITE_SETTINGS)) {
				permissionCheck = Settings.System.canWrite(activity) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
			}
			boolean permissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);

			// On API 23+ the permission is always requested directly
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				permissionRationale = true;
			}

			// Not granted: with the rationale flag forced true above, the permission is requested
			// here.
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				if (permissionRationale) {
					requestPermission();
				} else {

					Helper helperSettings = new Helper(activity, activity.getBaseContext());
					String requested = helperSettings.loadStringData(permission);
					if(requested.equals("")){
						helperSettings.saveStringData(permission, "requested");
						requestPermission();
					}else {
						showSettingsDialog();
					}

				}

			} else {
				if (callback != null) {
					callback.onGranted();
				}
			}
		} else {
			if (callback != null) {
				callback.onGranted();
			}
		}
	}

	/**
	 * Opens this package's application details page, where the user can switch the permission on
	 * by hand.
	 */
	private void openAppSettings() {
		//We need to redirect the user to the settings activity
		Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + activity.getPackageName()));
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(i);

	}

	/**
	 * Shown when the system will no longer prompt. Go to settings opens the app page and Cancel
	 * only closes, so neither onGranted nor onDenied is called from this dialog.
	 */
	private void showSettingsDialog() {
		AppConfig.getInstance().permissionBlocked = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The builder from the line above is replaced by one using AlertTheme when the SDK is
		// above 20.
		if (ResUtil.getSdkVersion() > Build.VERSION_CODES.KITKAT_WATCH)
			builder = new AlertDialog.Builder(activity, R.style.AlertTheme);
		builder.setTitle(deniedTitle);
		builder.setMessage(deniedMessage);
		builder.setPositiveButton(activity.getString(R.string.GoToSettings), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				openAppSettings();
			}
		});
		builder.setNegativeButton(activity.getString(R.string.text_button_cancel), null);
		builder.show();


	}

	/**
	 * WRITE_SETTINGS cannot go through requestPermissions, so the manage-write-settings screen is
	 * opened instead. That path never reaches onRequestPermissionsResult, so this class gives no
	 * callback for it.
	 */
	private void requestPermission() {
		if (permission.equals(Manifest.permission.WRITE_SETTINGS)) {
			activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
			return;
		}
		ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
	}

	/**
	 * Results with another request code are ignored, as is an empty grantResults. Only
	 * grantResults[0] is read because a single permission is requested.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		if (requestCode == this.requestCode) {
			if (grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (callback != null) {
						callback.onGranted();

					}
				} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
					// After a plain denial the platform returns true here; once the user has
					// chosen not to be asked again it returns false, which leads to the settings
					// dialog instead.
					boolean permissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission); //Check if user denied permission first time or not
					if (permissionRationale) {
						AppConfig.getInstance().permissionBlocked = true;
						AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.FullScreenAlert);
						builder.setTitle(ResUtil.getString(R.string.PermssionDenied, activity));
						builder.setMessage(rationaleMessage);
						builder.setPositiveButton(ResUtil.getString(R.string.ImSure, activity), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (callback != null) {
									// onDenied is reached only when the user confirms the denial
									// in this dialog.
									callback.onDenied();
								}
							}
						});
						builder.setNegativeButton(ResUtil.getString(R.string.Retry, activity), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Retry requests again, so the answer comes back into this method
								// once more.
								requestPermission();
							}
						});
						builder.show();

					} else {
						showSettingsDialog();
					}
				}
			}
		}
	}


}
