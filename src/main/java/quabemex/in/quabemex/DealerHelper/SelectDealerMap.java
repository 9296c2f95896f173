/*
 * Shows only the dealer map layout with no further logic, extending AppCompatActivity rather than
 * BaseActivity.
 */
package quabemex.in.quabemex.DealerHelper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import quabemex.in.quabemex.R;

public class SelectDealerMap extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dealer_map);
    }
}
