package lib.kit.media.res;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The collage templates by picture count. The templates for n pictures are read once from the
 * asset "template/n.json", a JSON array of objects with a "name" and the layout's "data"; every
 * count from 1 to 20 has at least one.
 */
public class TemplateRepository {
    private static TemplateRepository instance;
    private final Context context;
    private final Map<Integer, List<TemplateInfo>> templates = new HashMap<Integer, List<TemplateInfo>>();

    private TemplateRepository(Context context) {
        this.context = context;
    }

    public static TemplateRepository getInstance(Context context) {
        if (instance == null) {
            instance = new TemplateRepository(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A missing or malformed asset is a packaging fault and throws.
     */
    public List<TemplateInfo> getTemplates(int imageCount) {
        List<TemplateInfo> list = templates.get(imageCount);
        if (list == null) {
            list = new ArrayList<TemplateInfo>();
            try {
                JSONArray array = new JSONArray(readAsset("template/" + imageCount + ".json"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject layout = array.getJSONObject(i);
                    list.add(new TemplateInfo(layout.getString("name"), layout));
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Bad template asset for " + imageCount + " pictures", e);
            }
            templates.put(imageCount, list);
        }
        return list;
    }

    private String readAsset(String path) throws IOException {
        InputStream in = context.getAssets().open(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
