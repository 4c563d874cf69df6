/*
 * Shows a title-less, transparent, full-screen dialog holding one edit box that starts with the
 * quantity text q and sits at a top margin taken from pos, then hands the edited text back to the
 * hosting Nutrition_Activity. newInstance puts q and pos into the arguments and onCreate reads
 * them back. onCreateView places and fills the box, and onResume focuses it, attaches the key
 * listener and raises the soft keyboard, so box must be set before onResume runs. Enter passes the
 * text to changeUserQuantity and Back passes null; the host activity must be a Nutrition_Activity
 * or the casts throw.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class Nutrition_ChangeQuantity_Fragment extends DialogFragment {
	String q;
	int pos;
	private EditText box;
	
	/**
	 * Values go through the arguments Bundle, which Android keeps and restores with the fragment,
	 * rather than through fields set on the new instance.
	 */
	static Nutrition_ChangeQuantity_Fragment newInstance(String q,int pos) {
		Nutrition_ChangeQuantity_Fragment f = new Nutrition_ChangeQuantity_Fragment();
        Bundle args = new Bundle();
        args.putString("q", q);
        args.putInt("pos", pos);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the box starts empty and pos is 0.
        q = ((getArguments() != null) ? getArguments().getString("q") : "");
        pos= ((getArguments() != null) ? getArguments().getInt("pos") : 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        
        // requestFeature has to run before the dialog's content is set, which is why it is done
        // here, before the dialog is shown.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	View v;
    	v=inflater.inflate(R.layout.component_change_item_quantity, container, false);
    	RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

    	box=((EditText) v.findViewById(R.id.change_quantity));
    	// place the input box relative to the tapped row position
    	params.setMargins(20, (pos-50), 80, 0);
    	
    	box.setText(q);
    	box.setLayoutParams(params);
    	
    	
    	
		return v;
	}
    @Override
    public void onResume() {
        super.onResume();
        box.requestFocus();
        box.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the down event does any work; every other action, such as the matching up,
                // is returned as handled.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return true;

                // v is the edit box the listener is attached to, so its text is the entered
                // quantity.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                	 
                	((Nutrition_Activity)getActivity())._hideKeyboard(box);
                	((Nutrition_Activity)getActivity()).changeUserQuantity( ((EditText) v).getText().toString() );

                	
                	 return true;
                }
                // A null quantity tells the activity that no value was entered.
                if (keyCode==KeyEvent.KEYCODE_BACK){
                	((Nutrition_Activity)getActivity()).changeUserQuantity( null );
                	return true;
                }

                // The down events of other keys fall through to the edit box's own handling.
                return false;
            }
        });
    	

    	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
    		      Context.INPUT_METHOD_SERVICE);
    		imm.showSoftInput(box, InputMethodManager.SHOW_FORCED);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        Dialog d = getDialog();
        if(d !=null)
        {
            // getDialog is null when the fragment is not shown as a dialog, so the window is
            // stretched only when a dialog exists.
            d.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        }
    }
}
