/*
 * Supplies the intro pages to a ViewPager. The page count comes from BG_screen. Page i uses
 * BG_screen[i] as its background and Centre_screen[i] as its centre image, so both arrays are
 * indexed together and must stay in the same order. Each page is inflated, added to the container
 * and returned as its own key object, which isViewFromObject compares by identity. Only the last
 * page shows a button, and that button opens Login.
 */
package quabemex.in.quabemex.ViewPagerIntroScreen;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import quabemex.in.quabemex.Authentication.Login;
import quabemex.in.quabemex.R;

public class Itroduction_Swipe_Adapter extends PagerAdapter {

    // Global Declaration
    private  int [] BG_screen={
            R.drawable.screen_relax1,
            R.drawable.screen_money1,
            R.drawable.screen_secure1
    };

    /**
     * Indexed by the same position as BG_screen, so it needs at least as many entries.
     */
    private  int [] Centre_screen={
            R.drawable.screen_relax,
            R.drawable.screen_money,
            R.drawable.screen_secure
    };

    private Context ctx;
    private LayoutInflater layoutInflater  ;

    public Itroduction_Swipe_Adapter(Context ctx) {
        this.ctx = ctx;}

    @Override
    public int getCount() {
        // Only BG_screen sets the number of pages.
        return BG_screen.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is fetched again each time a page is created.
        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item_view_screen = layoutInflater.inflate(R.layout.swipe_layout_iewpager,container,false);
        ImageView centreImage = (ImageView) item_view_screen.findViewById(R.id.viewpager_circle);
        Button bottomButton = (Button) item_view_screen.findViewById(R.id.view_pager_button);
        //   clicking button at the end
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent login = new Intent(ctx, Login.class);
                ctx.startActivity(login);
            }
        });
        item_view_screen.setBackgroundResource(BG_screen[position]);
        centreImage.setImageResource(Centre_screen[position]);


        //      hiding the button on every screen except the last one
        if(position<BG_screen.length-1){
            bottomButton.setVisibility(View.INVISIBLE);
        }

        container.addView(item_view_screen);

        return  item_view_screen;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast expects the root view of swipe_layout_iewpager to be a RelativeLayout, or it
        // throws ClassCastException.
        container.removeView((RelativeLayout) object);
    }


}
