/*
 * Parses the command line, keeps a single running instance through a JUnique lock, and then builds
 * the daltaDor frame under the Nimbus look and feel. Two options are removed from the arguments
 * first, so what is left goes to daltaDor. A later launch that finds the lock taken sends "open"
 * to the lock holder and returns, unless run=force was given. The holder's handler raises its
 * frame through hackyToFront. The static fields app and targs are set in main and read later by
 * those queued event-thread tasks.
 */
package daltaDor;

import javax.swing.SwingUtilities;

public class main 
{
	/**
	 * Text a second launch sends and the lock holder's handler compares against; both sides read
	 * this one field.
	 */
	static String MSG_OPEN="open";
	static daltaDor app;
	static String[] targs;

	// triggering to front of main UI frame is a messy and hacky thing to do
	private static void hackyToFront() 
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() 
			{
				if (!app.isVisible()) { app.setVisible(true); }
				app.setExtendedState(java.awt.Frame.NORMAL);
				app.toFront();
				app.setAlwaysOnTop(true);
				try {
					// remember position of mouse
					java.awt.Point oldMouseLocation = java.awt.MouseInfo.getPointerInfo().getLocation();
	
					// click canned location on Titlebar of our glass prison
					java.awt.Robot robot = new java.awt.Robot();
					// Aims 100 px right and 10 px down from the frame's top-left corner, meant to
					// land on the title bar, so the synthetic click gives the window focus.
					robot.mouseMove(app.getX()+100, app.getY()+10);
					 //simulate mouse click
					robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
					// If Robot creation or the pointer lookup throws, the exception is swallowed
					// and the click is skipped.
					robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
					// return mouse to initial position
					robot.mouseMove((int)oldMouseLocation.getX(), (int)oldMouseLocation.getY());
				} catch(Exception ignore) 
				{
				} finally {
					// Runs whether or not the click happened, so the frame is never left pinned
					// above other windows.
					app.setAlwaysOnTop(false);
				}
			}
		});
	}

    public static void main(String args[])
    {	
		boolean forcerun = false;
		// Working copy in which each matched option is replaced with null so the second loop can
		// compact the rest.
		String[] zargs = new String[args.length];
		System.arraycopy( args, 0, zargs, 0, args.length );
		int removed_args=0;

		for(int i=0; i< zargs.length; i++)
		{
			String arg = args[i];

			// Matching ignores case. Matched options never reach daltaDor, and the
			// branding is set before the frame is built.
			if(arg.toLowerCase().equals("branding=molex")){
				daltaDor.branding="molex";
				removed_args++;
				zargs[i]=null;
			}else if(arg.toLowerCase().equals("run=force")){ 	// overrides other instances running logic
				forcerun=true;
				removed_args++;
				zargs[i]=null;
			}
		}
		// Example: args {"Run=FORCE", "a", "b"} gives removed_args 1 and targs {"a", "b"}, in the
		// original order.
		targs = new String[args.length-removed_args];
		int j=0;
		for(int i=0; i<zargs.length;i++)
		{
			if(zargs[i]!=null)
			{
				targs[j]=zargs[i];
				j++;
			}
		}
		
		// Every launch derives the same lock id from daltaDor's class name, which is what lets
		// them find each other.
		String uniqueAppId = daltaDor.class.getName();

        try 
		{
			// The first instance gets the lock and registers this handler for messages from later
			// launches; a taken lock throws AlreadyLockedException instead.
			it.sauronsoftware.junique.JUnique.acquireLock(uniqueAppId,new it.sauronsoftware.junique.MessageHandler()
			{
					@Override
					public String handle(String message)
					{
							if (message.equals(MSG_OPEN)) 
							{
									java.awt.EventQueue.invokeLater(
										new Runnable() 
										{
												@Override
												public void run() 
												{
													// only raise the running instance when it was started without arguments
													if(targs.length==0){hackyToFront();}
												}
										}
									);
							}
							return null;
					}
			});
        } catch (it.sauronsoftware.junique.AlreadyLockedException e) 
		{
			// With force, startup goes on and builds a second frame, though this process does not
			// hold the lock.
			if(!forcerun){
				it.sauronsoftware.junique.JUnique.sendMessage(uniqueAppId,MSG_OPEN);
				return;
			}
        }
		
        try 
		{
            // Uses Nimbus only when installed, before any frame exists, so the components pick it
            // up; any failure is logged and the default look stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) 
			{
                if ("Nimbus".equals(info.getName())) 
				{
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) 
		{
            java.util.logging.Logger.getLogger(daltaDor.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) 
		{
            java.util.logging.Logger.getLogger(daltaDor.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) 
		{
            java.util.logging.Logger.getLogger(daltaDor.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) 
		{
            java.util.logging.Logger.getLogger(daltaDor.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        // The frame is built on the main thread, but shown only when no arguments remain.
        app = new daltaDor(targs);
		java.awt.EventQueue.invokeLater(new Runnable()
		{
			public void run() 
			{
				if(targs.length==0){app.setVisible(true);}
			}
		});
    }
}
