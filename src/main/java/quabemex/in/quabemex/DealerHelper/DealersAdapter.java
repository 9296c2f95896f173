/*
 * Feeds a list of dealers to a ListView, showing each one's name and address in rows built from
 * the layout resource given at construction. Rows follow the view-holder pattern: a new row is
 * inflated once, its two text views are found and cached in the row's tag, and recycled rows reuse
 * that cached holder.
 */
package quabemex.in.quabemex.DealerHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import quabemex.in.quabemex.R;

public class DealersAdapter extends ArrayAdapter<DealersSG> {

    ArrayList<DealersSG> dealerArray;
    LayoutInflater DealerLayoutInflator;
    int Resource;
    Context context;

    public DealersAdapter(Context context, int resource, ArrayList<DealersSG> objects) {
        super(context, resource, objects);
        dealerArray = objects;
        Resource = resource;
        this.context = context;
        DealerLayoutInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderDealers holder;

        if (convertView == null) {
            convertView = DealerLayoutInflator.inflate(Resource ,null);
            holder = new ViewHolderDealers();
            holder.tvDealer = (TextView)convertView.findViewById(R.id.tvdealerName);
            holder.tvDealerAddress = (TextView)convertView.findViewById(R.id.tvdealerAddress);
            convertView.setTag(holder);

        }
        else {
            holder = (ViewHolderDealers)convertView.getTag();
        }

        // Text is set on every call, so a recycled row never keeps the previous dealer's values.
        holder.tvDealer.setText(dealerArray.get(position).getdName());
        holder.tvDealerAddress.setText(dealerArray.get(position).getdAddress());

        return convertView;

    }

    /**
     * Caches a row's two text views so findViewById runs only once per inflated row.
     */
    static class ViewHolderDealers {

        public TextView tvDealer;
        public TextView tvDealerAddress;

    }
}
