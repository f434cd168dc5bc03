/*
 * Opens the option screen and picks a countdown choice from its dialog. It checks that the pick
 * dismisses the dialog, updates the row's info text, and is stored where
 * OptionMenuBuilder.getOption reads it back as a label resource and a value.
 */
package cyrirel.recorderscreenapp.activity;

import android.app.AlertDialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import cyrirel.recorderscreenapp.R;
import cyrirel.recorderscreenapp.TestSupport;
import cyrirel.recorderscreenapp.data.OptionMenuBuilder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {

    /** The countdown row (option 6) opens its choices, the pick is kept and shown. */
    @Test
    public void pickedChoiceIsShownAndKept() {
        TestSupport.startApp();
        OptionActivity activity = Robolectric.buildActivity(OptionActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.ao_option_list);
        // Rows are not indexed by option number: the fifth row holds option 6.
        TextView info = list.getChildAt(4).findViewById(R.id.ioi_txt_info);
        assertEquals("3 s", info.getText().toString());

        list.getChildAt(4).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog opens with the current 3 s choice checked at position 1.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(3);
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertEquals("10 s", info.getText().toString());
        assertArrayEquals(new int[]{R.string.option_10s, 10}, OptionMenuBuilder.getOption(6));
        assertArrayEquals(new int[]{R.string.option_720p, 720}, OptionMenuBuilder.getOption(0));
        // Option 3 has no stored choice and no dialog builder, so both lookups give null; option 0
        // reads back its 720p default.
        assertNull(OptionMenuBuilder.getOption(3));
        assertNull(OptionMenuBuilder.getBuilder(activity, 3, null));
    }
}
