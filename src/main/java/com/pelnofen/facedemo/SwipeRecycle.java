/*
 * Lists a company's registered employees and keeps the device's face library in step with a remote
 * roster, working offline from a local database when the network is down. On resume it either asks
 * for company credentials (no stored "Id") or runs a background reachability probe that writes
 * networkstatus, which a handler reads two seconds later to choose the online or local path. The
 * online path logs in if needed, rebuilds the local tables from the roster, and on the first run
 * downloads a zip of face photos, unpacks it into the register folder and registers each JPEG with
 * FaceServer. Every path ends in getfacelist, which fills the recycler view from the database. The
 * probe result, the login fields and the two progress dialogs are shared instance state across
 * these asynchronous steps.
 */
package com.pelnofen.facedemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.pelnofen.faceservice.export.bean.ImageResult;
import cn.com.pelnofen.faceservice.export.enums.AraImageFormat;
import cn.com.pelnofen.faceservice.export.util.AraImageUtil;

import com.pelnofen.facedemo.API.APIService;
import com.pelnofen.facedemo.API.APIUrl;
import com.pelnofen.facedemo.Database.DatabaseHandler;
import com.pelnofen.facedemo.activity.GridLayoutpopup;
import com.pelnofen.facedemo.activity.RegisterEmployee;
import com.pelnofen.facedemo.activity.UnzipUtil;
import com.pelnofen.facedemo.constants.SharedPrefUtils;
import com.pelnofen.facedemo.faceserver.FaceServer;
import com.pelnofen.facedemo.model.Dblist_pojo;
import com.pelnofen.facedemo.model.Employees_resp_data;
import com.pelnofen.facedemo.model.Employees_response;
import com.pelnofen.facedemo.model.Login_Response;
import com.pelnofen.facedemo.model.UserData;
import com.pelnofen.facedemo.widget.ProgressDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SwipeRecycle extends AppCompatActivity {
    /**
     * Scratch fields overwritten once per roster entry inside userList before each database
     * insert; they only hold the values of the entry being processed.
     */
    String  card, pinnumber, fingerdata,input_tex,input_pass,user_name,facial_link,zip,facil_name;
    Date presentdate, inactive;
    private ExecutorService executorService;
    /**
     * Set only when no company id is stored; userList reads it once to decide whether to download
     * the face archive, then clears it.
     */
    boolean firsttime;
    List<UserData> userDataList;
    String company_id, company_name, authkey;
    ProgressDialog progress = null;
    /**
     * networkstatus is 0 when the probe failed or has not finished, otherwise the HTTP status the
     * probe got back, for example 200.
     */
    int uid,fpid,networkstatus;
    String usernme, image, userid, empid, cardno, emp_pin, fpdata, profile;
    ArrayList<Dblist_pojo> employeenamelist, empuserlist;
    ArrayList<Employees_resp_data> employees_resp_data;
     ArrayList<String>  employeeidlist, employeeimagelist;
    private String result = "";
    private String Nstatus, Serialnumber;
    String photo_link,deviceid;
     /**
      * StorezipFileLocation names a single file that the downloaded archive is written to and
      * unzipped from, not a folder.
      */
     String login, StorezipFileLocation = Environment
            .getExternalStorageDirectory() + "/DownloadedZip";
    /**
     * Shared by the download and unzip tasks; each replaces it in onPreExecute, so the dismiss
     * calls always reach the dialog of the task that is running.
     */
    private ProgressDialog mProgressDialog;
    /* File folder to store all registered faces */
    String DirectoryName = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Quick_HR/register/";
    DatabaseHandler myDb;
    SearchView searchView;
    boolean isOnline=true;
    RecyclerView itemsContainerRV;
    DataAdapter emplistAdapter;
    AlertDialog.Builder alertbox;
    TextView back;
    /**
     * Wires the views and the two navigation buttons, removes leftover detectFaces .dat files and
     * creates the single-thread executor that doRegister needs. The ANDROID_ID read here is sent
     * as the serial number with every roster request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_recycle);
        searchView = findViewById(R.id.search);
        itemsContainerRV = findViewById(R.id.userlist);
        back=findViewById(R.id.back);
        Typeface fontAwesomeFont=Typeface.createFromAsset(getAssets(), "Flaticon.ttf");
        back.setTypeface(fontAwesomeFont);
        myDb = new DatabaseHandler(this);
        progress = new ProgressDialog(this);
        // A single thread means registration batches queued by doRegister run one after another,
        // never at the same time.
        executorService = Executors.newSingleThreadExecutor();
        deleteTempFolder();
        Serialnumber = Settings.Secure
                .getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SwipeRecycle.this,GridLayoutpopup.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        FloatingActionButton FAB = findViewById(R.id.fab);
        FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Intent reg = new Intent(SwipeRecycle.this, RegisterEmployee.class);
                startActivity(reg);

            }
        });

        // Reads the number of faces currently held by FaceServer and only logs it.
        int count = FaceServer.getInstance().getFaceNumber(this);
        Log.d("FaceCount", "" + count);
    }

    /**
     * Looks only at the top level of external storage and deletes each entry whose name contains
     * both "detectFaces" and ".dat", for example "detectFaces_1.dat"; subfolders are not searched.
     */
    private void deleteTempFolder() {
        File myDir = new File(Environment.getExternalStorageDirectory() + "/");
        if (myDir.isDirectory()) {
            String[] children = myDir.list();
            for (int i = 0; i < children.length; i++) {
                if (children[i].contains("detectFaces") && children[i].contains(".dat")) {
                    new File(myDir, children[i]).delete();
                }
            }
        }
    }

    /**
     * Builds a dialog with three fields for company id, password and device id. On OK the device
     * id is saved even when empty. With both id and password filled it starts the reachability
     * probe and, after two seconds, logs in only if the probe returned exactly 200.
     */
    public void CreateAlertDialog() {

        alertbox = new AlertDialog.Builder(this);

        LinearLayout ll_alert_layout = new LinearLayout(this);

        ll_alert_layout.setOrientation(LinearLayout.VERTICAL);

        final EditText ed_input = new EditText(this);
        final EditText pass_input = new EditText(this);
        final EditText ed_deviceid = new EditText(this);

        ed_input.setHint("Cmp_id");
        pass_input.setHint("password");
        ed_deviceid.setHint("Device id");

        ll_alert_layout.addView(ed_input);
        ll_alert_layout.addView(pass_input);
        ll_alert_layout.addView(ed_deviceid);


        alertbox.setTitle("Set Company Id");

        alertbox.setMessage("Enter your company id & Password");

        alertbox.setView(ll_alert_layout);

        alertbox.setPositiveButton(
                "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        input_tex = ed_input.getText().toString();
                        input_pass=pass_input.getText().toString();
                       deviceid = ed_deviceid.getText().toString();
                        // Both branches store the text as typed, so an empty field writes an empty
                        // "deviceid" preference that userList later sends as is.
                        if (deviceid.equalsIgnoreCase("")) {
                            SharedPrefUtils.putString(SwipeRecycle.this,"deviceid","");
                        } else {
                            SharedPrefUtils.putString(SwipeRecycle.this,"deviceid",deviceid);
                        }
                        if (ed_input.getText().length() == 0)
                            ed_input.setError ("Please enter Username.");

                        else if (pass_input.getText().length() == 0)
                            pass_input.setError ("Please enter Password.");
                        else{
                            new Thread(thread).start();
                            Handler handler1 = new Handler();
                            handler1.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // Any other status, including 0 from a probe that is still
                                    // running, leaves the user at the dialog without logging in.
                                    if (networkstatus==200){
                                        getlogin();
                                    }
                                }
                            }, 2000);
                        }

                    }
                });

        alertbox.show();

    }

    /**
     * Back goes to the GridLayoutpopup screen as the root of a fresh task instead of returning to
     * whatever was below this activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(this,GridLayoutpopup.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    /**
     * Without a stored company id the credential dialog is shown and firsttime is set, so the
     * first roster load also fetches the face archive. Otherwise the probe runs, and after the
     * delay a status of 0 (offline or not yet answered) shows the local list, while any other
     * status, even an HTTP error code, reloads the roster from the server.
     */
    @Override
    protected void onResume() {

        super.onResume();
        if (SharedPrefUtils.getStringPrefs(SwipeRecycle.this,"Id").length() == 0) {
            Log.e("companyid",SharedPrefUtils.getStringPrefs(SwipeRecycle.this,"Id"));
            firsttime=true;
            CreateAlertDialog();
        } else {
            new Thread(thread).start();
            // Give the connectivity check 2s before choosing online or offline list
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (networkstatus == 0) {
                        getfacelist();
                    } else {
                        userList();
                    }
                }
            }, 2000);
        }


    }
    /**
     * Fetches the roster for the stored company id, access token, device serial and device id,
     * then replaces the local tables with it. The progress dialog is dismissed on every exit path:
     * success, empty data, a non-success status, failure and a thrown exception.
     */
    public void userList(){
         deviceid=SharedPrefUtils.getStringPrefs(SwipeRecycle.this,"deviceid");
        final android.app.ProgressDialog progresslist = new android.app.ProgressDialog(SwipeRecycle.this);
        progresslist.setMessage("Please Wait ...");
        progresslist.show();
        try {
            company_id = SharedPrefUtils.getStringPrefs(SwipeRecycle.this,"Id");
            authkey = SharedPrefUtils.getStringPrefs(SwipeRecycle.this,"AccessToken");
            APIUrl apiUrl = new APIUrl(this);
            retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder()
                    .baseUrl(APIUrl.baseURL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            APIService apiService = retrofit.create(APIService.class);
            Call<Employees_response> call = apiService.getusers(company_id,authkey,Serialnumber,deviceid);
            call.enqueue(new Callback<Employees_response>() {
                @Override
                public void onResponse(Call<Employees_response> call, Response<Employees_response> response) {
                    // resetTables runs before the loop, so the database holds only the entries
                    // kept from this response; a failed or non-success response leaves the
                    // previous data untouched.
                    if (response.body() != null && response.body().getStatus().equalsIgnoreCase("success")) {

                        myDb.resetTables();
                        employees_resp_data = (ArrayList<Employees_resp_data>) response.body().getData();
                        if (employees_resp_data != null) {
                            for (int i = 0; i < employees_resp_data.size(); i++) {
                                String inactivestatus = employees_resp_data.get(i).getStatus();
                                String regdate = employees_resp_data.get(i).getRegisteredDate();
                                String createddate = employees_resp_data.get(i).getUpdatedDate();
                                String inactd = employees_resp_data.get(i).getInactiveDate();
                                // Status "1" means the entry is registered unconditionally. Any
                                // other status is registered only when it has an inactive date
                                // that is not "0000-00-00" and today is on or before that date;
                                // entries without such a date are skipped.
                                if (inactivestatus.equalsIgnoreCase("1")) {
                                    userid = employees_resp_data.get(i).getUserId();
                                    user_name = employees_resp_data.get(i).getUserName();
                                    photo_link=employees_resp_data.get(i).getPhotoLink();
                                    facial_link = employees_resp_data.get(i).getFacelink();
                                    card = employees_resp_data.get(i).getIccard();
                                    pinnumber = employees_resp_data.get(i).getUserpassword();
                                    fingerdata = employees_resp_data.get(i).getFinger();
                                    // A finger value of the literal text "null" is stored as an
                                    // empty string.
                                    if (fingerdata.equalsIgnoreCase("null")) {
                                        fingerdata = "";
                                    }
                                    // The local id joins the company id and entry id as text and
                                    // then parses the result, e.g. company "12" and id "7" give
                                    // "127", which is 127.
                                    fpid = Integer.parseInt(company_id + employees_resp_data.get(i).getId());
                                    zip=response.body().getZip();


                                    // Only the file name of the face link is stored, e.g.
                                    // "a/b/42.jpg" is stored as "42.jpg"; this matches the JPEG
                                    // names that doRegister registers under.
                                    File file=new File(facial_link);
                                    facil_name=file.getName();
                                    // The archive location from the response is saved for every
                                    // active entry; the value is the same for each entry of one
                                    // response.
                                    SharedPrefUtils.putString(SwipeRecycle.this,"ZipFile",zip);
                                    Log.e("swipedata",user_name+" "+facial_link+"  "+card);
                                    myDb.registeruser(fpid,user_name, facil_name, userid,card,photo_link,pinnumber,fingerdata);
                                } else if (inactd != null && !inactd.equalsIgnoreCase("0000-00-00")) {

                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                    final String currentDateandTime = sdf.format(new Date());
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                                    try {
                                        presentdate = formatter.parse(currentDateandTime);
                                        inactive = formatter.parse(inactd);
                                        // compareTo returns 0 when both parse to the same day, so
                                        // an entry whose inactive date is today is still
                                        // registered; both dates are parsed at midnight, so only
                                        // the day counts.
                                        if (presentdate.compareTo(inactive) <= 0) {
                                            Log.d("compare", "inactive is Greater than my presentdate");
                                            userid = employees_resp_data.get(i).getUserId();
                                            user_name = employees_resp_data.get(i).getUserName();
                                            photo_link=employees_resp_data.get(i).getPhotoLink();
                                            facial_link = employees_resp_data.get(i).getFacelink();
                                            card = employees_resp_data.get(i).getIccard();
                                            pinnumber = employees_resp_data.get(i).getUserpassword();
                                            fingerdata = employees_resp_data.get(i).getFinger();
                                            if (fingerdata.equalsIgnoreCase("null")) {
                                                fingerdata = "";
                                            }
                                            File file=new File(facial_link);
                                            String facil_name=file.getName();
                                            fpid = Integer.parseInt(company_id + employees_resp_data.get(i).getId());

                                            myDb.registeruser(fpid,user_name,facil_name, userid, card,photo_link,pinnumber,fingerdata);

                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                            progresslist.dismiss();
                            // Only the first load after login downloads the face archive, and only
                            // when the response names one; otherwise the list is shown straight
                            // from the freshly written database.
                            if (firsttime){
                                firsttime=false;
                                zip=response.body().getZip();
                                if (!zip.equalsIgnoreCase("")) {
                                    executeAsyncTask();
                                } else {
                                    getfacelist();
                                }

                            }else
                            {
                                    getfacelist();

                            }
                        }
                        else {
                            progresslist.dismiss();
                            Toast.makeText(SwipeRecycle.this, "No data found Pelase resgoister employee", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        progresslist.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<Employees_response> call, Throwable t) {
                    progresslist.dismiss();
                    Toast.makeText(SwipeRecycle.this, "Fail", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            progresslist.dismiss();
            Toast.makeText(this, "Network Isseu", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Sends the dialog's company id and password to the server. On success it stores the company
     * id, name and access token, clears every face from FaceServer so the coming archive starts
     * from empty, then loads the roster. A non-success reply does nothing beyond returning.
     */
    public void getlogin() {
        try {

            APIUrl apiUrl = new APIUrl(this);
            retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder()
                    .baseUrl(APIUrl.baseURL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            APIService apiService = retrofit.create(APIService.class);
            Call<Login_Response> login_responseCall = apiService.getlogin(input_tex,input_pass);
            login_responseCall.enqueue(new Callback<Login_Response>() {
                @Override
                public void onResponse(Call<Login_Response> call, Response<Login_Response> response) {
                    if (response.body() != null && response.body().getStatus().equalsIgnoreCase("success")) {
                        authkey = response.body().getAuthKey();
                        company_id = response.body().getCompanyId();
                       company_name = response.body().getCompanyName();
                       Log.d("CompanyName",company_name);
                        SharedPrefUtils.putString(SwipeRecycle.this,"Id",company_id);
                        SharedPrefUtils.putString(SwipeRecycle.this,"NAME",company_name);
                        SharedPrefUtils.putString(SwipeRecycle.this,"AccessToken",authkey);
                        int deleteCount=FaceServer.getInstance().clearAllFaces(SwipeRecycle.this);
                        Toast.makeText(SwipeRecycle.this,deleteCount+" faces cleared!",Toast.LENGTH_SHORT).show();
                        userList();
                    }

                }

                @Override
                public void onFailure(Call<Login_Response> call, Throwable t) {
                    Toast.makeText(SwipeRecycle.this, "Fail", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(this, "Fail_catch", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Reads the registered employees from the local database and shows them in the recycler view.
     */
    public void getfacelist() {
        // Rebuilds the list and a new adapter on every call. Cursor columns are read by position
        // in the order uid, name, image, employee id, card, profile, pin and finger, so the table
        // layout in DatabaseHandler must keep that order.
        employeenamelist = new ArrayList<>();
        Cursor res = myDb.getAllData();
        while (res.moveToNext()) {
            uid = res.getInt(0);
            usernme = res.getString(1);
            image = res.getString(2);
            empid = res.getString(3);
            cardno = res.getString(4);
            profile = res.getString(5);
            emp_pin = res.getString(6);
            fpdata = res.getString(7);

            Log.e("databaselist", "" + empid);
            Dblist_pojo dblist_pojo = new Dblist_pojo();
            dblist_pojo.setEmpname(usernme);
            dblist_pojo.setEmpimg(image);
            dblist_pojo.setEmpid(empid);
            dblist_pojo.setCard(cardno);
            dblist_pojo.setProfile(profile);
            dblist_pojo.setEmppin(emp_pin);
            dblist_pojo.setUid(uid);
            dblist_pojo.setFinger(fpdata);
            employeenamelist.add(dblist_pojo);
        }
        res.close();

        itemsContainerRV = findViewById(R.id.userlist);
         emplistAdapter=new DataAdapter(this,employeenamelist);
        itemsContainerRV.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        itemsContainerRV.setAdapter(emplistAdapter);

        // The listener is replaced on every call and filters the adapter created just above;
        // returning false leaves the default SearchView handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (employeenamelist!= null) {
                  emplistAdapter.filter(newText);
                }
                return false;
            }
        });

    }

    /**
     * Starts GridLayoutpopup in a new task, finishes the caller when it is an Activity, then ends
     * the whole process with exit code 0, so nothing after this call runs.
     */
    public static void triggerRebirth(Context context) {
        Intent intent = new Intent(context, GridLayoutpopup.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        Runtime.getRuntime().exit(0);
    }
    /*
    Downloads the face image archive, then clears the register folder and unzips it there.
     */
    public void executeAsyncTask() {
        // The download writes straight to the StorezipFileLocation file and reports its outcome
        // through the result field ("true" or "false") rather than the return value, which is
        // always null.
        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Log.e("downloadmetd", "enterr");
                mProgressDialog = new ProgressDialog(SwipeRecycle.this);
                mProgressDialog.setMessage("Downloading");
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }

            @Override
            protected String doInBackground(String... aurl) {
                Log.e("downloaddoin", "entered");
                int count;

                try {
                    URL url = new URL(zip);
                    Log.e("downloadloop", "" + url);

                    URLConnection conexion = url.openConnection();
                    conexion.connect();

                    // getContentLength gives the size from the response headers and is used only
                    // to compute the progress percentage.
                    int lenghtOfFile = conexion.getContentLength();
                    Log.e("downloadlooplength", "url" + lenghtOfFile);

                    InputStream input = new BufferedInputStream(url.openStream());
                    OutputStream output = new FileOutputStream(StorezipFileLocation);

                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // The percentage is bytes read times 100 divided by the total, e.g. 512 of
                        // 2048 bytes gives 25.
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                        output.write(data, 0, count);
                    }

                    output.close();
                    input.close();
                    result = "true";
                    Log.e("downloadsuccess", result);

                } catch (Exception e) {
                    Log.e("downloadexe", e.getMessage());
                    mProgressDialog.dismiss();
                    result = "false";
                }
                Log.e("downloadfail", "null");
                return null;
            }

            protected void onPostExecute(String msg) {
                mProgressDialog.dismiss();
                // After a successful download every entry directly inside the register folder is
                // deleted before unzipping, so only the new archive's photos get registered.
                if (result.equalsIgnoreCase("true")) {


                    File dir = new File(DirectoryName);
                    if (dir.isDirectory()) {
                        String[] children = dir.list();
                        for (int i = 0; i < children.length; i++) {
                            new File(dir, children[i]).delete();
                        }
                    }
                    unzip(StorezipFileLocation,DirectoryName);
                    Log.d("UNZIPLOACTION", "" + StorezipFileLocation);

                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /*
Unzips the archive into the register folder, then registers the extracted images.
 */
    public void unzip(final String unziplocation,final String unzipDirectoryName) {
        // Extracts the archive entry by entry through unzipEntry, then runs UnzipUtil over the
        // same archive and folder. onPostExecute calls doRegister whatever doInBackground
        // returned, so registration runs over whatever the folder holds.
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                mProgressDialog = new ProgressDialog(SwipeRecycle.this);
                mProgressDialog.setMessage("Please wait, while getting data");
                mProgressDialog.setCancelable(false);

                mProgressDialog.show();
            }

            @Override
            protected Boolean doInBackground(String... strings) {
                File archive = new File(unziplocation);
                try (ZipFile zipfile = new ZipFile(archive)) {
                    for (Enumeration e = zipfile.entries(); e.hasMoreElements(); ) {
                        ZipEntry entry = (ZipEntry) e.nextElement();
                        unzipEntry(zipfile, entry,unzipDirectoryName);
                    }
                    Log.e("downloadarchloc", StorezipFileLocation + "   " + DirectoryName);

                    UnzipUtil d = new UnzipUtil(StorezipFileLocation, DirectoryName);
                    d.unzip();
                } catch (Exception e) {
                    mProgressDialog.dismiss();
                    e.printStackTrace();
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                mProgressDialog.dismiss();
                doRegister();

            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Directory entries only get their folder created; file entries get their parent folders
     * created before the output file is opened.
     */
    private void unzipEntry(ZipFile zipfile, ZipEntry entry,
                            String outputDir) throws IOException {

        if (entry.isDirectory()) {
            createDir(entryFile(outputDir, entry.getName()));
            return;
        }

        File outputFile = entryFile(outputDir, entry.getName());
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }


        BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));


        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }

    /**
     * Both paths are made canonical, so "..", "." and links are resolved before comparing. An
     * entry is accepted only if it resolves to the output folder itself or to something under it;
     * "../x.jpg" resolves above the folder and raises an IOException, which ends the unzip task
     * with false.
     */
    private File entryFile(String outputDir, String name) throws IOException {
        File target = new File(outputDir, name);
        String basePath = new File(outputDir).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath)
                && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        return target;
    }

    /**
     * An existing folder returns at once; a folder that mkdirs cannot create raises a
     * RuntimeException.
     */
    private void createDir(File dir) {
        if (dir.exists()) {
            return;
        }
        if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }
    /**
     * Registers every .jpg file directly inside the register folder with FaceServer, using the
     * file name without its extension as the face name, e.g. "42.jpg" becomes "42". The work runs
     * on the single-thread executor while progress updates go to the UI thread, and when all files
     * are done the list is refreshed.
     */
    private void doRegister() {
        File dir = new File(DirectoryName);
        if (!dir.exists()) {
            Toast.makeText(SwipeRecycle.this, "batch_process_path_is_not_exists",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (!dir.isDirectory()) {
            Toast.makeText(SwipeRecycle.this, "batch_process_path_is_not_dir",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        /*
         * scan all files need to register
         */
        final File[] jpgFiles = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".jpg");
            }
        });
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                final int totalCount = jpgFiles.length;
                int successCount = 0;

                // progress is the dialog created in onCreate; its maximum is the number of JPEG
                // files, and it advances by index before each file is processed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.show();
                        progress.setMaxProgress(totalCount);
                    }
                });

                for (int index = 0; index < totalCount; index++) {
                    final int finalI = index;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress != null) {
                                progress.refreshProgress(finalI);
                            }
                        }
                    });

                    final File jpgFile = jpgFiles[index];

                    Bitmap bitmap = BitmapFactory.decodeFile(jpgFile.getAbsolutePath());
                    if (bitmap == null) {
                        // A file that cannot be decoded, aligned or registered is renamed to a
                        // path built from DirectoryName and its own name, and the loop moves on to
                        // the next file.
                        File failedFile = new File(DirectoryName + File.separator + jpgFile.getName());
                        if (!failedFile.getParentFile().exists()) {
                            failedFile.getParentFile().mkdirs();
                        }
                        jpgFile.renameTo(failedFile);
                        continue;
                    }
                    // The aligned bitmap supplies the width and height passed to registerBgr24, so
                    // the sizes match the converted BGR24 bytes.
                    bitmap = AraImageUtil.getAlignedBitmap(bitmap, false);
                    if (bitmap == null) {
                        File failedFile = new File(DirectoryName + File.separator + jpgFile.getName());
                        if (!failedFile.getParentFile().exists()) {
                            failedFile.getParentFile().mkdirs();
                        }
                        jpgFile.renameTo(failedFile);
                        continue;
                    }
                    ImageResult imageResult = AraImageUtil
                            .bitmapToImageData(bitmap, AraImageFormat.BGR24);
                    // A failed BGR24 conversion stops the whole batch: the dialog is dismissed and
                    // the method returns without refreshing the list.
                    if (imageResult.getCode() != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progress != null) {
                                    progress.dismiss();
                                }
                            }
                        });

                        return;
                    }
                    byte[] bgr24 = (byte[]) imageResult.getObject();
                    boolean success = FaceServer.getInstance()
                            .registerBgr24(SwipeRecycle.this, bgr24, bitmap.getWidth(),
                                    bitmap
                                            .getHeight(),
                                    jpgFile.getName().substring(0, jpgFile.getName().lastIndexOf(".")));
                    if (!success) {
                        File failedFile = new File(DirectoryName + File.separator + jpgFile.getName());
                        if (!failedFile.getParentFile().exists()) {
                            failedFile.getParentFile().mkdirs();
                        }
                        jpgFile.renameTo(failedFile);
                    } else {
                        successCount++;
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        getfacelist();
                    }
                });

                Log.i(SwipeRecycle.class.getSimpleName(), "run: " + executorService.isShutdown());
            }

        });

    }

    /**
     * One shared Thread object whose run stores the probe result in networkstatus; the handlers in
     * onResume and CreateAlertDialog read that field on the main thread two seconds after starting
     * it.
     */
    Thread thread = new Thread(new Runnable() {

        @Override
        public void run() {
            try {
                networkstatus = isNetworkOnline2();
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    });


    /**
     * Opens the URL given by the "facedemo.onlineCheckUrl" system property, or the built-in
     * default, with a one-second connect and two-second read timeout. Returns 0 when connecting or
     * reading the status fails, otherwise the HTTP status code, and always disconnects after the
     * status is read.
     */
    public static int isNetworkOnline2(){
        HttpURLConnection urlc = null ;
        try {
            urlc = (HttpURLConnection) (new URL(System.getProperty("facedemo.onlineCheckUrl", "http://www.google.com"))
                    .openConnection());
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        urlc.setRequestProperty("User-Agent", "Test");
        urlc.setRequestProperty("Connection", "close");
        urlc.setConnectTimeout(1000);

        urlc.setReadTimeout(2000);
        try {
            urlc.connect();
        } catch (IOException e1) {

            e1.printStackTrace();


            return 0;
        }

        try {
            return(urlc.getResponseCode());
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            urlc.disconnect();
        }
    }
    /**
     * Runs the same reachability check as isNetworkOnline2 as an AsyncTask, writing networkstatus
     * both in the background and again in onPostExecute with the returned value.
     */
    public class RetrieveFeedTask extends AsyncTask<String, Void, Integer> {
        int state;
        private Exception exception;

        @Override
        protected Integer doInBackground(String... urls) {
            try {
                HttpURLConnection urlc = null ;
                try {
                    urlc = (HttpURLConnection) (new URL(System.getProperty("facedemo.onlineCheckUrl", "http://www.google.com"))
                            .openConnection());
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1000);
                urlc.setReadTimeout(2000);
                try {
                    urlc.connect();



                    // When connect or getResponseCode throws, networkstatus is not written, so the
                    // task returns and reposts whatever value the field held before.
                    networkstatus = (urlc.getResponseCode());

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                this.exception = e;
            }
            return networkstatus;
        }

        @Override
        protected void onPostExecute(Integer feed) {
            networkstatus = feed ;
        }
    }

}
