/*
 * Shows employees from a response model, one row each, with a photo fetched from its link by
 * Picasso and the user name beside it.
 */
package com.pelnofen.facedemo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnofen.facedemo.model.Employees_resp_data;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UsersAdapter  extends RecyclerView.Adapter<UsersAdapter.MyHolder> {

    /**
     * Supplies the item count and the row data; context is the one passed to Picasso.
     */
    ArrayList<Employees_resp_data> employees_resp_data;
    Context context;

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context rather than the context field.
        View userlistview = LayoutInflater.from(parent.getContext()).inflate(R.layout.userlist_row, parent, false);
        return new MyHolder(userlistview);
    }

    @Override
    public void onBindViewHolder(MyHolder myHolder, int position) {

        String image = employees_resp_data.get(position).getPhotoLink();
        // Picasso fetches the photo link and fills the row's image view.
        Picasso.with(context).load(image).into(myHolder.userfaceimg);
        myHolder.username.setText(employees_resp_data.get(position).getUserName());
    }

    @Override
    public int getItemCount() {
       // Reads the size directly, so the list must be set before the list view asks for rows.
       return employees_resp_data.size();
    }

    public static class MyHolder extends RecyclerView.ViewHolder {

        ImageView userfaceimg;
        TextView username;
        Button btn_edit;
        public MyHolder(View itemView) {
            super(itemView);

            userfaceimg = itemView.findViewById(R.id.userfaceimg);
            username = itemView.findViewById(R.id.username);
            btn_edit = itemView.findViewById(R.id.btn_edit);

        }
    }

}
