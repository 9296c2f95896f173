package quabemex.in.quabemex.SelectCarActivityHelper;

/**
 * Plain holder for one model of the list in SelectMod.
 */
public class ModelSetterGetter {
    /**
     * Both values are Strings. An unset field reads as null.
     */
    private String ModelID, ModelName;

    public String getModelID() {
        return ModelID;
    }

    public void setModelID(String modelID) {
        ModelID = modelID;
    }

    public String getModelName() {
        return ModelName;
    }

    public void setModelName(String modelName) {
        ModelName = modelName;
    }
}
