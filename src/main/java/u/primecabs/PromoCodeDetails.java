/*
 * Holds one promo code's id, title, description, status and entry date as strings. Each field is
 * set separately, and only the title and description can be read back.
 */
package u.primecabs;

public class PromoCodeDetails {

    private String promo_id;

    private String promo_title;

    private String promo_description;

    private String status;

    private String entry_date;

    /**
     * All five fields start null until their setters run.
     */
    public PromoCodeDetails(){

    }

    public void setPromo_id (String promo_id)
    {
        this.promo_id = promo_id;
    }

    public String getPromo_title ()
    {
        return promo_title;
    }

    public void setPromo_title (String promo_title)
    {
        this.promo_title = promo_title;
    }

    public String getPromo_description ()
    {
        return promo_description;
    }

    public void setPromo_description (String promo_description)
    {
        this.promo_description = promo_description;
    }

    public void setStatus (String status)
    {
        this.status = status;
    }

    public void setEntry_date (String entry_date)
    {
        this.entry_date = entry_date;
    }

}
