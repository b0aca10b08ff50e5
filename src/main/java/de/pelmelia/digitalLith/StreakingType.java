/*
 * Pairs a streaking type id and display name with its module and defines their sort order. The
 * same object or an equal id compares as equal, id 0 sorts before every other type, and the rest
 * sort by name, with the id breaking ties.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.sdk.StreakingModule;

public class StreakingType
    implements Comparable<StreakingType>
{
    private int typeId;
    private String typeName;
    private StreakingModule module;

    public StreakingType(String typeName, int typeId, StreakingModule module)
    {
        this.typeName = typeName;
        this.typeId = typeId;
        this.module = module;
    }

    /**
     * Examples: id 0 named "Z" against id 5 named "A" gives -1; ids 3 and 7 both named "A" give
     * -1; equal ids give 0 even with different names; a null argument gives 1.
     */
    @Override
    public int compareTo(StreakingType other)
    {
        if (this == other)
        {
            return 0;
        }
        if (other == null)
        {
            return 1;
        }
        if (typeId == other.typeId)
        {
            return 0;
        }
        if (typeId == 0)
        {
            return -1;
        }
        if (other.typeId == 0)
        {
            return 1;
        }
        int cmp = typeName.compareTo(other.typeName);
        if (cmp == 0)
        {
            if (typeId < other.typeId)
            {
                return -1;
            }
            else
            {
                return 1;
            }
        }
        else
        {
            return cmp;
        }
    }

    public int getTypeId()
    {
        return typeId;
    }

    public void setTypeId(int typeId)
    {
        this.typeId = typeId;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }

    public StreakingModule getModule()
    {
        return module;
    }

    public void setModule(StreakingModule module)
    {
        this.module = module;
    }
}
