/*
 * Shows the booking reference code passed in the "ReferenceNumber" extra and returns the user to
 * SelectCar, either from the next-booking button or from back. Both paths use
 * FLAG_ACTIVITY_CLEAR_TOP, so an existing SelectCar in the task is brought forward and the screens
 * above it are cleared.
 */
package quabemex.in.quabemex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import quabemex.in.quabemex.SelectCarActivityHelper.SelectCar;

public class ShowReferenceNUmber extends AppCompatActivity{
    String ReferenceNumber;
    TextView RefNum;
    Button btNextBooking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_reference_number);
        Intent dataFromPrevious = getIntent();
        ReferenceNumber = dataFromPrevious.getStringExtra("ReferenceNumber");
        RefNum = (TextView) findViewById(R.id.tvreferenceCode);
        RefNum.setText(ReferenceNumber);
        btNextBooking = (Button) findViewById(R.id.btnextBooking);
        btNextBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the back path, this does not call finish, so this screen leaves the stack
                // only through CLEAR_TOP.
                Intent intent = new Intent(getApplicationContext(),SelectCar.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(),SelectCar.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        // Finishing here removes this screen even when CLEAR_TOP finds no SelectCar to return to.
        finish();
    }
}
