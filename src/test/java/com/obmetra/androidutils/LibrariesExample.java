/*
 * Runs the three library calls in sequence and prints each result to standard output, asserting
 * nothing. The dialog steps drain the main looper, so the dialog is shown before its input is
 * filled and the answer arrives before the next step.
 */
package com.obmetra.androidutils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.widget.EditText;

import com.obmetra.commons.R;
import com.obmetra.jsputils.ParamUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The libraries' example (README), run under Robolectric: asks a question with DialogUtils and
 * prints the answer typed into it, reads a parameter of a URL with ParamUtils, and wraps a cursor
 * and reads it after close.
 */
@RunWith(RobolectricTestRunner.class)
public class LibrariesExample {

	@Test
	public void run() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Stub lets the example override notifyOk only.
		DialogUtils.askSimpleQuestionDialog(activity, "Example", "Which device?", "Kitchen", new DialogUtils.Stub() {
			@Override
			public void notifyOk(String strAnswer) {
				System.out.println("DialogUtils answer: " + strAnswer);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input)).setText("Living Room");
		// OK sends the typed "Living Room", not the "Kitchen" default, to notifyOk.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		String strUrl = "http://media.example/play?id=7&title=Evening%20News";
		// The value comes back percent-decoded as "Evening News".
		System.out.println("ParamUtils title of " + strUrl + ": " + ParamUtils.getParameterValue(strUrl, "title"));

		MatrixCursor real = new MatrixCursor(new String[] {"name"});
		real.addRow(new Object[] {"Kitchen"});
		Cursor cursor = FragmentationUtils.wrapCursorIfNeeded(real);
		System.out.println("Cursor rows before close: " + cursor.getCount());
		cursor.close();
		// After close, the wrapper reports 0 rows and moveToFirst gives false.
		System.out.println("Cursor rows after close: " + cursor.getCount() + ", moveToFirst: " + cursor.moveToFirst());
	}
}
