/*
 * Builds a fixed in-memory catalog of background items once per process and serves it by overall
 * position, by category and by label. These items are solid colors and bundled image assets. The
 * private constructor appends every entry to one master list in display order. It does so through
 * factory helpers that choose the item class from the category, then makes one pass per category
 * to copy matching entries into per-category lists. getInstance creates the single shared catalog
 * on its first call. The master list backs getItem, getCount, findById and randomBackground, while
 * the category lists back countByType, getBackgroundOf and indexOfByType, so one item has
 * different indices in the two views. No shown method changes any list after construction.
 */
package app.background;

import android.content.Context;
import android.graphics.Color;

import app.model.image.ImageItem;
import app.model.provider.ImageProvider;
import droid.quickgrid.quickgridcollage.activity.MemoryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements ImageProvider through getItem and getCount, both indexed over the master list. A
 * provider consumer therefore sees all 266 entries in insertion order, from the blur entry at
 * position 0 to the last wall entry at 265.
 */
public class BackgroundCatalog implements ImageProvider {
    /**
     * Shared catalog, null until the first getInstance call; once set it is never replaced.
     */
    private static BackgroundCatalog instance;
    /**
     * Context from the first getInstance call; every factory copies this same reference into each
     * item through setContext, and contexts passed to later getInstance calls never reach this
     * field.
     */
    private Context context;

    /**
     * Master list in insertion order: one IMAGE entry, 36 COLOR entries, then the pattern
     * categories, 266 in total. getItem, getCount and randomBackground work on these positions, so
     * inserting an entry in the middle shifts every later position.
     */
    private List<ImageItem> allBackgrounds = new ArrayList<ImageItem>();
    /**
     * Per-category views holding the same item objects as the master list, in the same relative
     * order; they are filled only by the scans at the end of the constructor. They are declared as
     * ImageItem lists although every element added is a BaseBackground, which is why
     * lastTextureBackground casts its result.
     */
    private List<ImageItem> colorBackgrounds = new ArrayList<ImageItem>();
    private List<ImageItem> imageBackgrounds = new ArrayList<ImageItem>();
    private List<ImageItem> kimoBackgrounds = new ArrayList<ImageItem>();
    private List<ImageItem> loveBackgrounds = new ArrayList<ImageItem>();
    private List<ImageItem> mouthBackgrounds = new ArrayList<ImageItem>();
    private List<ImageItem> rushBackgrounds = new ArrayList<ImageItem>();
    private List<ImageItem> textureBackgrounds = new ArrayList<ImageItem>();
    /**
     * Holds the 25 TILE entries P1 to P25. T12 also uses tile assets but sits in the texture list,
     * because lists are split by type, not by asset folder.
     */
    private List<ImageItem> tileBackgrounds = new ArrayList<ImageItem>();
    private List<ImageItem> triangleBackgrounds = new ArrayList<ImageItem>();
    private List<ImageItem> cottonyBackgrounds = new ArrayList<ImageItem>();
    private List<ImageItem> eatBackgrounds = new ArrayList<ImageItem>();
    private List<ImageItem> watercolorBackgrounds = new ArrayList<ImageItem>();
    private List<ImageItem> flowerBackgrounds = new ArrayList<ImageItem>();
    private List<ImageItem> fluffyBackgrounds = new ArrayList<ImageItem>();
    private List<ImageItem> heartBackgrounds = new ArrayList<ImageItem>();
    private List<ImageItem> leaveBackgrounds = new ArrayList<ImageItem>();
    private List<ImageItem> natureBackgrounds = new ArrayList<ImageItem>();
    private List<ImageItem> shinyBackgrounds = new ArrayList<ImageItem>();
    private List<ImageItem> slipperyBackgrounds = new ArrayList<ImageItem>();
    private List<ImageItem> smoothBackgrounds = new ArrayList<ImageItem>();
    private List<ImageItem> stoneBackgrounds = new ArrayList<ImageItem>();
    private List<ImageItem> wallBackgrounds = new ArrayList<ImageItem>();


