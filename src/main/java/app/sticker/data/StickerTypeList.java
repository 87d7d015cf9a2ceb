/*
 * Builds the sticker list for one BannerType in the constructor, and getItem and getCount then
 * read it. History stickers come straight from StickerSettings. DIY stickers come from a recursive
 * scan of a brand-named folder on external storage. POPULAR entries become GroupSticker objects
 * whose member files come from getGroupFiles. Every other type gets one asset SimpleSticker per
 * file in the type's asset folder.
 */
package app.sticker.data;

import android.content.Context;
import android.os.Environment;

import app.brand.AppBrand;
import app.model.image.ImageItem;
import app.model.provider.ImageProvider;
import app.core.sticker.data.model.GroupSticker;
import app.core.sticker.data.model.SimpleSticker;
import app.core.sticker.type.BannerType;
import app.core.sticker.util.StickerSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sticker list of one banner type; popular entries are groups of sticker files.
 */
public class StickerTypeList implements ImageProvider {
    private Context context;

    private List<SimpleSticker> stickers;

    public StickerTypeList(Context context, BannerType type) {
        this.context = context;
        // With a null type, stickers stays null, and getCount and getItem then throw
        // NullPointerException.
        if (type != null) {
            stickers = new ArrayList<>();
            switch (type) {
                case HISTORY:
                    stickers.clear();
                    // The list from settings replaces the new one. When history is empty, stickers
                    // becomes null.
                    stickers = (!StickerSettings.getInstance(context).isHistoryEmpty())
                            ? StickerSettings.getInstance(context).getHistoryStickers()
                            : null;
                    break;
                case DIY:
                    stickers.clear();
                    // The folder is the external storage root plus "/" and the brand name derived
                    // from the package name.
                    String directoryName = Environment.getExternalStorageDirectory().getPath()
                            + "/" + AppBrand.getBrandName(this.context.getPackageName());
                    File cacheDirectory = new File(directoryName);
                    // Files are appended in the order listFiles returns them, directory by
                    // directory.
                    scanDiyFiles(cacheDirectory, stickers);
                    break;
                case POPULAR:
                    stickers.clear();
                    try {
                        // An IOException from listing is printed, and the list keeps whatever
                        // entries were added before it.
                        String[] stickerTypes = context.getAssets().list(BannerType.POPULAR.getAssetFolder());
                        for (String sticker : stickerTypes) {
                            // For asset folder F and file group_01.png, the label is
                            // "F_group_01.png", the asset and key are both "F/group_01.png", the
                            // type name is "group_01.png", and the files are three snap images.
                            stickers.add(createGroupSticker(context, BannerType.POPULAR.getAssetFolder()
                                    + "_" + sticker, BannerType.POPULAR.getAssetFolder() + "/" + sticker,
                                    BannerType.POPULAR.getAssetFolder() + "/" + sticker,
                                    sticker, getGroupFiles(sticker)));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    stickers.clear();
                    try {
                        // Each file in the type's asset folder becomes one sticker, using the same
                        // label, asset and key pattern as the popular entries.
                        String[] stickerFiles = context.getAssets().list(type.getAssetFolder());
                        for (String sticker : stickerFiles) {
                            stickers.add(createAssetSticker(context, type.getAssetFolder()
                                            + "_" + sticker, type.getAssetFolder()
                                            + "/" + sticker, type.getAssetFolder() + "/" + sticker,
                                    ImageItem.ImageSource.ASSERT));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            switch (type) {
                default:
                    break;
            }
        }
    }

    /**
     * Maps a popular group image's file name to its member asset paths. Groups 16, 17, 19 and 20
     * list only their own image. Any other name returns null.
     */
    public static String[] getGroupFiles(String sticker) {
        switch (sticker) {
            case "group_01.png":
                return new String[]{"stickers/snap/03.png", "stickers/snap/04.png", "stickers/snap/08.png"};
            case "group_02.png":
                return new String[]{"stickers/snap/01.png", "stickers/snap/02.png", "stickers/snap/05.png"};
            case "group_03.png":
                return new String[]{"stickers/snap/15.png", "stickers/snap/16.png", "stickers/snap/34.png"};
            case "group_04.png":
                return new String[]{"stickers/snap/13.png", "stickers/snap/14.png", "stickers/snap/06.png"};
            case "group_05.png":
                return new String[]{"stickers/snap/23.png", "stickers/snap/24.png", "stickers/snap/07.png"};
            case "group_06.png":
                return new String[]{"stickers/snap/09.png", "stickers/snap/10.png", "stickers/snap/11.png", "stickers/snap/12.png"};
            case "group_07.png":
                return new String[]{"stickers/snap/21.png", "stickers/snap/22.png"};
            case "group_08.png":
                return new String[]{"stickers/snap/47.png", "stickers/snap/48.png", "stickers/snap/50.png"};
            case "group_09.png":
                return new String[]{"stickers/snap/37.png", "stickers/snap/38.png", "stickers/snap/41.png"};
            case "group_10.png":
                return new String[]{"stickers/snap/42.png", "stickers/snap/43.png", "stickers/snap/26.png"};
            case "group_11.png":
                return new String[]{"stickers/snap/45.png", "stickers/snap/46.png", "stickers/snap/49.png"};
            case "group_12.png":
                return new String[]{"stickers/snap/39.png", "stickers/snap/40.png", "stickers/snap/44.png"};
            case "group_13.png":
                return new String[]{"stickers/snap/31.png", "stickers/snap/32.png"};
            case "group_14.png":
                return new String[]{"stickers/snap/27.png", "stickers/snap/28.png"};
            case "group_15.png":
                return new String[]{"stickers/snap/17.png", "stickers/snap/18.png"};
            case "group_16.png":
                return new String[]{"stickers/popular/group_16.png"};
            case "group_17.png":
                return new String[]{"stickers/popular/group_17.png"};
            case "group_18.png":
                return new String[]{"stickers/snap/19.png", "stickers/snap/20.png"};
            case "group_19.png":
                return new String[]{"stickers/popular/group_19.png"};
            case "group_20.png":
                return new String[]{"stickers/popular/group_20.png"};
            default:
                return null;
        }
    }

    private void scanDiyFiles(File cacheDirectory, List<SimpleSticker> diyStickers) {
        // Directories are walked recursively. A null result from listFiles, such as for an
        // unreadable directory, is skipped.
        if (cacheDirectory.isDirectory()) {
            File[] files = cacheDirectory.listFiles();
            if (files != null) {
                for (File file : files) {
                    scanDiyFiles(file, diyStickers);
                }
            }
        } else {
            // Zero-length files are deleted and left out of the list.
            if (cacheDirectory == null || cacheDirectory.length() == 0) {
                cacheDirectory.delete();
                return;
            }
            String filePath = cacheDirectory.getAbsolutePath();
            // Only the part after the last "/" is kept, so "/a/b/c.png" becomes the label
            // "diy_c.png".
            String stickerLabel = "diy_" + filePath.substring(filePath.lastIndexOf("/") + 1);
            SimpleSticker sticker = new SimpleSticker();
            sticker.setContext(context);
            sticker.setLabel(stickerLabel);
            // The absolute file path serves as both the asset name and the key, with source CACHE.
            sticker.setAssetName(filePath);
            sticker.setAssetName2(filePath);
            sticker.setSource(ImageItem.ImageSource.CACHE);
            sticker.setSourceType(ImageItem.ImageSource.CACHE);
            diyStickers.add(sticker);
        }
    }

    private SimpleSticker createAssetSticker(Context context, String label, String asset,
                                             String key, ImageItem.ImageSource source) {
        SimpleSticker s = new SimpleSticker();
        s.setContext(context);
        s.setLabel(label);
        s.setSource(source);
        s.setAssetName(asset);
        // Every caller passes the same string for key and asset.
        s.setAssetName2(key);
        s.setSourceType(source);
        return s;
    }

    @Override
    public ImageItem getItem(int position) {
        // Reads the built list, so it needs a non-null list and an index within range.
        return stickers.get(position);
    }

    public GroupSticker createGroupSticker(Context context, String label, String asset,
                                           String key, String typeName, String[] files) {
        GroupSticker s = new GroupSticker();
        s.setContext(context);
        s.setLabel(label);
        s.setSource(ImageItem.ImageSource.ASSERT);
        s.setAssetName(asset);
        s.setSourceType(ImageItem.ImageSource.ASSERT);
        s.setAssetName2(key);
        // files is null for group names that getGroupFiles does not map.
        s.setGroupFiles(files);
        s.setTypeName(typeName);
        return s;
    }

    @Override
    public int getCount() {
        // For the history type, this is the size of the list returned by settings.
        return stickers.size();
    }


}
