/*
 * Holds one trip record as plain text values plus three nested detail objects. Setters fill it
 * while a server response is parsed, and adapters read it back through the getters. Every scalar
 * is a String, so amounts, dates, times and counts keep the exact text the server sent, and any
 * parsing is left to callers. Fields that no parser sets stay null.
 */
package u.primecabs;

public class MyTripDetails {


    /**
     * Only the fields a given parser sets hold values. MyRidesFragment never sets
     * advanced_payment, payment_method, received_amount, booking_date, discount_amount or
     * claim_info, so their getters return null for rides loaded there.
     */
    private String trip_id,advanced_payment,payment_method,received_amount,booking_date,device_token,discount_amount,claim_info;
    private String user_id,driver_id,car_id,trip_type,driver_code,owner_code,from_city,to_city,total_amount;
    private String trip_from_date,trip_to_date,trip_from_time,trip_to_time,phone_no,transaction_no,status,no_of_member;
    /**
     * from_time_24 and to_time_24 are kept beside trip_from_time and trip_to_time as separate
     * strings; nothing here derives one from the other.
     */
    private String pickup_address,destination_address,voucher_code,other_city,pickup_point,drop_point,from_time_24,to_time_24;


    /**
     * The nested objects are created with each trip so parsers can write into them directly, as
     * MyRidesFragment does with carsDetails.setCar_name, without a null check. These fields are
     * package-visible, and only carsDetails has a getter and setter.
     */
    RatingReviewDetails ratingReviewDetails=new RatingReviewDetails();
    CarsDetails carsDetails=new CarsDetails();
    CustomerDetails customerDetails=new CustomerDetails();

    public String getClaim_info() {
        return claim_info;
    }

    public void setClaim_info(String claim_info) {
        this.claim_info = claim_info;
    }

    public String getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(String discount_amount) {
        this.discount_amount = discount_amount;
    }

    public String getReceived_amount() {
        return received_amount;
    }

    public void setReceived_amount(String received_amount) {
        this.received_amount = received_amount;
    }

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public String getFrom_time_24() {
        return from_time_24;
    }

    public void setFrom_time_24(String from_time_24) {
        this.from_time_24 = from_time_24;
    }

    public String getTo_time_24() {
        return to_time_24;
    }

    public void setTo_time_24(String to_time_24) {
        this.to_time_24 = to_time_24;
    }

    /**
     * Kept as text, so leading zeros or a plus sign survive unchanged.
     */
    public String getPhone_no() {
        return phone_no;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }

    /**
     * Stored as text; arithmetic needs a parse first, and an empty or non-numeric value fails
     * there.
     */
    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getOther_city() {
        return other_city;
    }

    public void setOther_city(String other_city) {
        this.other_city = other_city;
    }

    public String getPickup_point() {
        return pickup_point;
    }

    public void setPickup_point(String pickup_point) {
        this.pickup_point = pickup_point;
    }

    public String getDrop_point() {
        return drop_point;
    }

    public void setDrop_point(String drop_point) {
        this.drop_point = drop_point;
    }

    /**
     * A count held as text, such as "3"; nothing here checks that it is numeric.
     */
    public String getNo_of_member() {
        return no_of_member;
    }

    public void setNo_of_member(String no_of_member) {
        this.no_of_member = no_of_member;
    }

    /**
     * Returns the live nested object, so changes made through it show up on this trip.
     */
    public CarsDetails getCarsDetails() {
        return carsDetails;
    }

    /**
     * Replacing the object drops any values already written into the old one; passing null makes
     * later writes through carsDetails throw NullPointerException.
     */
    public void setCarsDetails(CarsDetails carsDetails) {
        this.carsDetails = carsDetails;
    }

    /**
     * Holds the trip_type text from the record itself, separate from the query code that selected
     * the ride category.
     */
    public String getTrip_type() {
        return trip_type;
    }

    public void setTrip_type(String trip_type) {
        this.trip_type = trip_type;
    }

    public String getCar_id() {
        return car_id;
    }

    public void setCar_id(String car_id) {
        this.car_id = car_id;
    }

    public String getFrom_city() {
        return from_city;
    }

    public void setFrom_city(String from_city) {
        this.from_city = from_city;
    }

    public String getTo_city() {
        return to_city;
    }

    public void setTo_city(String to_city) {
        this.to_city = to_city;
    }

    public String getVoucher_code() {
        return voucher_code;
    }

    public void setVoucher_code(String voucher_code) {
        this.voucher_code = voucher_code;
    }

    public String getTrip_id() {
        return trip_id;
    }

    /**
     * The identifier is stored as received; no uniqueness or format is enforced here.
     */
    public void setTrip_id(String trip_id) {
        this.trip_id = trip_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getDriver_code() {
        return driver_code;
    }

    public void setDriver_code(String driver_code) {
        this.driver_code = driver_code;
    }

    public String getOwner_code() {
        return owner_code;
    }

    public void setOwner_code(String owner_code) {
        this.owner_code = owner_code;
    }

    public String getTrip_from_date() {
        return trip_from_date;
    }

    public void setTrip_from_date(String trip_from_date) {
        this.trip_from_date = trip_from_date;
    }

    public String getTrip_to_date() {
        return trip_to_date;
    }

    public void setTrip_to_date(String trip_to_date) {
        this.trip_to_date = trip_to_date;
    }

    public String getTrip_from_time() {
        return trip_from_time;
    }

    public void setTrip_from_time(String trip_from_time) {
        this.trip_from_time = trip_from_time;
    }

    public String getTrip_to_time() {
        return trip_to_time;
    }

    public void setTrip_to_time(String trip_to_time) {
        this.trip_to_time = trip_to_time;
    }

    public String getPickup_address() {
        return pickup_address;
    }

    public void setPickup_address(String pickup_address) {
        this.pickup_address = pickup_address;
    }

    public String getDestination_address() {
        return destination_address;
    }

    public void setDestination_address(String destination_address) {
        this.destination_address = destination_address;
    }

    public String getAdvanced_payment() {
        return advanced_payment;
    }

    public void setAdvanced_payment(String advanced_payment) {
        this.advanced_payment = advanced_payment;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getTransaction_no() {
        return transaction_no;
    }

    public void setTransaction_no(String transaction_no) {
        this.transaction_no = transaction_no;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Copied verbatim from the record; this class attaches no meaning to its values.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getBooking_date() {
        return booking_date;
    }

    public void setBooking_date(String booking_date) {
        this.booking_date = booking_date;
    }
}
