/*
 * Builds a football league table for up to 34 matchdays and serves it as XML with matching
 * stylesheets. start() picks a source from Type: it fetches each matchday page directly or through
 * a proxy, reads saved copies, or loads one snapshot file. chklnks() scans each page for
 * match-report links and an update timestamp, and readst() parses each report's score and goal
 * lines into Vereine. When the timestamp matches the stored one, chklnks() briefly switches Type
 * to "local" so readst() reads the cached copy. The window constructor shows progress during
 * loading, then shows club menus, 34 matchday buttons and the text painted from Texte; get()
 * writes the XML and XSL documents.
 */
package sop;

import DE.zenlara.followme.useraccess.FollowMeOutputStreamIface;

import java.awt.Button;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.Socket;
import java.util.Calendar;

// -----------------------------------------------------------------
// Beispiel fuer einen FollowMe Agenten

public class ran extends Frame implements  ActionListener{
	// Web host and proxy; the system properties ran.BaseURL, ran.BasePort, ran.ProxyURL and
	// ran.ProxyPort override these defaults.
	public String BaseURL=System.getProperty("ran.BaseURL","www.ran.de");
	public int BasePort=Integer.getInteger("ran.BasePort",80).intValue();
	public String ProxyURL=System.getProperty("ran.ProxyURL","proxy.company.example");
	public int ProxyPort=Integer.getInteger("ran.ProxyPort",8080).intValue();
	/**
	 * Path prefix for the matchday pages; a request is prefix plus matchday plus "-main.htm", so
	 * matchday 3 asks for "/pub/db/51/spieltage/3-main.htm".
	 */
	public String Spieltage="/pub/db/51/spieltage/";
	public Verein Vereine=new Verein(); 	// Daten fuer alle verine.
	Label label=new Label();
	Label label2=new Label();		// Anzeige was geladen wird
	public MyText Texte=new MyText();     // Objekt fuer Text-Ausgabe
	/**
	 * Source mode: "local" loads daten/alles, while "direct", "proxy" and "localdisk" parse the
	 * matchday pages; chklnks switches it to "local" for a while and then restores it.
	 */
	public String Type="local";
	/**
	 * Matchday being parsed, set by the loop in start and stored with each match by readst through
	 * addspt.
	 */
	public int Spieltag=1;
    
  /**
   * Draws the Texte.Anzahl strings, each with its own colour and position; the constructor fills
   * them through Vereine.stat.
   */
  public void paint(Graphics g) {
		for (int i=0;i<Texte.Anzahl;i++) {						// fuer alle Zeichenketten
			g.setColor(Texte.Col[i]);									// setze die farbe
			g.drawString(Texte.Text[i],Texte.X[i],Texte.Y[i]);// zeichne Zeichenkett
	  }
	}
	
  /**
   * Loads the data through start without building any window.
   */
  public ran(String type,String type2) {
  	Type=type;
  	start();
	}
	
  /**
   * Same as above, but also sets the form action that child_form writes into the table XML.
   */
  public ran(String type,String type2,String p) {
  	Type=type;
  	servletname=p;
  	start();
	}
	
