/*
 * Represents a straight line both by two endpoints and by the general form A·x + B·y + C = 0, and
 * setPoints derives the coefficients and angle from the endpoints. Callers collect intersection
 * points with addCrossover; findExtremePoints then picks the pair that lie farthest apart, ordered
 * by x. extendTo swaps the endpoints for a span across a scaled width of 1000 through a given
 * point, using the stored slope. equals and hashCode look only at the name.
 */
package droid.quickgrid.lib.collage.element;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import droid.quickgrid.lib.collage.ScreenScale;

public class LayoutLine implements Cloneable
{
	/**
	 * Angle to the horizontal in whole degrees, 0 to 90, from asin(|dy| / length). Example: (0,0)
	 * to (3,4) gives asin(0.8) ≈ 53.13, rounded to 53.
	 */
	public float angle;

	private boolean borderFromY;

	/**
	 * With coefB and coefC, the general form from setPoints. Example: (0,0) to (2,2) gives A = 2,
	 * B = -2, C = 0.
	 */
	public float coefA;

	public float coefB;

	public float coefC;

	private LayoutLine previousLine;

	private PointF eExtremePoint = new PointF();

	private boolean isPublic = false;

	/**
	 * -1 means unset; extendTo looks at the borders only when both are set and the line is public.
	 */
	private float maxBorder = -1;

	private float minBorder = -1;

	private String name;

	private PointF pointEnd = new PointF();

	private PointF pointStart = new PointF();

	/**
	 * Set only in the constructor from its arguments; later setPoints and extendTo calls do not
	 * change it. A vertical line makes it infinite.
	 */
	public float slope;

	private PointF sExtremePoint = new PointF();

	private List<PointF> crossovers = null;

	public LayoutLine(String name, float x1, float y1, float x2, float y2)
	{
		this.name = name;
		crossovers = new ArrayList<PointF>();
		setPoints(x1, y1, x2, y2);
		slope = (y2 - y1) / (x2 - x1);
	}

	// Stretches the line across the scaled canvas so that it passes through the given point
	public boolean extendTo(PointF point)
	{
		if (point == null) {
			return false;
		}
		ScreenScale screenScale = ScreenScale.getInstance();
		PointF extendedPointStart = null;
		PointF extendedPointEnd = null;
		// A vertical line keeps the point's x and spans y from 0 to the scaled 1000; the
		// horizontal case mirrors this.
		if (this.pointStart.x == this.pointEnd.x) {
			extendedPointStart = new PointF(point.x, 0);
			extendedPointEnd = new PointF(point.x, screenScale.scaleValue(1000.0f));

		} else if (this.pointStart.y == this.pointEnd.y) {
			extendedPointStart = new PointF(0, point.y);
			extendedPointEnd = new PointF(screenScale.scaleValue(1000.0f), point.y);

		} else {

			// Uses y = slope·x + b with b = y − slope·x. Example: slope 2 through (10,30) gives b
			// = 10 and an end point at (c, 2c + 10).
			float yIntercept = (point.y - this.slope * point.x);
			float c = screenScale.scaleValue(1000.0f);
			float endY = (c * this.slope + yIntercept);
			extendedPointStart = new PointF(0, yIntercept);
			extendedPointEnd = new PointF(c, endY);
		}
		if (isPublic) {
			if (minBorder != -1 && maxBorder != -1) {
				LayoutLine layoutClone = clone();
				layoutClone.isPublic = false;
				layoutClone.extendTo(point);
				if (this.borderFromY) {
					float yIntercept = layoutClone.getYIntercept();
					if (minBorder <= yIntercept && yIntercept < maxBorder) {

					}
				} else {
					float xIntercept = layoutClone.getXIntercept();
					if (minBorder <= xIntercept && xIntercept < this.maxBorder) {

					}
				}
			}
		}
		setPoints(extendedPointStart.x, extendedPointStart.y, extendedPointEnd.x, extendedPointEnd.y);
		return true;

	}

	public void clearCrossovers()
	{
		crossovers.clear();
	}

	/**
	 * Copies the endpoints and extreme points only. Crossovers, borders, the public flag and
	 * previousLine are not carried over, and slope is recomputed from the current endpoints.
	 */
	@Override
	public LayoutLine clone()
	{
		LayoutLine copy = new LayoutLine(this.name, this.pointStart.x, this.pointStart.y, this.pointEnd.x,
				this.pointEnd.y);
		copy.sExtremePoint = new PointF(this.sExtremePoint.x, this.sExtremePoint.y);
		copy.eExtremePoint = new PointF(this.eExtremePoint.x, this.eExtremePoint.y);
		return copy;
	}

