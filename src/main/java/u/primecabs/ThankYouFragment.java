/*
 * Shows a payment summary passed in through the fragment arguments. Each amount is prefixed with
 * the rupee currency symbol, and a points row appears only when a claim description is present.
 * The button opens MyTripFragment in the home container.
 */
package u.primecabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Currency;

public class ThankYouFragment extends Fragment {

    TextView thanks_msg, ride_price, advance_amount, pay_amount, point_claim, point_info;
    Button view_trips;
    LinearLayout point_linear;
    String currency_symbol;


    /**
     * Currency.getSymbol() formats the symbol for the default locale, so the prefix can differ
     * between devices; it is resolved once per instance.
     */
    public ThankYouFragment() {
        // Required empty public constructor
        currency_symbol = Currency.getInstance("INR").getSymbol();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_thank_you, container,
                false);

        point_claim = (TextView) v.findViewById(R.id.point_claim);
        point_info = (TextView) v.findViewById(R.id.point_info);
        point_linear = (LinearLayout) v.findViewById(R.id.point_linear);
        thanks_msg = (TextView) v.findViewById(R.id.thanks_msg);
        ride_price = (TextView) v.findViewById(R.id.ride_price);
        advance_amount = (TextView) v.findViewById(R.id.advance_amount);
        pay_amount = (TextView) v.findViewById(R.id.pay_amount);
        view_trips = (Button) v.findViewById(R.id.view_trips);
        if (getArguments() != null) {
            // Every amount string is shown as symbol plus raw argument text, for example symbol +
            // "500", without any number formatting.
            thanks_msg.setText(currency_symbol + getArguments().getString("thanks_msg"));
            ride_price.setText(currency_symbol + getArguments().getString("ride_price"));
            advance_amount.setText(currency_symbol + getArguments().getString("advance_amount"));
            pay_amount.setText(currency_symbol + getArguments().getString("pay_amount"));
            String point_info_val = getArguments().getString("claim_info");
            // An empty claim_info hides the whole points row; any other value shows the "point"
            // argument with the symbol and the claim text.
            if (!point_info_val.equals("")) {
                point_claim.setText(currency_symbol + getArguments().getString("point"));
                point_info.setText(getArguments().getString("claim_info"));
                point_linear.setVisibility(View.VISIBLE);
            } else {
                point_linear.setVisibility(View.GONE);
            }
        }

        // The trip list is pushed onto the back stack, so Back returns to this summary.
        view_trips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyTripFragment myTripFragment = new MyTripFragment();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.home_fram, myTripFragment, myTripFragment.getClass().getSimpleName());
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        return v;
    }

}
