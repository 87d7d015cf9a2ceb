package app.model.location;

/**
 * One photo slot of a scrap layout: centre x and y in thousandths of the screen, rotation in
 * degrees, and the scale divisor of the photo's longer side.
 */
public class LocationPoint {
    private Double x;
    private Double y;
    private int angle;
    private Double scale;

    public LocationPoint(Double x, Double y, int angle, double scale) {
        this.x = x;
        this.y = y;
        this.angle = angle;
        this.scale = scale;
    }

    public Double getX() {
        return x;
    }

    public Double getY() {
        return y;
    }

    public int getAngle() {
        return angle;
    }

    public Double getScale() {
        return scale;
    }
}
