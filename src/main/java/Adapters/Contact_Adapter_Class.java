/*
 * Shows a list of contacts, one row per entry, with a photo, name and number, plus a header letter
 * for entries of type 0, and lets the list be narrowed by a name prefix. getView reads from
 * contact_model_classes_array, which is the list currently shown, while originalClass keeps the
 * full list passed to the constructor. The filter searches originalClass, and publishResults swaps
 * in the matches and redraws. Row views are reused through a ViewHolder kept as each view's tag,
 * so sizes are set once per inflated view and every field is rewritten on each call.
 */
package Adapters;

import Models.Contact_Model_Class;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvolio.setcallertune.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class Contact_Adapter_Class extends BaseAdapter implements Filterable
{
    Context mContext;
    public ArrayList<Contact_Model_Class> contact_model_classes_array;
    /**
     * Fallback avatars for contacts with no usable photo, picked by position%4 so neighbouring
     * rows differ; for example, row 5 gets index 1.
     */
    Integer [] con_images = {R.drawable.contact_one,R.drawable.contact_two,R.drawable.contact_three,R.drawable.contact_four};

    public Contact_Adapter_Class(Context context,ArrayList<Contact_Model_Class> contact_model_classes)
    {
        this.mContext = context;
        this.contact_model_classes_array = contact_model_classes;
        // Both fields start as the same list. Filtering later replaces only the shown list, so
        // originalClass keeps every contact to search from.
        this.originalClass = contact_model_classes;
    }

    @Override
    public int getCount()
    {
        return contact_model_classes_array.size();
    }

    @Override
    public Object getItem(int position)
    {
        return contact_model_classes_array.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the row's place in the list currently shown, so it changes when a filter drops
        // rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Contact_Model_Class model_class = contact_model_classes_array.get(position);

        final int type = contact_model_classes_array.get(position).getType();

        final String name = contact_model_classes_array.get(position).getContact_name();

        // A contact with no name has no letter for its header.
        String ch = (name == null || name.equals("")) ? "" : name.substring(0,1);

        final ViewHolder holder;

        // Only a newly inflated row has its children looked up and sized; a recycled row gets its
        // holder back from the tag.
        if(convertView == null)
        {
            convertView = mInflater.inflate(R.layout.contact_list_items,parent,false);

            holder = new ViewHolder();

            holder.contact_photo = (CircleImageView)convertView.findViewById(R.id.contact_photo);
            holder.contact_name = (TextView)convertView.findViewById(R.id.contact_name);
            holder.contact_number = (TextView)convertView.findViewById(R.id.contact_number);
            holder.character_name = (TextView)convertView.findViewById(R.id.character_name);
            holder.linear_bar = (LinearLayout)convertView.findViewById(R.id.linear_bar);
            holder.list_bg = (LinearLayout)convertView.findViewById(R.id.list_bg);

            int w = mContext.getResources().getDisplayMetrics().widthPixels;
            int h = mContext.getResources().getDisplayMetrics().heightPixels;

            // The photo is sized as 136/1080 of the screen width: 136 px on a 1080-wide screen,
            // and 90 px on a 720-wide one (720*136/1080 = 90.67, cut to 90 by integer division).
            LinearLayout.LayoutParams contact_photo_p = new LinearLayout.LayoutParams(w*136/1080,w*136/1080);
            contact_photo_p.gravity = Gravity.CENTER;
            contact_photo_p.setMargins(25,0,0,0);
            holder.contact_photo.setLayoutParams(contact_photo_p);

            // The row background is 1022/1080 of the width by 182/1920 of the height, which is 681
            // by 121 px on a 720x1280 screen.
            LinearLayout.LayoutParams bg_p = new LinearLayout.LayoutParams(w*1022/1080,h*182/1920);
            holder.list_bg.setLayoutParams(bg_p);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // Every text and image is set on every call, because a recycled row still shows the
        // previous contact's values.
        if(model_class.getContact_name() == null || model_class.getContact_name().equals(""))
        {
            holder.contact_name.setText("No Name");
        }
        else
        {
            holder.contact_name.setText(model_class.getContact_name());
        }

        if(model_class.getContact_number() == null || model_class.getContact_number().equals(""))
        {
            holder.contact_number.setText("No Number");
        }
        else
        {
            holder.contact_number.setText(model_class.getContact_number());
        }

        // An empty or null path and a file BitmapFactory cannot decode (decodeFile then returns
        // null) both fall back to the avatar for this position.
        if(model_class.getContact_photo() == null || model_class.getContact_photo().equals(""))
        {
            Bitmap image = BitmapFactory.decodeResource(mContext.getResources(),con_images[position%4]);
            holder.contact_photo.setImageBitmap(image);
        }
        else
        {
            Bitmap image = BitmapFactory.decodeFile(model_class.getContact_photo());

            if(image == null)
            {
                Bitmap image_two = BitmapFactory.decodeResource(mContext.getResources(),con_images[position%4]);
                holder.contact_photo.setImageBitmap(image_two);
            }
            else
            {
                holder.contact_photo.setImageBitmap(image);
            }
        }

        // parseInt on the first character tells digits from everything else. "7" parses, so the
        // row shows "#" with the bar hidden but its space kept. "a" throws, so num stays -1 and
        // the header shows "A". An empty name also throws, giving a visible bar with empty text.
        if(type == 0)
        {
            int num = -1;

            try
            {
                num = Integer.parseInt(ch);
            }
            catch (Exception e)
            {
                // a non-numeric first character keeps num at -1
            }
            finally
            {
                if(num == -1)
                {
                    holder.linear_bar.setVisibility(View.VISIBLE);
                    holder.character_name.setText(ch.toUpperCase());
                }
                else
                {
                    holder.linear_bar.setVisibility(View.INVISIBLE);
                    holder.character_name.setText("#");
                }
            }
        }
        else
        {
            // Other types hide the bar and free its space. Each branch sets visibility, so a
            // reused row never keeps the previous row's state.
            holder.linear_bar.setVisibility(View.GONE);
        }

        return convertView;
    }

    ArrayList<Contact_Model_Class> originalClass;

    /**
     * A new Filter is built on each call. Android runs performFiltering off the UI thread and
     * publishResults on it.
     */
    @Override
    public Filter getFilter()
    {
        Filter contact_filter = new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults results = new FilterResults();

                final ArrayList<Contact_Model_Class> filtered_list = new ArrayList<>();

                if(originalClass == null)
                {
                    originalClass = new ArrayList<>(originalClass);
                }

                // Matching is a case-insensitive prefix test on the name: "Jo" keeps "john" and
                // "JOANNA" but not "Ajoy", and contacts without a name never match. A null or
                // empty query returns the original list itself.
                if(constraint != null && constraint.length() != 0)
                {
                    CharSequence user_given_seq = constraint.toString().toLowerCase();

                    for (int i=0;i<originalClass.size();i++)
                    {
                        String data = originalClass.get(i).getContact_name();

                        if(data != null && data.toLowerCase().startsWith(user_given_seq.toString()))
                        {
                            // Each match is a fresh Contact_Model_Class built from the id, name,
                            // number, photo and uri, so the filtered list holds new objects rather
                            // than the original entries.
                            filtered_list.add(new Contact_Model_Class(originalClass.get(i).getContact_id(),
                                    originalClass.get(i).getContact_name(),originalClass.get(i).getContact_number(),
                                    originalClass.get(i).getContact_photo(),originalClass.get(i).getContact_uri()));
                        }
                    }

                    results.count = filtered_list.size();
                    results.values = filtered_list;
                }
                else
                {
                    results.count = originalClass.size();
                    results.values = originalClass;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // Only the shown list is replaced and originalClass is left as it was, so the next
                // query still searches every contact.
                contact_model_classes_array = (ArrayList<Contact_Model_Class>)results.values;
                notifyDataSetChanged();
            }
        };

        return contact_filter;
    }

    /**
     * Caches a row's child views so getView does not have to look them up again when the row is
     * reused.
     */
    private class ViewHolder
    {
        CircleImageView contact_photo;
        TextView contact_name;
        TextView contact_number;
        TextView character_name;
        LinearLayout linear_bar;
        LinearLayout list_bg;
    }
}
