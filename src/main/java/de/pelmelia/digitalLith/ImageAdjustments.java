package de.pelmelia.digitalLith;

import de.pelmelia.json.JsonObject;

/**
 * This contains settings for preparing an image
 */
public class ImageAdjustments {
    /**
     * Useful constants for transparency option
     */
    public static final int IGNORE_TRANSPARENCY=0;
        
    /**
     * Useful constants for transparency option
     */
    public static final int PRESERVE_TRANSPARENCY=1;
    
    /**
     * Useful constants for transparency option
     */
    public static final int DEVELOP_TRANSPARENCY=2;
    
    /**
     * These defaults serve the no-argument constructor and are passed as fallbacks in parse.
     * transparencyMode must be one of the three constants above; only parse enforces that.
     */
    private boolean useImageBorder = false;
    private boolean borderInPercentage = true;
    
    private double imageBorder = 0;
    private boolean scaleImage = false;
    private int scaleLongSide = 0;
    private double imageBorderTone = 100.0;
    private boolean exposeBorder = true;
    private int imageBlur = 0;
    private boolean applyImageBlur = true;
    private boolean showImageBlurInUI = false;
    private boolean showImageBlurWhileDevRunning = false;
    private boolean computeBorderOnLongSide = false;
    private int transparencyMode = IGNORE_TRANSPARENCY;
    private boolean exposeTransparency = false;
    
    /**
     * JSON attribute names shared by parse and encode. Renaming one stops parse from finding
     * settings stored under the old name.
     */
    private final static String USE_IMAGE_BORDER_ELEMENT = "useImageBorder";
    private final static String BORDER_IN_PERCENTAGE_ELEMENT = "borderInPercentage";
    private final static String IMAGE_BORDER_ELEMENT = "imageBorder";
    private final static String SCALE_IMAGE_ELEMENT = "scaleImage";
    private final static String SCALE_LONG_SIDE_ELEMENT = "scaleLongSide";
    private final static String IMAGE_BORDER_TONE_ELEMENT = "imageBorderTone";
    private final static String EXPOSE_BORDER_ELEMENT = "exposeBorder";
    private final static String APPLY_IMAGE_BLUR_ELEMENT = "applyImageBlur";
    /**
     * The stored key differs from the field name, and existing data is read under this key.
     */
    private final static String IMAGE_BLUR_ELEMENT = "timeGradient";
    private final static String SHOW_IMAGE_BLUR_ELEMENT = "showImageBlurInUI";
    private final static String SHOW_IMAGE_BLUR_WHILE_DEV_RUNNING_ELEMENT = "showImageBlurWhileDevRunning";
    private final static String BORDER_LONG_SIDE_ELEMENT = "borderOnLongSide";
    private final static String TRANSPARENCY_MODE_ELEMENT="transparencyMode";
    private final static String EXPOSE_TRANSPARENCY_ELEMENT="exposeTransparency";
    
    /**
     * Create new instance with default settings
     */
    public ImageAdjustments() {
        
    }
    
    /**
     * Create a new instance with the given border settings
     * @param useImageBorder whether to use an image border
     * @param imageBorder the border size in percentage by the definition of how much percentage of the short side to be the offset to the edge
     */
    public ImageAdjustments(boolean useImageBorder, double imageBorder) {
        // Percent border on the short side, no scaling and a white, exposed border. Blur is
        // applied with radius 0, hidden in the UI but shown while developing, and transparency is
        // ignored. showImageBlurWhileDevRunning is true here but false in the no-argument
        // constructor.
        this(useImageBorder, false, true, imageBorder, false, 0, 100.0, true, true, 0, false, true, IGNORE_TRANSPARENCY, false);
    }
    
