/*
 * Shows a form that asks for the address to send a forgotten password to. It checks the address's
 * shape before handing it to the hosting activity's sendPassword. Cancel hands that method null.
 * The hosting activity must be an AADEBaseClass, or either tap fails on the cast.
 */
package com.soltano.health;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

/**
 * Dialog asking for the email to send a forgotten password to. Both buttons report through
 * sendPassword, null meaning cancel.
 */
public class Forgotten_Fragment extends ChangePassword_Fragment {

  /**
   * Puts the address in the fragment's arguments under "email".
   */
  static Forgotten_Fragment newInstance(String email) {
    Forgotten_Fragment f = new Forgotten_Fragment();
    Bundle args = new Bundle();
    args.putString("email", email);
    f.setArguments(args);
    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View vx = inflater.inflate(R.layout.component_forgotten, container, false);
    final EditText mail = (EditText) vx.findViewById(R.id.forgotten_email);
    // Prefills the box with the inherited currentEmail.
    mail.setText(currentEmail);

    Button button = (Button) vx.findViewById(R.id.login_forgotten_send);
    button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        String email = mail.getText().toString();
        if (!email.equals("") && email.indexOf("@") != -1 && email.indexOf(".") != -1) {
          ((AADEBaseClass) getActivity()).sendPassword(email);
        } else {
          // A rejected address only raises an info alert whose OK button just closes it, so the
          // form stays open for another try.
          new AlertDialog.Builder((AADEBaseClass) getActivity())
              .setIcon(android.R.drawable.ic_dialog_info)
              .setTitle(getResources().getString(R.string.general_form_error))
              .setMessage(getResources().getString(R.string.forgotten_error_email))
              .setPositiveButton(getResources().getString(R.string.button_ok), null).show();
        }
      }
    });

    Button buttonc = (Button) vx.findViewById(R.id.login_forgotten_cancel);
    buttonc.setOnClickListener(new View.OnClickListener() {
      // Null tells sendPassword the user gave up, not that the address is empty.
      public void onClick(View v) {
        ((AADEBaseClass) getActivity()).sendPassword(null);
      }
    });

    return vx;
  }
}
