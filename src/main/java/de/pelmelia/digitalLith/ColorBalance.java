/*
 * Curve editor for the five curves of a coloring definition. The constructor and setColoring()
 * build the curve list in the same order as the index constants, so each constant selects its
 * curve. They also record the definition's version, which resetSelectedCurve() uses to build a
 * default definition and restore only the curve being edited. The widget size comes from
 * preferences or from the screen height.
 */
package de.pelmelia.digitalLith;

import java.awt.Color;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class ColorBalance extends CurveControl
{
	/**
	 * Indexes into getCurves(); the order of the add calls in the constructor and setColoring()
	 * must match these values.
	 */
	public final static int SHADOW_CURVE = 0, HIGHLIGHT_CURVE = 1, SATURATION_CURVE = 2, FADING_CURVE = 3, MIDTONE_CURVE = 4;
	private int version;

	public ColorBalance(final ColoringDefinition def)
	{
		super(calcColorBalanceSize(), 20, 8);

		final ColoringDefinition colorD = def.copy();
		final List<CurveDescriptor> tmp = new ArrayList<>();
		tmp.add(colorD.getShadowCurve());
		tmp.add(colorD.getHighlightCurve());
		tmp.add(colorD.getSaturationCurve());
		tmp.add(colorD.getFadingCurve());
		tmp.add(colorD.getMidtoneCurve());
		this.version = colorD.getVersion();
		final UIDefaults defs = UIManager.getDefaults();
		final Color bg1 = (Color)defs.get("Label.background");
		final Color fg1 = (Color)defs.get("Label.foreground");
		initialize(tmp, SHADOW_CURVE, false);
	}

	public void setColoring(final ColoringDefinition newDef)
	{
		final ColoringDefinition newDef2 = newDef.copy();
		final List<CurveDescriptor> tmp = new ArrayList<>();
		tmp.add(newDef2.getShadowCurve());
		tmp.add(newDef2.getHighlightCurve());
		tmp.add(newDef2.getSaturationCurve());
		tmp.add(newDef2.getFadingCurve());
		tmp.add(newDef2.getMidtoneCurve());
		// The version is read from the passed definition, not from newDef2.
		this.version = newDef.getVersion();
		setCurves(tmp);
	}

	public void resetSelectedCurve()
	{
		final int selected = getSelectedIndex();
		final ColoringDefinition newDef = new ColoringDefinition(this.version);
		// FADING_CURVE and any index not matched above fall through to a reset of the fading
		// curve.
		switch (selected)
		{
		case SHADOW_CURVE:
			resetSelectedCurve(newDef.getShadowCurve());
			break;
		case HIGHLIGHT_CURVE:
			resetSelectedCurve(newDef.getHighlightCurve());
			break;
		case SATURATION_CURVE:
			resetSelectedCurve(newDef.getSaturationCurve());
			break;
		case MIDTONE_CURVE:
			resetSelectedCurve(newDef.getMidtoneCurve());
			break;
		case FADING_CURVE:
		default:
			resetSelectedCurve(newDef.getFadingCurve());
			break;
		}
	}

	public void selectShadowCurve()
	{
		setSelectedCurve(SHADOW_CURVE);
	}

	public void selectHighlightCurve()
	{
		setSelectedCurve(HIGHLIGHT_CURVE);
	}

	public void selectSaturationCurve()
	{
		setSelectedCurve(SATURATION_CURVE);
	}

	public void selectFadingCurve()
	{
		setSelectedCurve(FADING_CURVE);
	}

	public void selectMidtoneCurve()
	{
		setSelectedCurve(MIDTONE_CURVE);
	}

	public CurveDescriptor getShadowCurve()
	{
		return this.getCurves().get(SHADOW_CURVE);
	}

	public CurveDescriptor getHighlightCurve()
	{
		return this.getCurves().get(HIGHLIGHT_CURVE);
	}

	public CurveDescriptor getSaturationCurve()
	{
		return this.getCurves().get(SATURATION_CURVE);
	}

	public CurveDescriptor getFadingCurve()
	{
		return this.getCurves().get(FADING_CURVE);
	}

	public CurveDescriptor getMidtoneCurve()
	{
		return this.getCurves().get(MIDTONE_CURVE);
	}

	/**
	 * A nonzero preference value is used as it is. A value of 0 means automatic sizing: screen
	 * height under 700 gives 200, under 800 gives 300, otherwise 400; for example, a
	 * 768-pixel-high screen gives 300.
	 */
	public static int calcColorBalanceSize()
	{
		int size = Preferences.getPreferences().getColorBalanceSize();
		if (size == 0)
		{
			final Toolkit tk = Toolkit.getDefaultToolkit();
			final int height = tk.getScreenSize().height;
			if (height < 700)
			{
				size = 200;
			}
			else if (height < 800)
			{
				size = 300;
			}
			else
			{
				size = 400;
			}
		}
		return size;
	}
}
