/*
 * Puts four Players into different states over loopback Peers, then checks the label and colour
 * that updateInfo gives each one.
 */
package ValroRen;

import static org.junit.Assert.assertArrayEquals;

import java.awt.Color;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

import org.junit.Test;

public class LockdownUITest
{
	@Test
	public void drawsEachPlayerWithTimeoutsInTheColourOfItsState() throws Exception
	{
		Peer done = new Peer("done");
		try
		{
			// The "done" peer queues a one-byte upload and then an ack, and each is consumed by
			// its own ping round. The upload is saved as r.txt.done, which the finally block
			// removes.
			done.m_out.writeUTF("upload:r.txt:1");
			done.m_out.write('r');
			done.ping();
			done.m_out.writeUTF("ack");
			done.ping();
		}
		finally
		{
			new File("r.txt.done").delete();
		}
		Peer failed = new Peer("failed");
		failed.m_player.invalidate("test");
		Peer late = new Peer("late");
		// A ping left unanswered counts as a timeout, which shows as the 1 in "late (1)".
		late.ping(); // no answer: a timeout
		Peer busy = new Peer("busy");

		LockdownUI ui = new LockdownUI(new Semaphore(1));
		ui.updateInfo(Arrays.asList(done.m_player, failed.m_player, late.m_player, busy.m_player));
		assertArrayEquals(new String[] { "done (0)", "failed (0)", "late (1)", "busy (0)" }, ui.m_active);
		// Done is dark green, invalidated and timed-out players are red, and a player with nothing
		// yet is blue.
		assertArrayEquals(new Color[] { Color.GREEN.darker(), Color.RED, Color.RED, Color.BLUE }, ui.m_colors);
		ui.dispose();
	}
}
