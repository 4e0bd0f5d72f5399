/*
 * Checks the main menu's last item: DOWN then FIRE in its dialog (state 700) returns to the menu,
 * and FIRE straight away ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Phone {
   @Test
   public void noReturnsAndYesEndsTheMidlet() {
      pick(5);
      assertEquals(700, canvas.state);
      press(DOWN);
      press(FIRE);
      assertEquals(2, canvas.state);
      pick(5);
      press(FIRE);
      assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
   }
}
