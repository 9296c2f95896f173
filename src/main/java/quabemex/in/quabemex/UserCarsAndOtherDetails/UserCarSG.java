/*
 * Plain holder for one vehicle's id, image address, model name and registration number, each
 * stored and returned unchanged by its getter and setter.
 */
package quabemex.in.quabemex.UserCarsAndOtherDetails;

public class UserCarSG {
    /**
     * Every field stays null until its setter is called.
     */
    private String uVID, uVImage, uVModel, uVRegNO;

    public String getuVID() {
        return uVID;
    }

    public void setuVID(String uVID) {
        this.uVID = uVID;
    }

    public String getuVModel() {
        return uVModel;
    }

    public void setuVModel(String uVModel) {
        this.uVModel = uVModel;
    }

    public String getuVImage() {
        return uVImage;
    }

    public void setuVImage(String uVImage) {
        this.uVImage = uVImage;
    }

    public String getuVRegNO() {
        return uVRegNO;
    }

    public void setuVRegNO(String uVRegNO) {
        this.uVRegNO = uVRegNO;
    }
}
