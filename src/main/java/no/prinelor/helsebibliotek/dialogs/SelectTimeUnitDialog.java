/*
 * A dialog offering two time units, minute and hour. It reports the tapped unit to the host
 * activity through OnSelectTimeUnitListener and then dismisses itself. Its fonts are applied by
 * walking the inflated view tree in the same way as the size dialog.
 */
package no.prinelor.helsebibliotek.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import no.prinelor.helsebibliotek.R;
import no.prinelor.helsebibliotek.helpers.FontType;
import no.prinelor.helsebibliotek.model.TimeUnit;

public class SelectTimeUnitDialog extends DialogFragment implements View.OnClickListener {
		
	/**
	 * The host activity must implement this interface, because selectTime casts getActivity to it.
	 */
	public interface OnSelectTimeUnitListener {
        void onSelectTimeUnit(TimeUnit timeUnit);
    }

	private void setListeners(View view) {
		view.findViewById(R.id.btnMinute).setOnClickListener(this);		
		view.findViewById(R.id.btnHour).setOnClickListener(this);
	}
	
	// Walks the view tree and applies the regular font to text views tagged as regular
	private void setFontType(View view) {
        try
        {
          // Leaf views fail this cast and non-text views fail the TextView cast; the empty catch
          // blocks turn those failures into skipped steps.
          ViewGroup parent = (ViewGroup)view;
          int count = parent.getChildCount();
          for (int i = 0; i < count; i++)
          {
            setFontType(parent.getChildAt(i));
          }
        }
        catch (Exception e) {}
        try
        {
          TextView textView = (TextView)view;
          if (getString(R.string.regular).equals(textView.getTag()))
          {
        	  textView.setTypeface(FontType.getInstance(getActivity()).REGULAR);
          }
        }
        catch (Exception e) {}
      }
		    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dlgCustom);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.dialog_select_time_unit, container);
		setListeners(view);
		setFontType(view);
		
		return view;
	}

	/**
	 * The host is notified first and the dialog is dismissed afterwards, so the host gets the unit
	 * while the dialog is still attached.
	 */
	private void selectTime(TimeUnit timeUnit) {
		((OnSelectTimeUnitListener) getActivity()).onSelectTimeUnit(timeUnit);
		dismiss();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHour:
			selectTime(TimeUnit.HOUR);
			break;
		case R.id.btnMinute:
			selectTime(TimeUnit.MINUTE);
			break;
		}
	}
}
