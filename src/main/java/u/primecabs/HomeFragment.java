/*
 * Trip search screen: the user picks from and to cities and a trip type, and for sharing also a
 * pickup point, drop point and member count, then a date and time in a dialog, and the search is
 * handed to the next screen. Cities come from get_city.php for one city_type, taken from the
 * arguments or "1" by default. A sharing search passes its data in a Bundle to
 * SharingConfirmationFragment. Other searches are written to the trip_data preferences and open
 * CarSelectFragment, with any offer arguments forwarded. While resumed it also switches the shared
 * HomeActivity toolbar and navigation.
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
import android.widget.RadioGroup;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    ImageView img_change;
    Button btn_find_car;
    RadioGroup radio_trip;
    LinearLayout linear_from, linear_to, linear_other_city, linear_sharing;
    EditText edt_other_city, edt_pickup_point, edt_drop_point, edt_member;
    /**
     * Every city in the server reply, whatever its type. The list is new and empty with each view,
     * so the pickers refuse until get_city has answered.
     */
    ArrayList<CityDetails> arrayList_city;

    //dialog
    String from_date = null, from_time = null, to_date = null, to_time = null;
    /**
     * The date and time strings are null until picked, and the dialog's checks rely on that. These
     * ints keep the 24-hour hour and minute of each pick beside the 12-hour labels, for the
     * trip_data preferences.
     */
    int from_hour, from_minute, to_hour, to_minute;
    /**
     * Static, so the latest onCreateView rebinds them. RecyclerDialogAdapter writes the picked
     * city here and dismisses d.
     */
    static TextView txt_from, txt_from_code, txt_to, txt_to_code;
    static Dialog d;
    /**
     * trip and type default to "normal" and "1" unless the arguments give them. trip_type follows
     * the radio group and starts as One Way.
     */
    String trip = "normal", type = "1", trip_type = "One Way";
    /**
     * The cities of the current type shown in the open city dialog; filter searches this list.
     */
    ArrayList<CityDetails> myArreylist;
    RecyclerDialogAdapter recyclerDialogAdapter;
    /**
     * Scratch fields holding the current date and time, used as the pickers' starting values.
     */
    int mYear, mMonth, mDay, mHour, mMinute;
    CarsApi apiObject = new CarsApi();
    String baseUrl = apiObject.getBaseUrl();

    String msg, url;
    Boolean request_status;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        btn_find_car = view.findViewById(R.id.btn_find_car_airport);
        img_change = view.findViewById(R.id.img_change_airport);
        txt_from_code = view.findViewById(R.id.txt_from_short_airport);
        txt_from = view.findViewById(R.id.txt_from_airport);
        txt_to_code = view.findViewById(R.id.txt_to_short_airport);
        txt_to = view.findViewById(R.id.txt_to_airport);
        linear_from = (LinearLayout) view.findViewById(R.id.linear_from_airport);
        linear_to = (LinearLayout) view.findViewById(R.id.linear_to_airport);
        radio_trip = (RadioGroup) view.findViewById(R.id.radio_trip);
        linear_other_city = (LinearLayout) view.findViewById(R.id.linear_other_city);
        linear_sharing = (LinearLayout) view.findViewById(R.id.linear_sharing);
        edt_other_city = (EditText) view.findViewById(R.id.edt_other_city);
        edt_pickup_point = (EditText) view.findViewById(R.id.edt_pickup_point);
        edt_drop_point = (EditText) view.findViewById(R.id.edt_drop_point);
        edt_member = (EditText) view.findViewById(R.id.edt_member);
        arrayList_city = new ArrayList<>();

        // Callers pass {trip, type}, {offer, offer_id} or nothing.
        if (getArguments() != null) {
            // Each key is taken only when present, so a missing one keeps its default.
            if (getArguments().getString("trip") != null)
                trip = getArguments().getString("trip");
            if (getArguments().getString("type") != null)
                type = getArguments().getString("type");
        }
        // Queued before the listeners are set; the reply fills the default cities later,
        // asynchronously.
        get_city(type);

        radio_trip.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than round trip or sharing counts as One Way.
                if (checkedId == R.id.radio_round_trip)
                    trip_type = "Round Trip";
                else if (checkedId == R.id.radio_sharing)
                    trip_type = "Sharing";
                else
                    trip_type = "One Way";
                // Round trip shows the other-city field and sharing shows the pickup, drop and
                // member fields; One Way hides both.
                linear_other_city.setVisibility(trip_type.equals("Round Trip") ? View.VISIBLE : View.GONE);
                linear_sharing.setVisibility(trip_type.equals("Sharing") ? View.VISIBLE : View.GONE);
            }
        });

        img_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps names and codes between from and to through temporaries.
                String val_from_code = txt_from_code.getText().toString();
                String val_from = txt_from.getText().toString();
                txt_from_code.setText(txt_to_code.getText().toString());
                txt_from.setText(txt_to.getText().toString());
                txt_to_code.setText(val_from_code);
                txt_to.setText(val_from);
            }
        });

        btn_find_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks stop at the first failure: both cities set, then different cities. For
                // sharing only, the pickup and drop must be non-blank and the member count must
                // read as an integer of 1 or more, so "0" is refused and "3" passes.
                boolean sharing = trip_type.equals("Sharing");
                if (txt_from.getText().toString().isEmpty() || txt_to.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Please Select City", Toast.LENGTH_SHORT).show();
                } else if (txt_from.getText().toString().equals(txt_to.getText().toString())) {
                    Toast.makeText(getContext(), "Please Select different City", Toast.LENGTH_SHORT).show();
                } else if (sharing && edt_pickup_point.getText().toString().trim().isEmpty()) {
                    edt_pickup_point.setError("Please Enter Pickup Point");
                } else if (sharing && edt_drop_point.getText().toString().trim().isEmpty()) {
                    edt_drop_point.setError("Please Enter Drop Point");
                } else if (sharing && (edt_member.getText().toString().isEmpty()
                        || Integer.parseInt(edt_member.getText().toString()) < 1)) {
                    edt_member.setError("Please Enter Number Of Members");
                } else {
                    get_dialog();
                }
            }
        });

        linear_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list stays empty until get_city has answered successfully.
                if (arrayList_city.size() > 0) {
                    // Passes the type this screen loaded with, so the dialog lists only that type.
                    city_dialog(arrayList_city, "from", type);
                } else {
                    Toast.makeText(getContext(), "Data Not Found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        linear_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrayList_city.size() > 0) {
                    city_dialog(arrayList_city, "to", type);
                } else {
                    Toast.makeText(getContext(), "Data Not Found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * Fills arrayList_city and defaults from/to to the first two cities of city_type.
     */
    public void get_city(final String city_type) {

        // city_type is appended to the query as given; this is a POST with no body.
        url = baseUrl + "get_city.php?city_type=" + city_type;
        RequestQueue queue = CarsApi.requestQueue(getContext());
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply that arrives after the fragment has left stops here, before its views or
                // context are used.
                if (!isAdded()) {
                    return;
                }
                try {
                    // A false success shows the server message. A missing key or a non-boolean
                    // success goes to the catch and toasts the parse error's text.
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        JSONArray cities = response.getJSONArray("result");
                        ArrayList<CityDetails> typed = new ArrayList<>();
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
                            // Every city is kept in arrayList_city, whatever its type; typed holds
                            // only exact matches of city_type.
                            arrayList_city.add(cityDetails);
                            if (cityDetails.getCity_type().equals(city_type))
                                typed.add(cityDetails);
                        }

                        // With one match only from is filled, and with none both fields keep their
                        // text. For example, a reply of three cities of type "1" sets from to the
                        // first and to to the second.
                        if (typed.size() > 0) {
                            txt_from.setText(typed.get(0).getCity_name());
                            txt_from_code.setText(typed.get(0).getCity_code());
                        }
                        if (typed.size() > 1) {
                            txt_to.setText(typed.get(1).getCity_name());
                            txt_to_code.setText(typed.get(1).getCity_code());
                        }

                    } else {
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
                msg = error.getMessage();
                // The Volley error's own message is toasted.
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });

        queue.add(jsonObjectRequest);

    }

    /**
     * Builds a fresh date-and-time dialog on each call, shaped by trip_type. Only round trips show
     * the return date and time, and sharing relabels the final button to Continue. That button
     * validates the picks and moves on.
     */
    public void get_dialog() {
        final Dialog dialog_date_time = new Dialog(getContext());
        dialog_date_time.setTitle("Select Date and Time");
        dialog_date_time.setContentView(R.layout.date_time_dialoge_single);
        dialog_date_time.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the dialog's window attributes so only width and height change. They are applied
        // after show().
        layoutParams.copyFrom(dialog_date_time.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final LinearLayout linear_from_date = (LinearLayout) dialog_date_time.findViewById(R.id.linear_from_date);
        final LinearLayout linear_from_time = (LinearLayout) dialog_date_time.findViewById(R.id.linear_from_time);
        final LinearLayout linear_to_date = (LinearLayout) dialog_date_time.findViewById(R.id.linear_to_date);
        final LinearLayout linear_to_time = (LinearLayout) dialog_date_time.findViewById(R.id.linear_to_time);

        final Button btn_from_date = (Button) dialog_date_time.findViewById(R.id.btn_from_date);
        final Button btn_from_time = (Button) dialog_date_time.findViewById(R.id.btn_from_time);
        final Button btn_to_date = (Button) dialog_date_time.findViewById(R.id.btn_to_date);
        final Button btn_to_time = (Button) dialog_date_time.findViewById(R.id.btn_to_time);
        final Button btn_dialog_find_car = (Button) dialog_date_time.findViewById(R.id.btn_dialog_find_car);

        // Fixed when the dialog is built and used by the checks below.
        final boolean round = trip_type.equals("Round Trip");
        if (!round) {
            linear_to_date.setVisibility(View.GONE);
            linear_to_time.setVisibility(View.GONE);
        }
        if (trip_type.equals("Sharing"))
            btn_dialog_find_car.setText("Continue");
        // The picked values are fields, so a reopened dialog shows and keeps them.
        if (from_date != null) btn_from_date.setText(from_date);
        if (from_time != null) btn_from_time.setText(from_time);
        if (to_date != null) btn_to_date.setText(to_date);
        if (to_time != null) btn_to_time.setText(to_time);

        btn_dialog_find_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: from date, from time, then for round trips the return date,
                // the return time and a return date no earlier than the from date. count_date
                // gives 1 for the same day, so 2024-3-5 back to 2024-3-4 gives 0 and is refused.
                if (from_date == null) {
                    Toast.makeText(getContext(), "Select From Date First", Toast.LENGTH_SHORT).show();
                } else if (from_time == null) {
                    Toast.makeText(getContext(), "Select From Time First", Toast.LENGTH_SHORT).show();
                } else if (round && to_date == null) {
                    Toast.makeText(getContext(), "Select to Date First", Toast.LENGTH_SHORT).show();
                } else if (round && to_time == null) {
                    Toast.makeText(getContext(), "Select To Time First", Toast.LENGTH_SHORT).show();
                } else if (round && count_date(from_date, to_date) < 1) {
                    Toast.makeText(getContext(), "Please Select To Date After From Date", Toast.LENGTH_SHORT).show();
                } else if (trip_type.equals("Sharing")) {
                    // Sharing skips the preferences: everything goes to
                    // SharingConfirmationFragment as Bundle strings, with pickup and drop trimmed.
                    Bundle bundle = new Bundle();
                    bundle.putString("from_city", txt_from.getText().toString());
                    bundle.putString("from_city_point", edt_pickup_point.getText().toString().trim());
                    bundle.putString("to_city", txt_to.getText().toString());
                    bundle.putString("to_city_point", edt_drop_point.getText().toString().trim());
                    bundle.putString("from_date", from_date);
                    bundle.putString("from_time", from_time);
                    bundle.putString("member", edt_member.getText().toString());
                    SharingConfirmationFragment fragobj = new SharingConfirmationFragment();
                    fragobj.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.home_fram, fragobj, fragobj.getClass().getSimpleName());
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    // The dialog closes only on a path that moves on; a failed check leaves it
                    // open.
                    dialog_date_time.dismiss();
                } else {
                    SharedPreferences sharedpreferences = getContext().getSharedPreferences("trip_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    // Cleared first, so a one-way search keeps no to-date of an earlier round trip.
                    editor.clear();
                    // from_date comes from pick_date as "yyyy-M-d", so "2024-3-5" splits into
                    // "2024", "3" and "5", stored without leading zeros.
                    String[] from_parts = from_date.split("-");
                    editor.putString("trip", trip);
                    editor.putString("trip_type", trip_type);
                    editor.putString("from_city", txt_from.getText().toString());
                    editor.putString("to_city", txt_to.getText().toString());
                    editor.putString("from_date", from_date);
                    editor.putString("from_time", from_time);
                    editor.putString("from_mYear", from_parts[0]);
                    editor.putString("from_mMonth", from_parts[1]);
                    editor.putString("from_mDay", from_parts[2]);
                    editor.putInt("from_hour", from_hour);
                    editor.putInt("from_minute", from_minute);
                    // Return fields are written only for round trips. date_count counts both ends,
                    // so 2024-3-5 to 2024-3-7 gives 3.
                    if (round) {
                        String[] to_parts = to_date.split("-");
                        editor.putString("to_date", to_date);
                        editor.putString("to_time", to_time);
                        editor.putString("to_mYear", to_parts[0]);
                        editor.putString("to_mMonth", to_parts[1]);
                        editor.putString("to_mDay", to_parts[2]);
                        editor.putInt("to_hour", to_hour);
                        editor.putInt("to_minute", to_minute);
                        editor.putInt("date_count", count_date(from_date, to_date));
                        editor.putString("other_city", edt_other_city.getText().toString().trim());
                    }
                    // commit() writes synchronously, before the next screen is opened.
                    editor.commit();
                    CarSelectFragment fragobj = new CarSelectFragment();
                    // Offer arguments pass through only when offer is present; offer_id is copied
                    // alongside even if it is null.
                    if (getArguments() != null && getArguments().getString("offer") != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("offer", getArguments().getString("offer"));
                        bundle.putString("offer_id", getArguments().getString("offer_id"));
                        fragobj.setArguments(bundle);
                    }
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.home_fram, fragobj, fragobj.getClass().getSimpleName());
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    dialog_date_time.dismiss();
                }
            }
        });

        // Each picker is opened by both its row and its button, so a tap on either works.
        View.OnClickListener from_date_click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pick_date(btn_from_date, true);
            }
        };
        View.OnClickListener from_time_click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pick_time(btn_from_time, true);
            }
        };
        View.OnClickListener to_date_click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pick_date(btn_to_date, false);
            }
        };
        View.OnClickListener to_time_click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pick_time(btn_to_time, false);
            }
        };
        linear_from_date.setOnClickListener(from_date_click);
        btn_from_date.setOnClickListener(from_date_click);
        linear_from_time.setOnClickListener(from_time_click);
        btn_from_time.setOnClickListener(from_time_click);
        linear_to_date.setOnClickListener(to_date_click);
        btn_to_date.setOnClickListener(to_date_click);
        linear_to_time.setOnClickListener(to_time_click);
        btn_to_time.setOnClickListener(to_time_click);

        dialog_date_time.show();
        dialog_date_time.getWindow().setAttributes(layoutParams);
    }

    /**
     * Sets from_date or to_date as "yyyy-M-d", e.g. "2024-3-5", and shows it on btn.
     */
    void pick_date(final Button btn, final boolean from) {
        // The picker opens on today's date each time, not on an earlier pick.
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear counts from 0, hence the +1; the parts are not zero-padded.
                String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                btn.setText(date);
                if (from)
                    from_date = date;
                else
                    to_date = date;
            }
        }, mYear, mMonth, mDay);
        // A minimum just before now keeps today selectable and blocks earlier days.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    /**
     * Keeps the 24-hour hour and minute and a 12-hour label: 14:30 gives "2:30 pm", 0:15 gives
     * "12:15 am", 9:05 gives "9:5 am".
     */
    void pick_time(final Button btn, final boolean from) {
        Calendar c = Calendar.getInstance();
        // Opens on the current time each call, in 12-hour mode (the false flag).
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String time;
                // Noon takes the hourOfDay == 12 branch and reads "12:0 pm".
                if (hourOfDay > 12) {
                    time = hourOfDay - 12 + ":" + minute + " " + "pm";
                } else if (hourOfDay == 0) {
                    time = hourOfDay + 12 + ":" + minute + " " + "am";
                } else if (hourOfDay == 12) {
                    time = hourOfDay + ":" + minute + " " + "pm";
                } else {
                    time = hourOfDay + ":" + minute + " " + "am";
                }
                btn.setText(time);
                if (from) {
                    from_time = time;
                    from_hour = hourOfDay;
                    from_minute = minute;
                } else {
                    to_time = time;
                    to_hour = hourOfDay;
                    to_minute = minute;
                }
            }
        }, mHour, mMinute, false);
        timePickerDialog.show();
    }

    /**
     * Days from from_date to to_date, both counted ("yyyy-M-d" or "yyyy-MM-dd"): the same day
     * gives 1. An unreadable date gives 0.
     */
    static int count_date(String from_date, String to_date) {
        // Lenient numeric parsing lets this pattern read unpadded dates such as "2024-3-5".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // UTC has no daylight-saving shifts, so day boundaries are exactly 24 hours apart and the
        // division below is exact.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long diff = format.parse(to_date).getTime() - format.parse(from_date).getTime();
            // For example, 2024-3-5 to 2024-3-7 is 2 days of milliseconds, giving 2 + 1 = 3. A to
            // date one day earlier gives -1 + 1 = 0.
            return (int) (diff / (24 * 60 * 60 * 1000L)) + 1;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Opens the searchable city list for the from or to field. Only cities whose city_type equals
     * type are listed, and the search box hint names the field. The dialog is kept in the static
     * d, replacing any earlier reference.
     */
    public void city_dialog(ArrayList<CityDetails> cityList, String from_to, String type) {
        d = new Dialog(getContext());
        d.setContentView(R.layout.city_dialog_single);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(d.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Reset for each dialog, so a search only ever covers the cities of this opening.
        myArreylist = new ArrayList<>();

        EditText editText = (EditText) d.findViewById(R.id.dialog_search);
        if (from_to.equals("from"))
            editText.setHint("From");
        else
            editText.setHint("To");
        RecyclerView recyclerView = (RecyclerView) d.findViewById(R.id.dialog_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filters after each edit, using the full current text.
                filter(editable.toString());
            }
        });
        for (int i = 0; i < cityList.size(); i++) {
            if (cityList.get(i).getCity_type().equals(type)) {
                myArreylist.add(cityList.get(i));
            }
        }

        recyclerDialogAdapter = new RecyclerDialogAdapter(getContext(), myArreylist, from_to, "Home");
        recyclerView.setAdapter(recyclerDialogAdapter);

        Button btn_close = (Button) d.findViewById(R.id.btn_close);
        // Removes the button's background drawable.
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
     * Case-insensitive substring match on city_name against myArreylist, so clearing the box lists
     * every city again. For example, "pur" matches any name containing PUR in any case.
     */
    private void filter(String text) {
        ArrayList<CityDetails> filteredList = new ArrayList<>();

        for (CityDetails item : myArreylist) {
            if (item.getCity_name().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }

        // The adapter gets a new list, while myArreylist stays whole for the next keystroke.
        recyclerDialogAdapter.filterList(filteredList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the title image, the wings and navigation views and a white toolbar. onPause hides
        // wings and navigation and restores the gradient, leaving the title as it is.
        HomeActivity.title_main.setVisibility(View.GONE);
        HomeActivity.title_image.setVisibility(View.VISIBLE);
        HomeActivity.prime_wings.setVisibility(View.VISIBLE);
        HomeActivity.navigation.setVisibility(View.VISIBLE);
        HomeActivity.toolbar.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onPause() {
        super.onPause();
        HomeActivity.prime_wings.setVisibility(View.GONE);
        HomeActivity.navigation.setVisibility(View.GONE);
        HomeActivity.toolbar.setBackgroundResource(R.drawable.gradient_effect);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A focused root view is needed for the key listener below to see the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (HomeActivity.drawer.isDrawerOpen(GravityCompat.START)) {
                        HomeActivity.drawer.closeDrawer(GravityCompat.START);
                    } else {
                        // Back with the drawer shut launches HomeActivity afresh instead of
                        // popping the back stack.
                        startActivity(new Intent(getContext(), HomeActivity.class));
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
