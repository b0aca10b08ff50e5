/*
 * Keeps the program's user settings in one mutable object, together with their defaults, a JSON
 * form and the range rules applied to them. A new object starts from the constructor defaults.
 * parse overlays values from a JsonObject key by key, accepts either a single-size or a two-slot
 * preview layout, and then runs validateAndFix. encode writes the fields back unvalidated under
 * the two-slot keys only, with the favorite colors as nested three-number entries. setPreferences
 * clamps four fields and installs the object as the shared instance that getPreferences returns,
 * while copy gives a separate duplicate to edit. Setters store values unchecked, so an
 * out-of-range value stays until the next validateAndFix, or until setPreferences for the fields
 * it checks.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.lut.HsbColor;
import de.pelmelia.json.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds all user settings, the JSON form they are stored in and the range rules applied on load.
 * One shared instance is reachable through getPreferences; copies and freshly parsed objects stay
 * separate until handed to setPreferences.
 */
public class Preferences {

    /**
     * The finish actions must stay a closed range from SOUND_AND_DIALOG to NONE, because
     * validateAndFix accepts exactly the values between the first and the last.
     */
    public static final int FINISH_ACTION_SOUND_AND_DIALOG = 0;
    /**
     * playSoundOnFinish and showDialogOnFinish read these values directly: 1 alone plays a sound
     * and 2 alone shows a dialog.
     */
    public static final int FINISH_ACTION_SOUND = 1;
    public static final int FINISH_ACTION_DIALOG = 2;
    public static final int FINISH_ACTION_NONE = 3;

    /**
     * Lower bounds applied by setPreferences and validateAndFix. The preview minimums are even,
     * which keeps the even-size rule in validateAndFix intact.
     */
    public static final int MIN_HISTORY_SIZE = 2;
    /**
     * Applied to parallelLevel and testParallelLevel alike, both in setPreferences and in
     * validateAndFix.
     */
    public static final int MIN_PARALLEL_LEVEL = 1;
    /**
     * Each minimum applies to the width or height of both slots on its own. For example, a 1000 by
     * 200 slot ends as 1000 by 300 after validateAndFix.
     */
    public static final int MIN_PREVIEW_IMAGE_WIDTH = 300;
    public static final int MIN_PREVIEW_IMAGE_HEIGHT = 300;

    /**
     * The constructor starts from these values. Both parallel levels start at 8 and both preview
     * slots at 600 by 600, which are even and above the minimums, so validateAndFix leaves them
     * unchanged.
     */
    public static final int DEFAULT_HISTORY_SIZE = 40;
    public static final int DEFAULT_PARALLEL_LEVEL = 8;
    public static final int DEFAULT_PREVIEW_IMAGE_WIDTH = 600;
    public static final int DEFAULT_PREVIEW_IMAGE_HEIGHT = 600;

    /**
     * The default 15 lies inside the 0..100 range that validateAndFix enforces, so a fresh object
     * needs no correction here.
     */
    public static final int DEFAULT_MAX_RECENT_IMAGES_ENTRIES = 15;
    /**
     * Upper bound for maxRecentImagesEntries, applied in validateAndFix.
     */
    public static final int ABSOLUTE_MAX_RECENT_IMAGES_ENTRIES = 100;

    /**
     * Raised to at least MIN_PARALLEL_LEVEL by setPreferences and validateAndFix. The setter
     * stores any value, zero or negative included, until one of those runs.
     */
    private int parallelLevel;
    /**
     * Has its own key and setter but the same lower bound as parallelLevel in both clamping paths.
     */
    private int testParallelLevel;
    /**
     * This field, lookupDirectory and sessionDirectory are saved as path strings through toString
     * and rebuilt with new File by parse, so encode needs all three to be non-null.
     */
    private File patternDirectory;
    private int historySize;
    private int logLevelMask;
    private boolean showToolTips;
    /**
     * Expected to hold one of the four FINISH_ACTION constants. validateAndFix resets anything
     * else to 0, but the setter does not check.
     */
    private int finishAction;
    private boolean autoCheckNewVersion;
    private boolean autoRunOnPresetSelection;
    /**
     * The first and second sizes form two slots, each with its own retina flag and scale factor.
     * useSecondPreviewSize picks the slot that the combined getters read.
     */
    private int firstPreviewImageWidth;
    private int firstPreviewImageHeight;
    private int secondPreviewImageWidth;
    private int secondPreviewImageHeight;
    /**
     * parse forces this to false when it reads the single-size layout, so such a file always loads
     * with the first slot selected.
     */
    private boolean useSecondPreviewSize;
    private File lookupDirectory;
    /**
     * The only bound applied on load is a lower one of zero. The default is 400.
     */
    private int colorBalanceSize;
    private boolean showPresetDescriptions;
    /**
     * Held within 10..100 after validateAndFix. The default 95 already lies inside that range.
     */
    private int jpgQuality;
    private boolean useJpg;
    private boolean useWideColorSelector;
    private boolean showUnits;
    private boolean enrichFileName;
    private String enrichFileNamePattern;
    private File sessionDirectory;
    private String locale;
    private boolean useHighQualityScale;
    private boolean presetsSortIgnoreCase;
    private boolean firstUseNativeRetina;
    private boolean secondUseNativeRetina;
    /**
     * Stored under the key text held by ENABLE_NO_UPDATE_SWITCH_ELEMENT, which differs from this
     * field's name. parse forces it to false for a single-size file.
     */
    private boolean enableNoUpdateSwitch;
    /**
     * Held within 0..ABSOLUTE_MAX_RECENT_IMAGES_ENTRIES after validateAndFix. Through the setter
     * it can hold any value.
     */
    private int maxRecentImagesEntries;
    private boolean useSoloMode;
    private boolean useTimeTravel;
    /**
     * Paired with useTimeTravel. setPreferences and validateAndFix replace a count of zero or less
     * with 25 and turn useTimeTravel off in the same step.
     */
    private int timeTravelSteps;
    private boolean timeTravelAuto;
    private boolean embedThumbnail;
    private boolean autoUseUniqueFilenames;
    private boolean autoRunDevelopmentOnInput;
    private boolean autoRunDevelopmentOnCrop;
    private boolean showThumbImageOnlyOnLoad;
    private boolean showImagePreviewOnLoad;
    private boolean useDarkTheme;
    private boolean hideDLPFiles;
    /**
     * When Util.isMac() is true, validateAndFix derives this value from firstUseNativeRetina on
     * every call. Otherwise the loaded value is kept unless it is zero or negative.
     */
    private double firstDisplayScaleFactor;
    private double secondDisplayScaleFactor;
    private boolean reuseProcessMemory;
    private boolean showPatternSelector;
    private boolean showPepperFogging;
    private boolean macUseSystemMenuBar;
    private boolean storeTestDevInRecentImages;
    private boolean presetAutoIncludeLookupTable;
    private boolean showHistogram;
    private boolean clipHistogram;
    private boolean identifyComplexBorder;
    /**
     * Replaced as a whole by parse and by setFavoriteLutColors. The getter returns this list
     * itself, so a change made through it goes into the next encode.
     */
    private List<HsbColor> favoriteLutColors;
    private boolean showHeaderPanel;

