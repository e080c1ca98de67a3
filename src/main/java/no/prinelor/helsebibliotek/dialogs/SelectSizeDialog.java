/*
 * A dialog for picking a unit size, which reports the choice to its host activity through
 * OnSelectSizeListener and then dismisses itself. There are two modes. The small mode uses a short
 * layout where only the G and K_G buttons are wired. The full mode can narrow its rows to the
 * family of a given size. The newInstance settings are copied into the fragment arguments and read
 * back in onCreate, so a dialog made with the plain constructor has no arguments to read.
 * onCreateView then picks the layout, hides rows, wires buttons and applies fonts, in that order.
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
import no.prinelor.helsebibliotek.model.Size;

public class SelectSizeDialog extends DialogFragment implements View.OnClickListener {

	private boolean small = true;
	private boolean liquid = false;
	private Size size = null;
	
	/**
	 * Small mode: the full-layout options are unused, so liquid is false and size is null.
	 */
	public static SelectSizeDialog newInstance(boolean small) {
		SelectSizeDialog dlg = new SelectSizeDialog();
		dlg.small = small;
		dlg.liquid = false;
		dlg.size = null;
		dlg.keepArguments();
		return dlg;
	}
	
	/**
	 * Full mode: the size chooses which row family stays visible, and liquid adds the extra text
	 * views for that family.
	 */
	public static SelectSizeDialog newInstance(Size size, boolean liquid) {
		SelectSizeDialog dlg = new SelectSizeDialog();
		dlg.small = false;
		dlg.liquid = liquid;
		dlg.size = size;
		dlg.keepArguments();
		return dlg;
	}

	// The fields go into the fragment arguments too, so that onCreate restores them when the
	// system rebuilds the dialog through the no-argument constructor.
	private void keepArguments() {
		Bundle args = new Bundle();
		args.putBoolean("small", small);
		args.putBoolean("liquid", liquid);
		args.putSerializable("size", size);
		setArguments(args);
	}

	/**
	 * The host activity must implement this interface; selectSize casts getActivity to it without
	 * checking.
	 */
	public interface OnSelectSizeListener {
        void onSelectSize(Size size);
    }

	private void setListeners(View view) {
		view.findViewById(R.id.btnG).setOnClickListener(this);		
		// The small layout binds only K_G besides G. The full layout binds the microgram,
		// milligram, mol and IE buttons instead.
		if (small) view.findViewById(R.id.btnKG).setOnClickListener(this);
		else {
			view.findViewById(R.id.btnMkG).setOnClickListener(this);
			view.findViewById(R.id.btnMG).setOnClickListener(this);
			
			view.findViewById(R.id.btnMkMol).setOnClickListener(this);
			view.findViewById(R.id.btnMMol).setOnClickListener(this);
			view.findViewById(R.id.btnMol).setOnClickListener(this);
			
			view.findViewById(R.id.btnIe).setOnClickListener(this);	
		}
	}
	
	// Walks the view tree and applies the regular font to text views tagged as regular
	private void setFontType(View view) {
        try
        {
          // Leaf views fail this cast, and non-text views fail the TextView cast below. The
          // swallowed exception is what skips that step, so recursion stops at the leaves and only
          // tagged text views get the font.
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
		// These arguments must exist, which holds only when the dialog was made through
		// newInstance.
		small = getArguments().getBoolean("small");
		liquid = getArguments().getBoolean("liquid");
		size = (Size) getArguments().getSerializable("size");
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dlgCustom);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = null;
	    if (small) {
			view = inflater.inflate(R.layout.dialog_select_size_small, container);
	    }
	    else {
			view = inflater.inflate(R.layout.dialog_select_size, container);
			
			if (size != null) {
				// Each unit family keeps its own row and hides the other two. For example,
				// newInstance(Size.M_G, true) hides trwMols and trwLes and shows tvMkG, tvMG and
				// tvG. A null size leaves every row visible.
				switch (size) {
				case MK_G:
				case M_G:
				case G:
					view.findViewById(R.id.trwMols).setVisibility(View.GONE);
					view.findViewById(R.id.trwLes).setVisibility(View.GONE);
					
					if (liquid) {
						view.findViewById(R.id.tvMkG).setVisibility(View.VISIBLE);
						view.findViewById(R.id.tvMG).setVisibility(View.VISIBLE);
						view.findViewById(R.id.tvG).setVisibility(View.VISIBLE);					
					}
					break;
				case MK_MOL:
				case M_MOL:
				case MOL:
					view.findViewById(R.id.trwGs).setVisibility(View.GONE);
					view.findViewById(R.id.trwLes).setVisibility(View.GONE);

					if (liquid) {
						view.findViewById(R.id.tvMkMol).setVisibility(View.VISIBLE);
						view.findViewById(R.id.tvMMol).setVisibility(View.VISIBLE);
						view.findViewById(R.id.tvMol).setVisibility(View.VISIBLE);
					}
					break;
				case IE:
					view.findViewById(R.id.trwGs).setVisibility(View.GONE);
					view.findViewById(R.id.trwMols).setVisibility(View.GONE);
					
					if (liquid) {
						view.findViewById(R.id.tvLe).setVisibility(View.VISIBLE);
					}
					break;
				}
			}
	    }
	    
		setListeners(view);
		setFontType(view);
		
		return view;
	}

	/**
	 * The listener is called before dismiss, so the host receives the size while the dialog is
	 * still attached.
	 */
	private void selectSize(Size size) {
		((OnSelectSizeListener) getActivity()).onSelectSize(size);
		dismiss();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnMkG:
			selectSize(Size.MK_G);
			break;
		case R.id.btnMG:
			selectSize(Size.M_G);
			break;
		case R.id.btnG:
			selectSize(Size.G);
			break;
		case R.id.btnMkMol:
			selectSize(Size.MK_MOL);
			break;
		case R.id.btnMMol:
			selectSize(Size.M_MOL);
			break;
		case R.id.btnMol:
			selectSize(Size.MOL);
			break;
		case R.id.btnIe:
			selectSize(Size.IE);
			break;
		case R.id.btnKG:
			selectSize(Size.K_G);
			break;
		}
	}
}
