/*
 * Holds one scrap's data as a JSONObject parsed from an app asset. loadJson needs setContext and
 * setAssetPath called first, and json stays null until a load succeeds.
 */
package app.model.location;

import android.content.res.AssetManager;

import app.model.image.ImageItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ScrapData extends ImageItem {
    private String assetPath;
    private JSONObject json;


    public JSONObject getJson(){
        return json;
    }

    public void loadJson(){
        if( assetPath == null || assetPath == "" ){
            return;
        }
        AssetManager mgr = context.getAssets();         //得到AssetManager
        try (InputStream is = mgr.open(assetPath);                         //通过管理器打开文件并读取
             BufferedReader reader = new BufferedReader(new InputStreamReader(is), 4096)) {
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without separators, which is harmless here because line breaks in
            // JSON are only whitespace between tokens.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            json = new JSONObject(sb.toString());
        } catch (Exception e) {
            // A read or parse error is only logged, leaving json as it was.
            e.printStackTrace();
        }
    }

    public void setIndex(int index){}

    public void setAssetPath(String path){
        assetPath = path;
    }
}
