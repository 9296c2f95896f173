/*
 * Binds offers to list rows that show only each offer's image, loaded by Picasso. Row views are
 * inflated once and then reused, with a ViewHolder in the view's tag so the ImageView lookup runs
 * only at inflation.
 */
package quabemex.in.quabemex.Offers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import quabemex.in.quabemex.R;

public class OffersAdapter extends ArrayAdapter<OffersSG> {
    ArrayList<OffersSG> OffersArray;
    int Resource;
    Context context;
    LayoutInflater OffersInflator;
    public OffersAdapter(Context context, int resource, ArrayList<OffersSG> objects) {
        super(context, resource, objects);
        this.OffersArray = objects;
        this.Resource = resource;
        this.context = context;
        OffersInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OffersAdapter.ViewHolder viewHolder;

        if (convertView == null) {
            // Create
            convertView = OffersInflator.inflate(Resource, null);
            viewHolder = new OffersAdapter.ViewHolder();
            viewHolder.ivOffers = (ImageView) convertView.findViewById(R.id.OffersImage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OffersAdapter.ViewHolder) convertView.getTag();
        }

        String imageUrl = OffersArray.get(position).getoImage();
        imageUrl = "http://" + imageUrl;
        // Picasso loads in the background and, for a reused row, cancels the request still pending
        // on the same ImageView, so a recycled row does not end up showing an older image.
        Picasso.with(context).load(imageUrl).into(viewHolder.ivOffers);
        return convertView;
    }
    static class ViewHolder {
        public ImageView ivOffers;
    }
}
