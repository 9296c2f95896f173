/*
 * Starts password recovery: it takes a mobile number, asks the server to send a one-time code to
 * it, and on success opens ConfirmOTPAndResetPassword with that number as the "mobile" extra.
 * requestOTPAsync shows a blocking spinner, POSTs the number as JSON on a worker thread and
 * returns null on any failure. A second button sends the user to SignUp instead.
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

public class ForgetPassword extends AppCompatActivity implements View.OnClickListener {
    Button btReqOTPfp,btSignUPFP;
    EditText etMobileforOTP;
    /**
     * uMobile is set in onClick just before the request and later forwarded to the reset screen.
     */
    String uMobile,uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        btReqOTPfp=(Button)findViewById(R.id.btrequestOTPfp);
        btSignUPFP=(Button)findViewById(R.id.btSignUPFP);
        etMobileforOTP=(EditText)findViewById(R.id.etUserIDfp);
        btReqOTPfp.setOnClickListener(this);
        btSignUPFP.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btrequestOTPfp:
                // Input shorter than 10 characters is rejected; "98765" shows the toast, and 10 or
                // more characters are accepted with no upper limit or digit check.
                if (etMobileforOTP.getText().toString().length()<10){
                    Toast.makeText(getApplicationContext(),"Please Give Mobile Number",Toast.LENGTH_SHORT).show();
                }else {
                    uMobile = etMobileforOTP.getText().toString();
                    uri = Server.url("https://api.example/mobile");
                    // doInBackground builds the body from the uMobile field assigned on the line
                    // above.
                    new requestOTPAsync().execute(uri, uMobile);
                }
                break;

            case R.id.btSignUPFP:
                // setFlags replaces any flags on the intent with CLEAR_TOP, so an existing SignUp
                // in the task is brought forward with the activities above it closed.
                startActivity(new Intent(ForgetPassword.this,SignUp.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;

        }
    }
    public class requestOTPAsync extends AsyncTask<String,Void,JSONObject>{
        ProgressDialog pDial;
        @Override
        protected void onPreExecute() {
            pDial = new ProgressDialog(ForgetPassword.this,R.style.MyTheme);
            // Non-cancelable, so the screen is blocked until the reply is handled.
            pDial.setCancelable(false);
            pDial.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDial.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject responseSererForOTP=null;
            HttpClient client = new DefaultHttpClient();
            try {
                HttpPost post = new HttpPost(params[0]);
                post.setHeader("Content-Type", "application/json");
                post.setHeader("Accept", "application/json");
                JSONObject paramsBuild = new JSONObject();
                // Reads uMobile from the worker thread; it was written on the UI thread before
                // execute.
                paramsBuild.accumulate("mobile",uMobile);
                String paramsRaw=paramsBuild.toString();
                StringEntity se = new StringEntity(paramsRaw, "UTF-8");
                post.setEntity(se);
                HttpResponse responsefromserer = client.execute(post);
                // Only a 200 reply is parsed; other statuses return null.
                if (responsefromserer.getStatusLine().getStatusCode() == 200) {
                    HttpEntity serverOpEntity = responsefromserer.getEntity();
                    String serverOP = EntityUtils.toString(serverOpEntity);
                    responseSererForOTP = new JSONObject(serverOP);
                }
                return responseSererForOTP;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The client is shut down on every path, including after exceptions.
                client.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject serverResponse) {
            // Dismissed before branching so the spinner always closes.
            pDial.dismiss();
            // no response when the request failed: the user is told so
            if (serverResponse == null) {
                Toast.makeText(getApplicationContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // A reply without "code" or "msg" throws JSONException, which is caught and
                // printed, leaving the user on this screen.
                int responseCode=(int)serverResponse.get("code");
                String responsemsg=(String) serverResponse.get("msg");
                if (responseCode==1){
                    Toast.makeText(getApplicationContext(),responsemsg,Toast.LENGTH_SHORT).show();
                    Intent OTPscreen = new Intent(getApplicationContext(),ConfirmOTPAndResetPassword.class);
                    // ConfirmOTPAndResetPassword reads this extra in onCreate and sends it with
                    // the new password.
                    OTPscreen.putExtra("mobile",uMobile);
                    startActivity(OTPscreen);
                    // Finishing here means Back from the code screen does not return to number
                    // entry.
                    finish();
                } else{
                    // Any code other than 1 shows the server's msg with the sign-up hint appended
                    // directly.
                    Toast.makeText(getApplicationContext(),responsemsg+"Please SignUP",Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
