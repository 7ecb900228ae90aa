/*
 * The constructor builds a read-only text area sized 4 rows by 34 columns, packs the frame and
 * centres it on the screen. Three listeners call dispose: a click on the text, a close request,
 * and a timer thread.
 */
package UK.co.selvovia.flexinet.cluster.awt;

import java.awt.Frame;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A centred window with the copyright notice, shown while MOW starts. It
 * closes itself after a few seconds, or when clicked or closed.
 */
public class SplashScreen extends Frame
{
	/** how long the window stays up, in milliseconds */
	static final int showtime = 5000;

	public SplashScreen(String title)
	{
		super(title);

		TextArea copyrightTextArea = new TextArea("FlexiNet & MOW are copyright" + '\n'
			+ "(c) 1997,1998 Sample Works" + '\n'
			+ "on behalf of the sponsors for the" + '\n'
			+ "time being of the Example Alliance",
			4, 34, TextArea.SCROLLBARS_NONE);
		copyrightTextArea.setEditable(false);
		copyrightTextArea.setFont(new Font("Serif", Font.PLAIN, 12));
		add(copyrightTextArea);
		pack();

		// The size is read after pack so the centring uses the real size, e.g. a 300x100 frame on
		// a 1024x768 screen goes to 362, 334.
		Dimension sz = getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screenSize.width - sz.width) / 2, (screenSize.height - sz.height) / 2);

		copyrightTextArea.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				dispose();
			}
		});
		addWindowListener(new WindowAdapter() {
			// The timer starts only when the window opens, so showtime counts from showing, not
			// from construction.
			public void windowOpened(WindowEvent e) {
				Thread t = new Thread() {
					public void run() {
						try {
							sleep(showtime);
						} catch (InterruptedException ie) {
						}
						dispose();
					}
				};
				// Daemon, so a pending timer never keeps the JVM alive; an interrupt only ends the
				// wait early and still disposes.
				t.setDaemon(true);
				t.start();
			}
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
	}
}