    /**
     * The *_ELEMENT strings are the key names inside the stored JSON object, and parse and encode
     * both use them. Renaming a string makes a saved value unreadable, and parse then falls back
     * to the default for that field.
     */
    private static final String PARALLEL_LEVEL_ELEMENT = "parallelLevel";
    private static final String TEST_PARALLEL_LEVEL_ELEMENT = "testParallelLevel";
    private static final String PATTERN_DIRECTORY_ELEMENT = "patternDirectory";
    private static final String LOOKUP_DIRECTORY_ELEMENT = "lookupDirectory";
    private static final String HISTORY_SIZE_ELEMENT = "historySize";
    private static final String LOG_LEVEL_MASK_ELEMENT = "logLevelMask";
    private static final String SHOW_TOOL_TIPS_ELEMENT = "showToolTips";
    private static final String FINISH_ACTION_ELEMENT = "finishAction";
    private static final String AUTO_CHECK_NEW_VERSION_ELEMENT = "autoCheckNewVersion";
    /**
     * With USE_NATIVE_RETINA_ELEMENT, these two keys make up the single-size layout. parse reads
     * them, but encode never writes them.
     */
    private static final String PREVIEW_IMAGE_WIDTH_ELEMENT = "previewImageWidth";
    private static final String PREVIEW_IMAGE_HEIGHT_ELEMENT = "previewImageHeight";
    /**
     * These four size keys are the ones encode writes. parse reads them whenever
     * previewImageHeight is absent from the object.
     */
    private static final String FIRST_PREVIEW_IMAGE_WIDTH_ELEMENT = "firstPreviewImageWidth";
    private static final String FIRST_PREVIEW_IMAGE_HEIGHT_ELEMENT = "firstPreviewImageHeight";
    private static final String SECOND_PREVIEW_IMAGE_WIDTH_ELEMENT = "secondPreviewImageWidth";
    private static final String SECOND_PREVIEW_IMAGE_HEIGHT_ELEMENT = "secondPreviewImageHeight";
    private static final String USE_SECOND_PREVIEW_SIZE_ELEMENT = "useSecondPreviewSize";
    private static final String AUTO_RUN_ON_PRESET_SELECTION_ELEMENT = "autoRunOnPresetSelection";
    private static final String COLOR_BALANCE_SIZE_ELEMENT = "colorBalanceSize";
    private static final String SHOW_PRESET_DESCRIPTIONS_ELEMENT = "showPresetDescriptions";
    private static final String JPG_QUALITY_ELEMENT = "jpgQuality";
    private static final String USE_JPG_ELEMENT = "useJpg";
    private static final String USE_WIDE_COLOR_SELECTOR = "useWideColorSelector";
    private static final String SHOW_UNITS_ELEMENT = "showUnits";
    private static final String SESSION_DIRECTORY_ELEMENT = "sessionDirectory";
    private static final String ENRICH_FILE_NAME_ELEMENT = "enrichFileName";
    private static final String ENRICH_FILE_NAME_PATTERN_ELEMENT = "enrichFileNamePattern";
    private static final String USE_SYSTEM_FILE_DIALOG_ELEMENT = "useSystemFileDialog";
    private static final String SYSTEM_FILE_DIALOG_CREATE_UNIQUE_ELEMENT = "systemFileDialogCreateUnique";
    private static final String LOCALE_ELEMENT = "locale";
    private static final String USE_HIGH_QUALITY_SCALE_ELEMENT = "useHighQualityScale";
    private static final String PRESETS_SORT_IGNORE_CASE_ELEMENT = "presetsSortIgnoreCase";
    /**
     * Read only in the single-size branch of parse, where its one value fills both slot retina
     * flags.
     */
    private static final String USE_NATIVE_RETINA_ELEMENT = "useNativeRetina";
    private static final String FIRST_USE_NATIVE_RETINA_ELEMENT = "firstUseNativeRetina";
    private static final String SECOND_USE_NATIVE_RETINA_ELEMENT = "secondUseNativeRetina";
    /**
     * The key text differs from the field name. Both parse and encode take it from this constant,
     * so the two sides agree.
     */
    private static final String ENABLE_NO_UPDATE_SWITCH_ELEMENT = "enableNoViewSwitch";
    /**
     * It has no _ELEMENT suffix but is used the same way as the other key constants in parse and
     * encode.
     */
    private static final String MAX_RECENT_IMAGES_ENTRIES = "maxRecentImagesEntries";
    private static final String USE_SOLO_MODE_ELEMENT = "useSoloMode";
    private static final String USE_TIME_TRAVEL_ELEMENT = "useTimeTravel";
    private static final String TIME_TRAVEL_STEPS_ELEMENT = "timeTravelSteps";
    private static final String TIME_TRAVEL_AUTO_ELEMENT = "timeTravelAuto";
    private static final String EMBED_THUMBNAIL_ELEMENT = "embedThumbnail";
    private static final String AUTO_USE_UNIQUE_ELEMENT = "autoUseUniqueFilenames";
    private static final String AUTO_RUN_DEVELOPMENT_ON_INPUT_ELEMENT = "autoRunDevelopmentOnInput";
    private static final String AUTO_RUN_DEVELOPMENT_ON_CROP_ELEMENT = "autoRunDevelopmentOnCrop";
    private static final String SHOW_THUMB_ONLY_ON_LOAD_ELEMENT = "showThumbImageOnlyOnLoad";
    private static final String SHOW_IMAGE_PREVIEW_ON_LOAD_ELEMENT = "showImagePreviewOnLoad";
    private static final String USE_DARK_THEME_ELEMENT = "useDarkTheme";
    private static final String HIDE_DLP_FILES_ELEMENT = "hideDLPFiles";
    private static final String FIRST_DISPLAY_SCALE_FACTOR_ELEMENT = "firstDisplayScaleFactor";
    private static final String SECOND_DISPLAY_SCALE_FACTOR_ELEMENT = "secondDisplayScaleFactor";
    private static final String REUSE_PROCESS_MEMORY_ELEMENT = "reuseProcessMemory";
    private static final String SHOW_PATTERN_SELECTOR_ELEMENT = "showPatternSelector";
    private static final String SHOW_PEPPER_FOGGING_ELEMENT = "showPepperFogging";
    private static final String MAC_USE_SYSTEM_MENU_BAR_ELEMENT = "macUseSystemMenuBar";
    private static final String STORE_TEST_DEV_IN_RECENT_IMAGES_ELEMENT = "storeTestDevInRecentImages";
    private static final String PRESET_AUTO_INCLUDE_LOOKUP_TABLE_ELEMENT = "presetAutoIncludeLookupTable";
    private static final String SHOW_HISTOGRAM_ELEMENT = "showHistogram";
    private static final String CLIP_HISTOGRAM_ELEMENT = "clipHistogram";
    private static final String IDENTIFY_COMPLEX_BORDER_ELEMENT = "identifyComplexBorder";
    /**
     * Unlike the scalar keys around it, the value under this key is a nested structure of
     * three-number entries. encodeLutColors builds it and parseLutColors reads it.
     */
    private static final String FAVORITE_LUT_COLORS_ELEMENT = "favoriteLutColors";
    private static final String SHOW_HEADER_PANEL_ELEMENT = "showHeaderPanel";

    /**
     * Built at class load from user.home. It is replaced only through setPreferences, and
     * getPreferences hands out this same object, so a change made through its setters is seen by
     * every caller.
     */
    private static Preferences instance = new Preferences();

    /**
     * Passes on the user.home system property. If that property is unset, System.getProperty
     * returns null and new File(null) throws NullPointerException.
     */
    public Preferences() {
        this(System.getProperty("user.home"));
    }

    /**
     * Sets the defaults that parse falls back to for every missing key. The three directories all
     * start at homeDir.
     */
    public Preferences(String homeDir) {
        // Three separate File objects are built from the same homeDir string. Since File is
        // immutable, replacing one directory later leaves the other two unchanged.
        patternDirectory = new File(homeDir);
        sessionDirectory = new File(homeDir);
        lookupDirectory = new File(homeDir);

        // Both parallel levels start at 8. parse then reads parallelLevel first and uses it as the
        // fallback for testParallelLevel.
        parallelLevel = DEFAULT_PARALLEL_LEVEL;
        testParallelLevel = DEFAULT_PARALLEL_LEVEL;
        historySize = DEFAULT_HISTORY_SIZE;
        // Three low bits set; parse keeps only the low four bits of any stored mask.
        logLevelMask = 7;
        showToolTips = true;
        finishAction = FINISH_ACTION_SOUND_AND_DIALOG;
        autoCheckNewVersion = false;
        autoRunOnPresetSelection = false;
        firstPreviewImageWidth = DEFAULT_PREVIEW_IMAGE_WIDTH;
        firstPreviewImageHeight = DEFAULT_PREVIEW_IMAGE_HEIGHT;
        secondPreviewImageWidth = DEFAULT_PREVIEW_IMAGE_WIDTH;
        secondPreviewImageHeight = DEFAULT_PREVIEW_IMAGE_HEIGHT;
        useSecondPreviewSize = false;
        enableNoUpdateSwitch = false;
        // The default 400 is above the only bound that validateAndFix applies to this field, which
        // is zero.
        colorBalanceSize = 400;
        showPresetDescriptions = true;
        jpgQuality = 95;
        useJpg = false;
        useWideColorSelector = false;
        showUnits = false;
        enrichFileName = false;
        // Default pattern text. encode writes it back verbatim, and parse replaces it only when
        // the key is present.
        enrichFileNamePattern = "_sSIZE_bBORDER_tTIMESTAMP";
        // locale holds plain text, and this class makes no check on it.
        locale = "default";
        useHighQualityScale = true;
        presetsSortIgnoreCase = false;
        firstUseNativeRetina = false;
        secondUseNativeRetina = false;
        maxRecentImagesEntries = DEFAULT_MAX_RECENT_IMAGES_ENTRIES;
        useSoloMode = false;
        useTimeTravel = true;
        // Same count that setPreferences and validateAndFix restore when the stored step count is
        // zero or below.
        timeTravelSteps = 25;
        timeTravelAuto = false;
        embedThumbnail = false;
        autoUseUniqueFilenames = false;
        autoRunDevelopmentOnInput = false;
        autoRunDevelopmentOnCrop = false;
        showThumbImageOnlyOnLoad = false;
        showImagePreviewOnLoad = true;
        useDarkTheme = false;
        hideDLPFiles = true;
        // With both retina flags false, the Util.isMac() branch of validateAndFix also gives 1.0
        // for both factors, so these defaults hold on every platform.
        firstDisplayScaleFactor = 1.0;
        secondDisplayScaleFactor = 1.0;
        reuseProcessMemory = true;
        showPatternSelector = true;
        showPepperFogging = true;
        macUseSystemMenuBar = true;
        storeTestDevInRecentImages = true;
        presetAutoIncludeLookupTable = false;
        showHistogram = true;
        clipHistogram = false;
        identifyComplexBorder = false;
        // A fresh mutable list, which copy relies on when it adds the source's colors into the new
        // object's list.
        favoriteLutColors = new ArrayList<>();
        showHeaderPanel = true;
    }

