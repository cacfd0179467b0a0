import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * STAND-IN for the browser page that hosted the applet: a 640x480 window holding MainApplet, an
 * AppletStub whose document base is the working folder, init()/start() on opening and stop() on
 * closing. It also plays the page's script: every 100 ms it answers the applet's request
 * (getSign) once, 1 = save getPass() to the cookie file, 2 = hand the stored password (or "") to
 * loadPass. The cookie file is cookie.txt in the working folder (system property cookie.file).
 * The menu's editor link opens the area editor while the title shows.
 */
public class AppletPage implements AppletStub {
  public final MainApplet applet = new MainApplet();
  public final JFrame frame = new JFrame("魔女みならい");
  private final File cookie = new File(System.getProperty("cookie.file", "cookie.txt"));
  private int answered = 0;

  public AppletPage() {
    applet.setStub(this);
    applet.setPreferredSize(new Dimension(MainApplet.GR[0], MainApplet.GR[1]));
    JMenuBar bar = new JMenuBar();
    JMenu menu = new JMenu("ページ");
    JMenuItem editor = new JMenuItem("エリアエディタ");
    editor.addActionListener(e -> openEditor());
    menu.add(editor);
    bar.add(menu);
    frame.setJMenuBar(bar);
    frame.add(applet);
    frame.setResizable(false);
    frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        applet.stop();
      }
    });
    frame.pack();
    frame.setVisible(true);
    applet.init();
    applet.start();
    new Timer(100, e -> answer()).start();
  }

  /** The page's link to the area editor. */
  public void openEditor() {
    if (applet.gameStatus == MainApplet.GS_OP) applet.gameEditorStart();
  }

  private void answer() {
    int sign = applet.getSign();
    if (sign == 0 || sign == answered) {
      answered = sign;
      return;
    }
    answered = sign;
    try {
      if (sign == 1) {
        Files.write(cookie.toPath(), applet.getPass().getBytes(StandardCharsets.UTF_8));
        applet.returnSign(1);
      } else if (sign == 2) {
        applet.loadPass(cookie.exists() ? new String(Files.readAllBytes(cookie.toPath()), StandardCharsets.UTF_8) : "");
        applet.returnSign(2);
      }
    } catch (IOException e) {
      System.out.println("<AppletPage.answer>" + e);
    }
  }

  public boolean isActive() { return true; }
  public URL getDocumentBase() {
    try {
      return new File(".").getAbsoluteFile().toURI().toURL();
    } catch (MalformedURLException e) {
      throw new IllegalStateException(e);
    }
  }
  public URL getCodeBase() { return getDocumentBase(); }
  public String getParameter(String name) { return null; }
  public AppletContext getAppletContext() { return null; }
  public void appletResize(int width, int height) { }

  public static void main(String[] args) {
    javax.swing.SwingUtilities.invokeLater(AppletPage::new);
  }
}
