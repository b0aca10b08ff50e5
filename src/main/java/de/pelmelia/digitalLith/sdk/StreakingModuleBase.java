/*
 * Base class for streaking modules. It keeps per-language tables of module, type and parameter
 * names, tooltips and descriptions, and reads them through a locale index that setLocale picks. It
 * gives default answers for most StreakingModule queries and helper checks that collect the names
 * of invalid parameters into a list. For pixel work, computeGrainMap builds a round kernel.
 * applyGrainMap adds that kernel, scaled and clamped at 1.0, onto a column-major intermediate
 * image while skipping border-masked pixels. restoreBorder, copyFrame and copyFull copy untouched
 * regions back from a source image.
 */
package de.pelmelia.digitalLith.sdk;

import de.pelmelia.digitalLith.Util;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public abstract class StreakingModuleBase implements StreakingModule {
	private final int moduleId;
	private final String[] moduleNames;
	private final int[] typeIds;
	private final String moduleVersion;
	/**
	 * The outer index is the locale id and the inner index is the position of the type in typeIds.
	 * The other localized two-level tables below follow the same layout.
	 */
	private final String[][] typeNames;
	private final String[][] typeDescriptions;
	private final String[][] parameterNames;
	private final String[][] parameterNamesWithUnits;
	/**
	 * Not localized, so the same names are returned for every locale.
	 */
	private final String[] parameterEncodingNames;
	private final String[][] toolTips;
	private final double[] defaultValues;
	private final boolean isHV;
	/**
	 * Index into every outer localized array. setLocale changes it, and it starts at 0, the first
	 * language.
	 */
	private int localeId;
	/**
	 * Language codes, in the same order as the outer localized arrays. The single-language
	 * constructor leaves this null.
	 */
	private final String[] locales;

	/**
	 * getTranslated maps a language to a translation by position, so translations passed with
	 * these languages must follow this EN, DE, ES, FR order.
	 */
	private static final String[] standardLanguages = {"EN", "DE", "ES", "FR"};

	/**
	 * Entry positions match the APPLY_MODE_* constants below, in every language variant.
	 */
	protected static final String[] APPLY_MODES = {"Normal", "Invert", "Paper Only"};
	protected static final String[] APPLY_MODES_DE = {"Normal", "Invers", "Nur Papier"};
	protected static final String[] APPLY_MODES_FR = {"Normal", "Inverser", "Papier Uniquement"};
	protected static final String[] APPLY_MODES_ES = {"Normal", "Invertir", "Solo Papel"};
	protected static final String[] DEV_MODES_OVER_UNDER_LEVELED = {"Overdevelopment", "Underdevelopment", "Leveled"};
	protected static final String[] DEV_MODES_OVER_UNDER_LEVELED_DE = {"Überentwicklung", "Unterentwicklung", "Ausgleichend"};
	protected static final String[] DEV_MODES_OVER_UNDER_LEVELED_FR = {"Surdéveloppement", "Sous-développement", "Équilibré"};
	protected static final String[] DEV_MODES_OVER_UNDER_LEVELED_ES = {"Sobredesarrollo", "Subdesarrollo", "Nivelado"};
	protected static final String[] DEV_MODES_OVER_UNDER = {"Overdevelopment", "Underdevelopment"};
	protected static final String[] DEV_MODES_OVER_UNDER_DE = {"Überentwicklung", "Unterentwicklung"};
	protected static final String[] DEV_MODES_OVER_UNDER_FR = {"Surdéveloppement", "Sous-développement"};
	protected static final String[] DEV_MODES_OVER_UNDER_ES = {"Sobredesarrollo", "Subdesarrollo"};
	protected static final int APPLY_MODE_NORMAL = 0;
	protected static final int APPLY_MODE_INVERT = 1;
	protected static final int APPLY_MODE_PAPER_ONLY = 2;
	/**
	 * Positions in the DEV_MODES_* arrays. DEV_MODE_LEVELED is only a valid index into the
	 * three-entry OVER_UNDER_LEVELED arrays.
	 */
	protected static final int DEV_MODE_OVER = 0;
	protected static final int DEV_MODE_UNDER = 1;
	protected static final int DEV_MODE_LEVELED = 2;
	protected static final String DEV_MODE_PARAM_NAME = "Develop Mode";
	protected static final String APPLY_MODE_PARAM_NAME = "Apply Mode";
	protected static final String RELATIVE_PARAM_NAME = "Relative";
	protected static final String DEV_MODE_PARAM_NAME_DE = "Entwicklungsmodus";
	protected static final String APPLY_MODE_PARAM_NAME_DE = "Anwendungsmodus";
	protected static final String RELATIVE_PARAM_NAME_DE = "Relativ";
	protected static final String DEV_MODE_PARAM_NAME_FR = "Mode de Développement";
	protected static final String APPLY_MODE_PARAM_NAME_FR = "Mode d'Application";
	protected static final String RELATIVE_PARAM_NAME_FR = "Relatif";
	/**
	 * Tooltip texts are wrapped in HTML with a fixed paragraph width.
	 */
	protected static final String DEV_MODE_PARAM_NAME_TIP = "<html><p width=300>Indicates if this is over or under development.</p></html>";
	protected static final String APPLY_MODE_PARAM_NAME_TIP = "<html><p width=300>Indicates if this is applied normally, invert or only on the paper layer.</p></html>";
	protected static final String RELATIVE_PARAM_NAME_TIP = "<html><p width=300>Indicates if the strength is treated as factor of the grain parameter of the process.</p></html>";
	protected static final String DEV_MODE_PARAM_NAME_TIP_DE = "<html><p width=300>Gibt an ob es eine Über- oder eine Unterentwicklung erzeugt wird.</p></html>";
	protected static final String APPLY_MODE_PARAM_NAME_TIP_DE = "<html><p width=300>Gibt an ob es die Anwendung normal, invertiert oder nur auf dem Papier erzeugt wird.</p></html>";
	protected static final String RELATIVE_PARAM_NAME_TIP_DE = "<html><p width=300>Gibt an ob die Stärke als Faktor des Korn Parameters des Prozesses genutzt werden soll.</p></html>";
	protected static final String DEV_MODE_PARAM_NAME_TIP_FR = "<html><p width=300>Indique s'il s'agit d'un sur- ou d'un sous-développement.</p></html>";
	protected static final String APPLY_MODE_PARAM_NAME_TIP_FR = "<html><p width=300>Indique si cela est appliqué normalement, inversé, ou uniquement sur la couche de papier.</p></html>";
	protected static final String RELATIVE_PARAM_NAME_TIP_FR = "<html><p width=300>Indique si la force est traitée comme un facteur du paramètre de grain du processus.</p></html>";
	protected static final String DEV_MODE_PARAM_NAME_ES = "Modo de Revelado";
	protected static final String APPLY_MODE_PARAM_NAME_ES = "Modo de Aplicación";
	protected static final String RELATIVE_PARAM_NAME_ES = "Relativo";
	protected static final String DEV_MODE_PARAM_NAME_TIP_ES = "<html><p width=300>Indica si esto es sobredesarrollo o subdesarrollo.</p></html>";
	protected static final String APPLY_MODE_PARAM_NAME_TIP_ES = "<html><p width=300>Indica si esto se aplica normalmente, invertido, o solo en la capa de papel.</p></html>";
	protected static final String RELATIVE_PARAM_NAME_TIP_ES = "<html><p width=300>Indica si la fuerza se trata como un factor del parámetro de grano del proceso.</p></html>";

	/**
	 * Single-language form. Each localized array is wrapped in a one-element outer array, so 0 is
	 * the only valid locale index, and setLocale always keeps it at 0 because locales is null. The
	 * arrays are stored as given, not copied.
	 */
	protected StreakingModuleBase(int moduleId, String moduleName, String moduleVersion, int[] typeId,
								  String[] providedTypeNames, String[] typeDescriptions, String[] parameterNames,
								  String[] parameterNamesWithUnits, String[] parameterEncodingNames, String[] tooltips,
								  double[] defaultValues, boolean isHV) {
		this.moduleId = moduleId;
		this.moduleNames = new String[] {moduleName};
		this.moduleVersion = moduleVersion;
		this.typeIds = typeId;
		this.typeNames = new String[][] {providedTypeNames};
		this.typeDescriptions = new String[][] {typeDescriptions};
		this.parameterNames = new String[][] {parameterNames};
		this.parameterNamesWithUnits = new String[][] {parameterNamesWithUnits};
		this.toolTips = new String[][] {tooltips};
		this.defaultValues = defaultValues;
		this.isHV = isHV;
		this.parameterEncodingNames = parameterEncodingNames;
		this.locales = null;
		this.localeId = 0;
	}

	/**
	 * Multi-language form. Every outer localized array needs one entry per element of languages,
	 * in the same order. typeDescriptions may be null, which getDescription tolerates.
	 */
	protected StreakingModuleBase(int moduleId, String[] languages, String[] moduleNames, String moduleVersion,
								  int[] typeId, String[][] providedTypeNames,
								  String[][] typeDescriptions, String[][] parameterNames,
								  String[][] parameterNamesWithUnits, String[] parameterEncodingNames,
								  String[][] tooltips,
								  double[] defaultValues, boolean isHV) {
		this.moduleId = moduleId;
		this.moduleNames = moduleNames;
		this.moduleVersion = moduleVersion;
		this.typeIds = typeId;
		this.typeNames = providedTypeNames;
		this.typeDescriptions = typeDescriptions;
		this.parameterNames = parameterNames;
		this.parameterNamesWithUnits = parameterNamesWithUnits;
		this.toolTips = tooltips;
		this.defaultValues = defaultValues;
		this.isHV = isHV;
		this.parameterEncodingNames = parameterEncodingNames;
		this.locales = languages;
		this.localeId = 0;
	}

	/**
	 * Swaps the two entries in place.
	 */
	public void flip(double[] map, int c1, int c2) {
		double d = map[c1];
		map[c1] = map[c2];
		map[c2] = d;
	}

	/**
	 * Returns a new array with the same values, so changes to it do not reach the caller's array.
	 */
	public double[] copy(double[] map) {
		double[] clone = new double[map.length];
		System.arraycopy(map, 0, clone, 0, map.length);
		return clone;
	}

	/**
	 * The maximum starts at 0.0, so an empty map, or one with only negative unmasked values,
	 * yields 0. Rows may differ in length.
	 */
	public double getMax(double[][] map, BorderMask borderMask) {
		double max = 0.0;
		for (int x = 0; x < map.length; x++)
			for (int y = 0; y < map[x].length; y++) {
				if ((borderMask == null || !borderMask.get(x, y)) && map[x][y] > max) {
					max = map[x][y];
				}
			}
		return max;
	}

	/**
	 * Seeds the minimum with map[0][0], so that cell must exist. Only the first imageX by imageY
	 * cells are scanned, and no border mask is applied.
	 */
	public static double getMin(double[][] map, int imageX, int imageY) {
		double min = map[0][0];
		for (int x = 0; x < imageX; x++)
			for (int y = 0; y < imageY; y++) {
				if (map[x][y] < min) {
					min = map[x][y];
				}
			}
		return min;
	}

	@Override public int getModuleId() {
		return moduleId;
	}

	@Override public String getModuleName() {
		return moduleNames[localeId];
	}

	@Override public String getModuleVersionString() {
		return moduleVersion;
	}

	@Override public String[] getProvidedTypeNames() {
		return typeNames[localeId];
	}

	@Override public int[] getProvidedTypeIds() {
		return typeIds;
	}

	@Override public String[] getParameterNames() {
		return parameterNames[localeId];
	}

	/**
	 * typeID is ignored, so every type gets the same list.
	 */
	@Override public String[] getParameterNamesWithUnits(int typeID) {
		return parameterNamesWithUnits[localeId];
	}

	@Override public String[] getParameterEncodingNames() {
		return parameterEncodingNames;
	}

	@Override public String[] getToolTips() {
		return toolTips[localeId];
	}

	/**
	 * Finds the position of typeID in typeIds and reads the description at that position for the
	 * current locale. For typeIds {5, 7} and typeID 7, the position is 1. An unknown id, or a
	 * missing description table, yields null.
	 */
	@Override public String getDescription(int typeID) {
		int i = -1;
		for (int q = 0; q < typeIds.length; q++) {
			if (typeID == typeIds[q]) {
				i = q;
				break;
			}
		}
		if (i >= 0 && typeDescriptions != null && typeDescriptions[localeId] != null) {
			return typeDescriptions[localeId][i];
		} else {
			return null;
		}
	}

	/**
	 * The default ignores typeID and mode and returns an independent copy of params.
	 */
	@Override public double[] getAdjustedParameters(double[] params, int typeID, int mode) {
		return copy(params);
	}

	/**
	 * Returns the stored array itself, so a caller writing into it changes the defaults for later
	 * calls.
	 */
	@Override public double[] getDefaultParameterValues(int typeId) {
		return defaultValues;
	}

	/**
	 * The default reports no problems. The check* helpers below fill such a list.
	 */
	@Override public List<String> validateParameters(int typeID, double[] params) {
		return new ArrayList<String>();
	}

	@Override
	public double[] validateParameterValues(double[] params) {
		return params;
	}

	@Override public double[] flipHorizontalAndVertical(double[] params) {
		return params;
	}

	@Override
	public boolean isUsableParameter(double[] params) {
		return true;
	}

	@Override public boolean isHorizontalVertical() {
		return isHV;
	}

	@Override
	public boolean supportsApplyOnBorder() {
		return false;
	}

	/**
	 * Adds the localized name of parameter pos. The contains test keeps a parameter that fails
	 * several checks from being listed more than once.
	 */
	public void addInvalidParam(int pos, List<String> ret) {
		if (!ret.contains(parameterNames[localeId][pos]))
			ret.add(parameterNames[localeId][pos]);
	}

	public void checkInteger(int pos, double[] param, List<String> ret) {
		// Only whole numbers equal their ceiling: 2.5 has ceiling 3 and is flagged. NaN is flagged
		// because NaN never equals itself, while infinities pass.
		if (Math.ceil(param[pos]) != param[pos])
			addInvalidParam(pos, ret);
	}

	/**
	 * With minEq the bound is allowed: for min 0, a value of 0 passes with minEq and is flagged
	 * without it. NaN is never flagged here, because every comparison with NaN is false.
	 */
	public void checkGreater(int pos, double min, boolean minEq, double[] param, List<String> ret) {
		if ((minEq && param[pos] < min) || (!minEq && param[pos] <= min))
			addInvalidParam(pos, ret);
	}

	public void checkGreaterEqualZero(int pos, double[] param, List<String> ret) {
		checkGreater(pos, 0, true, param, ret);
	}

	public void checkGreaterZero(int pos, double[] param, List<String> ret) {
		checkGreater(pos, 0, false, param, ret);
	}

	/**
	 * minEq sets both bounds at once, giving an inclusive [min, max] or an exclusive (min, max)
	 * range. For min 0, max 1 and minEq false, both 0 and 1 are flagged. NaN passes.
	 */
	public void checkBetween(int pos, double min, double max, boolean minEq, double[] param, List<String> ret) {
		if (minEq) {
			if(param[pos] < min || param[pos] > max)
				addInvalidParam(pos, ret);
		} else {
			if(param[pos] <= min || param[pos] >= max)
				addInvalidParam(pos, ret);
		}
	}

	/**
	 * With maxEq the bound is allowed. As in checkGreater, NaN is never flagged.
	 */
	public void checkLess(int pos, double max, boolean maxEq, double[] param, List<String> ret) {
		if ((maxEq && param[pos] > max) || (!maxEq && param[pos] >= max))
			addInvalidParam(pos, ret);
	}

	/**
	 * The cast truncates toward zero, so any value in the open range (-1, 2) passes. For example
	 * 1.7 becomes 1 and -0.5 becomes 0. NaN casts to 0 and also passes.
	 */
	public void checkBoolean(int pos, double[] param, List<String> ret) {
		int iValue = (int)param[pos];
		if (iValue != 0 && iValue != 1)
			addInvalidParam(pos, ret);
	}

	/**
	 * Compares Locale.getLanguage() exactly and case-sensitively with the entries of locales. With
	 * no locales, or no match, it falls back to index 0.
	 */
	@Override public void setLocale(Locale locale) {
		if (locales != null) {
			String lang = locale.getLanguage();
			for (int i = 0; i < locales.length; i++) {
				if (lang.equals(locales[i])) {
					localeId = i;
					return;
				}
			}
		}
		localeId = 0;
		return;
	}

	@Override public int getLocaleId() {
		return localeId;
	}

	/**
	 * Builds a (2*size+1) square kernel holding sin(acos(r)), which equals sqrt(1 - r*r), where r
	 * is the distance from the centre divided by size. For size 2 the centre is 1.0, the cell one
	 * step away is about 0.866, and the cell two steps away is 0.
	 */
	public double[][] computeGrainMap(int size) {
		double[][] ret = new double[2 * size + 1][];
		for (int i = 0; i < 2 * size + 1; i++) {
			ret[i] = new double[2 * size + 1];
		}
		// Size 0 returns early with a single 1.0 cell, avoiding a division by a zero radius.
		if (size == 0) {
			ret[0][0] = 1.0;
			return ret;
		}
		int cX = size;
		int cY = size;
		double max = size;
		for (int x = 0; x < 2 * size + 1; x++) {
			for (int y = 0; y < 2 * size + 1; y++) {
				double r = Math.sqrt((x - cX) * (x - cX) + (y - cY) * (y - cY)) / max;
				double h = Math.acos(r);
				double st = Math.sin(h);

				// Beyond the radius r exceeds 1, acos returns NaN, and NaN > 0 is false, so those
				// corner cells become 0.
				if (st > 0) {
					ret[x][y] = st;
				} else {
					ret[x][y] = 0;
				}
			}
		}
		return ret;
	}

	/**
	 * Without a kernel, strength is added to the single pixel and grainSeed and r are unused. With
	 * a kernel, it is centred on (x, y), and each cell adds kernel value times strength times a
	 * factor. The factor is grainSeed plus a random share of the rest, from grainSeed up to below
	 * 1, or exactly grainSeed when r is null. Results are clamped only above, at 1.0.
	 */
	protected void internalApplyGrainMap(double[][] intermediate, int x, int y, double[][] tgt, double strength, double grainSeed, Random r, BorderMask borderMask) {
		double nrgFactor = 1 - grainSeed;
		if (tgt == null) {
			double d = intermediate[x][y] + strength;
			if (borderMask == null || !borderMask.get(x, y)) {
				if (d > 1.0) {
					intermediate[x][y] = 1.0;
				} else {
					intermediate[x][y] = d;
				}
			}
		} else {
			// tgt.length serves both dimensions, so the kernel is taken as square. The image
			// height comes from column 0, so all columns are taken to share it.
			int tgtSize = tgt.length;
			int imgx = intermediate.length;
			int imgy = intermediate[0].length;
			// The whole kernel must fit, or nothing is applied. For a 5-wide kernel the half is 2,
			// so on a 10-wide image only x from 2 to 7 is painted.
			if (x < tgtSize / 2 || x >= imgx - tgtSize / 2) {
				return;
			}
			if (y < tgtSize / 2 || y >= imgy - tgtSize / 2) {
				return;
			}
			int sX = x - tgtSize / 2;
			int sY = y - tgtSize / 2;
			for (int x2 = 0; x2 < tgtSize; x2++)
				for (int y2 = 0; y2 < tgtSize; y2++)
					if (borderMask == null || !borderMask.get(sX + x2, sY + y2)) {
						double d = intermediate[sX + x2][sY + y2] + tgt[x2][y2]
										* (grainSeed + (r == null ? 0.0 : nrgFactor * r.nextDouble())) * strength;
						if (d > 1.0) {
							intermediate[sX + x2][sY + y2] = 1.0;
						} else {
							intermediate[sX + x2][sY + y2] = d;
						}
					}
		}
	}

	/**
	 * Returns the parameter encoding names of older versions; by default the current ones.
	 */
	@Override
	public String[] getOldParameterEncodingNames(int typeID) {
		return getParameterEncodingNames();
	}

	/**
	 * Maps an older module id to the current one. By default the id is returned unchanged.
	 */
	@Override
	public int migrateModuleId(int oldModuleId, double[] parameters) {
		return oldModuleId;
	}

	/**
	 * The default returns the same array unchanged.
	 */
	@Override
	public double[] migrateParameters(int oldModuleId, double[] parameters) {
		return parameters;
	}

	/**
	 * Tells whether the given older module id gets migrated. By default none is.
	 */
	@Override
	public boolean migrates(int oldModuleId) {
		return false;
	}

	/**
	 * grainSeed 1.0 with no random source makes the factor exactly 1, so each cell adds kernel
	 * value times strength, with no border mask.
	 */
	public void applyGrainMap(double[][] intermediate, int x, int y, double[][] tgt, double strength) {
		internalApplyGrainMap(intermediate, x, y, tgt, strength, 1.0, null, null);
	}

	public void applyGrainMap(double[][] intermediate, int x, int y, double[][] tgt, double strength, double grainSeed, Random r) {
		internalApplyGrainMap(intermediate, x, y, tgt, strength, grainSeed, r, null);
	}

	public void applyGrainMap(double[][] intermediate, int x, int y, double[][] tgt, double strength, double grainSeed, Random r, BorderMask borderMask) {
		internalApplyGrainMap(intermediate, x, y, tgt, strength, grainSeed, r, borderMask);
	}

	/**
	 * Writes backup values back only where the mask is set, iterating over the mask's size, so
	 * dest and backup must be at least that large. A null mask leaves dest unchanged.
	 */
	public static void restoreBorder(double[][] dest, double[][] backup, BorderMask mask) {
		if (mask != null) {
			for (int x = 0; x < mask.getWidth(); x++) {
				for (int y = 0; y < mask.getHeight(); y++) {
					if (mask.get(x, y)) {
						dest[x][y] = backup[x][y];
					}
				}
			}
		}
	}

	/**
	 * Copies the frame outside the rectangle from offset (inclusive) to end (exclusive). Top and
	 * bottom strips span the full width, and the side strips cover only rows offset.y to end.y -
	 * 1, so corners are not copied twice. For width 10, height 8, offset (2,1) and end (7,6), rows
	 * 0, 6 and 7 are copied, plus columns 0, 1 and 7 to 9 for rows 1 to 5.
	 */
	public void copyFrame(double[][] src, double[][] dest, int width, int height, Point offset, Point end) {
		if (offset.y > 0) {
			for (int x = 0; x < width; x++)
				for (int y = 0; y < offset.y; y++) {
					dest[x][y] = src[x][y];
				}
		}
		if (end.y < height) {
			for (int x = 0; x < width; x++)
				for (int y = end.y; y < height; y++) {
					dest[x][y] = src[x][y];
				}
		}
		if (offset.x > 0) {
			for (int x = 0; x < offset.x; x++)
				for (int y = offset.y; y < end.y; y++) {
					dest[x][y] = src[x][y];
				}
		}
		if (end.x < width) {
			for (int x = end.x; x < width; x++)
				for (int y = offset.y; y < end.y; y++) {
					dest[x][y] = src[x][y];
				}
		}
	}

	/**
	 * Copies the first height values of each of the first width columns, so dest columns must
	 * already exist and be long enough.
	 */
	public void copyFull(double[][] src, double[][] dest, int width, int height) {
		for (int x = 0; x < width; x++) {
			System.arraycopy(src[x], 0, dest[x], 0, height);
		}
	}

	@Override
	public boolean isBoolean(int typeID) {
		return false;
	}

	@Override
	public boolean isMultiSelect(int typeId) {
		return false;
	}

	@Override
	public List<String> getMultiSelectLabels(int typeID, String labelS) {
		// Returns null rather than an empty list.
		return null;
	}

	@Override
	public boolean requiresTempSpace() {
		return false;
	}

	@Override
	public boolean isHiddenParameter(int typeID) {
		return false;
	}

	@Override
	public boolean allowsValueGeneration(int typeID) {
		return false;
	}

	@Override
	public double generateValue(int typeID) {
		return 0;
	}

	@Override
	public boolean hasPartnerParameter(int typeID) {
		return false;
	}

	@Override
	public void preComputeParameters(double[] params) {
	}

	@Override
	public boolean hasComputedParameters() {
		return false;
	}

	@Override
	public void populateFromComputedParameters(double[] params) {
	}

	/**
	 * Returns the shared static array, so writes to it affect every module.
	 */
	protected String[] getStandardLanguages() {
		return standardLanguages;
	}

	/**
	 * Returns the translation at the position of language in languages. With the standard
	 * languages, "ES" selects translations[2]. Only the first translations.length entries of
	 * languages are searched. Arrays.asList gives a fixed-size list backed by the chosen array.
	 */
	protected List<String> getTranslated(String language, String[] languages, String[]... translations) {
		for (int i=0; i<translations.length; i++) {
			if (language.equals(languages[i])) {
				return Arrays.asList(translations[i]);
			}
		}
		// Reports a missing language, naming the module in the current locale, before falling back
		// to the first translation.
		Util.logMessage(1, "No translations found in streaking module " + getModuleName() + " for language " + language);
		return Arrays.asList(translations[0]);
	}
}
