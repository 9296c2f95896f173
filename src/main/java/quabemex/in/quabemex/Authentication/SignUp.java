/*
 * Collects name, e-mail, mobile and password, checks the mobile and password lengths, and posts
 * all four as JSON from a background task to the sign-up address passed through Server.url. The
 * activity's fields carry the typed values into the task, so onClick sets them before starting it.
 * On the UI thread the reply's message is shown, and code 1 opens ConfirmOTPAndRegisterAccount
 * with the typed mobile, leaving this screen on the back stack.
 */
package quabemex.in.quabemex.Authentication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import quabemex.in.quabemex.R;
import quabemex.in.quabemex.Server;

/**
 * Sends name, e-mail, mobile and password for a new account, then opens the OTP confirmation.
 */
public class SignUp extends AppCompatActivity implements View.OnClickListener {
    EditText etName, etEmail, etMobile, etPassword;
    Button btSignUp;
    /**
     * Written in onClick and read in doInBackground on the worker thread; uMobile is also read
     * again in onPostExecute for the OTP screen.
     */
    String uName, uEmail, uMobile, uPwd, uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        etName = (EditText) findViewById(R.id.etNameSU);
        etEmail = (EditText) findViewById(R.id.etEmailSU);
        etMobile = (EditText) findViewById(R.id.etMobileSU);
        etPassword = (EditText) findViewById(R.id.etPasswordSU);
        btSignUp = (Button) findViewById(R.id.btSignUp);
        btSignUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        uName = etName.getText().toString();
        uEmail = etEmail.getText().toString();
        uMobile = etMobile.getText().toString();
        uPwd = etPassword.getText().toString();
        // The checks run in order, so only the first failure is shown: mobile "12345" gives the
        // mobile toast, while mobile "9876543210" with password "abc" (3 characters) gives the
        // password toast; name and e-mail are sent unchecked.
        if (uMobile.length() < 10) {
            Toast.makeText(getApplicationContext(), "Please Give Mobile Number", Toast.LENGTH_SHORT).show();
        } else if (uPwd.length() < 6) {
            Toast.makeText(getApplicationContext(), "Password Should be 6 Characters Long", Toast.LENGTH_SHORT).show();
        } else {
            uri = Server.url("https://api.example/signup");
            // Each click that passes the checks starts a new task, because an AsyncTask instance
            // runs only once.
            new signUpAsyncTask().execute(uri);
        }
    }

    /**
     * Posts the sign-up details; on code 1 it opens ConfirmOTPAndRegisterAccount for the mobile.
     */
    public class signUpAsyncTask extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pDial;

        @Override
        protected void onPreExecute() {
            // Not cancelable, so it stays up until onPostExecute dismisses it.
            pDial = new ProgressDialog(SignUp.this, R.style.MyTheme);
            pDial.setCancelable(false);
            pDial.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDial.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject serverResponse = null;
            // One client per request; the finally block shuts its connection manager down on every
            // path out of the try.
            HttpClient client = new DefaultHttpClient();
            try {
                HttpPost postSignUp = new HttpPost(params[0]);
                postSignUp.setHeader("Content-Type", "application/json");
                postSignUp.setHeader("Accept", "application/json");
                JSONObject paramsBuild = new JSONObject();
                paramsBuild.accumulate("name", uName);
                paramsBuild.accumulate("email", uEmail);
                paramsBuild.accumulate("mobile", uMobile);
                paramsBuild.accumulate("password", uPwd);
                StringEntity signUpEntity = new StringEntity(paramsBuild.toString(), "UTF-8");
                postSignUp.setEntity(signUpEntity);
                HttpResponse responsefromserer = client.execute(postSignUp);
                // Only status 200 is parsed; any other status returns null, which the UI turns
                // into the request_failed toast.
                if (responsefromserer.getStatusLine().getStatusCode() == 200) {
                    HttpEntity serverOpEntity = responsefromserer.getEntity();
                    String serverOP = EntityUtils.toString(serverOpEntity);
                    serverResponse = new JSONObject(serverOP);
                }
                return serverResponse;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }
            // Reached only after a caught exception, so the UI again sees null.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject serverResponse) {
            pDial.dismiss();
            // no response when the request failed: the user is told so
            if (serverResponse == null) {
                Toast.makeText(getApplicationContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // A missing "code" or "msg" throws JSONException, which is only printed, so
                // neither a toast nor the OTP screen appears.
                int responseCode = (int) serverResponse.get("code");
                String responsemsg = (String) serverResponse.get("msg");
                // The message is shown before the code is checked, so the user sees it for both
                // success and failure.
                Toast.makeText(getApplicationContext(), responsemsg, Toast.LENGTH_SHORT).show();
                if (responseCode == 1) {
                    Intent OTPscreen = new Intent(getApplicationContext(), ConfirmOTPAndRegisterAccount.class);
                    // The OTP screen receives the mobile as typed here, under the key "mobile".
                    OTPscreen.putExtra("mobile", uMobile);
                    startActivity(OTPscreen);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
