/*
 * Sets the intro layout and connects its ViewPager to an Itroduction_Swipe_Adapter built with this
 * activity, and that adapter supplies the pages.
 */
package quabemex.in.quabemex.ViewPagerIntroScreen;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import quabemex.in.quabemex.R;

/**
 * First-launch intro: three swipe pages from Itroduction_Swipe_Adapter, the last one leading to
 * Login.
 */
public class Introduction_Screen extends AppCompatActivity {
    ViewPager viewPager;
    Itroduction_Swipe_Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction_screen);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter gets this activity as its context.
        adapter = new Itroduction_Swipe_Adapter(this);
        viewPager.setAdapter(adapter);
    }
}