    /**
     * Create a new instance 
     * @param useImageBorder whether to use an image border
     * @param computeBorderOnLongSide compute the proximity to the edge not on the short side but on the long side, for
     * non-square images; has no influcence on square images. Does not have any influence 
     * when borderInPercentage is false
     * @param borderInPercentage clarifies whether the imageBorder is in percentage or 
     * in absolute pixels
     * @param imageBorder the border size, either in pixels or as a percentage value
     * @param scaleImage whether to scale the image to a new size 
     * @param scaleLongSide the new size of the long side of the image
     * @param imageBorderTone the color of the border [0-100] 0=black, 100=white
     * @param exposeBorder whether to expose the border or not
     * @param applyImageBlur whether to apply the image blur
     * @param imageBlur the size of the gradient
     * @param showImageBlurInUI if false always hide image blur in UI
     * @param showImageBlurWhileDevRunning show the image blur on the image that is developed
     * @param transparencyMode whether to pass through the transparency, develop it or ignore it
     * @param exposeTransparency whether to expose the border with white, if transparencyMode is DEVELOP_TRANSPARENCY
     */
    public ImageAdjustments(boolean useImageBorder, boolean computeBorderOnLongSide, boolean borderInPercentage, double imageBorder, boolean scaleImage, int scaleLongSide, double imageBorderTone, boolean exposeBorder, boolean applyImageBlur,int imageBlur, boolean showImageBlurInUI, boolean showImageBlurWhileDevRunning, int transparencyMode, boolean exposeTransparency) {
        // Values are stored as given except imageBorderTone. transparencyMode is not range-checked
        // here.
        this.imageBorder = imageBorder;
        this.borderInPercentage = borderInPercentage;
        this.useImageBorder = useImageBorder;
        this.computeBorderOnLongSide = computeBorderOnLongSide;
        this.scaleImage = scaleImage;
        this.scaleLongSide = scaleLongSide;
        this.exposeBorder = exposeBorder;
        this.applyImageBlur = applyImageBlur;
        this.imageBlur = imageBlur;
        this.showImageBlurInUI = showImageBlurInUI;
        this.showImageBlurWhileDevRunning = showImageBlurWhileDevRunning;
        this.transparencyMode = transparencyMode;
        this.exposeTransparency = exposeTransparency;
        
        // Tone is clamped to 0..100: −5 becomes 0 and 120 becomes 100.
        if(imageBorderTone < 0)
            this.imageBorderTone = 0;
        else if(imageBorderTone > 100)
            this.imageBorderTone = 100;
        else
            this.imageBorderTone = imageBorderTone;
    }

    /**
     * Creates a copy of this ImageAdjustments
     * @return a copy
     */
    public ImageAdjustments copy() {
        // Every field is a primitive, so the copy shares nothing with this instance. Going through
        // the full constructor reapplies the tone clamp.
        return new ImageAdjustments(this.useImageBorder, this.computeBorderOnLongSide, this.borderInPercentage, this.imageBorder, this.scaleImage, scaleLongSide, imageBorderTone, exposeBorder, this.applyImageBlur, imageBlur, showImageBlurInUI, showImageBlurWhileDevRunning,this.transparencyMode, exposeTransparency);
    }