    /**
     * Field-by-field copy used to edit settings apart from the shared instance. Values are copied
     * as they are, without validation.
     */
    public Preferences copy() {
        // The no-argument constructor sets all three directories to user.home; the lines below
        // overwrite them, so the copy ends up with the source's directories. A field added to the
        // class must also be copied here, or the copy silently keeps the constructor default.
        Preferences p = new Preferences();
        p.parallelLevel = parallelLevel;
        p.testParallelLevel = testParallelLevel;
        // File objects are immutable, so sharing these references still leaves the source and the
        // copy independent for paths.
        p.patternDirectory = patternDirectory;
        p.lookupDirectory = lookupDirectory;
        p.historySize = historySize;
        p.logLevelMask = logLevelMask;
        p.showToolTips = showToolTips;
        p.finishAction = finishAction;
        p.autoCheckNewVersion = autoCheckNewVersion;
        p.firstPreviewImageWidth = firstPreviewImageWidth;
        p.firstPreviewImageHeight = firstPreviewImageHeight;
        p.secondPreviewImageWidth = secondPreviewImageWidth;
        p.secondPreviewImageHeight = secondPreviewImageHeight;
        p.useSecondPreviewSize = useSecondPreviewSize;
        p.enableNoUpdateSwitch = enableNoUpdateSwitch;
        p.autoRunOnPresetSelection = autoRunOnPresetSelection;
        p.colorBalanceSize = colorBalanceSize;
        p.showPresetDescriptions = showPresetDescriptions;
        p.jpgQuality = jpgQuality;
        p.useJpg = useJpg;
        p.useWideColorSelector = useWideColorSelector;
        p.showUnits = showUnits;
        p.sessionDirectory = sessionDirectory;
        p.enrichFileName = enrichFileName;
        // Strings are immutable as well, so sharing enrichFileNamePattern and locale between the
        // two objects is equally independent.
        p.enrichFileNamePattern = enrichFileNamePattern;
        p.locale = locale;
        p.useHighQualityScale = useHighQualityScale;
        p.presetsSortIgnoreCase = presetsSortIgnoreCase;
        p.firstUseNativeRetina = firstUseNativeRetina;
        p.secondUseNativeRetina = secondUseNativeRetina;
        p.maxRecentImagesEntries = maxRecentImagesEntries;
        p.useSoloMode = useSoloMode;
        p.useTimeTravel = useTimeTravel;
        p.timeTravelSteps = timeTravelSteps;
        p.timeTravelAuto = timeTravelAuto;
        p.embedThumbnail = embedThumbnail;
        p.autoUseUniqueFilenames = autoUseUniqueFilenames;
        p.autoRunDevelopmentOnInput = autoRunDevelopmentOnInput;
        p.autoRunDevelopmentOnCrop = autoRunDevelopmentOnCrop;
        p.showThumbImageOnlyOnLoad = showThumbImageOnlyOnLoad;
        p.showImagePreviewOnLoad = showImagePreviewOnLoad;
        p.useDarkTheme = useDarkTheme;
        p.hideDLPFiles = hideDLPFiles;
        // Scale factors are copied as stored. When Util.isMac() is true, the next validateAndFix
        // on either object recomputes them from that object's retina flags.
        p.firstDisplayScaleFactor = firstDisplayScaleFactor;
        p.secondDisplayScaleFactor = secondDisplayScaleFactor;
        p.reuseProcessMemory = reuseProcessMemory;
        p.showPatternSelector = showPatternSelector;
        p.showPepperFogging = showPepperFogging;
        p.macUseSystemMenuBar = macUseSystemMenuBar;
        p.storeTestDevInRecentImages = storeTestDevInRecentImages;
        p.presetAutoIncludeLookupTable = presetAutoIncludeLookupTable;
        p.showHistogram = showHistogram;
        p.clipHistogram = clipHistogram;
        p.identifyComplexBorder = identifyComplexBorder;
        // A new list holding the same HsbColor references. Adding or removing favorites on the
        // copy leaves the source list unchanged.
        p.favoriteLutColors.addAll(favoriteLutColors);
        p.showHeaderPanel = showHeaderPanel;
        // The copy is installed nowhere. Other callers of getPreferences see it only after it has
        // been passed to setPreferences.
        return p;
    }

    /**
     * A reference taken here keeps pointing at the old object after setPreferences installs a new
     * one, so a caller that caches it misses later replacements.
     */
    public static Preferences getPreferences() {
        return instance;
    }

    /**
     * Stores the given object itself, not a copy, and clamps it in place first. Only history size,
     * the two parallel levels and the time-travel steps are checked here; the other ranges are
     * enforced only by validateAndFix, which parse calls.
     */
    public static void setPreferences(Preferences preferences) {
        // A null argument fails here with NullPointerException before anything is installed. For
        // example, a historySize of 0 or 1 becomes 2, and a parallelLevel of -4 becomes 1.
        if (preferences.historySize < MIN_HISTORY_SIZE) {
            preferences.historySize = MIN_HISTORY_SIZE;
        }
        if (preferences.parallelLevel < MIN_PARALLEL_LEVEL) {
            preferences.parallelLevel = MIN_PARALLEL_LEVEL;
        }
        if (preferences.testParallelLevel < MIN_PARALLEL_LEVEL) {
            preferences.testParallelLevel = MIN_PARALLEL_LEVEL;
        }
        // A step count of zero or below turns time travel off and resets the count to 25, so
        // switching the feature on again later has a usable value.
        if (preferences.timeTravelSteps <= 0) {
            preferences.useTimeTravel = false;
            preferences.timeTravelSteps = 25;
        }
        // Only the four fields above have been corrected at this point. An object with jpgQuality
        // 5 or finishAction 9 is installed with those values unless validateAndFix has already run
        // on it.
        instance = preferences;
    }

    /**
     * Each of these four getters picks the slot chosen by useSecondPreviewSize. All of them must
     * test the same flag, or the size, retina and scale values end up from different slots.
     */
    public int getPreviewImageWidth() {
        if (useSecondPreviewSize) {
            return secondPreviewImageWidth;
        }
        return firstPreviewImageWidth;
    }

    /**
     * Example: with a first slot of 600 by 600, a second slot of 1200 by 800 and
     * useSecondPreviewSize true, the width and height getters return 1200 and 800. Turning the
     * flag off returns 600 and 600 with nothing else changed.
     */
    public int getPreviewImageHeight() {
        if (useSecondPreviewSize) {
            return secondPreviewImageHeight;
        }
        return firstPreviewImageHeight;
    }

    /**
     * When Util.isMac() is true, validateAndFix ties each slot's scale factor to its retina flag.
     * After validation, a true result here therefore comes with 0.5 from getScaleFactor.
     */
    public boolean getUseRetina() {
        if (useSecondPreviewSize) {
            return secondUseNativeRetina;
        }
        return firstUseNativeRetina;
    }

    /**
     * Otherwise the chosen slot's stored factor is returned. For example, 1.5 stays 1.5 through
     * validateAndFix, while -2.0 is turned into 1.0 there.
     */
    public double getScaleFactor() {
        if (useSecondPreviewSize) {
            return secondDisplayScaleFactor;
        }
        return firstDisplayScaleFactor;
    }

