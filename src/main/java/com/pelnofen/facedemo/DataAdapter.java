/*
 * Binds employee rows (name, id and face photo) into a recycler list, with a case-insensitive text
 * filter over the full list. Each row's delete button removes the database entry, clears all
 * stored faces and deletes the matching photo file. Each row's edit button opens the edit screen
 * with that row's id. Binding and the click handlers share the idstr field, so each handler
 * reloads it for its own row.
 */
package com.pelnofen.facedemo;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnofen.facedemo.Database.DatabaseHandler;
import com.pelnofen.facedemo.activity.Editemployee;
import com.pelnofen.facedemo.faceserver.FaceServer;
import com.pelnofen.facedemo.model.Dblist_pojo;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {


    Context context;
    /**
     * employeenamelist is what the list shows; allList keeps every row for filter. Both start as
     * the same list object, and filter only ever replaces employeenamelist.
     */
    ArrayList<Dblist_pojo> employeenamelist, allList;
    byte[] image;
    ArrayList<byte[]> data;
    /**
     * Overwritten on each bind, so after scrolling it holds the id of the last bound row.
     */
    String idstr;
    DatabaseHandler db;
    String[] arrayids;
    boolean deleted;

    public DataAdapter(SwipeRecycle swipeRecycle, ArrayList<Dblist_pojo> employeenamelist) {
        this.context = swipeRecycle;
        this.employeenamelist = employeenamelist;
        this.allList = employeenamelist;
    }

    /**
     * Shows only the rows whose name or id contains the text, ignoring case; an empty text shows
     * all rows.
     */
    public void filter(String text) {
        // text must be non-null, since toLowerCase is called on it; an empty string matches every
        // row because contains("") is true. Example: "ab" keeps a row named "Abby", because "abby"
        // contains "ab".
        employeenamelist = new ArrayList<>();
        for (Dblist_pojo row : allList) {
            if (String.valueOf(row.getEmpname()).toLowerCase().contains(text.toLowerCase())
                    || String.valueOf(row.getEmpid()).toLowerCase().contains(text.toLowerCase())) {
                employeenamelist.add(row);
            }
        }
        // The shown list is replaced wholesale, so the whole data set is refreshed.
        notifyDataSetChanged();
    }

    @Override
    public DataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_layout, parent, false);
        return new DataAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DataAdapter.ViewHolder holder, int position) {

        idstr = employeenamelist.get(position).getEmpid();
        String image = employeenamelist.get(position).getEmpimg();
        holder.itemNameTV.setText(employeenamelist.get(position).getEmpname());
        holder.text_regid.setText(employeenamelist.get(position).getEmpid());

        // The stored image string only gates loading; the file itself is found by id.
        if (image != null) {
            // For id "E12" this loads ROOT_PATH/SAVE_IMG_DIR/E12.jpg.
            File imgFile = new File(FaceServer.ROOT_PATH + File.separator + FaceServer.SAVE_IMG_DIR + File.separator + idstr + ".jpg");
            Glide.with(holder.userfaceimg)
                    .load(imgFile) // Uri or String path is supported
                    .into(holder.userfaceimg);
        }

        holder.btn_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // idstr holds the last bound row; take the id of the clicked row
                idstr = employeenamelist.get(position).getEmpid();
                db = new DatabaseHandler(context);
                db.deleteid(idstr);
                // Clears every stored face, not just this row's.
                FaceServer.getInstance().clearAllFaces(context);
                File myDirectory = new File(Environment.getExternalStorageDirectory()+ "/Quick_HR/register");
                String path=String.valueOf(myDirectory);

                File[] files = myDirectory.listFiles();
                // listFiles gives null when the folder is missing or not a directory, so nothing
                // further runs.
                if (files == null) {
                    return;
                }
                for (int i = 0; i < files.length; i++) {

                    String filename = files[i].getName();
                    // Matches the file named after the id, ignoring case, e.g. "e12.JPG" for id
                    // "E12".
                    if ((idstr+".jpg").equalsIgnoreCase(filename))
                    {
                        File file = new File(path,filename);                                        //DELETE IMAGE FROM FOLDER.....
                        deleted = file.delete();
                    }
                    // Runs once per listed file and shows the deleted field, which keeps its value
                    // from earlier matches or clicks.
                    Toast.makeText(context, deleted+"" , Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // idstr holds the last bound row; take the id of the clicked row
                idstr = employeenamelist.get(position).getEmpid();
                Intent editintent = new Intent(context, Editemployee.class);
                // The id travels under the key "empname", and the stored image string goes under
                // "image".
                editintent.putExtra("empname",idstr);
                editintent.putExtra("image",employeenamelist.get(position).getEmpimg());
                context.startActivity(editintent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so it shrinks after filter.
        return employeenamelist.size();
    }

    /**
     * Looks up the row's child views once, when the row view is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        View container;
        TextView itemNameTV;
        ImageView userfaceimg,btn_delete,btn_edit;
        TextView text_regid;

        public ViewHolder(View view) {
            super(view);
            container = view;
            itemNameTV = view.findViewById(R.id.text_id);
            text_regid = view.findViewById(R.id.text_regid);
            userfaceimg = itemView.findViewById(R.id.userfaceimg);
            btn_delete = view.findViewById(R.id.btn_delete);
            btn_edit = view.findViewById(R.id.btn_edit);

        }
    }


}
