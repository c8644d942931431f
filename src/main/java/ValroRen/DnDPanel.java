/*
 * Shows a text area that takes file drops through a FileTransferHandler and lists the dropped
 * paths. The semaphore constructor adds a "Done dragging" button, and pressing it releases that
 * semaphore and disables the button. The no-argument constructor has no button and no semaphore.
 */
package ValroRen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Semaphore;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

class DnDPanel extends JPanel implements ActionListener
{
	private static final long serialVersionUID = 39243450330103897L;
	private FileTransferHandler m_fth = null;
	private JTextArea m_jta   = null;
	private JButton   m_jb    = null;
	private Semaphore m_sem   = null;

	public DnDPanel(Semaphore sem)
	{
		this(true);
		// Set after this(true) has wired the button, which can't be pressed before construction
		// ends.
		m_sem = sem;
	}
	
	public DnDPanel()
	{
		this(false);
	}
	
	private DnDPanel(boolean has_button)
	{
		m_jta = new JTextArea();
		m_fth = new FileTransferHandler(m_jta);

		setMaximumSize(new Dimension(4000,120));
		setBackground(new Color(160,175,255));		
		
		m_jta.setPreferredSize(new Dimension(550,100));
		m_jta.setTransferHandler(m_fth);
		m_jta.setDragEnabled(true);
		m_jta.setText("Drag files here when ready");

		add(m_jta);
		if (has_button) {
			m_jb = new JButton("Done dragging");	
			m_jb.addActionListener(this);
			add(m_jb);
		}		
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// Only the button form registers this listener, so m_jb is set whenever this runs.
		m_jb.setText("(uploading)");
		m_jb.setEnabled(false);
		// Disabling the button stops a second release from this panel.
		if (m_sem != null) m_sem.release();
	}
	
	public String[] fileNames() { return m_fth.fileNames(); }
}