    /**
     * A null object gives plain defaults without running validateAndFix. Otherwise each key falls
     * back to the constructor default when it is missing, and the result is validated before it is
     * returned.
     */
    public static Preferences parse(JsonObject jsonObject) {
        if (jsonObject == null) {
            // The defaults are returned without validation. They need none, since every
            // constructor default already lies inside the ranges that validateAndFix applies.
            return new Preferences();
        }
        // Must be a fresh default object, since every getter below reads its fallback from the
        // field it is about to overwrite.
        Preferences preferences = new Preferences();
        preferences.parallelLevel = jsonObject.getIntAttribute(PARALLEL_LEVEL_ELEMENT, preferences.parallelLevel);
        // Falls back to the parallelLevel just read, not to the constructor default. A file
        // without this key therefore gets the same level for both settings. Keep this line after
        // the parallelLevel line.
        preferences.testParallelLevel = jsonObject.getIntAttribute(TEST_PARALLEL_LEVEL_ELEMENT, preferences.parallelLevel);
        // A missing directory key falls back to the fresh object's path string, which is
        // user.home, so the rebuilt File names the same path.
        preferences.patternDirectory = new File(jsonObject.getStringAttribute(PATTERN_DIRECTORY_ELEMENT, preferences.patternDirectory.toString()));
        preferences.lookupDirectory = new File(jsonObject.getStringAttribute(LOOKUP_DIRECTORY_ELEMENT, preferences.lookupDirectory.toString()));
        // Read without any check. A stored 1, for example, is raised to 2 by the validateAndFix
        // call at the end.
        preferences.historySize = jsonObject.getIntAttribute(HISTORY_SIZE_ELEMENT, preferences.historySize);
        preferences.logLevelMask = jsonObject.getIntAttribute(LOG_LEVEL_MASK_ELEMENT, preferences.logLevelMask);
        // Only the low four bits survive loading: 0x17 becomes 7 and 0x10 becomes 0. The setter
        // stores whatever it is given without this mask.
        preferences.logLevelMask &= 0xf;
        preferences.showToolTips = jsonObject.getBooleanAttribute(SHOW_TOOL_TIPS_ELEMENT, preferences.showToolTips);
        // Read without a range check. A stored 9 becomes 0 during validateAndFix.
        preferences.finishAction = jsonObject.getIntAttribute(FINISH_ACTION_ELEMENT, preferences.finishAction);
        preferences.autoCheckNewVersion = jsonObject.getBooleanAttribute(AUTO_CHECK_NEW_VERSION_ELEMENT, preferences.autoCheckNewVersion);
        // The presence of previewImageHeight selects the single-size key layout. Its one size and
        // retina flag fill both slots, and the second slot and the no-update switch are turned
        // off. Only the height key is tested, so a missing width still falls back to 600. encode
        // writes only the first/second keys, so a file saved again takes the else branch on the
        // next load.
        if (jsonObject.hasAttribute(PREVIEW_IMAGE_HEIGHT_ELEMENT)) {
            // Example: previewImageHeight 500, previewImageWidth 801 and useNativeRetina true fill
            // both slots with 801 by 500 and retina on. validateAndFix then makes both slots 800
            // by 500.
            preferences.firstPreviewImageHeight = jsonObject.getIntAttribute(PREVIEW_IMAGE_HEIGHT_ELEMENT, preferences.firstPreviewImageHeight);
            preferences.firstPreviewImageWidth = jsonObject.getIntAttribute(PREVIEW_IMAGE_WIDTH_ELEMENT, preferences.firstPreviewImageWidth);
            preferences.firstUseNativeRetina = jsonObject.getBooleanAttribute(USE_NATIVE_RETINA_ELEMENT, preferences.firstUseNativeRetina);
            // Copying into the second slot means that if the setter later turns
            // useSecondPreviewSize on, the combined getters return the same size and retina flag
            // as before.
            preferences.secondPreviewImageWidth = preferences.firstPreviewImageWidth;
            preferences.secondPreviewImageHeight = preferences.firstPreviewImageHeight;
            preferences.secondUseNativeRetina = preferences.firstUseNativeRetina;
            preferences.useSecondPreviewSize = false;
            preferences.enableNoUpdateSwitch = false;
        } else {
            // In this layout each key is read on its own. A file with none of these keys leaves
            // both slots at 600 by 600, with retina off and the second slot not selected.
            preferences.firstPreviewImageHeight = jsonObject.getIntAttribute(FIRST_PREVIEW_IMAGE_HEIGHT_ELEMENT, preferences.firstPreviewImageHeight);
            preferences.firstPreviewImageWidth = jsonObject.getIntAttribute(FIRST_PREVIEW_IMAGE_WIDTH_ELEMENT, preferences.firstPreviewImageWidth);
            preferences.secondPreviewImageHeight = jsonObject.getIntAttribute(SECOND_PREVIEW_IMAGE_HEIGHT_ELEMENT, preferences.secondPreviewImageHeight);
            preferences.secondPreviewImageWidth = jsonObject.getIntAttribute(SECOND_PREVIEW_IMAGE_WIDTH_ELEMENT, preferences.secondPreviewImageWidth);
            preferences.useSecondPreviewSize = jsonObject.getBooleanAttribute(USE_SECOND_PREVIEW_SIZE_ELEMENT, preferences.useSecondPreviewSize);
            preferences.firstUseNativeRetina = jsonObject.getBooleanAttribute(FIRST_USE_NATIVE_RETINA_ELEMENT, preferences.firstUseNativeRetina);
            preferences.secondUseNativeRetina = jsonObject.getBooleanAttribute(SECOND_USE_NATIVE_RETINA_ELEMENT, preferences.secondUseNativeRetina);
            preferences.enableNoUpdateSwitch = jsonObject.getBooleanAttribute(ENABLE_NO_UPDATE_SWITCH_ELEMENT, preferences.enableNoUpdateSwitch);
        }
        preferences.autoRunOnPresetSelection = jsonObject.getBooleanAttribute(AUTO_RUN_ON_PRESET_SELECTION_ELEMENT, preferences.autoRunOnPresetSelection);
        preferences.colorBalanceSize = jsonObject.getIntAttribute(COLOR_BALANCE_SIZE_ELEMENT, preferences.colorBalanceSize);
        preferences.showPresetDescriptions = jsonObject.getBooleanAttribute(SHOW_PRESET_DESCRIPTIONS_ELEMENT, preferences.showPresetDescriptions);
        preferences.jpgQuality = jsonObject.getIntAttribute(JPG_QUALITY_ELEMENT, preferences.jpgQuality);
        preferences.useJpg = jsonObject.getBooleanAttribute(USE_JPG_ELEMENT, preferences.useJpg);
        preferences.useWideColorSelector = jsonObject.getBooleanAttribute(USE_WIDE_COLOR_SELECTOR, preferences.useWideColorSelector);
        preferences.showUnits = jsonObject.getBooleanAttribute(SHOW_UNITS_ELEMENT, preferences.showUnits);
        // Rebuilt from its path string in the same way as the pattern and lookup directories
        // above.
        preferences.sessionDirectory = new File(jsonObject.getStringAttribute(SESSION_DIRECTORY_ELEMENT, preferences.sessionDirectory.toString()));
        preferences.enrichFileName = jsonObject.getBooleanAttribute(ENRICH_FILE_NAME_ELEMENT, preferences.enrichFileName);
        preferences.enrichFileNamePattern = jsonObject.getStringAttribute(ENRICH_FILE_NAME_PATTERN_ELEMENT, preferences.enrichFileNamePattern);
        // Taken over as plain text. No check is made on the locale string.
        preferences.locale = jsonObject.getStringAttribute(LOCALE_ELEMENT, preferences.locale);
        preferences.useHighQualityScale = jsonObject.getBooleanAttribute(USE_HIGH_QUALITY_SCALE_ELEMENT, preferences.useHighQualityScale);
        preferences.presetsSortIgnoreCase = jsonObject.getBooleanAttribute(PRESETS_SORT_IGNORE_CASE_ELEMENT, preferences.presetsSortIgnoreCase);
        // Read without a range check. A stored 250, for example, is cut to 100 by validateAndFix.
        preferences.maxRecentImagesEntries = jsonObject.getIntAttribute(MAX_RECENT_IMAGES_ENTRIES, preferences.maxRecentImagesEntries);
        preferences.useSoloMode = jsonObject.getBooleanAttribute(USE_SOLO_MODE_ELEMENT, preferences.useSoloMode);
        // The flag is read before the step count. A stored count of 0 makes validateAndFix turn
        // the flag off even when the file had useTimeTravel true.
        preferences.useTimeTravel = jsonObject.getBooleanAttribute(USE_TIME_TRAVEL_ELEMENT, preferences.useTimeTravel);
        preferences.timeTravelSteps = jsonObject.getIntAttribute(TIME_TRAVEL_STEPS_ELEMENT, preferences.timeTravelSteps);
        preferences.timeTravelAuto = jsonObject.getBooleanAttribute(TIME_TRAVEL_AUTO_ELEMENT, preferences.timeTravelAuto);
        preferences.embedThumbnail = jsonObject.getBooleanAttribute(EMBED_THUMBNAIL_ELEMENT, preferences.embedThumbnail);
        preferences.autoUseUniqueFilenames = jsonObject.getBooleanAttribute(AUTO_USE_UNIQUE_ELEMENT, preferences.autoUseUniqueFilenames);
        preferences.autoRunDevelopmentOnInput = jsonObject.getBooleanAttribute(AUTO_RUN_DEVELOPMENT_ON_INPUT_ELEMENT, preferences.autoRunDevelopmentOnInput);
        preferences.autoRunDevelopmentOnCrop = jsonObject.getBooleanAttribute(AUTO_RUN_DEVELOPMENT_ON_CROP_ELEMENT, preferences.autoRunDevelopmentOnCrop);
        preferences.showThumbImageOnlyOnLoad = jsonObject.getBooleanAttribute(SHOW_THUMB_ONLY_ON_LOAD_ELEMENT, preferences.showThumbImageOnlyOnLoad);
        preferences.showImagePreviewOnLoad = jsonObject.getBooleanAttribute(SHOW_IMAGE_PREVIEW_ON_LOAD_ELEMENT, preferences.showImagePreviewOnLoad);
        preferences.useDarkTheme = jsonObject.getBooleanAttribute(USE_DARK_THEME_ELEMENT, preferences.useDarkTheme);
        preferences.hideDLPFiles = jsonObject.getBooleanAttribute(HIDE_DLP_FILES_ELEMENT, preferences.hideDLPFiles);
        // When Util.isMac() is true, validateAndFix overwrites these two loaded factors from the
        // retina flags read above.
        preferences.firstDisplayScaleFactor = jsonObject.getDoubleAttribute(FIRST_DISPLAY_SCALE_FACTOR_ELEMENT, preferences.firstDisplayScaleFactor);
        preferences.secondDisplayScaleFactor = jsonObject.getDoubleAttribute(SECOND_DISPLAY_SCALE_FACTOR_ELEMENT, preferences.secondDisplayScaleFactor);
        preferences.reuseProcessMemory = jsonObject.getBooleanAttribute(REUSE_PROCESS_MEMORY_ELEMENT, preferences.reuseProcessMemory);
        preferences.showPepperFogging = jsonObject.getBooleanAttribute(SHOW_PEPPER_FOGGING_ELEMENT, preferences.showPepperFogging);
        preferences.showPatternSelector = jsonObject.getBooleanAttribute(SHOW_PATTERN_SELECTOR_ELEMENT, preferences.showPatternSelector);
        preferences.macUseSystemMenuBar = jsonObject.getBooleanAttribute(MAC_USE_SYSTEM_MENU_BAR_ELEMENT, preferences.macUseSystemMenuBar);
        preferences.storeTestDevInRecentImages = jsonObject.getBooleanAttribute(STORE_TEST_DEV_IN_RECENT_IMAGES_ELEMENT, preferences.storeTestDevInRecentImages);
        preferences.presetAutoIncludeLookupTable = jsonObject.getBooleanAttribute(PRESET_AUTO_INCLUDE_LOOKUP_TABLE_ELEMENT, preferences.presetAutoIncludeLookupTable);
        preferences.showHistogram = jsonObject.getBooleanAttribute(SHOW_HISTOGRAM_ELEMENT, preferences.showHistogram);
        preferences.clipHistogram = jsonObject.getBooleanAttribute(CLIP_HISTOGRAM_ELEMENT, preferences.clipHistogram);
        preferences.identifyComplexBorder = jsonObject.getBooleanAttribute(IDENTIFY_COMPLEX_BORDER_ELEMENT, preferences.identifyComplexBorder);
        // An absent attribute, or one that is not an array, yields an empty list, so
        // favoriteLutColors is never null after parsing.
        preferences.favoriteLutColors = parseLutColors(jsonObject.getAttribute(FAVORITE_LUT_COLORS_ELEMENT));
        preferences.showHeaderPanel = jsonObject.getBooleanAttribute(SHOW_HEADER_PANEL_ELEMENT, preferences.showHeaderPanel);
        // Validation runs after every field is set. The clamps therefore also see the sizes copied
        // in the single-size branch and a testParallelLevel taken from the fallback.
        preferences.validateAndFix();
        // The returned object is not installed as the shared instance. Callers pass it to
        // setPreferences for that.
        return preferences;
    }

