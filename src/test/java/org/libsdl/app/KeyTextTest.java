/*
 * Feeds ZenvilinKeyText.textFor the fields of Android key events and checks the text it returns
 * for SDL. A combining-accent value, COMBINING_ACCENT ORed with the accent character, returns null
 * and is held. The next key down merges with the held accent into one character. A space gives the
 * accent alone, and a letter that cannot take it gives the accent followed by the letter.
 * Committed text or a newer accent replaces the held accent.
 */
package org.libsdl.app;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ZenvilinKeyText on the key events Android hands SDL. */
@RunWith(RobolectricTestRunner.class)
public class KeyTextTest {
    private static final int ACUTE = ZenvilinKeyText.COMBINING_ACCENT | 0xB4;
    private static final int GRAVE = ZenvilinKeyText.COMBINING_ACCENT | 0x2CB;
    private final ZenvilinKeyText keys = new ZenvilinKeyText();

    /**
     * Passes the event's fields one by one; a repeat count above zero becomes the repeat flag.
     */
    private String type(KeyEvent event, boolean allowAscii) {
        return keys.textFor(event.getAction(), event.getKeyCode(), event.getUnicodeChar(),
                event.getCharacters(), event.getRepeatCount() > 0, allowAscii);
    }

    /**
     * A key down with an unknown key code that carries only the given Unicode value.
     */
    private String type(int unicodeChar) {
        return keys.textFor(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN, unicodeChar, null, false, true);
    }

    private static KeyEvent down(int keyCode) { return new KeyEvent(KeyEvent.ACTION_DOWN, keyCode); }

    @Test public void keyDownsAndCommittedTextBecomeTextAndDeadKeysCombine() {
        assertEquals("e", type(down(KeyEvent.KEYCODE_E), true));
        // This constructor builds an ACTION_MULTIPLE event carrying committed text, which is
        // returned whole.
        assertEquals("çağ", type(new KeyEvent(0, "çağ", 0, 0), true));
        // The accent alone gives no text and waits for the next key.
        assertNull(type(ACUTE));
        assertEquals("é", type(down(KeyEvent.KEYCODE_E), true));
    }

    @Test public void deadKeyAccentIsReplacedKeptDroppedOrSentApart() {
        type(GRAVE);
        type(ACUTE);
        // A repeated key down returns null and leaves the held accent in place.
        assertNull(type(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_E, 1), true));
        // With ASCII not allowed, a plain e gives no text and the accent is still held.
        assertNull(type(down(KeyEvent.KEYCODE_E), false));
        assertEquals("é", type(down(KeyEvent.KEYCODE_E), true));
        type(ACUTE);
        assertEquals("\u00B4", type(' '));
        type(ACUTE);
        // The letter q cannot take the acute, so the accent is sent first, followed by the letter.
        assertEquals("\u00B4q", type('q'));
        type(ACUTE);
        // Committed text is returned as it is, and the held accent is dropped.
        assertEquals("ğ", type(new KeyEvent(0, "ğ", 0, 0), true));
        // An ACTION_MULTIPLE event with a key code but no characters gives null.
        assertNull(type(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_E, 3), true));
        assertEquals("e", type(down(KeyEvent.KEYCODE_E), true));
    }
}
