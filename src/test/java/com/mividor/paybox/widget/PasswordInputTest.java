/*
 * Tests PasswordDialog's grid through an InputConnection taken from its EditText, the way a soft
 * keyboard delivers commits and deletions, and tests KeyboardPopup attached to a plain EditText.
 * The dialog test counts calls to the password listener to see each time six digits complete. The
 * keypad test finds digit keys by their labels because the shuffle moves them, and compares key
 * positions to check the grid.
 */
package com.mividor.paybox.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;

import com.mividor.paybox.view.dialog.PasswordDialog;
import com.torrenia.ddp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pay password grid as the password dialogs use it, typed and corrected the way a soft
 * keyboard does, and the shuffled keypad popup with its grid of keys.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordInputTest {

    /**
     * These are the ten digit key ids in the keypad layout. press and the label check search all
     * of them because the shuffle decides which digit each id shows.
     */
    private static final int[] DIGIT_KEYS = {R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
            R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.zero};

    /**
     * Rebuilt before every test, so each test gets a fresh activity.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void typedDigitsFillTheGridAndDeletingReopensIt() {
        PasswordDialog dialog = new PasswordDialog(activity);
        final int[] done = new int[1];
        dialog.setPasswordListener(() -> done[0]++);
        dialog.show();
        EditText input = (EditText) dialog.findViewById(R.id.inputView);
        // Text goes in through the editor's InputConnection rather than setText, so the widget
        // receives commits and deletions as a keyboard sends them.
        InputConnection ime = input.onCreateInputConnection(new EditorInfo());

        for (char digit : "135790".toCharArray()) {
            ime.commitText(String.valueOf(digit), 1);
        }
        // After six commits the dialog holds all six digits, the EditText itself is left with "1",
        // and the listener has fired once.
        assertEquals("135790", dialog.getPassword());
        assertEquals("1", input.getText().toString());
        assertEquals(1, done[0]);

        // the keyboard's backspace arrives as a deletion of the character before the cursor
        ime.deleteSurroundingText(1, 0);
        ime.deleteSurroundingText(1, 0);
        // Idling lets any deletion work posted to the main thread run before the password is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The two deletions removed the last two digits, 9 and 0, which leaves four.
        assertEquals("1357", dialog.getPassword());

        ime.commitText("2", 1);
        ime.commitText("4", 1);
        assertEquals("135724", dialog.getPassword());
        // Filling the grid back to six digits fires the listener a second time.
        assertEquals(2, done[0]);
    }

    @Test
    public void keypadShowsShuffledDigitsInAGridAndClosesAfterSix() {
        EditText target = new EditText(activity);
        activity.setContentView(target);
        KeyboardPopup keypad = new KeyboardPopup(target, activity);
        keypad.show(Gravity.BOTTOM, target);
        // Idling lets the popup lay out, so the keys' sizes and positions hold real values when
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        View content = keypad.getContentView();

        List<String> labels = new ArrayList<String>();
        for (int id : DIGIT_KEYS) {
            labels.add(((Button) content.findViewById(id)).getText().toString());
        }
        // Sorting removes the shuffle order, so the check only requires each digit 0 to 9 to
        // appear exactly once.
        Collections.sort(labels);
        assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"), labels);

        // three keys a row, filled from the left: star starts the fourth row, delete ends it
        View first = content.findViewById(R.id.one);
        View star = content.findViewById(R.id.star);
        View delete = content.findViewById(R.id.delete);
        assertTrue(first.getWidth() > 0);
        assertEquals(first.getLeft(), star.getLeft());
        // Star is three key heights below key one. With equal key sizes and no gaps, that places
        // it in the first column of the fourth row.
        assertEquals(first.getTop() + 3 * first.getHeight(), star.getTop());
        assertEquals(first.getLeft() + 2 * first.getWidth(), delete.getLeft());
        assertEquals(star.getTop(), delete.getTop());

        press(content, "8");
        press(content, "6");
        // Typing 8 and 6 and then delete leaves only 8 in the target.
        delete.performClick();
        assertEquals("8", target.getText().toString());
        for (String digit : new String[] {"1", "2", "3", "4"}) {
            press(content, digit);
        }
        // Five digits are in the target so far (8, 1, 2, 3, 4), and the popup is still open.
        assertTrue(keypad.isShowing());
        press(content, "5");
        assertEquals("812345", target.getText().toString());
        // The sixth digit completes 812345, and the popup closes itself.
        assertFalse(keypad.isShowing());
    }

    /** Clicks the key that shows the digit, wherever the shuffle put it. */
    private static void press(View content, String digit) {
        for (int id : DIGIT_KEYS) {
            Button key = (Button) content.findViewById(id);
            if (digit.contentEquals(key.getText())) {
                key.performClick();
                return;
            }
        }
        // This is reached only when no digit key carries the label, and it fails the test naming
        // the missing digit.
        throw new AssertionError("no key shows " + digit);
    }
}
