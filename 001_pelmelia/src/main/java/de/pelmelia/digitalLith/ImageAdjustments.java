package de.pelmelia.digitalLith;

import de.pelmelia.json.JsonObject;

/**
 * Adjustments of the image, independent on the development.<br>
 * <br>
 * Formatting, scaling, border of the image itself.<br>
 * 
 */
public class ImageAdjustments {
	/**
	 * Valid transparency modes are 0 to 2. Adding a mode requires widening the range check in
	 * parse, or it will be reset on load.
	 */
	public static final int IGNORE_TRANSPARENCY = 0;
	public static final int PRESERVE_TRANSPARENCY = 1;
	public static final int DEVELOP_TRANSPARENCY = 2;

	/**
	 * These initializers are the defaults for the no-argument constructor and for every key
	 * missing in parse.
	 */
	private boolean useImageBorder = false;
	private boolean borderInPercentage = true;
	private double imageBorder = 0;
	private boolean identifyBorder = false;

	private boolean scaleImage = false;
	private int scaleLongSide = 0;

	private boolean exposeBorder = true;

	private int imageBlur = 0;
	private boolean applyImageBlur = true;
	private boolean showImageBlurInUI = false;
	private boolean showImageBlurWhileDevRunning = false;

	private boolean computeBorderOnLongSide = false;

	private int transparencyMode = IGNORE_TRANSPARENCY;
	private boolean exposeTransparency = false;

	private static final String USE_IMAGE_BORDER_ELEMENT = "useImageBorder";
	private static final String IDENTIFY_BORDER_ELEMENT = "identifyBorder";
	private static final String BORDER_IN_PERCENTAGE_ELEMENT = "borderInPercentage";
	private static final String IMAGE_BORDER_ELEMENT = "imageBorder";

	private static final String SCALE_IMAGE_ELEMENT = "scaleImage";
	private static final String SCALE_LONG_SIDE_ELEMENT = "scaleLongSide";

	private static final String EXPOSE_BORDER_ELEMENT = "exposeBorder";

	private static final String APPLY_IMAGE_BLUR_ELEMENT = "applyImageBlur";
	/**
	 * The JSON key for the blur differs from the field name. Renaming it means objects encoded
	 * earlier lose their blur on parse and fall back to 0.
	 */
	private static final String IMAGE_BLUR_ELEMENT = "timeGradient";
	private static final String SHOW_IMAGE_BLUR_ELEMENT = "showImageBlurInUI";
	private static final String SHOW_IMAGE_BLUR_WHILE_DEV_RUNNING_ELEMENT = "showImageBlurWhileDevRunning";

	private static final String BORDER_LONG_SIDE_ELEMENT = "borderOnLongSide";
	private static final String TRANSPARENCY_MODE_ELEMENT = "transparencyMode";
	private static final String EXPOSE_TRANSPARENCY_ELEMENT = "exposeTransparency";

	public ImageAdjustments() {

	}

	/**
	 * Fills the adjustment values to default except the border ones.<br>
	 * 
	 * @param useBorder
	 *            <code>true</code> to use the image border, <code>false</code> to ignore it.
	 * @param border
	 *            The size of the border to be applied.
	 */
	public ImageAdjustments(boolean useBorder, double border) {
		// Defaults match the field initializers except showImageBlurWhileDevRunning, which is true
		// here but false in the no-argument constructor.
		this(useBorder, false, true, false, border, false, 0, true, true, 0, false, true, IGNORE_TRANSPARENCY, false);
	}

