/*
 * Builds the client window. At first a text field and a button both send "Connect" to the given
 * listener. After connected(), the button sends "Done Dragging Files", the text field is disabled
 * and a file drop panel appears. Background colours show a state of 0 normal, 1 error red or 2
 * done green, and once done the state no longer changes. ClientUI only passes each call to its
 * inner panel.
 */
package ValroRen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ClientUI extends JFrame
{
	private static final long serialVersionUID = -6588173136482278620L;
	private ClientJPanel m_panel;
	
	private class ClientJPanel extends JPanel
	{
		private static final long serialVersionUID = 8358398287778651734L;
		/**
		 * 0 is normal, 1 is error and 2 is done.
		 */
		private int m_state  =  0;
		private JTextField m_jtf;
		private JButton m_jb;
		private DnDPanel m_dnd;
		
		private static Font titleFont = new Font("Helvetica", Font.BOLD, 24);
		private static Font txtFont = new Font("Helvetica", Font.BOLD, 16);
		
		public ClientJPanel(String gitId, ActionListener actionListener)
		{
			setPreferredSize(new Dimension(600,200));
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			JLabel page_title = new JLabel("Lockdown Client", SwingConstants.CENTER);
			page_title.setFont(titleFont);
			add(page_title);
			
			JPanel  git_id_panel = new JPanel();
			git_id_panel.setLayout(new BoxLayout(git_id_panel, BoxLayout.X_AXIS));
			git_id_panel.add(new JLabel("  GitHub ID:  "));
			
			m_jtf = new JTextField();
			m_jtf.setFont(txtFont);
			m_jtf.setText(gitId);
			m_jtf.setMaximumSize(new Dimension(400,50));			
			// Enter in the field sends the same command as the button.
			m_jtf.setActionCommand("Connect");
			m_jtf.addActionListener(actionListener);			
			git_id_panel.add(m_jtf);
			
			m_jb = new JButton("Send GitHubId");
			m_jb.setActionCommand("Connect");
			m_jb.addActionListener(actionListener);
			git_id_panel.add(m_jb);
			
			add(git_id_panel);
			m_dnd = new DnDPanel(); // must be created now, but not added to panel until later
			m_dnd.setFont(txtFont);
		}
		
		/**
		 * Allowed moves are 0 to 1, 1 to 0, and any state to 2; asking for the current state
		 * returns early, so calling ok() on every command costs nothing.
		 */
		private void setState(int state)
		{
			if (state == m_state)
				return;			
			if (m_state == 2) // already ok, so ignore error
				return;
			if (state == 1 && m_state == 0) // set error			
			{
				m_state = 1;
				setBackground(Color.RED);
				m_dnd.setBackground(Color.RED);
			}
			else if (state == 0 && m_state == 1) // recover - back to natural state			
			{
				m_state = 0;
				// Normal colours: a light grey panel and a blue drop area.
				setBackground(new Color(240, 240, 240));
				m_dnd.setBackground(new Color(160,175,255));
			}
			else if (state == 2) // completion ok state
			{
				m_state = 2;
				setBackground(new Color(240, 240, 240));
				m_dnd.setBackground(Color.GREEN.darker());
			}			
			else
				System.err.println("ERROR: ClientJPanel::setState()");
		}

		public String gitId() { return m_jtf.getText(); }
		/**
		 * Returns the dropped paths as they came from the drop handler.
		 */
		public String[] fileNames() { return m_dnd.fileNames(); }
		
		public void connected()
		{
			// Only the button is relabelled; the text field still sends "Connect" but is disabled.
			m_jb.setText("Done Dragging Files");
			m_jb.setActionCommand("Done Dragging Files");
			m_jtf.setEnabled(false);			
			// The drop panel is shown only after a connection is made.
			add(m_dnd);
		}
		
		public void upload()
		{
			m_jb.setText("(uploading)");
			// Disabled so the upload count is set only once.
			m_jb.setEnabled(false);
		}
		
		public void ok() { setState(0); }
		public void error() { setState(1); }
		public void done()
		{
			m_jb.setText("Upload ok");
			setState(2);
		}
	}
	
	public ClientUI(String gitId, ActionListener al)
	{
		super("Lockdown client");
		// Closing the window ends the whole program.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		m_panel = new ClientJPanel(gitId, al);
		add(m_panel);
		pack();
		setVisible(true);
	}
	
	public String[] filePaths() { return m_panel.fileNames(); }	
	public String gitId() { return m_panel.gitId(); }	
	public void connected() { m_panel.connected(); }
	public void upload() { m_panel.upload(); }
	public void ok() { m_panel.ok(); }
	public void error() { m_panel.error(); }
	public void done() { m_panel.done(); }
}
