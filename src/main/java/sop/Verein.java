/*
 * Keeps a league table of clubs as parallel arrays of names and statistics, built from match
 * results and scorer events, then ranks it and draws rows into a MyText. spiel adds a club the
 * first time it sees it and adds up home and away results. sort orders clubs by overall points,
 * goal difference and goals, then sets places from the snapshot for match day spt. sortplatz
 * reorders clubs by that snapshot alone. Both stat overloads lay out one row whose column
 * positions come from FontMetrics, and aus prints a club's matches and scorers. dataOut and dataIn
 * use the same line format: the count, then each club's name followed by its data.
 */
package sop;

import java.awt.Color;
import java.awt.FontMetrics;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

 public class Verein {

 
    /**
     * Name[k] and Daten[k] describe the same club; every swap and every growth step changes both
     * at the same index so they stay paired.
     */
    public String Name[];
    public VereinsDaten Daten[];
    /**
     * Number of clubs held; spiel and dataIn size both arrays to exactly this count.
     */
    public int Anzahl;
    /**
     * Leaves both arrays null with a count of zero; suche then returns -1 without reading Name,
     * and spiel's copy loop runs zero times.
     */
    public Verein(){
    }


    public void addspt(String verein,String tore,int platz,int minute,boolean Heim,int sptnr){
	int nr1;
	// An unknown club is reported on standard output and skipped, not added as spiel would do.
	if ((nr1 = suche(verein))<0){System.out.println("Not found:"+verein); return;}
	Daten[nr1].addspt(tore,platz,minute,Heim,sptnr);
    }

    public void spiel(String verein,int tore1,int gegen,boolean Heim){
	int i,nr1;
	// A new club is appended by copying both arrays into arrays one longer; only the fresh
	// VereinsDaten in the last slot is kept, the others are overwritten by the existing objects.
	if ((nr1 = suche(verein))==-1){
	    String txt[]= new String[Anzahl+1];
	    VereinsDaten daten[] = new VereinsDaten[Anzahl+1];
	    for (i = 0;i<Anzahl+1;i++){
		daten[i] = new VereinsDaten();
	    }
	   
	    for (i=0;i<Anzahl;i++){
		txt[i] = Name[i];
		daten[i] = Daten[i];
	    }
	    txt[Anzahl] = verein;
	    nr1 = Anzahl;
	    Name = txt;
	    Daten = daten;
	    Anzahl++;	
	}
	// Each call counts exactly one of win, loss or draw. For example, away 2:1 adds 2 to AuswTore,
	// 1 to AuswGegen, and 1 each to AuswSpiele and AuswGew.
	if (Heim){
	    Daten[nr1].HeimTore += tore1;
	    Daten[nr1].HeimGegen += gegen;
	    Daten[nr1].HeimSpiele +=1;
	    if (tore1>gegen)
		Daten[nr1].HeimGew += 1;
	    if (tore1<gegen)
		Daten[nr1].HeimVer += 1;
	    if (tore1==gegen)
		Daten[nr1].HeimUn += 1;
	}
	else{
	    Daten[nr1].AuswTore += tore1;
	    Daten[nr1].AuswGegen += gegen;
	    Daten[nr1].AuswSpiele +=1;
	    if (tore1>gegen)
		Daten[nr1].AuswGew += 1;
	    if (tore1<gegen)
		Daten[nr1].AuswVer += 1;
	    if (tore1==gegen)
		Daten[nr1].AuswUn += 1;
	}
    }

    public void schuetze(String verein,String name,int min){
	int nr;
	nr = suche(verein);
	VereinsDaten daten = Daten[nr];
	// The scorer is looked up by name within the club; a new scorer is added and its returned
	// index is used to record the minute.
	nr = daten.suche(name);
	if (nr==-1) nr = daten.add(name);
	daten.addmin(nr,min);
    
    }

    public int suche(String verein){
	int i,u;
	u=-1;
	// Scans all entries without stopping, so with duplicate names the last index wins; -1 means no
	// match.
	for (i=0;i<Anzahl;i++){
	    if (Name[i].equals(verein)) u = i;
	}
	return u;
    }


    public void stat(MyText text, FontMetrics metric, 
	      int nr, int x, int y, 
	      int breite){
	// Column widths are measured from sample strings in the current font: abstand fits two digits,
	// abstand1 three, and abstand2 a colon plus three digits.
	int iLdiff = metric.stringWidth("18.");
	int dx = 10;
	int abstand = metric.stringWidth("99  ");
	int abstand1 = metric.stringWidth("999  ");
	int abstand2 = metric.stringWidth(":999  ");
	Color color=Color.black; //Speicher fuer Vereinfarbe
	int i=0;

	// The colour follows the overall place: 1 dark orange, 2 green, 3 to 5 blue, 16 to 18 red,
	// anything else black.
	switch  (Daten[nr].Platz){
	case 1:
	    color = Color.orange.darker();
	    break;
	case 2:
	    color = Color.green;
	    break;
	case 3: case 4: case 5:
	    color = Color.blue;
	    break;
	case 16: case 17: case 18:
	    color = Color.red;
	    break;
	default:
	    color = Color.black;
	}
	text.add(color, new Integer(Daten[nr].Platz).toString()+".", x, y);
	i=x+iLdiff+dx;
	text.add(color, Name[nr], i, y);

	// Columns: games, points, goals, conceded, wins, draws, losses, first as totals and then as
	// home and away blocks; each step moves on by the width of the column just written.
	i+=breite;
	out(color, text, metric, Daten[nr].HeimSpiele+Daten[nr].AuswSpiele, i, y, abstand);

 	i+=abstand; 
	// Points are 3 per win plus 1 per draw, so 5 wins and 2 draws give 17.
	out(color, text, metric, Daten[nr].HeimGew*3+Daten[nr].HeimUn+Daten[nr].AuswGew*3+Daten[nr].AuswUn, i, y, abstand);

	i+=abstand;
	out(color, text, metric, Daten[nr].HeimTore+Daten[nr].AuswTore, i, y, abstand1);

	i+=abstand1;
	// The conceded value goes straight to text.add, so it is left-aligned behind its colon, while
	// numbers passed to out are right-aligned.
	text.add(color, ( new String(":")+ (new Integer(Daten[nr].HeimGegen+Daten[nr].AuswGegen)).toString() ), i, y);

	i+=abstand2;
	out(color, text, metric, Daten[nr].HeimGew+Daten[nr].AuswGew, i, y, abstand);

	i+=abstand;
	out(color, text, metric, Daten[nr].HeimUn+Daten[nr].AuswUn, i, y, abstand);

	i+=abstand;
	out(color, text, metric, Daten[nr].HeimVer+Daten[nr].AuswVer, i, y, abstand);

	// The gap before the home block is abstand2, wider than the gaps inside a block.
	i+=abstand2;
	out(color, text, metric, Daten[nr].HeimSpiele, i, y, abstand);

 	i+=abstand;
	out(color, text, metric, Daten[nr].HeimGew*3+Daten[nr].HeimUn, i, y, abstand);

	i+=abstand;
	out(color, text, metric, Daten[nr].HeimTore, i, y, abstand1);

	i+=abstand1;
	text.add(color, (new String(":")+(new Integer(Daten[nr].HeimGegen)).toString()), i, y);

	i+=abstand2;
	out(color, text, metric, Daten[nr].HeimGew, i, y, abstand);

	i+=abstand;
	out(color, text, metric, Daten[nr].HeimUn, i, y, abstand);

	i+=abstand;
	out(color, text, metric, Daten[nr].HeimVer, i, y, abstand);


 	// The gap before the away block is abstand plus abstand1.
 	i+=(abstand+abstand1);
	out(color, text, metric, Daten[nr].AuswSpiele, i, y, abstand);

	i+=abstand;
	out(color, text, metric, Daten[nr].AuswGew*3+Daten[nr].AuswUn, i, y, abstand);

	i+=abstand;
	out(color, text, metric, Daten[nr].AuswTore, i, y, abstand1);

	i+=abstand1;
	text.add(color, (new String(":")+(new Integer(Daten[nr].AuswGegen)).toString()), i, y);


	i+=abstand2;
	out(color, text, metric, Daten[nr].AuswGew, i, y, abstand);

	i+=abstand;
	out(color, text, metric, Daten[nr].AuswUn, i, y, abstand);

	i+=abstand;
	out(color, text, metric, Daten[nr].AuswVer, i, y, abstand);
    }




    /**
     * Same row layout, but the numbers come from the club's snapshot for match day spt; the colour
     * still follows the overall Platz, with plain orange for 1 and dark gray for 3 to 5.
     */
    public void stat(MyText text, FontMetrics metric,
	      int nr, int x, int y,
	      int breite, int spt){
	int iLdiff = metric.stringWidth("18.");
	int dx = 10;
	int abstand = metric.stringWidth("99  ");
	int abstand1 = metric.stringWidth("999  ");
	int abstand2 = metric.stringWidth(":999  ");
	Color color=Color.black; //Speicher fuer Vereinfarbe
	int i=0;
	int nr1 = Daten[nr].getSptIndex (spt);
	switch  (Daten[nr].Platz){
	case 1:
	    color = Color.orange;
	    break;
	case 2:
	    color = Color.green;
	    break;
	case 3: case 4: case 5:
	    color = Color.darkGray;
	    break;
	case 16: case 17: case 18:
	    color = Color.red;
	    break;
	default:
	    color = Color.black;
	}

	// The place shown is the snapshot's Platz, while the colour above came from the overall Platz.
	text.add(color, new Integer(Daten[nr].Spielt[nr1].Platz).toString()+".", x, y);
	i=x+iLdiff+dx;
	text.add(color, Name[nr], i, y);

	i+=breite;
	out(color, text, metric, Daten[nr].Spielt[nr1].HeimSpiele+Daten[nr].Spielt[nr1].AuswSpiele, i, y, abstand);

 	i+=abstand;
	out(color, text, metric, Daten[nr].Spielt[nr1].HeimGew*3+Daten[nr].Spielt[nr1].HeimUn
					+Daten[nr].Spielt[nr1].AuswGew*3+Daten[nr].Spielt[nr1].AuswUn, i, y, abstand);

	i+=abstand;
	out(color, text, metric, Daten[nr].Spielt[nr1].HeimTore+Daten[nr].Spielt[nr1].AuswTore, i, y, abstand1);

	i+=abstand1;
	text.add(color, ( new String(":")+ (new Integer(Daten[nr].Spielt[nr1].HeimGegen+Daten[nr].Spielt[nr1].AuswGegen)).toString() ), i, y);

	i+=abstand2;
	out(color, text, metric, Daten[nr].Spielt[nr1].HeimGew+Daten[nr].Spielt[nr1].AuswGew, i, y, abstand);

	i+=abstand;
	out(color, text, metric, Daten[nr].Spielt[nr1].HeimUn+Daten[nr].Spielt[nr1].AuswUn, i, y, abstand);

	i+=abstand;
	out(color, text, metric, Daten[nr].Spielt[nr1].HeimVer+Daten[nr].Spielt[nr1].AuswVer, i, y, abstand);

	i+=abstand2;
	out(color, text, metric, Daten[nr].Spielt[nr1].HeimSpiele, i, y, abstand);

 	i+=abstand;
	out(color, text, metric, Daten[nr].Spielt[nr1].HeimGew*3+Daten[nr].Spielt[nr1].HeimUn, i, y, abstand);

	i+=abstand;
	out(color, text, metric, Daten[nr].Spielt[nr1].HeimTore, i, y, abstand1);

	i+=abstand1;
	text.add(color, (new String(":")+(new Integer(Daten[nr].Spielt[nr1].HeimGegen)).toString()), i, y);

	i+=abstand2;
	out(color, text, metric, Daten[nr].Spielt[nr1].HeimGew, i, y, abstand);

	i+=abstand;
	out(color, text, metric, Daten[nr].Spielt[nr1].HeimUn, i, y, abstand);

	i+=abstand;
	out(color, text, metric, Daten[nr].Spielt[nr1].HeimVer, i, y, abstand);


 	i+=(abstand+abstand1);
	out(color, text, metric, Daten[nr].Spielt[nr1].AuswSpiele, i, y, abstand);

	i+=abstand;
	out(color, text, metric, Daten[nr].Spielt[nr1].AuswGew*3+Daten[nr].Spielt[nr1].AuswUn, i, y, abstand);

	i+=abstand;
	out(color, text, metric, Daten[nr].Spielt[nr1].AuswTore, i, y, abstand1);

	i+=abstand1;
	text.add(color, (new String(":")+(new Integer(Daten[nr].Spielt[nr1].AuswGegen)).toString()), i, y);


	i+=abstand2;
	out(color, text, metric, Daten[nr].Spielt[nr1].AuswGew, i, y, abstand);

	i+=abstand;
	out(color, text, metric, Daten[nr].Spielt[nr1].AuswUn, i, y, abstand);

	i+=abstand;
	out(color, text, metric, Daten[nr].Spielt[nr1].AuswVer, i, y, abstand);
    }


    /**
     * Exchange sort: each later club that ranks higher is swapped into position i, so after pass i
     * that slot holds the best of the rest. The order is points, then goal difference, then goals
     * scored, all descending.
     */
    public void sort(int spt){
	int i,j,nrj,nri;
	String temp;
	VereinsDaten tempD = new VereinsDaten();
	int pktj,pkti; 
	int diffi,diffj; 
	int toreJ,toreI;
	for (i=0;i<Anzahl-1;i++)
	    for (j=i+1;j<Anzahl;j++){
	       
		pktj=Daten[j].HeimGew*3+Daten[j].AuswGew*3+Daten[j].HeimUn+Daten[j].AuswUn;
		pkti=Daten[i].HeimGew*3+Daten[i].AuswGew*3+Daten[i].HeimUn+Daten[i].AuswUn;


		toreJ= Daten[j].HeimTore+Daten[j].AuswTore;
		toreI= Daten[i].HeimTore+Daten[i].AuswTore;
		diffi=toreI-(Daten[i].HeimGegen+Daten[i].AuswGegen );
		diffj=toreJ-(Daten[j].HeimGegen+Daten[j].AuswGegen);
	
		// sortieren fuer Gesamtstand
 		
		if (  (pktj> pkti) ||(
		      (pktj== pkti)&&
		      ((diffj> diffi)||(
		      (diffj== diffi)&&
		      (toreJ>toreI))))){
		   		    
		    temp=Name[i];
		    Name[i]=Name[j];
		    Name[j]=temp;
		    tempD=Daten[i];
		    Daten[i]=Daten[j];
		    Daten[j]=tempD;
		  
		}
	
	    }
	
	// Places come from each club's snapshot for match day spt; a club without one keeps its old
	// place.
	for (i=0;i<Anzahl ;i++){
	    int platz = 1;
	    nri = Daten[i].getSptIndex(spt);
	    if (nri>=0){
		// The first club gets 1; if the previous club has no snapshot, the place is simply i+1.
		if (i>0 && (nrj = Daten[i-1].getSptIndex(spt))>=0){
		    int z1,z2,tore1,tore2,diff1,diff2;
		    z1 =  (Daten[i-1].Spielt[nrj].HeimGew*3+
			   Daten[i-1].Spielt[nrj].AuswGew*3+
			   Daten[i-1].Spielt[nrj].HeimUn+Daten[i-1].Spielt[nrj].AuswUn);
		    z2 = Daten[i].Spielt[nri].HeimGew*3+Daten[i].Spielt[nri].AuswGew*3+Daten[i].Spielt[nri].HeimUn+Daten[i].Spielt[nri].AuswUn;
		    tore1 = Daten[i-1].Spielt[nrj].HeimTore+Daten[i-1].Spielt[nrj].AuswTore;
		
		    tore2 = Daten[i].Spielt[nri].HeimTore+Daten[i].Spielt[nri].AuswTore;
		    diff1 = 
			(Daten[i-1].Spielt[nrj].HeimTore+Daten[i-1].Spielt[nrj].AuswTore)-
			Daten[i-1].Spielt[nrj].HeimGegen-Daten[i-1].Spielt[nrj].AuswGegen;
		    diff2 = Daten[i].Spielt[nri].HeimTore+Daten[i].Spielt[nri].AuswTore-
			Daten[i].Spielt[nri].HeimGegen-Daten[i].Spielt[nri].AuswGegen;
		   
		    // A tie in points, goals and difference with the club above shares its place. For
		    // example, at i=4 with equal values the club takes place 4, not 5.
		    if (((z1==z2)&&(tore1==tore2))&&(diff1==diff2))
			platz = Daten[i-1].Spielt[nrj].Platz;
		    else platz = i+1;
   
		}
		else if (i>0) platz = i+1;
		Daten[i].Spielt[nri].Platz=platz;
		// The overall Platz is set too, so both stat overloads pick colours from this ranking.
		Daten[i].Platz=platz;
	    }
	}
    }

    public void aus(int nr){
	int k,m;
	System.out.println(Name[nr]);
	for (k=0;k<Daten[nr].SptAnz;k++){
	    // Home matches print as "Gegen", away ones as "In", each followed by own and opposing
	    // goals.
	    if (Daten[nr].Spielt[k].Heim){
		System.out.println("Gegen "+Daten[nr].Spielt[k].Gegner+" "+Daten[nr].Spielt[k].Fuer+":"+Daten[nr].Spielt[k].Gegen);
	    }
	    else {
		System.out.println("In "+Daten[nr].Spielt[k].Gegner+" "+Daten[nr].Spielt[k].Fuer+":"+Daten[nr].Spielt[k].Gegen);
	    }
		
	}
	// Scorers are sorted before printing, and each scorer's minutes are sorted too; Minuten[0] is
	// printed without a check, so every listed scorer is assumed to have a goal.
	Daten[nr].sorttore();
	for (k=0;k<Daten[nr].TSchuetz;k++){
	    Daten[nr].Tore[k].sortmin();
	    System.out.print(" "+Daten[nr].Tore[k].Name+" "+Daten[nr].Tore[k].Anzahl+" Tore "); 
	    System.out.print("("+Daten[nr].Tore[k].Minuten[0]);
	    for (m=1;m<Daten[nr].Tore[k].Anzahl;m++){
		System.out.print(","+Daten[nr].Tore[k].Minuten[m]);
	    }
	    System.out.println(")");
	}
		    
    }
   
    // Zahl rechtsbuendig in einer Spalte der Breite width ausgeben
    private void out(Color color, MyText text, FontMetrics metric, 
		     int zahl, int x,int y, int width){
	String txt = new Integer(zahl).toString();
	// Right-aligns the number in a column that starts at x. For example, with x=100, width=30 and
	// the text 8 pixels wide, it is drawn at 122.
	int i = x+width-metric.stringWidth(txt);
	text.add(color,txt,i,y);
	i = i-width+metric.stringWidth(txt);
    } 
    

    /**
     * Orders clubs by their match day spt snapshot, using the same rules as sort; pairs where
     * either club lacks a snapshot are skipped and left in place, and no places are set.
     */
    public void sortplatz(int spt){
	int i,j,nri,nrj;
	String temp;
	VereinsDaten tempD = new VereinsDaten();
	int pktj,pkti; 
	int diffi,diffj; 
	int toreJ,toreI;
	for (i=0;i<Anzahl-1;i++){
	    nri = Daten[i].getSptIndex(spt);
	    for (j=i+1;j<Anzahl;j++){
		// Computed again for every j because a swap puts a different club into Daten[i], whose
		// snapshot index may differ.
		nri = Daten[i].getSptIndex(spt);
		nrj = Daten[j].getSptIndex(spt);
		if (nri<0 || nrj<0) continue;
		pktj=Daten[j].Spielt[nrj].HeimGew*3+Daten[j].Spielt[nrj].AuswGew*3+
		    Daten[j].Spielt[nrj].HeimUn+Daten[j].Spielt[nrj].AuswUn;
		pkti=Daten[i].Spielt[nri].HeimGew*3+Daten[i].Spielt[nri].AuswGew*3+
		    Daten[i].Spielt[nri].HeimUn+Daten[i].Spielt[nri].AuswUn;
		toreJ= Daten[j].Spielt[nrj].HeimTore+Daten[j].Spielt[nrj].AuswTore;
		toreI= Daten[i].Spielt[nri].HeimTore+Daten[i].Spielt[nri].AuswTore;
		diffi=toreI-(Daten[i].Spielt[nri].HeimGegen+Daten[i].Spielt[nri].AuswGegen );
		diffj=toreJ-(Daten[j].Spielt[nrj].HeimGegen+Daten[j].Spielt[nrj].AuswGegen);

		// sortieren fuer Stand am Spieltag
		
	
		if (  (pktj> pkti) ||(
		      (pktj== pkti)&&
		      ((diffj> diffi)||(
		      (diffj== diffi)&&
		      (toreJ>toreI)))))
		    {
		
			  
		    temp=Name[i];
		    Name[i]=Name[j];
		    Name[j]=temp;
		    tempD=Daten[i];
		    Daten[i]=Daten[j];
		    Daten[j]=tempD;
		}
		
	    }
	    
	}
    }
    

    public String toString(){
	String str = new String();
	for (int i= 0; i< Anzahl;i++){
	    // Each club appears as its name line followed by its data's own text.
	    str += Name[i] +"\n";
	    str += Daten[i].toString();
	}
 	return str;
    }
    


    public void dataOut(PrintWriter out){
	// The count comes first so that dataIn can size its arrays before reading the clubs.
	out.println(Anzahl);
	for  (int i= 0; i< Anzahl;i++){
	    out.println(Name[i]);
	    Daten[i].dataOut(out);

	}
	
    }

    public void dataIn(BufferedReader in) throws IOException {
	// Reads in the order dataOut writes; a count line that is not an integer throws
	// NumberFormatException, and names are trimmed of surrounding spaces.
	Anzahl= new Integer(in.readLine().trim()).intValue();
	Name = new String[Anzahl];
	Daten = new VereinsDaten[Anzahl];
	for  (int i= 0; i< Anzahl;i++){
	    Name[i]=in.readLine().trim();
	    Daten[i] = new VereinsDaten(); 
	    Daten[i].dataIn(in);
	}
	
    }

}
