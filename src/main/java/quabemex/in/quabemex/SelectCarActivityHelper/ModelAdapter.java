/*
 * Turns ModelSetterGetter items into list rows showing each model's ID and name, using the same
 * view-reuse pattern as ManufacturerAdapter.
 */
package quabemex.in.quabemex.SelectCarActivityHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import quabemex.in.quabemex.R;

public class ModelAdapter  extends ArrayAdapter<ModelSetterGetter> {
    ArrayList<ModelSetterGetter> modArray;
    int Resource;
    Context context;
    LayoutInflater modLayoutInflator;
    public ModelAdapter(Context context, int resource, ArrayList<ModelSetterGetter> objects) {
        super(context, resource, objects);
        this.modArray = objects;
        this.Resource = resource;
        this.context = context;
        modLayoutInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderMod viewHolderMod;

        // A null convertView means no row is available for reuse, so one is inflated and its two
        // TextViews are cached; otherwise the cached holder comes from the tag.
        if (convertView == null) {
            // Create
            convertView = modLayoutInflator.inflate(Resource, null);
            viewHolderMod = new ViewHolderMod();
            viewHolderMod.tvModelID = (TextView) convertView.findViewById(R.id.tvModID);
            viewHolderMod.tvModelName = (TextView) convertView.findViewById(R.id.tvModName);
            convertView.setTag(viewHolderMod);
        } else {
            viewHolderMod = (ViewHolderMod) convertView.getTag();
        }
        // Both texts are set on every call, since a reused row still shows whatever model it held
        // before.
        viewHolderMod.tvModelID.setText(modArray.get(position).getModelID());
        viewHolderMod.tvModelName.setText(modArray.get(position).getModelName());

        return convertView;
    }
    /**
     * Lives in the row view's tag for as long as that view is recycled.
     */
    static class ViewHolderMod {
        public TextView tvModelID;
        public TextView tvModelName;
    }
}
