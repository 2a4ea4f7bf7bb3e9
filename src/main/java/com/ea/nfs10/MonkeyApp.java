package com.ea.nfs10;

import com.ea.sdk.SDKUtils;

import unnamed.Context;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class MonkeyApp extends MIDlet
{
	private boolean m_gameHasStarted = false;
	private Context m_engine;
	private Display m_display;
	
	public Display getDisplay() 
	{
		return m_display;
	}
		
	public MonkeyApp() 
	{
		// SDKUtils gets the MIDlet before the engine is created, so it is already set while
		// Context.create runs.
		SDKUtils.init(this);
		
		m_gameHasStarted = false;
		m_display = Display.getDisplay(this);
		
		Context.create(this);
		m_engine = Context.getInstance();
	}
	
	public void startApp() throws MIDletStateChangeException
	{	
		// Set the display
		m_display.setCurrent(m_engine);
		
		// first start: initialise the engine and launch its thread
		if (!m_gameHasStarted) 
		{
			m_engine.start();
			// startApp runs again after every pauseApp, so this flag limits start and startTimer
			// to the first call.
			m_gameHasStarted = true;
			m_engine.startTimer();
		}

        if (m_engine.isPaused())
        {
            m_engine.resume();
        }
	}
	
	public void pauseApp()
	{
		if (m_engine != null)
        {
            m_engine.pause();
        }
	}
	
	public void destroyApp(boolean unconditional)
	{
		if (m_engine != null)
        {
            m_engine.shutdown();
        }
		
		// Tells the application manager that the MIDlet is now destroyed.
		notifyDestroyed();
	}
}
