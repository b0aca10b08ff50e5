/*
 * Abstract base for streaking modules that holds module metadata in per-locale arrays, implements
 * most of the StreakingModule interface with pass-through or no-op defaults, and adds helpers for
 * parameter checks and grid work. Every localized getter reads the row chosen by localeId, which
 * setLocale picks by matching a language code, so the language only changes once setLocale has
 * run. The validation helpers add the localized name of each failing parameter to a caller's list,
 * once per name. The grid helpers scan min/max values, build a hemispherical grain kernel, stamp
 * it into a map with values capped at 1.0, and copy water into drainage outside an active
 * rectangle.
 */
package de.pelmelia.digitalLith.sdk;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public abstract class StreakingModuleBase implements StreakingModule {
  
  /**
   * Single-locale constructor: each localized array is wrapped as row 0 of an outer array, so the
   * getters can still index by localeId, which stays 0 because locales is null. typeNames2 becomes
   * the type descriptions, parameterAbbrevs_ the names with units, and AbbrevDescs2 the tool tips.
   */
  protected StreakingModuleBase(int mId, String name, String ver, int[] typeMId, String[] typeName, String[] typeNames2, String[] parameterNames2, String[] parameterAbbrevs_, String[] parameterNameInternals, String[] AbbrevDescs2, double[] parameterDefaults2, boolean isHV_) {
    moduleId = mId;
    moduleNames = new String[1];
    moduleNames[0] = name;
    moduleVersion = ver;
    typeIds = typeMId;
    typeNames = new String[1][];
    typeNames[0] = typeName;
    typeDescriptions = new String[1][];
    typeDescriptions[0] = typeNames2;
    parameterNames = new String[1][];
    parameterNames[0] = parameterNames2;
    parameterNamesWithUnits = new String[1][];
    parameterNamesWithUnits[0] = parameterAbbrevs_;
    toolTips = new String[1][];
    toolTips[0] = AbbrevDescs2;
    defaultValues = parameterDefaults2;
    isHV = isHV_;
    
    parameterEncodingNames = parameterNameInternals;
    locales = null;
    localeId = 0;
  }
  
  /**
   * Multi-locale constructor: the outer index of every 2D array must line up with localeNames, and
   * row 0 is the language used when setLocale finds no match. The arrays are stored as passed, not
   * copied.
   */
  protected StreakingModuleBase(int mId, String[] localeNames, String[] name, String ver, int[] typeMId, String[][] typeName, String[][] typeNames2, String[][] parameterNames2, String[][] parameterAbbrevs_, String[] parameterNameInternals, String[][] AbbrevDescs2, double[] parameterDefaults2, boolean isHV_) {
    moduleId = mId;
    moduleNames = name;
    moduleVersion = ver;
    typeIds = typeMId;
    typeNames = typeName;
    typeDescriptions = typeNames2;
    parameterNames = parameterNames2;
    parameterNamesWithUnits = parameterAbbrevs_;
    toolTips = AbbrevDescs2;
    defaultValues = parameterDefaults2;
    isHV = isHV_;
    
    parameterEncodingNames = parameterNameInternals;
    
    locales = localeNames;
    localeId = 0;
  }
  
  public void flip(double[] param, int a, int b) {
    double tmp = param[a];
    param[a] = param[b];
    param[b] = tmp;
  }
  
  /**
   * Returns a new array of the same length, so changes to the result leave the caller's array
   * untouched.
   */
  public double[] copy(double[] param) {
    double[] ret = new double[param.length];
    System.arraycopy(param, 0, ret, 0, param.length);
    return ret;
  }
  
  /**
   * Scans the half-open range [0,wx) by [0,wy), seeded with w[0][0], so w needs at least one cell
   * even when wx or wy is 0; in that case the seed is returned.
   */
  public static double getMax(double[][] w, int wx, int wy) {
    double max = w[0][0];
    for (int x = 0; x < wx; x++) {
      for (int y = 0; y < wy; y++) {
        if (w[x][y] > max) {
          max = w[x][y];
        }
      }
    }
    
    return max;
  }
  
  /**
   * Region variant: start is inclusive and end exclusive, and the seed is w[start.x][start.y],
   * which is returned unchanged if the region is empty.
   */
  public double getMax(double[][] w, Point start, Point end) {
    double max = w[start.x][start.y];
    for (int x = start.x; x < end.x; x++) {
      for (int y = start.y; y < end.y; y++) {
        if (w[x][y] > max) {
          max = w[x][y];
        }
      }
    }
    return max;
  }
  
  /**
   * Same scan as getMax with the comparison reversed, and the same seed and empty-range behaviour.
   */
  public static double getMin(double[][] w, int wx, int wy) {
    double min = w[0][0];
    for (int x = 0; x < wx; x++) {
      for (int y = 0; y < wy; y++) {
        if (w[x][y] < min) {
            min = w[x][y];
        }
      }
    }
    
    return min;
  }
  
  private final int moduleId;
  private final String[] moduleNames;
  private final String moduleVersion;
  private final int[] typeIds;
  private final String[][] typeNames;
  private final String[][] typeDescriptions;
  private final String[][] parameterNames;
  private final String[][] parameterNamesWithUnits;
  private final String[] parameterEncodingNames;
  private final String[][] toolTips;
  private final double[] defaultValues;
  private final boolean isHV;
  
  /**
   * Row index into every localized array; only the constructors and setLocale assign it.
   */
  private int localeId;
  /**
   * Language codes matched by setLocale; null for single-locale modules, which keeps localeId at
   * 0.
   */
  private final String[] locales;
  
  @Override
  public int getModuleId() {
    return moduleId;
  }
  
  @Override
  public String getModuleName() {
    return moduleNames[localeId];
  }
  
  @Override
  public String getModuleVersionString() {
    return moduleVersion;
  }
  
  @Override
  public String[] getProvidedTypeNames() {
    return typeNames[localeId];
  }
  
  @Override
  public int[] getProvidedTypeIds() {
    return typeIds;
  }

  @Override
  public String[] getParameterNames() {
    return parameterNames[localeId];
  }

  /**
   * The type id is ignored, so every provided type gets the same list.
   */
  @Override
  public String[] getParameterNamesWithUnits(int providedTypeId) {
    return parameterNamesWithUnits[localeId];
  }
  
  @Override
  public String[] getParameterEncodingNames() {
    return parameterEncodingNames;
  }
  
  @Override
  public String[] getToolTips() {
    return toolTips[localeId];
  }

  /**
   * Finds the first position of the id in typeIds and uses it as the column in the current
   * locale's description row; for example typeIds {5,7} and id 7 give
   * typeDescriptions[localeId][1]. Returns null when the id is absent or no descriptions exist.
   */
  @Override
  public String getDescription(int providedTypeId) {
    int idx = -1;
    for(int i = 0; i < typeIds.length; i++) {
      if(providedTypeId == typeIds[i]) {
        idx = i;
        break;
      }
    }
    
    if(idx >= 0) {
      if(typeDescriptions != null) {
        return typeDescriptions[localeId][idx];
      }
    }
    
    return null;
  }

  /**
   * Default returns a copy whatever the type or paint mode, so callers may modify the result
   * freely.
   */
  @Override
  public double[] getAdjustedParameters(double[] parameters, int providedTypeId, int paintModeId) {
    return copy(parameters);
  }
  
  /**
   * Returns the stored array itself for every type, so a caller that writes into it changes the
   * defaults for later calls.
   */
  @Override
  public double[] getDefaultParameterValues(int providedTypeId) {
    return defaultValues;
  }
  
  @Override
  public List<String> validateParameters(int providedTypeId, double[] parameters) {
    return new ArrayList<>();
  }
  
  @Override
  public double[] validateParameterValues(double[] parameters) {
    return parameters;
  }
  
  @Override
  public double[] flipHorizontalAndVertical(double[] parameters) {
    return parameters;
  }
  
  @Override
  public boolean isUsableParameter(double[] parameters) {
    return true;
  }
  
  @Override
  public boolean isHorizontalVertical() {
    return isHV;
  }
  
  @Override
  public boolean supportsApplyOnBorder() {
    return false;
  }
  
  /**
   * The containment check keeps each parameter name in the list only once, even when several
   * checks fail on the same index.
   */
  public void addInvalidParam(int idx, List<String> invalid) {
    if(!invalid.contains(parameterNames[localeId][idx])) {
      invalid.add(parameterNames[localeId][idx]);
    }
  }
  
  /**
   * Only whole numbers equal their ceiling: 2.5 gives 3.0 and is flagged, and NaN never compares
   * equal, so it is flagged too.
   */
  public void checkInteger(int idx, double[] parameters, List<String> invalid) {
    if(Math.ceil(parameters[idx]) != parameters[idx]) {
      addInvalidParam(idx, invalid);
    }
  }
  
  /**
   * greaterEqual selects >= instead of >: with min 0 a value of 0 passes when greaterEqual is true
   * and is flagged when it is false.
   */
  public void checkGreater(int idx, double min, boolean greaterEqual, double[] parameters, List<String> invalid) {
    if((greaterEqual && parameters[idx] < min)
	|| (!greaterEqual && parameters[idx] <= min)) {
      addInvalidParam(idx, invalid);
    }
  }
  
  public void checkGreaterEqualZero(int idx, double[] parameters, List<String> invalid) {
    checkGreater(idx, 0, true, parameters, invalid);
  }
  
  public void checkGreaterZero(int idx, double[] parameters, List<String> invalid) {
    checkGreater(idx, 0, false, parameters, invalid);
  }
  
  /**
   * Bounds are inclusive when greaterEqual is true and exclusive otherwise; with min 0 and max 1,
   * a value of 1 passes the first form and is flagged by the second.
   */
  public void checkBetween(int idx, double min, double max, boolean greaterEqual, double[] parameters, List<String> invalid) {
    if(greaterEqual) {
      if(parameters[idx] < min || parameters[idx] > max) {
	addInvalidParam(idx, invalid);
      }
    } else {
      if(parameters[idx] <= min || parameters[idx] >= max) {
	addInvalidParam(idx, invalid);
      }
    }
  }
  
  /**
   * Mirror of checkGreater: lessEqual allows value == max, otherwise max itself is flagged.
   */
  public void checkLess(int idx, double max, boolean lessEqual, double[] parameters, List<String> invalid) {
    if((lessEqual && parameters[idx] > max)
	|| (!lessEqual && parameters[idx] >= max)) {
      addInvalidParam(idx, invalid);
    }
  }
  
  /**
   * The cast truncates toward zero, so 0.7 and 1.9 become 0 and 1 and pass; only values truncating
   * to something else, such as 2.0 or -1.0, are flagged.
   */
  public void checkBoolean(int idx, double[] parameters, List<String> invalid) {
    int i = (int)parameters[idx];
    if(i != 0 && i != 1) {
      addInvalidParam(idx, invalid);
    }
  }
  
  @Override
  public void setLocale(Locale l) {
    // if not supported by plugin, use default language
    if(locales != null) {
      // Only the language part is compared, so any regional variant of a listed language selects
      // the same row; the first matching entry wins.
      String lStr = l.getLanguage();
      for(int i = 0; i < locales.length; i++) {
	if(lStr.equals(locales[i])) {
	  localeId = i;
	  return;
	}
      }
    }
    
    localeId = 0;
  }
  
  @Override
  public int getLocaleId() {
    return localeId;
  }
  
  /**
   * Builds a (2r+1) square kernel with value sin(acos(d/r)), which equals sqrt(1-(d/r)^2): 1 at
   * the centre and falling to 0 at distance r. Beyond r the acos argument exceeds 1 and yields
   * NaN, which fails the > 0 test and stores 0. For r=2, the centre is 1.0, a neighbour at d=1
   * gets about 0.866, and a corner at d≈2.83 gets 0.
   */
  public double[][] computeGrainMap(int radius) {
    int dim = 2*radius+1;
    double[][] ret = new double[dim][];
    for(int i = 0; i < dim; i++) {
      ret[i] = new double[dim];
    }
    // At the centre d/r would be 0/0, giving NaN and therefore 0, so the single cell is set to 1.0
    // here instead.
    if(radius == 0) {
      ret[0][0] = 1.0;
      return ret;
    }
    
    int centerX = radius;
    int centerY = radius;
    
    for(int x = 0; x < dim; x++) {
      for(int y = 0; y < dim; y++) {
	double val = Math.sin(Math.acos(Math.sqrt((x-centerX)*(x-centerX)+(y-centerY)*(y-centerY)) / radius));
	if(val > 0) {
	  ret[x][y] = val;
	} else {
	  ret[x][y] = 0;
	}
      }
    }
    
    return ret;
  }
  
  public void applyGrainMap(double[][] map, int x, int y, double[][] grain, double strength) {
    internalApplyGrainMap(map, x, y, grain, strength, 1.0, null);
  }
  
  /**
   * Without a grain kernel only cell (x,y) gets strength added. With a kernel, each covered cell
   * gets grain*factor*strength, where factor is relFactor plus (1-relFactor) times a random value
   * in [0,1); relFactor 0.6 gives factors from 0.6 up to just below 1.0, and without a Random the
   * factor is exactly relFactor. Results are capped at 1.0 but have no lower bound.
   */
  protected void internalApplyGrainMap(double[][] map, int x, int y, double[][] grain, double strength, 
                                       double relFactor, Random r) {
    double delta = 1.0-relFactor;
    
    if(grain == null) {
      double val = map[x][y] + strength;
      if(val > 1.0) {
	map[x][y] = 1.0;
      } else {
	map[x][y] = val;
      }
    } else {
      int dim = grain.length;
      int dimX = map.length;
      int dimY = map[0].length;
      // A stamp whose kernel would cross an edge is skipped entirely, not clipped: for dim 5 on a
      // map 100 cells wide, only x from 2 to 97 is drawn. The height is taken from map[0], so all
      // rows are assumed equally long.
      if(x < dim/2 || x >= dimX-dim/2) {
	return;
      }
      if(y < dim/2 || y >= dimY-dim/2) {
	return;
      }
      
      // Shifts kernel cell (0,0) to the top-left corner so the kernel centre lands on (x,y).
      int offsetX = x-dim/2;
      int offsetY = y-dim/2;
      for(int px = 0; px < dim; px++) {
	for(int py = 0; py < dim; py++) {
          double val = map[offsetX+px][offsetY+py] + grain[px][py]*(relFactor+(r == null ? 0 : delta*r.nextDouble()))*strength;
	  if(val > 1.0) {
	    map[offsetX+px][offsetY+py] = 1.0;
	  } else {
	    map[offsetX+px][offsetY+py] = val;
	  }
	}
      }
    }
  }

  /**
   * Default treats every older version as using the current encoding names.
   */
  @Override
  public String[] getOldParameterEncodingNames(int ver) {
    return getParameterEncodingNames();
  }

  /**
   * Default performs no migration: ids and parameters come back unchanged, and migrates reports
   * false.
   */
  @Override
  public int migrateModuleId(int mId, double[] parameters) {
    return mId;
  }

  @Override
  public double[] migrateParameters(int mId, double[] parameters) {
    return parameters;
  }

  @Override
  public boolean migrates(int mId) {
    return false;
  }
  
  /**
   * Public entry that passes relFactor and the random source through, unlike the shorter overload,
   * which fixes them at 1.0 and null.
   */
  public void applyGrainMap(double[][] map, int x, int y, double[][] grain, double strength, double relFactor, Random r) {
    internalApplyGrainMap(map, x, y, grain, strength, relFactor, r);
  }
  
  public void copyFrame(double[][] water, double[][] drainage, int dimX, int dimY, Point start, Point end) {
    // The area outside the active one is not calculated, e.g. if the module uses a border
    // Values must be kept from the previous calculation.
    
    // left no-run area
    if(start.y > 0) {
      // These two y-bands cover the full x range; the later bands are limited to start.y..end.y so
      // the corners are not copied twice. For a 10x10 grid with start (2,3) and end (8,7), columns
      // y 0–2 and 7–9 are copied here, then rows x 0–1 and 8–9 for y 3–6.
      for(int x = 0; x < dimX; x++) {
        for(int y = 0; y < start.y; y++) {
          drainage[x][y] = water[x][y];
        }
      }
    }
    
    // right no-run area
    if(end.y < dimY) {
      for(int x = 0; x < dimX; x++) {
        for(int y = end.y; y < dimY; y++) {
          drainage[x][y] = water[x][y];
        }
      }
    }
    
    // top no-run area
    if(start.x > 0) {
      for(int x = 0; x < start.x; x++) {
        for(int y = start.y; y < end.y; y++) {
          drainage[x][y] = water[x][y];
        }
      }
    }
    
    // bottom no-run area
    if(end.x < dimX) {
      for(int x = end.x; x < dimX; x++) {
        for(int y = start.y; y < end.y; y++) {
          drainage[x][y] = water[x][y];
        }
      }
    }
  }
  
  /**
   * Defaults declare no boolean, multi-select, hidden, generated, partner or computed parameters;
   * note that getMultiSelectLabels returns null rather than an empty list.
   */
  @Override
  public boolean isBoolean(int index) {
    return false;
  }
  
  @Override
  public boolean isMultiSelect(int index) {
    return false;
  }
  
  @Override
  public List<String> getMultiSelectLabels(int index, String currentValue) {
    return null;
  }
  
  @Override
  public boolean requiresTempSpace() {
    return false;
  }
  
  @Override
  public boolean isHiddenParameter(int index) {
    return false;
  }

  @Override
  public boolean allowsValueGeneration(int index) {
    return false;
  }

  @Override
  public double generateValue(int index) {
    return 0;
  }

	@Override
	public boolean hasPartnerParameter(int index) {
		return false;
	}

	@Override
	public void preComputeParameters(double[] parameters) {
	}
	
	@Override
	public boolean hasComputedParameters() {
		return false;
	}
	
	@Override
	public void populateFromComputedParameters(double[] parameters) {
	}
	
  // basic implementation for handling different developing modes
  protected static final String[] APPLY_MODES = { "Normal", "Invert", "Paper Only" };
  /**
   * German labels in the same order as the English ones, so an APPLY_MODE_* constant indexes
   * either array.
   */
  protected static final String[] APPLY_MODES_DE = { "Normal", "Invers", "Nur Papier" };
  /**
   * Positions match the DEV_MODE_* constants; the two-entry variants omit the leveled mode, index
   * 2.
   */
  protected static final String[] DEV_MODES_OVER_UNDER_LEVELED = { "Overdevelopment", "Underdevelopment", "Leveled" };
  protected static final String[] DEV_MODES_OVER_UNDER_LEVELED_DE = { "Überentwicklung", "Unterentwicklung", "Ausgleichend" };
  protected static final String[] DEV_MODES_OVER_UNDER = { "Overdevelopment", "Underdevelopment" };
  protected static final String[] DEV_MODES_OVER_UNDER_DE = { "Überentwicklung", "Unterentwicklung" };
  
  /**
   * Indices into the label arrays above, used as the stored numeric values of the mode parameters.
   */
  protected static final int APPLY_MODE_NORMAL = 0;
  protected static final int APPLY_MODE_INVERT = 1;
  protected static final int APPLY_MODE_PAPER_ONLY = 2;
  protected static final int DEV_MODE_OVER = 0;
  protected static final int DEV_MODE_UNDER = 1;
  protected static final int DEV_MODE_LEVELED = 2;
  
  /**
   * Shared parameter labels with German counterparts, for subclasses that offer these modes.
   */
  protected static final String DEV_MODE_PARAM_NAME = "Develop Mode";
  protected static final String APPLY_MODE_PARAM_NAME = "Apply Mode";
  protected static final String RELATIVE_PARAM_NAME = "Relative";
  protected static final String DEV_MODE_PARAM_NAME_DE = "Entwicklungsmodus";
  protected static final String APPLY_MODE_PARAM_NAME_DE = "Anwendungsmodus";
  protected static final String RELATIVE_PARAM_NAME_DE = "Relativ";
  
  /**
   * Tool tip texts are HTML fragments with a fixed paragraph width, paired in English and German
   * like the labels.
   */
  protected static final String DEV_MODE_PARAM_NAME_TIP = "<html><p width=300>Indicates if this is over or under development.</p></html>";
  protected static final String APPLY_MODE_PARAM_NAME_TIP = "<html><p width=300>Indicates if this is applied normally, invert or only on the paper layer.</p></html>";
  protected static final String RELATIVE_PARAM_NAME_TIP = "<html><p width=300>Indicates if the strength is treated as factor of the grain parameter of the process.</p></html>";
  protected static final String DEV_MODE_PARAM_NAME_TIP_DE = "<html><p width=300>Gibt an ob es eine Über- oder eine Unterentwicklung erzeugt wird.</p></html>";
  protected static final String APPLY_MODE_PARAM_NAME_TIP_DE = "<html><p width=300>Gibt an ob es die Anwendung normal, invertiert oder nur auf dem Papier erzeugt wird.</p></html>";
  protected static final String RELATIVE_PARAM_NAME_TIP_DE = "<html><p width=300>Gibt an ob die Stärke als Faktor des Korn Parameters des Prozesses genutzt werden soll.</p></html>";
}
