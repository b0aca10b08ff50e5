/*
 * Holds a window position, the window size and the widths of the left and right panels, and
 * converts them to and from a JSON object keyed by the six name constants. The value -1 marks a
 * field as unset: the default constructor leaves every field at -1, parse uses -1 for each missing
 * key, and useLayout reports whether all six values can be applied.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.json.JsonObject;

/**
 * Class to store size and position of application windows
 *
 */
public class ScreenLayout {
    /**
     * parse and encode both use these keys, so renaming one makes layouts saved earlier read back
     * as unset.
     */
    public static final String WINDOW_POS_X = "windowPosX";
    public static final String WINDOW_POS_Y = "windowPosY";
    public static final String WINDOW_WIDTH = "windowWidth";
    public static final String WINDOW_HEIGHT = "windowHeight";
    public static final String LEFT_PANEL_WIDTH = "leftPanelWidth";
    public static final String RIGHT_PANEL_WIDTH = "rightPanelWidth";

    /**
     * -1 means unset; encode writes -1 as it is.
     */
    private int windowWidth = -1;
    private int windowHeight = -1;
    private int leftPanelWidth = -1;
    private int rightPanelWidth = -1;
    private int windowPosX = -1;
    private int windowPosY = -1;

    /**
     * Leaves every field at -1, so useLayout returns false.
     */
    public ScreenLayout(){
        // do nothing
    }

    public ScreenLayout(int windowPosX, int windowPosY, int windowWidth, int windowHeight, int leftPanelWidth, int rightPanelWidth){
        this.windowPosX = windowPosX;
        this.windowPosY = windowPosY;
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
        this.leftPanelWidth = leftPanelWidth;
        this.rightPanelWidth = rightPanelWidth;
    }

    /**
     * Null input gives an all-unset layout instead of failing. Keys are read one by one, so a
     * partial object sets only the values it has.
     */
    public static ScreenLayout parse(JsonObject layoutJson){
        if(layoutJson == null){
            return new ScreenLayout();
        }

        int windowPosX = layoutJson.getIntAttribute(WINDOW_POS_X, -1);
        int windowPosY = layoutJson.getIntAttribute(WINDOW_POS_Y, -1);
        int windowWidth = layoutJson.getIntAttribute(WINDOW_WIDTH, -1);
        int windowHeight = layoutJson.getIntAttribute(WINDOW_HEIGHT, -1);
        int leftPanelWidth = layoutJson.getIntAttribute(LEFT_PANEL_WIDTH, -1);
        int rightPanelWidth = layoutJson.getIntAttribute(RIGHT_PANEL_WIDTH, -1);

        return new ScreenLayout(windowPosX, windowPosY, windowWidth, windowHeight, leftPanelWidth, rightPanelWidth);
    }

    /**
     * All six values are always written, including -1 for unset fields.
     */
    public JsonObject encode(){
        JsonObject layout = new JsonObject();
        layout.addAttribute(WINDOW_POS_X, windowPosX);
        layout.addAttribute(WINDOW_POS_Y, windowPosY);
        layout.addAttribute(WINDOW_WIDTH, windowWidth);
        layout.addAttribute(WINDOW_HEIGHT, windowHeight);
        layout.addAttribute(LEFT_PANEL_WIDTH, leftPanelWidth);
        layout.addAttribute(RIGHT_PANEL_WIDTH, rightPanelWidth);
        return layout;
    }

    /**
     * Positions may be 0 but sizes must be above 0. Example: position (0,0) with sizes 800, 600,
     * 200 and 250 gives true; a single -1 width gives false.
     */
    public boolean useLayout(){
        return windowPosX >= 0 && windowPosY >= 0 && windowWidth > 0 &&
                windowHeight > 0 && leftPanelWidth > 0 && rightPanelWidth > 0;
    }

    public int getWindowWidth() {
        return windowWidth;
    }

    public void setWindowWidth(int windowWidth) {
        this.windowWidth = windowWidth;
    }

    public int getWindowHeight() {
        return windowHeight;
    }

    public void setWindowHeight(int windowHeight) {
        this.windowHeight = windowHeight;
    }

    public int getLeftPanelWidth() {
        return leftPanelWidth;
    }

    public void setLeftPanelWidth(int leftPanelWidth) {
        this.leftPanelWidth = leftPanelWidth;
    }

    public int getRightPanelWidth() {
        return rightPanelWidth;
    }

    public void setRightPanelWidth(int rightPanelWidth) {
        this.rightPanelWidth = rightPanelWidth;
    }

    public int getWindowPosX() {
        return windowPosX;
    }

    public void setWindowPosX(int windowPosX) {
        this.windowPosX = windowPosX;
    }

    public int getWindowPosY() {
        return windowPosY;
    }

    public void setWindowPosY(int windowPosY) {
        this.windowPosY = windowPosY;
    }
}
