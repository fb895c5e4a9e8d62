/*
 * Holds a privacy-policy title and its content as strings, which can only be read through getters.
 */
package u.primecabs;

public class PolicyDetails {

    private String privacy_policy;

    private String privacy_content;

    public PolicyDetails(){

    }

    public String getPrivacy_policy ()
    {
        return privacy_policy;
    }

    public String getPrivacy_content ()
    {
        return privacy_content;
    }

}
