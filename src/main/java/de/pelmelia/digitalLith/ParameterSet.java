/*
 * Holds one complete set of development parameters: a development time, four component settings
 * objects and the name of the preset it was based on. copy, mergeWith and the JSON pair
 * encode/parse all work section by section. A preset type string chooses the sections: "F" means
 * all of them, otherwise each letter present (D, C, U, A) selects one part, and "S" handles
 * streaking. A new set starts with default components, time 100 and base preset N/A.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.json.JsonObject;

public class ParameterSet {
	/**
	 * Marker base preset meaning the set is not tied to a named preset.
	 */
	public static final String NOT_APPLICABLE = "N/A";
	
	private String basePreset; 
	private UnevenDevelopment unevenDevelopment;
	private ColoringDefinition coloring;
	private ProcessSettings processSettings;
	private ImageAdjustments adjustments;
	
	/**
	 * Default both for a new set and for parse when the JSON has no development time.
	 */
	private int developmentTime = 100;

	
	
	public static final String UNEVEN_DEVELOPMENT_ELEMENT = "unevenDevelopmentSettings";
	public static final String DEVELOPMENT_TIME_ELEMENT = "developmentTime";
	public static final String COLORING_ELEMENT = "coloringSettings";
	public static final String PROCESS_SETTINGS_ELEMENT = "processSettings";
	public static final String ADJUSTMENTS_ELEMENT = "adjustments";
	public static final String BASE_PRESET_ELEMENT = "basePreset";
	
	
	public ParameterSet() {		
		unevenDevelopment = new UnevenDevelopment();
		coloring = new ColoringDefinition();
		processSettings = new ProcessSettings();
		adjustments = new ImageAdjustments();
		basePreset = NOT_APPLICABLE;
	}

	public ParameterSet copy()  {
		ParameterSet copy = new ParameterSet();
		copy.developmentTime = developmentTime;
		// Components are duplicated through their own copy methods; the preset name is an
		// immutable String and can be shared.
		copy.unevenDevelopment = unevenDevelopment.copy();
		copy.coloring = coloring.copy();
		copy.processSettings = processSettings.copy();
		copy.adjustments = adjustments.copy();
		copy.basePreset = basePreset; 
		return copy;
	}

	public static ParameterSet parse(JsonObject source) {
		ParameterSet retn = new ParameterSet();
		// parse reads every section, whatever preset type the JSON was written with.
		JsonObject psObj = source.getAttribute(PROCESS_SETTINGS_ELEMENT);
		retn.developmentTime = source.getIntAttribute(DEVELOPMENT_TIME_ELEMENT, retn.developmentTime);
		retn.processSettings = ProcessSettings.parse(psObj);
		retn.unevenDevelopment = UnevenDevelopment.parse(source.getAttribute(UNEVEN_DEVELOPMENT_ELEMENT));
		retn.coloring = ColoringDefinition.parse(source.getAttribute(COLORING_ELEMENT));
		retn.adjustments = ImageAdjustments.parse(source.getAttribute(ADJUSTMENTS_ELEMENT));
		retn.basePreset = source.getStringAttribute(BASE_PRESET_ELEMENT, NOT_APPLICABLE);
 		return retn;
	}
	
	public JsonObject encode(String types) {
		JsonObject retn = new JsonObject();
		// basePreset is always written and the other sections depend on types; for example "DC"
		// writes process settings, development time and coloring but no adjustments.
		retn.addAttribute(BASE_PRESET_ELEMENT, basePreset);
		if (types.equals(Preset.FULL_PRESET) || types.contains(Preset.DEVELOP_PRESET)) {
			retn.addAttribute(PROCESS_SETTINGS_ELEMENT, processSettings.encode());
			retn.addAttribute(DEVELOPMENT_TIME_ELEMENT, developmentTime);
		}
		if (types.equals(Preset.FULL_PRESET) || types.contains(Preset.COLOR_PRESET))
			retn.addAttribute(COLORING_ELEMENT, coloring.encode());
		// Uneven development is written only if it is in use, even for a full preset.
		if ((types.equals(Preset.FULL_PRESET) || types.contains(Preset.UNEVEN_DEVELOPMENT_PRESET) 
				|| types.contains(Preset.STREAKING_ADD_PRESET))
				&& unevenDevelopment.isUsed())
			retn.addAttribute(UNEVEN_DEVELOPMENT_ELEMENT, unevenDevelopment.encode());
		
		if (types.equals(Preset.FULL_PRESET) || types.contains(Preset.ADJUSTMENTS_PRESET))
			retn.addAttribute(ADJUSTMENTS_ELEMENT, adjustments.encode());
		return retn;
	}
	
	public void cleanupForPreset() {
		unevenDevelopment.cleanupForPreset();
	}
	
	/**
	 * Overloads rather than overrides Object.equals, so collections and Objects.equals do not call
	 * it; the base preset is not compared.
	 */
	public boolean equals(ParameterSet other) {
		return other.developmentTime == developmentTime
			&& other.unevenDevelopment.equals(unevenDevelopment)
			&& other.coloring.equals(coloring)
			&& other.processSettings.equals(processSettings)
			&& other.adjustments.equals(adjustments);
	}
	
	public ParameterSet mergeWith(ParameterSet other, String type) {
		// Starts from a copy of this set so unselected sections keep their values. For example,
		// type "CD" takes development time, process settings and coloring from other, and keeps
		// this set's uneven development and adjustments.
		ParameterSet retn = copy();
		
		if (type.equals(Preset.FULL_PRESET) || type.contains(Preset.DEVELOP_PRESET)) {
			retn.developmentTime = other.developmentTime;
			retn.processSettings = other.processSettings.copy();
		}
		if (type.equals(Preset.FULL_PRESET) || type.contains(Preset.COLOR_PRESET)) {
			retn.coloring = other.coloring.copy();
		}
		if (type.equals(Preset.FULL_PRESET) || type.contains(Preset.UNEVEN_DEVELOPMENT_PRESET)) {
			retn.unevenDevelopment = other.unevenDevelopment.copy();
		}
		if (type.equals(Preset.FULL_PRESET) || type.contains(Preset.ADJUSTMENTS_PRESET)) {
			retn.adjustments = other.adjustments.copy();
		}
		// Exactly "S" merges only the streaking part into the existing uneven development instead
		// of replacing it; "S" contains none of the other letters, so nothing else changes.
		if (type.equals(Preset.STREAKING_ADD_PRESET)) {
			retn.unevenDevelopment.mergeStreaking(other.unevenDevelopment);
		}
		// The base preset always follows other, whichever sections were merged.
		retn.setBasePreset(other.getBasePreset());
		return retn;
	}
	
	public UnevenDevelopment getUnevenDevelopment() {
		return unevenDevelopment;
	}
	public void setUnevenDevelopment(UnevenDevelopment unevenDevelopment) {
		this.unevenDevelopment = unevenDevelopment;
	}
	public ColoringDefinition getColoring() {
		return coloring;
	}
	public void setColoring(ColoringDefinition coloring) {
		this.coloring = coloring;
	}
	public ProcessSettings getProcessSettings() {
		return processSettings;
	}
	public void setProcessSettings(ProcessSettings processSettings) {
		this.processSettings = processSettings;
	}
	public ImageAdjustments getAdjustments() {
		return adjustments;
	}
	public void setAdjustments(ImageAdjustments adjustments) {
		this.adjustments = adjustments;
	}
	public int getDevelopmentTime() {
		return developmentTime;
	}
	public void setDevelopmentTime(int developmentTime) {
		this.developmentTime = developmentTime;
	}
	public String getBasePreset() {
		return basePreset;
	}
	public void setBasePreset(String basePreset) {
		this.basePreset = basePreset;
	}
}
