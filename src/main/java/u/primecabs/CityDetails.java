/*
 * Holds one city row as strings, filled by HomeFragment.get_city from each object of the
 * get_city.php result. HomeFragment compares city_type with the requested type by exact string
 * equality to choose which cities appear in its pickers and defaults. The from and to fields show
 * city_name and city_code, and the search box matches on city_name. Every field is null until it
 * is set.
 */
package u.primecabs;

public class CityDetails {

    private String city_id;

    private String city_code;

    private String city_name;

    private String city_status;

    private String entry_date;

    private String updated_date;

    /**
     * Compared with equals, so only an identical string counts as the same type.
     */
    private String city_type;

    public CityDetails(){

    }

    public String getCity_id ()
    {
        return city_id;
    }

    public void setCity_id (String city_id)
    {
        this.city_id = city_id;
    }

    public String getCity_code ()
    {
        return city_code;
    }

    public void setCity_code (String city_code)
    {
        this.city_code = city_code;
    }

    public String getCity_name ()
    {
        return city_name;
    }

    public void setCity_name (String city_name)
    {
        this.city_name = city_name;
    }

    public String getCity_status ()
    {
        return city_status;
    }

    public void setCity_status (String city_status)
    {
        this.city_status = city_status;
    }

    public String getEntry_date ()
    {
        return entry_date;
    }

    public void setEntry_date (String entry_date)
    {
        this.entry_date = entry_date;
    }

    public String getUpdated_date ()
    {
        return updated_date;
    }

    public void setUpdated_date (String updated_date)
    {
        this.updated_date = updated_date;
    }

    public String getCity_type ()
    {
        return city_type;
    }

    public void setCity_type (String city_type)
    {
        this.city_type = city_type;
    }

}
