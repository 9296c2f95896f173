/*
 * Saves a User as seven string entries and a separate boolean logged-in flag in one private
 * preferences file, and reads them back. getLoggedin treats the presence of "id" as the sign that
 * a user is stored, and fills any other missing entry with "". The flag is written and read on its
 * own, so it can differ from whether user data is present.
 */
package quabemex.in.quabemex.Authentication;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the logged-in user and the login flag in the "userDetails" preferences file.
 */
public class UserLocalStore {
    public static final String SP_NAME = "userDetails";
    SharedPreferences userLocalDatabase;

    public UserLocalStore(Context context) {
        // Every instance opens the same file by name, so data written through one instance is
        // visible through any other.
        userLocalDatabase = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void storeUserData(User user) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putString("name", user.uName);
        spEditor.putString("mobile", user.uMobile);
        spEditor.putString("password", user.uPassword);
        spEditor.putString("address", user.uAddress);
        spEditor.putString("email", user.uEmail);
        spEditor.putString("remember_digest", user.uRD);
        spEditor.putString("id", user.uID);
        // commit writes all seven entries together and blocks until they are saved.
        spEditor.commit();
    }

    /**
     * Returns the stored user, or null when none is stored.
     */
    public User getLoggedin() {
        // Only the "id" entry is checked; the other fields fall back to "" when absent.
        if (!userLocalDatabase.contains("id")) {
            return null;
        }
        return new User(userLocalDatabase.getString("name", ""),
                userLocalDatabase.getString("mobile", ""),
                userLocalDatabase.getString("password", ""),
                userLocalDatabase.getString("address", ""),
                userLocalDatabase.getString("email", ""),
                userLocalDatabase.getString("remember_digest", ""),
                userLocalDatabase.getString("id", ""));
    }

    public void setUSerLoggedin(boolean loggedIn) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putBoolean("loggedIn", loggedIn);
        spEditor.commit();
    }

    public boolean getUserLoggedIN() {
        // Returns false until setUSerLoggedin has been called with true.
        return userLocalDatabase.getBoolean("loggedIn", false);
    }
}
