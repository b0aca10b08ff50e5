/*
 * Stores the application session: the current and personal-default ParameterSets, the working,
 * develop and import directories, the input file name, colour and gray-gradient flags, the
 * ScreenLayout and the names of expanded panels and preset categories. parse builds a Session from
 * JSON, substituting a default for each missing or unreadable attribute, and encode writes it
 * back. Most fields are final; only the working and develop directories, the input file name and
 * the two name lists change after construction. setInputFile points both the working and the
 * develop directory at the chosen file's parent.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.json.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Session {

    private final ParameterSet parameters;
    private File workingDir;
    private File developDir;
    private final File importDir;
    private String inputFileName;
    private final boolean keepColor;
    private final boolean blackAndWhiteOnly;
    private final ScreenLayout screenLayout;
    /**
     * Stored and encoded exactly as given; the setter swaps the reference instead of copying.
     */
    private List<String> expandedPanels; // list of expanded panels
    private final ParameterSet personalDefaults;
    private List<String> expandedPresetCategories;
    private final boolean grayGradient;

    /**
     * JSON keys shared by parse and encode. The image border keys are only read, for older session
     * files, and encode never writes them.
     */
    private static final String PARAMETERS_ELEMENT = "parameters";
    private static final String WORKING_DIR_ELEMENT = "workingDir";
    private static final String IMPORT_DIR_ELEMENT = "importDir";
    private static final String DEVELOP_DIR_ELEMENT = "developDir";
    private static final String INPUT_FILE_NAME_ELEMENT = "inputFileName";
    private static final String KEEP_COLOR_ELEMENT = "keepColor";
    private static final String BLACK_AND_WHITE_ELEMENT = "blackAndWhiteOnly";
    private static final String USE_IMAGE_BORDER_ELEMENT ="useImageBorder";
    private static final String IMAGE_BORDER_SIZE_ELEMENT = "imageBorderSize";
    private static final String SCREEN_LAYOUT_ELEMENT = "screenLayout";
    private static final String EXPANDED_PANELS_ELEMENT = "expandedPanels";
    private static final String PERSONAL_DEFAULTS_ELEMENT = "personalDefaults";
    private static final String EXPANDED_PRESET_CATEGORIES_ELEMENT = "expandedPresetCategories";
    private static final String USE_GRAY_GRADIENT_ELEMENT = "useGrayGradient";

    /**
     * References are stored as passed, so the lists and parameter sets stay shared with the
     * caller.
     */
    public Session(ParameterSet parameters, File workingDir, File developDir, File importDir, String inputFileName,
                   boolean keepColor, boolean blackAndWhiteOnly, ScreenLayout screenLayout, List<String> expandedPanels,
                   List<String> expandedPresetCategories, ParameterSet personalDefaults, boolean grayGradient){
        this.parameters = parameters;
        this.workingDir = workingDir;
        this.developDir = developDir;
        this.importDir = importDir;
        this.inputFileName = inputFileName;
        this.keepColor = keepColor;
        this.blackAndWhiteOnly = blackAndWhiteOnly;
        this.screenLayout = screenLayout;
        this.expandedPanels = expandedPanels;
        this.personalDefaults = personalDefaults;
        this.expandedPresetCategories = expandedPresetCategories;
        this.grayGradient = grayGradient;
    }

    /**
     * Gives empty parameter sets, null directories and file name, an unset layout and "Default" as
     * the only expanded preset category. The add runs after this() because that call creates the
     * list.
     */
    public Session(){
        this(new ParameterSet(), null, null, null, null, false, false, new ScreenLayout(), new ArrayList<>(), new ArrayList<>(), new ParameterSet(), false);
        expandedPresetCategories.add("Default");
    }

    /**
     * Null input yields the default session. A parsed session with no preset category key gets an
     * empty list rather than the default's "Default".
     */
    public static Session parse(JsonObject sessionJson){
        if(sessionJson == null){
            return new Session();
        }

        ParameterSet parameters = new ParameterSet();
        if (sessionJson.hasAttribute(PARAMETERS_ELEMENT)) {
            // A malformed parameters block is logged and replaced by an empty ParameterSet, so the
            // remaining attributes still load.
            try {
                parameters = ParameterSet.parse(sessionJson.getAttribute(PARAMETERS_ELEMENT));
            } catch (Exception e) {
                Util.logMessage(1, "Error reading session parameters: " + e.getMessage(), e);
            }
        }

        ParameterSet personalDefaults = new ParameterSet();
        if (sessionJson.hasAttribute(PERSONAL_DEFAULTS_ELEMENT)) {
            try {
                personalDefaults = ParameterSet.parse(sessionJson.getAttribute(PERSONAL_DEFAULTS_ELEMENT));
            } catch (Exception e) {
                Util.logMessage(1, "Error reading session personalDefaults: " + e.getMessage(), e);
            }
        }
        
        String workingDirName = sessionJson.getStringAttribute(WORKING_DIR_ELEMENT, null);
        // A missing name gives a null File, which encode later omits.
        File workingDir = (workingDirName == null) ? null : new File(workingDirName);

        String developDirName = sessionJson.getStringAttribute(DEVELOP_DIR_ELEMENT, null);
        File developDir = (developDirName == null) ? null : new File(developDirName);

        String importDirName = sessionJson.getStringAttribute(IMPORT_DIR_ELEMENT, null);
        File importDir = (importDirName == null) ? null : new File(importDirName);

        String inputFileName = sessionJson.getStringAttribute(INPUT_FILE_NAME_ELEMENT, null);
        boolean keepColor = sessionJson.getBooleanAttribute(KEEP_COLOR_ELEMENT, false);
        boolean blackAndWhiteOnly = sessionJson.getBooleanAttribute(BLACK_AND_WHITE_ELEMENT, false);
        // New lists are passed as defaults, so each parsed session gets its own empty list when
        // the key is absent.
        List<String> expandedPanels = sessionJson.getStringArrayAttribute(EXPANDED_PANELS_ELEMENT, new ArrayList<>());
        List<String> expandedPresetCategories = sessionJson.getStringArrayAttribute(EXPANDED_PRESET_CATEGORIES_ELEMENT, new ArrayList<>());
        
        // Older files keep the border at top level. When that key exists, its values become an
        // ImageAdjustments that replaces the adjustments in the parsed parameters; a missing size
        // counts as 0.0.
        if(sessionJson.hasAttribute(USE_IMAGE_BORDER_ELEMENT)) { // falls back to old version
            boolean useImageBorder = sessionJson.getBooleanAttribute(USE_IMAGE_BORDER_ELEMENT, false);
            double imageBorderSize = sessionJson.getDoubleAttribute(IMAGE_BORDER_SIZE_ELEMENT, 0.0);
            parameters.setAdjustments(new ImageAdjustments(useImageBorder, imageBorderSize));
        }

        // A missing layout attribute reaches ScreenLayout.parse as null and becomes an unset
        // layout.
        ScreenLayout screenLayout = ScreenLayout.parse(sessionJson.getAttribute(SCREEN_LAYOUT_ELEMENT));

        boolean grayGradient = sessionJson.getBooleanAttribute(USE_GRAY_GRADIENT_ELEMENT, false);

        return new Session(parameters, workingDir, developDir, importDir, inputFileName,
                keepColor, blackAndWhiteOnly, screenLayout, expandedPanels, expandedPresetCategories, personalDefaults, grayGradient);
    }

    /**
     * Null directories and a null file name are left out; every other field is always written.
     */
    public JsonObject encode(){
        JsonObject sessionJson = new JsonObject();

        if(workingDir != null){
            sessionJson.addAttribute(WORKING_DIR_ELEMENT, workingDir.toString());
        }

        if(developDir != null){
            sessionJson.addAttribute(DEVELOP_DIR_ELEMENT, developDir.toString());
        }

        if(importDir != null){
            sessionJson.addAttribute(IMPORT_DIR_ELEMENT, importDir.toString());
        }

        if(inputFileName != null){
            sessionJson.addAttribute(INPUT_FILE_NAME_ELEMENT, inputFileName);
        }

        sessionJson.addAttribute(KEEP_COLOR_ELEMENT, keepColor);
        sessionJson.addAttribute(BLACK_AND_WHITE_ELEMENT, blackAndWhiteOnly);
        // The argument "F" is passed through to ParameterSet.encode, the same way as for personal
        // defaults below.
        sessionJson.addAttribute(PARAMETERS_ELEMENT, parameters.encode("F"));

        sessionJson.addAttribute(SCREEN_LAYOUT_ELEMENT, screenLayout.encode());

        sessionJson.addAttribute(EXPANDED_PANELS_ELEMENT, expandedPanels);
        sessionJson.addAttribute(EXPANDED_PRESET_CATEGORIES_ELEMENT, expandedPresetCategories);

        sessionJson.addAttribute(PERSONAL_DEFAULTS_ELEMENT, personalDefaults.encode("F"));

        sessionJson.addAttribute(USE_GRAY_GRADIENT_ELEMENT, grayGradient);

        return sessionJson;
    }

    public ParameterSet getParameters() {
        return parameters;
    }

    public ParameterSet getPersonalDefaults() {
        return personalDefaults;
    }

    public File getWorkingDir() {
        return workingDir;
    }

    public File getDevelopDir() {
        return developDir;
    }

    public File getImportDir() {
        return importDir;
    }

    public String getInputFileName() {
        return inputFileName;
    }

    /**
     * The file name and both directories come from the given file. A file with no parent component
     * sets both directories to null, and encode then omits them.
     */
    public void setInputFile(File inputFile){
        this.inputFileName = inputFile.getName();
        this.workingDir = inputFile.getParentFile();
        this.developDir = inputFile.getParentFile();
    }

    public boolean getKeepColor() {
        return keepColor;
    }

    public boolean getBlackAndWhiteOnly() {
        return blackAndWhiteOnly;
    }

    public ScreenLayout getScreenLayout() {
        return screenLayout;
    }

    public List<String> getExpandedPanels() {
        return expandedPanels;
    }

    public void setExpandedPanels(List<String> expandedPanels) {
        this.expandedPanels = expandedPanels;
    }

    public List<String> getExpandedPresetCategories() {
        return expandedPresetCategories;
    }

    public void setExpandedPresetCategories(List<String> expandedPresetCategories) {
        this.expandedPresetCategories = expandedPresetCategories;
    }

    public boolean useGrayGradient(){
        return grayGradient;
    }
}
