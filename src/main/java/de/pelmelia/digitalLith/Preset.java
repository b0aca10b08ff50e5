/*
 * Wraps a ParameterSet with an identity (category and name), a description and a type string that
 * says which sections of the parameters the preset applies. Presets round-trip through JSON with
 * parse and encode, and encode writes only the sections the type selects. Missing JSON fields fall
 * back to the Default category and name, an empty description, and a full preset with default
 * parameters. Presets sort by their PresetId.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.json.JsonObject;

public class Preset implements Comparable {
	/**
	 * Section letters; a type string can combine several, and the isX tests check them with
	 * contains.
	 */
	public static final String COLOR_PRESET = "C";
	public static final String DEVELOP_PRESET = "D";
	public static final String UNEVEN_DEVELOPMENT_PRESET = "U";
	public static final String FULL_PRESET = "F";
	public static final String STREAKING_ADD_PRESET = "S";
	public static final String ADJUSTMENTS_PRESET = "A";
	public static final String DEFAULT_SET_NAME = "Default";
	public static final String DEFAULT_CATEGORY = "Default";
	
	private final static String NAME_ELEMENT = "name";
	private final static String DESCRIPTION_ELEMENT = "description";
	private final static String TYPE_ELEMENT = "type";
	private final static String PARAMETERS_ELEMENT = "parameters";
	private final static String CATEGORY_ELEMENT = "category";
	
	private PresetId id;
	private String description;
	private String presetType;
	private ParameterSet parameters;
	
	public Preset() {
		this(new PresetId(DEFAULT_CATEGORY, DEFAULT_SET_NAME), "", FULL_PRESET, new ParameterSet());
	}
	
	public Preset(ParameterSet parameters) {
		this(new PresetId(DEFAULT_CATEGORY, DEFAULT_SET_NAME), "", FULL_PRESET, parameters);		
	}

	
	public Preset(PresetId id, String description, String presetType, ParameterSet parameters) {
		this.id = id;
		this.description = description;
		this.presetType = presetType;
		// Keeps its own copy, so later edits to the caller's set do not change the preset.
		this.parameters = parameters.copy();
	}	
	
	public Preset copy() {
		// The ParameterSet is copied but the PresetId object is shared, so setName or setCategory
		// on the copy also changes the original's id.
		return new Preset(id, description, presetType, parameters.copy());
	}
	
	public static Preset parse(JsonObject source) {
		// A default preset supplies the fallback description, type and parameters.
		Preset dummy = new Preset();
		
		String category = source.getStringAttribute(CATEGORY_ELEMENT, DEFAULT_CATEGORY);
		String name = source.getStringAttribute(NAME_ELEMENT, DEFAULT_SET_NAME);
		String description = source.getStringAttribute(DESCRIPTION_ELEMENT, dummy.description);
		String presetType = source.getStringAttribute(TYPE_ELEMENT, dummy.presetType);
		
		JsonObject psObj = source.getAttribute(PARAMETERS_ELEMENT);
		ParameterSet parameters = null;
		if (psObj != null)
			parameters = ParameterSet.parse(psObj);
		else 
			parameters = dummy.parameters;

		return new Preset(new PresetId(category, name), description, presetType, parameters);
	}
	
	public JsonObject encode() {
		JsonObject retn = new JsonObject();
		retn.addAttribute(CATEGORY_ELEMENT, id.getCategory());
		retn.addAttribute(NAME_ELEMENT, id.getName());
		retn.addAttribute(DESCRIPTION_ELEMENT, description);
		retn.addAttribute(TYPE_ELEMENT, presetType);
		// Passing presetType means, for example, that a color-only preset stores just the base
		// preset name and coloring.
		retn.addAttribute(PARAMETERS_ELEMENT, parameters.encode(presetType));
		return retn;	
	}
	
	public boolean hasDescription() {
		// Null, empty and whitespace-only descriptions all count as absent.
		return description != null && !description.trim().isEmpty();
	}
	
	public String getDescriptionTip() {
		// HTML with 300-pixel-wide paragraphs for a Swing tooltip; returning null leaves the
		// component without a tip.
		if (hasDescription())
			return "<html><p width=300><b>" + id.getName() + "</b></p><p width=300>" + description + "</p></html>";
		else
			return null;
	}
	
	public boolean isColor() {
		// Because of contains, a combined type such as "CD" answers true for both isColor and
		// isDevelopment.
		return presetType != null && presetType.contains(Preset.COLOR_PRESET);
	}

	public boolean isDevelopment() {
		return presetType != null && presetType.contains(Preset.DEVELOP_PRESET);
	}

	public boolean isUnevenDepelopment() {
		return presetType != null && presetType.contains(Preset.UNEVEN_DEVELOPMENT_PRESET);
	}
	

	public boolean isAdjustments() {
		return presetType != null && presetType.contains(Preset.ADJUSTMENTS_PRESET);
	}

	public boolean isFull() {
		return presetType != null && presetType.contains(Preset.FULL_PRESET);
	}

	public boolean isStreakingAdd() {
		return presetType != null && presetType.contains(Preset.STREAKING_ADD_PRESET);
	}
	
	@Override
	public String toString() {
		return "(Preset " + id.getName() + ")";
	}

	
	@Override
	public int compareTo(Object arg0) {
		// Null sorts before any preset, a receiver without id gives -1 unless both ids are null
		// (then 0), presets with an id compare by PresetId, and non-preset objects compare by
		// case-insensitive toString.
		if (arg0 == null) {
			return 1;
		} else if (arg0 instanceof Preset) {
			Preset other = (Preset) arg0;
			if (this.id == null && other.id == null)
				return 0;
			else if (id == null)
				return -1;
			else 
				return this.id.compareTo(other.id);
		} else {
			return toString().compareToIgnoreCase(arg0.toString());
		}
	}

	
	public String getName() {
		return id.getName();
	}

	public void setName(String name) {
		id.setName(name);
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getPresetType() {
		return presetType;
	}

	public void setPresetType(String presetType) {
		this.presetType = presetType;
	}

	public ParameterSet getParameters() {
		return parameters;
	}

	public void setParameters(ParameterSet parameters) {
		this.parameters = parameters;
	}
	
	public String getCategory() {
		return id.getCategory();
	}
	
	public void setCategory(String category) {
		id.setCategory(category);
	}

	public PresetId getId() {
		return id;
	}
	
	public void setId(PresetId id) {
		this.id = id;
	}
}
