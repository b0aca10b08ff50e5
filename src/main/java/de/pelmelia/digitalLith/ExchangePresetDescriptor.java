/*
 * Holds the descriptive metadata of an exchanged preset and converts it to and from a JsonObject.
 * parse reads each key with a fallback value and builds the descriptor through the constructor.
 * encode writes the same keys back, trimming each string field. Both directions use the shared key
 * constants, so the JSON format stays the same on read and write.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.json.JsonObject;

public class ExchangePresetDescriptor {
	/**
	 * Attribute keys shared by parse and encode. Renaming one changes both the format that is read
	 * and the format that is written.
	 */
	private static final String NAME = "name";
	private static final String ID = "id";
	private static final String DESCRIPTION = "description";
	private static final String SUMMARY = "summary";
	private static final String AUTHOR = "author";
	private static final String EMAIL = "email";
	private static final String HAS_PREVIEW = "hasPreview";
	private static final String CATEGORY = "category";

	private String category;
	private String id;
	private String name;
	private String author;
	private String email;
	private String summary;
	private String description;
	private boolean hasPreview;

	public ExchangePresetDescriptor(String id, String category, String name, String author, String email, String summary, String description, boolean hasPreview) {
		super();
		this.id = id;
		this.category = category;
		this.name = name;
		this.author = author;
		this.email = email;
		this.summary = summary;
		this.description = description;
		this.hasPreview = hasPreview;
	}

	/**
	 * Every key has a fallback, for example "p0000" for a missing id and false for a missing
	 * hasPreview flag. Values are taken as read, without trimming.
	 */
	public static ExchangePresetDescriptor parse(JsonObject desc) {
		String category = desc.getStringAttribute(CATEGORY, "Default");
		String name = desc.getStringAttribute(NAME, "Untitled");
		String id = desc.getStringAttribute(ID, "p0000");
		String description = desc.getStringAttribute(DESCRIPTION, "No description");
		String summary = desc.getStringAttribute(SUMMARY, "No summary");
		String author = desc.getStringAttribute(AUTHOR, "Unknown");
		String email = desc.getStringAttribute(EMAIL, "unknown");
		boolean hasPreview = desc.getBooleanAttribute(HAS_PREVIEW, false);

		return new ExchangePresetDescriptor(id, category, name, author, email, summary, description, hasPreview);
	}

	/**
	 * Calls trim on every string field, so a field set to null through the constructor or a setter
	 * throws NullPointerException here. The surrounding whitespace is dropped only in the output,
	 * and the field itself keeps it.
	 */
	public JsonObject encode() {
		JsonObject result = new JsonObject();
		result.addAttribute(ID, id.trim());
		result.addAttribute(CATEGORY, category.trim());
		result.addAttribute(NAME, name.trim());
		result.addAttribute(AUTHOR, author.trim());
		result.addAttribute(EMAIL, email.trim());
		result.addAttribute(SUMMARY, summary.trim());
		result.addAttribute(DESCRIPTION, description.trim());
		result.addAttribute(HAS_PREVIEW, hasPreview);
		return result;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the same field as isHasPreview.
	 */
	public boolean hasPreview() {
		return hasPreview;
	}

	public void setHasPreview(boolean hasPreview) {
		this.hasPreview = hasPreview;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean isHasPreview() {
		return hasPreview;
	}

}
