/*
 * Provides a fixed set of fifteen scraps, each built with its JSON asset parsed when the single
 * shared instance is first created. Callers fetch scraps by a one-based index through getScrap;
 * the generic getItem from ImageProvider returns null here.
 */
package app.model.location;

import android.content.Context;

import app.model.image.ImageItem;
import app.model.provider.ImageProvider;

import java.util.ArrayList;
import java.util.List;

public class ScrapRepository implements ImageProvider {
    private static ScrapRepository instance;

    private List<ScrapData> scraps = new ArrayList<>();

    private ScrapRepository(Context context){
        scraps.add(createScrap(context, "scrap_1", "scrap/scrap_1.json", 1));
        scraps.add(createScrap(context, "scrap_2", "scrap/scrap_2.json", 2));
        scraps.add(createScrap(context, "scrap_3", "scrap/scrap_3.json", 3));
        scraps.add(createScrap(context, "scrap_4", "scrap/scrap_4.json", 4));
        scraps.add(createScrap(context, "scrap_5", "scrap/scrap_5.json", 5));
        scraps.add(createScrap(context, "scrap_6", "scrap/scrap_6.json", 6));
        scraps.add(createScrap(context, "scrap_7", "scrap/scrap_7.json", 7));
        scraps.add(createScrap(context, "scrap_8", "scrap/scrap_8.json", 8));
        scraps.add(createScrap(context, "scrap_9", "scrap/scrap_9.json", 9));
        scraps.add(createScrap(context, "scrap_10", "scrap/scrap_10.json", 10));
        scraps.add(createScrap(context, "scrap_11", "scrap/scrap_11.json", 11));
        scraps.add(createScrap(context, "scrap_12", "scrap/scrap_12.json", 12));
        scraps.add(createScrap(context, "scrap_13", "scrap/scrap_13.json", 13));
        scraps.add(createScrap(context, "scrap_14", "scrap/scrap_14.json", 14));
        scraps.add(createScrap(context, "scrap_15", "scrap/scrap_15.json", 15));
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static ScrapRepository getInstance(Context context){
        if( instance == null ){
            instance = new ScrapRepository(context);
        }
        return instance;
    }

    @Override
    public ImageItem getItem(int index) {
        return null;
    }

    /**
     * The index is one-based, with 0 treated as 1: indexes 0 and 1 both give scraps.get(0) and 15
     * gives the last. Values above 15 or below 0 throw IndexOutOfBoundsException.
     */
    public ScrapData getScrap(int index){
        if( index == 0 ){
            index = 1;
        }
        return scraps.get(index-1);
    }
    /**
     * Parsing runs here on the calling thread, so the first getInstance call reads all fifteen
     * asset files.
     */
    protected ScrapData createScrap(final Context context, String name, String path, int index){
        ScrapData scrap = new ScrapData();
        scrap.setContext(context);
        scrap.setIndex(index);
        scrap.setAssetPath(path);
        scrap.loadJson();
        scrap.setSource(ImageItem.ImageSource.ASSERT);
        return scrap;
    }

    @Override
     public int getCount() {
        return scraps.size();
    }

}
