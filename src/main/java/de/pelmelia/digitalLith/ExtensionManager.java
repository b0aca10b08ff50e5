/*
 * Registry singleton for process modules and streaking modules. Each process module is validated
 * and checked for a duplicate id. The list is then kept sorted by id and mirrored into parallel id
 * and name arrays, which are rebuilt on every successful add. Streaking modules contribute type
 * ids: a new module replaces any registered module that shares one of its type ids, and each new
 * type gets an enabled config unless one exists. The enabled-type arrays are built lazily and
 * reset to null whenever types or configs change. Streaking lookups fall back to a separate list
 * of auto-migration modules when no registered module provides the requested type.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.sdk.ProcessModule;
import de.pelmelia.digitalLith.sdk.StreakingModule;
import de.pelmelia.digitalLith.streakingModules.StreakingModuleBentArea4;
import de.pelmelia.digitalLith.streakingModules.StreakingModuleBlotchyArea4;
import de.pelmelia.digitalLith.streakingModules.StreakingModuleCloudy4;
import de.pelmelia.digitalLith.streakingModules.StreakingModuleExtraGrain4;
import de.pelmelia.digitalLith.streakingModules.StreakingModuleLine4;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;

public class ExtensionManager {

    /**
     * Re-sorted by setupProcessModules after each successful add, with id 0 first;
     * setProcessModules replaces it without sorting or rebuilding the arrays below.
     */
    private List<ProcessModule> processModules = new ArrayList<>();
    /**
     * Parallel to processNames: index i of both arrays describes the same module, in the sorted
     * order of processModules.
     */
    private int[] processIds = {};
    private String[] processNames={};

    private List<StreakingModule> streakingModules = new ArrayList<>();
    /**
     * Filled only by setupDefaultStreakingModules and searched by lookupAutoMigrationModule;
     * lookupMigrationModules searches streakingModules instead.
     */
    private final List<StreakingModule> autoMigrationModules = new ArrayList<>();
    /**
     * Holds one entry per type id of each registered module; addStreakingModule drops the entries
     * of a replaced module.
     */
    private List<StreakingType>streakingTypes = new ArrayList<>();
    /**
     * Keyed by streaking type id. Entries outlive the module that created them, so a replacement
     * module providing the same type keeps its enabled flag and defaults.
     */
    private Map<Integer,StreakingTypeConfig> streakingConfig = new HashMap<>();

    /**
     * Cache of enabled type ids, with streakingTypeNames as its parallel cache of names; null
     * means stale, and setupEnabledTypes rebuilds both on demand.
     */
    private int[] streakingTypeIds = {};
    private String[] streakingTypeNames = {};

    /**
     * Created eagerly when the class loads, so the default modules are registered before
     * getInstance first returns.
     */
    private static final ExtensionManager instance = new ExtensionManager();

    private URLClassLoader loader = null;

    private ExtensionManager() {
        // Any exception from the default setup is discarded, keeping whatever was registered
        // before it.
        try {
            setupDefaultProcessModules();
            setupDefaultStreakingModules();
        }
        catch (Exception ex) {
        }
    }

    public static ExtensionManager getInstance() {
        return instance;
    }

    /**
     * Each failed check throws through processModuleError, so later checks run only after earlier
     * ones pass; the length comparison therefore never sees a null array.
     */
    private void validateProcessModule(ProcessModule proc) throws Exception {
        if (proc.getProcessName() == null) {
            processModuleError(proc,"Error adding process module: no module name");
        }
        if (proc.getCustomParameterDefaults() == null || proc.getCustomParameterDescriptions() == null || proc.getCustomParameterNames() == null) {
            processModuleError(proc,"Error adding process module: parameter definition invalid");
        }
        // Defaults may be longer than names or descriptions but never shorter: 3 defaults with 2
        // names pass, while 2 defaults with 3 names fail.
        if (proc.getCustomParameterDefaults().length < proc.getCustomParameterDescriptions().length || proc.getCustomParameterDefaults().length < proc.getCustomParameterNames().length) {
            processModuleError(proc,"Error adding process module: parameter definition invalid");
        }
    }

    /**
     * Throws on a validation failure or a duplicate id, leaving the list unchanged; on success the
     * list is re-sorted and the id and name arrays are rebuilt.
     */
    public final void addProcessModule(ProcessModule proc) throws Exception {
        Util.logMessage(4,"Adding process module " + proc.getProcessName()+" with id "+proc.getProcessId());
        // Returns before validation, so a module with id 110 is never registered;
        // applyFixedAutoMigration maps 110 to 0.
        if (proc.getProcessId()==110) return; // the legacy process 110 is skipped

        validateProcessModule(proc);
        // check if a process with the same id already exists
        for (ProcessModule p:processModules) {
            if (p.getProcessId()==proc.getProcessId()) {
                processModuleError(proc,"Error adding process module: Duplicate module id ("+proc.getProcessId()+")");
            }
        }

        // set current locale
        proc.setLocale(Util.getCurrentLocale());

        processModules.add(proc);

        setupProcessModules();
    }

    /**
     * Errors are logged at level 1 instead of thrown, and the module is simply not added.
     */
    public void addProcessModuleAndLog(ProcessModule proc) {
        try {
            addProcessModule(proc);
        }
        catch (Exception ex) {
            Util.logMessage(1,ex.getMessage());
        }
    }

    private void setupProcessModules() {
        // sort the process modules by process id
        processModules.sort((p1, p2) -> {
            if (p1==p2) return 0;
            if (p1.getProcessId()==0) return -1;
            if (p2.getProcessId()==0) return 1;
            return (p1.getProcessId()<p2.getProcessId())?-1:1;
        });

        // The arrays are replaced, not refilled, so arrays handed out earlier by getProcessNames
        // or getProcessIds keep their old contents.
        processNames = new String[processModules.size()];
        processIds = new int[processModules.size()];
        int i=0;
        for (ProcessModule p:processModules) {
            processNames[i] = p.getProcessName();
            processIds[i] = p.getProcessId();
            i++;
        }
    }

    public ProcessModule getProcessModule(int id) {
        // process id 2 is mapped to process 20252
        if (id == 2) {
            id=DigitalLithProcess2025.PROCESS_ID;
        }

        // The substitution above runs before this search, so a request for id 2 always resolves to
        // DigitalLithProcess2025.PROCESS_ID.
        for (ProcessModule p:processModules) {
            if (p.getProcessId()==id) return p;
        }
        // No module has the id.
        return null;
    }

    public String[] getProcessNames() {
        return processNames;
    }

    public int[] getProcessIds() {
        return processIds;
    }

    /**
     * Always throws; validation relies on this to stop at the first failed check.
     */
    private void streakingModuleError(StreakingModule module,String text) throws Exception {
        throw new Exception("Error adding streaking module '"+module.getModuleName()+"': "+text);
    }

    private void processModuleError(ProcessModule module,String text) throws Exception {
        throw new Exception("Error adding process module '"+module.getProcessName()+"': "+text);
    }

    /**
     * A module must have a name and a non-empty type id list as long as its type names. Its
     * parameter names and tool tips must be non-null and of equal length. For every provided type,
     * the default array must be exactly as long as the parameter names; two names with three
     * defaults fail.
     */
    private void validateStreakingModule(StreakingModule module) throws Exception {
        if (module.getModuleName()==null) {
            // Thrown directly rather than through streakingModuleError, so the message carries no
            // module name.
            throw new Exception ("Error adding streaking module: no module name");
        }

        if (module.getProvidedTypeIds()==null || module.getProvidedTypeNames()==null || module.getProvidedTypeIds().length==0) {
            streakingModuleError(module,"no type ids defined");
        }
        if (module.getProvidedTypeIds().length != module.getProvidedTypeNames().length) {
            streakingModuleError(module,"type ids and type names differ in length");
        }

        String[] paramNames = module.getParameterNames();
        if (paramNames==null) {
            streakingModuleError(module,"parameter name list is null");
        }

        String[] toolTips = module.getToolTips();
        if (toolTips==null) {
            streakingModuleError(module,"tool tip list is null");
        }
        if (toolTips.length != paramNames.length) {
            streakingModuleError(module,"mismatch in parameters and tool tips");
        }

        int[] typeIds = module.getProvidedTypeIds();
        for (int id:typeIds) {
            double[] defaults = module.getDefaultParameterValues(id);
            if (defaults==null || defaults.length!=paramNames.length)
                streakingModuleError(module,"parameter names and parameter defaults differ in length");
        }
    }

    /**
     * Throws before any state changes on an invalid module or a duplicate module id. A module
     * sharing a type id with an existing one replaces that module together with all of its types.
     * For example, if A provides 3 and 4 and the new B provides 4 and 5, then A is removed, type 3
     * disappears, and 4 and 5 map to B.
     */
    public void addStreakingModule(StreakingModule mod) throws Exception {
        Util.logMessage(4,"Adding streaking module "+mod.getModuleName()+" with id "+mod.getModuleId());
        validateStreakingModule(mod);
        List<StreakingModule> toRemove = new ArrayList<>();
        for (StreakingModule m: streakingModules) {
            if (m.getModuleId()==mod.getModuleId()) {
                streakingModuleError(mod,"module with same id already exists ("+m.getModuleName()+")");
            }
            for (int i=0;i<m.getProvidedTypeIds().length;i++) {
                for (int j=0;j<mod.getProvidedTypeIds().length;j++) {
                    if (m.getProvidedTypeIds()[i]==mod.getProvidedTypeIds()[j]) {
                        // the new module implements at least one of the types from an existing one -> older module needs to be removed
                        toRemove.add(m);
                    }
                }
            }
        }

        // set current locale
        mod.setLocale(Util.getCurrentLocale());

        if (!toRemove.isEmpty()) {
            streakingModules.removeAll(toRemove);
            // Built as a new list instead of removing in place, so a list returned earlier by
            // getStreakingTypes keeps the old entries.
            List<StreakingType> newTypes = new ArrayList<>();
            for (StreakingType st: streakingTypes) {
                if (!toRemove.contains(st.getModule())) {
                    newTypes.add(st);
                }
            }
            streakingTypes = newTypes;
        }

        streakingModules.add(mod);
        for (int i=0; i<mod.getProvidedTypeIds().length;i++) {
            StreakingType st = new StreakingType(mod.getProvidedTypeNames()[i],mod.getProvidedTypeIds()[i],mod);
            streakingTypes.add(st);

            StreakingTypeConfig cfg = streakingConfig.get(st.getTypeId());
            // An existing config is kept, so the enabled choice for a type id survives its module
            // being replaced; a new type starts enabled with no stored defaults.
            if (cfg==null) {
                cfg = new StreakingTypeConfig(st.getTypeId(),true,null);
                streakingConfig.put(st.getTypeId(),cfg);
            }
        }
        Collections.sort(streakingTypes);
        // Nulling both caches makes the next getEnabledStreakingTypes or
        // getEnabledStreakingTypeNames call rebuild them from the new type list.
        streakingTypeIds = null;
        streakingTypeNames = null;
    }

    /**
     * Builds the enabled id and name arrays in streakingTypes order, parallel by index.
     */
    private void setupEnabledTypes() {
        List<Integer> enabled = new ArrayList<>();
        List<String> enabledNames = new ArrayList<>();
        for (StreakingType st:streakingTypes) {
            // Type id 1 is never offered, even when its config is enabled.
            if (st.getTypeId()==1) continue;
            StreakingTypeConfig cfg = streakingConfig.get(st.getTypeId());
            // Relies on a config existing for every registered type; addStreakingModule creates
            // one for each type it adds.
            if (cfg.isEnabled()) {
                enabled.add(st.getTypeId());
                enabledNames.add(st.getTypeName());
            }
        }

        streakingTypeNames = new String[enabledNames.size()];
        streakingTypeIds = new int[enabled.size()];
        for (int i=0;i<enabled.size();i++) {
            streakingTypeNames[i] = enabledNames.get(i);
            streakingTypeIds[i] = enabled.get(i);
        }
    }

    public boolean hasStreakingType(int id) {
        for (StreakingType st: streakingTypes) {
            if (st.getTypeId()==id) return true;
        }
        return false;
    }

    public int[] getEnabledStreakingTypes() {
        if (streakingTypeIds==null) {
            setupEnabledTypes();
        }
        return streakingTypeIds;
    }

    public String getStreakingTypeNameById(int id) {
        for (StreakingType st: streakingTypes) {
            if (st.getTypeId()==id) return st.getTypeName();
        }
        return null;
    }

    public String[] getEnabledStreakingTypeNames() {
        // Checks the id cache rather than the name cache; addStreakingModule and
        // setStreakingConfig clear both together.
        if (streakingTypeIds==null) {
            setupEnabledTypes();
        }
        return streakingTypeNames;
    }

    /**
     * Largest parameter count among registered modules, or 0 when none exist; modules with 3 and 5
     * parameter names give 5.
     */
    public int getMaxNumberStreakingParameters() {
        int most=0;
        for (StreakingModule m:streakingModules) {
            int l = m.getParameterNames().length;
            if (l>most) most=l;
        }
        return most;
    }

    public boolean hasStreakingModules() {
        return !streakingModules.isEmpty();
    }

    /**
     * Case-sensitive exact match; validation guarantees module names are non-null.
     */
    public StreakingModule lookupStreakingModuleByName(String name) {
        for (StreakingModule sm:streakingModules) {
            if (sm.getModuleName().equals(name)) return sm;
        }
        return null;
    }

    /**
     * Fixed id mapping: 110 becomes 0, 2 becomes 20252, and any other id is returned unchanged.
     */
    public int applyFixedAutoMigration(int processId) {
        // process 110 is mapped to process 0
        if (processId == 110) {
            return 0;
        }
        if (processId == 2) {
            return DigitalLithProcess2025.PROCESS_ID;
        }
        return processId;
    }

    /**
     * Returns the first module, in sorted id order, whose autoMigrates accepts the id, or null
     * when none does.
     */
    public ProcessModule lookupAutoMigrationProcessModule(int processId) {
        for (ProcessModule p:processModules) {
            if (p.autoMigrates(processId)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Searches only the built-in migration list, in the order setupDefaultStreakingModules filled
     * it.
     */
    public StreakingModule lookupAutoMigrationModule(int streakingType) {
        for (StreakingModule sm:autoMigrationModules) {
            if (sm.migrates(streakingType)) return sm;
        }
        return null;
    }

    /**
     * Unlike lookupAutoMigrationModule, this checks every registered module and collects the names
     * of all matches; it returns an empty list when there are none.
     */
    public List<String> lookupMigrationModules(int streakingType) {
        List<String> ret = new ArrayList<>();
        for (StreakingModule sm:streakingModules) {
            if (sm.migrates(streakingType)) ret.add(sm.getModuleName());
        }
        return ret;
    }

    /**
     * Linear search over the types. On a miss it logs, at level 2, every type-to-module pair and
     * returns null.
     */
    public StreakingModule lookupStreakingModule(int providedTypeId) {
        for (StreakingType st:streakingTypes) {
            if (st.getTypeId()==providedTypeId) {
                return (st.getModule());
            }
        }
        Util.logMessage(2,"module for streaking type "+providedTypeId+" not found: "+dumpStreakingTypes());

        return null;
    }

    /**
     * isOriginal is true when a registered module provides the requested type as is. It is false
     * when the module came from auto-migration, in which case streakingType and params may differ
     * from the request.
     */
    public record StreakingLookup(StreakingModule streakingModule,int streakingType,double[] params,boolean isOriginal) {}

    /**
     * A direct hit returns the given defaults array unchanged. Otherwise, parameters are migrated
     * only when defaults were supplied, and migrateModuleId still receives the original, possibly
     * null, defaults. Returns null when neither path finds a module.
     */
    public StreakingLookup lookupStreakingModule(int providedTypeId,double[] defaultParameters) {
        // first see if there is a module that provides this streaking type
        StreakingModule mod2 = lookupStreakingModule(providedTypeId);
        if (mod2 !=null) {
            return new StreakingLookup(mod2,providedTypeId, defaultParameters,true);
        }

        Util.logMessage(2,"Streaking module for streaking type "+providedTypeId+" not found, trying auto-migration");

        // did not find a module for the streaking type in question, see if we have one that can migrate
        mod2 = getInstance().lookupAutoMigrationModule(providedTypeId);
        if (mod2!=null) {
            double[] migrateDefaults = null;
            if (defaultParameters!=null) {
                migrateDefaults = mod2.migrateParameters(providedTypeId, defaultParameters);
            }
            int migrateProvidedId = mod2.migrateModuleId(providedTypeId,defaultParameters);

            return new StreakingLookup(mod2,migrateProvidedId,migrateDefaults,false);
        }

        return null;
    }

    /**
     * Reads one manifest attribute holding comma-separated class names. When names are found, the
     * url is appended once and every trimmed name is appended. A missing or blank attribute leaves
     * both lists unchanged.
     */
    private void handleAttribute(URL url,Attributes attributes, String attribute, List<URL> urls, List<String> moduleClasses) {
        String classesString = attributes.getValue(attribute);
        if (classesString==null || classesString.trim().isEmpty()) return;

        // could have several modules, separated by comma
        String[] classNames = classesString.split(",");
        // A value made only of commas, such as ",", splits to an empty array, so the url is not
        // recorded.
        if (classNames.length==0) return;

        urls.add(url);
        Util.logMessage(4,"reading class from url: "+url.toString());
        for (String x:classNames) {
            Util.logMessage(4,"    module name = "+x);
            moduleClasses.add(x.trim());
        }
    }

    /**
     * Produces "(typeId->moduleId)" pairs, for example "(3->10), (4->10)" for two types served by
     * module 10.
     */
    private String dumpStreakingTypes() {
        StringBuilder sb = new StringBuilder();

        String sep = "";
        for (StreakingType st:streakingTypes) {
            sb.append(sep).append("(").append(st.getTypeId()).append("->").append(st.getModule().getModuleId()).append(")");
            sep = ", ";
        }
        return sb.toString();
    }

    public void addStreakingModuleAndLog(StreakingModule module2) {
        try {
            addStreakingModule(module2);
        }
        catch (Exception ex) {
            Util.logMessage(1,ex.getMessage());
        }
    }

    /**
     * Order matters where types overlap, since a later module replaces an earlier one sharing a
     * type id. The unknown module is registered but not added to the auto-migration list. The
     * other five join that list even if their registration failed and was only logged.
     */
    public void setupDefaultStreakingModules() {
        // These are the default streaking modules that come with Digital Lith
        addStreakingModuleAndLog(new UnknownStreakingModule());
        StreakingModuleBentArea4 m = new StreakingModuleBentArea4();
        addStreakingModuleAndLog(m);
        autoMigrationModules.add(m);

        StreakingModuleLine4 m2 = new StreakingModuleLine4();
        addStreakingModuleAndLog(m2);
        autoMigrationModules.add(m2);

        StreakingModuleExtraGrain4 m3 = new StreakingModuleExtraGrain4();
        addStreakingModuleAndLog(m3);
        autoMigrationModules.add(m3);

        StreakingModuleBlotchyArea4 m4 = new StreakingModuleBlotchyArea4();
        addStreakingModuleAndLog(m4);
        autoMigrationModules.add(m4);

        StreakingModuleCloudy4 m5 = new StreakingModuleCloudy4();
        addStreakingModuleAndLog(m5);
        autoMigrationModules.add(m5);
    }

    public void setupDefaultProcessModules() {
        // All three adds share one try, so a failure skips the remaining ones without a log; if
        // the classic process fails, neither later process is added.
        try {
            addProcessModule(new DigitalLithClassicProcess());
            addProcessModule(new DigitalLithClassicTransparencyProcess());
            addProcessModule(new DigitalLithProcess2025());
        }
        catch (Exception ex) {
        }
    }

    public void getAutoMigratedProcessId(int procId) {

    }

    /**
     * Replaces the config for its type and clears the enabled-type caches, so a changed enabled
     * flag shows on the next read; null is ignored.
     */
    public void setStreakingConfig(StreakingTypeConfig config) {
        if (config!=null) {
            streakingConfig.put(config.getTypeId(),config);
            streakingTypeNames = null;
            streakingTypeIds = null;
        }
    }

    public StreakingTypeConfig getStreakingConfig(int typeId) {
        return streakingConfig.get(typeId);
    }

    /**
     * A new config starts enabled with s as its defaults, while an existing one keeps its enabled
     * flag; the caches stay valid because the flag does not change.
     */
    public void setStreakingDefault(Streaking s) {
        StreakingTypeConfig config = streakingConfig.get(s.getStreakingType());
        if (config==null) {
            config = new StreakingTypeConfig(s.getStreakingType(),true,s);
            streakingConfig.put(s.getStreakingType(),config);
        }
        else {
            config.setDefaults(s);
        }
    }

    /**
     * Stored defaults take precedence. Otherwise a new Streaking is built from the module's
     * defaults for that type, or null is returned when no module provides it.
     */
    public Streaking getStreakingDefault(int streakingType) {
        StreakingTypeConfig config = streakingConfig.get(streakingType);
        if (config!=null && config.getDefaults()!=null) {
            return config.getDefaults();
        }

        StreakingModule module = lookupStreakingModule(streakingType);
        if (module==null) return null;

        return new Streaking(streakingType,module.getDefaultParameterValues(streakingType));
    }

    /**
     * Returns the live list, so caller changes bypass validation, sorting and the id and name
     * arrays.
     */
    public List<ProcessModule> getProcessModules() {
        return processModules;
    }

    /**
     * Replaces the list without re-sorting it or rebuilding processIds and processNames;
     * setProcessIds and setProcessNames must keep those in step.
     */
    public void setProcessModules(List<ProcessModule> processModules) {
        this.processModules = processModules;
    }

    public void setProcessIds(int[] processIds) {
        this.processIds = processIds;
    }

    public void setProcessNames(String[] processNames) {
        this.processNames = processNames;
    }

    public List<StreakingModule> getStreakingModules() {
        return streakingModules;
    }

    public void setStreakingModules(List<StreakingModule> streakingModules) {
        this.streakingModules = streakingModules;
    }

    public List<StreakingType> getStreakingTypes() {
        return streakingTypes;
    }

    public void setStreakingTypes(List<StreakingType> streakingTypes) {
        this.streakingTypes = streakingTypes;
    }

    public Map<Integer, StreakingTypeConfig> getStreakingConfig() {
        return streakingConfig;
    }

    /**
     * Replaces the whole map without clearing the enabled-type caches, unlike the single-config
     * setter.
     */
    public void setStreakingConfig(Map<Integer, StreakingTypeConfig> streakingConfig) {
        this.streakingConfig = streakingConfig;
    }

    public int[] getStreakingTypeIds() {
        return streakingTypeIds;
    }

    /**
     * Passing null makes the next enabled-type read rebuild both the id and name arrays.
     */
    public void setStreakingTypeIds(int[] streakingTypeIds) {
        this.streakingTypeIds = streakingTypeIds;
    }

    public String[] getStreakingTypeNames() {
        return streakingTypeNames;
    }

    public void setStreakingTypeNames(String[] streakingTypeNames) {
        this.streakingTypeNames = streakingTypeNames;
    }

    public URLClassLoader getLoader() {
        return loader;
    }

    /**
     * The loader is only stored; nothing here reads it except getLoader.
     */
    public void setLoader(URLClassLoader loader) {
        this.loader = loader;
    }
}
