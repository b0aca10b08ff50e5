/*
 * Holds the uneven-development settings of a parameter set: pattern choice and strength, pepper
 * fogging, and a list of Streaking entries. It converts them to and from JsonObject. parse reads
 * each attribute, falling back to the no-argument constructor's values, and hands everything to
 * the full constructor. That constructor range-checks transform and patternMode, derives
 * usePattern and usePepper, and copies the streaking list. encode writes pattern fields only when
 * usePattern is set, so a round trip of an object without a pattern brings those fields back as
 * defaults; setters assign fields as given and do not rederive the flags.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class UnevenDevelopment {
  public static final int STREAKING_VERSION = 190;

  /**
   * Transform codes, where 0 means no transform; the full constructor maps any value outside
   * 0..TRANS_MAX to 0.
   */
  public static final int TRANS_ROTATE_180 = 1;
  public static final int TRANS_FLIP_HORIZONTAL = 2;
  public static final int TRANS_FLIP_VERTICAL = 3;
  public static final int TRANS_MAX = 3;

  /**
   * Pattern modes; the full constructor maps any value outside 0..PATTERN_MODE_MAX to
   * PATTERN_MODE_CLASSIC.
   */
  public static final int PATTERN_MODE_CLASSIC = 0;
  public static final int PATTERN_MODE_NEW_NONE = 1;
  public static final int PATTERN_MODE_NEW_LIGHTS = 2;
  public static final int PATTERN_MODE_NEW_SHADOWS = 3;
  public static final int PATTERN_MODE_MAX = 3;

  /**
   * JSON attribute names shared by parse and encode; renaming one makes parse fall back to
   * defaults for data written under the old name.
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
   * The full constructor derives these two flags: usePepper is pepper > 0, and usePattern needs a
   * non-zero strength plus a non-empty pattern name and type. encode and isUsed depend on both
   * flags.
   */
  private boolean usePepper;
  private boolean usePattern;
  private boolean autoContrast;
  private boolean invert;
  private boolean applyPatternOnBorder;
  /**
   * No parse, encode, copy or constructor step touches description and shortDescription, yet
   * equals and hashCode include them.
   */
  private String description;
  private String shortDescription;
  private int transform;
  private List<Streaking> streaking;
  private int patternMode;
  private boolean enabled;

  /**
   * These are the defaults parse falls back to: globalStrength 100, pattern on border, enabled,
   * classic mode, and everything else zero, false or empty. usePattern stays false because
   * strength is 0 and both names are empty.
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

  public UnevenDevelopment(String patternType, String patternName, boolean enabled, double strength, double globalStrength, double additionalDensity, int transform, boolean autoContrast, boolean invert, boolean applyPatternOnBorder, double pepper, int patternMode, List<Streaking> streaking) {
    this.pepper = pepper;
    this.patternName = patternName;
    this.patternType = patternType;
    this.applyPatternOnBorder = applyPatternOnBorder;
    // The three strength values pass through Util.adjustForMinimum with 0 as second argument; the
    // usePattern test below uses the raw strength argument, not the stored one.
    this.strength = Util.adjustForMinimum(strength, 0);
    this.globalStrength = Util.adjustForMinimum(globalStrength, 0);
    this.additionalDensity = Util.adjustForMinimum(additionalDensity, 0);
    this.enabled = enabled;

    // Example: transform 5 or -1 becomes 0, while transform 2 is kept.
    if (transform<0||transform>TRANS_MAX) {
      this.transform = 0;
    } else {
      this.transform = transform;
    }

    this.usePepper = pepper>0;

    // Example: strength 40 with a non-empty patternName and patternType gives true. Strength 40
    // with an empty or null name gives false, which also forces autoContrast and invert off
    // whatever was passed.
    usePattern = strength!=0&&(patternName!=null&&!patternName.isEmpty())&&(patternType!=null&&!patternType.isEmpty());
    if (usePattern) {
      this.autoContrast = autoContrast;
      this.invert = invert;
    } else {
      this.autoContrast = false;
      this.invert = false;
    }

    if (patternMode<0||patternMode>PATTERN_MODE_MAX) {
      this.patternMode = PATTERN_MODE_CLASSIC;
    } else {
      this.patternMode = patternMode;
    }

    // A fresh list is always built, so a null argument gives an empty list. Entries whose
    // getStreakingType() is 0 are dropped and the rest are added via copy(), so later adding to or
    // removing from the caller's list has no effect here.
    this.streaking = new ArrayList<>();
    if (streaking!=null) {
      for (Streaking s: streaking) {
        if (s.getStreakingType()!=0) {
          this.streaking.add(s.copy());
        }
      }
    }
  }

  /**
   * Builds a copied streaking list and passes the other fields through the full constructor, which
   * copies the entries again and reapplies its filters and derivations. description and
   * shortDescription are not passed, so they are null in the result. Because usePattern and
   * usePepper are rederived, a copy can differ from an object whose flags were changed through
   * setters.
   */
  public UnevenDevelopment copy() {
    List<Streaking> streakingNew = new ArrayList<>();
    for (Streaking s: streaking) {
      streakingNew.add(s.copy());
    }

    return new UnevenDevelopment(patternType, patternName, enabled, strength, globalStrength, additionalDensity, transform, autoContrast, invert, applyPatternOnBorder, pepper, patternMode, streakingNew);
  }

  /**
   * Appends the other object's Streaking instances without copying them or dropping type 0, so
   * both objects then share those entries.
   */
  public void mergeStreaking(UnevenDevelopment merger) {
    streaking.addAll(merger.streaking);
  }

  public static UnevenDevelopment parse(JsonObject object) {
    UnevenDevelopment defaults = new UnevenDevelopment();
    if (object==null) {
      return defaults;
    }
    // Each missing attribute falls back to the matching field of the defaults object.
    double pepper = object.getDoubleAttribute(PEPPER_ELEMENT, defaults.pepper);
    double strength = object.getDoubleAttribute(STRENGTH_ELEMENT, defaults.strength);
    double additionalDensity = object.getDoubleAttribute(ADDITIONAL_DENSITY_ELEMENT, defaults.additionalDensity);
    double globalStrength = object.getDoubleAttribute(GLOBAL_STRENGTH_ELEMENT, defaults.globalStrength);
    int transform = object.getIntAttribute(TRANSFORM_ELEMENT, defaults.transform);
    String patternName = object.getStringAttribute(PATTERN_NAME_ELEMENT, defaults.patternName);
    String patternType = object.getStringAttribute(PATTERN_TYPE_ELEMENT, defaults.patternType);
    boolean autoContrast = object.getBooleanAttribute(AUTO_CONTRAST_ELEMENT, defaults.autoContrast);
    boolean invert = object.getBooleanAttribute(INVERT_ELEMENT, defaults.invert);
    boolean applyPatternOnBorder = object.getBooleanAttribute(APPLY_PATTERN_ON_BORDER_ELEMENT, defaults.applyPatternOnBorder);
    // The raw streaking value yields one entry per element when it is a non-empty array, or one
    // entry when it is a single object; anything for which Streaking.parse returns null is
    // skipped.
    JsonObject strks = object.getAttribute(STREAKING_ELEMENT);
    int patternMode = object.getIntAttribute(PATTERN_MODE_ELEMENT, defaults.patternMode);
    boolean enabled = object.getBooleanAttribute(ENABLE_ELEMENT, defaults.enabled);

    List<Streaking> streaking = new ArrayList<>();
    if (strks!=null) {
      if (strks.isArray() && strks.size()>0) {
        for (JsonObject strk : strks.getElements()) {
          Streaking s = Streaking.parse(strk);
          if (s != null) {
            streaking.add(s);
          }
        }
      } else if (strks.isObject()) {
        Streaking s = Streaking.parse(strks);
        if (s != null) {
          streaking.add(s);
        }
      }
    }

    // Parsed data goes through the full constructor so the same range checks and flag derivation
    // apply.
    return new UnevenDevelopment(patternType, patternName, enabled, strength, globalStrength, additionalDensity, transform, autoContrast, invert, applyPatternOnBorder, pepper, patternMode, streaking);
  }

  public JsonObject encode() {
    JsonObject json = new JsonObject();
    json.addAttribute(GLOBAL_STRENGTH_ELEMENT, globalStrength);
    json.addAttribute(ENABLE_ELEMENT, enabled);

    // pepper is written only when usePepper is set; otherwise parse later reads the default 0.
    if (usePepper) {
      json.addAttribute(PEPPER_ELEMENT, pepper);
    }

    if (usePattern) {
      json.addAttribute(STRENGTH_ELEMENT, strength);
      json.addAttribute(ADDITIONAL_DENSITY_ELEMENT, additionalDensity);
      json.addAttribute(TRANSFORM_ELEMENT, transform);
      json.addAttribute(PATTERN_NAME_ELEMENT, patternName);
      json.addAttribute(PATTERN_TYPE_ELEMENT, patternType);
      json.addAttribute(AUTO_CONTRAST_ELEMENT, autoContrast);
      json.addAttribute(INVERT_ELEMENT, invert);
      json.addAttribute(APPLY_PATTERN_ON_BORDER_ELEMENT, applyPatternOnBorder);
      json.addAttribute(PATTERN_MODE_ELEMENT, patternMode);
    }

    // Streaking entries are added as elements of one JsonObject, which is written even when the
    // list is empty.
    JsonObject strk = new JsonObject();
    for (Streaking s: streaking) {
      strk.addElement(s.encode());
    }
    json.addAttribute(STREAKING_ELEMENT, strk);
    return json;
  }

  /**
   * True when a pattern, pepper fogging or at least one streaking entry is active; enabled is not
   * consulted.
   */
  public boolean isUsed() {
    return usePattern||usePepper||!streaking.isEmpty();
  }

  /**
   * Sets every streaking entry's collapsed state to false and leaves all other fields as they are.
   */
  public void cleanupForPreset() {
    for (Streaking s: streaking) {
      s.setCollapsed(false);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this==o) return true;
    if (o==null||getClass()!=o.getClass()) return false;
    UnevenDevelopment that = (UnevenDevelopment) o;
    // Doubles are compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0; the
    // streaking lists must match element by element in order.
    return Double.compare(that.strength, strength)==0 && Double.compare(that.globalStrength, globalStrength)==0 && Double.compare(that.additionalDensity, additionalDensity)==0 && Double.compare(that.pepper, pepper)==0 && usePepper==that.usePepper && usePattern==that.usePattern && autoContrast==that.autoContrast && invert==that.invert && applyPatternOnBorder==that.applyPatternOnBorder && transform==that.transform && patternMode==that.patternMode && enabled==that.enabled && Objects.equals(patternName, that.patternName) && Objects.equals(patternType, that.patternType) && Objects.equals(description, that.description) && Objects.equals(shortDescription, that.shortDescription) && Objects.equals(streaking, that.streaking);
  }

  @Override
  public int hashCode() {
    // Folds the same fields as equals with factor 31, hashing each double from its bit pattern by
    // XOR of its upper and lower 32 bits, so objects equal under equals hash alike.
    int result;
    long temp;
    result = patternName!=null ? patternName.hashCode() : 0;
    result = 31 * result + (patternType!=null ? patternType.hashCode() : 0);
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
    result = 31 * result + (description!=null ? description.hashCode() : 0);
    result = 31 * result + (shortDescription!=null ? shortDescription.hashCode() : 0);
    result = 31 * result + transform;
    result = 31 * result + (streaking!=null ? streaking.hashCode() : 0);
    result = 31 * result + patternMode;
    result = 31 * result + (enabled ? 1 : 0);
    return result;
  }

  public String getPatternName() {
    return patternName;
  }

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

  /**
   * setTransform and setPatternMode skip the constructor's range checks, so any int can be stored.
   */
  public void setTransform(int transform) {
    this.transform = transform;
  }

  /**
   * Returns the live list, so changes made through it alter this object.
   */
  public List<Streaking> getStreaking() {
    return streaking;
  }

  /**
   * Stores the given list itself; it must not be null, because isUsed, encode and copy query or
   * iterate it.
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
