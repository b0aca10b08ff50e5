/*
 * Describes one streaking effect: an integer type, its parameter values, enabled, collapsed and
 * applyOnBorder flags, and for type 1 the raw JSON it was read from. parse reads the named
 * "params" format through an ExtensionManager lookup, where the module supplies parameter names,
 * default values and the migration of older types; objects without "params" go to parseOld, and
 * types no module recognises are kept verbatim as type 1. encode reverses this path: a type 1
 * entry with stored JSON is returned unchanged, and a failed lookup falls back to encodeOld's
 * positional list. Type 0 together with the enabled flag decides whether useStreaking reports the
 * effect as active.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.sdk.StreakingModule;
import de.pelmelia.json.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * Streaking models.
 *
 */
public class Streaking {

    /**
     * PARAM_ELEMENT and PARAMETERS_ELEMENT make up the positional list format; PARAMS_ELEMENT
     * holds the format with parameters stored by name.
     */
    private static final String PARAM_ELEMENT = "param";

    private static final String PARAMETERS_ELEMENT = "parameters";
    private static final String PARAMS_ELEMENT = "params";
    private static final String TYPE_ELEMENT = "type";
    private static final String ENABLED_ELEMENT = "enabled";
    private static final String COLLAPSED_ELEMENT = "collapsed";
    private static final String APPLY_ON_BORDER_ELEMENT = "applyOnBorder";

    /**
     * 0 makes useStreaking false; 1 marks an entry whose raw JSON is kept in encoded.
     */
    private int streakingType;
    private boolean enabled;
    private boolean collapsed;
    private boolean applyOnBorder;

    /**
     * Constructors copy the array they receive, but getParameters and setParameters share it with
     * the caller.
     */
    private double[] parameters;
    /**
     * Read only by encode, and only when the type is 1.
     */
    private JsonObject encoded;

    public Streaking(){
        streakingType = 0;
        enabled = true;
        collapsed = false;
        parameters = new double[0];
        applyOnBorder = true;
    }

    // Keeps the encoded form of a streaking of unknown type
    public Streaking(JsonObject encoded) {
        // Disabled and collapsed, so useStreaking returns false and the entry starts folded. Type
        // 1 makes encode return the stored JSON unchanged.
        this.encoded = encoded;
        streakingType = 1;
        collapsed = true;
        enabled = false;
        parameters = new double[0];
        applyOnBorder = true;
    }

    public Streaking(int streakingType, double[] parameters, boolean enabled, boolean collapsed, JsonObject encoded, boolean applyOnBorder) {
        this.streakingType = streakingType;
        this.parameters = copy(parameters);
        this.enabled = enabled;
        this.collapsed = collapsed;
        this.encoded = encoded;
        this.applyOnBorder = applyOnBorder;
    }

    public Streaking(int streakingType, double[] parameters, boolean enabled, boolean collapsed, boolean applyOnBorder) {
        this.streakingType = streakingType;
        this.parameters = copy(parameters);
        this.enabled = enabled;
        this.collapsed = collapsed;
        this.applyOnBorder = applyOnBorder;
    }

    public Streaking(int streakingType, double[] parameters) {
        this.streakingType = streakingType;
        enabled = true;
        collapsed = false;
        this.parameters = copy(parameters);
        applyOnBorder = true;
    }

    /**
     * False for type 0 and for any disabled entry.
     */
    public boolean useStreaking(){
        return (streakingType != 0) && enabled;
    }

    /**
     * The parameter array is independent of the original, while the encoded JSON object is shared.
     */
    public Streaking copy(){
        return new Streaking(streakingType, copy(parameters), enabled, collapsed, encoded, applyOnBorder);
    }

