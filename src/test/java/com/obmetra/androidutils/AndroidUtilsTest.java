/*
 * Checks the androidutils helpers under Robolectric against a freshly set up plain Activity. It
 * covers the DialogUtils question dialogs, the cursor wrapper, audio focus, the system UI and
 * navigation bar helpers, the StrictMode switch and the ViewUtils layout helpers. Dialog tests
 * show a dialog and drain the main looper. They then press buttons or rows and compare, in order,
 * the answers the shared callback recorded. The other tests call a helper and assert on the
 * platform object it changed, often through a Robolectric shadow.
 */
package com.obmetra.androidutils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmetra.commons.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowViewConfiguration;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {

	Activity activity;
	/**
	 * JUnit makes a new instance per test, so this list starts empty; the callback appends "ok:"
	 * plus the answer, or "cancel".
	 */
	final List<String> answers = new ArrayList<String>();

	final DialogUtils.CallbackInterface callback = new DialogUtils.CallbackInterface() {
		public void notifyOk(String strAnswer) { answers.add("ok:" + strAnswer); }
		public void notifyCancel() { answers.add("cancel"); }
	};

	@Before
	public void startActivity() {
		activity = Robolectric.setupActivity(Activity.class);
	}

	/**
	 * Dialogs appear through the main looper, so it is drained before the latest dialog is
	 * fetched.
	 */
	static AlertDialog shownDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void questionDialogAnswersTypedTextOnOkAndCancelsOnCancelOrBack() {
		DialogUtils.askSimpleQuestionDialog(activity, "Title", "Your name?", "Bob", callback);
		AlertDialog dialog = shownDialog();
		EditText input = dialog.findViewById(R.id.input);
		// The default answer pre-fills the plain input, while the masked password field stays
		// hidden.
		assertEquals("Bob", input.getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.password).getVisibility());
		input.setText("Alice");
		// OK delivers the edited text rather than the default, giving "ok:Alice".
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		DialogUtils.askSimpleQuestionDialog(activity, "Title", "Your name?", "Bob", callback);
		// The negative button and a cancel, as back would cause, both report notifyCancel, giving
		// the two "cancel" entries.
		shownDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		DialogUtils.askSimpleQuestionDialog(activity, "Title", "Your name?", "Bob", callback);
		shownDialog().cancel();
		// Cancel is delivered through the main looper, so it is drained before the list is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("ok:Alice", "cancel", "cancel"), answers);
	}

	@Test
	public void passwordQuestionUsesTheMaskedFieldAndSuggestionsFillIt() {
		// The boolean selects the masked field, and "Recent" labels the suggestion list.
		DialogUtils.askSimpleQuestionDialog(activity, "Title", "Password?", true, "", "Recent", Arrays.asList("one", "two"), callback);
		AlertDialog dialog = shownDialog();
		EditText password = dialog.findViewById(R.id.password);
		assertEquals(View.VISIBLE, password.getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.input).getVisibility());
		assertEquals("Recent", ((TextView) dialog.findViewById(R.id.last_exports_label)).getText().toString());
		ListView list = dialog.findViewById(android.R.id.list);
		// Tapping row 1 copies "two" into the password field without answering, so the list stays
		// empty until OK.
		list.performItemClick(null, 1, 1);
		assertEquals("two", password.getText().toString());
		assertTrue(answers.isEmpty());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("ok:two"), answers);
	}

	@Test
	public void listPickerAnswersTheTappedItem() {
		// A null message with a list of choices shows a picker and hides the text input.
		DialogUtils.askSimpleQuestionDialog(activity, "Pick", null, Arrays.asList("red", "green", "blue"), callback);
		AlertDialog dialog = shownDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.input).getVisibility());
		((ListView) dialog.findViewById(android.R.id.list)).performItemClick(null, 2, 2);
		// Tapping row 2 answers "blue" at once, with no OK, and dismisses the dialog.
		assertEquals(Arrays.asList("ok:blue"), answers);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void closedWrappedCursorReadsAsEmpty() {
		MatrixCursor real = new MatrixCursor(new String[] {"name"});
		real.addRow(new Object[] {"a"});
		// While open, the wrapper reads through to the real cursor: one row whose only column is a
		// string.
		Cursor cursor = FragmentationUtils.wrapCursorIfNeeded(real);
		assertEquals(1, cursor.getCount());
		assertTrue(cursor.moveToFirst());
		assertEquals(Cursor.FIELD_TYPE_STRING, cursor.getType(0));
		cursor.close();
		// A second close must not throw.
		cursor.close();
		// After close, every read behaves as an empty cursor: no rows or columns, and moves and
		// requery fail.
		assertEquals(0, cursor.getCount());
		assertEquals(0, cursor.getColumnCount());
		assertEquals(0, cursor.getColumnNames().length);
		assertFalse(cursor.moveToFirst());
		assertFalse(cursor.moveToNext());
		assertFalse(cursor.requery());
	}

	@Test
	public void audioFocusIsRequestedAndAbandonedWithOneListener() {
		final List<Integer> changes = new ArrayList<Integer>();
		FragmentationUtils.MyOnAudioFocusChangeListener listener = new FragmentationUtils.MyOnAudioFocusChangeListener() {
			public void onAudioFocusChange(int focusChange) { changes.add(focusChange); }
		};
		assertEquals(AudioManager.AUDIOFOCUS_REQUEST_GRANTED, FragmentationUtils.requestAudioFocus(activity, listener));
		ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
		// Firing the listener that AudioManager received shows that it forwards the change to this
		// listener.
		audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertEquals(Arrays.asList(AudioManager.AUDIOFOCUS_LOSS), changes);
		assertEquals(AudioManager.AUDIOFOCUS_REQUEST_GRANTED, FragmentationUtils.abandonAudioFocus(activity, listener));
		// Abandoning passes the very wrapper made by the request, as AudioFocusUtils stores it.
		assertSame(listener.m_sdk8PlusFocusListener, audio.getLastAbandonedAudioFocusListener());
	}

	@Test
	public void platformHelpers() {
		assertEquals(35, FragmentationUtils.getSdkInt());
		assertEquals(1, FragmentationUtils.getExternalFilesDirs(activity, null).length);

		final List<Integer> visibilities = new ArrayList<Integer>();
		FragmentationUtils.setOnSystemUiVisibilityChangeListener(activity, new FragmentationUtils.ViewOnSystemUiVisibilityChangeListener() {
			public void onSystemUiVisibilityChange(int visibility) { visibilities.add(visibility); }
		});
		// Dispatching on the decor view reaches the helper's listener with the same flags.
		activity.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		assertEquals(Arrays.asList(View.SYSTEM_UI_FLAG_LOW_PROFILE), visibilities);
		// hasIcsNavBar follows the permanent menu key: no key means a navigation bar.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		assertTrue(FragmentationUtils.hasIcsNavBar(activity));
		ShadowViewConfiguration.setHasPermanentMenuKey(true);
		assertFalse(FragmentationUtils.hasIcsNavBar(activity));
	}

	@Test
	public void strictModeThreadPolicyIsLiftedUnlessDebuggable() {
		// Starts from a strict policy, so a switch to LAX shows up in the policy string.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());
		activity.getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
		// The static flag is cleared before each call, so both calls start from the same state.
		FragmentationUtils.g_bDisabledStrictModeThreadPolicy = false;
		FragmentationUtils.disableStrictModeThreadPolicy(activity);
		// A debuggable app keeps its strict policy.
		assertNotEquals(StrictMode.ThreadPolicy.LAX.toString(), StrictMode.getThreadPolicy().toString());

		activity.getApplicationInfo().flags &= ~android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
		FragmentationUtils.g_bDisabledStrictModeThreadPolicy = false;
		FragmentationUtils.disableStrictModeThreadPolicy(activity);
		// A non-debuggable app gets the LAX thread policy.
		assertEquals(StrictMode.ThreadPolicy.LAX.toString(), StrictMode.getThreadPolicy().toString());
	}

	/**
	 * The hdpi qualifier means 1.5 pixels per dp, which the margin checks below rely on.
	 */
	@Test
	@Config(qualifiers = "hdpi")
	public void viewHelpers() {
		View view = new View(activity);
		ViewUtils.setSystemUiVisibility(view, View.SYSTEM_UI_FLAG_LOW_PROFILE);
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, view.getSystemUiVisibility());

		Intent intent = new Intent();
		// The intent starts with no flags, so exactly NEW_TASK and CLEAR_TASK are set afterwards.
		assertTrue(ViewUtils.intentClearTaskList(intent));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());

		ViewGroup.LayoutParams plain = new ViewGroup.LayoutParams(10, 10);
		view.setLayoutParams(plain);
		// 10 dp at hdpi is 15 px; with plain LayoutParams the helper returns new margin params
		// holding 15, leaving the view's own params in place.
		assertEquals(15, ViewUtils.moveDownLayoutMarginTop(activity, view, 10).topMargin);
		assertSame(plain, view.getLayoutParams());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(10, 10);
		params.topMargin = 5;
		view.setLayoutParams(params);
		// With RelativeLayout params the helper edits and returns the same object: 5 plus 15 gives
		// 20.
		assertSame(params, ViewUtils.moveDownRelativeLayoutMarginTop(activity, view, 10));
		assertEquals(20, params.topMargin);
	}

	@Test
	public void getViewByPositionTakesVisibleRowsFromTheList() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 100; i++) {
			rows.add("row " + i);
		}
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		activity.setContentView(list);
		// Measuring and laying out at 480 px square creates the visible rows as children.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 480);
		// Position 1 is on screen and is child 1, as the first visible position is 0.
		assertSame(list.getChildAt(1), ViewUtils.getViewByPosition(1, list));
		// Row 90 lies beyond the laid-out rows, so the helper returns a view built by the adapter,
		// with no parent, showing "row 90".
		View offScreen = ViewUtils.getViewByPosition(90, list);
		assertNull(offScreen.getParent());
		assertEquals("row 90", ((TextView) offScreen).getText().toString());
	}
}
