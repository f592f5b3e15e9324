/*
 * Lists session titles, each row with a radio button, and keeps at most one row selected. Tapping
 * a button records that row's position and redraws the list, which checks only that row. Callers
 * read the choice with getSelectedPosition, which returns -1 until a button is tapped.
 */
package web.dassem.websiteanalyzer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

public class SessionAdapter extends ArrayAdapter<String> {
    private Context context;
    private List<String> titles;
    /**
     * -1 stands for no choice; it matches no row position, so no button starts checked.
     */
    private int selectedPosition = -1;

    public SessionAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    public SessionAdapter(Context context, int resource, int textViewResourceId, List<String> titles) {
        super(context, resource, textViewResourceId, titles);
        this.titles = titles;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        // Recycled rows are reused as they are; only a null view is inflated.
        if(convertView == null){
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.session_item, null);
        }

        TextView tvSessionTitle = convertView.findViewById(R.id.session_title);
        tvSessionTitle.setText(titles.get(position));
        RadioButton marked = convertView.findViewById(R.id.marked);
        marked.setChecked(position == selectedPosition);
        // The tag stores the row position, so the listener reads the right row even after the view
        // is recycled for another position.
        marked.setTag(position);
        marked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = (Integer)view.getTag();
                // Redrawing recomputes each row's checked state from selectedPosition, which
                // unchecks the row chosen before.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }
}
