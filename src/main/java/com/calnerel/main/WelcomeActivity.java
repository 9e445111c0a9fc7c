/*
 * Shows a first-run language picker. The start button reads the checked RadioButton's tag, sets
 * AppConfig.language and the app Locale, saves "curLang", shows a progress dialog and runs
 * LanguageLoader with this activity as its ResultCallback. English must first be confirmed in a
 * dialog. Both onSuccess and onError close the progress dialog and continue to PlayerActivity,
 * logging the choice and saving "curLocal".
 */
package com.calnerel.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.net.volley.ResultCallback;
import app.ui.net.LanguageLoader;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.minyue.hulusiqu.R;

import java.util.Locale;

public class WelcomeActivity extends Activity implements ResultCallback{
	private RadioGroup languageGroup;
	private Button startButton;
	AppConfig appState = AppConfig.getInstance();
	FirebaseAnalytics analytics;
	private String selectedLang;
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		languageGroup = this.findViewById(R.id.welcomeSelLanguage);
		startButton = this.findViewById(R.id.startBtn);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int checkId = languageGroup.getCheckedRadioButtonId();
				RadioButton rbtn = findViewById(checkId);
				// Tags are compared without regard to case against zh_CN, zh_TW and en; any other
				// tag does nothing.
				selectedLang = rbtn.getTag().toString();
				if(selectedLang.equalsIgnoreCase("zh_CN")){
					// The stored language code differs from the tag: zh_CN stores "", zh_TW stores
					// "zh_TR" and en stores "en". selectedLang is rewritten in the tag's canonical
					// case.
					appState.language = "";
					selectedLang = "zh_CN";
					setAppLocale(Locale.SIMPLIFIED_CHINESE);
					saveLanguageAndLoad();

				}else if(selectedLang.equalsIgnoreCase("zh_TW")){
					appState.language = "zh_TR";
					selectedLang = "zh_TW";
					setAppLocale(Locale.TRADITIONAL_CHINESE);
					saveLanguageAndLoad();
				}else if(selectedLang.equalsIgnoreCase("en")){

					AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
					if (ResUtil.getSdkVersion() > Build.VERSION_CODES.KITKAT_WATCH)
						builder = new AlertDialog.Builder(WelcomeActivity.this, R.style.AlertTheme);

					builder.setTitle(null);
					builder.setMessage(R.string.text_youarechoseEn);
					builder.setCancelable(true);
					// Cancel only closes the dialog and leaves the user on this screen.
					builder.setNegativeButton(R.string.text_button_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.setPositiveButton(R.string.text_button_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							appState.language = "en";
							selectedLang = "en";
							setAppLocale(Locale.ENGLISH);
							saveLanguageAndLoad();
						}
					});
					builder.create().show();
				}
			}
		});
	}

	/**
	 * The code is saved before loading, so the choice is kept even when the load fails.
	 */
	void saveLanguageAndLoad(){
		Helper helper = new Helper(this,this);
		helper.saveStringData("curLang",appState.language);
		showProgress("Loading...");
		new LanguageLoader(this, this).load();
	}

	@Override
	protected void onDestroy() {
		dismissProgress();
		super.onDestroy();

	}

	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onError(Object result) {
		dismissProgress();

		// A failed load is only shown as a toast; the flow still continues to the player.
		AdTimer.showToast(result.toString(),this);

		goToPlayer();
	}

	@Override
	public void onSuccess(Object result) {
		dismissProgress();
		goToPlayer();
	}

	/**
	 * "curLocal" holds the tag-form value (zh_CN, zh_TW or en), separate from the "curLang" code
	 * saved earlier. finish() removes this screen from the back stack.
	 */
	void goToPlayer(){
		Helper helper = new Helper(this,this);
		analytics = FirebaseAnalytics.getInstance(this);
		Bundle bundle = new Bundle();
		bundle.putString("YuYan", selectedLang);
		analytics.logEvent("Lang_Choice_2020", bundle);
		helper.saveStringData("curLocal",selectedLang);
		startActivity(new Intent(WelcomeActivity.this, PlayerActivity.class));
		finish();
	}
	public void showProgress(String message) {
		// Created once and reused. It cannot be cancelled, so it stays until one of the loader
		// callbacks or onDestroy dismisses it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this,R.style.ProgressDialogTheme);
		}
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		progressDialog.show();

	}

	/**
	 * Changes this activity's Resources configuration in place. Only strings looked up after this
	 * call use the new locale; views already inflated keep their text.
	 */
	public void setAppLocale(Locale locale){
		Resources resources = getResources(); // 获得res资源对象
		Configuration config = resources.getConfiguration(); // 获得设置对象
		DisplayMetrics dm = resources.getDisplayMetrics(); // 获得屏幕参数：主要是分辨率，像素等。

		config.locale = locale;

		resources.updateConfiguration(config, dm);
	}


}
