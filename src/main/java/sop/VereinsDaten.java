/*
 * Holds one club's season record: table place, home and away totals, a scorer array with each
 * scorer's goal minutes, and a match array. The add methods grow an array by one slot per call,
 * keeping each array exactly as long as its counter, and dataIn rebuilds the same shape. dataOut
 * and dataIn share a text format with one value per line, and the order must stay identical in
 * both. Display code calls sorttore and anzMin to rank scorers and to count goals per minute.
 */
package sop;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

public final class VereinsDaten {


    public int Platz;

    public int HeimTore,HeimGegen,HeimSpiele,HeimGew,HeimUn,HeimVer;
    public int AuswTore,AuswGegen,AuswSpiele,AuswGew,AuswUn,AuswVer;

    public int TSchuetz;
    public Tore[] Tore;

    public int SptAnz;
    public Spielt[] Spielt;

    /**
     * Checks every scorer, so with duplicate names the last index wins; -1 means no scorer
     * matched.
     */
    public int suche(String s) {
        int pos=-1;
        for(int i=0; i<TSchuetz; i++)
            if (Tore[i].Name.equals(s)) pos=i;
        return pos;
        }

    /**
     * The new array is filled with fresh objects before the old references are copied over, so
     * only the last slot holds a new Tore; the method returns that slot's index.
     */
    public int add(String s) {
        Tore[] h=new Tore[TSchuetz+1];
        for(int i=0; i<TSchuetz+1; i++) h[i]=new Tore();
        for(int i=0; i<TSchuetz; i++) h[i]=Tore[i];
        Tore=h;
        Tore[TSchuetz].Name=s;
        TSchuetz++;
        return TSchuetz-1;
        }

    /**
     * Besides the match data, copies the club's home and away totals as they stand at this call,
     * so each match keeps a snapshot of them.
     */
    public void addspt(String g, int f, int g1, boolean b, int s) {
        Spielt[] h=new Spielt[SptAnz+1];
        for(int i=0; i<SptAnz+1; i++) h[i]=new Spielt();
        for(int i=0; i<SptAnz; i++) h[i]=Spielt[i];
        Spielt=h;
        Spielt[SptAnz].Gegner=g;
        Spielt[SptAnz].Fuer=f;
        Spielt[SptAnz].Gegen=g1;
        Spielt[SptAnz].Heim=b;
        Spielt[SptAnz].Spieltag=s;
        Spielt[SptAnz].HeimTore=HeimTore; Spielt[SptAnz].HeimGegen=HeimGegen; Spielt[SptAnz].HeimSpiele=HeimSpiele; Spielt[SptAnz].HeimGew=HeimGew; Spielt[SptAnz].HeimUn=HeimUn; Spielt[SptAnz].HeimVer=HeimVer;
        Spielt[SptAnz].AuswTore=AuswTore; Spielt[SptAnz].AuswGegen=AuswGegen; Spielt[SptAnz].AuswSpiele=AuswSpiele; Spielt[SptAnz].AuswGew=AuswGew; Spielt[SptAnz].AuswUn=AuswUn; Spielt[SptAnz].AuswVer=AuswVer;
        SptAnz++;
        }

    public void addmin(int pos, int min) {
        // Appends one minute by copying into an array one entry larger, which relies on Minuten
        // holding exactly Anzahl entries. For example, [12, 67] with 80 added becomes [12, 67, 80]
        // and Anzahl becomes 3.
        int a[]=new int[Tore[pos].Anzahl+1];
        for(int i=0; i<Tore[pos].Anzahl; i++) a[i]=Tore[pos].Minuten[i];
        Tore[pos].Minuten=a;
        Tore[pos].Minuten[Tore[pos].Anzahl]=min;
        Tore[pos].Anzahl++;
        }

    public void sorttore() {
        for(int i=0; i<TSchuetz-1; i++) {
            for(int i1=i+1; i1<TSchuetz; i1++) {
                // Exchange sort, descending by goal count. Equal counts can change order: scorers
                // A, B, C with counts 1, 1, 2 end as C, B, A.
                if (Tore[i].Anzahl < Tore[i1].Anzahl) {
                    Tore a=Tore[i];
                    Tore[i]=Tore[i1];
                    Tore[i1]=a;
                    }
                }
            }
        }

