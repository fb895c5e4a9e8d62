/*
 * Holds one offer as plain strings: image, title, description, code, id, expiry date, status, and
 * an admin offer amount and type, each with its own getter and setter. No value is checked or
 * converted, and a field that is never set stays null. The offers fragment's parser fills status,
 * id, image, title, description, code and expiry date from the server JSON, but it leaves the two
 * admin fields null.
 */
package u.primecabs;

public class PrimeOffersClass {

  String OfferImage;
    String OfferTitle;
    String OfferDescription;
    String OfferCode;
    /**
     * Holds the server's offer_id, not a local index.
     */
    String id;
    String expiry_date;

    public String getAdmin_offer_amount() {
        return admin_offer_amount;
    }

    public void setAdmin_offer_amount(String admin_offer_amount) {
        this.admin_offer_amount = admin_offer_amount;
    }

    public String getAdmin_offer_type() {
        return admin_offer_type;
    }

    public void setAdmin_offer_type(String admin_offer_type) {
        this.admin_offer_type = admin_offer_type;
    }

    /**
     * These fields are declared among the accessors, but like the others they are package-private,
     * so classes in the same package can read them directly.
     */
    String admin_offer_amount;
    String admin_offer_type;

    public String getOffer_status() {
        return offer_status;
    }

    public void setOffer_status(String offer_status) {
        this.offer_status = offer_status;
    }

    String offer_status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public void setOfferImage(String offerImage) {
        OfferImage = offerImage;
    }

    public void setOfferTitle(String offerTitle) {
        OfferTitle = offerTitle;
    }

    public void setOfferDescription(String offerDescription) {
        OfferDescription = offerDescription;
    }

    public void setOfferCode(String offerCode) {
        OfferCode = offerCode;
    }

    public String getOfferImage() {
        return OfferImage;
    }

    public String getOfferTitle() {
        return OfferTitle;
    }

    public String getOfferDescription() {
        return OfferDescription;
    }

    public String getOfferCode() {
        return OfferCode;
    }
}
