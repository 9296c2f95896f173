/*
 * Turns ManufacturerSetterGetter items into list rows. Inflated row views are reused through a
 * ViewHolder kept in each view's tag, so findViewById runs only when a row is first inflated.
 */
package quabemex.in.quabemex.SelectCarActivityHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import quabemex.in.quabemex.R;

//Shows a manufacturer's ID, name and logo in each row of a list.
public class ManufacturerAdapter extends ArrayAdapter<ManufacturerSetterGetter> {
    ArrayList<ManufacturerSetterGetter> manuArray;
    int Resource;
    Context context;
    LayoutInflater manuLayoutInflator;
    public ManufacturerAdapter(Context context, int resource, ArrayList<ManufacturerSetterGetter> objects) {
        super(context, resource, objects);
        this.manuArray = objects;
        this.Resource = resource;
        this.context = context;
        manuLayoutInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;

        if (convertView == null) {
            // Create
            convertView = manuLayoutInflator.inflate(Resource, null);
            viewholder = new ViewHolder();
            viewholder.ivManuLogo = (ImageView) convertView.findViewById(R.id.ivmanLogo);
            viewholder.tvManuID = (TextView) convertView.findViewById(R.id.tvmanID);
            viewholder.tvManuName = (TextView) convertView.findViewById(R.id.tvmanName);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        viewholder.tvManuID.setText(manuArray.get(position).getManuID());

        viewholder.tvManuName.setText(manuArray.get(position).getManuName());

        // The logo is found by name: the manufacturer name is lowercased and runs of whitespace
        // and of hyphens are dropped, so Alpha Motor-Works maps to @drawable/alphamotorworks.
        String ImageName = "@drawable/"+manuArray.get(position).getManuName().toLowerCase().replaceAll("\\s+","").replaceAll("\\-+","");
        // getIdentifier looks the name up in this app's resources and gives 0 when no drawable
        // matches, so a manufacturer name needs a drawable spelled this way for its logo to
        // appear.
        viewholder.ivManuLogo.setImageResource(getContext().getResources().getIdentifier(ImageName, "drawable", context.getPackageName()));

        return convertView;
    }
    /**
     * Caches the three row views; getView fills them on every call because a reused view still
     * shows the previous row's data.
     */
    static class ViewHolder {
        public TextView tvManuID;
        public TextView tvManuName;
        public ImageView ivManuLogo;
    }
}
