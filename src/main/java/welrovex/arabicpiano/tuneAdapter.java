/*
 * Supplies list rows, each showing one string from the list in a checkable text view whose checked
 * state comes from a parallel boolean array that setcheck can replace.
 */
package welrovex.arabicpiano;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

public class tuneAdapter extends BaseAdapter {
    boolean istunelist;
    private Context context;
    private List<String> list;
    LayoutInflater inflater;
    /**
     * Must hold at least as many entries as list, since getView indexes it with each row position.
     */
    boolean[] checklist;
    private List<Integer> photolist;

    public tuneAdapter(Context context, List<String> list, boolean[] checklist, boolean istunelist) {

        this.context = context;
        this.list = list;
        this.istunelist = istunelist;
        inflater = LayoutInflater.from(context);
        this.checklist = checklist;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup root) {

        // A new row is inflated on every call rather than reusing convertView, so each row always
        // shows the current checklist.
        convertView = inflater.inflate(R.layout.tuneitem, null);
        CheckedTextView itemtext = (CheckedTextView) convertView.findViewById(R.id.itemtext1);
        itemtext.setText(list.get(position));
        if (checklist[position] == true) {
            itemtext.setChecked(true);
        } else {
            itemtext.setChecked(false);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Swapping the array does not redraw anything itself; rows pick up new states only when next
     * built.
     */
    public void setcheck(boolean[] checklist) {
        this.checklist = checklist;
    }

}
