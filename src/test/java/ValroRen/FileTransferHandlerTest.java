/*
 * Drops files on DnDPanel's text area. The panel should keep the dropped paths in drop order and
 * list them one per line. A drop containing any directory should clear the list and show a warning
 * instead.
 */
package ValroRen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import javax.swing.JTextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTransferHandlerTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void dropListsFilesInOrderAndRefusesDirectories() throws IOException
	{
		DnDPanel panel = new DnDPanel();
		JTextArea area = (JTextArea) panel.getComponent(0);
		File a = m_tmp.newFile("a.txt"), b = m_tmp.newFile("b.txt");

		assertTrue(Drop.files(area, a, b));
		assertArrayEquals(new String[] { a.toString(), b.toString() }, panel.fileNames());
		assertEquals(a + "\n" + b + "\n", area.getText());

		// Here a is a valid file but the root is a directory, so the whole drop is refused,
		// including a, and no names remain from the earlier drop.
		Drop.files(area, a, m_tmp.getRoot());
		assertEquals(0, panel.fileNames().length);
		assertEquals("ONLY DRAG files, NOT directories", area.getText());
	}
}
