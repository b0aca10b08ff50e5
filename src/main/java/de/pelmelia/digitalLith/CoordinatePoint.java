/*
 * Holds a 2D point as two doubles, converts it to and from a JsonObject with "x" and "y"
 * attributes, and gives value equality with a matching hash.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.json.JsonObject;

/**
 * Simple 2D coordinate.
 */
public class CoordinatePoint
{
	public final double x;
	public double y;

	public CoordinatePoint(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public JsonObject encode()
	{
		JsonObject json = new JsonObject();
		json.addAttribute("x", this.x);
		json.addAttribute("y", this.y);
		return json;
	}

	public static CoordinatePoint parse(JsonObject json)
	{
		// A missing "x" or "y" attribute reads as 0, so an empty object parses to (0, 0).
		double x = json.getDoubleAttribute("x", 0);
		double y = json.getDoubleAttribute("y", 0);
		return new CoordinatePoint(x, y);
	}

	@Override
	public int hashCode()
	{
		// Adding 0.0 below maps -0.0 to 0.0, so points that == treats as equal, like (-0.0, 1) and
		// (0.0, 1), get the same hash.
		int hash = 7;
		// Hashes the float bits while equals compares doubles.
		hash = 11 * hash + Float.floatToIntBits((float) (this.x + 0.0));
		hash = 11 * hash + Float.floatToIntBits((float) (this.y + 0.0));
		return hash;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		// Exact class match: a subclass never equals a CoordinatePoint.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final CoordinatePoint other = (CoordinatePoint) obj;
		return this.x == other.x && this.y == other.y;
	}
}
