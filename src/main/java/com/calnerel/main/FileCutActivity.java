package com.calnerel.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.calnerel.entity.CountKeys;
import com.calnerel.entity.PermissionType;
import com.calnerel.entity.REMusicInfo;
import com.calnerel.service.PlayerController;
import com.minyue.hulusiqu.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Cuts the part of the current song between the chosen start and end seconds into a ringtone
 * file, sets it as the phone's ringtone and finishes with RESULT_OK and "isPlaying".
 */
public class FileCutActivity extends Activity {
	private REMusicInfo musicInfo;
	private EditText startText;
	private EditText endText;
	private PermissionHelper permission;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_cut);
		musicInfo = getIntent().getParcelableExtra("musicInfo");
		((TextView) findViewById(R.id.tv_music_name)).setText(musicInfo.getMusicName());
		startText = findViewById(R.id.et_start);
		endText = findViewById(R.id.et_end);
		findViewById(R.id.btn_save).setOnClickListener(v -> save());
	}

	private void save() {
		int start;
		int end;
		try {
			start = Integer.parseInt(startText.getText().toString());
			end = Integer.parseInt(endText.getText().toString());
		} catch (NumberFormatException e) {
			AdTimer.showToast(getString(R.string.invalid_no), this);
			return;
		}
		int duration = PlayerController.getInstance().getDuration();
		if (start < 0 || end <= start || end * 1000L > duration) {
			AdTimer.showToast(getString(R.string.invalid_no), this);
			return;
		}
		permission = PermissionHelper.create(PermissionType.WRITE_SETTINGS, this, new PermissionHelper.PermissionCallback() {
			@Override
			public void onGranted() {
				saveRingtone(start, end, duration);
			}

			@Override
			public void onDenied() {
			}
		});
	}

	private void saveRingtone(int start, int end, int duration) {
		try {
			byte[] song = Files.readAllBytes(new File(musicInfo.getMusicPath()).toPath());
			int from = (int) (song.length * (start * 1000L) / duration);
			int to = (int) (song.length * (end * 1000L) / duration);
			File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
			folder.mkdirs();
			File ringtone = new File(folder, musicInfo.getMusicName() + "_" + start + "_" + end + ".mp3");
			Files.write(ringtone.toPath(), Arrays.copyOfRange(song, from, to));

			ContentValues values = new ContentValues();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
			} else {
				values.put(MediaStore.MediaColumns.DATA, ringtone.getPath());
			}
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, ringtone.getName());
			values.put(MediaStore.MediaColumns.TITLE, ringtone.getName());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			Settings.System.putString(getContentResolver(), Settings.System.RINGTONE, String.valueOf(uri));
		} catch (IOException e) {
			AdTimer.showToast(e.getMessage(), this);
			return;
		}
		Helper helper = new Helper(this);
		helper.saveIntData(CountKeys.RINGTONE_COUNT, helper.loadIntData(CountKeys.RINGTONE_COUNT) + 1);
		Intent result = new Intent();
		result.putExtra("isPlaying", getIntent().getBooleanExtra("isPlaying", false));
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (permission != null) {
			permission.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
