/*
 * Holds one slider image's id, file name, car id and entry date as strings. Only the image name
 * can be read back.
 */
package u.primecabs;

public class SliderImages {

    private String image_id;

    private String image_name;

    private String car_id;

    private String entry_date;

    public SliderImages(){

    }

    public void setImage_id (String image_id)
    {
        this.image_id = image_id;
    }

    public String getImage_name ()
    {
        return image_name;
    }

    public void setImage_name (String image_name)
    {
        this.image_name = image_name;
    }

    public void setCar_id (String car_id)
    {
        this.car_id = car_id;
    }

    public void setEntry_date (String entry_date)
    {
        this.entry_date = entry_date;
    }

}
