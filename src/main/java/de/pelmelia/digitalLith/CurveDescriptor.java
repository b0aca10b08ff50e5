package de.pelmelia.digitalLith;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.pelmelia.json.JsonObject;

/**
 * A curve over 0..1 from a start to an end point plus added points. The points are kept sorted
 * and unique by x, as CubicSpline requires; a point with an existing x replaces that point.
 */
public class CurveDescriptor
{
	private static final String POINTS_ELEMENT = "points";

	private final List<CoordinatePoint> points = new ArrayList<>();

	public CurveDescriptor(CoordinatePoint start, CoordinatePoint end)
	{
		addPoint(start);
		addPoint(end);
	}

	/**
	 * Inserts the point at its x position; a point with the same x is replaced.
	 */
	public void addPoint(CoordinatePoint point)
	{
		int i = 0;
		while (i < this.points.size() && this.points.get(i).x < point.x)
		{
			i++;
		}
		if (i < this.points.size() && this.points.get(i).x == point.x)
		{
			this.points.set(i, point);
		}
		else
		{
			this.points.add(i, point);
		}
	}

	/**
	 * The points in ascending x order, read only. The first is the start, the last the end point.
	 */
	public List<CoordinatePoint> getPoints()
	{
		return Collections.unmodifiableList(this.points);
	}

	/**
	 * Replaces the point at index; the new point is sorted in by its x as in addPoint.
	 */
	public void setPoint(int index, CoordinatePoint point)
	{
		this.points.remove(index);
		addPoint(point);
	}

	public void removePoint(int index)
	{
		this.points.remove(index);
	}

	/**
	 * A new spline on each call, since serialEvaluate keeps its position in the spline.
	 */
	public CubicSpline getCubicSpline()
	{
		final int n = Math.max(this.points.size(), 2);
		final double[] x = new double[n];
		final double[] y = new double[n];
		for (int i = 0; i < this.points.size(); i++)
		{
			x[i] = this.points.get(i).x;
			y[i] = this.points.get(i).y;
		}
		// Start and end with the same x leave a single point, which gives a flat curve.
		if (this.points.size() == 1)
		{
			x[1] = x[0] + 1.0;
			y[1] = y[0];
		}
		try
		{
			return new CubicSpline(x, y);
		}
		catch (Exception e)
		{
			// Not reached: the points are sorted and unique by x.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Deep copy: the points are copied too.
	 */
	public CurveDescriptor copy()
	{
		final CurveDescriptor result = new CurveDescriptor(copyOf(this.points.get(0)), copyOf(this.points.get(this.points.size() - 1)));
		for (int i = 1; i < this.points.size() - 1; i++)
		{
			result.addPoint(copyOf(this.points.get(i)));
		}
		return result;
	}

	private static CoordinatePoint copyOf(CoordinatePoint point)
	{
		return new CoordinatePoint(point.x, point.y);
	}

	public JsonObject encode()
	{
		final JsonObject array = new JsonObject();
		for (CoordinatePoint point : this.points)
		{
			array.addElement(point.encode());
		}
		final JsonObject json = new JsonObject();
		json.addAttribute(POINTS_ELEMENT, array);
		return json;
	}

	/**
	 * A missing descriptor, or one with fewer than two points, gives the identity curve from 0,0
	 * to 1,1.
	 */
	public static CurveDescriptor parse(JsonObject json)
	{
		final JsonObject array = json == null ? null : json.getAttribute(POINTS_ELEMENT);
		if (array == null || array.getElements().size() < 2)
		{
			return new CurveDescriptor(new CoordinatePoint(0.0, 0.0), new CoordinatePoint(1.0, 1.0));
		}
		final List<JsonObject> elements = array.getElements();
		final CurveDescriptor result = new CurveDescriptor(CoordinatePoint.parse(elements.get(0)), CoordinatePoint.parse(elements.get(1)));
		for (int i = 2; i < elements.size(); i++)
		{
			result.addPoint(CoordinatePoint.parse(elements.get(i)));
		}
		return result;
	}

	@Override
	public int hashCode()
	{
		return this.points.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		// Equal when the points are equal; ColoringDefinition.equals compares curves this way.
		final CurveDescriptor other = (CurveDescriptor) obj;
		return this.points.equals(other.points);
	}
}
