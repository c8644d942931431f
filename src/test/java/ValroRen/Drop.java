/*
 * Test helper that hands a file list straight to the target's TransferHandler, so the import logic
 * runs without a real drag. It returns whatever importData returns. The target must already have a
 * transfer handler, and the list keeps the order in which the files were passed.
 */
package ValroRen;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Drops files on a component the way Swing does at the end of a drag.
 */
public class Drop
{
	public static boolean files(JComponent target, File... files)
	{
		List<File> list = Arrays.asList(files);
		Transferable t = new Transferable()
		{
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.javaFileListFlavor }; }
			public boolean isDataFlavorSupported(DataFlavor f) { return DataFlavor.javaFileListFlavor.equals(f); }
			// The same list is returned whatever flavor is asked for, since only the file-list
			// flavor is offered.
			public Object getTransferData(DataFlavor f) { return list; }
		};
		return target.getTransferHandler().importData(new TransferHandler.TransferSupport(target, t));
	}
}