	/**
	 * Creates the image adjustments with all values given.
	 * 
	 * @param useImageBorder
	 *            <code>true</code> to use the image border, <code>false</code> to ignore it.
	 * @param computeBorderOnLongSide
	 *            <code>true</code> to compute the pixel value of the border against the length of the image long side, <code>false</code> to compute it against
	 *            the short side.
	 * @param borderInPercentage
	 *            <code>true</code> if the border is given in percentage, <code>false</code> if it is given in pixel.
	 * @param identifyBorder
	 *            Whether the border is identified.
	 * @param imageBorder
	 *            The size of the image border.<br>
	 *            Specified in percentage or in pixel, depending on <code>borderInPercentage</code>.
	 * @param scaleImage
	 *            Should the image be scaled.
	 * @param scaleLongSide
	 *            The length of the longest side, after the scaling.<br>
	 *            Ignored if <code>scaleImage</code> is set to <code>false</code>.
	 * @param exposeBorder
	 *            <code>true</code> to expose the image border too.
	 * @param applyImageBlur
	 *            Whether the image blur is applied.
	 * @param imageBlur
	 *            The image blur.
	 * @param showImageBlurInUI
	 *            Whether the image blur is shown in the UI.
	 * @param showImageBlurWhileDevRunning
	 *            Whether the image blur is shown while the development is running.
	 * @param transparencyMode
	 *            how to treat transparent images
	 * @param exposeTransparency
	 *            expose transparency areas
	 */
	public ImageAdjustments(boolean useImageBorder, boolean computeBorderOnLongSide, boolean borderInPercentage, boolean identifyBorder, double imageBorder,
			boolean scaleImage, int scaleLongSide, boolean exposeBorder, boolean applyImageBlur, int imageBlur, boolean showImageBlurInUI,
			boolean showImageBlurWhileDevRunning, int transparencyMode, boolean exposeTransparency) {
		this.imageBorder = imageBorder;
		this.identifyBorder = identifyBorder;
		this.borderInPercentage = borderInPercentage;
		this.useImageBorder = useImageBorder;
		this.computeBorderOnLongSide=computeBorderOnLongSide;

		this.scaleImage = scaleImage;
		this.scaleLongSide = scaleLongSide;

		this.exposeBorder = exposeBorder;

		this.applyImageBlur = applyImageBlur;
		this.imageBlur = imageBlur;
		this.showImageBlurInUI = showImageBlurInUI;
		this.showImageBlurWhileDevRunning = showImageBlurWhileDevRunning;

		this.transparencyMode = transparencyMode;
		this.exposeTransparency = exposeTransparency;
	}

	/**
	 * 
	 * @return copy of this ImageAdjustments.
	 */
	public ImageAdjustments copy() {
		// All fields are primitives, so the copy shares no state with this instance.
		return new ImageAdjustments(useImageBorder, computeBorderOnLongSide, borderInPercentage, identifyBorder, imageBorder, scaleImage, scaleLongSide, exposeBorder,
				applyImageBlur, imageBlur, showImageBlurInUI, showImageBlurWhileDevRunning, transparencyMode, this.exposeTransparency);
	}

	/**
	 * A null object yields all defaults. Each missing key keeps the field's initializer value, so
	 * changing those initializers changes how older or partial JSON is read.
	 */
	public static ImageAdjustments parse(JsonObject object) {
		if (object == null) {
			return new ImageAdjustments();
		}
		ImageAdjustments p=new ImageAdjustments();
		
		p.useImageBorder = object.getBooleanAttribute(USE_IMAGE_BORDER_ELEMENT, p.useImageBorder);
		p.identifyBorder = object.getBooleanAttribute(IDENTIFY_BORDER_ELEMENT, p.identifyBorder);
		p.computeBorderOnLongSide = object.getBooleanAttribute(BORDER_LONG_SIDE_ELEMENT, p.computeBorderOnLongSide);
		p.imageBorder = object.getDoubleAttribute(IMAGE_BORDER_ELEMENT, p.imageBorder);
		p.borderInPercentage = object.getBooleanAttribute(BORDER_IN_PERCENTAGE_ELEMENT, p.borderInPercentage);
		p.scaleImage = object.getBooleanAttribute(SCALE_IMAGE_ELEMENT, p.scaleImage);
		p.scaleLongSide = object.getIntAttribute(SCALE_LONG_SIDE_ELEMENT, p.scaleLongSide);
		p.exposeBorder = object.getBooleanAttribute(EXPOSE_BORDER_ELEMENT, p.exposeBorder);
		p.applyImageBlur = object.getBooleanAttribute(APPLY_IMAGE_BLUR_ELEMENT, p.applyImageBlur);
		p.imageBlur = object.getIntAttribute(IMAGE_BLUR_ELEMENT, p.imageBlur);
		p.showImageBlurInUI = object.getBooleanAttribute(SHOW_IMAGE_BLUR_ELEMENT, p.showImageBlurInUI);
		p.showImageBlurWhileDevRunning = object.getBooleanAttribute(SHOW_IMAGE_BLUR_WHILE_DEV_RUNNING_ELEMENT, p.showImageBlurWhileDevRunning);
		// Any int is accepted here; the range check below resets values outside 0 to 2 to
		// IGNORE_TRANSPARENCY.
		p.transparencyMode = object.getIntAttribute(TRANSPARENCY_MODE_ELEMENT, p.transparencyMode);
		p.exposeTransparency = object.getBooleanAttribute(EXPOSE_TRANSPARENCY_ELEMENT, p.exposeTransparency);

		// check the transparency mode
		if (p.transparencyMode < 0 || p.transparencyMode > 2)
			p.transparencyMode = IGNORE_TRANSPARENCY;

		return p;
	}

