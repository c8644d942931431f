/*
 * Takes drops of file lists onto a text component and gathers the dropped paths in one list that
 * grows over all drops. It shows that list one path per line. Dropping a directory empties the
 * list and shows a warning. Drops of any other kind are refused.
 */
package ValroRen;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

class FileTransferHandler extends TransferHandler
{
	private static final long serialVersionUID = -6001828917692845904L;
	/**
	 * The standard flavor for a dropped list of File objects.
	 */
	private static final DataFlavor FileFlavor = DataFlavor.javaFileListFlavor;	

	private JTextComponent m_jtc = null;
	/**
	 * Grows over all drops; the same path dropped twice appears twice.
	 */
	private ArrayList<String> m_names = null;
	
	FileTransferHandler() { m_names = new ArrayList<String>(); }	
	
	FileTransferHandler(JTextComponent jtc) 
	{
		this();
		m_jtc = jtc;
	}
	
	@Override
	public boolean importData(JComponent comp, Transferable t)
	{
		if (!canImport(comp, t.getTransferDataFlavors()))
		{
			return false;
		}
		
		try
		{
			if (hasFileFlavor(t.getTransferDataFlavors()))
			{
				// For this flavor the transfer data is a List of File objects.
				for (Object o: (List<?>)t.getTransferData(FileFlavor))
				{
					File f = (File) o;
					// Entries that are neither a file nor a directory are skipped.
					if (f.isFile()) {
						m_names.add(f.toString());
					}
					else if (f.isDirectory()) {
						// Clears paths from earlier drops too and stops this drop; dropping
						// [a.txt, dir, b.txt] leaves the list empty.
						m_names.clear();
						if (m_jtc != null) m_jtc.setText("ONLY DRAG files, NOT directories");
						System.err.println("ERROR: " + f + " is a directory");
						break;
					}
				}
				// The text is replaced only when the list is non-empty, so the directory warning
				// stays visible.
				if (m_jtc != null && m_names.size() > 0)
				{
					String names = "";
					for (String name: m_names)
					{
						names += name + "\n";						
					}
					m_jtc.setText(names);
				}
			
				// Returns true even when a directory emptied the list.
				return true;
			}			
			return false;
		}
		catch (UnsupportedFlavorException e)
		{
			System.err.println ("drag-and-drop: unsupported data flavor") ;
			return false;
		}
		catch (IOException e)
		{
			System.err.println ("drag-and-drop: I/O exception") ;
			return false;
		}
	}	
	
	@Override
	public int getSourceActions(JComponent comp) { return COPY; }
	
	@Override
	public boolean canImport(JComponent comp, DataFlavor transferFlavors[])
	{
		return hasFileFlavor(transferFlavors);
	}
	
	private boolean hasFileFlavor(DataFlavor[] flavors)
	{
		for (int i = 0; i < flavors.length; ++i)
		{
			if (FileFlavor.equals (flavors[i]))
			{
				return true;
			}
		}
		return false;
	}
	
	public String[] fileNames() 
	{
		// Returns a new array on each call, so changing it leaves the list as it is.
		return m_names.toArray(new String[m_names.size()]);
	}
}
