/*
 * Holds the settings of one uneven-development effect: an optional pattern with strength, density,
 * transform and mode options, optional pepper fogging, a global strength, an enabled flag and a
 * list of Streaking entries. The full constructor is the normalizing path. It passes the strengths
 * and density through Util.adjustForMinimum, replaces an out-of-range transform or pattern mode,
 * derives usePepper and usePattern, and drops type-0 streaking entries. Both parse and copy go
 * through that constructor. encode writes only the attribute groups that the derived flags switch
 * on. The setters assign raw values and skip all of this.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class UnevenDevelopment {

  public static final int STREAKING_VERSION = 190;

  /**
   * Valid transforms are 0 to TRANS_MAX; the constructor stores 0 for anything outside that range.
   */
  public static final int TRANS_ROTATE_180 = 1;
  public static final int TRANS_FLIP_HORIZONTAL = 2;
  public static final int TRANS_FLIP_VERTICAL = 3;
  public static final int TRANS_MAX = TRANS_FLIP_VERTICAL;

  /**
   * The constructor replaces any mode outside CLASSIC..MAX with CLASSIC.
   */
  public static final int PATTERN_MODE_CLASSIC = 0;
  public static final int PATTERN_MODE_NEW_NONE = 1;
  public static final int PATTERN_MODE_NEW_LIGHTS = 2;
  public static final int PATTERN_MODE_NEW_SHADOWS = 3;
  public static final int PATTERN_MODE_MAX = PATTERN_MODE_NEW_SHADOWS;

  /**
   * These keys are shared by parse and encode, so renaming one stops existing JSON from being read
   * back.
   */
  private static final String PATTERN_NAME_ELEMENT = "patternName";
  private static final String PATTERN_TYPE_ELEMENT = "patternType";
  private static final String STRENGTH_ELEMENT = "strength";
  private static final String GLOBAL_STRENGTH_ELEMENT = "globalStrength";
  private static final String ADDITIONAL_DENSITY_ELEMENT = "additionalDensity";
  private static final String PEPPER_ELEMENT = "pepperFogging";
  private static final String AUTO_CONTRAST_ELEMENT = "autoContrast";
  private static final String INVERT_ELEMENT = "invert";

  private static final String TRANSFORM_ELEMENT = "transform";
  private static final String STREAKING_ELEMENT = "streaking";

  private static final String APPLY_PATTERN_ON_BORDER_ELEMENT = "applyPatternOnBorder";
  private static final String PATTERN_MODE_ELEMENT = "patternMode";

  private static final String ENABLE_ELEMENT = "enabled";


  private String patternName;
  private String patternType;
  private double strength;
  private double globalStrength;
  private double additionalDensity;
  private double pepper;

  /**
   * The two use flags are derived only in the full constructor; the setters can make them disagree
   * with pepper or the pattern name and type.
   */
  private boolean usePepper;
  private boolean usePattern;
  private boolean autoContrast;
  private boolean invert;
  private boolean applyPatternOnBorder;
  private String description;
  private String shortDescription;

  private int transform;
  private List<Streaking> streaking;

  private int patternMode;

  private boolean enabled;

  /**
   * parse uses these field values as the fallbacks for missing JSON attributes: global strength
   * 100, the border option on, enabled, and all other options off.
   */
  public UnevenDevelopment() {
    pepper = 0;
    patternName = "";
    patternType = "";
    strength = 0;
    globalStrength = 100;
    additionalDensity = 0;
    transform = 0;
    invert = false;
    usePepper = false;
    usePattern = false;
    applyPatternOnBorder = true;
    autoContrast = false;
    streaking = new ArrayList<>();
    patternMode = PATTERN_MODE_CLASSIC;
    enabled = true;
  }

  public UnevenDevelopment(String patternType,
                           String patternName,
                           boolean enabled,
                           double strength,
                           double globalStrength,
                           double additionalDensity,
                           int transform,
                           boolean autoContrast,
                           boolean invert,
                           boolean applyPatternOnBorder,
                           double pepper,
                           int patternMode,
                           List<Streaking> streaking) {

    this.pepper = pepper;
    this.patternName = patternName;
    this.patternType = patternType;
    this.applyPatternOnBorder = applyPatternOnBorder;
    this.strength = Util.adjustForMinimum(strength, 0.0);
    this.globalStrength = Util.adjustForMinimum(globalStrength, 0.0);
    this.additionalDensity = Util.adjustForMinimum(additionalDensity, 0.0);
    this.enabled = enabled;

    // For example, a transform of 5 or -1 is stored as 0.
    if (transform < 0 || transform > TRANS_MAX) {
      this.transform = 0;
    } else {
      this.transform = transform;
    }

    // Pepper counts as used only when it is positive; a pepper of 0 or less is still stored but
    // never encoded.
    this.usePepper = pepper > 0;
    // Both name and type must be non-null and non-empty; with name "x" and type "" no pattern is
    // used, and autoContrast and invert are forced to false.
    this.usePattern = patternName != null && !patternName.isEmpty() && patternType != null && !patternType.isEmpty();
    if (this.usePattern) {
      this.autoContrast = autoContrast;
      this.invert = invert;
    } else {
      this.autoContrast = false;
      this.invert = false;
    }

    if (patternMode < PATTERN_MODE_CLASSIC || patternMode > PATTERN_MODE_MAX) {
      this.patternMode = PATTERN_MODE_CLASSIC;
    } else {
      this.patternMode = patternMode;
    }

    // A new list is always created, so later changes to the caller's list do not reach this
    // object; each kept entry is stored as the result of its copy().
    this.streaking = new ArrayList<>();
    if (streaking != null) {
      // entries of streaking type 0 are dropped
      for (Streaking strk : streaking) {
        if (strk.getStreakingType() != 0) {
          this.streaking.add(strk.copy());
        }
      }
    }
  }


  /**
   * Because the copy goes through the normalizing constructor, flags set directly by setters are
   * re-derived; for example, usePattern set to true with an empty name comes back false. The
   * descriptions are not constructor parameters, so they are assigned afterwards.
   */
  public UnevenDevelopment copy() {
    List<Streaking> st = new ArrayList<>();
    for (Streaking s : streaking) {
      st.add(s.copy());
    }
    UnevenDevelopment result = new UnevenDevelopment(patternType, patternName, enabled, strength, globalStrength,
        additionalDensity, transform, autoContrast, invert, applyPatternOnBorder, pepper, patternMode, st);
    result.description = description;
    result.shortDescription = shortDescription;
    return result;

  }

  /**
   * The other object's Streaking references are appended as they are, with no copy and no type-0
   * filtering.
   */
  public void mergeStreaking(UnevenDevelopment with) {
    streaking.addAll(with.streaking);
  }

  /**
   * A null input yields the defaults; otherwise each missing attribute falls back to the value in
   * the default object.
   */
  public static UnevenDevelopment parse(JsonObject json) {
    UnevenDevelopment result = new UnevenDevelopment();
    if (json == null) {
      return result;
    }
    double pepper = json.getDoubleAttribute(PEPPER_ELEMENT, result.pepper);
    double strength = json.getDoubleAttribute(STRENGTH_ELEMENT, result.strength);
    double additionalDensity = json.getDoubleAttribute(ADDITIONAL_DENSITY_ELEMENT, result.additionalDensity);
    double globalStrength = json.getDoubleAttribute(GLOBAL_STRENGTH_ELEMENT, result.globalStrength);
    int transform = json.getIntAttribute(TRANSFORM_ELEMENT, result.transform);
    String patternName = json.getStringAttribute(PATTERN_NAME_ELEMENT, result.patternName);
    String patternType = json.getStringAttribute(PATTERN_TYPE_ELEMENT, result.patternType);
    boolean autoContrast = json.getBooleanAttribute(AUTO_CONTRAST_ELEMENT, result.autoContrast);
    boolean invert = json.getBooleanAttribute(INVERT_ELEMENT, result.invert);
    boolean applyPatternOnBorder = json.getBooleanAttribute(APPLY_PATTERN_ON_BORDER_ELEMENT, result.applyPatternOnBorder);
    // The streaking attribute may be an array or a single object; an empty array adds nothing, and
    // entries for which Streaking.parse returns null are skipped.
    JsonObject streaking = json.getAttribute(STREAKING_ELEMENT);
    int patternMode = json.getIntAttribute(PATTERN_MODE_ELEMENT, result.patternMode);
    boolean enabled = json.getBooleanAttribute(ENABLE_ELEMENT, result.enabled);

    List<Streaking> streakingList = new ArrayList<>();
    if (streaking != null) {
      if (streaking.isArray() && streaking.size() > 0) {
        for (JsonObject obj : streaking.getElements()) {
          Streaking str = Streaking.parse(obj);
          if (str != null) {
            streakingList.add(str);
          }
        }
      } else if (streaking.isObject()) {
        Streaking str = Streaking.parse(streaking);
        if (str != null) {
          streakingList.add(str);
        }
      }
    }
    // Values read from JSON are not trusted as they are: the constructor normalizes them as it
    // does for every other caller.
    return new UnevenDevelopment(patternType, patternName, enabled, strength, globalStrength,
        additionalDensity, transform, autoContrast, invert,
        applyPatternOnBorder, pepper, patternMode, streakingList);
  }


  /**
   * Global strength and enabled are always written; pepper is written only when usePepper is set,
   * and the whole pattern group only when usePattern is set, so fields of an unused pattern are
   * lost on a round trip.
   */
  public JsonObject encode() {
    JsonObject object = new JsonObject();

    object.addAttribute(GLOBAL_STRENGTH_ELEMENT, globalStrength);
    object.addAttribute(ENABLE_ELEMENT, enabled);

    if (usePepper) {
      object.addAttribute(PEPPER_ELEMENT, pepper);
    }
    if (usePattern) {
      object.addAttribute(STRENGTH_ELEMENT, strength);
      object.addAttribute(ADDITIONAL_DENSITY_ELEMENT, additionalDensity);
      object.addAttribute(TRANSFORM_ELEMENT, transform);
      object.addAttribute(PATTERN_NAME_ELEMENT, patternName);
      object.addAttribute(PATTERN_TYPE_ELEMENT, patternType);
      object.addAttribute(AUTO_CONTRAST_ELEMENT, autoContrast);
      object.addAttribute(INVERT_ELEMENT, invert);
      object.addAttribute(APPLY_PATTERN_ON_BORDER_ELEMENT, applyPatternOnBorder);
      object.addAttribute(PATTERN_MODE_ELEMENT, patternMode);
    }
    // The streaking attribute is always written, even when the list is empty.
    JsonObject streakingEnc = new JsonObject();
    for (Streaking streak : streaking) {
        streakingEnc.addElement(streak.encode());
    }

    object.addAttribute(STREAKING_ELEMENT, streakingEnc);

    return object;
  }

  /**
   * Neither the enabled flag nor the global strength affects this result.
   */
  public boolean isUsed() {
    return usePattern || usePepper || !streaking.isEmpty();
  }

  /**
   * Every streaking entry is expanded by clearing its collapsed flag.
   */
  public void cleanupForPreset() {
    for (Streaking s : streaking) {
      s.setCollapsed(false);
    }
  }


  /**
   * Doubles are compared with Double.compare, so NaN equals NaN while 0.0 and -0.0 differ; the
   * descriptions and the streaking list are compared as well.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    UnevenDevelopment that = (UnevenDevelopment) o;
    if (Double.compare(that.strength, strength) != 0) return false;
    if (Double.compare(that.globalStrength, globalStrength) != 0) return false;
    if (Double.compare(that.additionalDensity, additionalDensity) != 0) return false;
    if (Double.compare(that.pepper, pepper) != 0) return false;
    if (usePepper != that.usePepper) return false;
    if (usePattern != that.usePattern) return false;
    if (autoContrast != that.autoContrast) return false;
    if (invert != that.invert) return false;
    if (applyPatternOnBorder != that.applyPatternOnBorder) return false;
    if (transform != that.transform) return false;
    if (patternMode != that.patternMode) return false;
    if (enabled != that.enabled) return false;
    if (!Objects.equals(patternName, that.patternName)) return false;
    if (!Objects.equals(patternType, that.patternType)) return false;
    if (!Objects.equals(description, that.description)) return false;
    if (!Objects.equals(shortDescription, that.shortDescription)) return false;
    return Objects.equals(streaking, that.streaking);
  }

  /**
   * Uses the same fields as equals, and hashes the doubles through doubleToLongBits to match
   * Double.compare, so equal objects always get equal hashes.
   */
  @Override
  public int hashCode() {
    int result;
    long temp;
    result = patternName != null ? patternName.hashCode() : 0;
    result = 31 * result + (patternType != null ? patternType.hashCode() : 0);
    temp = Double.doubleToLongBits(strength);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(globalStrength);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(additionalDensity);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(pepper);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + (usePepper ? 1 : 0);
    result = 31 * result + (usePattern ? 1 : 0);
    result = 31 * result + (autoContrast ? 1 : 0);
    result = 31 * result + (invert ? 1 : 0);
    result = 31 * result + (applyPatternOnBorder ? 1 : 0);
    result = 31 * result + (description != null ? description.hashCode() : 0);
    result = 31 * result + (shortDescription != null ? shortDescription.hashCode() : 0);
    result = 31 * result + transform;
    result = 31 * result + (streaking != null ? streaking.hashCode() : 0);
    result = 31 * result + patternMode;
    result = 31 * result + (enabled ? 1 : 0);
    return result;
  }

  public String getPatternName() {
    return patternName;
  }

  /**
   * Changing the name or type here does not update usePattern; only the full constructor derives
   * that flag.
   */
  public void setPatternName(String patternName) {
    this.patternName = patternName;
  }

  public String getPatternType() {
    return patternType;
  }

  public void setPatternType(String patternType) {
    this.patternType = patternType;
  }

  public double getStrength() {
    return strength;
  }

  public void setStrength(double strength) {
    this.strength = strength;
  }

  public double getGlobalStrength() {
    return globalStrength;
  }

  public void setGlobalStrength(double globalStrength) {
    this.globalStrength = globalStrength;
  }

  public double getAdditionalDensity() {
    return additionalDensity;
  }

  public void setAdditionalDensity(double additionalDensity) {
    this.additionalDensity = additionalDensity;
  }

  public double getPepper() {
    return pepper;
  }

  public void setPepper(double pepper) {
    this.pepper = pepper;
  }

  public boolean usePepper() {
    return usePepper;
  }

  public void setUsePepper(boolean usePepper) {
    this.usePepper = usePepper;
  }

  public boolean usePattern() {
    return usePattern;
  }

  public void setUsePattern(boolean usePattern) {
    this.usePattern = usePattern;
  }

  public boolean isAutoContrast() {
    return autoContrast;
  }

  public void setAutoContrast(boolean autoContrast) {
    this.autoContrast = autoContrast;
  }

  public boolean isInvert() {
    return invert;
  }

  public void setInvert(boolean invert) {
    this.invert = invert;
  }

  public boolean applyPatternOnBorder() {
    return applyPatternOnBorder;
  }

  public void setApplyPatternOnBorder(boolean applyPatternOnBorder) {
    this.applyPatternOnBorder = applyPatternOnBorder;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getShortDescription() {
    return shortDescription;
  }

  public void setShortDescription(String shortDescription) {
    this.shortDescription = shortDescription;
  }

  public int getTransform() {
    return transform;
  }

  public void setTransform(int transform) {
    this.transform = transform;
  }

  /**
   * Returns the live list, so changes made through it alter this object and its equality.
   */
  public List<Streaking> getStreaking() {
    return streaking;
  }

  /**
   * The list is stored as given: no copy is made and no type-0 entries are filtered out.
   */
  public void setStreaking(List<Streaking> streaking) {
    this.streaking = streaking;
  }

  public int getPatternMode() {
    return patternMode;
  }

  public void setPatternMode(int patternMode) {
    this.patternMode = patternMode;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
