/*
 * Holds a development process id and its custom parameter values, and converts them to and from
 * JSON. parse resolves the stored id through ExtensionManager, including fixed and looked-up
 * migrations of legacy ids. It reads each parameter by encoding name with a per-parameter default
 * and can apply a module's upgrade of older parameters. encode writes the values back under the
 * current module's names.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.sdk.ProcessModule;
import de.pelmelia.digitalLith.sdk.ProcessModuleUpgrade;
import de.pelmelia.json.JsonObject;

public class ProcessSettings {

    public static final String PROCESS_ID_ELEMENT = "processId";
    public static final String CUSTOM_PARAMETERS_ELEMENT = "customParameters";

    /**
     * May differ from processModule's id after setProcessId; copy reapplies it explicitly.
     */
    private int processId;
    private double[] customParameters;
    private ProcessModule processModule;

    public ProcessSettings() {
        processModule = new DigitalLithProcess2025();
        processId = processModule.getProcessId();
        customParameters = new double[0];
    }

    public ProcessSettings(ProcessModule processModule, double[] customParameters) {
        this.processModule = processModule;
        this.processId = processModule.getProcessId();
        // The array is copied, so the new instance does not share the caller's array.
        this.customParameters = Util.copy(customParameters);
    }

    public ProcessSettings copy() {
        ProcessSettings result = new ProcessSettings(processModule, Util.copy(customParameters));
        // The constructor takes the id from the module, so the stored id is reapplied in case
        // setProcessId changed it.
        result.processId = processId;
        return result;
    }

    /**
     * Parses ProcessSettings from a JsonObject.
     * Automatically migrates from legacy Process IDs.
     *
     * @param json the json containing the process settings
     * @return a new ProcessSettings instance
     */
    public static ProcessSettings parse(JsonObject json) {
        if (json == null) {
            return new ProcessSettings();
        }
        
        // A missing id reads as 0 and then passes through the fixed migration mapping like any
        // other id.
        int loadedProcessId  = json.getIntAttribute(PROCESS_ID_ELEMENT, 0);
        loadedProcessId = ExtensionManager.getInstance().applyFixedAutoMigration(loadedProcessId);
        int currentProcessId = loadedProcessId;
        
        boolean lookupAutoMigration = false;
            
        ProcessModule pml = ExtensionManager.getInstance().getProcessModule(loadedProcessId);
        
        // For an unknown id, a module that can migrate this legacy id is tried. If none exists,
        // the error is logged and default settings are returned, dropping the stored values.
        if (pml == null) {
                pml = ExtensionManager.getInstance().lookupAutoMigrationProcessModule(loadedProcessId);
                if (pml == null) {
                    Util.logMessage(1, "Error reading process settings with unknown process id: " + loadedProcessId);
                    return new ProcessSettings();
                } else {
                    lookupAutoMigration = true;
                    currentProcessId = pml.getProcessId();
                }
            }
            
        JsonObject cp = json.getAttribute(CUSTOM_PARAMETERS_ELEMENT);
        
        if (cp == null) {
            // no custom process settings -> use defaults
            return new ProcessSettings(pml, pml.getCustomParameterDefaults());
        }
            
        String encodingNames[]  ;
        double defaultValues[];
        
        // When migrating, names and defaults come from the module's view of the legacy id, so
        // attribute names written by the old process still match.
        if (lookupAutoMigration) {
            encodingNames = pml.getCustomParameterEncodingNames(loadedProcessId);
            defaultValues = pml.getCustomParameterDefaults(loadedProcessId);
        } else {
            encodingNames = pml.getCustomParameterEncodingNames();
            defaultValues = pml.getCustomParameterDefaults();
        }

        // The length follows defaults, and each value is looked up by the name at the same index,
        // so the names array must be at least as long. Absent attributes take the default: with
        // three defaults and only two attributes stored, the third comes from defaults.
        double[] loadedCustomParams = new double[defaultValues.length];
        for (int i = 0; i < loadedCustomParams.length; i++ ) {
            loadedCustomParams[i] = cp.getDoubleAttribute(encodingNames[i], defaultValues[i]);
        }

        // handle upgrades of old processes via custom parameters
        if (pml instanceof ProcessModuleUpgrade) {
            ProcessModuleUpgrade pmlUpg = (ProcessModuleUpgrade)pml;
            String[] upgEnc = pmlUpg.getUpgradeParameterEncodings();

            boolean hasUpgradeParams = false;

            // An upgrade runs only if at least one upgrade attribute is present; the loop stops at
            // the first one found.
            for (int i = 0; i < upgEnc.length && !hasUpgradeParams; i++) {
                hasUpgradeParams = cp.hasAttribute(upgEnc[i]);
            }

            if (hasUpgradeParams) {
                double[] defValues = pmlUpg.getUpgradeDefaults();
                double[] loadedUpgradeParams = new double[defValues.length];
                for (int i = 0; i < loadedUpgradeParams.length; i++) {
                    loadedUpgradeParams[i] = cp.getDoubleAttribute(upgEnc[i], defValues[i]);
                }
                // The module's result replaces the loaded values entirely.
                loadedCustomParams = pmlUpg.upgradeParameters(loadedCustomParams, loadedUpgradeParams);
            }
        }

        if (lookupAutoMigration) {
            // Adjusts the loaded values in place for the legacy id before the constructor copies
            // them.
            pml.fixDerivedParameters(loadedProcessId, loadedCustomParams);
        }

        // The id comes from the resolved module, so a migrated load no longer carries the legacy
        // id.
        return new ProcessSettings(pml, loadedCustomParams);
    }

    public JsonObject encode() {
        // The module is looked up again by processId rather than taken from processModule, so
        // names follow any id set through setProcessId.
        ProcessModule pml = ExtensionManager.getInstance().getProcessModule(processId);

        JsonObject customParams = new JsonObject();
        String paramNames[] = pml.getCustomParameterEncodingNames();
        double defaultParams[] = pml.getCustomParameterDefaults();
        // Writes one attribute per current name, so stored values beyond that count are not
        // written. Missing values fall back to defaults: three names with two stored values writes
        // the third default.
        for (int i = 0; i < paramNames.length; i++) {
            if (customParameters.length > i) {
                customParams.addAttribute(paramNames[i], customParameters[i]);
            } else {
                customParams.addAttribute(paramNames[i], defaultParams[i]);
            }
        }

        JsonObject result = new JsonObject();
        result.addAttribute(PROCESS_ID_ELEMENT, processId);
        result.addAttribute(CUSTOM_PARAMETERS_ELEMENT, customParams);

        return result;
    }

    /**
     * Overload taking a ProcessSettings that needs the same id and matching arrays; Object-based
     * comparisons do not use it.
     */
    public boolean equals(ProcessSettings other) {
        return other.processId == processId
                && checkCustom(other.customParameters);
    }

    /**
     * Arrays of different length never match; elements compare with !=, so NaN never matches and
     * 0.0 equals -0.0.
     */
    private boolean checkCustom(double[] par) {
        if (par.length != customParameters.length) {
            return false;
        }

        for (int i = 0; i < par.length; i++) {
            if (par[i] != customParameters[i]) {
                return false;
            }
        }

        return true;
    }

    public int getProcessId() {
        return processId;
    }

    public void setProcessId(int processId) {
        this.processId = processId;
    }

    /**
     * Returns the internal array without a copy, and setCustomParameters stores the given array as
     * is.
     */
    public double[] getCustomParameters() {
        return customParameters;
    }

    public void setCustomParameters(double[] customParameters) {
        this.customParameters = customParameters;
    }
}
