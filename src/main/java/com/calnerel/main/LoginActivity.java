package com.calnerel.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.calnerel.entity.User;
import com.minyue.hulusiqu.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.net.volley.RequestCallback;
import app.net.volley.RequestHelper;

/**
 * Signs in (a new email registers) and finishes with RESULT_OK; a refusal is shown and the screen
 * stays.
 */
public class LoginActivity extends Activity {
	private EditText emailText;
	private EditText passwordText;
	private TextView messageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		emailText = findViewById(R.id.et_email);
		passwordText = findViewById(R.id.et_password);
		messageText = findViewById(R.id.tv_message);
		findViewById(R.id.btn_login).setOnClickListener(v -> login());
	}

	private void login() {
		Map<String, String> params = new HashMap<>();
		params.put("email", emailText.getText().toString().trim());
		params.put("password", passwordText.getText().toString());
		RequestHelper.postString(this, AppConfig.getInstance().server.getServerURL() + "login", "login", params, new RequestCallback(this) {
			@Override
			public void onResult(Object result) {
				try {
					User user = new User();
					user.setID(new JSONObject(result.toString()).getInt("id"));
					user.setEmail(params.get("email"));
					user.setPassword(params.get("password"));
					user.save();
					AppConfig.getInstance().user = user;
					setResult(RESULT_OK);
					finish();
				} catch (JSONException e) {
					messageText.setText(e.getMessage());
				}
			}

			@Override
			public void onError(VolleyError error) {
				String message = String.valueOf(error);
				if (error.networkResponse != null) {
					message = new String(error.networkResponse.data, StandardCharsets.UTF_8);
				}
				messageText.setText(message);
			}
		});
	}
}