    public int getSptIndex(int i) {
        int z=0;
        while((z<SptAnz)&&(Spielt[z].Spieltag!=i)) z++;
        if(z==SptAnz) z=-1;
        return z;
        }


    public String toString() {
        // Sorts the scorers as a side effect before listing them.
        sorttore();
        String hi="  "+Platz+". Platz\n";
        hi=hi+"  "+HeimTore+" Tore zuhause geschossen\n";
        hi=hi+"  "+HeimGegen+" Tore zuhause kassiert\n";
        hi=hi+"  "+HeimSpiele+" Heimspiele\n";
        hi=hi+"  "+HeimGew+" Spiele zuhause gewonnen\n";
        hi=hi+"  "+HeimUn+" Spiele zuhause unentschieden\n";
        hi=hi+"  "+HeimVer+" Spiele zuhause verloren\n";
        hi=hi+"  "+AuswTore+" Tore auswärts geschossen\n";
        hi=hi+"  "+AuswGegen+" Tore auswärts kassiert\n";
        hi=hi+"  "+AuswSpiele+" Auswärtsspiele\n";
        hi=hi+"  "+AuswGew+" Spiele auswärts gewonnen\n";
        hi=hi+"  "+AuswUn+" Spiele auswärts unentschieden\n";
        hi=hi+"  "+AuswVer+" Spiele auswärts verloren\n";
        for(int i=0; i<TSchuetz; i++) hi=hi+Tore[i].toString();
        for(int i=0; i<SptAnz; i++) hi=hi+Spielt[i].toString();
        return hi;
        }

    public void dataOut(PrintWriter po) {
        po.println(Platz);
        po.println(HeimTore);
        po.println(HeimGegen);
        po.println(HeimSpiele);
        po.println(HeimGew);
        po.println(HeimUn);
        po.println(HeimVer);
        po.println(AuswTore);
        po.println(AuswGegen);
        po.println(AuswSpiele);
        po.println(AuswGew);
        po.println(AuswUn);
        po.println(AuswVer);
        po.println(TSchuetz);
        for(int i=0; i<TSchuetz; i++) Tore[i].dataOut(po);
        po.println(SptAnz);
        for(int i=0; i<SptAnz; i++) Spielt[i].dataOut(po);
        }

    public void dataIn(BufferedReader pi) throws IOException {
        // Each value must sit alone on its line. A non-numeric line throws NumberFormatException,
        // and a line missing at end of input makes trim fail on null.
        Platz=(new Integer(pi.readLine().trim())).intValue();
        HeimTore=(new Integer(pi.readLine().trim())).intValue();
        HeimGegen=(new Integer(pi.readLine().trim())).intValue();
        HeimSpiele=(new Integer(pi.readLine().trim())).intValue();
        HeimGew=(new Integer(pi.readLine().trim())).intValue();
        HeimUn=(new Integer(pi.readLine().trim())).intValue();
        HeimVer=(new Integer(pi.readLine().trim())).intValue();
        AuswTore=(new Integer(pi.readLine().trim())).intValue();
        AuswGegen=(new Integer(pi.readLine().trim())).intValue();
        AuswSpiele=(new Integer(pi.readLine().trim())).intValue();
        AuswGew=(new Integer(pi.readLine().trim())).intValue();
        AuswUn=(new Integer(pi.readLine().trim())).intValue();
        AuswVer=(new Integer(pi.readLine().trim())).intValue();
        TSchuetz=(new Integer(pi.readLine().trim())).intValue();
        // Arrays are allocated at exactly the stored counts, so later add calls grow them from
        // there.
        Tore=new Tore[TSchuetz];
        for(int i=0; i<TSchuetz; i++) {
            Tore[i]=new Tore();
            Tore[i].dataIn(pi);
            }
        SptAnz=(new Integer(pi.readLine().trim())).intValue();
        Spielt=new Spielt[SptAnz];
        for(int i=0; i<SptAnz; i++) {
            Spielt[i]=new Spielt();
            Spielt[i].dataIn(pi);
            }
        }

    /**
     * Counts the goals scored in minute m across all scorers; VereinFrame uses this for each bar
     * of its chart.
     */
    public int anzMin(int m) {
        int anz=0;
        for(int i=0; i<TSchuetz; i++)
            for(int i1=0; i1<Tore[i].Anzahl; i1++) {
                if(Tore[i].Minuten[i1]==m) anz++;
                }
        return anz;
        }

    }
