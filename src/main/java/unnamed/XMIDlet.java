/*
 * Serves as the MIDlet entry point. The constructor reads application properties, creates the
 * display, the GameCanvas and the forum client, then starts a thread whose run loop calls gameLoop
 * at a fixed frame interval. destroyApp sets quitting, which ends that loop, and notifies the
 * platform.
 */
package unnamed;

import QQForum.QQForumClient;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class XMIDlet extends MIDlet implements Runnable
{
    /**
     * Order matters: the display and canvas must exist before initForum passes them to the forum
     * client, and the thread starts last so run sees gameScreen set.
     */
    public XMIDlet() {
        XMIDlet.instance = this;
    	
        final String appProperty = XMIDlet.instance.getAppProperty("MIDlet-Description");
        final int index = appProperty != null ? appProperty.indexOf(":") : -1;
        XMIDlet.term = XMIDlet.instance.getAppProperty("Term");
        System.out.println("term=" + XMIDlet.term);
        XMIDlet.qqLink = XMIDlet.instance.getAppProperty("GameCenterUrl");
        System.out.println("QQLink=" + XMIDlet.qqLink);
        SmsSender.init();
        XMIDlet.display = Display.getDisplay(this);
        XMIDlet.gameScreen = new GameCanvas();
        XMIDlet.display.setCurrent(XMIDlet.gameScreen);
        // This second read replaces qqLink, so only the earlier property value is printed.
        XMIDlet.qqLink = XMIDlet.instance.getAppProperty("QQLink");
        this.initForum();
        new Thread(this).start();
    }
    
    public final void startApp() {
    }
    
    public final void pauseApp() {
        XMIDlet.gameScreen.hideNotify();
    }
    
    /**
     * Setting quitting makes the run loop exit; when the loop ends by itself it calls this method
     * with true.
     */
    public final void destroyApp(final boolean unconditional) {
        XMIDlet.quitting = true;
        System.out.println("App End Free Memory = " + Runtime.getRuntime().freeMemory() / 1024L + "(K byte)");
        this.notifyDestroyed();
    }
    
    /**
     * The Term application property must be present, since term.equals would throw on null.
     * Soft-key codes -6/-7 are the default, and the two listed terms get -21/-22. The client is
     * sized for a 240 × 320 screen.
     */
    public void initForum() {
        int leftKey;
        int rightKey;
        if(!XMIDlet.term.equals("E2") &&!XMIDlet.term.equals("V8") ){
        	    leftKey = -6;
                rightKey = -7;
        }else{
                // E2、V8 机型使用另一组软键键值
                leftKey = -21;
                rightKey = -22;
        }        	
        
        XMIDlet.forum = new QQForumClient(XMIDlet.instance, XMIDlet.display, XMIDlet.gameScreen, leftKey, rightKey, 240, 320);
        QQForumClient.init(GameCanvas.rowCount, GameCanvas.gridSize, "");
    }
    
    /**
     * Keeps frames about frameInterval ms apart. For example, a 30 ms gameLoop plus the fixed 1 ms
     * sleep leaves 49 ms to sleep. A frame over 80 ms gets no extra wait.
     */
    public final void run() {
        while (!XMIDlet.quitting) {
            final long frameStart = System.currentTimeMillis();
            if (XMIDlet.gameScreen != null) {
                XMIDlet.gameScreen.gameLoop();
            }
            try {
                Thread.sleep(1L);
            }
            catch (InterruptedException ex) {}
            try {
                final long elapsed;
                if ((elapsed = System.currentTimeMillis() - frameStart) < XMIDlet.frameInterval) {
                    Thread.sleep(XMIDlet.frameInterval - elapsed);
                }
            }
            catch (InterruptedException ex2) {}
        }
        // Clears gameScreen before destroyApp so no later frame reaches the canvas.
        XMIDlet.gameScreen = null;
        this.destroyApp(true);
    }
    
    public void openUrl(final String url) {
        try {
            this.platformRequest(url);
            System.out.println(url);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Target frame length in milliseconds; 80 gives about 12.5 frames per second.
     */
    public static int frameInterval = 80;
    /**
     * Volatile because destroyApp may set it from another thread while the run thread reads it.
     */
    public static volatile boolean quitting = false;
    public static GameCanvas gameScreen;
    public static XMIDlet instance;
    public static Display display;
    public static String term;
    public static QQForumClient forum=null;
    public static String qqLink="";
}
