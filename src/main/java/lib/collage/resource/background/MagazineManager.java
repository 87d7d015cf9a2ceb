/*
 * Loads the catalog once, in the private constructor of the single instance that getInstance
 * creates, turning each JSON entry into a MagazineTemplate. getMagazine, getCount and getItem then
 * read that list.
 */
package lib.collage.resource.background;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.image.ImageItem;
import app.model.provider.ImageProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The magazine catalog, read once from assets/magazine/magazines.json. Its order is the one
 * index shared by the picker grid, the gallery's select_id_key and MagzineActivity's magzine_id.
 * Entries are grouped by picture count (1 to 5), in the section order the picker's tabs expect.
 */
public class MagazineManager implements ImageProvider {
    private static final String CATALOG = "magazine/magazines.json";
    private static MagazineManager instance;
    private List<MagazineTemplate> magazines = new ArrayList<MagazineTemplate>();

    private MagazineManager(Context context) {
        try {
            InputStream in = context.getAssets().open(CATALOG);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until read returns -1, collecting the whole asset before it is parsed as
            // UTF-8.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The root must be an object holding a "magazines" array; otherwise the parse throws
            // and the catalog stays empty.
            JSONArray array = new JSONObject(out.toString("UTF-8")).getJSONArray("magazines");
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                MagazineTemplate magazine = new MagazineTemplate();
                magazine.setContext(context);
                // A missing "name", "count", "layout" or "preview" throws and ends the loop, while
                // entries added before it stay in the list.
                magazine.setName(entry.getString("name"));
                magazine.setImageCount(entry.getInt("count"));
                magazine.setLayoutJson(entry.getJSONObject("layout"));
                magazine.setSource(ImageItem.ImageSource.ASSERT);
                magazine.setAssetName(entry.getString("preview"));
                magazines.add(magazine);
            }
        } catch (Exception e) {
            // Failures are only logged, so the manager is still built and getCount reports only
            // what was loaded, possibly 0.
            e.printStackTrace();
        }
    }

    public static MagazineManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so no activity is held.
            instance = new MagazineManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null when the index is outside the catalog.
     */
    public MagazineTemplate getMagazine(int index) {
        if (index < 0 || index >= magazines.size()) {
            return null;
        }
        return magazines.get(index);
    }

    @Override
    public int getCount() {
        return magazines.size();
    }

    @Override
    public ImageItem getItem(int position) {
        // Unlike getMagazine, an index outside the list throws IndexOutOfBoundsException.
        return magazines.get(position);
    }
}