    /**
     * Reads a list of three-number arrays written by encodeLutColors. Malformed entries are
     * dropped one by one rather than failing the whole list.
     */
    private static List<HsbColor> parseLutColors(JsonObject arrayElement) {
        // A new list is made on each call, so nothing else holds a reference to it.
        List<HsbColor> colors = new ArrayList<>();
        if (arrayElement == null || !arrayElement.isArray()) {
            return colors;
        }
        // Entries are read in stored order, so the order of the favorites survives a save and
        // load.
        for (JsonObject entry : arrayElement.getElements()) {
            // Entries that are not arrays, or that do not hold exactly three elements, are skipped
            // silently.
            if (!entry.isArray()) {
                continue;
            }
            List<JsonObject> hsb = entry.getElements();
            if (hsb.size() != 3) {
                continue;
            }
            // The component order is hue, saturation, brightness, and it must match
            // encodeLutColors or colors change on each save and load. Each value passes 0.0 as the
            // fallback and is narrowed from double to float.
            float hue = (float) hsb.get(0).getDoubleValue(0.0);
            float saturation = (float) hsb.get(1).getDoubleValue(0.0);
            float brightness = (float) hsb.get(2).getDoubleValue(0.0);
            // Example: an entry of 0.5, 1 and 0.25 gives HsbColor(0.5f, 1.0f, 0.25f). An entry
            // with two or four numbers is dropped, and reading goes on with the next entry.
            colors.add(new HsbColor(hue, saturation, brightness));
        }
        // The list is empty when every entry was dropped or there were none.
        return colors;
    }

    /**
     * Writes each color as a three-element array in the order parseLutColors reads back. An empty
     * list gives an empty array.
     */
    private static JsonObject encodeLutColors(List<HsbColor> lutColors) {
        // The list is not checked for null. A null favoriteLutColors makes the for-each below
        // throw NullPointerException.
        JsonObject array = new JsonObject();
        for (HsbColor color : lutColors) {
            JsonObject entry = new JsonObject();
            // Exactly three values go into each nested entry, which is the count parseLutColors
            // requires before it will accept the entry.
            entry.addElement(color.hue());
            entry.addElement(color.saturation());
            entry.addElement(color.brightness());
            array.addElement(entry);
        }
        return array;
    }

