/*
 * Holds one trip review: the reviewer, driver and trip ids, the text, the rating, a status and a
 * date as strings. It also holds a CustomerDetails object that is created with each instance.
 */
package u.primecabs;

public class RatingReviewDetails {

    private String review_id;

    private String user_id;

    private String trip_id;

    private String driver_id;

    private String review;

    private String rating;

    private String status;

    private String entry_date;

    /**
     * Starts as a fresh object rather than null. It is package-visible and has no accessor in this
     * class.
     */
    CustomerDetails usersDetails=new CustomerDetails();

    public RatingReviewDetails(){

    }

    public void setReview_id (String review_id)
    {
        this.review_id = review_id;
    }

    public void setUser_id (String user_id)
    {
        this.user_id = user_id;
    }

    public void setTrip_id (String trip_id)
    {
        this.trip_id = trip_id;
    }

    public void setDriver_id (String driver_id)
    {
        this.driver_id = driver_id;
    }

    public String getReview ()
    {
        return review;
    }

    public void setReview (String review)
    {
        this.review = review;
    }

    /**
     * The rating is returned as the string it was set to, so callers parse it before comparing or
     * averaging.
     */
    public String getRating ()
    {
        return rating;
    }

    public void setRating (String rating)
    {
        this.rating = rating;
    }

    public void setStatus (String status)
    {
        this.status = status;
    }

    public String getEntry_date ()
    {
        return entry_date;
    }

    public void setEntry_date (String entry_date)
    {
        this.entry_date = entry_date;
    }

}