    /**
     * Private, so getInstance is the only way to build the catalog. Every entry is created eagerly
     * on the thread of the first getInstance call. The context field must be assigned before any
     * factory runs, because each factory copies it into the item it builds.
     */
    private BackgroundCatalog(Context context) {
        this.context = context;
        // The blur entry stays at master index 0, and randomBackground draws from index 1 upward,
        // so it is never picked at random. Its IMAGE type sends createBackground down the
        // plain-BaseBackground branch, and createPreviewed gives it a null name.
        allBackgrounds.add(createPreviewed("bg_blur", "backgrounds/icon/blur.png", "", BackgroundType.IMAGE));
        // Solid colors go through createColor, which builds a ColorBackground with an int color
        // and no asset paths; here label and name are the same string. Color.parseColor turns each
        // hex string into a packed ARGB int while the catalog is built, and throws
        // IllegalArgumentException on a malformed string, which would abort the whole constructor.
        allBackgrounds.add(createColor("C1", "C1", Color.WHITE, BackgroundType.COLOR));
        allBackgrounds.add(createColor("C2", "C2", Color.parseColor("#373737"), BackgroundType.COLOR));
        allBackgrounds.add(createColor("C3", "C3", Color.parseColor("#4285f4"), BackgroundType.COLOR));
        allBackgrounds.add(createColor("C4", "C4", Color.parseColor("#FF4081"), BackgroundType.COLOR));
        allBackgrounds.add(createColor("C5", "C5", Color.parseColor("#f8e71c"), BackgroundType.COLOR));
        // These asset entries are typed COLOR, so they land in the color list after the five solid
        // colors, at color-list indices 5 to 35. Because COLOR is neither a pattern type nor
        // MAGBG, createBackground builds them through createSimple as plain BaseBackground objects
        // that carry two image paths.
        allBackgrounds.add(createBackground("C6", "C6", "backgrounds/icon/img_bg_4.jpg", "backgrounds/image/img_bg_4.jpg", BackgroundType.COLOR));
        // From here on, label and name can differ. findById must use the first argument (C16),
        // while getName on this item gives the second (C7).
        allBackgrounds.add(createBackground("C16", "C7", "backgrounds/icon/img_bg_11.jpg", "backgrounds/image/img_bg_11.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C17", "C8", "backgrounds/icon/img_bg_12.jpg", "backgrounds/image/img_bg_12.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C18", "C9", "backgrounds/icon/img_bg_13.jpg", "backgrounds/image/img_bg_13.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C19", "C10", "backgrounds/icon/img_bg_14.jpg", "backgrounds/image/img_bg_14.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C20", "C11", "backgrounds/icon/img_bg_15.jpg", "backgrounds/image/img_bg_15.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C21", "C12", "backgrounds/icon/img_bg_16.jpg", "backgrounds/image/img_bg_16.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C7", "C13", "backgrounds/icon/img_bg_5.jpg", "backgrounds/image/img_bg_5.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C8", "C14", "backgrounds/icon/img_bg_6.jpg", "backgrounds/image/img_bg_6.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C9", "C15", "backgrounds/icon/img_bg_7.jpg", "backgrounds/image/img_bg_7.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C10", "C16", "backgrounds/icon/img_bg_8.jpg", "backgrounds/image/img_bg_8.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C11", "C17", "backgrounds/icon/img_bg_9.jpg", "backgrounds/image/img_bg_9.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C12", "C18", "backgrounds/icon/img_bg_1.jpg", "backgrounds/image/img_bg_1.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C13", "C19", "backgrounds/icon/img_bg_2.jpg", "backgrounds/image/img_bg_2.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C14", "C20", "backgrounds/icon/img_bg_3.jpg", "backgrounds/image/img_bg_3.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C15", "C21", "backgrounds/icon/img_bg_10.jpg", "backgrounds/image/img_bg_10.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C22", "C22", "backgrounds/icon/img_bg_17.jpg", "backgrounds/image/img_bg_17.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C23", "C23", "backgrounds/icon/img_bg_18.jpg", "backgrounds/image/img_bg_18.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C24", "C24", "backgrounds/icon/img_bg_19.jpg", "backgrounds/image/img_bg_19.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C25", "C25", "backgrounds/icon/img_bg_20.jpg", "backgrounds/image/img_bg_20.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C26", "C26", "backgrounds/icon/img_bg_21.jpg", "backgrounds/image/img_bg_21.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C27", "C27", "backgrounds/icon/img_bg_22.jpg", "backgrounds/image/img_bg_22.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C28", "C28", "backgrounds/icon/img_bg_23.jpg", "backgrounds/image/img_bg_23.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C29", "C29", "backgrounds/icon/img_bg_24.jpg", "backgrounds/image/img_bg_24.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C30", "C30", "backgrounds/icon/img_bg_25.jpg", "backgrounds/image/img_bg_25.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C31", "C31", "backgrounds/icon/img_bg_26.jpg", "backgrounds/image/img_bg_26.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C32", "C32", "backgrounds/icon/img_bg_27.jpg", "backgrounds/image/img_bg_27.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C33", "C33", "backgrounds/icon/img_bg_28.jpg", "backgrounds/image/img_bg_28.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C34", "C34", "backgrounds/icon/img_bg_29.jpg", "backgrounds/image/img_bg_29.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C35", "C35", "backgrounds/icon/img_bg_30.jpg", "backgrounds/image/img_bg_30.jpg", BackgroundType.COLOR));
        allBackgrounds.add(createBackground("C36", "C36", "backgrounds/icon/img_bg_31.jpg", "backgrounds/image/img_bg_31.jpg", BackgroundType.COLOR));
        // Love entries: the first path is stored as the thumbnail asset and the second as the full
        // image. For most lines these are the same file. createPreviewed passes no description, so
        // each of these items has its name set to null.
        allBackgrounds.add(createPreviewed("L1", "backgrounds/love/icon/img_bg_01.jpg", "backgrounds/love/icon/img_bg_01.jpg", BackgroundType.LOVE));
        allBackgrounds.add(createPreviewed("L2", "backgrounds/love/icon/img_bg_icon_02.jpg", "backgrounds/love/icon/img_bg_02.jpg", BackgroundType.LOVE));
        allBackgrounds.add(createPreviewed("L3", "backgrounds/love/icon/img_bg_icon_03.jpg", "backgrounds/love/icon/img_bg_03.jpg", BackgroundType.LOVE));
        allBackgrounds.add(createPreviewed("L4", "backgrounds/love/icon/img_bg_04.jpg", "backgrounds/love/icon/img_bg_04.jpg", BackgroundType.LOVE));
        allBackgrounds.add(createPreviewed("L5", "backgrounds/love/icon/img_bg_05.jpg", "backgrounds/love/icon/img_bg_05.jpg", BackgroundType.LOVE));
        allBackgrounds.add(createPreviewed("L6", "backgrounds/love/icon/img_bg_06.jpg", "backgrounds/love/icon/img_bg_06.jpg", BackgroundType.LOVE));
        allBackgrounds.add(createPreviewed("L7", "backgrounds/love/icon/img_bg_07.jpg", "backgrounds/love/icon/img_bg_07.jpg", BackgroundType.LOVE));
        allBackgrounds.add(createPreviewed("L8", "backgrounds/love/icon/img_bg_08.jpg", "backgrounds/love/icon/img_bg_08.jpg", BackgroundType.LOVE));
        allBackgrounds.add(createPreviewed("L9", "backgrounds/love/icon/img_bg_09.jpg", "backgrounds/love/icon/img_bg_09.jpg", BackgroundType.LOVE));
        allBackgrounds.add(createPreviewed("L10", "backgrounds/love/icon/img_bg_10.jpg", "backgrounds/love/icon/img_bg_10.jpg", BackgroundType.LOVE));
        allBackgrounds.add(createPreviewed("L11", "backgrounds/love/icon/img_bg_11.jpg", "backgrounds/love/icon/img_bg_11.jpg", BackgroundType.LOVE));
        allBackgrounds.add(createPreviewed("L12", "backgrounds/love/icon/img_bg_12.jpg", "backgrounds/love/icon/img_bg_12.jpg", BackgroundType.LOVE));
        allBackgrounds.add(createPreviewed("L13", "backgrounds/love/icon/img_bg_13.jpg", "backgrounds/love/icon/img_bg_13.jpg", BackgroundType.LOVE));
        // Labels L12 and L13 appear a second time here. findById scans from the start and returns
        // at the first hit, so looking up L12 yields the earlier img_bg_12 entry and never this
        // one. The love list still holds all 15 items, because category lists are filled by type,
        // not by label.
        allBackgrounds.add(createPreviewed("L12", "backgrounds/love/icon/img_bg_14.jpg", "backgrounds/love/icon/img_bg_14.jpg", BackgroundType.LOVE));
        allBackgrounds.add(createPreviewed("L13", "backgrounds/love/icon/img_bg_15.jpg", "backgrounds/love/icon/img_bg_15.jpg", BackgroundType.LOVE));


        // Tile entries use separate icon and image folders, so thumbnail and full image are
        // different files. TILE is one of the types createBackground builds as
        // TallTiledBackground.
        allBackgrounds.add(createPreviewed("P1", "backgrounds/tile/icon/tile_icon_23.jpg", "backgrounds/tile/image/tile_23.jpg", BackgroundType.TILE));
        // Icon and image paths need not share an extension (a JPEG icon with a PNG image here);
        // the strings are stored exactly as written.
        allBackgrounds.add(createPreviewed("P2", "backgrounds/tile/icon/tile_icon_24.jpg", "backgrounds/tile/image/tile_24.png", BackgroundType.TILE));
        allBackgrounds.add(createPreviewed("P3", "backgrounds/tile/icon/tile_icon_25.jpg", "backgrounds/tile/image/tile_25.jpg", BackgroundType.TILE));
        // The full-image path is chosen once, while the catalog is built: tile_26_min when
        // MemoryUtils.isNarrowScreen() returns true, tile_26 otherwise. Because the catalog is a
        // singleton, that choice holds for the rest of the process.
        allBackgrounds.add(createPreviewed("P4", "backgrounds/tile/icon/tile_icon_26.jpg", (MemoryUtils.isNarrowScreen() ? "backgrounds/tile/image/tile_26_min.jpg" : "backgrounds/tile/image/tile_26.jpg"), BackgroundType.TILE));
        allBackgrounds.add(createPreviewed("P5", "backgrounds/tile/icon/tile_icon_01.jpg", "backgrounds/tile/image/tile_01.jpg", BackgroundType.TILE));
        allBackgrounds.add(createPreviewed("P6", "backgrounds/tile/icon/tile_icon_02.jpg", "backgrounds/tile/image/tile_02.jpg", BackgroundType.TILE));
        allBackgrounds.add(createPreviewed("P7", "backgrounds/tile/icon/tile_icon_03.jpg", "backgrounds/tile/image/tile_03.jpg", BackgroundType.TILE));
        allBackgrounds.add(createPreviewed("P8", "backgrounds/tile/icon/tile_icon_04.jpg", "backgrounds/tile/image/tile_04.jpg", BackgroundType.TILE));
        allBackgrounds.add(createPreviewed("P9", "backgrounds/tile/icon/tile_icon_05.jpg", "backgrounds/tile/image/tile_05.jpg", BackgroundType.TILE));
        allBackgrounds.add(createPreviewed("P10", "backgrounds/tile/icon/tile_icon_06.jpg", "backgrounds/tile/image/tile_06.jpg", BackgroundType.TILE));
        allBackgrounds.add(createPreviewed("P11", "backgrounds/tile/icon/tile_icon_07.jpg", "backgrounds/tile/image/tile_07.jpg", BackgroundType.TILE));
        allBackgrounds.add(createPreviewed("P12", "backgrounds/tile/icon/tile_icon_08.jpg", "backgrounds/tile/image/tile_08.jpg", BackgroundType.TILE));
        allBackgrounds.add(createPreviewed("P13", "backgrounds/tile/icon/tile_icon_09.jpg", "backgrounds/tile/image/tile_09.jpg", BackgroundType.TILE));
        allBackgrounds.add(createPreviewed("P14", "backgrounds/tile/icon/tile_icon_10.jpg", "backgrounds/tile/image/tile_10.jpg", BackgroundType.TILE));
        allBackgrounds.add(createPreviewed("P15", "backgrounds/tile/icon/tile_icon_11.jpg", "backgrounds/tile/image/tile_11.jpg", BackgroundType.TILE));
        allBackgrounds.add(createPreviewed("P16", "backgrounds/tile/icon/tile_icon_12.jpg", "backgrounds/tile/image/tile_12.jpg", BackgroundType.TILE));
        // File numbering skips tile 13 and resumes at 14 while labels stay consecutive (P17
        // follows P16), so labels and file numbers are independent of each other.
        allBackgrounds.add(createPreviewed("P17", "backgrounds/tile/icon/tile_icon_14.jpg", "backgrounds/tile/image/tile_14.jpg", BackgroundType.TILE));
        allBackgrounds.add(createPreviewed("P18", "backgrounds/tile/icon/tile_icon_15.jpg", "backgrounds/tile/image/tile_15.jpg", BackgroundType.TILE));
        allBackgrounds.add(createPreviewed("P19", "backgrounds/tile/icon/tile_icon_16.jpg", "backgrounds/tile/image/tile_16.jpg", BackgroundType.TILE));
        allBackgrounds.add(createPreviewed("P20", "backgrounds/tile/icon/tile_icon_17.jpg", "backgrounds/tile/image/tile_17.jpg", BackgroundType.TILE));
        allBackgrounds.add(createPreviewed("P21", "backgrounds/tile/icon/tile_icon_18.jpg", "backgrounds/tile/image/tile_18.jpg", BackgroundType.TILE));
        allBackgrounds.add(createPreviewed("P22", "backgrounds/tile/icon/tile_icon_19.jpg", "backgrounds/tile/image/tile_19.jpg", BackgroundType.TILE));
        allBackgrounds.add(createPreviewed("P23", "backgrounds/tile/icon/tile_icon_20.jpg", "backgrounds/tile/image/tile_20.jpg", BackgroundType.TILE));
        allBackgrounds.add(createPreviewed("P24", "backgrounds/tile/icon/tile_icon_21.jpg", "backgrounds/tile/image/tile_21.jpg", BackgroundType.TILE));
        allBackgrounds.add(createPreviewed("P25", "backgrounds/tile/icon/tile_icon_22.jpg", "backgrounds/tile/image/tile_22.jpg", BackgroundType.TILE));


        // Texture entries reuse the icon file as the full image, so both asset names point at the
        // same path.
        allBackgrounds.add(createPreviewed("T1", "backgrounds/texture/icon/texture_icon_01.jpg", "backgrounds/texture/icon/texture_icon_01.jpg", BackgroundType.TEXTURE));
        allBackgrounds.add(createPreviewed("T2", "backgrounds/texture/icon/texture_icon_02.jpg", "backgrounds/texture/icon/texture_icon_02.jpg", BackgroundType.TEXTURE));
        allBackgrounds.add(createPreviewed("T3", "backgrounds/texture/icon/texture_icon_03.jpg", "backgrounds/texture/icon/texture_icon_03.jpg", BackgroundType.TEXTURE));
        allBackgrounds.add(createPreviewed("T4", "backgrounds/texture/icon/texture_icon_04.jpg", "backgrounds/texture/icon/texture_icon_04.jpg", BackgroundType.TEXTURE));
        allBackgrounds.add(createPreviewed("T5", "backgrounds/texture/icon/texture_icon_05.jpg", "backgrounds/texture/icon/texture_icon_05.jpg", BackgroundType.TEXTURE));
        allBackgrounds.add(createPreviewed("T6", "backgrounds/texture/icon/texture_icon_06.jpg", "backgrounds/texture/icon/texture_icon_06.jpg", BackgroundType.TEXTURE));
        allBackgrounds.add(createPreviewed("T7", "backgrounds/texture/icon/texture_icon_07.jpg", "backgrounds/texture/icon/texture_icon_07.jpg", BackgroundType.TEXTURE));
        allBackgrounds.add(createPreviewed("T8", "backgrounds/texture/icon/texture_icon_08.jpg", "backgrounds/texture/icon/texture_icon_08.jpg", BackgroundType.TEXTURE));
        allBackgrounds.add(createPreviewed("T9", "backgrounds/texture/icon/texture_icon_09.jpg", "backgrounds/texture/icon/texture_icon_09.jpg", BackgroundType.TEXTURE));
        allBackgrounds.add(createPreviewed("T10", "backgrounds/texture/icon/texture_icon_10.jpg", "backgrounds/texture/icon/texture_icon_10.jpg", BackgroundType.TEXTURE));
        allBackgrounds.add(createPreviewed("T11", "backgrounds/texture/icon/texture_icon_11.jpg", "backgrounds/texture/icon/texture_icon_11.jpg", BackgroundType.TEXTURE));
        // T12 points at tile assets but is typed TEXTURE, so it is counted and indexed with the
        // textures, not the tiles. It is also the last texture entry, which makes it the item
        // lastTextureBackground returns.
        allBackgrounds.add(createPreviewed("T12", "backgrounds/tile/icon/tile_icon_27.jpg", "backgrounds/tile/image/tile_27.jpg", BackgroundType.TEXTURE));


        // Watercolor file numbers jump from 12 to 17 while labels stay consecutive, so W13 points
        // at watercolor_icon_17; countByType(WATERCOLOR) reports 20.
        allBackgrounds.add(createPreviewed("W1", "backgrounds/watercolor/icon/watercolor_icon_01.jpg", "backgrounds/watercolor/icon/watercolor_icon_01.jpg", BackgroundType.WATERCOLOR));
        allBackgrounds.add(createPreviewed("W2", "backgrounds/watercolor/icon/watercolor_icon_02.jpg", "backgrounds/watercolor/icon/watercolor_icon_02.jpg", BackgroundType.WATERCOLOR));
        allBackgrounds.add(createPreviewed("W3", "backgrounds/watercolor/icon/watercolor_icon_03.jpg", "backgrounds/watercolor/icon/watercolor_icon_03.jpg", BackgroundType.WATERCOLOR));
        allBackgrounds.add(createPreviewed("W4", "backgrounds/watercolor/icon/watercolor_icon_04.jpg", "backgrounds/watercolor/icon/watercolor_icon_04.jpg", BackgroundType.WATERCOLOR));
        allBackgrounds.add(createPreviewed("W5", "backgrounds/watercolor/icon/watercolor_icon_05.jpg", "backgrounds/watercolor/icon/watercolor_icon_05.jpg", BackgroundType.WATERCOLOR));
        allBackgrounds.add(createPreviewed("W6", "backgrounds/watercolor/icon/watercolor_icon_06.jpg", "backgrounds/watercolor/icon/watercolor_icon_06.jpg", BackgroundType.WATERCOLOR));
        allBackgrounds.add(createPreviewed("W7", "backgrounds/watercolor/icon/watercolor_icon_07.jpg", "backgrounds/watercolor/icon/watercolor_icon_07.jpg", BackgroundType.WATERCOLOR));
        allBackgrounds.add(createPreviewed("W8", "backgrounds/watercolor/icon/watercolor_icon_08.jpg", "backgrounds/watercolor/icon/watercolor_icon_08.jpg", BackgroundType.WATERCOLOR));
        allBackgrounds.add(createPreviewed("W9", "backgrounds/watercolor/icon/watercolor_icon_09.jpg", "backgrounds/watercolor/icon/watercolor_icon_09.jpg", BackgroundType.WATERCOLOR));
        allBackgrounds.add(createPreviewed("W10", "backgrounds/watercolor/icon/watercolor_icon_10.jpg", "backgrounds/watercolor/icon/watercolor_icon_10.jpg", BackgroundType.WATERCOLOR));
        allBackgrounds.add(createPreviewed("W11", "backgrounds/watercolor/icon/watercolor_icon_11.jpg", "backgrounds/watercolor/icon/watercolor_icon_11.jpg", BackgroundType.WATERCOLOR));
        allBackgrounds.add(createPreviewed("W12", "backgrounds/watercolor/icon/watercolor_icon_12.jpg", "backgrounds/watercolor/icon/watercolor_icon_12.jpg", BackgroundType.WATERCOLOR));
        allBackgrounds.add(createPreviewed("W13", "backgrounds/watercolor/icon/watercolor_icon_17.jpg", "backgrounds/watercolor/icon/watercolor_icon_17.jpg", BackgroundType.WATERCOLOR));
        allBackgrounds.add(createPreviewed("W14", "backgrounds/watercolor/icon/watercolor_icon_18.jpg", "backgrounds/watercolor/icon/watercolor_icon_18.jpg", BackgroundType.WATERCOLOR));
        allBackgrounds.add(createPreviewed("W15", "backgrounds/watercolor/icon/watercolor_icon_19.jpg", "backgrounds/watercolor/icon/watercolor_icon_19.jpg", BackgroundType.WATERCOLOR));
        allBackgrounds.add(createPreviewed("W16", "backgrounds/watercolor/icon/watercolor_icon_20.jpg", "backgrounds/watercolor/icon/watercolor_icon_20.jpg", BackgroundType.WATERCOLOR));
        allBackgrounds.add(createPreviewed("W17", "backgrounds/watercolor/icon/watercolor_icon_21.jpg", "backgrounds/watercolor/icon/watercolor_icon_21.jpg", BackgroundType.WATERCOLOR));
        allBackgrounds.add(createPreviewed("W18", "backgrounds/watercolor/icon/watercolor_icon_22.jpg", "backgrounds/watercolor/icon/watercolor_icon_22.jpg", BackgroundType.WATERCOLOR));
        allBackgrounds.add(createPreviewed("W19", "backgrounds/watercolor/icon/watercolor_icon_23.jpg", "backgrounds/watercolor/icon/watercolor_icon_23.jpg", BackgroundType.WATERCOLOR));
        allBackgrounds.add(createPreviewed("W20", "backgrounds/watercolor/icon/watercolor_icon_24.jpg", "backgrounds/watercolor/icon/watercolor_icon_24.jpg", BackgroundType.WATERCOLOR));


        // Kimo, rush, triangle and mouth groups each pair a path with itself and get
        // TallTiledBackground objects. Their sizes, 9, 16, 8 and 18, are what countByType reports
        // for those types.
        allBackgrounds.add(createPreviewed("K1", "backgrounds/kimo/icon/img_bg_01.jpg", "backgrounds/kimo/icon/img_bg_01.jpg", BackgroundType.KIMO));
        allBackgrounds.add(createPreviewed("K2", "backgrounds/kimo/icon/img_bg_02.jpg", "backgrounds/kimo/icon/img_bg_02.jpg", BackgroundType.KIMO));
        allBackgrounds.add(createPreviewed("K3", "backgrounds/kimo/icon/img_bg_03.jpg", "backgrounds/kimo/icon/img_bg_03.jpg", BackgroundType.KIMO));
        allBackgrounds.add(createPreviewed("K4", "backgrounds/kimo/icon/img_bg_04.jpg", "backgrounds/kimo/icon/img_bg_04.jpg", BackgroundType.KIMO));
        allBackgrounds.add(createPreviewed("K5", "backgrounds/kimo/icon/img_bg_05.jpg", "backgrounds/kimo/icon/img_bg_05.jpg", BackgroundType.KIMO));
        allBackgrounds.add(createPreviewed("K6", "backgrounds/kimo/icon/img_bg_06.jpg", "backgrounds/kimo/icon/img_bg_06.jpg", BackgroundType.KIMO));
        allBackgrounds.add(createPreviewed("K7", "backgrounds/kimo/icon/img_bg_07.jpg", "backgrounds/kimo/icon/img_bg_07.jpg", BackgroundType.KIMO));
        allBackgrounds.add(createPreviewed("K8", "backgrounds/kimo/icon/img_bg_08.jpg", "backgrounds/kimo/icon/img_bg_08.jpg", BackgroundType.KIMO));
        allBackgrounds.add(createPreviewed("K9", "backgrounds/kimo/icon/img_bg_09.jpg", "backgrounds/kimo/icon/img_bg_09.jpg", BackgroundType.KIMO));

        // Rush labels R1 to R16 are used by no other group, so findById reaches every rush item by
        // label.
        allBackgrounds.add(createPreviewed("R1", "backgrounds/rush/icon/img_bg_01.jpg", "backgrounds/rush/icon/img_bg_01.jpg", BackgroundType.RUSH));
        allBackgrounds.add(createPreviewed("R2", "backgrounds/rush/icon/img_bg_02.jpg", "backgrounds/rush/icon/img_bg_02.jpg", BackgroundType.RUSH));
        allBackgrounds.add(createPreviewed("R3", "backgrounds/rush/icon/img_bg_03.jpg", "backgrounds/rush/icon/img_bg_03.jpg", BackgroundType.RUSH));
        allBackgrounds.add(createPreviewed("R4", "backgrounds/rush/icon/img_bg_04.jpg", "backgrounds/rush/icon/img_bg_04.jpg", BackgroundType.RUSH));
        allBackgrounds.add(createPreviewed("R5", "backgrounds/rush/icon/img_bg_05.jpg", "backgrounds/rush/icon/img_bg_05.jpg", BackgroundType.RUSH));
        allBackgrounds.add(createPreviewed("R6", "backgrounds/rush/icon/img_bg_06.jpg", "backgrounds/rush/icon/img_bg_06.jpg", BackgroundType.RUSH));
        allBackgrounds.add(createPreviewed("R7", "backgrounds/rush/icon/img_bg_07.jpg", "backgrounds/rush/icon/img_bg_07.jpg", BackgroundType.RUSH));
        allBackgrounds.add(createPreviewed("R8", "backgrounds/rush/icon/img_bg_08.jpg", "backgrounds/rush/icon/img_bg_08.jpg", BackgroundType.RUSH));
        allBackgrounds.add(createPreviewed("R9", "backgrounds/rush/icon/img_bg_09.jpg", "backgrounds/rush/icon/img_bg_09.jpg", BackgroundType.RUSH));
        allBackgrounds.add(createPreviewed("R10", "backgrounds/rush/icon/img_bg_10.jpg", "backgrounds/rush/icon/img_bg_10.jpg", BackgroundType.RUSH));
        allBackgrounds.add(createPreviewed("R11", "backgrounds/rush/icon/img_bg_11.jpg", "backgrounds/rush/icon/img_bg_11.jpg", BackgroundType.RUSH));
        allBackgrounds.add(createPreviewed("R12", "backgrounds/rush/icon/img_bg_12.jpg", "backgrounds/rush/icon/img_bg_12.jpg", BackgroundType.RUSH));
        allBackgrounds.add(createPreviewed("R13", "backgrounds/rush/icon/img_bg_13.jpg", "backgrounds/rush/icon/img_bg_13.jpg", BackgroundType.RUSH));
        allBackgrounds.add(createPreviewed("R14", "backgrounds/rush/icon/img_bg_14.jpg", "backgrounds/rush/icon/img_bg_14.jpg", BackgroundType.RUSH));
        allBackgrounds.add(createPreviewed("R15", "backgrounds/rush/icon/img_bg_15.jpg", "backgrounds/rush/icon/img_bg_15.jpg", BackgroundType.RUSH));
        allBackgrounds.add(createPreviewed("R16", "backgrounds/rush/icon/img_bg_16.jpg", "backgrounds/rush/icon/img_bg_16.jpg", BackgroundType.RUSH));


        // Triangle labels T1 to T8 repeat the texture labels. findById("T1") yields the texture
        // entry, which comes earlier in the master list, so triangle items are reachable only by
        // position, for example through getBackgroundOf with TRIANGLE.
        allBackgrounds.add(createPreviewed("T1", "backgrounds/triangle/icon/img_bg_01.jpg", "backgrounds/triangle/icon/img_bg_01.jpg", BackgroundType.TRIANGLE));
        allBackgrounds.add(createPreviewed("T2", "backgrounds/triangle/icon/img_bg_02.jpg", "backgrounds/triangle/icon/img_bg_02.jpg", BackgroundType.TRIANGLE));
        allBackgrounds.add(createPreviewed("T3", "backgrounds/triangle/icon/img_bg_03.jpg", "backgrounds/triangle/icon/img_bg_03.jpg", BackgroundType.TRIANGLE));
        allBackgrounds.add(createPreviewed("T4", "backgrounds/triangle/icon/img_bg_04.jpg", "backgrounds/triangle/icon/img_bg_04.jpg", BackgroundType.TRIANGLE));
        allBackgrounds.add(createPreviewed("T5", "backgrounds/triangle/icon/img_bg_05.jpg", "backgrounds/triangle/icon/img_bg_05.jpg", BackgroundType.TRIANGLE));
        allBackgrounds.add(createPreviewed("T6", "backgrounds/triangle/icon/img_bg_06.jpg", "backgrounds/triangle/icon/img_bg_06.jpg", BackgroundType.TRIANGLE));
        allBackgrounds.add(createPreviewed("T7", "backgrounds/triangle/icon/img_bg_07.jpg", "backgrounds/triangle/icon/img_bg_07.jpg", BackgroundType.TRIANGLE));
        allBackgrounds.add(createPreviewed("T8", "backgrounds/triangle/icon/img_bg_08.jpg", "backgrounds/triangle/icon/img_bg_08.jpg", BackgroundType.TRIANGLE));

        // Mouth assets sit directly in their category folder with no icon subfolder, and the same
        // path serves as thumbnail and full image.
        allBackgrounds.add(createPreviewed("M1", "backgrounds/mouth/img_bg_01.jpg", "backgrounds/mouth/img_bg_01.jpg", BackgroundType.MOUTH));
        allBackgrounds.add(createPreviewed("M2", "backgrounds/mouth/img_bg_02.jpg", "backgrounds/mouth/img_bg_02.jpg", BackgroundType.MOUTH));
        allBackgrounds.add(createPreviewed("M3", "backgrounds/mouth/img_bg_03.jpg", "backgrounds/mouth/img_bg_03.jpg", BackgroundType.MOUTH));
        allBackgrounds.add(createPreviewed("M4", "backgrounds/mouth/img_bg_04.jpg", "backgrounds/mouth/img_bg_04.jpg", BackgroundType.MOUTH));
        allBackgrounds.add(createPreviewed("M5", "backgrounds/mouth/img_bg_05.jpg", "backgrounds/mouth/img_bg_05.jpg", BackgroundType.MOUTH));
        allBackgrounds.add(createPreviewed("M6", "backgrounds/mouth/img_bg_06.jpg", "backgrounds/mouth/img_bg_06.jpg", BackgroundType.MOUTH));
        allBackgrounds.add(createPreviewed("M7", "backgrounds/mouth/img_bg_07.jpg", "backgrounds/mouth/img_bg_07.jpg", BackgroundType.MOUTH));
        allBackgrounds.add(createPreviewed("M8", "backgrounds/mouth/img_bg_08.jpg", "backgrounds/mouth/img_bg_08.jpg", BackgroundType.MOUTH));
        allBackgrounds.add(createPreviewed("M9", "backgrounds/mouth/img_bg_09.jpg", "backgrounds/mouth/img_bg_09.jpg", BackgroundType.MOUTH));
        allBackgrounds.add(createPreviewed("M10", "backgrounds/mouth/img_bg_10.jpg", "backgrounds/mouth/img_bg_10.jpg", BackgroundType.MOUTH));
        allBackgrounds.add(createPreviewed("M11", "backgrounds/mouth/img_bg_11.jpg", "backgrounds/mouth/img_bg_11.jpg", BackgroundType.MOUTH));
        allBackgrounds.add(createPreviewed("M12", "backgrounds/mouth/img_bg_12.jpg", "backgrounds/mouth/img_bg_12.jpg", BackgroundType.MOUTH));
        allBackgrounds.add(createPreviewed("M13", "backgrounds/mouth/img_bg_13.jpg", "backgrounds/mouth/img_bg_13.jpg", BackgroundType.MOUTH));
        allBackgrounds.add(createPreviewed("M14", "backgrounds/mouth/img_bg_14.jpg", "backgrounds/mouth/img_bg_14.jpg", BackgroundType.MOUTH));
        allBackgrounds.add(createPreviewed("M15", "backgrounds/mouth/img_bg_15.jpg", "backgrounds/mouth/img_bg_15.jpg", BackgroundType.MOUTH));
        allBackgrounds.add(createPreviewed("M16", "backgrounds/mouth/img_bg_16.jpg", "backgrounds/mouth/img_bg_16.jpg", BackgroundType.MOUTH));
        allBackgrounds.add(createPreviewed("M17", "backgrounds/mouth/img_bg_17.jpg", "backgrounds/mouth/img_bg_17.jpg", BackgroundType.MOUTH));
        allBackgrounds.add(createPreviewed("M18", "backgrounds/mouth/img_bg_18.jpg", "backgrounds/mouth/img_bg_18.jpg", BackgroundType.MOUTH));

        // Cottony labels C0 to C8 reuse labels of the color group. findById for "C1" through "C8"
        // returns color entries, and "C0" is the only label here that reaches a cottony item.
        allBackgrounds.add(createPreviewed("C0", "backgrounds/cottony/img_bg_01.png", "backgrounds/cottony/img_bg_01.png", BackgroundType.COTTONY));
        allBackgrounds.add(createPreviewed("C1", "backgrounds/cottony/img_bg_02.png", "backgrounds/cottony/img_bg_02.png", BackgroundType.COTTONY));
        allBackgrounds.add(createPreviewed("C2", "backgrounds/cottony/img_bg_03.png", "backgrounds/cottony/img_bg_03.png", BackgroundType.COTTONY));
        allBackgrounds.add(createPreviewed("C3", "backgrounds/cottony/img_bg_04.png", "backgrounds/cottony/img_bg_04.png", BackgroundType.COTTONY));
        allBackgrounds.add(createPreviewed("C4", "backgrounds/cottony/img_bg_05.png", "backgrounds/cottony/img_bg_05.png", BackgroundType.COTTONY));
        allBackgrounds.add(createPreviewed("C5", "backgrounds/cottony/img_bg_06.png", "backgrounds/cottony/img_bg_06.png", BackgroundType.COTTONY));
        allBackgrounds.add(createPreviewed("C6", "backgrounds/cottony/img_bg_07.png", "backgrounds/cottony/img_bg_07.png", BackgroundType.COTTONY));
        allBackgrounds.add(createPreviewed("C7", "backgrounds/cottony/img_bg_08.png", "backgrounds/cottony/img_bg_08.png", BackgroundType.COTTONY));
        allBackgrounds.add(createPreviewed("C8", "backgrounds/cottony/img_bg_09.jpg", "backgrounds/cottony/img_bg_09.jpg", BackgroundType.COTTONY));

        // Eat and the groups after it follow one pattern: a letter prefix plus a zero-based
        // counter, the same path twice, and a TallTiledBackground built by createBackground.
        allBackgrounds.add(createPreviewed("E0", "backgrounds/eat/img_bg_01.jpg", "backgrounds/eat/img_bg_01.jpg", BackgroundType.EAT));
        allBackgrounds.add(createPreviewed("E1", "backgrounds/eat/img_bg_02.jpg", "backgrounds/eat/img_bg_02.jpg", BackgroundType.EAT));
        allBackgrounds.add(createPreviewed("E2", "backgrounds/eat/img_bg_03.jpg", "backgrounds/eat/img_bg_03.jpg", BackgroundType.EAT));
        allBackgrounds.add(createPreviewed("E3", "backgrounds/eat/img_bg_04.jpg", "backgrounds/eat/img_bg_04.jpg", BackgroundType.EAT));
        allBackgrounds.add(createPreviewed("E4", "backgrounds/eat/img_bg_05.jpg", "backgrounds/eat/img_bg_05.jpg", BackgroundType.EAT));
        allBackgrounds.add(createPreviewed("E5", "backgrounds/eat/img_bg_06.jpg", "backgrounds/eat/img_bg_06.jpg", BackgroundType.EAT));
        allBackgrounds.add(createPreviewed("E6", "backgrounds/eat/img_bg_07.jpg", "backgrounds/eat/img_bg_07.jpg", BackgroundType.EAT));
        allBackgrounds.add(createPreviewed("E7", "backgrounds/eat/img_bg_08.jpg", "backgrounds/eat/img_bg_08.jpg", BackgroundType.EAT));
        allBackgrounds.add(createPreviewed("E8", "backgrounds/eat/img_bg_09.jpg", "backgrounds/eat/img_bg_09.jpg", BackgroundType.EAT));

        // Flower labels F0 to F7 come before the fluffy ones, so by label these eight win over
        // fluffy's F0 to F7.
        allBackgrounds.add(createPreviewed("F0", "backgrounds/flower/img_bg_01.jpg", "backgrounds/flower/img_bg_01.jpg", BackgroundType.FLOWER));
        allBackgrounds.add(createPreviewed("F1", "backgrounds/flower/img_bg_02.jpg", "backgrounds/flower/img_bg_02.jpg", BackgroundType.FLOWER));
        allBackgrounds.add(createPreviewed("F2", "backgrounds/flower/img_bg_03.jpg", "backgrounds/flower/img_bg_03.jpg", BackgroundType.FLOWER));
        allBackgrounds.add(createPreviewed("F3", "backgrounds/flower/img_bg_04.jpg", "backgrounds/flower/img_bg_04.jpg", BackgroundType.FLOWER));
        allBackgrounds.add(createPreviewed("F4", "backgrounds/flower/img_bg_05.jpg", "backgrounds/flower/img_bg_05.jpg", BackgroundType.FLOWER));
        allBackgrounds.add(createPreviewed("F5", "backgrounds/flower/img_bg_06.jpg", "backgrounds/flower/img_bg_06.jpg", BackgroundType.FLOWER));
        allBackgrounds.add(createPreviewed("F6", "backgrounds/flower/img_bg_07.jpg", "backgrounds/flower/img_bg_07.jpg", BackgroundType.FLOWER));
        allBackgrounds.add(createPreviewed("F7", "backgrounds/flower/img_bg_08.jpg", "backgrounds/flower/img_bg_08.jpg", BackgroundType.FLOWER));

        // Fluffy labels F0 to F7 repeat the flower labels above, so findById returns flower
        // entries for them. F8 exists only here and resolves to the last fluffy item.
        allBackgrounds.add(createPreviewed("F0", "backgrounds/fluffy/img_bg_01.jpg", "backgrounds/fluffy/img_bg_01.jpg", BackgroundType.FLUFFY));
        allBackgrounds.add(createPreviewed("F1", "backgrounds/fluffy/img_bg_02.jpg", "backgrounds/fluffy/img_bg_02.jpg", BackgroundType.FLUFFY));
        allBackgrounds.add(createPreviewed("F2", "backgrounds/fluffy/img_bg_03.jpg", "backgrounds/fluffy/img_bg_03.jpg", BackgroundType.FLUFFY));
        allBackgrounds.add(createPreviewed("F3", "backgrounds/fluffy/img_bg_04.jpg", "backgrounds/fluffy/img_bg_04.jpg", BackgroundType.FLUFFY));
        allBackgrounds.add(createPreviewed("F4", "backgrounds/fluffy/img_bg_05.jpg", "backgrounds/fluffy/img_bg_05.jpg", BackgroundType.FLUFFY));
        allBackgrounds.add(createPreviewed("F5", "backgrounds/fluffy/img_bg_06.jpg", "backgrounds/fluffy/img_bg_06.jpg", BackgroundType.FLUFFY));
        allBackgrounds.add(createPreviewed("F6", "backgrounds/fluffy/img_bg_07.jpg", "backgrounds/fluffy/img_bg_07.jpg", BackgroundType.FLUFFY));
        allBackgrounds.add(createPreviewed("F7", "backgrounds/fluffy/img_bg_08.png", "backgrounds/fluffy/img_bg_08.png", BackgroundType.FLUFFY));
        allBackgrounds.add(createPreviewed("F8", "backgrounds/fluffy/img_bg_09.png", "backgrounds/fluffy/img_bg_09.png", BackgroundType.FLUFFY));

        // Heart labels H0 to H8 are used by no other group, so each heart item can be found
        // through findById.
        allBackgrounds.add(createPreviewed("H0", "backgrounds/heart/img_bg_01.jpg", "backgrounds/heart/img_bg_01.jpg", BackgroundType.HEART));
        allBackgrounds.add(createPreviewed("H1", "backgrounds/heart/img_bg_02.jpg", "backgrounds/heart/img_bg_02.jpg", BackgroundType.HEART));
        allBackgrounds.add(createPreviewed("H2", "backgrounds/heart/img_bg_03.jpg", "backgrounds/heart/img_bg_03.jpg", BackgroundType.HEART));
        allBackgrounds.add(createPreviewed("H3", "backgrounds/heart/img_bg_04.jpg", "backgrounds/heart/img_bg_04.jpg", BackgroundType.HEART));
        allBackgrounds.add(createPreviewed("H4", "backgrounds/heart/img_bg_05.jpg", "backgrounds/heart/img_bg_05.jpg", BackgroundType.HEART));
        allBackgrounds.add(createPreviewed("H5", "backgrounds/heart/img_bg_06.jpg", "backgrounds/heart/img_bg_06.jpg", BackgroundType.HEART));
        allBackgrounds.add(createPreviewed("H6", "backgrounds/heart/img_bg_07.jpg", "backgrounds/heart/img_bg_07.jpg", BackgroundType.HEART));
        allBackgrounds.add(createPreviewed("H7", "backgrounds/heart/img_bg_08.jpg", "backgrounds/heart/img_bg_08.jpg", BackgroundType.HEART));
        allBackgrounds.add(createPreviewed("H8", "backgrounds/heart/img_bg_09.jpg", "backgrounds/heart/img_bg_09.jpg", BackgroundType.HEART));


        // Leave labels L1 to L8 collide with love labels added much earlier, so findById resolves
        // them to love entries; only L0 reaches a leave item by label.
        allBackgrounds.add(createPreviewed("L0", "backgrounds/leave/img_bg_01.jpg", "backgrounds/leave/img_bg_01.jpg", BackgroundType.LEAVE));
        allBackgrounds.add(createPreviewed("L1", "backgrounds/leave/img_bg_02.jpg", "backgrounds/leave/img_bg_02.jpg", BackgroundType.LEAVE));
        allBackgrounds.add(createPreviewed("L2", "backgrounds/leave/img_bg_03.jpg", "backgrounds/leave/img_bg_03.jpg", BackgroundType.LEAVE));
        allBackgrounds.add(createPreviewed("L3", "backgrounds/leave/img_bg_04.jpg", "backgrounds/leave/img_bg_04.jpg", BackgroundType.LEAVE));
        allBackgrounds.add(createPreviewed("L4", "backgrounds/leave/img_bg_05.jpg", "backgrounds/leave/img_bg_05.jpg", BackgroundType.LEAVE));
        allBackgrounds.add(createPreviewed("L5", "backgrounds/leave/img_bg_06.jpg", "backgrounds/leave/img_bg_06.jpg", BackgroundType.LEAVE));
        allBackgrounds.add(createPreviewed("L6", "backgrounds/leave/img_bg_07.jpg", "backgrounds/leave/img_bg_07.jpg", BackgroundType.LEAVE));
        allBackgrounds.add(createPreviewed("L7", "backgrounds/leave/img_bg_08.jpg", "backgrounds/leave/img_bg_08.jpg", BackgroundType.LEAVE));
        allBackgrounds.add(createPreviewed("L8", "backgrounds/leave/img_bg_09.jpg", "backgrounds/leave/img_bg_09.jpg", BackgroundType.LEAVE));

        // Nature labels N0 to N8 are used by no other group, so each nature item is reachable
        // through findById.
        allBackgrounds.add(createPreviewed("N0", "backgrounds/nature/img_bg_01.jpg", "backgrounds/nature/img_bg_01.jpg", BackgroundType.NATURE));
        allBackgrounds.add(createPreviewed("N1", "backgrounds/nature/img_bg_02.jpg", "backgrounds/nature/img_bg_02.jpg", BackgroundType.NATURE));
        allBackgrounds.add(createPreviewed("N2", "backgrounds/nature/img_bg_03.jpg", "backgrounds/nature/img_bg_03.jpg", BackgroundType.NATURE));
        allBackgrounds.add(createPreviewed("N3", "backgrounds/nature/img_bg_04.jpg", "backgrounds/nature/img_bg_04.jpg", BackgroundType.NATURE));
        allBackgrounds.add(createPreviewed("N4", "backgrounds/nature/img_bg_05.jpg", "backgrounds/nature/img_bg_05.jpg", BackgroundType.NATURE));
        allBackgrounds.add(createPreviewed("N5", "backgrounds/nature/img_bg_06.jpg", "backgrounds/nature/img_bg_06.jpg", BackgroundType.NATURE));
        allBackgrounds.add(createPreviewed("N6", "backgrounds/nature/img_bg_07.jpg", "backgrounds/nature/img_bg_07.jpg", BackgroundType.NATURE));
        allBackgrounds.add(createPreviewed("N7", "backgrounds/nature/img_bg_08.jpg", "backgrounds/nature/img_bg_08.jpg", BackgroundType.NATURE));
        allBackgrounds.add(createPreviewed("N8", "backgrounds/nature/img_bg_09.jpg", "backgrounds/nature/img_bg_09.jpg", BackgroundType.NATURE));

        // Shiny, slippery, smooth and stone all use labels from S0 upward, and shiny comes first,
        // so findById reaches only shiny items among them. For example, S8 returns the shiny
        // img_bg_09 entry, and every slippery, smooth and stone item is reachable only by
        // position.
        allBackgrounds.add(createPreviewed("S0", "backgrounds/shiny/img_bg_01.png", "backgrounds/shiny/img_bg_01.png", BackgroundType.SHINY));
        allBackgrounds.add(createPreviewed("S1", "backgrounds/shiny/img_bg_02.jpg", "backgrounds/shiny/img_bg_02.jpg", BackgroundType.SHINY));
        allBackgrounds.add(createPreviewed("S2", "backgrounds/shiny/img_bg_03.png", "backgrounds/shiny/img_bg_03.png", BackgroundType.SHINY));
        allBackgrounds.add(createPreviewed("S3", "backgrounds/shiny/img_bg_04.png", "backgrounds/shiny/img_bg_04.png", BackgroundType.SHINY));
        allBackgrounds.add(createPreviewed("S4", "backgrounds/shiny/img_bg_05.png", "backgrounds/shiny/img_bg_05.png", BackgroundType.SHINY));
        allBackgrounds.add(createPreviewed("S5", "backgrounds/shiny/img_bg_06.png", "backgrounds/shiny/img_bg_06.png", BackgroundType.SHINY));
        allBackgrounds.add(createPreviewed("S6", "backgrounds/shiny/img_bg_07.png", "backgrounds/shiny/img_bg_07.png", BackgroundType.SHINY));
        allBackgrounds.add(createPreviewed("S7", "backgrounds/shiny/img_bg_08.png", "backgrounds/shiny/img_bg_08.png", BackgroundType.SHINY));
        allBackgrounds.add(createPreviewed("S8", "backgrounds/shiny/img_bg_09.png", "backgrounds/shiny/img_bg_09.png", BackgroundType.SHINY));

        allBackgrounds.add(createPreviewed("S0", "backgrounds/slippery/img_bg_01.png", "backgrounds/slippery/img_bg_01.png", BackgroundType.SLIPPERY));
        allBackgrounds.add(createPreviewed("S1", "backgrounds/slippery/img_bg_02.png", "backgrounds/slippery/img_bg_02.png", BackgroundType.SLIPPERY));
        allBackgrounds.add(createPreviewed("S2", "backgrounds/slippery/img_bg_03.png", "backgrounds/slippery/img_bg_03.png", BackgroundType.SLIPPERY));
        allBackgrounds.add(createPreviewed("S3", "backgrounds/slippery/img_bg_04.png", "backgrounds/slippery/img_bg_04.png", BackgroundType.SLIPPERY));
        allBackgrounds.add(createPreviewed("S4", "backgrounds/slippery/img_bg_05.png", "backgrounds/slippery/img_bg_05.png", BackgroundType.SLIPPERY));
        allBackgrounds.add(createPreviewed("S5", "backgrounds/slippery/img_bg_06.png", "backgrounds/slippery/img_bg_06.png", BackgroundType.SLIPPERY));
        allBackgrounds.add(createPreviewed("S6", "backgrounds/slippery/img_bg_07.png", "backgrounds/slippery/img_bg_07.png", BackgroundType.SLIPPERY));
        allBackgrounds.add(createPreviewed("S7", "backgrounds/slippery/img_bg_08.jpg", "backgrounds/slippery/img_bg_08.jpg", BackgroundType.SLIPPERY));
        allBackgrounds.add(createPreviewed("S8", "backgrounds/slippery/img_bg_09.png", "backgrounds/slippery/img_bg_09.png", BackgroundType.SLIPPERY));

        allBackgrounds.add(createPreviewed("S0", "backgrounds/smooth/img_bg_01.jpg", "backgrounds/smooth/img_bg_01.jpg", BackgroundType.SMOOTH));
        allBackgrounds.add(createPreviewed("S1", "backgrounds/smooth/img_bg_02.jpg", "backgrounds/smooth/img_bg_02.jpg", BackgroundType.SMOOTH));
        allBackgrounds.add(createPreviewed("S2", "backgrounds/smooth/img_bg_03.jpg", "backgrounds/smooth/img_bg_03.jpg", BackgroundType.SMOOTH));
        allBackgrounds.add(createPreviewed("S3", "backgrounds/smooth/img_bg_04.jpg", "backgrounds/smooth/img_bg_04.jpg", BackgroundType.SMOOTH));
        allBackgrounds.add(createPreviewed("S4", "backgrounds/smooth/img_bg_05.jpg", "backgrounds/smooth/img_bg_05.jpg", BackgroundType.SMOOTH));
        allBackgrounds.add(createPreviewed("S5", "backgrounds/smooth/img_bg_06.jpg", "backgrounds/smooth/img_bg_06.jpg", BackgroundType.SMOOTH));
        allBackgrounds.add(createPreviewed("S6", "backgrounds/smooth/img_bg_07.jpg", "backgrounds/smooth/img_bg_07.jpg", BackgroundType.SMOOTH));
        allBackgrounds.add(createPreviewed("S7", "backgrounds/smooth/img_bg_08.jpg", "backgrounds/smooth/img_bg_08.jpg", BackgroundType.SMOOTH));
        allBackgrounds.add(createPreviewed("S8", "backgrounds/smooth/img_bg_09.jpg", "backgrounds/smooth/img_bg_09.jpg", BackgroundType.SMOOTH));


        // Stone has 8 entries, one fewer than its neighbours, so countByType(STONE) is 8 and
        // getBackgroundOf accepts indices 0 to 7 for it.
        allBackgrounds.add(createPreviewed("S0", "backgrounds/stone/img_bg_01.jpg", "backgrounds/stone/img_bg_01.jpg", BackgroundType.STONE));
        allBackgrounds.add(createPreviewed("S1", "backgrounds/stone/img_bg_02.jpg", "backgrounds/stone/img_bg_02.jpg", BackgroundType.STONE));
        allBackgrounds.add(createPreviewed("S2", "backgrounds/stone/img_bg_03.jpg", "backgrounds/stone/img_bg_03.jpg", BackgroundType.STONE));
        allBackgrounds.add(createPreviewed("S3", "backgrounds/stone/img_bg_04.jpg", "backgrounds/stone/img_bg_04.jpg", BackgroundType.STONE));
        allBackgrounds.add(createPreviewed("S4", "backgrounds/stone/img_bg_05.jpg", "backgrounds/stone/img_bg_05.jpg", BackgroundType.STONE));
        allBackgrounds.add(createPreviewed("S5", "backgrounds/stone/img_bg_06.jpg", "backgrounds/stone/img_bg_06.jpg", BackgroundType.STONE));
        allBackgrounds.add(createPreviewed("S6", "backgrounds/stone/img_bg_07.jpg", "backgrounds/stone/img_bg_07.jpg", BackgroundType.STONE));
        allBackgrounds.add(createPreviewed("S7", "backgrounds/stone/img_bg_08.jpg", "backgrounds/stone/img_bg_08.jpg", BackgroundType.STONE));

        // Wall labels W1 to W8 repeat watercolor labels, so only W0 reaches a wall entry through
        // findById. The last line of this group is the final master entry, index 265, which
        // randomBackground never returns.
        allBackgrounds.add(createPreviewed("W0", "backgrounds/wall/img_bg_01.jpg", "backgrounds/wall/img_bg_01.jpg", BackgroundType.WALL));
        allBackgrounds.add(createPreviewed("W1", "backgrounds/wall/img_bg_02.jpg", "backgrounds/wall/img_bg_02.jpg", BackgroundType.WALL));
        allBackgrounds.add(createPreviewed("W2", "backgrounds/wall/img_bg_03.jpg", "backgrounds/wall/img_bg_03.jpg", BackgroundType.WALL));
        allBackgrounds.add(createPreviewed("W3", "backgrounds/wall/img_bg_04.jpg", "backgrounds/wall/img_bg_04.jpg", BackgroundType.WALL));
        allBackgrounds.add(createPreviewed("W4", "backgrounds/wall/img_bg_05.jpg", "backgrounds/wall/img_bg_05.jpg", BackgroundType.WALL));
        allBackgrounds.add(createPreviewed("W5", "backgrounds/wall/img_bg_06.jpg", "backgrounds/wall/img_bg_06.jpg", BackgroundType.WALL));
        allBackgrounds.add(createPreviewed("W6", "backgrounds/wall/img_bg_07.jpg", "backgrounds/wall/img_bg_07.jpg", BackgroundType.WALL));
        allBackgrounds.add(createPreviewed("W7", "backgrounds/wall/img_bg_08.jpg", "backgrounds/wall/img_bg_08.jpg", BackgroundType.WALL));
        allBackgrounds.add(createPreviewed("W8", "backgrounds/wall/img_bg_09.jpg", "backgrounds/wall/img_bg_09.jpg", BackgroundType.WALL));


        // Category lists are filled only here, after every entry has been appended. An entry added
        // below these scans would count in getCount but be missing from its category list. Each
        // scan walks all 266 entries and keeps master order, so the nth item of a category is the
        // nth matching line above. Every entry above is built as a BaseBackground, so the
        // instanceof test passes for all of them and the type comparison does the sorting. A new
        // category also needs a list field, a scan here and a case in each of the three switch
        // methods.
        for (ImageItem imgItem : allBackgrounds) {
            if (imgItem instanceof BaseBackground && ((BaseBackground) imgItem).getType() == BackgroundType.COTTONY)
                cottonyBackgrounds.add((BaseBackground) imgItem);
        }
        for (ImageItem imgItem : allBackgrounds) {
            if (imgItem instanceof BaseBackground && ((BaseBackground) imgItem).getType() == BackgroundType.EAT)
                eatBackgrounds.add((BaseBackground) imgItem);
        }
        for (ImageItem imgItem : allBackgrounds) {
            if (imgItem instanceof BaseBackground && ((BaseBackground) imgItem).getType() == BackgroundType.FLOWER)
                flowerBackgrounds.add((BaseBackground) imgItem);
        }
        for (ImageItem imgItem : allBackgrounds) {
            if (imgItem instanceof BaseBackground && ((BaseBackground) imgItem).getType() == BackgroundType.FLUFFY)
                fluffyBackgrounds.add((BaseBackground) imgItem);
        }
        for (ImageItem imgItem : allBackgrounds) {
            if (imgItem instanceof BaseBackground && ((BaseBackground) imgItem).getType() == BackgroundType.HEART)
                heartBackgrounds.add((BaseBackground) imgItem);
        }
        for (ImageItem imgItem : allBackgrounds) {
            if (imgItem instanceof BaseBackground && ((BaseBackground) imgItem).getType() == BackgroundType.LEAVE)
                leaveBackgrounds.add((BaseBackground) imgItem);
        }
        for (ImageItem imgItem : allBackgrounds) {
            if (imgItem instanceof BaseBackground && ((BaseBackground) imgItem).getType() == BackgroundType.NATURE)
                natureBackgrounds.add((BaseBackground) imgItem);
        }
        for (ImageItem imgItem : allBackgrounds) {
            if (imgItem instanceof BaseBackground && ((BaseBackground) imgItem).getType() == BackgroundType.SHINY)
                shinyBackgrounds.add((BaseBackground) imgItem);
        }
        for (ImageItem imgItem : allBackgrounds) {
            if (imgItem instanceof BaseBackground && ((BaseBackground) imgItem).getType() == BackgroundType.SLIPPERY)
                slipperyBackgrounds.add((BaseBackground) imgItem);
        }
        for (ImageItem imgItem : allBackgrounds) {
            if (imgItem instanceof BaseBackground && ((BaseBackground) imgItem).getType() == BackgroundType.SMOOTH)
                smoothBackgrounds.add((BaseBackground) imgItem);
        }
        for (ImageItem imgItem : allBackgrounds) {
            if (imgItem instanceof BaseBackground && ((BaseBackground) imgItem).getType() == BackgroundType.STONE)
                stoneBackgrounds.add((BaseBackground) imgItem);
        }
        for (ImageItem imgItem : allBackgrounds) {
            if (imgItem instanceof BaseBackground && ((BaseBackground) imgItem).getType() == BackgroundType.WALL)
                wallBackgrounds.add((BaseBackground) imgItem);
        }
        // Color collects 36 items: first the five ColorBackground solids, then the 31 asset-based
        // COLOR entries, in that order.
        for (ImageItem imgItem : allBackgrounds) {
            if (imgItem instanceof BaseBackground && ((BaseBackground) imgItem).getType() == BackgroundType.COLOR)
                colorBackgrounds.add((BaseBackground) imgItem);
        }
        // Only the blur entry is typed IMAGE, so this list ends with a single item at index 0 and
        // countByType(IMAGE) returns 1.
        for (ImageItem imgItem : allBackgrounds) {
            if (imgItem instanceof BaseBackground && ((BaseBackground) imgItem).getType() == BackgroundType.IMAGE)
                imageBackgrounds.add((BaseBackground) imgItem);
        }
        for (ImageItem imgItem : allBackgrounds) {
            if (imgItem instanceof BaseBackground && ((BaseBackground) imgItem).getType() == BackgroundType.TILE)
                tileBackgrounds.add((BaseBackground) imgItem);
        }
        // The texture list receives T1 to T12 in order, with the tile-asset T12 last.
        for (ImageItem imgItem : allBackgrounds) {
            if (imgItem instanceof BaseBackground && ((BaseBackground) imgItem).getType() == BackgroundType.TEXTURE)
                textureBackgrounds.add((BaseBackground) imgItem);
        }
        for (ImageItem imgItem : allBackgrounds) {
            if (imgItem instanceof BaseBackground && ((BaseBackground) imgItem).getType() == BackgroundType.WATERCOLOR)
                watercolorBackgrounds.add((BaseBackground) imgItem);
        }
        for (ImageItem imgItem : allBackgrounds) {
            if (imgItem instanceof BaseBackground && ((BaseBackground) imgItem).getType() == BackgroundType.LOVE)
                loveBackgrounds.add((BaseBackground) imgItem);
        }
        for (ImageItem imgItem : allBackgrounds) {
            if (imgItem instanceof BaseBackground && ((BaseBackground) imgItem).getType() == BackgroundType.KIMO)
                kimoBackgrounds.add((BaseBackground) imgItem);
        }
        for (ImageItem imgItem : allBackgrounds) {
            if (imgItem instanceof BaseBackground && ((BaseBackground) imgItem).getType() == BackgroundType.RUSH)
                rushBackgrounds.add((BaseBackground) imgItem);
        }
        for (ImageItem imgItem : allBackgrounds) {
            if (imgItem instanceof BaseBackground && ((BaseBackground) imgItem).getType() == BackgroundType.TRIANGLE)
                triangleBackgrounds.add((BaseBackground) imgItem);
        }
        // No list is filled for MAGBG and no entry above uses that type; none of the three switch
        // methods has a case for it either.
        for (ImageItem imgItem : allBackgrounds) {
            if (imgItem instanceof BaseBackground && ((BaseBackground) imgItem).getType() == BackgroundType.MOUTH)
                mouthBackgrounds.add((BaseBackground) imgItem);
        }
    }

