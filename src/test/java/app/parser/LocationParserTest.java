/*
 * Tests how LocationParser turns the data.location array of a JSON object into LocationPoint
 * values. It also checks what happens with an entry missing a key, an object without the data
 * wrapper, and null input.
 */
package app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.model.location.LocationPoint;

@RunWith(RobolectricTestRunner.class)
public class LocationParserTest {

    @Test
    public void readsEveryPointOfTheLocationArray() throws Exception {
        List<LocationPoint> points = new LocationParser().parseLocations(new JSONObject(
                "{\"data\":{\"location\":[{\"x\":320,\"y\":300.5,\"degree\":-8,\"scale\":2.4},"
                        + "{\"x\":680,\"y\":640,\"degree\":6,\"scale\":3}]}}"));

        assertEquals(2, points.size());
        // The activity turns these into floats through their string form.
        assertEquals("320.0", points.get(0).getX().toString());
        assertEquals("300.5", points.get(0).getY().toString());
        assertEquals(-8, points.get(0).getAngle());
        assertEquals("2.4", points.get(0).getScale().toString());
        assertEquals(6, points.get(1).getAngle());
    }

    @Test
    public void badEntryStopsTheLoopAndKeepsEarlierPoints() throws Exception {
        LocationParser parser = new LocationParser();
        List<LocationPoint> points = parser.parseLocations(new JSONObject(
                "{\"data\":{\"location\":[{\"x\":1,\"y\":2,\"degree\":3,\"scale\":4},"
                        + "{\"x\":1,\"y\":2,\"degree\":3},{\"x\":5,\"y\":6,\"degree\":7,\"scale\":8}]}}"));
        // The second entry has no scale, so parsing stops there; the third entry is valid but is
        // lost as well, leaving only the first point.
        assertEquals(1, points.size());
        assertEquals(3, points.get(0).getAngle());

        // An object whose location array is not under data gives an empty list, and so does null;
        // neither throws.
        assertTrue(parser.parseLocations(new JSONObject("{\"location\":[]}")).isEmpty());
        assertTrue(parser.parseLocations(null).isEmpty());
    }
}
