/*
 * Holds one offer as plain strings: name, description, terms and an image location without scheme,
 * all filled from the server reply in Offers. It also holds oApplied, which is set to the offer's
 * own name when the user applies it. Every field stays null until its setter runs.
 */
package quabemex.in.quabemex.Offers;

public class OffersSG {
    private String oName;
    private String oImage;
    private String oDescription;
    private String oTerms;
    private String oApplied;

    public OffersSG() {
    };

    public String getoName() {
        return this.oName;
    }

    public void setoName(String oName) {
        this.oName = oName;
    }

    public String getoImage() {
        return this.oImage;
    }

    public void setoImage(String oImage) {
        this.oImage = oImage;
    }

    public String getoDescription() {
        return this.oDescription;
    }

    public void setoDescription(String oDescription) {
        this.oDescription = oDescription;
    }

    public String getoTerms() {
        return this.oTerms;
    }

    public void setoTerms(String oTerms) {
        this.oTerms = oTerms;
    }

    public String getoApplied() {
        return this.oApplied;
    }

    public void setoApplied(String oApplied) {
        this.oApplied = oApplied;
    }
}
