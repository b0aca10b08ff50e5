/*
 * Holds per-type settings (type id, enabled flag and optional default Streaking) and converts them
 * to and from a JSON object with the attributes type, enabled and defaults.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.json.JsonObject;

public class StreakingTypeConfig
{
    private int typeId;
    private boolean enabled;
    private Streaking defaults;

    private static final String TYPE_ELEMENT = "type";
    private static final String ENABLED_ELEMENT = "enabled";
    private static final String DEFAULTS_ELEMENT = "defaults";

    /**
     * New configs start enabled with no defaults.
     */
    public StreakingTypeConfig(int typeId)
    {
        this(typeId, true, null);
    }


    public StreakingTypeConfig(int typeId, boolean enabled, Streaking defaults)
    {
        this.typeId = typeId;
        this.enabled = enabled;
        this.defaults = defaults;
    }

    /**
     * Returns null when the type attribute is missing or ExtensionManager does not know the type,
     * so such entries are dropped. A missing enabled attribute means true, and defaults are parsed
     * only when present.
     */
    public static StreakingTypeConfig parse(JsonObject object)
    {
        // type id
        if (!object.hasAttribute(TYPE_ELEMENT))
        {
            return null;
        }
        int typeId = object.getIntAttribute(TYPE_ELEMENT, 0);
        ExtensionManager em = ExtensionManager.getInstance();
        if (!em.hasStreakingType(typeId))
        {
            // unknown streaking type
            return null;
        }
        boolean enabled = object.getBooleanAttribute(ENABLED_ELEMENT, true);
        Streaking s = null;
        JsonObject sAttr = object.getAttribute(DEFAULTS_ELEMENT);
        if (sAttr != null)
        {
            s = Streaking.parse(sAttr);
        }
        return new StreakingTypeConfig(typeId, enabled, s);
    }

    /**
     * Omits defaults when there are none; parse then leaves them null again.
     */
    public JsonObject encode()
    {
        JsonObject obj = new JsonObject();
        obj.addAttribute(TYPE_ELEMENT, this.typeId);
        obj.addAttribute(ENABLED_ELEMENT, this.enabled);
        if (this.defaults != null)
        {
            obj.addAttribute(DEFAULTS_ELEMENT, this.defaults.encode());
        }
        return obj;
    }

    public int getTypeId()
    {
        return typeId;
    }

    public void setTypeId(int typeId)
    {
        this.typeId = typeId;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public Streaking getDefaults()
    {
        return defaults;
    }

    public void setDefaults(Streaking defaults)
    {
        this.defaults = defaults;
    }
}
