/*
 * Holds one job tile for the services grid: its quoted label, its drawable id and whether it is
 * selected.
 */
package quabemex.in.quabemex.SelectJob;

public class GridObject {


    private String JobName;
    private  int ImageID;
    /**
     * SelectServices uses 1 for selected and 0 for unselected. Any value other than 1 is treated
     * as unselected there.
     */
    private int state;

    public GridObject(String JObName , int ImageId, int state){

        this.JobName = JObName;
        this.ImageID = ImageId;
        this.state = state;

    }

    public String getJobName() {
        return JobName;
    }

    public void setJobName(String jobName) {
        JobName = jobName;
    }

    public int getImageID() {
        return ImageID;
    }

    public void setImageID(int imageID) {
        ImageID = imageID;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
