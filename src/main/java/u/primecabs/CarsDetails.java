/*
 * Holds one car's record as plain strings, with a no-argument constructor and a getter and setter
 * per field, so callers fill it field by field from server JSON. DriverHomeFragment, for example,
 * fills only the name and image of a trip's carsDetails from each ride. Every field, numbers and
 * dates included, keeps the exact text it was given and stays null until set. Nothing here parses,
 * checks or converts a value, and each setter simply replaces the old one. The object keeps no
 * link between fields, for example between category_id and any category list.
 */
package u.primecabs;

public class CarsDetails {

    private String car_id;

    private String car_name;

    private String category_id;

    private String short_description;

    private String car_image;

    private String car_description;

    private String entry_date;

    private String status;

    private String description;

    /**
     * Text as given, with no check that it is numeric. A caller doing arithmetic on it, or on
     * price_per_km, must parse it first and cope with null or non-numeric text.
     */
    private String price;

    private String total_offers;

    /**
     * A passenger count stored as text, not as a number.
     */
    private String no_passenger;

    private String price_per_km;

    private String point_use;

    private String driver_id;

    /**
     * Leaves every field null, so a getter returns null until its setter has run.
     */
    public CarsDetails(){

    }

    public String getCar_id ()
    {
        return car_id;
    }

    public void setCar_id (String car_id)
    {
        this.car_id = car_id;
    }

    public String getCar_name ()
    {
        return car_name;
    }

    public void setCar_name (String car_name)
    {
        this.car_name = car_name;
    }

    public String getCategory_id ()
    {
        return category_id;
    }

    public void setCategory_id (String category_id)
    {
        this.category_id = category_id;
    }

    public String getShort_description ()
    {
        return short_description;
    }

    public void setShort_description (String short_description)
    {
        this.short_description = short_description;
    }

    public String getCar_image ()
    {
        return car_image;
    }

    public void setCar_image (String car_image)
    {
        this.car_image = car_image;
    }

    public String getCar_description ()
    {
        return car_description;
    }

    public void setCar_description (String car_description)
    {
        this.car_description = car_description;
    }

    public String getEntry_date ()
    {
        return entry_date;
    }

    public void setEntry_date (String entry_date)
    {
        this.entry_date = entry_date;
    }

    public String getStatus ()
    {
        return status;
    }

    public void setStatus (String status)
    {
        this.status = status;
    }

    public String getDescription ()
    {
        return description;
    }

    public void setDescription (String description)
    {
        this.description = description;
    }

    public String getPrice ()
    {
        return price;
    }

    public void setPrice (String price)
    {
        this.price = price;
    }

    public void setTotal_offers (String total_offers)
    {
        this.total_offers = total_offers;
    }

    public String getNo_passenger ()
    {
        return no_passenger;
    }

    public void setNo_passenger (String no_passenger)
    {
        this.no_passenger = no_passenger;
    }

    public String getPrice_per_km ()
    {
        return price_per_km;
    }

    public void setPrice_per_km (String price_per_km)
    {
        this.price_per_km = price_per_km;
    }

    public String getPoint_use ()
    {
        return point_use;
    }

    public void setPoint_use (String point_use)
    {
        this.point_use = point_use;
    }

    public String getDriver_id ()
    {
        return driver_id;
    }

    public void setDriver_id (String driver_id)
    {
        this.driver_id = driver_id;
    }

}
