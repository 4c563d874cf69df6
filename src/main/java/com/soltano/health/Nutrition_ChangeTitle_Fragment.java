/*
 * Shows a title-less, transparent dialog holding one text box for renaming. The box is prefilled
 * with the title passed to newInstance. Once the dialog resumes, the box takes focus and the soft
 * keyboard is forced up. Enter then passes the box's text to Nutrition_Activity.changeTitle, and
 * Back passes null. The hosting activity must be a Nutrition_Activity, or either key fails on the
 * cast.
 */
package com.soltano.health;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Dialog for renaming a meal or recipe. Enter hands the text to the activity's changeTitle; Back
 * hands it null (cancel).
 */
public class Nutrition_ChangeTitle_Fragment extends DialogFragment {
	/**
	 * The prefilled text, set in onCreate; it is "" when the fragment was made without arguments.
	 */
	String title;
	private EditText box;

	static Nutrition_ChangeTitle_Fragment newInstance(String title) {
		Nutrition_ChangeTitle_Fragment f = new Nutrition_ChangeTitle_Fragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = ((getArguments() != null) ? getArguments().getString("title") : "");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Window features must be requested before any content is added, which is why this happens
		// here and not in onCreateView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Lets the inflated layout alone give the dialog its look.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.component_change_group_title, container, false);
		box = ((EditText) v.findViewById(R.id.change_title));
		box.setText(title);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		box.requestFocus();
		// The box exists from onCreateView on, so it can be wired here; each resume sets a fresh
		// listener in place of the last.
		box.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any event but a key press is consumed with no action, so Enter and Back each act
				// once per press, not again on release.
				if (event.getAction() != KeyEvent.ACTION_DOWN)
					return true;
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					((Nutrition_Activity) getActivity())._hideKeyboard(box);
					((Nutrition_Activity) getActivity()).changeTitle(((EditText) v).getText().toString());
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					((Nutrition_Activity) getActivity()).changeTitle(null);
					return true;
				}
				// Other keys fall through to the box, so ordinary typing still works.
				return false;
			}
		});
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the keyboard up because the dialog opens with the box already focused.
		imm.showSoftInput(box, InputMethodManager.SHOW_FORCED);
	}
}
