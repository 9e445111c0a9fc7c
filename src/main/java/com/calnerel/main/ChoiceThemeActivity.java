package com.calnerel.main;

import android.app.Activity;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.calnerel.entity.ThemeEntity;
import com.calnerel.main.Admob.NativeAdLoader;
import com.calnerel.main.Admob.NativeAdsLoadedListener;
import com.minyue.hulusiqu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.net.volley.RequestCallback;
import app.net.volley.RequestHelper;
import app.ui.theme.ThemeAdapter;

/**
 * Lists the server's themes, with a native ad after every fourth when ads have loaded. The pick
 * goes back as the "data" extra.
 */
public class ChoiceThemeActivity extends Activity implements NativeAdsLoadedListener {
	private final List<ThemeEntity> themes = new ArrayList<>();
	private ThemeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_theme);
		RecyclerView list = findViewById(R.id.rv_themes);
		list.setLayoutManager(new LinearLayoutManager(this));
		adapter = new ThemeAdapter(this);
		list.setAdapter(adapter);
		RequestHelper.getString(this, AppConfig.getInstance().server.getServerURL() + "themes.json", "themes", new RequestCallback(this) {
			@Override
			public void onResult(Object result) {
				try {
					JSONArray array = new JSONArray(result.toString());
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						ThemeEntity theme = new ThemeEntity();
						theme.name = json.getString("name");
						theme.theme = json.getString("theme");
						theme.images = json.getString("images");
						themes.add(theme);
					}
				} catch (JSONException e) {
					AdTimer.showToast(e.getMessage(), ChoiceThemeActivity.this);
				}
				showItems();
			}

			@Override
			public void onError(VolleyError error) {
				AdTimer.showToast(String.valueOf(error), ChoiceThemeActivity.this);
			}
		});
		new NativeAdLoader(this, this).loadAds();
	}

	@Override
	public void onAdsLoaded() {
		showItems();
	}

	private void showItems() {
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < themes.size(); i++) {
			items.add(themes.get(i));
			if ((i + 1) % 4 == 0 && !NativeAdLoader.Companion.getNativeAds().isEmpty()) {
				items.add(NativeAdLoader.Companion.getRandomNativeAd());
			}
		}
		adapter.setItems(items);
	}
}
