/*
 * Tests PermissionHelper, which checks the permission behind a PermissionType on an activity and
 * reports to a callback. The callback appends granted or denied to results, so tests read both the
 * count and the order of outcomes. Held permissions report at once. A missing one is requested
 * with its own request code and reported once onRequestPermissionsResult arrives. Write settings
 * opens the system settings screen, and a denial shows a dialog that either asks again or leads to
 * the app settings.
 */
package com.calnerel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.calnerel.entity.PermissionType;
import com.minyue.hulusiqu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
	private Activity activity;
	/**
	 * Starts empty for each test, since JUnit builds a new test instance per test method.
	 */
	private final List<String> results = new ArrayList<>();
	private final PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
		@Override
		public void onGranted() {
			results.add("granted");
		}

		@Override
		public void onDenied() {
			results.add("denied");
		}
	};

	@Before
	public void setUp() {
		// A plain Activity is enough to host the helper.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void everyTypeIsGrantedAtOnceWhenHeld() {
		// Seven permissions are granted, and the check expects eight granted results, one for each
		// create call in the loop.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS,
				Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_SETTINGS, Manifest.permission.WRITE_CONTACTS);
		for (PermissionType type : PermissionType.values()) {
			PermissionHelper.create(type, activity, callback);
		}
		assertEquals(8, results.size());
		assertTrue(results.stream().allMatch("granted"::equals));
	}

	@Test
	public void aMissingPermissionIsAskedForAndAGrantReported() {
		PermissionHelper helper = PermissionHelper.create(PermissionType.WRITE_EXTERNAL_STORAGE, activity, callback);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Storage uses request code 205, and nothing is reported until the result arrives.
		assertEquals(205, request.requestCode);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		assertTrue(results.isEmpty());
		helper.onRequestPermissionsResult(205, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals("granted", results.get(0));
	}

	@Test
	public void writingSettingsIsAllowedInTheSystemSettingsAndThenGranted() {
		AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
		// With the mode at DEFAULT the helper opens the manage-write-settings screen and reports
		// nothing; after ALLOWED, a new helper reports granted.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_DEFAULT);
		PermissionHelper.create(PermissionType.WRITE_SETTINGS, activity, callback);
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(results.isEmpty());
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
		PermissionHelper.create(PermissionType.WRITE_SETTINGS, activity, callback);
		assertEquals("granted", results.get(0));
	}

	/**
	 * The camera's rationale answer picks the dialog: true gives the ask-again dialog, false the
	 * one leading to settings. The denial is fed back under request code 204.
	 */
	private AlertDialog deny(boolean rationale) {
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, rationale);
		PermissionHelper helper = PermissionHelper.create(PermissionType.CAMERA, activity, callback);
		helper.onRequestPermissionsResult(204, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void aDenialAsksAgainWithTheRationaleAndIAmSureReportsIt() {
		AlertDialog dialog = deny(true);
		assertTrue(dialog.isShowing());
		// The negative button requests the camera again with code 204; the positive button, shown
		// with the rationale, reports denied and sets permissionBlocked in the shared config.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(204, shadowOf(activity).getLastRequestedPermission().requestCode);
		deny(true).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("denied", results.get(0));
		assertTrue(AppConfig.getInstance().permissionBlocked);
	}

	@Test
	public void aPermanentDenialLeadsToTheAppSettings() {
		AlertDialog dialog = deny(false);
		// Without the rationale, the positive button is labelled GoToSettings and opens the app
		// details screen without reporting to the callback.
		assertEquals(activity.getString(R.string.GoToSettings), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(results.isEmpty());
	}
}
