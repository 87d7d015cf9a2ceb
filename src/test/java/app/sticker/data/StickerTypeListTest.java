/*
 * Tests the lists behind the sticker pages. A folder page turns each asset into one SimpleSticker,
 * and the popular page builds GroupSticker entries from a static map of group files. The banner
 * list gains a history banner, and a history page appears, only once the history holds an entry.
 * The StickerSettings singleton is cleared before each test, so the history starts empty.
 */
package app.sticker.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.core.sticker.data.model.BannerSticker;
import app.core.sticker.data.model.GroupSticker;
import app.core.sticker.data.model.SimpleSticker;
import app.core.sticker.type.BannerType;
import app.core.sticker.util.StickerSettings;
import app.model.image.ImageItem;

@RunWith(RobolectricTestRunner.class)
public class StickerTypeListTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        Field instance = StickerSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void folderPageListsEveryAssetAsOneSticker() {
        // The EMOJI folder holds 3 assets. Each sticker uses its path for both asset names, has
        // source ASSERT and decodes a bitmap.
        StickerTypeList emoji = new StickerTypeList(context, BannerType.EMOJI);
        assertEquals(3, emoji.getCount());
        for (int i = 0; i < emoji.getCount(); i++) {
            SimpleSticker sticker = (SimpleSticker) emoji.getItem(i);
            assertTrue(sticker.getAssetName().startsWith("stickers/emoji/"));
            assertEquals(sticker.getAssetName(), sticker.getAssetName2());
            assertEquals(ImageItem.ImageSource.ASSERT, sticker.getSource());
            assertNotNull(sticker.getBitmap());
        }
    }

    @Test
    public void popularPageHoldsGroupsWhoseMembersComeFromTheGroupMap() {
        StickerTypeList popular = new StickerTypeList(context, BannerType.POPULAR);
        assertEquals(4, popular.getCount());
        for (int i = 0; i < popular.getCount(); i++) {
            GroupSticker group = (GroupSticker) popular.getItem(i);
            String name = group.getAssetName().substring("stickers/popular/".length());
            // A group's member count equals the length of its map entry, keyed by the file name
            // without the stickers/popular/ prefix.
            assertEquals(StickerTypeList.getGroupFiles(name).length, group.getItems().size());
        }
        // The first file listed for group_16 is the group's own image.
        assertEquals("stickers/popular/group_16.png", StickerTypeList.getGroupFiles("group_16.png")[0]);

        // group_99 has no entry in the map, and the result is a group with no members rather than
        // an exception.
        GroupSticker unmapped = popular.createGroupSticker(context, "x", "stickers/popular/group_99.png",
                "stickers/popular/group_99.png", "group_99.png", StickerTypeList.getGroupFiles("group_99.png"));
        assertEquals(0, unmapped.getItems().size());
    }

    @Test
    public void historyBannerAndPageAppearExactlyWhenHistoryExists() {
        // With empty history there are 17 banners, with POPULAR first.
        assertEquals(17, new BannerStickerList(context, false, true).getCount());
        assertEquals(BannerType.POPULAR,
                ((BannerSticker) new BannerStickerList(context, false, true).getItem(0)).getBannerType());

        StickerSettings settings = StickerSettings.getInstance(context);
        SimpleSticker used = (SimpleSticker) new StickerTypeList(context, BannerType.CUTE).getItem(0);
        // One added sticker makes the history non-empty: there are now 18 banners, and HISTORY
        // comes first with an icon that loads. The history page holds the very object that was
        // added.
        settings.addSticker(used);

        BannerStickerList banners = new BannerStickerList(context, false, true);
        assertEquals(18, banners.getCount());
        assertEquals(BannerType.HISTORY, ((BannerSticker) banners.getItem(0)).getBannerType());
        assertNotNull(banners.getItem(0).loadBitmap());
        StickerTypeList history = new StickerTypeList(context, BannerType.HISTORY);
        assertEquals(1, history.getCount());
        assertSame(used, history.getItem(0));
        // With the last flag false, the history banner is left out even though history exists,
        // giving 17.
        assertEquals(17, new BannerStickerList(context, false, false).getCount());
    }
}
