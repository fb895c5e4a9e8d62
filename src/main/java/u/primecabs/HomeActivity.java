/*
 * Hosts the main screen of the cab app: a drawer, a bottom navigation bar and one fragment
 * container, `home_fram`, whose content is swapped on each menu choice. onCreate reads the stored
 * login (`user_login` preferences) to choose the driver or rider home fragment and to show or hide
 * drawer items. Server calls made through Volley fill the notification badge, the social, store
 * and update links, and an optional promo dialog; results land in instance fields that later click
 * handlers read. The activity also receives payment callbacks and passes a successful payment id
 * on to the fragment tagged `CarViewFragment`.
 */
package u.primecabs;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.razorpay.PaymentResultListener;
import com.squareup.picasso.Picasso;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, PaymentResultListener {

    /**
     * Static, like the other view fields below, so these views can be reached through the class
     * without an instance; they are assigned in onCreate and hold whatever the most recently
     * created instance found.
     */
    static FloatingActionButton prime_wings;
    /**
     * Login preferences opened in onCreate; "customer_id", "role_id", "username" and the name and
     * profile keys are read from it, and role "1" selects the driver layout.
     */
    SharedPreferences loginData;
    /**
     * Scratch fields shared by every request callback: `url` is rebuilt before each request, `msg`
     * keeps the last server or error message, and `web` holds the normalised promo link read by
     * the promo dialog's button.
     */
    String user_id, msg, url, web;
    NavigationView navigationView;
    static DrawerLayout drawer;
    static ImageView profile_img;
    static ImageView title_image;
    static TextView firstname, mobile, title_main;
    Boolean request_status;
    /**
     * Set only in onCreateOptionsMenu, so count() must not run before the options menu has been
     * created.
     */
    static Menu menu;
    static Toolbar toolbar;
    static RelativeLayout coordinatorLayout;
    static BottomNavigationView navigation;
    /**
     * `back_color` is applied to the coordinator background in onCreate. `bottom_view` is the
     * index of the bottom navigation item marked checked; it defaults to 0, the first item.
     */
    static int back_color = R.color.white, bottom_view;
    public static String FACEBOOK_URL = "https://www.facebook.com/samplepage";
    public static String FACEBOOK_PAGE_ID = "samplepage";
    /**
     * Registered by broadcastIntent for connectivity-change broadcasts and unregistered in onPause
     * when it is non-null.
     */
    private BroadcastReceiver MyReceiver = null;
    static LinearLayout linearLayout;
    /**
     * Created and used only inside get_refer; its listener reads the install referrer through this
     * field.
     */
    InstallReferrerClient mReferrerClient;


    /**
     * All empty until contact_us_data succeeds, and while empty the social and invite handlers
     * show a "not available" toast instead of opening a link.
     */
    String facebook_link = "", youtube_link = "", instagram_link = "", twitter_link = "", play_store_url = "";
    CarsApi apiObject = new CarsApi();
    /**
     * Computed once, when the instance is initialised, from a fresh CarsApi; every endpoint below
     * is this base plus a script name.
     */
    String baseUrl = apiObject.getBaseUrl();


    /**
     * Shows a full-width, title-less dialog with three airport trip choices. Each button opens
     * AirPortFragment with "type" "2" and a "trip" of "from", "to" or "both", pushes it on the
     * back stack, then dismisses the dialog.
     */
    private void ariport_view() {

        final Dialog d = new Dialog(HomeActivity.this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.round_trip_dialoge);
        // The layout params are copied from the dialog's own window so only width and height
        // change; they are applied after show() at the end of this method.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Button from_airport = (Button) d.findViewById(R.id.from_airport);
        Button to_airport = (Button) d.findViewById(R.id.to_airport);
        Button both_airport = (Button) d.findViewById(R.id.both_airport);
        TextView dialog_title = (TextView) d.findViewById(R.id.dialog_title);

        from_airport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("trip", "from");
                bundle.putString("type", "2");
                // The fragment's simple class name is used as its tag, the same convention as the
                // other transactions here.
                Fragment fragment = new AirPortFragment();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                transaction.addToBackStack(null);
                transaction.commit();
                d.dismiss();
            }
        });
        to_airport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("trip", "to");
                bundle.putString("type", "2");
                Fragment fragment = new AirPortFragment();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                transaction.addToBackStack(null);
                transaction.commit();
                d.dismiss();
            }
        });

        both_airport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("trip", "both");
                bundle.putString("type", "2");
                Fragment fragment = new AirPortFragment();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                transaction.addToBackStack(null);
                transaction.commit();
                d.dismiss();

            }
        });
        d.show();
        // Width MATCH_PARENT and height WRAP_CONTENT are applied to the now-shown window, so the
        // dialog spans the screen width and is only as tall as its content.
        d.getWindow().setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Screen size is read before setContentView, because a theme only affects views inflated
        // after setTheme.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // For example, a 1280-pixel-tall screen gets AppTheme_NoActionBar, while 1920 pixels or
        // more gets AppTheme_NoActionBar2.
        if (height < 1920) {
            setTheme(R.style.AppTheme_NoActionBar);
        } else {
            setTheme(R.style.AppTheme_NoActionBar2);
        }

        setContentView(R.layout.activity_home);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        linearLayout = findViewById(R.id.linear_home_progress);


        loginData = getSharedPreferences("user_login", MODE_PRIVATE);
        // An empty customer id (the default) is still sent as "user_id" by notification_count.
        user_id = loginData.getString("customer_id", "");
        getSharedPreferences("flesh_message", MODE_PRIVATE);
        // The promo message is fetched only when the launching intent carries "from_welcome" equal
        // to "yes"; a missing extra or any other value skips it.
        if (getIntent() != null && getIntent().getStringExtra("from_welcome") != null) {
            if (getIntent().getStringExtra("from_welcome").equals("yes")) {
                get_flesh_message();
            }
        }

        title_image = findViewById(R.id.title_image);
        title_main = findViewById(R.id.title_main);

        coordinatorLayout = findViewById(R.id.coordinator);
        prime_wings = findViewById(R.id.prime_wings);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, back_color));

        // Registration also happens in onResume, and onPause unregisters the receiver.
        broadcastIntent();


        // Role "1" starts DriverHomeFragment with no arguments. Any other role, including a
        // missing one, starts HomeFragment with trip "normal" and type "1", matching the bottom
        // bar's home item.
        if (loginData.getString("role_id", "").equals("1")) {
            Fragment fragment = new DriverHomeFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
            transaction.addToBackStack(null);
            transaction.commit();
        } else {

            Bundle bundle = new Bundle();
            bundle.putString("trip", "normal");
            bundle.putString("type", "1");
            Fragment fragment = new HomeFragment();
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
            transaction.addToBackStack(null);
            transaction.commit();
        }
        // The toggle ties the toolbar's hamburger icon to the drawer; syncState sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Marks the item at the static index `bottom_view` as checked. The index must be inside
        // the bottom menu's item range or getItem fails.
        navigation.getMenu().getItem(bottom_view).setChecked(true);


        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerView = navigationView.getHeaderView(0);

        profile_img = headerView.findViewById(R.id.profile_imageView);
        mobile = headerView.findViewById(R.id.mobile);
        firstname = headerView.findViewById(R.id.firstname);

        // A missing "username" defaults to "Skip", which marks a guest; guests see "Guest" in the
        // header and an empty mobile line.
        if (!(loginData.getString("username", "Skip").equals("Skip"))) {


            // Glide loads the stored profile URL into the header image; with no URL stored, a
            // default person icon is shown.
            if (!(loginData.getString("customer_profile", "").equals(""))) {
                Glide.with(this).load(loginData.getString("customer_profile", "")).into(profile_img);
            } else {
                profile_img.setImageResource(R.drawable.ic_perm_identity_black_24dp);
            }

            mobile.setText(loginData.getString("username", ""));
            firstname.setText(loginData.getString("first_name", "") + " " + loginData.getString("last_name", ""));

        } else {
            mobile.setText("");
            firstname.setText("Guest");
        }

        Menu nav_Menu = navigationView.getMenu();
        // The "policy" drawer item is hidden for every role, so its browser branch in
        // onNavigationItemSelected runs only if something else makes it visible.
        nav_Menu.findItem(R.id.policy).setVisible(false);

        // Drivers (role "1") lose the rider-only and info items; everyone else keeps them, sees a
        // version label, and loses the driver-only points and rides items.
        if (loginData.getString("role_id", "").equals("1")) {

            MenuItem feedback = nav_Menu.findItem(R.id.feedback);
            feedback.setVisible(false);



            MenuItem contact_us = nav_Menu.findItem(R.id.contact_us);
            contact_us.setVisible(false);

            MenuItem about_us = nav_Menu.findItem(R.id.about_us);
            about_us.setVisible(false);

            MenuItem copyright = nav_Menu.findItem(R.id.copyright);
            copyright.setVisible(false);

            MenuItem policy = nav_Menu.findItem(R.id.Policies);
            policy.setVisible(false);

            MenuItem desp_version = nav_Menu.findItem(R.id.desplay_version);
            desp_version.setVisible(false);


            MenuItem social_media = nav_Menu.findItem(R.id.social_media);
            social_media.setVisible(false);



            MenuItem invite = nav_Menu.findItem(R.id.Invite);
            invite.setVisible(false);

            MenuItem reffer_wallet = nav_Menu.findItem(R.id.reffer_wallet);
            reffer_wallet.setVisible(false);

            MenuItem your_trip = nav_Menu.findItem(R.id.your_trip);
            your_trip.setVisible(false);

            MenuItem promo_offer = nav_Menu.findItem(R.id.promo_offer);
            promo_offer.setVisible(false);


        } else {

            MenuItem desp_version = nav_Menu.findItem(R.id.desplay_version);
            // The version label is fixed text here; tapping it does nothing, since its branch in
            // onNavigationItemSelected is empty.
            desp_version.setTitle("Version : 2.5");
            desp_version.setVisible(true);


            MenuItem my_poins = nav_Menu.findItem(R.id.my_poins);
            my_poins.setVisible(false);

            MenuItem my_rides = nav_Menu.findItem(R.id.my_rides);
            my_rides.setVisible(false);

            // For guests, the logout item is relabelled "Login". Its handler still clears
            // preferences and opens LoginActivity, which serves as a sign-in path. Change password
            // is hidden because there is no account.
            if (loginData.getString("username", "Skip").equals("Skip")) {
                MenuItem logout = nav_Menu.findItem(R.id.logout);
                logout.setTitle("Login");

                MenuItem change_password = nav_Menu.findItem(R.id.change_password);
                change_password.setVisible(false);
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar menu, keeps it in the static `menu` for count(), and fetches the
        // badge number only when the connectivity check passes.
        getMenuInflater().inflate(R.menu.main, menu);
        this.menu = menu;
        boolean connected = InternetCheckingFragment.internet_checking(HomeActivity.this, "");
        if (connected) {
            notification_count(menu);
        }
        // Returning true makes the menu display.
        return true;
    }

    /**
     * Static entry for updating the notification badge from elsewhere. Converter renders `value`
     * onto the bell icon; this fails if `menu` has not yet been set by onCreateOptionsMenu.
     */
    public static void count(Context context, int value) {


        menu.findItem(R.id.notification).setIcon(Converter.convertLayoutToImage(context, value, R.drawable.ic_notifications_active_black_24dp));
    }

    /**
     * Asks the server for the unread notification count for this user and device token, then
     * redraws the bell icon with that number.
     */
    public void notification_count(final Menu menu) {

        // The device token is stored under "regId" in the "ubm_firebase" preferences; an empty
        // string is sent when none is stored.
        SharedPreferences preferences = getSharedPreferences("ubm_firebase", MODE_PRIVATE);
        String regId = preferences.getString("regId", "");

        // The parameters travel in the query string even though the request is a POST with a null
        // body.
        url = baseUrl + "get_notifications_count.php?user_id=" + user_id + "&deviceToken=" + regId;

        RequestQueue requestQueue = CarsApi.requestQueue(this);
        Log.e("app url", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        // "count" arrives as a string and is parsed to an int; for example "3" is
                        // rendered onto the icon as 3.
                        String count = response.getString("count");
                        int x = Integer.parseInt(count);
                        menu.findItem(R.id.notification).setIcon(Converter.convertLayoutToImage(HomeActivity.this, x, R.drawable.ic_notifications_active_black_24dp));
                    } else {
                        msg = response.getString("message");
                    }

                } catch (JSONException e) {
                    msg = e.getMessage();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only network or HTTP failures reach the user, as a short toast with Volley's
                // error message.
                msg = error.getMessage();
                Toast.makeText(HomeActivity.this, msg, Toast.LENGTH_SHORT).show();

            }
        });

        requestQueue.add(jsonObjectRequest);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            case R.id.notification:
                boolean connected = InternetCheckingFragment.internet_checking(HomeActivity.this, "");
                if (connected) {
                    Fragment fragment = new NotificationsFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                    transaction.addToBackStack(null);
                    transaction.commit();
                }

                break;

            case R.id.star_point:
                PointFragment pointFragment = new PointFragment();
                call_frag(pointFragment);

                break;
        }
        // The superclass result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onResume() {
        super.onResume();
        broadcastIntent();
        contact_us_data();

        getSharedPreferences("user_login", MODE_PRIVATE);


    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home follows the same role split as onCreate, except that the rider HomeFragment here
        // gets no "trip"/"type" arguments.
        if (id == R.id.home) {

            boolean connected = InternetCheckingFragment.internet_checking(HomeActivity.this, "");
            if (connected) {
                if (loginData.getString("role_id", "").equals("1")) {

                    // `drawer` is looked up again before use; it points at the same drawer_layout
                    // view found in onCreate.
                    drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

                    Fragment fragment = new DriverHomeFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                    transaction.addToBackStack(null);
                    transaction.commit();
                    drawer.closeDrawer(GravityCompat.START);


                } else {

                    drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

                    Fragment fragment = new HomeFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                    transaction.addToBackStack(null);
                    transaction.commit();


                    drawer.closeDrawer(GravityCompat.START);
                }
            }

        } else if (id == R.id.profile) {
            ProfileFragment profileFragment = new ProfileFragment();
            call_frag(profileFragment);

        } else if (id == R.id.feedback) {
            boolean connected = InternetCheckingFragment.internet_checking(HomeActivity.this, "");
            if (connected) {
                Fragment fragment = new RatingAndReviewFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                transaction.addToBackStack(null);
                transaction.commit();
                drawer.closeDrawer(GravityCompat.START);
            }
        } else if (id == R.id.contact_us) {

            boolean connected = InternetCheckingFragment.internet_checking(HomeActivity.this, "");
            if (connected) {
                drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                Fragment fragment = new HelpFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                transaction.addToBackStack(null);
                transaction.commit();
                drawer.closeDrawer(GravityCompat.START);
            }

        } else if (id == R.id.about_us) {

            boolean connected = InternetCheckingFragment.internet_checking(HomeActivity.this, "");
            if (connected) {
                drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                Fragment fragment = new AboutUsFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                transaction.addToBackStack(null);
                transaction.commit();
                drawer.closeDrawer(GravityCompat.START);
            }

        } else if (id == R.id.copyright) {

            boolean connected = InternetCheckingFragment.internet_checking(HomeActivity.this, "");
            if (connected) {
                drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                Fragment fragment = new CopyRightsFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                transaction.addToBackStack(null);
                transaction.commit();
                drawer.closeDrawer(GravityCompat.START);
            }

        } else if (id == R.id.Policies) {


            boolean connected = InternetCheckingFragment.internet_checking(HomeActivity.this, "");
            if (connected) {
                drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                Fragment fragment = new PolicyFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                transaction.addToBackStack(null);
                transaction.commit();
                drawer.closeDrawer(GravityCompat.START);
            }
        } else if (id == R.id.desplay_version) {

        } else if (id == R.id.policy) {

            boolean connected = InternetCheckingFragment.internet_checking(HomeActivity.this, "");
            if (connected) {
                // Opens the policy page in an external browser, not as a fragment.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy.example/privacy_policy.html"));
                startActivity(browserIntent);
                drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        } else if (id == R.id.social_media) {


            ImageView facebook = (ImageView) item.getActionView().findViewById(R.id.social_facebook_link);

            ImageView Instagram = (ImageView) item.getActionView().findViewById(R.id.social_instagram_link);

            ImageView youtube = (ImageView) item.getActionView().findViewById(R.id.social_youtube_link);

            ImageView twitter = (ImageView) item.getActionView().findViewById(R.id.social_twitter_link);


            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean connected = InternetCheckingFragment.internet_checking(HomeActivity.this, "");
                    if (connected) {
                        if (!facebook_link.equals("")) {
                            Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                            // The URI comes from getFacebookPageURL, which picks an app deep link
                            // or the plain web link depending on whether the app is installed.
                            String facebookUrl = getFacebookPageURL(HomeActivity.this);
                            facebookIntent.setData(Uri.parse(facebookUrl));
                            // NEW_TASK lets the target app open in its own task.
                            facebookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(facebookIntent);

                            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                            drawer.closeDrawer(GravityCompat.START);
                        } else {
                            Toast.makeText(getApplicationContext(), "Facebook Link Not Available Now.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            Instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean connected = InternetCheckingFragment.internet_checking(HomeActivity.this, "");
                    if (connected) {
                        if (!instagram_link.equals("")) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(instagram_link));
                            startActivity(browserIntent);
                            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                            drawer.closeDrawer(GravityCompat.START);
                        } else {
                            Toast.makeText(getApplicationContext(), "Instagram Link Not Available Now.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            youtube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean connected = InternetCheckingFragment.internet_checking(HomeActivity.this, "");
                    if (connected) {
                        if (!youtube_link.equals("")) {

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(youtube_link));
                            startActivity(browserIntent);
                            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                            drawer.closeDrawer(GravityCompat.START);
                        } else {
                            Toast.makeText(getApplicationContext(), "Youtube Link Not Available Now.", Toast.LENGTH_LONG).show();
                        }
                    }

                }
            });

            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean connected = InternetCheckingFragment.internet_checking(HomeActivity.this, "");
                    if (connected) {
                        if (!twitter_link.equals("")) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitter_link));
                            startActivity(browserIntent);
                            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                            drawer.closeDrawer(GravityCompat.START);
                        } else {
                            Toast.makeText(getApplicationContext(), "Twitter Link Not Available Now.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });


        } else if (id == R.id.Invite) {


            boolean connected = InternetCheckingFragment.internet_checking(HomeActivity.this, "");
            if (connected) {

                SharedPreferences loginData = getSharedPreferences("user_login", MODE_PRIVATE);
                String message = loginData.getString("referral_code", "");
                // An empty store link means contact_us_data has not succeeded yet, so a toast asks
                // the user to retry.
                if (!play_store_url.equals("")) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    String shareText = (message != null && !message.isEmpty())
                            ? play_store_url + "\n\nUse My Reffer Code\n" + "To Get More Benefits :-" + message
                            : play_store_url;

                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(Intent.createChooser(sendIntent, "Share via"));

                } else {
                    Toast.makeText(getApplicationContext(), "Invite Link Not Available Now.Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.reffer_wallet) {
            WalletHistoryFragment walletHistoryFragment = new WalletHistoryFragment();
            call_frag(walletHistoryFragment);
        } else if (id == R.id.your_trip) {
            MyTripFragment myTripFragment = new MyTripFragment();
            call_frag(myTripFragment);
        } else if (id == R.id.promo_offer) {
            PromoCodeFragment promoCodeFragment = new PromoCodeFragment();
            call_frag(promoCodeFragment);
        } else if (id == R.id.change_password) {
            ChangePassFragment changePassFragment = new ChangePassFragment();
            call_frag(changePassFragment);
        } else if (id == R.id.logout) {

            // The sign-in options are rebuilt with DEFAULT_SIGN_IN and email only to get a client
            // to sign out with.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getApplicationContext(), gso);
            mGoogleSignInClient.signOut();
            SharedPreferences loginData = getSharedPreferences("user_login", MODE_PRIVATE);
            SharedPreferences.Editor editor = loginData.edit();
            editor.clear();
            editor.commit();
            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
            intent.putExtra("from", "login_home");
            startActivity(intent);
            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);

        } else if (id == R.id.my_poins) {

            PointFragment pointFragment = new PointFragment();
            call_frag(pointFragment);

        } else if (id == R.id.my_rides) {

            MyRidesFragment myRidesFragment = new MyRidesFragment();
            call_frag(myRidesFragment);
        }

        // Returning false tells the navigation view not to show the tapped item as the selected
        // one.
        return false;
    }

    /**
     * Gate for screens that need an account. A guest ("username" missing or "Skip") has the login
     * preferences cleared, is sent to LoginActivity and this activity finishes. A signed-in user
     * gets the fragment swapped in when online, and the drawer closes.
     */
    public void call_frag(Fragment fragment) {
        SharedPreferences loginData = getSharedPreferences("user_login", MODE_PRIVATE);
        String user_mobile = loginData.getString("username", "Skip");
        if (user_mobile.equals("Skip")) {

            SharedPreferences.Editor editor = loginData.edit();
            editor.clear();
            editor.apply();
            editor.commit();

            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("from", "login_home");
            startActivity(intent);
            finish();

        } else {

            boolean connected = InternetCheckingFragment.internet_checking(HomeActivity.this, "");
            if (connected) {

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // addToBackStack and replace belong to the same transaction, so their order here
                // does not change the result.
                transaction.addToBackStack(null);
                transaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                transaction.commit();
                drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }


        }
    }

    /**
     * Bottom bar handler. Home and courier swap fragments directly, the airport item opens the
     * trip-type dialog, and the offers and help items go through call_frag so guests are sent to
     * login. Returning true marks the tapped item as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:

                    Bundle bundle = new Bundle();
                    bundle.putString("trip", "normal");
                    bundle.putString("type", "1");
                    Fragment fragment = new HomeFragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                    transaction.addToBackStack(null);
                    transaction.commit();
                    return true;

                case R.id.navigation_Air_Port:

                    ariport_view();
                    return true;
                case R.id.navigation_primecab:
                    PrimeOffersFragment primeOffersFragment = new PrimeOffersFragment();
                    call_frag(primeOffersFragment);
                    return true;

                case R.id.navigation_courier:
                    // `fragment` and `transaction` were declared in the home case; a switch body
                    // is one scope in Java, so they are visible here but must be assigned again
                    // before use, as they are.
                    fragment = new CourierFragment();
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                    transaction.addToBackStack(null);
                    transaction.commit();
                    return true;

                case R.id.navigation_my_booking:
                    HelpFragment helpFragment = new HelpFragment();
                    call_frag(helpFragment);
                    return true;
            }
            // Unknown item ids return false, so the selection highlight does not move.
            return false;
        }
    };

    /**
     * Registers `MyReceiver` for the legacy connectivity-change action; it is called from both
     * onCreate and onResume.
     */
    public void broadcastIntent() {
        registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (MyReceiver != null)
            unregisterReceiver(MyReceiver);
    }

    /**
     * Builds the link for the Facebook icon from `facebook_link`. The local FACEBOOK_URL hides the
     * static field of the same name.
     */
    public String getFacebookPageURL(Context context) {
        String FACEBOOK_URL = facebook_link;
        PackageManager packageManager = context.getPackageManager();
        try {
            // Reading the package info fails with NameNotFoundException when the app is absent,
            // which sends control to the plain web link below.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                return "fb://page/" + FACEBOOK_URL;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }


    /**
     * Fetches promo messages and shows the last entry of the "result" array in a dialog that
     * cannot be cancelled, with a title, an image loaded by Picasso and an optional website
     * button. An empty array makes getJSONObject(-1) throw, which is caught and kept in `msg`, so
     * no dialog appears.
     */
    public void get_flesh_message() {

        url = baseUrl + "get_flesh_message.php";
        RequestQueue requestQueue = CarsApi.requestQueue(this);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        JSONArray jsonArray = response.getJSONArray("result");

                        final JSONObject object = jsonArray.getJSONObject(jsonArray.length() - 1);
                        web = object.getString("website_url");
                        if (!(web.startsWith("www.")) && !(web.startsWith("http://")) && !(web.startsWith("https://"))) {
                            web = "www." + web;
                        }
                        if (!web.startsWith("http://") && !web.startsWith("https://")) {
                            web = "http://" + web;
                        }


                        final Dialog d = new Dialog(HomeActivity.this);
                        d.setContentView(R.layout.flesh_message_dialog);
                        // Touching outside the dialog and pressing back are both disabled, so the
                        // close image is the only way to dismiss it.
                        d.setCanceledOnTouchOutside(false);
                        d.setCancelable(false);
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(d.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                        ImageView btn_ads_cancel = d.findViewById(R.id.btn_ads_cancel);
                        ImageView imageView_ad = d.findViewById(R.id.image_ad);
                        TextView visit_website = d.findViewById(R.id.visit_website);

                        TextView title = d.findViewById(R.id.message_title);
                        title.setText(object.getString("title"));
                        if (object.getString("website_url").equals("")) {
                            visit_website.setVisibility(View.GONE);
                        }
                        visit_website.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the field `web` at click time, so it opens whatever link
                                // was normalised most recently.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(web));
                                startActivity(browserIntent);
                            }
                        });
                        Picasso picasso = Picasso.get();
                        picasso.load(object.getString("image")).into(imageView_ad);

                        btn_ads_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                d.dismiss();
                            }
                        });

                        d.show();
                        // Full width and wrapped height are applied after show(), as in the
                        // airport dialog.
                        d.getWindow().setAttributes(lp);


                    } else {
                        msg = response.getString("message");
                    }

                } catch (JSONException e) {
                    msg = e.getMessage();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are stored silently; the user sees no dialog and no toast.
                msg = error.getMessage();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Hides the soft keyboard for the given activity using the token of its decor view's root
     * window; the flag 0 requests no special hide behaviour.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(
                activity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }


    /**
     * Payment success callback, where `s` is the payment id. It is written into the fragment
     * tagged "CarViewFragment" together with the method "Razorpay", the progress layout is shown,
     * and that fragment's addTrip is called.
     */
    @Override
    public void onPaymentSuccess(String s) {

        try {
            // The lookup relies on the simple-class-name tag used by the transactions here. If no
            // such fragment exists, the result is null, and the exception from using it is caught
            // below and its message toasted.
            CarViewFragment carViewFragment = (CarViewFragment) getSupportFragmentManager().findFragmentByTag("CarViewFragment");
            carViewFragment.transaction_no = s;
            carViewFragment.payment_method = "Razorpay";
            linearLayout.setVisibility(View.VISIBLE);
            carViewFragment.addTrip();

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * `i` is the error code and `s` the description; only the description is shown to the user.
     */
    @Override
    public void onPaymentError(int i, String s) {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
    }

    /**
     * Loads the store, social and update links from the server into the link fields and compares
     * the server's "app_code" with the built-in code to decide whether to show a blocking update
     * dialog.
     */
    public void contact_us_data() {
        url = baseUrl + "get_contact_us.php";
        RequestQueue requestQueue = CarsApi.requestQueue(this);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {

                        JSONObject jsonObject = response.getJSONObject("result");

                        play_store_url = jsonObject.getString("play_store_url");
                        youtube_link = jsonObject.getString("utube_url");
                        instagram_link = jsonObject.getString("instagram_url");
                        // The Twitter icon's link is read from the "gplus_url" key.
                        twitter_link = jsonObject.getString("gplus_url");
                        facebook_link = jsonObject.getString("facebook_url");

                        String server_version = jsonObject.getString("app_code");
                        String app_link = jsonObject.getString("app_link");

                        // For example, a server code "16" parses to 16; because 15 < 16 the update
                        // dialog appears. A code of "15" or lower shows nothing.
                        int asset_version = 15;
                        int s_version = Integer.parseInt(server_version);

                        if (asset_version < s_version) {
                            final Dialog dialog = new Dialog(HomeActivity.this);
                            dialog.setContentView(R.layout.alert_dialog_single);
                            // Back does not close this dialog, and the yes button is hidden, so
                            // "Update" is the only control. Tapping it opens `app_link` but leaves
                            // the dialog showing when the user returns.
                            dialog.setCancelable(false);
                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                            lp.copyFrom(dialog.getWindow().getAttributes());
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                            TextView title = (TextView) dialog.findViewById(R.id.dialog_txt_title);
                            Button btnY = (Button) dialog.findViewById(R.id.dialog_btn_yes);
                            Button btnN = (Button) dialog.findViewById(R.id.dialog_btn_no);
                            btnY.setVisibility(View.GONE);

                            title.setText("New Version Available");

                            TextView message = (TextView) dialog.findViewById(R.id.dialog_txt_message);
                            message.setVisibility(View.VISIBLE);
                            message.setText("Please Update Your App...");
                            title.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            btnN.setText("Update");

                            btnN.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(app_link));
                                    startActivity(browserIntent);

                                }
                            });

                            dialog.show();
                            dialog.getWindow().setAttributes(lp);
                        }

                    } else {
                        msg = response.getString("message");
                    }

                } catch (JSONException e) {
                    msg = e.getMessage();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                msg = error.getMessage();

            }
        });

        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Posts the username, password and device token to the login script as a form body, with the
     * username and password URI-encoded. Success only hides the progress layout. Failure toasts
     * the server message, clears the login preferences and replaces this activity with
     * LoginActivity.
     */
    public void login(String username, String user_password) {

        SharedPreferences preferences = getSharedPreferences("ubm_firebase", MODE_PRIVATE);
        String regId = preferences.getString("regId", "");

        url = baseUrl + "login.php";
        final String body = "username=" + Uri.encode(username) + "&password=" + Uri.encode(user_password) + "&deviceToken=" + regId;
        RequestQueue requestQueue = CarsApi.requestQueue(HomeActivity.this);
        JsonObjectRequest jsonObjectRequest = new CarsApi.FormRequest(url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    msg = response.getString("message");
                    request_status = response.getBoolean("success");

                    if (request_status) {

                        // Every path hides the progress layout, so it must already have been set
                        // in onCreate before this is called.
                        linearLayout.setVisibility(View.GONE);

                    } else {
                        linearLayout.setVisibility(View.GONE);
                        msg = response.getString("message");
                        Toast.makeText(HomeActivity.this, msg, Toast.LENGTH_LONG).show();
                        SharedPreferences loginData = getSharedPreferences("user_login", MODE_PRIVATE);
                        SharedPreferences.Editor editor = loginData.edit();
                        editor.clear();
                        editor.apply();
                        editor.commit();

                        Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } catch (JSONException e) {
                    linearLayout.setVisibility(View.GONE);
                    msg = e.getMessage();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                linearLayout.setVisibility(View.GONE);
                msg = error.getMessage();

            }
        });
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Connects to the Play install referrer service and, on OK, splits the referrer string into a
     * map of URL-decoded keys and values; the connection is ended only after a successful read.
     */
    private void get_refer() {

        mReferrerClient = InstallReferrerClient.newBuilder(this).build();
        mReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(final int responseCode) {
                switch (responseCode) {
                    case InstallReferrerResponse.OK:
                        // Connection established
                        try {
                            ReferrerDetails response = mReferrerClient.getInstallReferrer();

                            // The click and install-begin timestamps are in seconds.
                            final long clickTime = response.getReferrerClickTimestampSeconds();
                            final long installTime = response.getInstallBeginTimestampSeconds();
                            final boolean instantExperienceLaunched = response.getGooglePlayInstantParam();

                            final String referrerUrl = response.getInstallReferrer();

                            Map<String, String> referrerParamMap = new HashMap<>();

                            if (referrerUrl != null) {
                                try {
                                    // For example, "a=1&b=x%20y" yields a mapped to "1" and b
                                    // mapped to "x y". A part without "=" makes pair[1] throw,
                                    // which is caught, and any later parts are skipped.
                                    for (String param : referrerUrl.split("&")) {
                                        String pair[] = param.split("=");
                                        referrerParamMap.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
                                    }
                                } catch (Exception e) {
                                }
                            }
                            mReferrerClient.endConnection();

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        break;

                    // Neither the unsupported nor the unavailable outcome takes any action, and
                    // the connection is not ended on these paths.
                    case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app
                        break;
                    case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });


    }


}
