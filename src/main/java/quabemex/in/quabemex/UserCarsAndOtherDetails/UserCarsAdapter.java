package quabemex.in.quabemex.UserCarsAndOtherDetails;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import quabemex.in.quabemex.R;

public class UserCarsAdapter extends ArrayAdapter<UserCarSG> {

    // Gloabl Declaration
    int Resource;
    Context context;
    LayoutInflater UVInflator;
    ArrayList<UserCarSG> UVArray;


    public UserCarsAdapter(Context context, int resource, ArrayList<UserCarSG> objects) {
        super(context, resource, objects);

//        Initializing The Global Declarations
        UVArray = objects;
        Resource = resource;
        this.context = context;
        // The inflater is looked up once here and used for every new row.
        UVInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderUV viewHolderUV;
        // A null convertView means there is no row to reuse, so the layout is inflated and its
        // child views are looked up once and stored in the tag that the else branch reads back.
        if (convertView == null) {

//            inflating the convertView
            convertView = UVInflator.inflate(Resource, null);
//            Initializing View Holder
            viewHolderUV = new ViewHolderUV();
            viewHolderUV.tvUVName = (TextView) convertView.findViewById(R.id.UVName);
            viewHolderUV.tvUVNumber = (TextView) convertView.findViewById(R.id.UVRegNo);
            viewHolderUV.UVImage = (ImageView) convertView.findViewById(R.id.UVIMage);

            convertView.setTag(viewHolderUV);

        } else {
            viewHolderUV = (ViewHolderUV) convertView.getTag();
        }

        // The text and image are set on every call, new or reused, so a reused row never keeps the
        // previous item's values.
        viewHolderUV.tvUVName.setText(UVArray.get(position).getuVModel());
        viewHolderUV.tvUVNumber.setText(UVArray.get(position).getuVRegNO());
        String iURL = UVArray.get(position).getuVImage();
        // appended with http so that url is a link
        iURL = "http://" + iURL;
        Log.d("iUrl", iURL);
        //Displaying image using Picasso Library
        Picasso.with(context).load(iURL).error(R.drawable.car).into(viewHolderUV.UVImage);




        return convertView;
    }

    // default class ViewHolder
    static class ViewHolderUV {
        public TextView tvUVName, tvUVNumber;
        public ImageView UVImage;
    }


}
