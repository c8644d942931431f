/*
 * Builds the server window. The constructor takes the shared semaphore's permit before building
 * the panel, so the server's run() waits until the drop panel's "Done dragging" button releases
 * it. The panel shows a title with the local address, an elapsed-time label, the drop panel and a
 * list of players in two coloured columns. updateInfo rebuilds that list at most about once a
 * second, or at once when the list is empty, and then repaints.
 */
package ValroRen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class LockdownUI extends JFrame
{
	private static final long serialVersionUID = -3828447611409985670L;
	LockdownJPanel m_panel;

	public LockdownUI(Semaphore sem)
	{
		super("Lockdown server");

		// taken here, released by the panel's "Done dragging" button
		{
		    // Retries until acquire succeeds, so an interrupt can't skip taking the permit.
		    boolean acquired = false;
		    while (!acquired) {
		        try {
		            sem.acquire();
		            acquired = true;
		        } catch (InterruptedException inte) 
		        {
		            acquired = false;
		        }
		    }
		}
        
		// Starting at 0 makes the first updateInfo call always rebuild the list.
		m_lastTime = 0;
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		m_panel = new LockdownJPanel(sem);
		add(m_panel);
		
		pack();
		setVisible(true);
	}
	
	public String[] fileNames() { return m_panel.fileNames(); }
	/**
	 * filePaths gives the full dropped paths, while fileNames gives only their tails.
	 */
	public String[] filePaths() { return m_panel.filePaths(); }

	private class LockdownJPanel extends JPanel
	{
		private static final long serialVersionUID = 8559342187359192910L;
		private static final int Border = 10;		
		private static final int Height = 25;

		JLabel m_stats;
		DnDPanel m_dnd;
		
		Font titleFont = new Font("Helvetica", Font.BOLD, 24);
		Font txtFont = new Font("Helvetica", Font.BOLD, 16);
		long m_startTime  =  0;
		long m_elapsed;
		
		LockdownJPanel(Semaphore sem)
		{
			setPreferredSize(new Dimension(1000,600));
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			String s = "Lockdown Server";
			// If the local address can't be found, the title just leaves it out.
			try { s += " -  " + InetAddress.getLocalHost().getHostAddress().trim(); }
			catch (UnknownHostException ex) {}
			JLabel page_title = new JLabel(s, SwingConstants.CENTER);
			page_title.setFont(titleFont);
			add (page_title);
			
			m_stats = new JLabel("", SwingConstants.CENTER);
			m_stats.setText("elapsed time: 00:00:00");
			m_stats.setFont(txtFont);
			add(m_stats);
			
			m_dnd = new DnDPanel(sem);
			m_dnd.setFont(txtFont);
			add(m_dnd);
			
			// Elapsed time is counted from when the panel is built.
			m_startTime = System.currentTimeMillis();
		}
		
		public String[] filePaths() { return m_dnd.fileNames(); }
		
		public String[] fileNames() 
		{
			String[] paths = m_dnd.fileNames();
			String[] names = new String[paths.length];
			
			for (int i = 0; i < paths.length; i++)
			{
				names[i] = LockdownIO.getTail(paths[i]);
			}
			return names;
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			// Whole seconds, formatted as h:m:s; 3725 seconds shows as 01:02:05. The label changes
			// only when the panel repaints, such as after updateInfo.
			m_elapsed = (System.currentTimeMillis() - m_startTime) / 1000;
			String s = String.format("elapsed time: %02d:%02d:%02d", 
			             (m_elapsed / 3600),
			             (m_elapsed % 3600) / 60,
			             (m_elapsed % 60));
			m_stats.setText(s);
			
			super.paintComponent(g);
			g.setFont(txtFont);

			int index;
			// Both columns start at y = 200 and each entry moves down by Height, 25 pixels.
			int row = 200;
			int col1 = Border, col2 = getWidth() / 2;
			if (m_active != null) {
				// we may have multi-columns
				int nPerCol = (1 + m_active.length) / 2;
				
				for (index = 0; index < nPerCol; index++) {
					g.setColor(m_colors[index]);
					g.drawString(1 + index + ". " + m_active[index], col1, row);
					row += Height;
				}

				row = 200;
				for (; index < m_active.length; index++) {
					g.setColor(m_colors[index]);
					g.drawString(1 + index + ". " + m_active[index], col2, row);
					row += Height;
				}
			}
		}		
	}
	
	/**
	 * Replaced together in updateInfo with equal lengths and indexed together by paintComponent.
	 */
	String[] m_active = null;
	Color[]  m_colors = null;
	long     m_lastTime;
	
	public void updateInfo(List<Player> players) {
		long now = System.currentTimeMillis();

		// Rebuilds only if more than 1000 ms have passed; an empty list is applied at once so the
		// display clears.
		if (now - m_lastTime > 1000 || players.isEmpty()) 
		{
			m_active = new String[players.size()];
			m_colors = new Color[players.size()];
			
			for (int i = 0; i < players.size(); i++) 
			{
				Player p = players.get(i);
				// Each label is the player's toString followed by its timeout count in
				// parentheses.
				m_active[i] = p.toString() + " (" + p.getTimeouts() + ")";
				// Green when done, otherwise red on failure or timeout, otherwise blue.
				m_colors[i] = p.done() ? Color.GREEN.darker() : (p.fail()
						|| p.timedOut() ? Color.RED : Color.BLUE);
			}
			
			repaint();
			m_lastTime = now;
		}
	}
}
