/*
 * Plain data holder for one page record: six string fields (description, image reference, entry
 * and update dates, author and page id), each read and written through its own getter and setter.
 */
package u.primecabs;

public class AboutUsDetails {

    private String description;

    private String page_image;

    private String entry_date;

    private String updated_date;

    private String entry_by;

    private String page_id;

    /**
     * The no-argument constructor leaves every field null, so a getter returns null until the
     * matching setter has run.
     */
    public AboutUsDetails(){

    }

    public String getPage_id ()
    {
        return page_id;
    }

    public void setPage_id (String page_id)
    {
        this.page_id = page_id;
    }

    public String getDescription ()
    {
        return description;
    }

    public void setDescription (String description)
    {
        this.description = description;
    }

    public String getPage_image ()
    {
        return page_image;
    }

    public void setPage_image (String page_image)
    {
        this.page_image = page_image;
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

    public String getEntry_by ()
    {
        return entry_by;
    }

    public void setEntry_by (String entry_by)
    {
        this.entry_by = entry_by;
    }

}