    /**
     * Brings every range-checked field into bounds in place. Values already inside their range are
     * left alone, so a second call changes nothing.
     */
    public void validateAndFix() {
        // These are the same lower bounds setPreferences applies, so an object that came through
        // parse needs no further change there.
        if (parallelLevel < MIN_PARALLEL_LEVEL) {
            parallelLevel = MIN_PARALLEL_LEVEL;
        }
        if (testParallelLevel < MIN_PARALLEL_LEVEL) {
            testParallelLevel = MIN_PARALLEL_LEVEL;
        }
        // For example, 0 or 1 becomes 2, while 2 and above are kept.
        if (historySize < MIN_HISTORY_SIZE) {
            historySize = MIN_HISTORY_SIZE;
        }
        // Any value outside 0..3 becomes sound-and-dialog, the constructor default.
        if (finishAction < FINISH_ACTION_SOUND_AND_DIALOG || finishAction > FINISH_ACTION_NONE) {
            finishAction = FINISH_ACTION_SOUND_AND_DIALOG;
        }
        // Odd sizes drop by one before the minimum clamp, so every preview size ends up even. For
        // example, 601 becomes 600, and 299 becomes 298 and then 300. This works only because both
        // minimums are even; an odd minimum would let an odd size through. Negative odd values
        // also pass through here, for example -3 becomes -4 and is then raised to 300.
        if ((firstPreviewImageWidth & 1) != 0) {
            firstPreviewImageWidth--;
        }
        // Example with two flaws in one slot: 1001 by 250 becomes 1000 by 300.
        if (firstPreviewImageWidth < MIN_PREVIEW_IMAGE_WIDTH) {
            firstPreviewImageWidth = MIN_PREVIEW_IMAGE_WIDTH;
        }
        if ((firstPreviewImageHeight & 1) != 0) {
            firstPreviewImageHeight--;
        }
        if (firstPreviewImageHeight < MIN_PREVIEW_IMAGE_HEIGHT) {
            firstPreviewImageHeight = MIN_PREVIEW_IMAGE_HEIGHT;
        }
        // The second slot is corrected even when useSecondPreviewSize is false, so turning the
        // flag on later does not expose a size this method would reject.
        if ((secondPreviewImageWidth & 1) != 0) {
            secondPreviewImageWidth--;
        }
        if (secondPreviewImageWidth < MIN_PREVIEW_IMAGE_WIDTH) {
            secondPreviewImageWidth = MIN_PREVIEW_IMAGE_WIDTH;
        }
        if ((secondPreviewImageHeight & 1) != 0) {
            secondPreviewImageHeight--;
        }
        if (secondPreviewImageHeight < MIN_PREVIEW_IMAGE_HEIGHT) {
            secondPreviewImageHeight = MIN_PREVIEW_IMAGE_HEIGHT;
        }
        // Only a negative size is corrected; there is no upper bound.
        if (colorBalanceSize < 0) {
            colorBalanceSize = 0;
        }
        // Quality is kept within 10..100: 5 becomes 10 and 120 becomes 100.
        if (jpgQuality < 10) {
            jpgQuality = 10;
        }
        if (jpgQuality > 100) {
            jpgQuality = 100;
        }
        // Kept within 0..ABSOLUTE_MAX_RECENT_IMAGES_ENTRIES: -1 becomes 0 and 250 becomes 100.
        if (maxRecentImagesEntries < 0) {
            maxRecentImagesEntries = 0;
        }
        if (maxRecentImagesEntries > ABSOLUTE_MAX_RECENT_IMAGES_ENTRIES) {
            maxRecentImagesEntries = ABSOLUTE_MAX_RECENT_IMAGES_ENTRIES;
        }
        // Same rule as in setPreferences: time travel is turned off and the count reset to 25,
        // keeping useTimeTravel and timeTravelSteps consistent.
        if (timeTravelSteps <= 0) {
            useTimeTravel = false;
            timeTravelSteps = 25;
        }
        // On a Mac the stored scale factors are ignored and derived again from the retina flags: a
        // native retina slot gives 0.5, any other slot gives 1.0. A value set through
        // setFirstDisplayScaleFactor or setSecondDisplayScaleFactor lasts there only until the
        // next validateAndFix.
        if (Util.isMac()) {
            // Example: a first slot with retina on and a second slot with retina off gives factors
            // 0.5 and 1.0, whatever the file held, such as 2.0.
            if (firstUseNativeRetina) {
                firstDisplayScaleFactor = 0.5;
            } else {
                firstDisplayScaleFactor = 1.0;
            }
            if (secondUseNativeRetina) {
                secondDisplayScaleFactor = 0.5;
            } else {
                secondDisplayScaleFactor = 1.0;
            }
        } else {
            // Off the Mac the stored factor is kept, and only zero or negative values are reset to
            // 1.0, since a factor of zero or below cannot scale anything.
            if (firstDisplayScaleFactor <= 0.0) {
                firstDisplayScaleFactor = 1.0;
            }
            if (secondDisplayScaleFactor <= 0.0) {
                secondDisplayScaleFactor = 1.0;
            }
        }
    }

    /**
     * Writes the current values as they are, without validating them, and uses only the two-slot
     * preview keys. parse restores these fields from what is written here, so the key names must
     * stay in step with the constants above.
     */
    public JsonObject encode() {
        // A new JsonObject is built on each call, and the scalar values are written as they stand
        // at this moment.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addAttribute(PARALLEL_LEVEL_ELEMENT, parallelLevel);
        jsonObject.addAttribute(TEST_PARALLEL_LEVEL_ELEMENT, testParallelLevel);
        // Directories are written as their path strings. A null directory throws
        // NullPointerException at toString.
        jsonObject.addAttribute(PATTERN_DIRECTORY_ELEMENT, patternDirectory.toString());
        jsonObject.addAttribute(LOOKUP_DIRECTORY_ELEMENT, lookupDirectory.toString());
        jsonObject.addAttribute(HISTORY_SIZE_ELEMENT, historySize);
        // Written without the mask. For example, 0x1f set through the setter is saved as 0x1f and
        // becomes 0xf on the next parse.
        jsonObject.addAttribute(LOG_LEVEL_MASK_ELEMENT, logLevelMask);
        jsonObject.addAttribute(SHOW_TOOL_TIPS_ELEMENT, showToolTips);
        // A finishAction outside 0..3 set through the setter is saved as it is and reset to 0 on
        // the next parse.
        jsonObject.addAttribute(FINISH_ACTION_ELEMENT, finishAction);
        jsonObject.addAttribute(AUTO_CHECK_NEW_VERSION_ELEMENT, autoCheckNewVersion);
        // Only the two-slot keys are written. A file first loaded in the single-size layout loses
        // its previewImage and useNativeRetina keys at its first save.
        jsonObject.addAttribute(FIRST_PREVIEW_IMAGE_HEIGHT_ELEMENT, firstPreviewImageHeight);
        jsonObject.addAttribute(FIRST_PREVIEW_IMAGE_WIDTH_ELEMENT, firstPreviewImageWidth);
        jsonObject.addAttribute(SECOND_PREVIEW_IMAGE_WIDTH_ELEMENT, secondPreviewImageWidth);
        jsonObject.addAttribute(SECOND_PREVIEW_IMAGE_HEIGHT_ELEMENT, secondPreviewImageHeight);
        jsonObject.addAttribute(USE_SECOND_PREVIEW_SIZE_ELEMENT, useSecondPreviewSize);
        // Saved under the key text of ENABLE_NO_UPDATE_SWITCH_ELEMENT, the same key that the
        // two-slot branch of parse reads.
        jsonObject.addAttribute(ENABLE_NO_UPDATE_SWITCH_ELEMENT, enableNoUpdateSwitch);
        jsonObject.addAttribute(AUTO_RUN_ON_PRESET_SELECTION_ELEMENT, autoRunOnPresetSelection);
        jsonObject.addAttribute(COLOR_BALANCE_SIZE_ELEMENT, colorBalanceSize);
        jsonObject.addAttribute(SHOW_PRESET_DESCRIPTIONS_ELEMENT, showPresetDescriptions);
        jsonObject.addAttribute(JPG_QUALITY_ELEMENT, jpgQuality);
        jsonObject.addAttribute(USE_JPG_ELEMENT, useJpg);
        jsonObject.addAttribute(USE_WIDE_COLOR_SELECTOR, useWideColorSelector);
        jsonObject.addAttribute(SHOW_UNITS_ELEMENT, showUnits);
        jsonObject.addAttribute(SESSION_DIRECTORY_ELEMENT, sessionDirectory.toString());
        jsonObject.addAttribute(ENRICH_FILE_NAME_ELEMENT, enrichFileName);
        jsonObject.addAttribute(ENRICH_FILE_NAME_PATTERN_ELEMENT, enrichFileNamePattern);
        jsonObject.addAttribute(LOCALE_ELEMENT, locale);
        jsonObject.addAttribute(USE_HIGH_QUALITY_SCALE_ELEMENT, useHighQualityScale);
        jsonObject.addAttribute(PRESETS_SORT_IGNORE_CASE_ELEMENT, presetsSortIgnoreCase);
        jsonObject.addAttribute(FIRST_USE_NATIVE_RETINA_ELEMENT, firstUseNativeRetina);
        jsonObject.addAttribute(SECOND_USE_NATIVE_RETINA_ELEMENT, secondUseNativeRetina);
        jsonObject.addAttribute(MAX_RECENT_IMAGES_ENTRIES, maxRecentImagesEntries);
        jsonObject.addAttribute(USE_SOLO_MODE_ELEMENT, useSoloMode);
        jsonObject.addAttribute(USE_TIME_TRAVEL_ELEMENT, useTimeTravel);
        // A step count of 0 set through the setter is saved. On the next parse it turns
        // useTimeTravel off and comes back as 25.
        jsonObject.addAttribute(TIME_TRAVEL_STEPS_ELEMENT, timeTravelSteps);
        jsonObject.addAttribute(TIME_TRAVEL_AUTO_ELEMENT, timeTravelAuto);
        jsonObject.addAttribute(EMBED_THUMBNAIL_ELEMENT, embedThumbnail);
        jsonObject.addAttribute(AUTO_USE_UNIQUE_ELEMENT, autoUseUniqueFilenames);
        jsonObject.addAttribute(AUTO_RUN_DEVELOPMENT_ON_INPUT_ELEMENT, autoRunDevelopmentOnInput);
        jsonObject.addAttribute(AUTO_RUN_DEVELOPMENT_ON_CROP_ELEMENT, autoRunDevelopmentOnCrop);
        jsonObject.addAttribute(SHOW_IMAGE_PREVIEW_ON_LOAD_ELEMENT, showImagePreviewOnLoad);
        jsonObject.addAttribute(SHOW_THUMB_ONLY_ON_LOAD_ELEMENT, showThumbImageOnlyOnLoad);
        jsonObject.addAttribute(USE_DARK_THEME_ELEMENT, useDarkTheme);
        jsonObject.addAttribute(HIDE_DLP_FILES_ELEMENT, hideDLPFiles);
        // Factors are saved as held. When Util.isMac() is true they are recomputed from the retina
        // flags at the next parse, so the saved numbers do not come back there.
        jsonObject.addAttribute(FIRST_DISPLAY_SCALE_FACTOR_ELEMENT, firstDisplayScaleFactor);
        jsonObject.addAttribute(SECOND_DISPLAY_SCALE_FACTOR_ELEMENT, secondDisplayScaleFactor);
        jsonObject.addAttribute(REUSE_PROCESS_MEMORY_ELEMENT, reuseProcessMemory);
        jsonObject.addAttribute(SHOW_PATTERN_SELECTOR_ELEMENT, showPatternSelector);
        jsonObject.addAttribute(SHOW_PEPPER_FOGGING_ELEMENT, showPepperFogging);
        jsonObject.addAttribute(MAC_USE_SYSTEM_MENU_BAR_ELEMENT, macUseSystemMenuBar);
        jsonObject.addAttribute(STORE_TEST_DEV_IN_RECENT_IMAGES_ELEMENT, storeTestDevInRecentImages);
        jsonObject.addAttribute(PRESET_AUTO_INCLUDE_LOOKUP_TABLE_ELEMENT, presetAutoIncludeLookupTable);
        jsonObject.addAttribute(SHOW_HISTOGRAM_ELEMENT, showHistogram);
        jsonObject.addAttribute(CLIP_HISTOGRAM_ELEMENT, clipHistogram);
        jsonObject.addAttribute(IDENTIFY_COMPLEX_BORDER_ELEMENT, identifyComplexBorder);
        // The nested structure comes from encodeLutColors. A null list makes that call throw
        // NullPointerException.
        jsonObject.addAttribute(FAVORITE_LUT_COLORS_ELEMENT, encodeLutColors(favoriteLutColors));
        jsonObject.addAttribute(SHOW_HEADER_PANEL_ELEMENT, showHeaderPanel);
        return jsonObject;
    }
    
