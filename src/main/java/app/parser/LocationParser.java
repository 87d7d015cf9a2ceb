/*
 * Reads the "location" array under the "data" object and turns each entry's x, y, degree and scale
 * into a LocationPoint, keeping array order.
 */
package app.parser;

import java.util.ArrayList;
import java.util.List;

import app.model.location.LocationPoint;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocationParser {
    public List<LocationPoint> parseLocations(JSONObject json) {
        List<LocationPoint> points = new ArrayList<>();
        try {
            JSONArray locations = json.getJSONObject("data").getJSONArray("location");
            for (int i = 0; i < locations.length(); i++) {
                JSONObject location = locations.getJSONObject(i);
                points.add(new LocationPoint(Double.valueOf(location.getDouble("x")), Double.valueOf(location.getDouble("y")), location.getInt("degree"), location.getDouble("scale")));
            }
        } catch (Exception e) {
            // Any failure, such as a missing key or wrong type, is printed, and the points parsed
            // before it are still returned.
            e.printStackTrace();
        }
        return points;
    }
}
