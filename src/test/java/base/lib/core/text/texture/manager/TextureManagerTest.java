/*
 * Checks that the TextureManager singleton maps each index to a two-digit, one-based asset name
 * under text/texture and that every such asset decodes to a bitmap.
 */
package base.lib.core.text.texture.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import base.lib.core.text.texture.TextureItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextureManagerTest {

    @Test
    public void everyIndexDecodesItsOwnTile() {
        // getInstance shares one manager, so the asset list is the one the app itself uses.
        TextureManager manager = TextureManager.getInstance(RuntimeEnvironment.getApplication());
        // EditColorView points the galleries at 5 and 6 by default.
        assertTrue(manager.getCount() >= 7);
        for (int i = 0; i < manager.getCount(); i++) {
            TextureItem item = manager.getRes(i);
            // Index 0 maps to "text/texture/01.png", so a gap or renumbered file fails here.
            assertEquals(String.format("text/texture/%02d.png", i + 1), item.getAssetName2());
            assertNotNull(item.getAssetName2(), item.decodeBitmap());
        }
    }
}
