package de.pelmelia.options;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class can be used to parse the parameters of a program. All parameters must be single
 * words. There are two types of options, boolean options and value options.<br>
 * A boolean option can be specified in the following ways:<br>
 * myOption                  --> same as myOption=TRUE<br>
 * myOption=TRUE | myOption=YES  --> returns true<br>
 * myOption=FALSE | myOption=NO  --> returns false<br>
 * <br>
 * A String option must be specified in the following way:<br>
 * myOption=myValue          --> returns myValue<br>
 * <br>
 */
public class Options {
    /**
     * Holds definition defaults and parsed values; a boolean stored with a null value means false.
     */
    private Map<String, String> options;
    private Set<String> valueOptions;
    private Set<String> booleanOptions;
    private Set<String> mandatoryOptions;
    private List<String> unknownOptions;
    private final String helpOption;
    private final boolean collectUnknownOptions;

    /**
     * Create an instance of class Options. The definition string specifies all possible options
     * and must be constructed according to the following syntax:<p>
     * <pre>{@code
     * definition string := options_def{:options_def}
     * option_def        := name=type[=value]
     * type              := v|vm|b}
     * </pre>
     * Legal types are v (value option), vm (mandatory value option) and b (boolean option).
     * <p>
     * Example for options definition string: "verbose=b:count=v"<br>
     * Example: options "verbose=TRUE count=5" are legal, option "other=TRUE" will trigger
     * an OptionException in this example.
     * <p>
     * With the string "verbose=b:count=v:other=b=TRUE" the option other can be omitted,
     * but always returns True. This syntax allows the assignment of default option values.
     * <p>
     * Options of type vm are mandatory. When an options of this type is not present during
     * parsing an OptionException is thrown.
     *
     * @param definition    the definition string which specifies all possible options
     * @param helpOptionName name of the boolean option that disables the check for mandatory options
     * @throws OptionException if the definition string contains a syntax error
     */
    public Options (String definition, String helpOptionName) throws OptionException {
        this(definition, helpOptionName, false);
    }

    /**
     * Constructor with the possibility to collect unknown options in an list
     * @see #Options(String, String)
     *
     * @param definition the definition string which specifies all possible options
     * @param helpOptionName name of the boolean option that disables the check for mandatory options
     * @param collectUnknownOptions set to true to collect unknown options in a list instead
     *                              of triggering an exception
     * @throws OptionException if the definition string contains a syntax error
     */
    public Options (String definition, String helpOptionName, boolean collectUnknownOptions) throws OptionException {
        helpOption = helpOptionName;
        this.collectUnknownOptions = collectUnknownOptions;
        if (definition != null) {
            options = new HashMap<> ();
            valueOptions = new HashSet<> ();
            booleanOptions = new HashSet<> ();
            mandatoryOptions = new HashSet<> ();
            unknownOptions = new ArrayList<> ();
            // String.split drops trailing empty strings, so "a=v=" yields two parts and no
            // default, while "a=v=x=y" yields four and is rejected.
            String[] defs = definition.split (":");
            String[] parts;
            for (String def : defs) {
                parts = def.split ("=");
                if (parts.length != 2 && parts.length != 3) {
                    throw new OptionException ("illegal option definition: " + def);
                }
                // Only a value/boolean clash is rejected. The same name repeated as the same kind
                // is accepted, a later default overwrites an earlier one, and "vm" after "v" makes
                // the option mandatory.
                switch (parts[1]) {
                    case "v":
                        if (booleanOptions.contains (parts[0])) {
                            throw new OptionException ("double definition of option " + def);
                        }
                        valueOptions.add (parts[0]);
                        if (parts.length == 3) {
                            options.put (parts[0], parts[2]);
                        }
                        break;
                    case "vm": // mandatory value option
                        if (booleanOptions.contains (parts[0])) {
                            throw new OptionException ("double definition of option " + def);
                        }
                        valueOptions.add (parts[0]);
                        // A default given here satisfies the mandatory check in parse, because
                        // that check tests key presence, not the value.
                        mandatoryOptions.add(parts[0]);
                        if (parts.length == 3) {
                            options.put (parts[0], parts[2]);
                        }
                        break;
                    case "b":
                        if (valueOptions.contains (parts[0])) {
                            throw new OptionException ("double definition of option " + def);
                        }
                        booleanOptions.add (parts[0]);
                        // Only a default of true is stored; any other third part is ignored and
                        // leaves the option false.
                        if (parts.length == 3 && parts[2].equalsIgnoreCase ("true")) {
                            options.put (parts[0], parts[2]);
                        }
                        break;
                    default:
                        throw new OptionException ("illegal option definition: " + def);
                }
            }
        }
    }

