package signin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the social sign-in service, which is not rebuilt here. It asks, in a dialog, for
 * the name and e-mail that the service would return and hands them to the caller.
 */
public class SocialSignIn {

    public interface Callback {
        void onSignedIn(String name, String email);
    }

    public static void signIn(Context context, final Callback callback) {
        LinearLayout fields = new LinearLayout(context);
        fields.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(context);
        name.setHint("Name");
        final EditText email = new EditText(context);
        email.setHint("E-mail");
        fields.addView(name);
        fields.addView(email);
        new AlertDialog.Builder(context)
                .setTitle("Social sign-in (stand-in)")
                .setView(fields)
                .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSignedIn(name.getText().toString(), email.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