    /**
     * Creates the catalog on the first call and returns that same object on every later call. The
     * context argument is read only on that first call; later arguments, even different ones, have
     * no effect.
     */
    public static BackgroundCatalog getInstance(Context context) {
        if (instance == null) {
            instance = new BackgroundCatalog(context);
        }
        return instance;
    }

    /**
     * Position is a master-list index from 0 to getCount()-1, that is 0 to 265. Any other value
     * makes List.get throw IndexOutOfBoundsException rather than return null.
     */
    @Override
    public ImageItem getItem(int position) {
        return allBackgrounds.get(position);
    }

    /**
     * Reports the size of one category list, for example 36 for COLOR, 25 for TILE and 1 for
     * IMAGE. A type with no case, such as MAGBG, falls out of the switch and gets 0. A null
     * argument makes the enum switch throw NullPointerException.
     */
    public int countByType(BackgroundType targetType) {
        switch (targetType) {
            case COLOR:
                return colorBackgrounds.size();
            case IMAGE:
                return imageBackgrounds.size();
            case TILE:
                return tileBackgrounds.size();
            case TEXTURE:
                return textureBackgrounds.size();
            case WATERCOLOR:
                return watercolorBackgrounds.size();
            case LOVE:
                return loveBackgrounds.size();
            case KIMO:
                return kimoBackgrounds.size();
            case RUSH:
                return rushBackgrounds.size();
            case TRIANGLE:
                return triangleBackgrounds.size();
            case MOUTH:
                return mouthBackgrounds.size();
            case COTTONY:
                return cottonyBackgrounds.size();
            case EAT:
                return eatBackgrounds.size();
            case FLOWER:
                return flowerBackgrounds.size();
            case FLUFFY:
                return fluffyBackgrounds.size();
            case HEART:
                return heartBackgrounds.size();
            case LEAVE:
                return leaveBackgrounds.size();
            case NATURE:
                return natureBackgrounds.size();
            case SHINY:
                return shinyBackgrounds.size();
            case SLIPPERY:
                return slipperyBackgrounds.size();
            case SMOOTH:
                return smoothBackgrounds.size();
            case STONE:
                return stoneBackgrounds.size();
            case WALL:
                return wallBackgrounds.size();
        }

        return 0;
    }