    /**
     * Parse the string vector options and store the values in the Options object.
     *
     * A boolean option can be specified in the following ways:<br>
     * myOption                  --> same as myOption=TRUE<br>
     * myOption=TRUE | myOption=YES  --> returns true<br>
     * myOption=FALSE | myOption=NO  --> returns false<br>
     * <br>
     * A String option must be specified in the following way:<br>
     * myOption=myValue          --> returns myValue<br>
     * <br>
     *
     * @param opts vector with all options
     * @throws OptionException if the options vector contains and unknown option or if the value assigned to a option
     *                         is not syntactically correct
     */
    public void parse (String[] opts) throws OptionException {
        String[] parts;
        for (String opt : opts) {
            // For example, "verbose=" splits to one part and sets a boolean TRUE, while "count="
            // fails for a value option. "count=a=b" has three parts and also fails, so values
            // cannot contain '='.
            parts = opt.split ("=");
            if (booleanOptions.contains (parts[0])) {
                if (parts.length == 1) {
                    options.put (parts[0], "TRUE");
                }
                else if (parts.length == 2) {
                    if (parts[1].equalsIgnoreCase ("YES") || parts[1].equalsIgnoreCase ("TRUE")) {
                        options.put (parts[0], parts[1]);
                    }
                    else if (parts[1].equalsIgnoreCase ("NO") || parts[1].equalsIgnoreCase ("FALSE")) {
                        // Store null rather than removing the key. getBooleanOption reads null as
                        // false, and this overrides a true default from the definition.
                        options.put (parts[0], null);
                    }
                    else {
                        throw new OptionException ("illegal value for option " + parts[0]);
                    }
                }
                else {
                    throw new OptionException ("illegal option specified: " + opt);
                }
            }
            else if (valueOptions.contains (parts[0])) {
                if (parts.length == 2) {
                    options.put (parts[0], parts[1]);
                }
                else {
                    throw new OptionException ("illegal option specified: " + opt);
                }
            }
            else if (collectUnknownOptions) {
                // The argument is kept whole. The list is never cleared, so repeated parse calls
                // append to it.
                unknownOptions.add(opt);
            }
            else {
                throw new OptionException ("unknown option: " + parts[0]);
            }
        }
        // A set help option skips the mandatory check. A help name that is not defined as a
        // boolean option never skips it.
        if (! getBooleanOption(helpOption)) {
            // all mandatory value options must be there!
            Set<String> missing = new HashSet<> ();
            for (String mandatoryOption : mandatoryOptions) {
                if (! options.containsKey(mandatoryOption)) {
                    missing.add(mandatoryOption);
                }
            }
            if (! missing.isEmpty()) {
                String sep2 = "";
                StringBuilder sb = new StringBuilder ("Missing the following mandatory options: ");
                // HashSet gives no fixed order, so the names in the message may appear in any
                // order.
                for (String s : missing) {
                    sb.append(sep2).append(s);
                    sep2 = ", ";
                }
                throw new OptionException (sb.toString());
            }
        }
    }

    /**
     * @param option name of the boolean option
     * @return true if the boolean option is true
     */
    public boolean getBooleanOption (String option) {
        // Returns false for names not defined as boolean, even if the map holds a value for that
        // name.
        return booleanOptions.contains (option) && options.get (option) != null;
    }

    /**
     * @param option  name of the value option
     * @return the value of the value option or null if it has not been defined
     */
    public String getValueOption (String option) {
        if (valueOptions.contains (option)) {
            return options.get (option);
        }
        else {
            return null;
        }
    }

    /**
     * Returns the internal list itself; it stays empty unless unknown options are being collected.
     */
    public List<String> getUnknownOptions() {
        return unknownOptions;
    }
}
