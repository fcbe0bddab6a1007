import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet, so it runs in a handset of its own. */
public class ExitTest {

	@Test
	public void job08ExitEndsTheMidlet() throws Exception {
		HummerPatrol midlet = Handset.start();
		midlet.commandAction(midlet.exitCommand, midlet.mainList);
		assertNull(midlet.display);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
