package app.parser;

import java.util.ArrayList;
import java.util.List;

import app.model.location.LocationPoint;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocationParser {
    /**
     * Any missing key or wrong type stops the loop; points parsed before the failure are kept, and
     * an empty list, never null, is returned when nothing parses.
     */
    public List<LocationPoint> parseLocations(JSONObject jSONObject) {
        List<LocationPoint> arrayList = new ArrayList<>();
        try {
            JSONArray jSONArray = jSONObject.getJSONObject("data").getJSONArray("location");
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                arrayList.add(new LocationPoint(Double.valueOf(jSONObject2.getDouble("x")), Double.valueOf(jSONObject2.getDouble("y")), jSONObject2.getInt("degree"), Double.valueOf(jSONObject2.getDouble("scale")).doubleValue()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }
}