    /**
     * Parses the object
     * @param root the root object
     * @return the image adjustments instance
     */
    public static ImageAdjustments parse(JsonObject root) {
        // A null root yields the same defaults as the no-argument constructor.
        if(root == null)
            return new ImageAdjustments();
        
        ImageAdjustments result = new ImageAdjustments();
        // Each read passes the field's default as its fallback. Only transparencyMode is
        // range-checked afterwards; the tone is taken as stored.
        result.useImageBorder = root.getBooleanAttribute(USE_IMAGE_BORDER_ELEMENT, result.useImageBorder);
        result.computeBorderOnLongSide = root.getBooleanAttribute(BORDER_LONG_SIDE_ELEMENT, result.computeBorderOnLongSide);
        result.imageBorder = root.getDoubleAttribute(IMAGE_BORDER_ELEMENT, result.imageBorder);
        result.borderInPercentage = root.getBooleanAttribute(BORDER_IN_PERCENTAGE_ELEMENT, result.borderInPercentage);
        result.scaleImage = root.getBooleanAttribute(SCALE_IMAGE_ELEMENT, result.scaleImage);
        result.scaleLongSide = root.getIntAttribute(SCALE_LONG_SIDE_ELEMENT, result.scaleLongSide);
        result.imageBorderTone = root.getDoubleAttribute(IMAGE_BORDER_TONE_ELEMENT, result.imageBorderTone);
        result.exposeBorder = root.getBooleanAttribute(EXPOSE_BORDER_ELEMENT, result.exposeBorder);
        result.applyImageBlur = root.getBooleanAttribute(APPLY_IMAGE_BLUR_ELEMENT, result.applyImageBlur);
        result.imageBlur = root.getIntAttribute(IMAGE_BLUR_ELEMENT, result.imageBlur);
        result.showImageBlurInUI = root.getBooleanAttribute(SHOW_IMAGE_BLUR_ELEMENT, result.showImageBlurInUI);
        result.showImageBlurWhileDevRunning = root.getBooleanAttribute(SHOW_IMAGE_BLUR_WHILE_DEV_RUNNING_ELEMENT, result.showImageBlurWhileDevRunning);
        result.transparencyMode = root.getIntAttribute(TRANSPARENCY_MODE_ELEMENT, result.transparencyMode);
        result.exposeTransparency = root.getBooleanAttribute(EXPOSE_TRANSPARENCY_ELEMENT, result.exposeTransparency);
        
        // Any other mode, such as 3 or −1, becomes IGNORE_TRANSPARENCY.
        if(result.transparencyMode < IGNORE_TRANSPARENCY || result.transparencyMode > DEVELOP_TRANSPARENCY )
            result.transparencyMode = IGNORE_TRANSPARENCY;
        
        return result;
    }

    /**
     * Encodes the adjustment.
     * @return the json representation for this object
     */
    public JsonObject encode() {
        // Writes every field under the keys parse reads.
        JsonObject root = new JsonObject();
        root.addAttribute(USE_IMAGE_BORDER_ELEMENT, this.useImageBorder);
        root.addAttribute(BORDER_IN_PERCENTAGE_ELEMENT, this.borderInPercentage);
        root.addAttribute(BORDER_LONG_SIDE_ELEMENT, this.computeBorderOnLongSide);
        root.addAttribute(IMAGE_BORDER_ELEMENT, this.imageBorder);
        root.addAttribute(SCALE_IMAGE_ELEMENT, this.scaleImage);
        root.addAttribute(SCALE_LONG_SIDE_ELEMENT, this.scaleLongSide);
        root.addAttribute(IMAGE_BORDER_TONE_ELEMENT, this.imageBorderTone);
        root.addAttribute(EXPOSE_BORDER_ELEMENT, this.exposeBorder);
        root.addAttribute(APPLY_IMAGE_BLUR_ELEMENT, this.applyImageBlur);
        root.addAttribute(IMAGE_BLUR_ELEMENT, this.imageBlur);
        root.addAttribute(SHOW_IMAGE_BLUR_ELEMENT, this.showImageBlurInUI);
        root.addAttribute(SHOW_IMAGE_BLUR_WHILE_DEV_RUNNING_ELEMENT, this.showImageBlurWhileDevRunning);
        root.addAttribute(TRANSPARENCY_MODE_ELEMENT, this.transparencyMode);
        root.addAttribute(EXPOSE_TRANSPARENCY_ELEMENT, this.exposeTransparency);
        
        return root;
    }

    /**
     * Returns whether the given instance is equal to this instance.
     * @param ia the other instance
     * @return whether both are equal
     */
    public boolean equals(ImageAdjustments ia) {
        // This overload takes ImageAdjustments, so a call through an Object reference reaches
        // Object.equals instead. ia must not be null, and doubles are compared with ==.
        // computeBorderOnLongSide is compared only when borderInPercentage is true, which is
        // checked earlier in the chain.
        return ia.scaleImage == this.scaleImage &&
                ia.scaleLongSide == this.scaleLongSide &&
                ia.borderInPercentage == this.borderInPercentage &&
                ia.imageBorder == this.imageBorder &&
                ia.useImageBorder == this.useImageBorder &&
                ia.imageBorderTone == this.imageBorderTone &&
                ia.exposeBorder == this.exposeBorder &&
                ia.imageBlur == this.imageBlur &&
                (!this.borderInPercentage || ia.computeBorderOnLongSide == this.computeBorderOnLongSide) &&
                ia.applyImageBlur == this.applyImageBlur &&
                ia.showImageBlurInUI == this.showImageBlurInUI &&
                ia.showImageBlurWhileDevRunning == this.showImageBlurWhileDevRunning &&
                ia.transparencyMode == this.transparencyMode &&
                ia.exposeTransparency == this.exposeTransparency;
    }
    
