/*
 * Lets the user pick a timer value and returns it to the caller as the int extra "time" with
 * RESULT_OK. The presets are 10, 20, 30, 60 and 120, or a positive number typed into the field,
 * which is applied on back. The 60 and 120 options need a rewarded ad to be watched, unless a
 * "yes" flag is already stored through Helper or no rewarded ad is ready. Watching the ad stores
 * that flag, and the lock icons are hidden from these flags in onCreate. The screen also loads a
 * banner and preloads a rewarded ad.
 */
package com.calnerel.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calnerel.main.Admob.BannerAdManager;
import com.calnerel.main.Admob.RewardedAdManager;
import com.minyue.hulusiqu.R;

public class TimerStopActivity extends Activity implements View.OnClickListener {
    /**
     * Set to the launching Intent in onCreate and reused to carry the result back, so it is null
     * before onCreate.
     */
    Intent resultIntent = null;

    /**
     * Examples: "45" returns time 45; "0" closes without setting a result; "abc" or an empty field
     * shows a toast and keeps the screen open. super.onBackPressed is called because onBackPressed
     * itself is overridden to come here, and calling it would loop.
     */
    void applyCustomTime() {
        EditText et = findViewById(R.id.tv_custom);
        int no;
        try {
            no = Integer.parseInt(et.getText().toString());
        } catch (Exception e) {
            AdTimer.showToast(getString(R.string.invalid_no),this);
            return;
        }
        if(no>0) {
            resultIntent.putExtra("time", no);
            setResult(RESULT_OK, resultIntent);
        }
        super.onBackPressed();
    }

    /**
     * The extra overwrites any value already in the reused Intent.
     */
    void setTimerAndFinish(int time) {
        resultIntent.putExtra("time", time);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        applyCustomTime();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                applyCustomTime();
                break;
            case R.id.tv_timer_10: {
                setTimerAndFinish(10);
                break;
            }
            case R.id.tv_timer_20: {
                setTimerAndFinish(20);
                break;
            }
            case R.id.tv_timer_30: {
                setTimerAndFinish(30);
                setResult(RESULT_OK,resultIntent);

                break;
            }
            case R.id.ll_60:
                // Locked unless already unlocked or no rewarded ad is available
                if(new Helper(this).loadStringData("timer_60").equals("yes")||(!RewardedAdManager.Companion.getInstance().isAdAvailable())){
                    setTimerAndFinish(60);
                    // When the option was given because no ad was ready, a load is started here.
                    if(!RewardedAdManager.Companion.getInstance().isAdAvailable())RewardedAdManager.Companion.getInstance().loadAd();
                    break;
                }
                AdTimer.showConfirmDialog(getString(R.string.thisoptionneedtowatch), this, getString(R.string.alert_ok_button), new AdTimer.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // The timer is set and the flag is saved only when RewardedAdManager calls
                        // grantTimer back.
                        RewardedAdManager.Companion.getInstance().showAd(this::grantTimer,TimerStopActivity.this);
                    }

                    private void grantTimer(){
                        setTimerAndFinish(60);
                        // finish() does not stop this method, so the unlock flag is still saved
                        // after it.
                        new Helper(TimerStopActivity.this).saveStringData("timer_60","yes");
                    }
                });
                break;
            case R.id.ll_120:

                // Locked unless already unlocked or no rewarded ad is available
                if(new Helper(this).loadStringData("timer_120").equals("yes")||(!RewardedAdManager.Companion.getInstance().isAdAvailable())){
                    setTimerAndFinish(120);
                    if(!RewardedAdManager.Companion.getInstance().isAdAvailable())RewardedAdManager.Companion.getInstance().loadAd();
                    break;
                }

                AdTimer.showConfirmDialog(getString(R.string.thisoptionneedtowatch), this, getString(R.string.alert_ok_button), new AdTimer.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        RewardedAdManager.Companion.getInstance().showAd(this::grantTimer,TimerStopActivity.this);
                    }

                    private void grantTimer(){
                        setTimerAndFinish(120);
                        new Helper(TimerStopActivity.this).saveStringData("timer_120","yes");
                    }
                });


                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_stop);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_timer_10).setOnClickListener(this);
        findViewById(R.id.tv_timer_20).setOnClickListener(this);
        findViewById(R.id.tv_timer_30).setOnClickListener(this);
        findViewById(R.id.ll_60).setOnClickListener(this);
        findViewById(R.id.ll_120).setOnClickListener(this);
        // The lock icons reflect the stored flags only when the screen is created.
        if(new Helper(this).loadStringData("timer_60").equals("yes")){
            findViewById(R.id.iv_60lock).setVisibility(View.GONE);
        }
        if(new Helper(this).loadStringData("timer_120").equals("yes")){
            findViewById(R.id.iv_120lock).setVisibility(View.GONE);
        }
        resultIntent = getIntent();
        LinearLayout llAds = findViewById(R.id.llAds);
        View view_jiajia = findViewById(R.id.view_jiajia);
        new BannerAdManager(this,llAds).loadBanner(view_jiajia,false,0f);
        if(!RewardedAdManager.Companion.getInstance().isAdAvailable())RewardedAdManager.Companion.getInstance().loadAd();
    }
}
