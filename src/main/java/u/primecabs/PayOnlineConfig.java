package u.primecabs;

/**
 * Set the RazorPay key id here.
 */

public class PayOnlineConfig {

    public static final String KEY_ID = "YOUR_RAZORPAY_KEY_ID";

    public static final String KEY_SECRET = "YOUR_RAZORPAY_KEY_SECRET";

}