    /**
     * Returns whether the given instance is equal to this instance but only takes size related settings into account.
     * @param ia the other instance
     * @return whether both are equal
     */
    public boolean equalsSizeOnly(ImageAdjustments ia) {
        // Compares only border and scaling settings plus the border tone; blur, border exposure
        // and transparency are ignored. The same null and computeBorderOnLongSide rules as in
        // equals apply.
        return ia.scaleImage == this.scaleImage &&
                ia.scaleLongSide == this.scaleLongSide &&
                ia.imageBorderTone == this.imageBorderTone &&
                ia.imageBorder == this.imageBorder &&
                ia.useImageBorder == this.useImageBorder &&
                ia.borderInPercentage == this.borderInPercentage &&
                (!this.borderInPercentage || ia.computeBorderOnLongSide == this.computeBorderOnLongSide);
    }
    
    /**
     * Returns whether this instance wants to use an image border
     * @return whether to use an image border
     */
    public boolean useImageBorder() {
        return this.useImageBorder;
    }
    
    /**
     * Whether the border is specified in percentage of the short side (or long side in the case of computeBorderOnLongSide = true) or as
     * an absolute number in pixeles.
     * @return whether the border is measured in percentage
     */
    public boolean isBorderInPercentage() {
        return this.borderInPercentage;
    }
    
    /**
     * Returns the size of the border.
     * @return the size of the border
     */
    public double getImageBorder() {
        return this.imageBorder;
    }
    
    /**
     * Should the image be scaled?
     * @return scale the image
     */
    public boolean scaleImage() {
        return this.scaleImage;
    }
    
    /**
     * Should the image be scaled?
     * @param scaleImage scale the image
     */
    public void setScaleImage(boolean scaleImage) {
        this.scaleImage = scaleImage;
    }
    
    /**
     * Returns where to scale the long side to 
     * @return the pixel length to scale the long side of the image to
     */
    public int getScaleLongSide() {
        return this.scaleLongSide;
    }
    
    /**
     * Returns the border tone
     * @return the border tone
     */
    public double getImageBorderTone() {
        return this.imageBorderTone;
    }
    
    /**
     * Whether to expose the border
     * @return whether to expose the border before development
     */
    public boolean exposeBorder() {
        return this.exposeBorder;
    }
    
    /**
     * Returns the image blur radius
     * @return the image blur radius
     */
    public int getImageBlur() {
       return this.imageBlur;
    }
    
    /**
     * Whether to show blur options in the UI
     * @return true if image blur should be visible in the UI
     */
    public boolean showImageBlurInUI() {
        return this.showImageBlurInUI;
    }
    
    /**
     * Whether to show image blur in the image currently being developed
     * @return true if image blur should be applied while development is running
     */
    public boolean showImageBlurWhileDevRunning() {
        return this.showImageBlurWhileDevRunning;
    }
    
    /**
     * If true then we will compute the border's distance to the edge over the long side, otherwise over the short side
     * Does not have any influence when borderInPercentage is false or on square images
     * @return whether the border should be computed over the long side
     */
    public boolean computeBorderOnLongSide() {
        return this.computeBorderOnLongSide;
    }
    
    /**
     * Returns the transparency mode that states how to deal with transparency in the source image
     * @return the transparency mode
     */
    public int getTransparencyMode() {
        return transparencyMode;
    }

    /**
     * Whether to expose the border if transparencyMode is DEVELOP_TRANSPARENCY
     * @return whether to expose the border
     */
    public boolean exposeTransparency() {
        return exposeTransparency;
    }
    
    public boolean getApplyImageBlur() {
        return applyImageBlur;
    }
}