  /**
   * Builds a small progress window, loads all data through start() while it shows, then removes it
   * and rebuilds the frame as the table view.
   */
  public ran(String type) {
		super(new StringBuffer("Pauls ran ").append(type).toString());
	  this.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
				System.exit(0);
				}
	  });
		Type=type;
		setSize(400,150);
	
	
		Panel media=new Panel();
		media.setLayout(new GridLayout(2,0));
		// The long placeholder gives the label a wide preferred size, so the later progress texts
		// fit.
		label.setText("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		label2.setSize(400,15);
		media.add(label);
		media.add(label2);
		add("North",media);
		Panel m=new Panel();
		Button stop=new Button("Stop");
		stop.addActionListener(this);
		m.add(stop);
		add("South",m);
		setVisible(true);
		// Runs synchronously; Vereine must be filled before the menu and text code below reads
		// Vereine.Anzahl.
		start();
		media.remove(label);
		media.remove(label2);
		remove(media);
		m.remove(stop);
		remove(m);
		setSize(800,700);
		// Two rows of 17 cells hold the 34 matchday buttons.
		m.setLayout(new GridLayout(2,17));
		m.setSize(800,60);
		MenuBar mb=new MenuBar();
		Menu vereine=new Menu("Vereine");
		// A MenuItem's action command defaults to its label, so the club name reaches
		// actionPerformed and fails number parsing there, which opens a VereinFrame.
		for (int i=0;i<Vereine.Anzahl;i++) {
		  MenuItem t=new MenuItem(Vereine.Name[i]);
		  t.addActionListener(this);
		  t.setName(Vereine.Name[i]);
		  vereine.add(t);
		}
		mb.add(vereine);
		setMenuBar(mb);
	
    doLayout();
    setVisible(true);
		// Buttons are labelled 1 to 34; their numeric action command opens a SpieltagFrame for
		// that matchday.
		Button[] b=new Button[34];
		for (int i=0;i<34;i++) {
		  String n=new Integer(i+1).toString();
		  b[i]=new Button(n);
		  b[i].addActionListener(this);
		  m.add(b[i]);
		}
	
		// getGraphics needs a displayable frame, which the setVisible call above provides; only
		// the font metrics are kept.
		Graphics gr=getGraphics();
		FontMetrics fm=gr.getFontMetrics();
		gr.dispose();
		int size=fm.getHeight(); // Hoehe des Fontes
		// max becomes the widest club name plus 10 pixels and is used as the column width; row i
		// is drawn at y=90+i*height, so with a 15-pixel font row 2 sits at y=120.
		int max=0;
    for (int i=0;i<Vereine.Anzahl;i++) {
			if(fm.stringWidth(Vereine.Name[i])+10>max) max=fm.stringWidth(Vereine.Name[i])+10;
    }
    for (int i=0;i<Vereine.Anzahl;i++) {
	  	Vereine.stat(Texte,fm,i,10,90+i*size,max);
    }
		add("South",m);
		setVisible(true);
  	repaint();
	}
  	
  /**
   * Picks a document by file name; names that match no branch write nothing.
   */
  public void get(FollowMeOutputStreamIface op,String name) {
  	if (name.equals("tabelle.xml")) outtabxml(op);
  	if (name.equals("tabelle.xsl")) outtabxsl(op);
  	if (name.startsWith("Verein")) {
  		// "Verein" is 6 characters, so the club index is the text between it and ".xml":
  		// "Verein12.xml" gives 12.
  		if (name.endsWith("xml")) outverxml(op,new Integer(name.substring(6,name.indexOf(".xml"))).intValue());
  		if (name.endsWith("xsl")) outverxsl(op);
  	}
  }

  /**
   * "Stop" exits; a numeric command opens that matchday, and any other command (a club name) lands
   * in the catch and opens that club.
   */
  public void actionPerformed(ActionEvent e) {
    String Name=e.getActionCommand();
    if ("Stop".equals(Name)) System.exit(0);
	  try {
	  	new SpieltagFrame(Vereine,new Integer(Name).intValue());
  	} catch (NumberFormatException ec) {
    	new VereinFrame(Vereine,Name);
    }
  }

  /**
   * The first argument picks the source mode and defaults to "local".
   */
  public static void main(String[] args) {
    if (args.length>=1) {
      new ran(args[0]);
    } else {
      new ran("local");
    }
  }

  /**
   * Reads the stored per-matchday timestamps, updates the tables from the chosen source, and, if
   * nothing failed, writes fresh snapshots.
   */
  public void start() {
			Socket conn=null;
			PrintWriter xx=null;
			PrintWriter yy=null;
			String kick[]=new String[34];
			long last[]=new long[34];
			boolean ok=true;
			try {
				  BufferedReader br = new BufferedReader(new FileReader("Daten/alle"));
					int i=0;
					// Each record is two lines, a text line and a timestamp as a long; the file
					// may hold at most 34 records.
					while (br.ready()) {
						kick[i]=br.readLine();
						last[i]=new Long(br.readLine()).longValue();
						i++;
					}
					br.close();
			} catch (IOException ex) {System.out.println(ex);}
			try {
				if (!Type.equals("local")) {
					// Matchdays run from 1 to 34, and their timestamps sit at index i-1.
					for (int i=1;i<35;i++) {
		  			try {
		  			Spieltag=i;
		    		label.setText(new StringBuffer("Connecting ").append(i).append("-main.html").toString());
		    		if (Type.equals("direct")) {
							conn=new Socket(BaseURL,BasePort);
				  		xx=new PrintWriter(conn.getOutputStream(),true);
				  		// Sends a bare request line with no headers and saves the whole response
				  		// under daten/.
				  		xx.println(new StringBuffer("GET ").append(Spieltage).append(i).append("-main.htm").toString());
				  		InputStreamReader br=new InputStreamReader((conn.getInputStream()));
					  	yy=new PrintWriter(new FileOutputStream(new StringBuffer("daten/").append(i).append("-main.htm").toString()));
						  label.setText(new StringBuffer("Receiving ").append(i).append("-main.html").toString());
						  last[i-1]=chklnks(br,yy,last[i-1]);
							yy.close();
					  	xx.close();
							br.close();
							conn.close();
		    		}
		    		if (Type.equals("proxy")) {
							conn=new Socket(ProxyURL,ProxyPort);
				  		xx=new PrintWriter(conn.getOutputStream(),true);
				  		// Reads on the proxy socket time out after 2000 ms; the exception is
				  		// caught below for this matchday alone.
				  		conn.setSoTimeout(2000);
				  		System.out.println(new StringBuffer("GET ").append(Spieltage).append(i).append("-main.htm").append(",").append(conn.getSoTimeout()).append("").toString());
				  		// Through a proxy the request names the full URL, host included.
				  		xx.println(new StringBuffer("GET http://").append(BaseURL).append(Spieltage).append(i).append("-main.htm").toString());
				  		InputStreamReader br=new InputStreamReader((conn.getInputStream()));
					  	yy=new PrintWriter(new FileOutputStream(new StringBuffer("daten/").append(i).append("-main.htm").toString()));
						  label.setText(new StringBuffer("Receiving ").append(i).append("-main.html").toString());
						  last[i-1]=chklnks(br,yy,last[i-1]);
								yy.close();
								xx.close();
								br.close();
								conn.close();
		    		}
		    		if (Type.equals("localdisk")) {
		    			InputStreamReader br=new FileReader(new StringBuffer("daten/").append(i).append("-main.htm").toString());
							label.setText(new StringBuffer("Receiving ").append(i).append("-main.html").toString());
			  			// No writer is passed because the page is already on disk.
			  			last[i-1]=chklnks(br,null,last[i-1]);
		    			br.close();
		    		}
						} catch (IOException ex) {System.out.println(ex); ok=false;}
						Vereine.sort(i);
					}
		  	} else {
						label.setText("Reading local data");
						BufferedReader br=new BufferedReader(new InputStreamReader((new FileInputStream("daten/alles"))));
						Vereine.dataIn(br);
						br.close();
				}
		} catch (IOException ex) {System.out.println(ex); ok=false;}
		// Timestamps are saved only after network fetches, so the next run compares against what
		// the server reported.
		if (ok && (Type.equals("direct") || Type.equals("proxy"))) {
			try {
				PrintWriter pw = new PrintWriter(new FileOutputStream("Daten/alle"));
				for (int i=0;i<34;i++) {
					pw.println(kick[i]);
					pw.println(last[i]);
				}
				pw.close();
			} catch (IOException ex) {
				System.out.println(ex);
			}
		}
		// The combined club data is rewritten after any mode that parsed pages, and daten/alles is
		// what "local" mode reads.
		if (ok && (Type.equals("direct") || Type.equals("proxy") || Type.equals("localdisk"))) {
			try {
		  	PrintWriter yw = new PrintWriter(new FileOutputStream("daten/alles"));
		  	Vereine.dataOut(yw);
		  	yw.close();
			} catch (IOException exc) {System.out.println(exc);}
		}
	}

  /**
   * Copies the page to p if given, takes the update time from the "Aktualisiert" line and gathers
   * up to 9 report links, then reads each report; returns the timestamp in milliseconds, or 0 if
   * no such line appeared.
   */
  public long chklnks(Reader b,PrintWriter p,long last) {
    String s1;
    String[] vereine=new String[9];
    int st=0;
    long ret=0;
		try {
	    BufferedReader b1=new BufferedReader(b);
	    
	    while ((s1=b1.readLine())!=null) {
	    	if (p!=null) p.println(s1);
				String s=s1;
				int i;
	    	if (s1.lastIndexOf("Aktualisiert")!=-1) {
	    		int i1=0;
	    		while(i1<s1.length()&&(!(s1.charAt(i1)>='0'&&s1.charAt(i1)<='9'))) i1++;
	    		int day=new Integer(s1.substring(i1,i1+2)).intValue();
	    		i1+=3;
	    		int month=new Integer(s1.substring(i1,i1+2)).intValue()-1;
	    		i1+=3;
	    		int year=new Integer(s1.substring(i1,i1+2)).intValue()+1900;
	    		i1+=2;
	    		while(i1<s1.length()&&(!(s1.charAt(i1)>='0'&&s1.charAt(i1)<='9'))) i1++;
	    		int hour=new Integer(s1.substring(i1,i1+2)).intValue();
	    		i1+=3;
	    		int minute=new Integer(s1.substring(i1,i1+2)).intValue();
	    		int second=0;
	    		Calendar c=Calendar.getInstance();
	    		// Clearing zeroes the milliseconds left from the current time, so the same page
	    		// text always gives the same value to compare with last.
	    		c.clear();
   				c.set(year,month,day,hour,minute,second);
	    		ret=c.getTime().getTime();
	    	}
    		// Finds anchors from right to left; s is cut to the text before each found anchor, so
    		// the next lastIndexOf finds the one to its left.
    		while ((i=s.lastIndexOf("<A HREF="))!=-1) {
    			int j=i+1;
    			while (j<s1.length()&&s1.charAt(j)!='>') {
    				j++;
    			}
    			// With no closing '>' the tag is taken to run to the end of the line.
    			if (j==s1.length()) j--;
    			s=s1.substring(0,i);
    			// Only anchors whose tag contains "daten" count; the link is the text between the
    			// first pair of double quotes from the anchor on.
    			if (s1.substring(i,j+1).lastIndexOf("daten")!=-1) {
						while (i<s1.length()&&s1.charAt(i)!='\"') i++;
						int j2=i+1;
						while (j2<s1.length()&&s1.charAt(j2)!='\"') j2++;
  					vereine[st++]=s1.substring(i+1,j2);
    			}
	    	}
	    }
	    b1.close();
		} catch (IOException ex) {
			System.out.println(ex);
		}
		String sav=Type;
		// An unchanged timestamp means the page is the same as last time, so the reports are read
		// from the saved copies instead of the network.
		if (ret==last) Type="local";
		int i;
		for (i=0;i<st;i++) {
		  int j=0;
		  // Each report gets up to three tries while readst returns false, which happens only when
		  // a network read delivered no line.
		  while (j<3&&!readst(vereine[i])) {
	 	  	System.out.println(j);
	 	  	j++;
	 	  }
		}
		Type=sav;
		return ret;
	}

  /**
   * Reads one match report from the network (saving a copy under Daten/) or from that copy, takes
   * the teams, the score and the goal list from it, and records them in Vereine; returns whether
   * the report counts as read.
   */
  public boolean readst(String sx) {
  	String heim="";
  	String gast="";
  	int hora=-1;
  	int gora=-1;
		boolean getat=false;
    Schuetzen sch=new Schuetzen();
  	int[] posx=new int[2];
    int[] p1=new int[2];
    int cnt=0;
    label2.setText(new StringBuffer("Connecting ").append(sx).toString());
    String ret=sx.substring(sx.lastIndexOf("/")+1);
    BufferedReader b1=null;
    PrintWriter p=null;
    Socket conn=null;
    PrintWriter px=null;
    String s1;
    
    try {
			if (Type.equals("direct")) {
		  	conn=new Socket(BaseURL,BasePort);
		  	px=new PrintWriter(conn.getOutputStream(),true);
		  	b1=new BufferedReader(new InputStreamReader((conn.getInputStream())));
		  	px.println(new StringBuffer("GET ").append(sx).toString());
		  	p=new PrintWriter(new FileOutputStream(new StringBuffer("Daten/").append(ret).toString()));
			}
			if (Type.equals("proxy")) {
		  	conn=new Socket(ProxyURL,ProxyPort);
		  	px=new PrintWriter(conn.getOutputStream(),true);
		  	b1=new BufferedReader(new InputStreamReader((conn.getInputStream())));
		  	px.println(new StringBuffer("GET http://").append(BaseURL).append(sx).toString());
		  	p=new PrintWriter(new FileOutputStream(new StringBuffer("Daten/").append(ret).toString()));
			}
			// In local modes getat is true from the start, so the retries in chklnks apply only to
			// network reads.
			if (Type.equals("local")||Type.equals("localdisk")) {
					getat=true;
					b1=new BufferedReader(new InputStreamReader(new FileInputStream(new StringBuffer("Daten/").append(ret).toString())));
			}
	    label2.setText(new StringBuffer("Receiving ").append(sx).toString());
	    hora=-1;
			gora=-1;
			int line=0;
			while ((s1=b1.readLine())!=null) {
	  		line++;
				getat=true;
				if (Type.equals("direct")||Type.equals("proxy")) p.println(s1);
			  p1[0]=0;
			  p1[1]=0;
			  // p1 gets the start and end of the first text outside tags on this line.
			  p1=notag(s1,p1);
				if (s1.lastIndexOf("vereine")!=-1) {
					// On a "vereine" line, the first text segment is the home team and the third
					// is the guest: one notag call moves to the second segment, and a second call
					// moves to the third.
					int p2[]={p1[1],0};
					p2=notag(s1,p2);
					p2[0]=p2[1];
					p2=notag(s1,p2);
					heim=s1.substring(p1[0],p1[1]);
					gast=s1.substring(p2[0],p2[1]);
				}
		  	if (p1[0]!=p1[1]) {
		  		int st=0;
		  		// A segment starting with digits, then ':', then digits is the score: "2:1" gives
		  		// hora 2 and gora 1.
		  		if ((st=s1.substring(p1[0],p1[1]).indexOf(":"))!=-1) {
		  			int i=0;
						String s4=s1.substring(p1[0],p1[1]);
		  			while (i<s4.length()&&(s4.charAt(i)>='0'&&s4.charAt(i)<='9')) i++;
		  			if (s4.charAt(i)==':') {
		  				hora=new Integer(s4.substring(0,i)).intValue();
		  				i++;
		  				int j=i;
		  				while (i<s4.length()&&(s4.charAt(i)>='0'&&s4.charAt(i)<='9')) i++;
		  				gora=new Integer(s4.substring(j,i)).intValue();
		  			}
					}
				}
				// Goal lines count only once a score is known; sch is sized to the total number of
				// goals.
				if (hora!=-1&&gora!=-1&&(s1.lastIndexOf("Tor ")!=-1||s1.lastIndexOf("Eigentor ")!=-1)) {
					sch.init(hora+gora);
					while (p1[0]!=p1[1]) {
						if (s1.substring(p1[0],p1[1]).startsWith("Tor")
							 || s1.substring(p1[0],p1[1]).startsWith("Eigentor")) {
						  String s1x=s1.substring(p1[0],p1[1]);
						  int t=0;
						  while (s1x.charAt(t)<'0'||s1x.charAt(t)>'9') t++;
						  int t1=s1x.length()-1;
						  while (s1x.charAt(t1)!='(') t1--;
						  int t2=t1+1;
						  while (s1x.charAt(t2)>='0'&&s1x.charAt(t2)<='9') t2++;
						  if (s1x.lastIndexOf("Eigentor")!=-1) {
						    sch.set(cnt++,(new StringBuffer("ET").append(new MyUtils().chkname(s1x.substring(t,t1))).toString()),new Integer(s1x.substring(t1+1,t2)).intValue());
						  } else {
						    sch.set(cnt++,new MyUtils().chkname(s1x.substring(t,t1)),new Integer(s1x.substring(t1+1,t2)).intValue());
						  }
				    }
				    // Moves on to the next text segment on the same line.
				    p1[0]=p1[1];
						p1=notag(s1,p1);
		  		}
				}
			}
			if (Type.equals("direct")||Type.equals("proxy")) {
				p.close();
				b1.close();
				px.close();
				conn.close();
			} else {
				b1.close();
			}
    } catch (IOException ex) {System.out.println(ex);
      if (p!=null) p.close();
      try { if (conn!=null) conn.close(); } catch (IOException ec) {}
    }
    heim=new MyUtils().chkname(heim);
    gast=new MyUtils().chkname(gast);
    // Teams and scorers are updated only when a score was found, but addspt below runs either way,
    // with -1 scores if no score was read.
    if (hora>=0&&gora>=0) {
    	Vereine.spiel(heim,hora,gora,true);
			Vereine.spiel(gast,gora,hora,false);
    	sch.sort();
    	int heima=0;
    	int gasta=0;
	    for (int i=0;i<sch.Anzahl;i++) {
	      int et=0;
	      if (sch.Name(i).startsWith("ET")) et=2; else et=0;   // Eigentor-Praefix ueberspringen
	      int j=et;
	      while (sch.Name(i).charAt(j)>='0'&&sch.Name(i).charAt(j)<='9') j++;
	      // After sorting, each entry starts with a running score; the second number is compared
	      // with the guest goals counted so far. For example, entries "1:0", "1:1", "2:1" give
	      // home, guest, home.
	      int z=new Integer(sch.Name(i).substring(et,j)).intValue();
	      while (sch.Name(i).charAt(j)<'0'||sch.Name(i).charAt(j)>'9') j++;
	      int k=j;
	      while (sch.Name(i).charAt(j)>='0'&&sch.Name(i).charAt(j)<='9') j++;
	      z=new Integer(sch.Name(i).substring(k,j)).intValue();
	      if (z==gasta) {
	        heima++;
	        if (et!=0) {
	    			// An own goal counts for the team whose score rose, with its minute negated
	    			// and the opponent's name added in parentheses.
	    			Vereine.schuetze(heim,(new StringBuffer(sch.Name(i).substring(j).trim().substring(4)).append("(").append(gast).append(")").toString()),-sch.Minute(i));
	    		} else {
	    			Vereine.schuetze(heim,sch.Name(i).substring(j).trim().substring(4),sch.Minute(i));
		      }
	      } else {
	        gasta++;
	        if (et!=0) {
	    			Vereine.schuetze(gast,(new StringBuffer(sch.Name(i).substring(j).trim().substring(4)).append("(").append(heim).append(")").toString()),-sch.Minute(i));
	    		} else {
	    			Vereine.schuetze(gast,sch.Name(i).substring(j).trim().substring(4),sch.Minute(i));
	      	}
	      }
	    }
    }
    Vereine.addspt(heim,gast,hora,gora,true,Spieltag);
    Vereine.addspt(gast,heim,gora,hora,false,Spieltag);
    return getat;
  }

  // liefert Anfang und Ende des naechsten Textes ausserhalb von Tags
  public int[] notag(String sx,int[] posx) {
    int m=posx[0];
    while (m<sx.length()&&sx.charAt(m)=='<') {
      while (m<sx.length()&&sx.charAt(m)!='>') m++;
      m++;
    }
    posx[0]=m;
    while (m<sx.length()&&sx.charAt(m)!='<') m++;
    posx[1]=m;
    return posx;
  }

  /**
   * Writes the league table as XML inside a form that posts to servletname; each row's club cell
   * is a submit button named "Verein" plus its row index.
   */
  private void outtabxml(FollowMeOutputStreamIface p) {
    p.println("<?xml version = \"1.0\"?>\n");
    p.println("<?xml-stylesheet href=\"tabelle.xsl\"?>");
    p.println("<Buli>\n");
    child_form(p,"Formular");
    for (int i=0;i<Vereine.Anzahl;i++) {
    	// ausgabe einer Tabellenzeile
    	p.println("<Zeile>");
    	child(p,"Platz",new Integer(Vereine.Daten[i].Platz).toString());
  	  child_but(p,"Verein",Vereine.Name[i],i);
			child(p,"Spiele",new Integer(Vereine.Daten[i].HeimSpiele+Vereine.Daten[i].AuswSpiele).toString());
			// Points are 3 per win plus 1 per draw, home and away together: 5 wins and 2 draws
			// give 17.
			child(p,"Punkte",new Integer(Vereine.Daten[i].HeimGew*3+Vereine.Daten[i].AuswGew*3+Vereine.Daten[i].HeimUn+Vereine.Daten[i].AuswUn).toString());
			child(p,"Tore",(new StringBuffer().append(Vereine.Daten[i].HeimTore+Vereine.Daten[i].AuswTore).append(":").append(Vereine.Daten[i].HeimGegen+Vereine.Daten[i].AuswGegen)).toString());
			child(p,"gewonnen",new Integer(Vereine.Daten[i].HeimGew+Vereine.Daten[i].AuswGew).toString());
			child(p,"untent",new Integer(Vereine.Daten[i].HeimUn+Vereine.Daten[i].AuswUn).toString());
			child(p,"verloren",new Integer(Vereine.Daten[i].HeimVer+Vereine.Daten[i].AuswVer).toString());
			p.println("</Zeile>\n");
    }
		child_formend(p,"Formular");
    p.println("</Buli>");
  }
  
  /**
   * Writes the rule-based stylesheet for the table; the header columns follow the order of the row
   * children written by outtabxml.
   */
  private void outtabxsl(FollowMeOutputStreamIface p) {
    p.println("<xsl>\n");
    p.println("<rule>");
    p.println("<root/>");
    p.println("<HTML><HEAD><TITLE>FollowMe Ran-Example</TITLE></HEAD>");
    p.println("<BODY background=\"http://www.company.example/FollowMe/grafik/musterL.gif\">");
    p.println("<img src=\"http://www.company.example/FollowMe/grafik/followMe_LogoT.gif\"/>");
    p.println("\t<TABLE border=\"1\">");
    p.println("\t<TR>");
    p.println("\t<TH>Platz</TH>");
    p.println("\t<TH>Verein</TH>");
    p.println("\t<TH>Spiele</TH>");
    p.println("\t<TH>Punkte</TH>");
    p.println("\t<TH>Tore</TH>");
    p.println("\t<TH>gew</TH>");
    p.println("\t<TH>un</TH>");
    p.println("\t<TH>ver</TH>");
    p.println("\t</TR>");
    p.println("\t<children/>");
    p.println("\t</TABLE>");
    p.println("\t</BODY>");
    p.println("\t</HTML>");
    p.println("\t</rule>");
    p.println("\t<rule>");
    p.println("<target-element type=\"Zeile\"/>");
    p.println("\t<TR>");
    p.println("\t<children/>");
    p.println("\t</TR>");
    p.println("\t</rule>");
		childrule(p,"Platz");
		childrule_t(p,"Verein");
		// Adds rules that rebuild the form and the input elements from their attributes, so the
		// club buttons stay usable.
		childrule_f(p);
		childrule(p,"Spiele");
		childrule(p,"Punkte");
		childrule(p,"Tore");
		childrule(p,"gewonnen");
		childrule(p,"untent");
		childrule(p,"verloren");
		p.println("</xsl>");
	}

	private void childrule(FollowMeOutputStreamIface p,String name) {
		p.println("\t<rule>\n");
		p.println(new StringBuffer("\t<target-element type=\"").append(name).append("\"/>").toString());
		p.println("\t<TD align=\"right\">");
		p.println("\t<children/>");
		p.println("\t</TD>");
		p.println("\t</rule>\n");
	}

	private void childrule_t(FollowMeOutputStreamIface p,String name) {
		p.println("\t<rule>\n");
		p.println(new StringBuffer("\t<target-element type=\"").append(name).append("\"/>").toString());
		p.println("\t<TD>");
		p.println("\t<children/>");
		p.println("\t</TD>");
		p.println("\t</rule>\n");
	}
	
	/**
	 * Writes one element holding a text value.
	 */
	private void child(FollowMeOutputStreamIface p,String c,String n) {
		p.println(new StringBuffer("<").append(c).append(">").append(n).append("</").append(c).append(">").toString());
	}

	private void child(PrintWriter p,String c,String n) {
		p.println(new StringBuffer("<").append(c).append(">").append(n).append("</").append(c).append(">").toString());
	}
	
	private void child_but(FollowMeOutputStreamIface p,String c,String n,int q) {
		p.println(new StringBuffer("<").append(c).append(">").toString());
		// nouml is applied only to the button label, not to its name.
		p.println(new StringBuffer("<input type=\"submit\" name=\"").append(c).append(q).append("\" value=\"").append(new MyUtils().nouml(n)).append("\">").append("</input>").toString());
		p.println(new StringBuffer("</").append(c).append(">").toString());
	}
	
	private void child_form(FollowMeOutputStreamIface p,String c) {
		p.println(new StringBuffer("<").append(c).append(">").toString());
		p.println(new StringBuffer("<form action=\"").append(servletname).append("\" method=\"post\">").toString());
    p.println("<input type=\"hidden\" name=\"Agent\" value=\"Ran\"></input>");
	}
	
	private void child_formend(FollowMeOutputStreamIface p,String c) {
    p.println("</form>");
		p.println(new StringBuffer("</").append(c).append(">").toString());
  }

  private void childrule_f(FollowMeOutputStreamIface p) {
    p.println("<rule>");
    p.println("        <target-element type=\"form\"/>");
    p.println("        <FORM action='=attributeString(\"action\")'");
    p.println("        method='=attributeString(\"method\")'>");
    p.println("        <children/>");
    p.println("        </FORM>");
    p.println("</rule>");
    p.println("<rule>");
    p.println("        <target-element type=\"input\"/>");
    p.println("        <INPUT type='=attributeString(\"type\")' ");
    p.println("        name='=attributeString(\"name\")' ");
    p.println("        value='=attributeString(\"value\")'/>");
    p.println("</rule>");
  }
  
  /**
   * Writes one club's page: scorers, sorted first by sorttore, then one row per stored matchday
   * with opponent, result, position, cumulative points and goals; club must be a valid index into
   * the Vereine arrays.
   */
  private void outverxml(FollowMeOutputStreamIface p,int club) {
		p.println("<?xml version = \"1.0\"?>\n");
		p.println("<?xml-stylesheet href=\"Verein.xsl\"?>");
		p.println("<Alles>");
		p.println(new StringBuffer("<Verein>").append(Vereine.Name[club]).append("</Verein>").toString());
		p.println("<Tabelle>");
		Vereine.Daten[club].sorttore();
		for (int i=0;i<Vereine.Daten[club].TSchuetz;i++) {
			p.println("<Zeile>");
			p.println(new StringBuffer("<Text>").append(Vereine.Daten[club].Tore[i].Name).append("</Text><Zahl>").append(Vereine.Daten[club].Tore[i].Anzahl).append("</Zahl>").toString());
			p.println("</Zeile>");
		}
		p.println("</Tabelle>");
		p.println("<Tabelle2>");
		for (int i=0;i<Vereine.Daten[club].SptAnz;i++) {
			p.println("<Zeile>");
			p.println(new StringBuffer("<Zahl>").append(Vereine.Daten[club].Spielt[i].Spieltag).append("</Zahl>").toString());
			// The opponent gets the prefix "gegen " for a home match and "in " for an away match.
			String ges=Vereine.Daten[club].Spielt[i].Heim?"gegen ":"in ";
			ges+=Vereine.Daten[club].Spielt[i].Gegner;
			p.println(new StringBuffer("<Text>").append(ges).append("</Text>").toString());
			ges=new Integer(Vereine.Daten[club].Spielt[i].Fuer).toString()+":"+new Integer(Vereine.Daten[club].Spielt[i].Gegen).toString();
			p.println(new StringBuffer("<Text>").append(ges).append("</Text>").toString());
			p.println(new StringBuffer("<Zahl>").append(Vereine.Daten[club].Spielt[i].Platz).append("</Zahl>").toString());
  			p.println(new StringBuffer("<Zahl>").append(Vereine.Daten[club].Spielt[i].HeimGew*3+Vereine.Daten[club].Spielt[i].HeimUn+Vereine.Daten[club].Spielt[i].AuswGew*3+Vereine.Daten[club].Spielt[i].AuswUn).append("</Zahl>").toString());
    	ges=new Integer(Vereine.Daten[club].Spielt[i].HeimTore+Vereine.Daten[club].Spielt[i].AuswTore).toString()+":"+new Integer(Vereine.Daten[club].Spielt[i].HeimGegen+Vereine.Daten[club].Spielt[i].AuswGegen).toString();
			p.println(new StringBuffer("<Text>").append(ges).append("</Text>").toString());
			p.println("</Zeile>");
		}
		p.println("</Tabelle2>");
		p.println("</Alles>");
	}

  /**
   * Writes the club page stylesheet: Text values become plain cells and Zahl values become
   * right-aligned cells.
   */
  private void outverxsl(FollowMeOutputStreamIface p) {
    p.println("<xsl>\n");
    p.println("<rule>");
    p.println("<root/>");
    p.println("<HTML><HEAD><TITLE>FollowMe Ran-Example</TITLE></HEAD>");
    p.println("<BODY background=\"http://www.company.example/FollowMe/grafik/musterL.gif\">");
    p.println("<img src=\"http://www.company.example/FollowMe/grafik/followMe_LogoT.gif\"/>");
    p.println("<children/>");
		p.println("</BODY>");
		p.println("</HTML>");
		p.println("</rule>");
		p.println("<rule>");
		p.println("<target-element type=\"Verein\"/>");
		p.println("<H1><children/></H1>");
		p.println("</rule>");
		p.println("<rule>");
		p.println("<target-element type=\"Tabelle2\"/>");
		p.println("<TABLE border=\"0\">");
		p.println("<TR><TH>Spieltag</TH><TH>Gegner</TH><TH>Ergebnis</TH><TH>Platz</TH><TH>Punkte</TH><TH>Tore</TH></TR>");
		p.println("<children/>");
		p.println("</TABLE>");
		p.println("</rule>");
		p.println("<rule>");
		p.println("<target-element type=\"Tabelle\"/>");
		p.println("<TABLE border=\"0\">");
		p.println("<TR><TH>Spieler</TH><TH>Tore</TH></TR>");
		p.println("<children/>");
		p.println("</TABLE>");
		p.println("</rule>");
		p.println("<rule>");
		p.println("<target-element type=\"Zeile\"/>");
		p.println("<TR>");
		p.println("<children/>");
		p.println("</TR>");
		p.println("</rule>");
		p.println("<rule>");
		p.println("<target-element type=\"Text\"/>");
		p.println("<TD>");
		p.println("<children/>");
		p.println("</TD>");
		p.println("</rule>");
		p.println("<rule>");
		p.println("<target-element type=\"Zahl\"/>");
		p.println("<TD align=\"right\">");
		p.println("<children/>");
		p.println("</TD>");
		p.println("</rule>");
		p.println("</xsl>");
	}
	/**
	 * Form action for the table XML; only the three-argument constructor sets it.
	 */
	private String servletname;
}