    /**
     * Returns a random entry from the master list, of any category including solid colors,
     * excluding its first and last positions.
     */
    public BaseBackground randomBackground() {
        Random random = new Random();
        // nextInt(n) yields 0 to n-1, so with 266 entries this is nextInt(264)+1, giving indices 1
        // to 264. This excludes the blur entry at 0 and the last wall entry at 265. With fewer
        // than three entries the bound would be zero or negative and nextInt would throw
        // IllegalArgumentException.
        int randomIdx = random.nextInt(allBackgrounds.size() - 2) + 1;
        // The cast holds because every entry the constructor adds is built as a BaseBackground or
        // a subclass of it.
        return (BaseBackground) allBackgrounds.get(randomIdx);
    }

    /**
     * The index counts within the chosen category list, not the master list. getBackgroundOf(5,
     * COLOR) returns the first asset-based color entry, labelled C6, while getItem(5) returns the
     * solid color labelled C5. An index at or past the category size makes List.get throw
     * IndexOutOfBoundsException.
     */
    public ImageItem getBackgroundOf(int index, BackgroundType bgType) {
        switch (bgType) {
            case COLOR:
                return colorBackgrounds.get(index);
            case IMAGE:
                return imageBackgrounds.get(index);
            case TILE:
                return tileBackgrounds.get(index);
            case TEXTURE:
                return textureBackgrounds.get(index);
            case WATERCOLOR:
                return watercolorBackgrounds.get(index);
            case LOVE:
                return loveBackgrounds.get(index);
            case KIMO:
                return kimoBackgrounds.get(index);
            case RUSH:
                return rushBackgrounds.get(index);
            case TRIANGLE:
                return triangleBackgrounds.get(index);
            case MOUTH:
                return mouthBackgrounds.get(index);
            case COTTONY:
                return cottonyBackgrounds.get(index);
            case EAT:
                return eatBackgrounds.get(index);
            case FLOWER:
                return flowerBackgrounds.get(index);
            case FLUFFY:
                return fluffyBackgrounds.get(index);
            case HEART:
                return heartBackgrounds.get(index);
            case LEAVE:
                return leaveBackgrounds.get(index);
            case NATURE:
                return natureBackgrounds.get(index);
            case SHINY:
                return shinyBackgrounds.get(index);
            case SLIPPERY:
                return slipperyBackgrounds.get(index);
            case SMOOTH:
                return smoothBackgrounds.get(index);
            case STONE:
                return stoneBackgrounds.get(index);
            case WALL:
                return wallBackgrounds.get(index);
            default:
                break;
        }

        // Types without a list, such as MAGBG, reach here, so a caller passing MAGBG gets null
        // instead of an exception.
        return null;
    }

