/*
 * Stores line segments as four parallel coordinate arrays; each add copies the old entries into
 * arrays one slot longer, so the first add works even while the arrays are still null.
 */
package sop;

public class MyLines
{
	int[] X1;
	int[] Y1;

	int[] X2;
	int[] Y2;

	int Anzahl;

	public void add(int x1, int y1, int x2, int y2)
	{
		int[] x1l = new int[Anzahl+1];
		int[] y1l = new int[Anzahl+1];

		int[] x2l = new int[Anzahl+1];
		int[] y2l = new int[Anzahl+1];

		for (int a = 0; a < Anzahl; a++)
		{
			x1l[a] = X1[a];
			y1l[a] = Y1[a];

			x2l[a] = X2[a];
			y2l[a] = Y2[a];
		}

		x1l[Anzahl] = x1;
		y1l[Anzahl] = y1;

		x2l[Anzahl] = x2;
		y2l[Anzahl] = y2;

		X1 = x1l;
		Y1 = y1l;

		X2 = x2l;
		Y2 = y2l;

		Anzahl++;
	}

	public void reset()
	{
		// The arrays are kept, but the next add copies nothing and allocates fresh one-element
		// arrays.
		Anzahl = 0;
	}
}