	/**
	 * Writes every field under the same keys that parse reads, so encode followed by parse keeps
	 * all values.
	 */
	public JsonObject encode() {
		JsonObject object = new JsonObject();
		object.addAttribute(USE_IMAGE_BORDER_ELEMENT, useImageBorder);
		object.addAttribute(BORDER_IN_PERCENTAGE_ELEMENT, borderInPercentage);
		object.addAttribute(BORDER_LONG_SIDE_ELEMENT, computeBorderOnLongSide);
		object.addAttribute(IMAGE_BORDER_ELEMENT, imageBorder);
		object.addAttribute(SCALE_IMAGE_ELEMENT, scaleImage);
		object.addAttribute(SCALE_LONG_SIDE_ELEMENT, scaleLongSide);
		object.addAttribute(EXPOSE_BORDER_ELEMENT, exposeBorder);
		object.addAttribute(IDENTIFY_BORDER_ELEMENT, identifyBorder);
		object.addAttribute(APPLY_IMAGE_BLUR_ELEMENT, applyImageBlur);
		object.addAttribute(IMAGE_BLUR_ELEMENT, imageBlur);
		object.addAttribute(SHOW_IMAGE_BLUR_ELEMENT, showImageBlurInUI);
		object.addAttribute(SHOW_IMAGE_BLUR_WHILE_DEV_RUNNING_ELEMENT, showImageBlurWhileDevRunning);
		object.addAttribute(TRANSPARENCY_MODE_ELEMENT, transparencyMode);
		object.addAttribute(EXPOSE_TRANSPARENCY_ELEMENT, exposeTransparency);

		return object;
	}

	/**
	 * This overloads rather than overrides Object.equals, so collections and hashCode never use
	 * it. A null argument throws NullPointerException. The long-side flag counts only for
	 * percentage borders, since a pixel border does not depend on which side it is measured
	 * against. exposeBorder is not compared.
	 */
	public boolean equals(ImageAdjustments settings) {
		return settings.scaleImage == scaleImage && settings.scaleLongSide == scaleLongSide && settings.borderInPercentage == borderInPercentage
				&& settings.imageBorder == imageBorder && settings.useImageBorder == useImageBorder && settings.identifyBorder == identifyBorder
				&& settings.imageBlur == imageBlur && (!this.borderInPercentage || settings.computeBorderOnLongSide == computeBorderOnLongSide)
				&& settings.applyImageBlur == applyImageBlur && settings.showImageBlurInUI == showImageBlurInUI && settings.showImageBlurWhileDevRunning == showImageBlurWhileDevRunning
				&& settings.transparencyMode == transparencyMode && settings.exposeTransparency == exposeTransparency;
	}

	/**
	 * Compares only the fields that decide the output size: scaling, border size, unit and the
	 * long-side flag. Blur, transparency, exposure and border identification are ignored.
	 */
	public boolean equalsSizeOnly(ImageAdjustments settings) {
		return settings.scaleImage == scaleImage && settings.scaleLongSide == scaleLongSide && settings.imageBorder == imageBorder && settings.useImageBorder == useImageBorder
				&& settings.borderInPercentage == borderInPercentage && (!this.borderInPercentage || settings.computeBorderOnLongSide == computeBorderOnLongSide);
	}
	
	public boolean useImageBorder() {
		return useImageBorder;
	}

	public boolean isBorderInPercentage() {
		return borderInPercentage;
	}

	public double getImageBorder() {
		return imageBorder;
	}

	public boolean scaleImage() {
		return scaleImage;
	}

	/**
	 * This is the only setter; every other field changes only through construction or parse.
	 */
	public void setScaleImage(boolean scaleImage){
		this.scaleImage=scaleImage;
	}
	
	public int getScaleLongSide() {
		return scaleLongSide;
	}

	public boolean exposeBorder() {
		return exposeBorder;
	}

	public boolean identifyBorder() {
		return identifyBorder;
	}

	public int getImageBlur() {
		return imageBlur;
	}

	public boolean showImageBlurInUI() {
		return showImageBlurInUI;
	}

	public boolean showImageBlurWhileDevRunning() {
		return showImageBlurWhileDevRunning;
	}

	public boolean computeBorderOnLongSide() {
		return computeBorderOnLongSide;
	}

	public int getTransparencyMode() {
		return transparencyMode;
	}

	public boolean exposeTransparency() {
		return exposeTransparency;
	}

	public boolean getApplyImageBlur() {
		return applyImageBlur;
	}

}