    /**
     * Does a linear scan of the master list that matches the label each factory set from its id
     * argument, not the name. With repeated labels the earliest entry wins, since the loop returns
     * at the first hit. The result is null when nothing matches, after up to 266 comparisons.
     */
    public ImageItem findById(String targetId) {
        for (int i = 0; i < allBackgrounds.size(); i++) {
            ImageItem item = allBackgrounds.get(i);
            // compareTo returning 0 means the two strings are equal character for character, so
            // matching is case-sensitive. A null targetId makes String.compareTo throw
            // NullPointerException.
            if (item.getLabel().compareTo(targetId) == 0) {
                return item;
            }
        }

        return null;
    }

    /**
     * Returns the final texture item, T12 with its tile_27 assets, as built. This relies on the
     * texture list being non-empty; with no TEXTURE entries, get(-1) would throw
     * IndexOutOfBoundsException.
     */
    public BaseBackground lastTextureBackground() {
        return (BaseBackground) textureBackgrounds.get(textureBackgrounds.size() - 1);
    }

    /**
     * Total master-list size, 266 with the entries above. Together with getItem, it exposes the
     * whole catalog, categories mixed, to ImageProvider users.
     */
    @Override
    public int getCount() {
        return allBackgrounds.size();
    }

    /**
     * Finds the position of an item inside one category list, the inverse of getBackgroundOf for
     * the same type: for the COLOR item labelled C6 it returns 5. List.indexOf compares with
     * equals, so the result depends on how BaseBackground defines equality.
     */
    public int indexOfByType(BaseBackground item, BackgroundType bgType) {
        switch (bgType) {
            case COLOR:
                return colorBackgrounds.indexOf(item);
            case IMAGE:
                return imageBackgrounds.indexOf(item);
            case TILE:
                return tileBackgrounds.indexOf(item);
            case TEXTURE:
                return textureBackgrounds.indexOf(item);
            case WATERCOLOR:
                return watercolorBackgrounds.indexOf(item);
            case LOVE:
                return loveBackgrounds.indexOf(item);
            case KIMO:
                return kimoBackgrounds.indexOf(item);
            case RUSH:
                return rushBackgrounds.indexOf(item);
            case TRIANGLE:
                return triangleBackgrounds.indexOf(item);
            case MOUTH:
                return mouthBackgrounds.indexOf(item);
            case COTTONY:
                return cottonyBackgrounds.indexOf(item);
            case EAT:
                return eatBackgrounds.indexOf(item);
            case FLOWER:
                return flowerBackgrounds.indexOf(item);
            case FLUFFY:
                return fluffyBackgrounds.indexOf(item);
            case HEART:
                return heartBackgrounds.indexOf(item);
            case LEAVE:
                return leaveBackgrounds.indexOf(item);
            case NATURE:
                return natureBackgrounds.indexOf(item);
            case SHINY:
                return shinyBackgrounds.indexOf(item);
            case SLIPPERY:
                return slipperyBackgrounds.indexOf(item);
            case SMOOTH:
                return smoothBackgrounds.indexOf(item);
            case STONE:
                return stoneBackgrounds.indexOf(item);
            case WALL:
                return wallBackgrounds.indexOf(item);
            default:
                break;
        }

        // Reached for types without a list, such as MAGBG, so -1 means both that the item is not
        // in the category and that the category has no list.
        return -1;
    }

