/*
 * Mutable value object for a profile slot, carrying an id, slot name and profile number plus
 * optional ranking and counter fields.
 */
package app.data;

public class ProfileSlot {

    public int slotId;
    public String slotName;
    public int profileNumber;
    public int rank;
    public String label;
    public int count;
    public int total;

    /**
     * Sets only the first three fields; rank, count and total stay 0 and label stays null.
     */
    public ProfileSlot(int id, String slot, int number)
    {
        slotId = id;
        slotName = slot;
        profileNumber = number;
    }

    public ProfileSlot(int id, String slot, int number, int raw, String labelString, String imageString, int countInt, int totalInt)
    {
        slotId = id;
        slotName = slot;
        profileNumber = number;
        rank = raw;
        label = labelString;
        count = countInt;
        total = totalInt;
    }

}
