package com.seltemex.estFileChooser;

import java.io.File;
import javax.swing.JFileChooser;

/**
 * A file chooser that opens in the folder of the last file chosen with any of them.
 */
public class estFileChooser extends JFileChooser
{
	private static File last_dir = null;

	public estFileChooser()
	{
		super(last_dir);
	}

	@Override
	public void approveSelection()
	{
		last_dir = getCurrentDirectory();
		super.approveSelection();
	}
}
