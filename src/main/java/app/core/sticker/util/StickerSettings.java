/*
 * Keeps one in-memory list of recent stickers, loaded from SharedPreferences when the singleton is
 * first built. Callers add through addSticker, which reorders and trims the list, and must call
 * save to persist it; reload throws away unsaved changes. A group sticker is stored with its type
 * name and file list, and reload rebuilds it as a GroupSticker whenever a files key is present.
 */
package app.core.sticker.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.core.sticker.data.model.GroupSticker;
import app.core.sticker.data.model.SimpleSticker;
import app.model.image.ImageItem;

/**
 * The recently used stickers, newest first, without duplicates and at most MAX_HISTORY long.
 * save writes them to SharedPreferences as JSON; reload reads them back into the same list.
 */
public class StickerSettings {
    private static final String PREFS_NAME = "sticker_history";
    private static final String KEY_HISTORY = "history";
    private static final int MAX_HISTORY = 30;

    private static StickerSettings instance;

    private final Context context;
    private final List<SimpleSticker> history = new ArrayList<>();

    private StickerSettings(Context context) {
        this.context = context;
        // Loading here means getInstance hands back a list already filled with the saved history.
        reload();
    }

    public static synchronized StickerSettings getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to an activity.
            instance = new StickerSettings(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The live list; it is never null.
     */
    public List<SimpleSticker> getHistoryStickers() {
        // Changes made through this list alter the history directly, but they persist only after
        // save.
        return history;
    }

    public boolean isHistoryEmpty() {
        return history.isEmpty();
    }

    /**
     * Puts the sticker first. An entry with the same image is dropped, and the oldest entry falls
     * off past MAX_HISTORY.
     */
    public void addSticker(SimpleSticker sticker) {
        // Walking backward keeps the indices valid while removing, and it removes every duplicate,
        // not just the first. A sticker with a null asset name is never matched, so such stickers
        // can pile up.
        for (int i = history.size() - 1; i >= 0; i--) {
            String assetName = history.get(i).getAssetName();
            if (assetName != null && assetName.equals(sticker.getAssetName())) {
                history.remove(i);
            }
        }
        history.add(0, sticker);
        // With 30 entries and a new sticker that matches none of them, the list grows to 31 and
        // the last entry is dropped.
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
    }

    public void save() {
        JSONArray array = new JSONArray();
        try {
            for (SimpleSticker sticker : history) {
                JSONObject item = new JSONObject();
                item.put("label", sticker.getLabel());
                item.put("asset", sticker.getAssetName());
                item.put("icon", sticker.getAssetName2());
                // put with a null value leaves the key out, so reload's has check does not set a
                // source.
                item.put("source", sticker.getSource() != null ? sticker.getSource().name() : null);
                item.put("iconSource", sticker.getSourceType() != null ? sticker.getSourceType().name() : null);
                if (sticker instanceof GroupSticker) {
                    GroupSticker group = (GroupSticker) sticker;
                    item.put("type", group.getTypeName());
                    JSONArray files = new JSONArray();
                    if (group.getGroupFiles() != null) {
                        for (String file : group.getGroupFiles()) {
                            files.put(file);
                        }
                    }
                    // The files key is written even when empty, because reload decides to rebuild
                    // a GroupSticker from its presence alone.
                    item.put("files", files);
                }
                array.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a JSON error stops the loop above, the entries added before it are still saved.
        getPrefs().edit().putString(KEY_HISTORY, array.toString()).apply();
    }

    /**
     * Replaces the list's contents with the saved history; unreadable data gives an empty list.
     */
    public void reload() {
        history.clear();
        try {
            // A missing key falls back to an empty array, which gives an empty history.
            JSONArray array = new JSONArray(getPrefs().getString(KEY_HISTORY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                SimpleSticker sticker;
                if (item.has("files")) {
                    GroupSticker group = new GroupSticker();
                    // optString with a null fallback keeps an absent field null instead of an
                    // empty string.
                    group.setTypeName(item.optString("type", null));
                    JSONArray files = item.getJSONArray("files");
                    String[] groupFiles = new String[files.length()];
                    for (int j = 0; j < files.length(); j++) {
                        groupFiles[j] = files.getString(j);
                    }
                    group.setGroupFiles(groupFiles);
                    sticker = group;
                } else {
                    sticker = new SimpleSticker();
                }
                sticker.setContext(context);
                sticker.setLabel(item.optString("label", null));
                sticker.setAssetName(item.optString("asset", null));
                sticker.setAssetName2(item.optString("icon", null));
                if (item.has("source")) {
                    sticker.setSource(ImageItem.ImageSource.valueOf(item.getString("source")));
                }
                if (item.has("iconSource")) {
                    sticker.setSourceType(ImageItem.ImageSource.valueOf(item.getString("iconSource")));
                }
                history.add(sticker);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Clearing again drops any entries parsed before the failure, so a partly bad store
            // loads as empty instead of partial.
            history.clear();
        }
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
