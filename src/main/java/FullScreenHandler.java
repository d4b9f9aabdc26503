/*
 * A splash canvas that paints the next screen's title centred on white. It hands the display to
 * that screen after two seconds or at the first key, whichever comes first. The constructor makes
 * it current and starts the timer itself.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class FullScreenHandler extends Canvas implements Runnable {

    private Display display;
    private Displayable next;

    public FullScreenHandler(Display display, Displayable next) {
        this.display = display;
        this.next = next;
        display.setCurrent(this);
        new Thread(this).start();
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        g.drawString(next.getTitle(), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
    }

    protected void keyPressed(int keyCode) {
        showNext();
    }

    public void run() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
        }
        showNext();
    }

    private void showNext() {
        // The check keeps a late timer or key from pulling away a screen that already replaced the
        // splash, so a second call does nothing.
        if (display.getCurrent() == this) {
            display.setCurrent(next);
        }
    }
}
