package lib.collage.resource.background;

import org.json.JSONObject;

import app.model.image.ImageItem;

/**
 * One magazine: its preview (an asset, loaded through loadBitmap), the number of pictures it
 * takes and its layout in the PuzzleJsonParser format.
 */
public class MagazineTemplate extends ImageItem {
    private String name;
    private int imageCount;
    private JSONObject layoutJson;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public JSONObject getLayoutJson() {
        return layoutJson;
    }

    public void setLayoutJson(JSONObject layoutJson) {
        this.layoutJson = layoutJson;
    }
}
