/*
 * Asks for a user code, sends it through getUserUrls, and when the server accepts it stores the
 * code in UserData and opens MainActivity. The views, the API proxy and the submit listener are
 * all set up in onResume, so each resume rebuilds them, while the Retrofit object comes shared
 * from RetrofitInstance. Codes shorter than eight characters are rejected on the device without a
 * request, and every failure shows a message on this screen.
 */
package com.torlatix.epig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UserCodeActivity extends Activity {

    private EditText mUserCode;
    private Button mButton;
    private TextView mErrorMessage;

    UserData mUserData;
    public API api;
    Retrofit retrofit;

    public static final String TAG = "UserCodeActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_code);

    }

    @Override
    public void onResume() {
        super.onResume();

        mUserData = UserData.getInstance(getApplicationContext());
        // getRetrofitInstance builds its Retrofit once and then returns the same one, so only the
        // API proxy is new on each resume.
        retrofit = RetrofitInstance.getRetrofitInstance();
        api = retrofit.create(API.class);

        mUserCode = findViewById(R.id.et_enter_user_code);
        mErrorMessage = findViewById(R.id.user_code_error_message);
        mButton = findViewById(R.id.btn_submit_user_code);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorMessage.setVisibility(View.GONE);
                final String enteredUserCode = mUserCode.getText().toString();
                // Length counts the raw text, spaces included; a seven-character entry shows
                // user_code_length and sends nothing.
                if(enteredUserCode.length() >= 8) {
                    sendEnteredUserCode(enteredUserCode);
                } else {
                    mErrorMessage.setVisibility(View.VISIBLE);
                    mErrorMessage.setText(R.string.user_code_length);
                }
            }
        });
    }

    private void sendEnteredUserCode(final String i_strEnteredUserCode) {
        // enqueue runs the request in the background, and Retrofit on Android delivers these
        // callbacks on the main thread, so they can update views directly.
        api.getUserUrls(i_strEnteredUserCode).enqueue(new Callback<UserUrls>() {
            @Override
            public void onResponse(Call<UserUrls> call, Response<UserUrls> response) {
                // 404 counts as not found. A success, or 403 for a known code that is not active
                // (MainActivity then shows why), stores the code and continues; any other status
                // shows that the data could not be loaded. The response body is never read.
                if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                    mErrorMessage.setVisibility(View.VISIBLE);
                    mErrorMessage.setText(R.string.user_code_not_found);
                } else if (!response.isSuccessful() && response.code() != HttpURLConnection.HTTP_FORBIDDEN) {
                    mErrorMessage.setVisibility(View.VISIBLE);
                    mErrorMessage.setText(R.string.faulty_json_data);
                } else {
                    // The code is stored before MainActivity starts, and finish removes this
                    // screen so pressing back does not return to it.
                    mUserData.setUserCode(i_strEnteredUserCode);
                    Intent goToMainActivity = new Intent(UserCodeActivity.this, MainActivity.class);
                    startActivity(goToMainActivity);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<UserUrls> call, Throwable t) {
                // The user can press submit again.
                Log.i(TAG, "onFailure called.");
                mErrorMessage.setVisibility(View.VISIBLE);
                mErrorMessage.setText(R.string.faulty_json_data);
            }
        });
    }

}
