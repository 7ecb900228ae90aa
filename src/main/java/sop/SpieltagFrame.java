/*
 * Opens an 800 by 800 window for one matchday and lays out all text once in the constructor: a
 * heading, one line per home fixture with its score, then one v.stat call per club after
 * v.sortplatz(st). Positions are measured with the window's font metrics and stored in a MyText,
 * which paint redraws on every repaint.
 */
package sop;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class SpieltagFrame extends Frame implements ActionListener
{
	boolean isOpen = true;

	MyText Texte = new MyText();

	public void paint(Graphics g)
	{
		for (int a = 0; a < Texte.Anzahl; a++)
			g.drawString(Texte.Text[a], Texte.X[a], Texte.Y[a]);
	}

	public SpieltagFrame(Verein v, int st)
	{
		super("Spieltag " + st);

		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				dispose();
				isOpen = false;
			}
		});

		int width = 800;
		int height = 800;

		this.setSize(width, height);
		// The frame is made visible before getGraphics, which returns null for a component that is
		// not yet displayable.
		this.setVisible(true);

		int maxw = 0;
		Graphics gr = this.getGraphics();
		FontMetrics fm = gr.getFontMetrics();
		int dist = fm.getHeight();
		int x = 10;
		int y = 60;

		Texte.add(Color.black, "Spieltag " + st, x, y);
		y += dist;

		// maxw is the widest "name - " prefix, used to right-align home names: with maxw 120, a
		// 90-pixel prefix starts at x = 10 + 30.
		for (int a = 0; a < v.Anzahl; a++)
			if (fm.stringWidth(v.Name[a] + " - ") > maxw)
				maxw = fm.stringWidth(v.Name[a] + " - ");
		for (int a = 0; a < v.Anzahl; a++)
		{
			x = 10;
			int s = v.Daten[a].getSptIndex(st);
			// Only home entries are listed, and an index of -1 is skipped.
			if ((s != -1) && (v.Daten[a].Spielt[s].Heim))
			{
				x += (maxw - fm
						.stringWidth(v.Name[a] + " - "));
				Texte.add(Color.black, v.Name[a] + " - ", x, y);
				x += fm
						.stringWidth(v.Name[a] + " - ");
				Texte.add(Color.black, v.Daten[a].Spielt[s].Gegner, x, y);
				x += (maxw + 30);
				// A goal count of -1 is shown as -:- instead of a score.
				if (v.Daten[a].Spielt[s].Fuer == -1)
					Texte.add(Color.black, "-:-", x, y);
				else
					Texte.add(Color.black, v.Daten[a].Spielt[s].Fuer + ":"
							+ v.Daten[a].Spielt[s].Gegen, x, y);
				y += dist;
			}
		}

		v.sortplatz(st);
		for (int a = 0; a < v.Anzahl; a++)
		{
			x = 10;
			y += dist;

			v.stat(Texte, fm, a, x, y, maxw,
					st);
		}
		gr.dispose();

		this.repaint();
	}

	public void actionPerformed(ActionEvent a)
	{
		if ("Stop".equals(a.getActionCommand()))
			System.exit(0);
	}

	public void close()
	{
		if (isOpen)
			this.dispose();
	}
}
