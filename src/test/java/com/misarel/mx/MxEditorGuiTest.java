/*
 * Drives EditorGuiLayout and related mx UI helpers under Robolectric. One test builds a
 * collapsible group holding a boolean field and a toggleable string field, then checks change
 * events, the null value of a field toggled off, and the header click. Another checks that an
 * action added with ActivityOptionsMenuBuilder shows up as a view with its label. A third checks
 * that an overlay whose attach fails stays detached.
 */
package com.misarel.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.misarel.mx.android.debugUtil.ui.EditorGuiLayout;
import com.misarel.mx.android.uiUtil.activityless.ActivitylessOverlay;
import com.misarel.mx.android.uiUtil.guiBuilding.ActivityOptionsMenuBuilder;
import com.misarel.mx.android.uiUtil.guiBuilding.IGuiField;
import com.misarel.mx.android.uiUtil.guiBuilding.IToggleableGuiField;
import com.misarel.sdk.oem.byu.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MxEditorGuiTest {

    @Test
    public void debugEditorBuildsCollapsibleGroupsOfFields() {
        EditorGuiLayout gui = new EditorGuiLayout(RuntimeEnvironment.getApplication());
        // The false argument matches the group starting collapsed, as asserted further down.
        // Fields added before endGuiElementGroup go into this group.
        gui.beginGuiElementGroup("Server", false);
        IGuiField<Boolean> flag = gui.addNewBoolField("verbose", true);
        IToggleableGuiField<String> url = gui.addNewToggleableStringField("url", false, "http://127.0.0.1");
        gui.endGuiElementGroup();

        List<Boolean> changes = new ArrayList<>();
        flag.getOnValueChangedEvent().addCallback(changes::add);
        // A write from code must not fire the value-changed event, so the list stays empty. Only
        // the click below counts as a change.
        flag.setValue(false);
        assertEquals(List.of(), changes); // programmatic writes are not user changes
        // Clicking the value field flips it from false back to true, and true is the single value
        // recorded.
        flag.getRootView().<android.widget.CompoundButton>findViewById(R.id.valueField).performClick();
        assertEquals(List.of(true), changes);

        // The toggleable field was created switched off, so getValue returns null even though an
        // initial text was given.
        assertNull(url.getValue()); // toggled off
        url.setValue("http://127.0.0.2");
        assertEquals("http://127.0.0.2", url.getValue());

        // The group starts collapsed; its header toggles the content.
        View header = gui.getRootView().findViewById(R.id.editorGuiGroupHeader);
        View content = gui.getRootView().findViewById(R.id.editorGuiGroupContent);
        assertEquals("Server", ((TextView) gui.getRootView().findViewById(R.id.editorGuiGroupHeaderText)).getText().toString());
        assertEquals(View.GONE, content.getVisibility());
        header.performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        // The content holds exactly the two fields added inside the group.
        assertEquals(2, ((ViewGroup) content).getChildCount());
    }

    @Test
    public void optionsMenuBuilderPutsAnOptionWithoutSubMenuIntoTheEditor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditorGuiLayout gui = new EditorGuiLayout(activity);
        new ActivityOptionsMenuBuilder().addAction("Reset", host -> {}).populateEditorGuiLayout(activity, gui);
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects every view showing "Reset", so exactly one view must carry
        // the action's label.
        gui.getRootView().findViewsWithText(found, "Reset", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void overlayThatFailsToAttachStaysDetached() {
        ActivitylessOverlay overlay = new ActivitylessOverlay(RuntimeEnvironment.getApplication(), R.layout.activityless_snackbar);
        // A view that already sits in a layout is refused by the window manager.
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(overlay.getRootView());
        // The failed attach must throw and leave isAttachedToWindow false. The detach request that
        // follows on the detached overlay must not throw.
        assertThrows(RuntimeException.class, () -> overlay.setAttachedToWindow(true));
        assertFalse(overlay.isAttachedToWindow());
        overlay.setAttachedToWindow(false); // only warns
    }
}
