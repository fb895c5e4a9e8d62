/*
 * Holds a customer's first and last name as strings, null until set. DriverHomeFragment stores the
 * whole customer_name in first_name.
 */
package u.primecabs;

public class CustomerDetails {

    private String first_name;

    private String last_name;

    public CustomerDetails(){

    }

    public String getFirst_name ()
    {
        return first_name;
    }

    public void setFirst_name (String first_name)
    {
        this.first_name = first_name;
    }

    public String getLast_name ()
    {
        return last_name;
    }

    public void setLast_name (String last_name)
    {
        this.last_name = last_name;
    }

}