    /**
     * Null gives a default type 0 entry. Because an object without "params" is passed to parseOld,
     * this can return null when both parameter keys are absent.
     */
    public static Streaking parse(JsonObject streakingJson){
        if(streakingJson == null){
            return new Streaking();
        }

        int streakingType = streakingJson.getIntAttribute(TYPE_ELEMENT, 0);
        boolean enabled = streakingJson.getBooleanAttribute(ENABLED_ELEMENT, true);
        boolean collapsed = streakingJson.getBooleanAttribute(COLLAPSED_ELEMENT, false);
        boolean applyOnBorder = streakingJson.getBooleanAttribute(APPLY_ON_BORDER_ELEMENT, true);

        JsonObject params = streakingJson.getAttribute(PARAMS_ELEMENT);
        if (params == null) {
            // This is in the old parameter format
            return parseOld(streakingJson);
        }

        // An unknown module keeps the whole JSON as type 1; the flags just read are not used and
        // the entry comes back disabled and collapsed.
        ExtensionManager.StreakingLookup lookup = ExtensionManager.getInstance().lookupStreakingModule(streakingType, null);
        if (lookup == null)
        {
            Util.logMessage(1, "Error parsing streaking parameters for unknown streaking module");
            return new Streaking(streakingJson);
        }

        StreakingModule module = lookup.streakingModule();
        // Values are read by name. A name that is missing from the JSON takes the module default
        // at the same index; for example, with two names and only the first present, parameters[1]
        // equals the default at index 1. The default array must therefore be at least as long as
        // the list of names.
        String[] encodingNames = lookup.isOriginal() ? module.getParameterEncodingNames() : module.getOldParameterEncodingNames(streakingType);
        double[] originalParameters = module.getDefaultParameterValues(streakingType);
        double[] parameters = new double[encodingNames.length];
        for (int i = 0; i < parameters.length; i++) {
            parameters[i] = params.getDoubleAttribute(encodingNames[i], originalParameters[i]);
        }

        if (!lookup.isOriginal()) {
            // Older types have their values converted to the current layout, and the type from the
            // lookup is stored in their place.
            parameters = module.migrateParameters(streakingType, parameters);
        }

        return new Streaking(lookup.streakingType(), parameters, enabled, collapsed, applyOnBorder);
    }

    /**
     * Unlike parse, this returns null for null input or a missing "parameters" key.
     */
    public static Streaking parseOld(JsonObject streakingJson){
        if(streakingJson == null){
            return null;
        }

        int streakingType = streakingJson.getIntAttribute(TYPE_ELEMENT, 0);
        boolean enabled = streakingJson.getBooleanAttribute(ENABLED_ELEMENT, true);
        boolean collapsed = streakingJson.getBooleanAttribute(COLLAPSED_ELEMENT, false);
        boolean applyOnBorder = streakingJson.getBooleanAttribute(APPLY_ON_BORDER_ELEMENT, true);

        JsonObject parametersJson = streakingJson.getAttribute(PARAMETERS_ELEMENT);
        if(parametersJson == null){
            return null;
        }

        // Values are taken by position; an element without "param" yields 0.0.
        List<JsonObject> parameterList = parametersJson.getElements();
        double[] parameters = new double[parameterList.size()];
        for(int i = 0; i < parameters.length; i++){
            JsonObject param = parameterList.get(i);
            parameters[i] = param.getDoubleAttribute(PARAM_ELEMENT, 0.0);
        }

        return new Streaking(streakingType, parameters, enabled, collapsed, applyOnBorder);
    }

