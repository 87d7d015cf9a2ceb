package lib.kit.media.res;

import org.json.JSONObject;

/**
 * One collage template: its name and its layout in the PuzzleJsonParser format (an object with a
 * "data" member).
 */
public class TemplateInfo {
    private final String imageName;
    private final JSONObject layoutJson;

    public TemplateInfo(String imageName, JSONObject layoutJson) {
        this.imageName = imageName;
        this.layoutJson = layoutJson;
    }

    public JSONObject getLayoutJson() {
        return layoutJson;
    }

    public String getImageName() {
        return imageName;
    }
}
