/*
 * Lets the user set up an airport ride: choose the two cities, pick a pickup date and time, save
 * the choices, and move on to CarSelectFragment. When arguments are present, onCreateView starts
 * get_city, which fills arrayList_city from the server and prefills the labels according to trip.
 * Tapping a leg opens city_dialog with the cities of one type, and its search box narrows them
 * through filter. The find-car button opens get_dialog, which fills from_date, from_time,
 * from_hour and from_minute; its own button writes them to SharedPreferences only after both date
 * and time are set. onResume and onPause show and hide parts of HomeActivity in pairs.
 */
package u.primecabs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works with a single pickup date and time; the return date and time rows of the shared dialog
 * layout are hidden in get_dialog.
 */
public class AirPortFragment extends Fragment {
    ImageView img_change;
    Button btn_find_car;
    /**
     * arrayList_city gets every city in the server reply, in reply order and of every type. The
     * leg handlers open a picker only when it is non-empty.
     */
    ArrayList<CityDetails> arrayList_city,arrayList_city_point;

    //dialog
    String from_date=null,from_time=null;
    /**
     * 24-hour values from the last time pick, saved as ints beside the formatted from_time.
     * from_date and from_time stay null until a picker sets them, and the confirm button checks
     * both.
     */
    int from_hour,from_minute;
    /**
     * Static, so the latest onCreateView rebinds them. Callbacks from an older instance that is no
     * longer added return before writing to them.
     */
    static TextView txt_from,txt_from_code,txt_to,txt_to_code;
    /**
     * Copied from the "trip" argument. The handlers compare it with "from", "to" and "both", the
     * swap button flips "from" and "to", and the confirm button saves it under "trip".
     */
    String trip;
    LinearLayout linear_from,linear_to;
    /**
     * Entries of the city dialog that is open now, rebuilt on each city_dialog call. filter always
     * searches this full list, so clearing the search box brings every entry back.
     */
    ArrayList<CityDetails> myArreylist;
    /**
     * Latest city dialog; each city_dialog call replaces it, and the close button dismisses
     * whichever one it holds.
     */
    static Dialog d;
    RecyclerDialogAdapter recyclerDialogAdapter;
    /**
     * Scratch values for the pickers' first display, overwritten with the current date or time on
     * every tap.
     */
    int mYear, mMonth, mDay, mHour, mMinute;
    CarsApi apiObject = new CarsApi();
    /**
     * Read once when the fragment object is built; get_city appends the script name to it.
     */
    String baseUrl = apiObject.getBaseUrl();
    /**
     * get_city fills both pairs from the first city whose city_type is "2". The empty checks stop
     * later type-2 cities from overwriting them, so the from and to pairs hold the same airport.
     */
    String air_from_name="",air_from_code="",air_to_name="",air_to_code="";

