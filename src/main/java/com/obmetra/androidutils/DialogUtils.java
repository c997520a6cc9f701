/*
 * Shows a simple modal question on an Activity in one of two modes and reports the answer through
 * a CallbackInterface. With a question, the user types into a plain or password field and confirms
 * with OK or Cancel, and tapping an entry in an optional suggestion list copies it into the field.
 * Without a question, only the list is shown, and tapping an entry returns it at once and closes
 * the dialog. Before each callback the parent window's soft keyboard is set to hidden, and
 * exceptions thrown by the callback are logged rather than passed on. The overloads fill in
 * defaults or resolve string resources and all end in the eight-argument method.
 */
package com.obmetra.androidutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmetra.commons.R;

import java.util.List;

public class DialogUtils {

	final static String TAG = DialogUtils.class.getPackage().getName();

	/**
	 * Receives the result: notifyOk with the typed text or the picked list entry, notifyCancel on
	 * the Cancel button or when the dialog is cancelled.
	 */
	public static interface CallbackInterface {
		public void notifyOk(String strAnswer);
		public void notifyCancel();
	}

	/**
	 * No-op implementation, so a caller can subclass it and override only the notification it
	 * needs.
	 */
	public static class Stub implements CallbackInterface {
		public void notifyOk(String strAnswer) {}
		public void notifyCancel() {}
	}

	public static void askSimpleQuestionDialog(final  Activity parent, String strTitle, final String strQuestion, final boolean bPassword, final String strDefaultAnswer, final String strSelectionLabel, final List<String> selections, final CallbackInterface callback) {
		LayoutInflater factory = LayoutInflater.from(parent);
		final View textEntryView = factory.inflate(R.layout.question_dialog, null);
		TextView question = textEntryView.findViewById(R.id.question);
		question.setText(strQuestion);
		// bPassword picks which of the two EditTexts in the layout is used; the other is left as
		// the layout defines it.
		final EditText input = textEntryView.findViewById(bPassword ? R.id.password : R.id.input);
		input.setVisibility(View.VISIBLE);
		input.setText(strDefaultAnswer);
		ListView listView = textEntryView.findViewById(android.R.id.list);
		// The list gets an adapter only for a non-null list that is non-empty, or when no question
		// is asked. For example, an empty list with a question leaves the list without an adapter,
		// while an empty list without a question shows an empty list.
		if (selections!=null && (selections.size()>0 || strQuestion==null)) {
			if (strSelectionLabel!=null) {
				TextView label = textEntryView.findViewById(R.id.last_exports_label);
				label.setText(strSelectionLabel);
				label.setVisibility(View.VISIBLE);
			}
			listView.setItemsCanFocus(false);
			listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
			ArrayAdapter<String> aa = new ArrayAdapter<String>(parent, android.R.layout.simple_list_item_1, selections);
			listView.setAdapter(aa);
		}
		if (strQuestion==null) {
			// Picker mode has no buttons, so cancelling the dialog is the only path to
			// notifyCancel in this branch.
			final AlertDialog dlg = new AlertDialog.Builder(parent).setTitle(strTitle).setView(textEntryView).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialogInterface) {
					if (callback!=null) {
						try {
							parent.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							callback.notifyCancel();
						} catch (Exception e) { Log.e(TAG,"cancel click exceptioned",e); }
					}
				}
			}).create();
			question.setVisibility(View.GONE);
			input.setVisibility(View.GONE);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					if (callback!=null) {
						try {
							parent.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							callback.notifyOk(selections.get(position));
						} catch (Exception e) { Log.e(TAG,"item click exceptioned",e); }
					}
					// Dismissing happens after the callback even when the callback is null or
					// throws, so every tap on an item closes the dialog.
					dlg.dismiss();
				}
			});

			// Returning true consumes the search key so it does nothing while the dialog is up;
			// all other keys get normal handling.
			dlg.setOnKeyListener(new DialogInterface.OnKeyListener(){ 
				@Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return (keyCode == KeyEvent.KEYCODE_SEARCH);
				}});

			dlg.show();
		}
		else {
			final AlertDialog dlg = new AlertDialog.Builder(parent).setTitle(strTitle).setView(textEntryView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (callback!=null) {
							try {
								parent.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
								callback.notifyOk(input.getText().toString());
							} catch (Exception e) { Log.e(TAG,"ok click exceptioned",e); }
						}
					}})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (callback!=null) {
							try {
								parent.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
								callback.notifyCancel();
							} catch (Exception e) { Log.e(TAG,"cancel click exceptioned",e); }
						}
					}})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (callback!=null) {
							try {
								parent.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
								callback.notifyCancel();
							} catch (Exception e) { Log.e(TAG,"cancel dialog exceptioned",e); }
						}
					}
				}).create();
	
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// Replaces whatever was typed with the tapped suggestion and selects it all,
					// so further typing overwrites it; the dialog stays open.
					input.setText(selections.get(position));
					input.selectAll();
				}
			});

			dlg.setOnKeyListener(new DialogInterface.OnKeyListener(){ 
				@Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return (keyCode == KeyEvent.KEYCODE_SEARCH);
				}});

			dlg.show();
			// Attached after show, and switches the soft keyboard on the dialog's own window
			// rather than the parent's; losing focus always hides it.
			input.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				public void onFocusChange(View v,boolean hasFocus){
					boolean bKeyboardHidden = (parent.getResources().getConfiguration().hardKeyboardHidden==Configuration.HARDKEYBOARDHIDDEN_YES);
					// show the soft keyboard only for plain questions when no hardware keyboard is out
					if (hasFocus && strSelectionLabel==null && bKeyboardHidden) {
						dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
					else if (!hasFocus) {
						dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
				}
			});
		}
	}

	public static void askSimpleQuestionDialog(Activity parent, String strTitle, String strQuestion, String strDefaultAnswer, CallbackInterface callback) {
		askSimpleQuestionDialog(parent,strTitle,strQuestion,false,strDefaultAnswer,null,null,callback);
	}
	public static void askSimpleQuestionDialog(Activity parent, String strTitle, String strSelectionLabel, List<String> selections, CallbackInterface callback) {
		askSimpleQuestionDialog(parent,strTitle,null,false,null,strSelectionLabel,selections,callback);
	}
	/**
	 * A resource id of 0 means absent for the question and the selection label, and a question id
	 * of 0 switches to picker mode. The title id is always resolved, so it must name a valid
	 * string resource.
	 */
	public static void askSimpleQuestionDialog(Activity parent, int iResTitle, int iResQuestion, boolean bPassword, String strDefaultAnswer, int iResSelectionLabel, List<String> selections, CallbackInterface callback) {
		String strTitle = parent.getResources().getText(iResTitle).toString();
		String strQuestion = (iResQuestion==0) ? null : parent.getResources().getText(iResQuestion).toString();
		askSimpleQuestionDialog(parent,strTitle,strQuestion,bPassword,strDefaultAnswer,iResSelectionLabel==0?null:parent.getResources().getText(iResSelectionLabel).toString(),selections,callback);
	}
	public static void askSimpleQuestionDialog(Activity parent, int iResTitle, int iResQuestion, String strDefaultAnswer, CallbackInterface callback) {
		askSimpleQuestionDialog(parent,iResTitle,iResQuestion,false,strDefaultAnswer,0,null,callback);
	}

	public static void askSimpleQuestionDialog(Activity parent, int iResTitle, int iResSelectionLabel, List<String> selections, CallbackInterface callback) {
		askSimpleQuestionDialog(parent,iResTitle,0,false,null,iResSelectionLabel,selections,callback);
	}
}
