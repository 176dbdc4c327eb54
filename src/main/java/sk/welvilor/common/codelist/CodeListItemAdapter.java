/*
 * Array adapter that shows each CodeListItem's name in a row built from a layout resource, with a
 * separate layout allowed for drop-down rows. The chosen layout is inflated into a new
 * LinearLayout wrapper, and recycled views are reused as that wrapper, so each layout must contain
 * a TextView with id code_list_name. Normal rows are highlighted when IsChecked is set, drop-down
 * rows are not.
 */
package sk.welvilor.common.codelist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sk.alsato.admiralclub.R;

public class CodeListItemAdapter extends ArrayAdapter<CodeListItem> {
    int _resource;
    int _dropDownResource;
    Context _context;

    public CodeListItemAdapter(final Context context, final int resource, final List<CodeListItem> objects) {
        super(context, resource, objects);
        _resource = resource;
        // Drop-down rows use the main layout until setDropDownViewResource is called.
        _dropDownResource = resource;
        _context = context;
    }

    @Override
    public void setDropDownViewResource(final int resource) {
        super.setDropDownViewResource(resource);
        _dropDownResource = resource;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final CodeListItem item = getItem(position);
        LinearLayout itemView;

        if (convertView == null) {
            itemView = new LinearLayout(getContext());
            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(_resource, itemView, true);
        } else {
            itemView = (LinearLayout) convertView;
        }

        TextView textView = (TextView) itemView.findViewById(R.id.code_list_name);
        textView.setText(item.getName());

        if (item.IsChecked) {
            itemView.setBackgroundColor(_context.getResources().getColor(R.color.selected_item));
        } else {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        return itemView;
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        final CodeListItem item = getItem(position);
        LinearLayout itemView;

        if (convertView == null) {
            itemView = new LinearLayout(getContext());
            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(_dropDownResource, itemView, true);
        } else {
            itemView = (LinearLayout) convertView;
        }

        TextView textView = (TextView) itemView.findViewById(R.id.code_list_name);
        textView.setText(item.getName());

        return itemView;
    }
}