    /**
     * Both finish checks treat value 0 as sound and dialog together; value 3 turns both off.
     */
    public boolean playSoundOnFinish() {
        return finishAction == FINISH_ACTION_SOUND || finishAction == FINISH_ACTION_SOUND_AND_DIALOG;
    }

    /**
     * Values 2 and 0 give true here, and 1 and 3 give false. An unchecked value such as 7 from
     * setFinishAction gives false here and in playSoundOnFinish until validateAndFix resets it to
     * 0.
     */
    public boolean showDialogOnFinish() {
        return finishAction == FINISH_ACTION_DIALOG || finishAction == FINISH_ACTION_SOUND_AND_DIALOG;
    }

    public int getParallelLevel() {
        return parallelLevel;
    }

    /**
     * Stored unchecked. A 0 stays until setPreferences or validateAndFix raises it to 1.
     */
    public void setParallelLevel(int parallelLevel) {
        this.parallelLevel = parallelLevel;
    }

    public int getTestParallelLevel() {
        return testParallelLevel;
    }

    /**
     * Stored unchecked, with the same later correction to at least 1 as parallelLevel.
     */
    public void setTestParallelLevel(int testParallelLevel) {
        this.testParallelLevel = testParallelLevel;
    }

    public File getPatternDirectory() {
        return patternDirectory;
    }

    /**
     * Any File is accepted, null included. With null stored, encode fails at toString.
     */
    public void setPatternDirectory(File patternDirectory) {
        this.patternDirectory = patternDirectory;
    }

    public int getHistorySize() {
        return historySize;
    }

    /**
     * Stored unchecked. A 1 stays until setPreferences or validateAndFix raises it to 2.
     */
    public void setHistorySize(int historySize) {
        this.historySize = historySize;
    }

    public int getLogLevelMask() {
        return logLevelMask;
    }

    public void setLogLevelMask(int logLevelMask) {
        this.logLevelMask = logLevelMask;
    }

    public boolean showToolTips() {
        return showToolTips;
    }

    public void setShowToolTips(boolean showToolTips) {
        this.showToolTips = showToolTips;
    }

    public int getFinishAction() {
        return finishAction;
    }

    /**
     * Not checked against the four constants. playSoundOnFinish and showDialogOnFinish read
     * whatever is stored here.
     */
    public void setFinishAction(int finishAction) {
        this.finishAction = finishAction;
    }

    public boolean autoCheckNewVersion() {
        return autoCheckNewVersion;
    }

    public void setAutoCheckNewVersion(boolean autoCheckNewVersion) {
        this.autoCheckNewVersion = autoCheckNewVersion;
    }

    public boolean autoRunOnPresetSelection() {
        return autoRunOnPresetSelection;
    }

    public void setAutoRunOnPresetSelection(boolean autoRunOnPresetSelection) {
        this.autoRunOnPresetSelection = autoRunOnPresetSelection;
    }

    public int getFirstPreviewImageWidth() {
        return firstPreviewImageWidth;
    }

    /**
     * Odd or small widths are kept until validateAndFix. For example, 451 stays 451 until it
     * becomes 450 there.
     */
    public void setFirstPreviewImageWidth(int firstPreviewImageWidth) {
        this.firstPreviewImageWidth = firstPreviewImageWidth;
    }

    public int getFirstPreviewImageHeight() {
        return firstPreviewImageHeight;
    }

    /**
     * The same deferred even-size and minimum correction applies to this height.
     */
    public void setFirstPreviewImageHeight(int firstPreviewImageHeight) {
        this.firstPreviewImageHeight = firstPreviewImageHeight;
    }

    public int getSecondPreviewImageWidth() {
        return secondPreviewImageWidth;
    }

    /**
     * The second slot takes unchecked values in the same way and is corrected in validateAndFix
     * whether or not it is selected.
     */
    public void setSecondPreviewImageWidth(int secondPreviewImageWidth) {
        this.secondPreviewImageWidth = secondPreviewImageWidth;
    }

    public int getSecondPreviewImageHeight() {
        return secondPreviewImageHeight;
    }

    public void setSecondPreviewImageHeight(int secondPreviewImageHeight) {
        this.secondPreviewImageHeight = secondPreviewImageHeight;
    }

    public boolean useSecondPreviewSize() {
        return useSecondPreviewSize;
    }

    /**
     * Switches all four slot getters at once. The values held in both slots are left unchanged.
     */
    public void setUseSecondPreviewSize(boolean useSecondPreviewSize) {
        this.useSecondPreviewSize = useSecondPreviewSize;
    }

    public File getLookupDirectory() {
        return lookupDirectory;
    }

    public void setLookupDirectory(File lookupDirectory) {
        this.lookupDirectory = lookupDirectory;
    }

    public int getColorBalanceSize() {
        return colorBalanceSize;
    }

    /**
     * A negative value stays until validateAndFix sets it to 0.
     */
    public void setColorBalanceSize(int colorBalanceSize) {
        this.colorBalanceSize = colorBalanceSize;
    }

    public boolean showPresetDescriptions() {
        return showPresetDescriptions;
    }

    public void setShowPresetDescriptions(boolean showPresetDescriptions) {
        this.showPresetDescriptions = showPresetDescriptions;
    }

    public int getJpgQuality() {
        return jpgQuality;
    }

    /**
     * For example, 120 stays until validateAndFix cuts it to 100, and 5 stays until it is raised
     * to 10.
     */
    public void setJpgQuality(int jpgQuality) {
        this.jpgQuality = jpgQuality;
    }

    public boolean useJpg() {
        return useJpg;
    }

    public void setUseJpg(boolean useJpg) {
        this.useJpg = useJpg;
    }

    public boolean useWideColorSelector() {
        return useWideColorSelector;
    }

    public void setUseWideColorSelector(boolean useWideColorSelector) {
        this.useWideColorSelector = useWideColorSelector;
    }

    public boolean showUnits() {
        return showUnits;
    }

    public void setShowUnits(boolean showUnits) {
        this.showUnits = showUnits;
    }

    public boolean enrichFileName() {
        return enrichFileName;
    }

    public void setEnrichFileName(boolean enrichFileName) {
        this.enrichFileName = enrichFileName;
    }

    public String getEnrichFileNamePattern() {
        return enrichFileNamePattern;
    }

    /**
     * Stored and written by encode exactly as given. There is no check on the pattern's content.
     */
    public void setEnrichFileNamePattern(String enrichFileNamePattern) {
        this.enrichFileNamePattern = enrichFileNamePattern;
    }

    public File getSessionDirectory() {
        return sessionDirectory;
    }

