/*
 * Starts the game as a MIDlet: the constructor gets the Display, builds the game canvas and a loop
 * thread that share it, and records itself as the static instance, while startApp shows the canvas
 * and starts the loop thread if it is not running.
 */
package PrilaLia;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PrilaLia_2 extends MIDlet {
    
    private Display display;
    private GameCanvas gameScreen = null;
    private GameLoopThread gameLoop = null;
    
    private static PrilaLia_2 instance = null;

    
    public PrilaLia_2()
    {
        display = Display.getDisplay(this);
        
        gameScreen = new GameCanvas(display);

        // getInstance returns whichever object was constructed last, and null before the first
        // construction.
        instance = this;
        gameLoop = new GameLoopThread(display, gameScreen);
    }
    
    public void startApp() 
    {
        gameScreen.showCanvas();
        // The isAlive check keeps a later startApp call from starting the thread again while it is
        // still running.
        if (!gameLoop.isAlive()) gameLoop.start();
    }
    
    public static PrilaLia_2 getInstance()
    {
        return instance;
    }
    
    public void pauseApp() 
    {
        notifyPaused();      
    }
    
    public void destroyApp(boolean unconditional) 
    {
        gameScreen = null;
        gameLoop = null;
        
        display.setCurrent(null);
        notifyDestroyed();      
    }
}
