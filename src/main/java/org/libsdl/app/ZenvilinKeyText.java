package org.libsdl.app;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

// Converts key-down and ACTION_MULTIPLE key events into text input.
//
// Dead keys report their accent with COMBINING_ACCENT set; the accent is
// held until the next character and then combined with it as
// KeyCharacterMap.getDeadChar maps the pair.
public final class ZenvilinKeyText {
  public static final int ACTION_DOWN          = KeyEvent.ACTION_DOWN;
  public static final int ACTION_MULTIPLE      = KeyEvent.ACTION_MULTIPLE;
  public static final int KEYCODE_UNKNOWN      = KeyEvent.KEYCODE_UNKNOWN;
  /**
   * The sign bit marks a dead key; the mask clears it to recover the accent's code point.
   */
  public static final int COMBINING_ACCENT     = KeyCharacterMap.COMBINING_ACCENT;
  public static final int COMBINING_ACCENT_MASK = KeyCharacterMap.COMBINING_ACCENT_MASK;

  // Accent from a dead key, waiting for the next character; 0 if none.
  private int pendingAccent = 0;

  public void reset() {
    pendingAccent = 0;
  }

  // Returns the text to forward, or null to ignore the event.
  //
  // ACTION_MULTIPLE with KEYCODE_UNKNOWN carries its text in `characters`.
  // For key-down events, allowAscii controls whether characters below 0x80
  // produce text.
  public String textFor(int action, int keyCode, int unicodeChar,
                        String characters, boolean pressedRepeat,
                        boolean allowAscii) {
    if (action == ACTION_MULTIPLE) {
      if (keyCode == KEYCODE_UNKNOWN &&
          characters != null && !characters.isEmpty()) {
        // Committed text drops any pending dead-key accent.
        pendingAccent = 0;
        return characters;
      }
      return null;
    }
    // Repeats and zero characters produce nothing and keep any pending accent.
    if (action != ACTION_DOWN || pressedRepeat || unicodeChar == 0) {
      return null;
    }
    if ((unicodeChar & COMBINING_ACCENT) != 0) {
      // A second dead key replaces the first accent instead of stacking.
      pendingAccent = unicodeChar & COMBINING_ACCENT_MASK;
      return null;
    }
    // Filtered ASCII keeps the pending accent for the next character.
    if (!allowAscii && unicodeChar < 0x80) {
      return null;
    }
    String chunk = new String(Character.toChars(unicodeChar));
    if (pendingAccent == 0) {
      return chunk;
    }
    int accent = pendingAccent;
    pendingAccent = 0;
    // Space after a dead key yields the accent on its own.
    if (unicodeChar == ' ') {
      return new String(Character.toChars(accent));
    }
    int combined = KeyCharacterMap.getDeadChar(accent, unicodeChar);
    // U+00B4 with 'e' gives U+00E9; a pair with no composed form gives 0, so the accent is sent
    // first, then the character.
    return combined != 0
        ? new String(Character.toChars(combined))
        : new String(Character.toChars(accent)) + chunk;
  }
}
