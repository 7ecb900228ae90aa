/*
 * Lays out a club's page once, when the window opens, and redraws it on every repaint. The
 * constructor measures the font and appends text, line and filled-rectangle records to Texte,
 * Lines and Rects: the summary written by vereine.stat, the scorers with their goal counts, the
 * match list in wrapped columns, and a goals-per-minute bar chart. paint only replays these
 * records, so a resize never changes the layout. At the end a VereinStatFrame opens for the same
 * club.
 */
package sop;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class VereinFrame extends Frame {

  MyText Texte = new MyText();
  MyLines Lines = new MyLines();
  MyLines Rects = new MyLines();

  public VereinFrame(Verein vereine, String verein) {
    super(verein);
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent windowevent) {
          dispose();
        }
      });
    setSize(800, 800);
    setVisible(true);
    // The frame is shown first because getGraphics only gives a usable context for a displayable
    // component; the context is disposed at once and only its font metrics are kept.
    Graphics gr=getGraphics();
    FontMetrics fm=gr.getFontMetrics();
    gr.dispose();
    int h=fm.getHeight();
    int index=vereine.suche(verein);
    int y=60;
    int x=10;
    int b=fm.stringWidth(verein);
    vereine.stat(Texte,fm,index,x,y,b);
    y=y+2*h;
    Texte.add(Color.black,"Torschützen:",x,y);
    y=y+h;
    int maxlength=0;
    // Reorders the club's shared scorer array in place, so the list starts with the highest goal
    // count.
    vereine.Daten[index].sorttore();
    for(int i=0; i<vereine.Daten[index].TSchuetz; i++)
      if (fm.stringWidth(vereine.Daten[index].Tore[i].Name+"  ")>maxlength) maxlength=fm.stringWidth(vereine.Daten[index].Tore[i].Name+"  ");

    for(int i=0; i<vereine.Daten[index].TSchuetz; i++) {
      x=10;
      Texte.add(Color.black,vereine.Daten[index].Tore[i].Name,x,y);
      x=x+maxlength;
      Texte.add(Color.black,new Integer(vereine.Daten[index].Tore[i].Anzahl).toString(),x,y);
      y=y+h;
      }

    maxlength=0;
    // This first pass only measures the widest match line, so the second pass can place every
    // entry in columns of equal width.
    for(int i=0; i<vereine.Daten[index].SptAnz; i++) {
      String hi;
      // A negative Fuer marks a match without a result, shown as -:-.
      if(vereine.Daten[index].Spielt[i].Fuer>=0) hi=vereine.Daten[index].Spielt[i].Gegner+"   "+vereine.Daten[index].Spielt[i].Fuer+":"+vereine.Daten[index].Spielt[i].Gegen;
      else hi=vereine.Daten[index].Spielt[i].Gegner+"   -:-";
      if(vereine.Daten[index].Spielt[i].Heim) hi=hi+" (H)  ";
      else hi=hi+" (A)  ";
      hi=(new Integer(vereine.Daten[index].Spielt[i].Spieltag).toString())+". "+hi;
      if(fm.stringWidth(hi)>maxlength) maxlength=fm.stringWidth(hi);
      }

    x=10;
    y=y+h;
    Texte.add(Color.black,"Spiele:",x,y);
    y=y+h;
    for(int i=0; i<vereine.Daten[index].SptAnz; i++) {
      String hi;
      if(vereine.Daten[index].Spielt[i].Fuer>=0) hi=vereine.Daten[index].Spielt[i].Gegner+"   "+vereine.Daten[index].Spielt[i].Fuer+":"+vereine.Daten[index].Spielt[i].Gegen;
      else hi=vereine.Daten[index].Spielt[i].Gegner+"   -:-";
      if(vereine.Daten[index].Spielt[i].Heim) hi=hi+" (H)  ";
      else hi=hi+" (A)  ";
      hi=(new Integer(vereine.Daten[index].Spielt[i].Spieltag).toString())+". "+hi;
      Texte.add(Color.black,hi,x,y);
      x=x+maxlength;
      // Wraps when one more column would pass 800 pixels. With maxlength 200, entries land at x
      // 10, 210 and 410; x then becomes 610, and 610+200 exceeds 800, so a new row starts.
      if(x+maxlength>800) {
        x=10;
        y=y+h;
        }
      }
    y=y+h+h;
    Texte.add(Color.black,"Tore",10,y);
    y=y+h;

    // The minute axis covers at least minutes 0 to 90 and stretches for later goals. Adding one
    // turns the latest minute into a slot count: a goal in minute 93 gives 94 slots, 0 to 93.
    int minu=90;
    for(int i=0; i<vereine.Daten[index].TSchuetz; i++)
      for(int i1=0; i1<vereine.Daten[index].Tore[i].Anzahl; i1++)
        if(vereine.Daten[index].Tore[i].Minuten[i1]>minu) minu=vereine.Daten[index].Tore[i].Minuten[i1];

    minu=minu+1;

    int barh=Math.min(790-y,100);
    int lowy=y+barh;
    int tox=790;
    int yx=fm.stringWidth(" 1")+12;
    // max starts at 1 so barhw never divides by zero when the club has no goals.
    int max=1;
    Lines.add(yx,y,yx,lowy);
    Lines.add(yx,lowy,tox,lowy);

    for(int i=0; i<minu; i++)
      if(vereine.Daten[index].anzMin(i)>max) max=vereine.Daten[index].anzMin(i);
    double barw=(double)(790-yx)/(double)minu;
    double barhw=(double)barh/(double)max;

    for(int i=0; i<max+1; i++) {
      Lines.add(yx-2,lowy-(int)(i*barhw),yx,lowy-(int)(i*barhw));
      if(i>0) Texte.add(Color.black,new Integer(i).toString(),10,lowy-(int)(i*barhw)+h/2);
      }
    for(int i=0; i<minu; i++) {
      x=(int)(i*barw)+yx;
      int an=vereine.Daten[index].anzMin(i);
      Lines.add(x,lowy,x,lowy+2);
      // Rects stores fillRect arguments, so the last two values are width and height; the extra
      // pixel of width fills the gaps left by truncating barw.
      if(an>0) Rects.add(x,lowy-(int)(an*barhw),(int)barw+1,(int)(an*barhw));
      if((i>0) && (i%5==0)) Texte.add(Color.black,new Integer(i).toString(),x,lowy+h);
      }
    repaint();
    new VereinStatFrame(vereine,verein);

  }

  public void paint(Graphics g) {
    for(int i=0;i<Texte.Anzahl;i++) {
      g.setColor(Texte.Col[i]);
      g.drawString(Texte.Text[i],Texte.X[i],Texte.Y[i]);
      }
    g.setColor(Color.black);
    for(int i=0;i<Lines.Anzahl;i++) g.drawLine(Lines.X1[i],Lines.Y1[i],Lines.X2[i],Lines.Y2[i]);
    for(int i=0;i<Rects.Anzahl;i++) g.fillRect(Rects.X1[i],Rects.Y1[i],Rects.X2[i],Rects.Y2[i]);
    }

  }
