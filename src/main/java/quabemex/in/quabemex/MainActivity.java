/*
 * Shows a splash logo with a fade animation, then after 1.5 seconds routes the user and finishes
 * itself. On first launch it opens the introduction screens; after that it opens SelectCar when
 * UserLocalStore reports a logged-in user and Login otherwise. Pressing back during the delay
 * cancels the pending routing.
 */
package quabemex.in.quabemex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import quabemex.in.quabemex.Authentication.Login;
import quabemex.in.quabemex.Authentication.UserLocalStore;
import quabemex.in.quabemex.SelectCarActivityHelper.SelectCar;
import quabemex.in.quabemex.ViewPagerIntroScreen.Introduction_Screen;

public class MainActivity extends AppCompatActivity {
    UserLocalStore userLocalStore;

    /**
     * Kept as fields so onBackPressed can remove the same Runnable that onCreate posted.
     */
    public Handler handler;
    public Runnable SplashAnimation;
    public int count=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        userLocalStore = new UserLocalStore(this);

        ImageView ivSplashlogo = (ImageView) findViewById(R.id.splash_logo);
        Animation anBGfade = AnimationUtils.loadAnimation(getBaseContext(),R.anim.fadebg);
        ivSplashlogo.startAnimation(anBGfade);
        SplashAnimation = new Runnable() {
            @Override
            public void run() {
                // The counter reads 0 only before the first write. It is set to 1 right after the
                // intro starts, so the intro shows once; on that launch the login check is
                // skipped.
                count = readSharedPreferenceInt("cntSP","cntKey");
                if(count==0){
                    Intent intent=new Intent();
                    intent.setClass(MainActivity.this,Introduction_Screen.class);
                    startActivity(intent);
                    count++;
                    writeSharedPreference(count,"cntSP","cntKey");
                }
                else {
                    if (authenticate()) {
                        startActivity(new Intent(MainActivity.this, SelectCar.class));
                    }
                    else {
                        startActivity(new Intent(MainActivity.this, Login.class));
                    }
                }
                // The splash is left out of the back stack once it has routed.
                finish();
            }
        };
        handler = new Handler();
        // The 1500 ms delay lets the fade animation play before routing.
        handler.postDelayed(SplashAnimation,1500);
    }
    @Override
    public void onBackPressed() {
        // Without removing the callback, the runnable would still start the next screen after the
        // splash had closed.
        handler.removeCallbacks(SplashAnimation);
        finish();
    }

    public int readSharedPreferenceInt(String spName,String key){
        SharedPreferences sharedPreferences = getSharedPreferences(spName,Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key,0);
    }
    public void writeSharedPreference(int ammount,String spName,String key){
        SharedPreferences sharedPreferences = getSharedPreferences(spName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key,ammount);
        editor.commit();
    }
    private boolean authenticate(){
        return userLocalStore.getUserLoggedIN();
    }
}