    public void setSessionDirectory(File sessionDirectory) {
        this.sessionDirectory = sessionDirectory;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * Any text is accepted, and encode writes it verbatim.
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    public boolean useHighQualityScale() {
        return useHighQualityScale;
    }

    public void setUseHighQualityScale(boolean useHighQualityScale) {
        this.useHighQualityScale = useHighQualityScale;
    }

    public boolean presetsSortIgnoreCase() {
        return presetsSortIgnoreCase;
    }

    public void setPresetsSortIgnoreCase(boolean presetsSortIgnoreCase) {
        this.presetsSortIgnoreCase = presetsSortIgnoreCase;
    }

    public boolean firstUseNativeRetina() {
        return firstUseNativeRetina;
    }

    /**
     * The setter leaves firstDisplayScaleFactor alone. When Util.isMac() is true, the next
     * validateAndFix sets that factor to 0.5 for true and 1.0 for false.
     */
    public void setFirstUseNativeRetina(boolean firstUseNativeRetina) {
        this.firstUseNativeRetina = firstUseNativeRetina;
    }

    public boolean secondUseNativeRetina() {
        return secondUseNativeRetina;
    }

    /**
     * Same relation as the first slot, acting on secondDisplayScaleFactor.
     */
    public void setSecondUseNativeRetina(boolean secondUseNativeRetina) {
        this.secondUseNativeRetina = secondUseNativeRetina;
    }

    public boolean isEnableNoUpdateSwitch() {
        return enableNoUpdateSwitch;
    }

    /**
     * A value set here survives encode and parse through the two-slot keys. parse forces it to
     * false whenever it reads a single-size file.
     */
    public void setEnableNoUpdateSwitch(boolean enableNoUpdateSwitch) {
        this.enableNoUpdateSwitch = enableNoUpdateSwitch;
    }

    public int getMaxRecentImagesEntries() {
        return maxRecentImagesEntries;
    }

    /**
     * For example, 250 is kept until validateAndFix cuts it to 100, and -1 is kept until it
     * becomes 0.
     */
    public void setMaxRecentImagesEntries(int maxRecentImagesEntries) {
        this.maxRecentImagesEntries = maxRecentImagesEntries;
    }

    public boolean useSoloMode() {
        return useSoloMode;
    }

    public void setUseSoloMode(boolean useSoloMode) {
        this.useSoloMode = useSoloMode;
    }

    public boolean useTimeTravel() {
        return useTimeTravel;
    }

    /**
     * Setting true while timeTravelSteps is zero or less does not last. setPreferences and
     * validateAndFix turn the flag off again.
     */
    public void setUseTimeTravel(boolean useTimeTravel) {
        this.useTimeTravel = useTimeTravel;
    }

    public int getTimeTravelSteps() {
        return timeTravelSteps;
    }

    /**
     * A count of zero or below is stored here as given, and setPreferences or validateAndFix later
     * replaces it with 25.
     */
    public void setTimeTravelSteps(int timeTravelSteps) {
        this.timeTravelSteps = timeTravelSteps;
    }

    public boolean isTimeTravelAuto() {
        return timeTravelAuto;
    }

    public void setTimeTravelAuto(boolean timeTravelAuto) {
        this.timeTravelAuto = timeTravelAuto;
    }

    public boolean embedThumbnail() {
        return embedThumbnail;
    }

    public void setEmbedThumbnail(boolean embedThumbnail) {
        this.embedThumbnail = embedThumbnail;
    }

    public boolean autoUseUniqueFilenames() {
        return autoUseUniqueFilenames;
    }

    public void setAutoUseUniqueFilenames(boolean autoUseUniqueFilenames) {
        this.autoUseUniqueFilenames = autoUseUniqueFilenames;
    }

    public boolean autoRunDevelopmentOnInput() {
        return autoRunDevelopmentOnInput;
    }

    public void setAutoRunDevelopmentOnInput(boolean autoRunDevelopmentOnInput) {
        this.autoRunDevelopmentOnInput = autoRunDevelopmentOnInput;
    }

    public boolean showThumbImageOnlyOnLoad() {
        return showThumbImageOnlyOnLoad;
    }

    public void setShowThumbImageOnlyOnLoad(boolean showThumbImageOnlyOnLoad) {
        this.showThumbImageOnlyOnLoad = showThumbImageOnlyOnLoad;
    }

    public boolean showImagePreviewOnLoad() {
        return showImagePreviewOnLoad;
    }

    public void setShowImagePreviewOnLoad(boolean showImagePreviewOnLoad) {
        this.showImagePreviewOnLoad = showImagePreviewOnLoad;
    }

    public boolean useDarkTheme() {
        return useDarkTheme;
    }

    public void setUseDarkTheme(boolean useDarkTheme) {
        this.useDarkTheme = useDarkTheme;
    }

    public boolean isHideDLPFiles() {
        return hideDLPFiles;
    }

    public void setHideDLPFiles(boolean hideDLPFiles) {
        this.hideDLPFiles = hideDLPFiles;
    }

    public double getFirstDisplayScaleFactor() {
        return firstDisplayScaleFactor;
    }

    /**
     * Off Util.isMac(), a 0.0 stored here is what getScaleFactor returns for this slot until
     * validateAndFix replaces it with 1.0.
     */
    public void setFirstDisplayScaleFactor(double firstDisplayScaleFactor) {
        this.firstDisplayScaleFactor = firstDisplayScaleFactor;
    }

    public double getSecondDisplayScaleFactor() {
        return secondDisplayScaleFactor;
    }

    public void setSecondDisplayScaleFactor(double secondDisplayScaleFactor) {
        this.secondDisplayScaleFactor = secondDisplayScaleFactor;
    }

    public boolean reuseProcessMemory() {
        return reuseProcessMemory;
    }

    public void setReuseProcessMemory(boolean reuseProcessMemory) {
        this.reuseProcessMemory = reuseProcessMemory;
    }

    public boolean isShowPatternSelector() {
        return showPatternSelector;
    }

    public void setShowPatternSelector(boolean showPatternSelector) {
        this.showPatternSelector = showPatternSelector;
    }

    public boolean isShowPepperFogging() {
        return showPepperFogging;
    }

    public void setShowPepperFogging(boolean showPepperFogging) {
        this.showPepperFogging = showPepperFogging;
    }

    public void setMacUseSystemMenuBar(boolean macUseSystemMenuBar) {
        this.macUseSystemMenuBar = macUseSystemMenuBar;
    }

    public boolean isMacUseSystemMenuBar() {
        return macUseSystemMenuBar;
    }

    public void setStoreTestDevInRecentImages(boolean storeTestDevInRecentImages) {
        this.storeTestDevInRecentImages = storeTestDevInRecentImages;
    }

    public boolean getStoreTestDevInRecentImages() {
        return storeTestDevInRecentImages;
    }

    public boolean isPresetAutoIncludeLookupTable() {
        return presetAutoIncludeLookupTable;
    }

    public void setPresetAutoIncludeLookupTable(boolean presetAutoIncludeLookupTable) {
        this.presetAutoIncludeLookupTable = presetAutoIncludeLookupTable;
    }

    public boolean isShowHistogram() {
        return showHistogram;
    }

    public void setShowHistogram(boolean showHistogram) {
        this.showHistogram = showHistogram;
    }

    public boolean isClipHistogram() {
        return clipHistogram;
    }

    public void setClipHistogram(boolean clipHistogram) {
        this.clipHistogram = clipHistogram;
    }

    /**
     * No setter exists here for this flag. Its value comes from the constructor default false,
     * from parse, or from copy.
     */
    public boolean isIdentifyComplexBorder() {
        return identifyComplexBorder;
    }

    public List<HsbColor> getFavoriteLutColors() {
        return favoriteLutColors;
    }

    /**
     * The list is kept by reference, not copied. A null list makes encode and copy throw
     * NullPointerException. The constructor and parse both install a non-null list.
     */
    public void setFavoriteLutColors(List<HsbColor> favoriteLutColors) {
        this.favoriteLutColors = favoriteLutColors;
    }

    public boolean isShowHeaderPanel() {
        return showHeaderPanel;
    }

    public void setShowHeaderPanel(boolean showHeaderPanel) {
        this.showHeaderPanel = showHeaderPanel;
    }

    public boolean isAutoRunDevelopmentOnCrop() {
        return autoRunDevelopmentOnCrop;
    }

    /**
     * Copied by copy and carried through encode and parse under its own key, with no range rule
     * applied.
     */
    public void setAutoRunDevelopmentOnCrop(boolean autoRunDevelopmentOnCrop) {
        this.autoRunDevelopmentOnCrop = autoRunDevelopmentOnCrop;
    }

}