    public JsonObject encode(){
        if(streakingType == 1 && encoded != null){
            return encoded;
        }

        // The current parameters are passed to the lookup, unlike in parse, which passes null.
        ExtensionManager.StreakingLookup lookup = ExtensionManager.getInstance().lookupStreakingModule(streakingType, parameters);
        if (lookup == null)
        {
            return encodeOld();
        }

        // The current names are always used, even for older types, because the parameters are
        // migrated before writing.
        String[] encodingNames = lookup.streakingModule().getParameterEncodingNames();
        double[] originalParameters = lookup.streakingModule().getDefaultParameterValues(streakingType);

        JsonObject streakingJson = new JsonObject();

        streakingJson.addAttribute(TYPE_ELEMENT, lookup.streakingType());
        streakingJson.addAttribute(ENABLED_ELEMENT, enabled);
        streakingJson.addAttribute(COLLAPSED_ELEMENT, collapsed);
        streakingJson.addAttribute(APPLY_ON_BORDER_ELEMENT, applyOnBorder);

        if(parameters != null) {
            double[] parametersCopy = lookup.isOriginal() ? parameters : lookup.streakingModule().migrateParameters(streakingType, parameters);

            JsonObject parametersJson = new JsonObject();
            // Names with no matching value are filled from the defaults for the stored type, and
            // values beyond the last name are not written. Example: three names and two values
            // write the third default.
            for(int i = 0; i < encodingNames.length; i++){
                if(i < parametersCopy.length){
                    parametersJson.addAttribute(encodingNames[i], parametersCopy[i]);
                }
                else
                {
                    parametersJson.addAttribute(encodingNames[i], originalParameters[i]);
                }
            }
            streakingJson.addAttribute(PARAMS_ELEMENT, parametersJson);
        }

        return streakingJson;
    }

    /**
     * Writes an ordered list of single-"param" objects, the format that parseOld reads back.
     */
    public JsonObject encodeOld(){
        JsonObject streakingJson = new JsonObject();

        streakingJson.addAttribute(TYPE_ELEMENT, streakingType);
        streakingJson.addAttribute(ENABLED_ELEMENT, enabled);
        streakingJson.addAttribute(COLLAPSED_ELEMENT, collapsed);
        streakingJson.addAttribute(APPLY_ON_BORDER_ELEMENT, applyOnBorder);

        JsonObject parametersJson = new JsonObject();
        for(double parameter: parameters){
            JsonObject param = new JsonObject();
            param.addAttribute(PARAM_ELEMENT, parameter);
            parametersJson.addElement(param);
        }
        streakingJson.addAttribute(PARAMETERS_ELEMENT, parametersJson);

        return streakingJson;
    }

    /**
     * Swaps the two entries within one array; for example, indices 0 and 2 on [1,2,3] give
     * [3,2,1].
     */
    public static void flip(double[] destination, int destination_index, int source_index){
        double tmp = destination[destination_index];
        destination[destination_index] = destination[source_index];
        destination[source_index] = tmp;
    }

    /**
     * Returns a new array of the same length, so later writes to either array leave the other
     * unchanged.
     */
    public static double[] copy(double[] origin){
        double[] dest_array = new double[origin.length];
        System.arraycopy(origin, 0, dest_array, 0, origin.length);
        return dest_array;
    }

    /**
     * Only the type and the parameter values count; hashCode and equals agree, and the flags and
     * the encoded JSON are ignored, so entries that differ only in enabled are equal.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 79 * hash + this.streakingType;
        hash = 79 * hash + Arrays.hashCode(this.parameters);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Streaking other = (Streaking) obj;
        if (this.streakingType != other.streakingType) {
            return false;
        }
        return Arrays.equals(this.parameters, other.parameters);
    }

    public int getStreakingType() {
        return streakingType;
    }

    public void setStreakingType(int streakingType) {
        this.streakingType = streakingType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public double[] getParameters() {
        return parameters;
    }

    /**
     * Stores the caller's array itself, unlike the constructors, which copy it.
     */
    public void setParameters(double[] parameters) {
        this.parameters = parameters;
    }

    public JsonObject getEncoded() {
        return encoded;
    }

    public void setEncoded(JsonObject encoded) {
        this.encoded = encoded;
    }

    /**
     * Type 1 is the marker set by the constructor that keeps raw JSON for modules the lookup does
     * not recognise.
     */
    public boolean isUnknownStreaking(){
        return streakingType == 1;
    }

    public boolean isApplyOnBorder() {
        return applyOnBorder;
    }

    public void setApplyOnBorder(boolean applyOnBorder) {
        this.applyOnBorder = applyOnBorder;
    }
}
