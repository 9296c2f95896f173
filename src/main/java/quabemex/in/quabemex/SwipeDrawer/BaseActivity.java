/*
 * Wraps each screen's own layout in a shared drawer layout: setContentView inflates the base
 * layout, places the requested layout inside its content frame, and then installs the whole tree.
 * The left drawer list is filled from the drawer_items array, and tapping an item closes the
 * drawers and opens the matching screen.
 */
package quabemex.in.quabemex.SwipeDrawer;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import quabemex.in.quabemex.Offers.Offers;
import quabemex.in.quabemex.R;
import quabemex.in.quabemex.UserCarsAndOtherDetails.UserCars;

/**
 * Puts each screen's layout inside a DrawerLayout whose left drawer opens "My Cars" (UserCars)
 * and "Offers".
 */
public class BaseActivity extends AppCompatActivity {
    DrawerLayout drawerLayout;
    ListView drawerList;

    @Override
    public void setContentView(int layoutResID) {
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_base, null);
        FrameLayout contentFrame = (FrameLayout) drawerLayout.findViewById(R.id.content_frame);
        // The screen's layout is attached inside the frame, so its views are children of the
        // drawer layout.
        getLayoutInflater().inflate(layoutResID, contentFrame, true);
        // The drawer layout must be the content view before findViewById below can find the drawer
        // list.
        super.setContentView(drawerLayout);

        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_items)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                // Position 0 is "My Cars", position 1 is "Offers".
                if (position == 0) {
                    // Only position 0 is tested; any other position opens Offers.
                    startActivity(new Intent(BaseActivity.this, UserCars.class));
                } else {
                    startActivity(new Intent(BaseActivity.this, Offers.class));
                }
            }
        });
    }
}
