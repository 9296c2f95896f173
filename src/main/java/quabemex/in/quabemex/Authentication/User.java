package quabemex.in.quabemex.Authentication;

/**
 * The logged-in user as the server returns it and UserLocalStore keeps it.
 */
public class User {
    /**
     * uRD holds the remember_digest. After a Login, uPassword holds "a" rather than the typed
     * password.
     */
    public String uName, uMobile, uPassword, uAddress, uEmail, uRD, uID;

    public User(String uName, String uMobile, String uPassword, String uAddress, String uEmail, String uRD, String uID) {
        this.uName = uName;
        this.uMobile = uMobile;
        this.uPassword = uPassword;
        this.uAddress = uAddress;
        this.uEmail = uEmail;
        this.uRD = uRD;
        this.uID = uID;
    }
}