    /**
     * msg keeps the text of the last toast, and request_status the last "success" flag read by
     * get_city.
     */
    String msg, url;
    Boolean request_status;
    public AirPortFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.fragment_air_port, container, false);

        btn_find_car=view.findViewById(R.id.btn_find_car_airport);
        img_change=view.findViewById(R.id.img_change_airport);
        txt_from_code=view.findViewById(R.id.txt_from_short_airport);
        txt_from=view.findViewById(R.id.txt_from_airport);
        txt_to_code=view.findViewById(R.id.txt_to_short_airport);
        txt_to=view.findViewById(R.id.txt_to_airport);
        linear_from=(LinearLayout)view.findViewById(R.id.linear_from_airport);
        linear_to=(LinearLayout)view.findViewById(R.id.linear_to_airport);
        arrayList_city=new ArrayList<>();

        // Without arguments no request is sent, so arrayList_city stays empty and every leg tap
        // shows "Data Not Found".
        if(getArguments()!=null)
        {
            trip= getArguments().getString("trip");
            String trip_type=getArguments().getString("trip");
            String city_type=getArguments().getString("type");
            // The request runs asynchronously; the labels and arrayList_city change only when the
            // reply arrives.
            get_city(trip_type);


        }

        // Swaps the displayed names and codes of the two legs and flips trip between "from" and
        // "to". The leg handlers then still list the passed type on the leg that now shows the
        // airport. "both" is left as it is.
        img_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both from-values are read before the from-labels are overwritten, since after
                // that their old text would be gone.
                String val_from_code = txt_from_code.getText().toString();
                String val_from = txt_from.getText().toString();
                txt_from_code.setText(txt_to_code.getText().toString());
                txt_from.setText(txt_to.getText().toString());
                txt_to_code.setText(val_from_code);
                txt_to.setText(val_from);
                //check for trip type
                if (trip.equals("from"))

                {
                    trip = "to";
                } else if (trip.equals("to")) {
                    trip = "from";
                }
            }
        });

        btn_find_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares only the displayed names; when they match, the date dialog is not
                // opened.
                if(txt_from.getText().toString().equals(txt_to.getText().toString())){
                    Toast.makeText(getContext(),"Please Select different City",Toast.LENGTH_SHORT).show();
                }
                else {
                    get_dialog();
                }
            }
        });

        linear_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The leg that matches trip, which the swap button turns from "from" to "to" and
                // back, lists cities of the passed type. The opposite leg always lists city_type
                // "1". "both" uses the passed type on each leg.
                if(arrayList_city.size()>0) {
                    if (getArguments()!= null) {
                        String type = getArguments().getString("type");
                        if (trip.equals("from"))
                            city_dialog(arrayList_city, "from", type);
                        else if (trip.equals("both"))
                            city_dialog(arrayList_city, "from", type);
                        else if (trip.equals("to"))
                            city_dialog(arrayList_city, "from", "1");
                    } else {
                        city_dialog(arrayList_city, "from", "1");
                    }
                }
                else {
                    Toast.makeText(getContext(),"Data Not Found",Toast.LENGTH_SHORT).show();
                }
            }
        });

        linear_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the from-leg: trip "to" or "both" lists the passed type here, and trip
                // "from" lists type "1".
                if(arrayList_city.size()>0) {
                    if (getArguments() != null) {
                        String type = getArguments().getString("type");
                        if (trip.equals("to"))
                            city_dialog(arrayList_city, "to", type);
                        else if (trip.equals("both"))
                            city_dialog(arrayList_city, "to", type);
                        else if (trip.equals("from"))
                            city_dialog(arrayList_city, "to","1");
                    } else {
                        city_dialog(arrayList_city, "to","1");
                    }
                }
                else {
                    Toast.makeText(getContext(),"Data Not Found",Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * Sends a POST with no body to get_city.php through the queue from CarsApi. It expects a reply
     * with a "success" flag, a "result" array of cities and a "message" on failure. Cities are
     * appended to arrayList_city without clearing it, and the labels are set from trip_type.
     */
    public void get_city(String trip_type){

        url = baseUrl+"get_city.php";
        RequestQueue queue = CarsApi.requestQueue(getContext());
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) {
                    return;
                }
                try {

                    // A false "success" or a JSON error is stored in msg and shown in a toast, and
                    // the labels keep their layout text.
                    request_status = response.getBoolean("success");
                    // getBoolean throws JSONException when "success" is missing or not a boolean,
                    // so such a reply ends in the catch branch.
                    if (request_status) {
                        JSONArray cities = response.getJSONArray("result");
                        for (int i = 0; i < cities.length(); i++) {

                            JSONObject details = cities.getJSONObject(i);
                            CityDetails cityDetails = new CityDetails();
                            cityDetails.setCity_id(details.getString("city_id"));
                            cityDetails.setCity_code(details.getString("city_code"));
                            cityDetails.setCity_name(details.getString("city_name"));
                            cityDetails.setCity_status(details.getString("city_status"));
                            cityDetails.setEntry_date(details.getString("entry_date"));
                            cityDetails.setUpdated_date(details.getString("updated_date"));
                            cityDetails.setCity_type(details.getString("city_type"));


                            // Only cities of type "2" can become the prefilled airport; cities of
                            // other types just go into the list.
                            if (details.getString("city_type").equals("2")) {
                                if (air_from_name.equals("")) {
                                    air_from_name = details.getString("city_name");
                                    air_from_code = details.getString("city_code");
                                }
                                if (air_to_name.equals("")) {
                                    air_to_name = details.getString("city_name");
                                    air_to_code = details.getString("city_code");
                                }

                            }
                            // Every city is kept whatever its type; city_dialog picks out the type
                            // a leg needs.
                            arrayList_city.add(cityDetails);
                        }

                        //setting name
                        if (trip_type.equals("from")) {
                            txt_from.setText(air_from_name);
                            txt_from_code.setText(air_from_code);
                            txt_to.setText(arrayList_city.get(0).getCity_name());
                            txt_to_code.setText(arrayList_city.get(0).getCity_code());
                        } else if (trip_type.equals("both")) {
                            txt_from.setText(air_from_name);
                            txt_from_code.setText(air_from_code);
                            txt_to.setText(air_to_name);
                            txt_to_code.setText(air_from_code);
                        } else if (trip_type.equals("to")) {
                            txt_from.setText(arrayList_city.get(0).getCity_name());
                            txt_from_code.setText(arrayList_city.get(0).getCity_code());
                            txt_to.setText(air_to_name);
                            txt_to_code.setText(air_to_code);
                        }

                    } else {
                        // Reached when "success" is false; the server's "message" is shown as is.
                        msg = response.getString("message");
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    msg = e.getMessage();
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                // A network or HTTP failure leaves arrayList_city and the labels unchanged and
                // only shows the error text.
                msg = error.getMessage();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();


            }
        });

        // Volley runs the request off the main thread and calls the listeners above on the main
        // thread.
        queue.add(jsonObjectRequest);

    }

    /**
     * Builds and shows the pickup dialog each time find-car passes its check. from_date and
     * from_time are not reset here, so values chosen in an earlier opening still pass the checks
     * even though the buttons show their layout text again.
     */
    public void get_dialog(){
        final Dialog dialog_date_time = new Dialog(getContext());
        dialog_date_time.setTitle("Select Date and Time");
        dialog_date_time.setContentView(R.layout.date_time_dialoge_single);
        // A transparent window background lets the layout's own background and shape show.
        dialog_date_time.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Copies the window's current attributes and widens them to full width. They are applied
        // at the end, after show().
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog_date_time.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final LinearLayout linear_from_date=(LinearLayout)dialog_date_time.findViewById(R.id.linear_from_date);
        final LinearLayout linear_from_time=(LinearLayout)dialog_date_time.findViewById(R.id.linear_from_time);
        final LinearLayout linear_to_date=(LinearLayout)dialog_date_time.findViewById(R.id.linear_to_date);
        final LinearLayout linear_to_time=(LinearLayout)dialog_date_time.findViewById(R.id.linear_to_time);

        final Button btn_from_date=(Button) dialog_date_time.findViewById(R.id.btn_from_date);
        final Button btn_from_time=(Button) dialog_date_time.findViewById(R.id.btn_from_time);
        final Button btn_to_date=(Button) dialog_date_time.findViewById(R.id.btn_to_date);
        final Button btn_to_time=(Button) dialog_date_time.findViewById(R.id.btn_to_time);
        final Button btn_dialog_find_car=(Button)dialog_date_time.findViewById(R.id.btn_dialog_find_car);

        // An airport trip needs only a pickup, so the to-date and to-time rows are removed from
        // the layout.
        linear_to_date.setVisibility(View.GONE);
        linear_to_time.setVisibility(View.GONE);
        btn_dialog_find_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Date is checked before time, so only one toast appears for each tap.
                if (from_date == null) {
                    Toast.makeText(getContext(), "Select From Date First", Toast.LENGTH_SHORT).show();
                }

                else if (from_time == null) {
                    Toast.makeText(getContext(), "Select From Time First", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Everything goes into the "trip_data" preferences. commit() writes at once,
                    // so the values are stored before the fragment transaction starts.
                    SharedPreferences sharedpreferences = getContext().getSharedPreferences("trip_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("from_date", from_date);
                    editor.putString("trip",trip);
                    editor.putString("trip_type","Airport");
                    editor.putString("from_time", from_time);
                    editor.putString("from_city", txt_from.getText().toString());
                    editor.putString("to_city", txt_to.getText().toString());
                    // from_date has the form year-month-day, with the month already 1-based and no
                    // zero padding, so the three parts are plain numbers as strings, such as "3"
                    // for March.
                    String[] from_parts = from_date.split("-");
                    editor.putString("from_mYear", from_parts[0]);
                    editor.putString("from_mMonth", from_parts[1]);
                    editor.putString("from_mDay", from_parts[2]);
                    // Hour in 24-hour form and minute as picked, so the next screen does not have
                    // to parse the am/pm text.
                    editor.putInt("from_hour", from_hour);
                    editor.putInt("from_minute", from_minute);
                    editor.commit();
                    CarSelectFragment fragobj = new CarSelectFragment();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Replaces the content of home_fram, tagged with the class name. Adding to the
                    // back stack lets back return to this fragment, and the dialog is dismissed
                    // after the commit.
                    fragmentTransaction.replace(R.id.home_fram, fragobj, fragobj.getClass().getSimpleName());
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    dialog_date_time.dismiss();
                }
            }
        });
        // The row and its button below open the same picker, so a tap on either sets from_date.
        linear_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get Current Date
                Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // monthOfYear is 0-based, hence +1 before it is shown and stored.
                        btn_from_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        from_date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

                    }
                }, mYear, mMonth, mDay);
                // A minimum of now minus one second blocks days before today while today stays
                // selectable.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });

        // Same picker and handler as the date row above.
        btn_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get Current Date
                Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        btn_from_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        from_date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });

        linear_from_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get Current Time
                Calendar c = Calendar.getInstance();
                // The picker opens at the current time. The last constructor argument, false,
                // gives a 12-hour display.
                mHour = c.get(Calendar.HOUR_OF_DAY);
                mMinute = c.get(Calendar.MINUTE);

                // Launch Time Picker Dialog
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                        android.R.style.Theme_Holo_Light_Dialog, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        from_hour = hourOfDay;
                        from_minute = minute;
                        // Converts to 12-hour text without zero padding: 15:05 becomes "3:5 pm",
                        // 0:30 becomes "12:30 am", 12:00 becomes "12:0 pm", and 9:45 stays "9:45
                        // am".
                        if (hourOfDay > 12) {
                            from_time = hourOfDay - 12 + ":" + minute + " " + "pm";
                            btn_from_time.setText(from_time);

                        } else if (hourOfDay == 0) {
                            from_time = hourOfDay + 12 + ":" + minute + " " + "am";
                            btn_from_time.setText(from_time);

                        } else if (hourOfDay == 12) {
                            from_time = hourOfDay + ":" + minute + " " + "pm";
                            btn_from_time.setText(from_time);

                        } else {
                            from_time = hourOfDay + ":" + minute + " " + "am";
                            btn_from_time.setText(from_time);
                        }
                    }
                }, mHour, mMinute, false);
                timePickerDialog.show();
            }
        });

        // Same picker and conversion as the time row above.
        btn_from_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get Current Time
                Calendar c = Calendar.getInstance();
                mHour = c.get(Calendar.HOUR_OF_DAY);
                mMinute = c.get(Calendar.MINUTE);

                // Launch Time Picker Dialog
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                        android.R.style.Theme_Holo_Light_Dialog, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        from_hour = hourOfDay;
                        from_minute = minute;
                        if (hourOfDay > 12) {
                            from_time = hourOfDay - 12 + ":" + minute + " " + "pm";
                            btn_from_time.setText(from_time);

                        } else if (hourOfDay == 0) {
                            from_time = hourOfDay + 12 + ":" + minute + " " + "am";
                            btn_from_time.setText(from_time);

                        } else if (hourOfDay == 12) {
                            from_time = hourOfDay + ":" + minute + " " + "pm";
                            btn_from_time.setText(from_time);

                        } else {
                            from_time = hourOfDay + ":" + minute + " " + "am";
                            btn_from_time.setText(from_time);
                        }
                    }
                }, mHour, mMinute, false);
                timePickerDialog.show();
            }
        });
        dialog_date_time.show();
        // The full-width attributes from above are applied only now, after the dialog has been
        // shown.
        dialog_date_time.getWindow().setAttributes(layoutParams);
    }

    /**
     * Shows a searchable one-column list of the cities in cityList whose city_type equals type.
     * The adapter gets from_to and "Airport" along with the list. The dialog goes into the static
     * field d so its close button can dismiss it.
     */
    public void city_dialog(ArrayList<CityDetails> cityList, String from_to, String type){
        d = new Dialog(getContext());
        d.setContentView(R.layout.city_dialog_single);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(d.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // A new list on each call, so filter and the adapter work only on this dialog's cities.
        myArreylist=new ArrayList<>();

        EditText editText=(EditText)d.findViewById(R.id.dialog_search);
        if(from_to.equals("from"))
            editText.setHint("From");
        else
            editText.setHint("To");
        RecyclerView recyclerView=(RecyclerView)d.findViewById(R.id.dialog_recycler);
        RecyclerView.LayoutManager mLayoutManager;
        // Span count 1, so the grid shows a single column.
        mLayoutManager = new GridLayoutManager(getContext(),1);
        recyclerView.setLayoutManager(mLayoutManager);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, so the list narrows as the user types.
                filter(editable.toString());
            }
        });
        for(int i=0;i<cityList.size();i++)
        {
            // Matched with equals on the type string. If the "type" argument is absent, type is
            // null, nothing matches and the dialog opens empty.
            if(cityList.get(i).getCity_type().equals(type)) {


                // A fresh CityDetails is filled from the source entry instead of reusing it.
                CityDetails cityDetails = new CityDetails();
                cityDetails.setCity_id(cityList.get(i).getCity_id());
                cityDetails.setCity_code(cityList.get(i).getCity_code());
                cityDetails.setCity_name(cityList.get(i).getCity_name());
                cityDetails.setCity_status(cityList.get(i).getCity_status());
                cityDetails.setEntry_date(cityList.get(i).getEntry_date());
                cityDetails.setUpdated_date(cityList.get(i).getUpdated_date());
                myArreylist.add(cityDetails);
            }
        }


        recyclerDialogAdapter = new RecyclerDialogAdapter(getContext(), myArreylist, from_to, "Airport");
        recyclerView.setAdapter(recyclerDialogAdapter);

        Button btn_close=(Button)d.findViewById(R.id.btn_close);
        // Resource 0 removes the button's background drawable.
        btn_close.setBackgroundResource(0);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });

        d.show();
        d.getWindow().setAttributes(layoutParams);
    }

    /**
     * Keeps the cities whose name contains text, ignoring case, and hands them to the adapter.
     * Example: "go" keeps "Goa" and "Gorakhpur". An empty string is contained in every name, so it
     * restores the full list.
     */
    private void filter(String text) {
        ArrayList<CityDetails> filteredList = new ArrayList<>();

        for (CityDetails item : myArreylist) {
            if (item.getCity_name().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }

        recyclerDialogAdapter.filterList(filteredList);
    }

    /**
     * Shows prime_wings and the bottom navigation of HomeActivity and makes the toolbar white
     * while this screen is in front. onPause undoes each change.
     */
    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.prime_wings.setVisibility(View.VISIBLE);
        HomeActivity.navigation.setVisibility(View.VISIBLE);
        HomeActivity.toolbar.setBackgroundColor(getResources().getColor(R.color.white));

    }

    /**
     * Hides the same two views and puts back the gradient toolbar, so the next screen starts
     * without them.
     */
    @Override
    public void onPause() {
        super.onPause();
        HomeActivity.prime_wings.setVisibility(View.GONE);
        HomeActivity.navigation.setVisibility(View.GONE);
        HomeActivity.toolbar.setBackgroundResource(R.drawable.gradient_effect);

    }

    /**
     * Makes the root view focusable in touch mode and gives it focus so that it receives key
     * events, then handles back itself.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of back is handled. An open drawer is closed; otherwise a new
                // HomeActivity is started instead of popping the back stack. Returning true stops
                // the default back handling for that event.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (HomeActivity.drawer.isDrawerOpen(GravityCompat.START)) {
                        HomeActivity.drawer.closeDrawer(GravityCompat.START);
                    } else {
                        startActivity(new Intent(getContext(), HomeActivity.class));
                    }
                    return true;
                }
                return false;
            }
        });
    }


}
