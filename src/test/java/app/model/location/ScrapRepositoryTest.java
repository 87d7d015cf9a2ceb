/*
 * Checks the bundled scrapbook layouts. There are 15, and for each N from 2 to 15, scrap_N parses
 * into exactly N points whose coordinates lie inside 0 to 1000 and whose scale is at least 2.
 * getScrap takes a one-based index, maps 0 to 1 and throws past the last layout.
 */
package app.model.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.parser.LocationParser;

@RunWith(RobolectricTestRunner.class)
public class ScrapRepositoryTest {

    /**
     * The scrapbook places photo i at location i, so scrap_N must hold exactly N points, each
     * inside the screen (thousandths) and with a usable scale divisor.
     */
    @Test
    public void everyScrapLayoutHoldsOnePointPerPhoto() {
        ScrapRepository repository = ScrapRepository.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(15, repository.getCount());
        // The loop starts at 2, so scrap_1 is only reached through the indexing test.
        for (int n = 2; n <= 15; n++) {
            List<LocationPoint> points = new LocationParser().parseLocations(repository.getScrap(n).getJson());
            assertEquals("scrap_" + n, n, points.size());
            for (LocationPoint p : points) {
                // Both bounds are exclusive: a point at 0 or 1000 fails the check.
                assertTrue(p.getX() > 0 && p.getX() < 1000);
                assertTrue(p.getY() > 0 && p.getY() < 1000);
                assertTrue(p.getScale() >= 2);
            }
        }
    }

    @Test
    public void indexIsOneBasedWithZeroMappedToOne() {
        ScrapRepository repository = ScrapRepository.getInstance(RuntimeEnvironment.getApplication());
        // Index 0 returns the same object as index 1. Index 16, one past the 15 layouts, throws
        // IndexOutOfBoundsException.
        assertSame(repository.getScrap(1), repository.getScrap(0));
        assertEquals(3, new LocationParser().parseLocations(repository.getScrap(3).getJson()).size());
        try {
            repository.getScrap(16);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
    }
}
