package com.ea.nfs10;

import com.ea.sdkstandalone.SDKUtils;

import game.AppEngine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class MonkeyApp extends MIDlet
{
	private boolean m_gameHasStarted = false;
	private AppEngine m_engine;
	private Display m_display;
	
	public Display getDisplay() 
	{
		return m_display;
	}
		
	public MonkeyApp() 
	{
		// SDKUtils gets the MIDlet before the engine is created, so it is already set while
		// createAppEngine runs.
		SDKUtils.setMidlet(this);
		
		m_gameHasStarted = false;
		m_display = Display.getDisplay(this);
		
		AppEngine.createAppEngine(this);
		m_engine = AppEngine.getCanvas();
	}
	
	public void startApp() throws MIDletStateChangeException
	{	
		// Set the display
		m_display.setCurrent(m_engine);
		
		// first start: initialise the engine and launch its thread
		if (!m_gameHasStarted) 
		{
			m_engine.start();
			// startApp runs again after every pauseApp, so this flag limits start and startThread
			// to the first call.
			m_gameHasStarted = true;
			m_engine.startThread();
		}

        if (m_engine.isPaused())
        {
            m_engine.resumeGame();
        }
	}
	
	public void pauseApp()
	{
		if (m_engine != null)
        {
            m_engine.pauseGame();
        }
	}
	
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		if (m_engine != null)
        {
            m_engine.end();
        }
		
		// Tells the application manager that the MIDlet is now destroyed.
		notifyDestroyed();
	}
}
