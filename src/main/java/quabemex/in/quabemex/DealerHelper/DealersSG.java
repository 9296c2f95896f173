/*
 * Holds six strings for one dealer, each read and written only through its own getter and setter,
 * with no checking or conversion, so each value stays exactly the text it was given.
 */
package quabemex.in.quabemex.DealerHelper;

/**
 * Plain holder for one dealer of the dealer list; fields are set from the server's JSON.
 */
public class DealersSG {
    /**
     * All six are null until their setters are called.
     */
    private String dID, dName, dAddress, dImageURI, dLAt, dLong;

    public String getdID() {
        return dID;
    }

    public void setdID(String dID) {
        this.dID = dID;
    }

    public String getdName() {
        return dName;
    }

    public void setdName(String dName) {
        this.dName = dName;
    }

    public String getdAddress() {
        return dAddress;
    }

    public void setdAddress(String dAddress) {
        this.dAddress = dAddress;
    }

    public String getdImageURI() {
        return dImageURI;
    }

    public void setdImageURI(String dImageURI) {
        this.dImageURI = dImageURI;
    }

    public String getdLAt() {
        return dLAt;
    }

    public void setdLAt(String dLAt) {
        this.dLAt = dLAt;
    }

    public String getdLong() {
        return dLong;
    }

    public void setdLong(String dLong) {
        this.dLong = dLong;
    }
}
