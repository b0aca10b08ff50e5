/*
 * Non-floating toolbar that tags each button with a button-type style and a segment position as
 * Swing client properties, then adds the buttons in array order. When the style is null, the
 * platform integration's style is used.
 */
package de.pelmelia.digitalLith;

import javax.swing.JButton;
import javax.swing.JToolBar;

public class ButtonBar extends JToolBar
{
	public ButtonBar(final JButton[] ele, String style)
	{
		super();
		super.setFloatable(false);
		if (style == null)
		{
			style = OSIntegration.getIntegration().getButtonBarStyle();
		}
		// A single button is marked "only". With two buttons they become "first" and "last", with
		// no "middle", and an empty array adds nothing.
		if (ele.length == 1)
		{
			ele[0].putClientProperty("JButton.buttonType", style);
			ele[0].putClientProperty( "JButton.segmentPosition", "only" );
			super.add(ele[0]);
		}
		else
		{
			for (int i = 0; i < ele.length; i++)
			{
				ele[i].putClientProperty("JButton.buttonType", style);
				if (i == 0)
				{
					ele[i].putClientProperty("JButton.segmentPosition", "first");
				}
				else if (i == ele.length - 1)
				{
					ele[i].putClientProperty("JButton.segmentPosition", "last");
				}
				else
				{
					ele[i].putClientProperty("JButton.segmentPosition", "middle");
				}
				super.add(ele[i]);
			}
		}
	}

	public ButtonBar(JButton[] ele)
	{
		this(ele, OSIntegration.getIntegration().getButtonBarStyle());
	}
}