	// Picks the two crossover points that lie farthest apart as the line's extreme points
	public void findExtremePoints()
	{
		// Compares squared distances, so no square root is needed, over all ordered pairs. With
		// fewer than two crossovers the previous extremes stay, and the chosen points are the
		// list's own objects.
		double distance = 0;
		for (int j = 0; j < crossovers.size(); j++) {
			for (int k = 0; k < crossovers.size(); k++) {
				double diff = Math.abs(Math.pow((crossovers.get(j).y - crossovers.get(k).y), 2)
						+ Math.pow((crossovers.get(j).x - crossovers.get(k).x), 2));
				if (diff > distance) {
					distance = diff;
					PointF tempPoint = null;
					if (crossovers.get(j).x < crossovers.get(k).x) {
						sExtremePoint = crossovers.get(j);
						tempPoint = crossovers.get(k);
					} else {
						sExtremePoint = crossovers.get(k);
						tempPoint = crossovers.get(j);
					}
					eExtremePoint = tempPoint;
				}
			}
		}
	}

	/**
	 * x where y = 0, that is −C/A. Example: (0,2) to (4,6) gives A = 4, C = 8 and x = −2; a
	 * horizontal line divides by zero.
	 */
	public float getXIntercept()
	{
		return -(this.coefC / this.coefA);
	}

	/**
	 * Requires the exact same class and compares names only, so lines with equal names and
	 * different geometry are equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}

		if ((obj == null) || (LayoutLine.class != obj.getClass())) {
			return false;
		}
		LayoutLine other = (LayoutLine) obj;
		if (name != null) {
			return name.equals(other.name);
		}
		return other.name == null;
	}

	/**
	 * y where x = 0, that is −C/B; the same (0,2) to (4,6) line gives 8/4 = 2.
	 */
	public float getYIntercept()
	{
		return -(this.coefC / this.coefB);
	}

	@Override
	public int hashCode()
	{
		return this.name != null ? this.name.hashCode() : 0;
	}

	public String getName()
	{
		return name;
	}

	public PointF getPointEnd()
	{
		return pointEnd;
	}

	public PointF getPointStart()
	{
		return pointStart;
	}

	public LayoutLine getPreviousLine()
	{
		return previousLine;
	}

	public PointF getEExtremePoint()
	{
		return eExtremePoint;
	}

	public PointF getSExtremePoint()
	{
		return sExtremePoint;
	}

	public boolean isPublic()
	{
		return isPublic;
	}

	public void addCrossover(PointF pointF)
	{
		crossovers.add(pointF);
	}

	public void setBorderFromY(boolean borderFromY)
	{
		this.borderFromY = borderFromY;
	}

	public void setMaxBorder(float max)
	{
		maxBorder = max;
	}

	public void setMinBorder(float min)
	{
		minBorder = min;
	}

	/**
	 * New PointF objects replace the old ones, so points returned earlier by the getters keep
	 * their old values. A zero-length line makes asin's argument NaN, which Math.round turns into
	 * angle 0.
	 */
	public void setPoints(float x1, float y1, float x2, float y2)
	{
		pointStart = new PointF(x1, y1);
		pointEnd = new PointF(x2, y2);
		coefA = (y2 - y1);
		coefB = (x1 - x2);
		coefC = (x2 * y1 - x1 * y2);
		float distanceX = Math.abs(pointStart.x - pointEnd.x);
		float distanceY = Math.abs(pointStart.y - pointEnd.y);
		this.angle = Math.round((float) (Math.asin(distanceY / Math.sqrt(distanceX * distanceX + distanceY
				* distanceY)) / Math.PI * 180));
	}

	public void setPreviousLine(LayoutLine previousLine)
	{
		this.previousLine = previousLine;
	}

	public void setPublic(boolean isPublic)
	{
		this.isPublic = isPublic;
	}

	@Override
	public String toString()

	{

		StringBuilder sb = new StringBuilder();

		sb.append("LayoutLine{");

		sb.append("name='").append(this.name).append('\'');

		// previousLine is printed through its own toString, so a chain of lines is printed in
		// full.
		sb.append(", previousLine=").append(this.previousLine);

		sb.append(", pointStart=").append(this.pointStart);

		sb.append(", pointEnd=").append(this.pointEnd);

		sb.append(", sExtremePoint=").append(this.sExtremePoint);

		sb.append(", eExtremePoint=").append(this.eExtremePoint);

		sb.append(", crossoverList=").append(this.crossovers);

		sb.append(", isPublic=").append(this.isPublic);

		sb.append(", isBorderFromY=").append(this.borderFromY);

		sb.append(", minBorder=").append(this.minBorder);

		sb.append(", maxBorder=").append(this.maxBorder);

		sb.append(", A=").append(this.coefA);

		sb.append(", B=").append(this.coefB);

		sb.append(", C=").append(this.coefC);

		sb.append(", K=").append(this.slope);

		sb.append(", angle=").append(this.angle);

		sb.append('}');

		return sb.toString();

	}
}
