/*
 * Carries one ride-points record (its ids, a point count, a status and an entry date) as plain
 * strings, with no parsing or checks. Callers fill it one setter at a time and read back the trip,
 * points, status and date.
 */
package u.primecabs;

public class PointDetails {

    private String ride_point_id;

    private String customer_id;

    private String trip_id;

    /**
     * Points are kept as text, so a caller must parse them before doing any arithmetic.
     */
    private String points;

    private String status;

    private String entry_date;

    public PointDetails(){

    }

    public void setRide_point_id (String ride_point_id)
    {
        this.ride_point_id = ride_point_id;
    }

    public void setCustomer_id (String customer_id)
    {
        this.customer_id = customer_id;
    }

    public String getTrip_id ()
    {
        return trip_id;
    }

    public void setTrip_id (String trip_id)
    {
        this.trip_id = trip_id;
    }

    public String getPoints ()
    {
        return points;
    }

    public void setPoints (String points)
    {
        this.points = points;
    }

    public String getStatus ()
    {
        return status;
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