    /**
     * Builds a ColorBackground with a solid color, label, display name and source set, but no
     * asset paths and no type. Its only caller is createColor, which applies the type afterwards.
     */
    protected BaseBackground createBase(String id, String description, int color) {
        // Returned as BaseBackground, so the catalog lists can hold it alongside asset-based
        // backgrounds and the constructor scans can read its type.
        ColorBackground bg = new ColorBackground();
        bg.setContext(context);
        bg.setLabel(id);
        bg.setColor(color);
        // Source and source type are both set to ASSERT here and in the other factories, so every
        // entry reports the same source whether it holds a color or file paths.
        bg.setSource(ImageItem.ImageSource.ASSERT);
        bg.setSourceType(ImageItem.ImageSource.ASSERT);
        bg.setName(description);
        return bg;
    }

    /**
     * Factory for the five solid entries. The type is applied after createBase returns, because
     * createBase takes no type parameter.
     */
    protected BaseBackground createColor(String id, String description, int color, BackgroundType type) {
        BaseBackground bg = createBase(id, description, color);
        bg.setType(type);
        return bg;
    }

    /**
     * Builds a plain BaseBackground from two asset paths, storing the first as assetName and the
     * second as assetName2. It sets neither type nor name, so its caller, the fallback branch of
     * createBackground, fills both in before returning.
     */
    protected BaseBackground createSimple(String id, String assetName, String assetId) {
        BaseBackground bg = new BaseBackground();
        bg.setContext(context);
        bg.setLabel(id);
        bg.setAssetName(assetName);
        bg.setSource(ImageItem.ImageSource.ASSERT);
        bg.setAssetName2(assetId);
        bg.setSourceType(ImageItem.ImageSource.ASSERT);
        return bg;
    }

