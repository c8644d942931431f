/*
 * Checks the client window's colours after connecting. An error paints the outer panel and the
 * drop panel red, and ok restores grey and light blue. Done turns the drop panel dark green, and a
 * later error changes neither panel.
 */
package ValroRen;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import javax.swing.JPanel;

import org.junit.Test;

public class ClientUITest
{
	@Test
	public void errorIsRedUntilOkAndDoneStaysGreen()
	{
		ClientUI ui = new ClientUI("octocat", e -> {});
		ui.connected();
		// The outer panel is the content pane's first child and the drop panel is its third, so a
		// layout change breaks these lookups.
		JPanel panel = (JPanel) ui.getContentPane().getComponent(0);
		JPanel dnd = (JPanel) panel.getComponent(2);
		Color natural = new Color(240, 240, 240), green = Color.GREEN.darker();

		ui.error();
		assertEquals(Color.RED, panel.getBackground());
		assertEquals(Color.RED, dnd.getBackground());
		ui.ok();
		assertEquals(natural, panel.getBackground());
		assertEquals(new Color(160, 175, 255), dnd.getBackground());
		ui.done();
		assertEquals(green, dnd.getBackground());
		ui.error();
		assertEquals(green, dnd.getBackground());
		assertEquals(natural, panel.getBackground());
		ui.dispose();
	}
}
