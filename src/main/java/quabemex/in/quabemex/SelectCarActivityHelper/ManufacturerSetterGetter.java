package quabemex.in.quabemex.SelectCarActivityHelper;

/**
 * Plain holder for one manufacturer of the list in SelectMan.
 */
public class ManufacturerSetterGetter {
    /**
     * Both values are Strings. An unset field reads as null.
     */
    private String ManuID, ManuName;

    public String getManuID() {
        return ManuID;
    }

    public void setManuID(String manuID) {
        ManuID = manuID;
    }

    public String getManuName() {
        return ManuName;
    }

    public void setManuName(String manuName) {
        ManuName = manuName;
    }
}
