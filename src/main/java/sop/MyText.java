/*
 * Holds colored text labels with their positions as parallel arrays, grown by one slot per add;
 * SpieltagFrame.paint draws entries 0 to Anzahl-1 using only the text and position fields.
 */
package sop;

import java.awt.Color;

public class MyText
{
	int[] X;
	int[] Y;

	String[] Text;

	int Anzahl;

	Color[] Col;

	public void add(Color c, String text, int x, int y)
	{
		String[] txt = new String[Anzahl+1];

		int[] xw = new int[Anzahl+1];
		int[] yw = new int[Anzahl+1];

		Color[] col = new Color[Anzahl+1];

		for (int a = 0; a < Anzahl; a++)
		{
			xw[a] = X[a];
			yw[a] = Y[a];

			txt[a] = Text[a];

			col[a] = Col[a];
		}

		txt[Anzahl] = text;

		xw[Anzahl] = x;
		yw[Anzahl] = y;

		col[Anzahl] = c;

		X = xw;
		Y = yw;

		Text = txt;

		Col = col;

		Anzahl++;
	}

	public void reset()
	{
		Anzahl = 0;
	}
}
