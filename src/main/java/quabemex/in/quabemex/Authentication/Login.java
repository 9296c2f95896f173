/*
 * Reads a mobile number and password, checks only the mobile length, and posts both as JSON from a
 * background task to the login address passed through Server.url. The task hands its parsed reply,
 * or null on any failure, to the UI thread. On code 1 the UI thread saves the returned user and
 * the logged-in flag through UserLocalStore, opens SelectCar and closes this screen. The typed
 * values reach the task through the activity's fields, so onClick sets them before execute. The
 * other buttons open SignUp, ForgetPassword, or a social sign-in that passes the name and e-mail
 * on to GetUserNumber.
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
import quabemex.in.quabemex.SelectCarActivityHelper.SelectCar;
import quabemex.in.quabemex.Server;
import signin.SocialSignIn;

/**
 * Logs in with mobile and password; also leads to SignUp, ForgetPassword and the social sign-up
 * (GetUserNumber).
 */
public class Login extends AppCompatActivity implements View.OnClickListener {
    EditText etMobile, etPassword;
    Button btLogin, btSignUp, btForgetPassword, btSocial;
    /**
     * onClick writes uMobile and uPwd before the task starts, and doInBackground reads them on its
     * worker thread; after a successful login uMobile holds the server's mobile instead of the
     * typed one.
     */
    String uMobile, uPwd, uri;
    /**
     * Filled from the reply's "user" object only when the code is 1, then packed into the User
     * that is stored.
     */
    String uName, uID, uEmail, uRD, uAddress, uPassword;
    /**
     * Created in onCreate and used only in onPostExecute, which runs on the UI thread after the
     * request.
     */
    UserLocalStore userLocalStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userLocalStore = new UserLocalStore(this);
        etMobile = (EditText) findViewById(R.id.etMobileLogin);
        etPassword = (EditText) findViewById(R.id.etPasswordLogin);
        btLogin = (Button) findViewById(R.id.btLogin);
        btSignUp = (Button) findViewById(R.id.btSignUpLogin);
        btForgetPassword = (Button) findViewById(R.id.btForgetPasswordLogin);
        btSocial = (Button) findViewById(R.id.btSocialLogin);
        btLogin.setOnClickListener(this);
        btSignUp.setOnClickListener(this);
        btForgetPassword.setOnClickListener(this);
        btSocial.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btLogin:
                uMobile = etMobile.getText().toString();
                uPwd = etPassword.getText().toString();
                // Only the length is checked, not the content: "98765" (5 characters) shows the
                // toast and sends nothing, while any 10 or more characters go on to the request.
                if (uMobile.length() < 10) {
                    Toast.makeText(getApplicationContext(), "Please Give Mobile Number", Toast.LENGTH_SHORT).show();
                } else {
                    uri = Server.url("https://api.example/login");
                    // A fresh task on each click, because an AsyncTask instance can be executed
                    // only once.
                    new loginAsyncTask().execute(uri);
                }
                break;
            case R.id.btSignUpLogin:
                startActivity(new Intent(Login.this, SignUp.class));
                break;
            case R.id.btForgetPasswordLogin:
                startActivity(new Intent(Login.this, ForgetPassword.class));
                break;
            case R.id.btSocialLogin:
                // When the callback reports a sign-in, the name and e-mail go to GetUserNumber
                // under the keys "NameFB" and "EmailFB".
                SocialSignIn.signIn(this, new SocialSignIn.Callback() {
                    @Override
                    public void onSignedIn(String name, String email) {
                        Intent getNumber = new Intent(Login.this, GetUserNumber.class);
                        getNumber.putExtra("NameFB", name);
                        getNumber.putExtra("EmailFB", email);
                        startActivity(getNumber);
                    }
                });
                break;
        }
    }

    /**
     * Posts mobile and password; on code 1 it stores the returned user and opens SelectCar.
     */
    public class loginAsyncTask extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pDial;

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the request and not cancelable, so the user cannot
            // interact until onPostExecute dismisses it.
            pDial = new ProgressDialog(Login.this, R.style.MyTheme);
            pDial.setCancelable(false);
            pDial.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDial.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject serverResponse = null;
            // A new client for each request; the finally block shuts its connection manager down
            // whether the try returns or throws.
            HttpClient client = new DefaultHttpClient();
            try {
                HttpPost postLogin = new HttpPost(params[0]);
                postLogin.setHeader("Content-Type", "application/json");
                postLogin.setHeader("Accept", "application/json");
                JSONObject paramsBuild = new JSONObject();
                // For example the body becomes {"mobile":"9876543210","password":"secret1"}.
                paramsBuild.accumulate("mobile", uMobile);
                paramsBuild.accumulate("password", uPwd);
                StringEntity loginEntity = new StringEntity(paramsBuild.toString(), "UTF-8");
                postLogin.setEntity(loginEntity);
                HttpResponse responsefromserer = client.execute(postLogin);
                // Only status 200 is parsed; any other status leaves serverResponse null, which
                // the UI shows as the request_failed message.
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
            // Reached only after one of the caught exceptions, such as an unreachable server or a
            // reply that is not JSON.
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
                // Both "code" and "msg" must be present; a missing key throws JSONException, which
                // is only printed, and the screen stays as it is.
                int responseCode = (int) serverResponse.get("code");
                String responsemsg = (String) serverResponse.get("msg");
                // Code 1 means success; any other code just shows the server's message and leaves
                // the user on this screen.
                if (responseCode == 1) {
                    JSONObject UserData = serverResponse.getJSONObject("user");
                    uName = UserData.get("name").toString();
                    uID = UserData.get("id").toString();
                    uEmail = UserData.get("email").toString();
                    uMobile = UserData.get("mobile").toString();
                    uRD = UserData.get("remember_digest").toString();
                    uAddress = UserData.get("address").toString();
                    // The stored password is the fixed value "a", not the typed password.
                    uPassword = "a";
                    User loggedInUser = new User(uName, uMobile, uPassword, uAddress, uEmail, uRD, uID);
                    userLocalStore.storeUserData(loggedInUser);
                    // The flag is written after the user data, in a separate commit.
                    userLocalStore.setUSerLoggedin(true);
                    Toast.makeText(getApplicationContext(), responsemsg, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getApplicationContext(), SelectCar.class));
                    // Finishing removes Login from the back stack, so Back from SelectCar does not
                    // return here.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), responsemsg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