    /**
     * Shorthand for entries with no display name: it forwards to createBackground with a null
     * description, so every entry built here passes null to setName.
     */
    protected BaseBackground createPreviewed(String id, String assetName, String assetId, BackgroundType type) {
        return createBackground(id, null, assetName, assetId, type);
    }

    /**
     * Chooses the concrete class from the type, then applies label, paths, source, type and name.
     * COLOR, IMAGE and any other type outside the two named groups take the early-return branch
     * through createSimple. That is why the 31 asset-based COLOR entries are plain BaseBackground
     * objects even though they carry image paths.
     */
    protected BaseBackground createBackground(String id, String description, String assetName, String assetId, BackgroundType type) {
        BaseBackground bg = null;
        // These 20 pattern types get TallTiledBackground. A new category left out of this
        // condition would fall through to the plain-BaseBackground branch instead.
        if (type == BackgroundType.TILE ||
                type == BackgroundType.TEXTURE ||
                type == BackgroundType.WATERCOLOR ||
                type == BackgroundType.LOVE ||
                type == BackgroundType.KIMO ||
                type == BackgroundType.RUSH ||
                type == BackgroundType.TRIANGLE ||
                type == BackgroundType.MOUTH ||
                type == BackgroundType.COTTONY ||
                type == BackgroundType.EAT ||
                type == BackgroundType.FLOWER ||
                type == BackgroundType.FLUFFY ||
                type == BackgroundType.HEART ||
                type == BackgroundType.LEAVE ||
                type == BackgroundType.NATURE ||
                type == BackgroundType.SHINY ||
                type == BackgroundType.SLIPPERY ||
                type == BackgroundType.STONE ||
                type == BackgroundType.SMOOTH ||
                type == BackgroundType.WALL) {
            bg = new TallTiledBackground();
        } else if (type == BackgroundType.MAGBG) {
            // MAGBG is the only type that gets TiledBackground, and no entry in this catalog uses
            // it.
            bg = new TiledBackground();
        } else {
            // The fallback returns at once because createSimple has already set context, label,
            // paths and source; only type and name remain to be set.
            bg = createSimple(id, assetName, assetId);
            bg.setType(type);
            bg.setName(description);
            return bg;
        }

        // Shared setup for both tiled branches. It sets the same fields in the same order as
        // createSimple, then type and name, so items from every branch carry the same set of
        // fields.
        bg.setContext(context);
        bg.setLabel(id);
        bg.setAssetName(assetName);
        bg.setSource(ImageItem.ImageSource.ASSERT);
        bg.setAssetName2(assetId);
        bg.setSourceType(ImageItem.ImageSource.ASSERT);
        bg.setType(type);
        bg.setName(description);
        return bg;
    }
}
