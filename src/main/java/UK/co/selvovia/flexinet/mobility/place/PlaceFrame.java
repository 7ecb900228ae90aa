package UK.co.selvovia.flexinet.mobility.place;

import UK.co.selvovia.flexinet.core.Debug;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Implementation of an AWT Frame for placeManager
 */

public class PlaceFrame extends Frame {

  /**
   * Canvas within the frame to display the image
   */

  private static class ImageCanvas extends Canvas {
    private PlaceFrame owner;
    private Image image;

    // Constructor

    public ImageCanvas(PlaceFrame owner) {
      this(owner,null);
    }

    public ImageCanvas(PlaceFrame owner,Image image) {
      super();
      this.owner = owner;
      this.owner = owner;
      this.image = image;
     
    }


    /**
     * Clears the clip area first, so an absent image leaves a blank canvas.
     */
    public void paint(Graphics g) {
      Rectangle r = g.getClipBounds();
      g.clearRect(r.x,r.y,r.width,r.height);
      if (image != null) {
	g.drawImage(image,0,0,this);
      }
    }

    public Dimension getPreferredSize() {
      Dimension sz = new Dimension(0,0);
      if (image != null) {
	// getWidth and getHeight return -1 while the size is still unknown, which the check below also
	// catches.
	sz = new Dimension(image.getWidth(null),image.getHeight(null));
      }
      if ((sz.width <= 0) || (sz.height <= 0)) {
	// Default if error with image
	sz.width = 227;
	// The 227 by 121 default covers both a missing image and one whose size could not be read.
	sz.height = 121;
      }
      return sz;
    }

    public void setImage(Image im) {
      image = im;
    }

  }

  /**
   * Resolved against the class path roots, not the file system.
   */
  private String ImageURLString = "UK/co/selvovia/flexinet/mobility/images/followme_logot.gif";
  private Image image;
  private ImageCanvas imageCanvas;
  private TextArea copyrightTextArea;

  public PlaceFrame(String title) {
    super(title);

    // Leaves image null on any failure, so the MediaTracker wait below runs only when there is an
    // image to track.
    getImageFromURL();

    if (image == null) {
      Debug.trace(this,"Unable to load image "+ImageURLString);

    } else {

      loadImage();

    }

    // Set up the image canvas

    imageCanvas = new ImageCanvas(this,image);
    // Frame's default BorderLayout places the canvas on top; the text area added later without a
    // constraint fills the centre.
    add(imageCanvas,"North");

    // Set the frame's font size

    Font font = new Font("Serif", Font.PLAIN, 12);
    if (font != null) {
      setFont(font);
    }

    // Then add the copyright text area

    copyrightTextArea = new TextArea("FlexiNet & MOW are copyright"+'\n'
		    +"(c) 1997,1998 Sample Works"+'\n'
                    +"on behalf of the sponsors for the"+'\n'
		    +"time being of the Example Alliance",
		    4,30,
		    TextArea.SCROLLBARS_NONE);
    copyrightTextArea.setEditable(false);
    add(copyrightTextArea);

    // Set the size to display the image

    pack();
    // After pack() this covers the canvas height plus the text area.
    Dimension sz = getPreferredSize();

    // Now the string

    FontMetrics fm = getFontMetrics(font);
    int x = fm.stringWidth("FlexiNet & MOW are copyright");
    int x2 = fm.stringWidth("(c) 1997,1998 Sample Works");
    int x3 = fm.stringWidth("on behalf of the sponsors for the");
    int x4 = fm.stringWidth("time being of the Example Alliance");
    x = Math.max(x,x2);
    x = Math.max(x,x3);
    x = Math.max(x,x4);
    // The width is the larger of the packed width and the widest notice line, so with a 227 pixel
    // wide pack and a 250 pixel line the frame becomes 250 wide.
    sz.width = Math.max(sz.width,x);

    setSize(sz);
    
    // Put the frame in the middle of the screen

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // For example, a 1024 by 768 screen and a 250 by 200 frame give a location of (387, 284).
    setLocation((screenSize.width-sz.width)/2,(screenSize.height-sz.height)/2);


    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
	// Exits the whole JVM with status 1, not just this window.
	System.exit(1);
      }
    });

  }

  private void getImageFromURL() {
    // Load using primative access to the underlying URL interface

    URL imageURL = ClassLoader.getSystemResource(ImageURLString);
    Debug.trace(this,"imageURL = "+imageURL);

    if (imageURL == null) {
      return;
    }

    try {
      // An ImageProducer is turned into an Image, an Image is used as it is, and any other content
      // is logged and leaves image null.
      Object content = imageURL.getContent();
      if (content instanceof ImageProducer) {
        image = createImage((ImageProducer) content);
        return;
      }
      if (content instanceof Image) {
        image = (Image) content;
        return;
      }
      Debug.trace(this,"Unknown content in image "+ImageURLString);
    } catch (IOException ioe) {
      Debug.trace(this,"ImageURL "+ImageURLString+" could not be loaded: "+ioe);
      return;
    }
  }

  private void getImageFromInputStream() {
    // Currently unused

    InputStream infile = ClassLoader.getSystemResourceAsStream(ImageURLString);
    if (infile == null) {
      Debug.trace(this,"unable to load image "+ImageURLString);
      return;
    }
    try {
      byte buf[] = new byte[infile.available()];
      infile.read(buf);
      image = Toolkit.getDefaultToolkit().createImage(buf);
    } catch (IOException ioe) {
      Debug.trace(this,"ImageURL "+ImageURLString+" could not be loaded: "+ioe);
      return;
    }
  }

  private void loadImage() {
    // The tracker ensures that the image is fully loaded.
    // If not we cant tell what its size is and pack() fails
    // leaving us with a zero size frame

    MediaTracker tracker = new MediaTracker(this);
    tracker.addImage(image,0);
    try {
      tracker.waitForID(0);
    } catch (InterruptedException ie) {
      Debug.trace(this,"Tracker InterruptedException "+ie);
      // Try once more
      try {
	tracker.waitForID(0);
      } catch (InterruptedException ie2) {
	Debug.trace(this,"Tracker InterruptedException again "+ie2);
      }
    }
  }
}
