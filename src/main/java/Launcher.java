/*
 * Applet that shows one button, labelled by the "label" parameter or "start" by default. A click
 * loads ".pnuts" and then the script named by the "script" parameter, with a wait cursor shown
 * meanwhile.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;

import sunj.peanut.Pnuts;

public class Launcher extends Applet implements ActionListener{
  String script;

  public Launcher(){
    Pnuts.applet = this;
  }

  public void init(){
    script = getParameter("script");
    String label = getParameter("label");
    if(label==null)
      label = "start";

    Button b = new Button(label);
    add(b);
    b.addActionListener(this);
  }

  public void actionPerformed(ActionEvent ev){
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try{
      Pnuts.load(".pnuts");   // load the initialization code
      Pnuts.load(script);
    }
    catch(FileNotFoundException e){
      e.printStackTrace();
    }
    finally{
      // Runs in finally so the wait cursor is reset even when a load throws.
      setCursor(Cursor.getDefaultCursor());
    }
  }
}
