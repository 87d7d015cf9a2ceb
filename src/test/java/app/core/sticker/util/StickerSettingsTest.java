/*
 * Tests the sticker history kept by StickerSettings: newest entry first, no duplicates, a fixed
 * size bound, and persistence through save, reload and a fresh singleton. setUp clears the
 * singleton by reflection before each test, so getInstance builds a new object from whatever was
 * last saved. Stickers built by the helper load from assets, which lets a restored entry decode
 * its bitmap.
 */
package app.core.sticker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import app.core.sticker.data.model.GroupSticker;
import app.core.sticker.data.model.SimpleSticker;
import app.model.image.ImageItem;

@RunWith(RobolectricTestRunner.class)
public class StickerSettingsTest {
    private Context context;

    /** The singleton outlives a test's Application, so each test starts from a fresh one. */
    @Before
    public void setUp() throws Exception {
        // This reflection depends on the private field being named "instance"; renaming it breaks
        // every test here with NoSuchFieldException.
        Field instance = StickerSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The label and both asset names share one path, and the source and source type are both
     * ASSERT, so the entry is found and loaded by its asset path.
     */
    private static SimpleSticker sticker(String asset) {
        SimpleSticker s = new SimpleSticker();
        s.setLabel(asset);
        s.setAssetName(asset);
        s.setAssetName2(asset);
        s.setSource(ImageItem.ImageSource.ASSERT);
        s.setSourceType(ImageItem.ImageSource.ASSERT);
        return s;
    }

    @Test
    public void historyIsNewestFirstWithoutDuplicatesAndBounded() {
        StickerSettings settings = StickerSettings.getInstance(context);
        // The returned list is live: the test keeps reading this same reference after later adds.
        List<SimpleSticker> history = settings.getHistoryStickers();
        assertTrue(settings.isHistoryEmpty());

        settings.addSticker(sticker("stickers/emoji/01.png"));
        settings.addSticker(sticker("stickers/emoji/02.png"));
        // Adding 01 again moves it to the front instead of storing a copy, so after 01, 02, 01 the
        // list is [01, 02].
        settings.addSticker(sticker("stickers/emoji/01.png"));
        assertEquals(2, history.size());
        assertEquals("stickers/emoji/01.png", history.get(0).getAssetName());
        assertEquals("stickers/emoji/02.png", history.get(1).getAssetName());

        for (int i = 0; i < 40; i++) {
            settings.addSticker(sticker("stickers/cute/" + i + ".png"));
        }
        // With 42 distinct stickers added, the 30 newest remain: cute/39 down to cute/10. Both
        // emoji entries and cute/0 to cute/9 are dropped.
        assertEquals(30, history.size());
        assertEquals("stickers/cute/39.png", history.get(0).getAssetName());
        assertEquals("stickers/cute/10.png", history.get(29).getAssetName());
    }

    @Test
    public void savedHistoryComesBackAfterReloadAndRestart() throws Exception {
        StickerSettings settings = StickerSettings.getInstance(context);
        GroupSticker group = new GroupSticker();
        group.setAssetName("stickers/popular/group_07.png");
        group.setSource(ImageItem.ImageSource.ASSERT);
        group.setTypeName("group_07.png");
        group.setGroupFiles(new String[]{"stickers/snap/21.png", "stickers/snap/22.png"});
        settings.addSticker(sticker("stickers/emoji/03.png"));
        settings.addSticker(group);
        settings.save();

        // emoji/01 is added after save, so reload discards it. The saved two entries are refilled
        // into the same list object.
        List<SimpleSticker> live = settings.getHistoryStickers();
        settings.addSticker(sticker("stickers/emoji/01.png"));
        settings.reload();
        assertSame(live, settings.getHistoryStickers());
        assertEquals(2, live.size());

        // Calling setUp again drops the singleton, so the next getInstance must read the history
        // back from storage, as after a restart.
        setUp();
        List<SimpleSticker> restored = StickerSettings.getInstance(context).getHistoryStickers();
        assertEquals(2, restored.size());
        // The group, added last, comes back first with its type name and both member files in
        // their original order.
        GroupSticker back = (GroupSticker) restored.get(0);
        assertEquals("group_07.png", back.getTypeName());
        assertEquals(2, back.getItems().size());
        assertEquals("stickers/snap/22.png", back.getItems().get(1).getAssetName());
        SimpleSticker single = restored.get(1);
        assertEquals("stickers/emoji/03.png", single.getAssetName());
        assertEquals(ImageItem.ImageSource.ASSERT, single.getSource());
        // The single sticker is decoded again from its asset, which is 64 pixels tall.
        assertEquals(64, single.getBitmap().getHeight());
    }
}
