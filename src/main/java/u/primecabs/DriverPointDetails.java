/*
 * Holds one ride-point record, meaning its id, driver, trip, point count and entry date, all as
 * strings, filled through the setters after the empty constructor.
 */
package u.primecabs;

public class DriverPointDetails {

    private String ride_point_id;

    private String driver_id;

    private String trip_id;

    /**
     * The point count is stored as text, like every other field here, and the setter does not
     * parse it.
     */
    private String points;

    private String entry_date;

    public DriverPointDetails(){

    }

    public void setRide_point_id (String ride_point_id)
    {
        this.ride_point_id = ride_point_id;
    }

    public void setDriver_id (String driver_id)
    {
        this.driver_id = driver_id;
    }

    public void setTrip_id (String trip_id)
    {
        this.trip_id = trip_id;
    }

    public void setPoints (String points)
    {
        this.points = points;
    }

    public void setEntry_date (String entry_date)
    {
        this.entry_date = entry_date;
    }

}
