/*
 * Picks a Roboto Condensed face from FontCache that matches the given typeface's style (bold, bold
 * italic or italic), and uses Regular for a null typeface or any other style.
 */
package com.renretia.apps.footballplus.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class RobotoCreator {

	public RobotoCreator()
	{}
	
	public Typeface createFont(Context ctx, Typeface tf)
	{
		try
		{
			Typeface newTf = null;
			
			if (tf != null)
			{
				if (tf.getStyle() ==  Typeface.BOLD)
				{
					newTf = FontCache.get(ctx, "RobotoCondensed-Bold.ttf");
				}
				else if(tf.getStyle() ==  Typeface.BOLD_ITALIC)
				{
					newTf = FontCache.get(ctx, "RobotoCondensed-BoldItalic.ttf");
				}	
				
				if(tf.getStyle() ==  Typeface.ITALIC)
				{
					newTf = FontCache.get(ctx, "RobotoCondensed-Italic.ttf");
				}	
			}
			
			if (newTf == null)
			{
				newTf = FontCache.get(ctx, "RobotoCondensed-Regular.ttf");
			}
			
			return newTf;
		}
		catch(Exception ex)
		{
			// Any exception gives null, so the caller gets no typeface at all rather than tf.
			return null;
		}
	}

}
