/*
 * Holds a lookup table size and its control points, one row of four ints per point: the position
 * in the table, then red, green and blue. encode and parse convert it to and from a JSON object
 * that has a lutSize attribute and a dataPoints array of four-element arrays. The array
 * constructors copy their input, while getDataPoints and setDataPoints share the array directly.
 * equals and hashCode compare the size and all point values deeply.
 */
package de.pelmelia.digitalLith.lut;

import de.pelmelia.digitalLith.Util;
import de.pelmelia.json.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * Model for a LUT definition, storing lut size and all data points
 */
public class LutDefinition
{

   private static final String LUT_SIZE_ELEMENT = "lutSize";
   private static final String DATA_POINTS_ELEMENT = "dataPoints";
   
   private int lutSize;   // Size of the LUT e.g. the number of entries
   private int [][] dataPoints;  // Data points, first dimension = number of points  
           // 4: position, red, green, blue
   
   public LutDefinition() {
      // Default table of 10000 entries with two points: black at position 0 and white at position
      // 9999.
      lutSize = 10000;
      dataPoints = new int [][] {
                   {0, 0, 0, 0},
                   {lutSize-1, 255, 255, 255}};
   }

   public LutDefinition(int lutSize, int[][] dataPoints)
   {
      this.lutSize = lutSize;
      // Copies the first four columns of each row into new arrays. A row shorter than four ints
      // makes System.arraycopy throw.
      this.dataPoints =new int[dataPoints.length][4];
      for (int i=0; i < dataPoints.length; i++) {
         System.arraycopy(dataPoints[i], 0, this.dataPoints[i], 0, 4);
      }
   }
   
   public LutDefinition(int[][] dataPoints)
   {
      // Each input row is an RGB triple and becomes a point at its own index, so n colors give a
      // size of n. For example, {{10,20,30},{40,50,60}} gives size 2 with the points {0,10,20,30}
      // and {1,40,50,60}.
      this.lutSize = dataPoints.length;
      this.dataPoints =new int[lutSize][4];
      for (int i=0; i < lutSize; i++) {
         this.dataPoints[i][0] = i;
         this.dataPoints[i][1] = dataPoints[i][0];
         this.dataPoints[i][2] = dataPoints[i][1];
         this.dataPoints[i][3] = dataPoints[i][2];
      }
   }
   
   public LutDefinition copy()
   {
      // Goes through the copying constructor, so the copy shares no row arrays with this object.
      return new LutDefinition(lutSize, dataPoints);
   }
   
   public JsonObject encode()
   {
      JsonObject result = new JsonObject();
      result.addAttribute(LUT_SIZE_ELEMENT, lutSize);
      JsonObject dataArray = new JsonObject();
      for (int [] row : dataPoints) {
         JsonObject rowArray = new JsonObject();
         for (int i = 0; i < 4; i++) {
            rowArray.addElement(row[i]);
         }
         dataArray.addElement(rowArray);
      }
      result.addAttribute(DATA_POINTS_ELEMENT, dataArray);
      return result;
   }
   
   public static LutDefinition parse(JsonObject json)
   {
      try {
         if (json == null) {
            return null;
         }
         // A missing lutSize falls back to the same 10000 that the default constructor uses.
         int lutSize = json.getIntAttribute(LUT_SIZE_ELEMENT, 10000);
         JsonObject dataArray = json.getAttribute(DATA_POINTS_ELEMENT);
         if (dataArray == null || !dataArray.isArray()) {
            throw new Exception("Data points is not an array");
         }
         // Requires at least two rows; a single point or an empty array is rejected.
         if (dataArray.getElements().size() < 2) {
            throw new Exception("Need more than one data point");
         }
         List<JsonObject> rows = dataArray.getElements();
         int [][] dataPoints = new int[rows.size()][4];
         for (int i=0; i < dataPoints.length; i++) {
            JsonObject row = rows.get(i);
            if (row == null || !row.isArray()) {
               throw new Exception("Data points row in wrong format, not an array");
            }
            if (row.getElements().size() != 4) {
               throw new Exception("Data points need to be 4 values in a row");
            }
            List<JsonObject> rowElements = row.getElements();
            for (int col=0; col < 4; col++) {
               // Any value below zero, including the -1 fallback passed to getIntValue, rejects
               // the whole definition. Positions are not checked against lutSize.
               dataPoints[i][col] = rowElements.get(col).getIntValue(-1);
               if (dataPoints[i][col] < 0) {
                  throw new Exception("Data point column in wrong format");
               }
            }
         }
         return new LutDefinition(lutSize, dataPoints);
      } catch (Exception e) {
         // Every validation failure ends here: it is logged at level 1 with the offending JSON,
         // and null is returned. A null json returns null before this point.
         Util.logMessage(1, "Error parsing LUT: " + e.getMessage() + json.encode());
      }
      return null;
   }
   
   @Override
   public int hashCode()
   {
      int hash = 7;
      // Combines the size and the deep hash of all point values with a multiplier of 71, matching
      // the fields that equals compares.
      hash = 71 * hash + this.lutSize;
      hash = 71 * hash + Arrays.deepHashCode(this.dataPoints);
      return hash;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj) {
         return true;
      }
      if (obj == null) {
         return false;
      }
      if (getClass() != obj.getClass()) {
         return false;
      }
      final LutDefinition other = (LutDefinition) obj;
      if (this.lutSize != other.lutSize) {
         return false;
      }
      if (!Arrays.deepEquals(this.dataPoints, other.dataPoints)) {
         return false;
      }
      return true;
   }
   

   public int getLutSize()
   {
      return lutSize;
   }

   public void setLutSize(int lutSize)
   {
      this.lutSize = lutSize;
   }

   public int[][] getDataPoints()
   {
      return dataPoints;
   }

   public void setDataPoints(int[][] dataPoints)
   {
      // Stores the given array without copying it, so later changes by the caller show up here.
      this.dataPoints = dataPoints;
   }
   
}
