/*
 * Draws a club's league position over 34 matchdays as an orange area on a grid of 18 places by 34
 * matchdays. The constructor computes the grid lines, the axis labels and the polygon once. paint
 * draws the labels, fills the polygon and then draws the grid in XOR mode on top of it.
 */
package sop;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class VereinStatFrame extends Frame {
    
    
    MyText Texte = new MyText();
    MyLines Lines = new MyLines();
    Polygon pg = new Polygon();
    
    public VereinStatFrame(Verein vs, String n) {
        super(n+" Statistik");
        setSize(600,600);
        setVisible(true);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent windowevent) {
                dispose();
            }
        });
        int index=vs.suche(n);
        Graphics gr=getGraphics();
        // The width of "18", the widest place label, sets the left margin.
        int yo=gr.getFontMetrics().stringWidth("18");
        int u=gr.getFontMetrics().getHeight();
        Lines.add(10+yo,590-u,10+yo,60);
        Lines.add(10+yo,590-u,590,590-u);
        int li=8+yo;
        int re=590;
        for(int i=0; i<18; i++) {
            // Place labels rise from 18, at 530/19 or about 27 pixels above the axis, to 1 at
            // about 502 pixels.
            double l=530*((i+1)/19.0);
            String plas=(new Integer(18-i)).toString();
            int hi=590-u-(int)l;
            
            Lines.add(li,hi,re,hi);
            int a=8+yo-gr.getFontMetrics().stringWidth(plas);
            int b=hi+u/2;
            Texte.add(Color.black,plas,a,b);
            li=8+yo;
        }
        int ob=60;
        for(int i=0; i<34; i++) {
            double l=(580-yo)*((i+1)/35.0);
            String plas=(new Integer(i+1)).toString();
            int un=592-u;
            int hi=10+yo+(int)l;
            Lines.add(hi,ob,hi,un);
            int a=hi-gr.getFontMetrics().stringWidth(plas)/2;
            Texte.add(Color.black,plas,a,590);
            
        }
        gr.dispose();
        double l=(580-yo)*((1)/35.0);
        pg.addPoint(10+yo+(int)l,590-u);
        int hi=0;
        for(int i=0; i<34; i++) {
            // Expects a match entry for each matchday from 1 to 34. Place p is plotted
            // 530*(19-p)/19 pixels above the axis, so first place sits highest and lines up with
            // its label.
            int spi=vs.Daten[index].getSptIndex(i+1);
            int lpp=590-u-(int)(530*((19-vs.Daten[index].Spielt[spi].Platz)/19.0));
            double hk=(580-yo)*((i+1)/35.0);
            hi=10+yo+(int)hk;
            pg.addPoint(hi,lpp);
        }
        // The polygon starts on the axis at matchday 1 and drops back to the axis under the last
        // point, which closes the area for fillPolygon.
        pg.addPoint(hi,590-u);
        repaint();
    }
    
    public void paint(Graphics g) {
        for(int i=0;i<Texte.Anzahl;i++) {
            g.setColor(Texte.Col[i]);
            g.drawString(Texte.Text[i],Texte.X[i],Texte.Y[i]);
        }
        g.setColor(Color.orange);
        g.fillPolygon(pg);
        g.setColor(Color.black);
        g.setXORMode(Color.white);
        for(int i=0;i<Lines.Anzahl;i++) g.drawLine(Lines.X1[i],Lines.Y1[i],Lines.X2[i],Lines.Y2[i]);
        
    }
    
}
