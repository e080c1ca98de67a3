/*
 * Lists every saved record by its type label and formatted date, and lets the user reopen one.
 * Tapping a row dismisses the dialog and passes that record to the hosting MainActivity; tapping
 * the title only dismisses it. The records field links the adapter to the click handler: rows are
 * built one per record in list order, so a row's position is also its index in records.
 */
package no.prinelor.helsebibliotek.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.prinelor.helsebibliotek.R;
import no.prinelor.helsebibliotek.activities.MainActivity;
import no.prinelor.helsebibliotek.helpers.Constants;
import no.prinelor.helsebibliotek.helpers.FileDAO;
import no.prinelor.helsebibliotek.workflow_state.Record;

public class RecentListDialog extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private ArrayList<Record> records = null;
	
	private ListView lvRecent = null;
	private TextView tvTitle = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dlgCustom);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    
		// Records are reloaded from FileDAO each time the view is created. If none are stored, the
		// list is simply empty.
		records = FileDAO.getRecordsAll(getActivity());
		
		View view = inflater.inflate(R.layout.dialog_recent, container);

		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setOnClickListener(this);
		lvRecent = (ListView) view.findViewById(R.id.lvRecent);
		lvRecent.setAdapter(buildAdapter());
		lvRecent.setOnItemClickListener(this);
		
		return view;
	}
	
    private SimpleAdapter buildAdapter() {
		// The from and to arrays are parallel: the type label goes to tvType and the formatted
		// date goes to tvDate. A single SimpleDateFormat is reused for every row.
		String[] from = {Constants.ATTRIBUTE_TYPE, Constants.ATTRIBUTE_DATE};
		int[] to = {R.id.tvType, R.id.tvDate};
    	ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    	SimpleDateFormat sdFormat = new SimpleDateFormat(Constants.DATE_FORMAT_RECENT);
		for (Record record : records) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put(Constants.ATTRIBUTE_TYPE, record.getType().toString(getActivity()));
			item.put(Constants.ATTRIBUTE_DATE, sdFormat.format(record.getDate()));
    		data.add(item);
		}
		return new SimpleAdapter(getActivity(), data, R.layout.recent_list_item, from, to);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The host activity must be a MainActivity, or the cast fails. The position indexes
		// records directly because buildAdapter keeps their order.
		dismiss();
		((MainActivity)getActivity()).openRecent(records.get(position));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTitle:
			dismiss();
			break;
		}
	}
}
