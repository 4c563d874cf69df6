/*
 * Shows a dialog where the user edits an email and enters an old and a new password. newInstance
 * stores the current email in the fragment arguments. It is read into currentEmail and shown
 * pre-filled. Send checks only that the email is non-empty and contains "@" and "." before passing
 * all three values to the host activity's sendChange. Cancel calls sendChange with three nulls, so
 * the host activity must be an AADEBaseClass.
 */
package com.soltano.health;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class ChangePassword_Fragment extends DialogFragment {

  String currentEmail;

  /**
   * The email travels in the arguments Bundle, so it is still there when the system recreates the
   * fragment.
   */
  static ChangePassword_Fragment newInstance(String email) {
    ChangePassword_Fragment f = new ChangePassword_Fragment();

    Bundle args = new Bundle();
    args.putString("email", email);
    f.setArguments(args);

    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without arguments the email falls back to an empty string.
    currentEmail = getArguments() != null ? getArguments().getString("email") : "";
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Window features must be requested before content is added to the window, which is why this
    // happens while the dialog is being created.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    currentEmail = getArguments() != null ? getArguments().getString("email") : "";

    return dialog;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View vx = inflater.inflate(R.layout.component_changepassword, container, false);

    EditText password = (EditText) vx.findViewById(R.id.change_password);
    // Masks the characters typed into both password fields.
    password.setTransformationMethod(new PasswordTransformationMethod());

    EditText opassword = (EditText) vx.findViewById(R.id.change_password_old);
    opassword.setTransformationMethod(new PasswordTransformationMethod());

    EditText mail = (EditText) vx.findViewById(R.id.change_email);
    mail.setText(currentEmail);

    Button button = (Button) vx.findViewById(R.id.change_send);
    button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        // Values are read from the views at click time, so edits made after the dialog opened are
        // the ones sent.
        EditText mail = (EditText) vx.findViewById(R.id.change_email);
        String email = mail.getText().toString();

        EditText op = (EditText) vx.findViewById(R.id.change_password_old);
        String oldPassword = op.getText().toString();

        EditText np = (EditText) vx.findViewById(R.id.change_password);
        String newPassword = np.getText().toString();

        if (!email.equals("") && email.indexOf("@") != -1 && email.indexOf(".") != -1) {
          ((AADEBaseClass) getActivity()).sendChange(email, oldPassword, newPassword);
        } else {

          // An invalid email keeps this dialog open and shows an info alert whose OK button only
          // closes that alert.
          new AlertDialog.Builder(getActivity())
              .setIcon(android.R.drawable.ic_dialog_info)
              .setTitle(getResources().getString(R.string.general_form_error))
              .setMessage(getResources().getString(R.string.forgotten_error_email))
              .setPositiveButton(getResources().getString(R.string.button_ok), null).show();
        }
      }
    });

    Button buttonc = (Button) vx.findViewById(R.id.change_cancel);
    buttonc.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        ((AADEBaseClass) getActivity()).sendChange(null, null, null);
      }
    });

    return vx;
  }

}
