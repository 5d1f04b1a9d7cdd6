/*
 * Carries one contact through the contact list. The constructor fills the data fields and leaves
 * type at 0. setType is the only way to change type afterwards, and the list's letter headers
 * depend on it.
 */
package Models;

import android.net.Uri;

/**
 * One contact row: id, name, number, cached photo path and the uri it was read from. type is 0 for
 * the first contact under a letter header and 1 for the ones after it.
 */
public class Contact_Model_Class
{
    String contact_id, contact_name, contact_number, contact_photo;
    Uri contact_uri;
    /**
     * Starts at 0 for every new instance, so a list that never goes through setType shows a header
     * on every row.
     */
    int type;

    public Contact_Model_Class(String contact_id, String contact_name, String contact_number, String contact_photo, Uri contact_uri)
    {
        this.contact_id = contact_id;
        this.contact_name = contact_name;
        this.contact_number = contact_number;
        this.contact_photo = contact_photo;
        this.contact_uri = contact_uri;
    }

    public String getContact_id()
    {
        return contact_id;
    }

    public String getContact_name()
    {
        return contact_name;
    }

    public String getContact_number()
    {
        return contact_number;
    }

    public String getContact_photo()
    {
        return contact_photo;
    }

    public Uri getContact_uri()
    {
        return contact_uri;
    }

    public int getType()
    {
        return type;
    }

    /**
     * helper.getHeaderList gives each contact its type. In the test, sorted names "1 Taxi", "7
     * Eleven", "alex", "Anna", "Bob" come back as 0, 1, 0, 1, 0.
     */
    public void setType(int type)
    {
        this.type = type;
    }
}
