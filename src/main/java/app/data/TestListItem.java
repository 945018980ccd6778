/*
 * Plain holder; the constructor copies its six arguments into public fields.
 */
package app.data;

/** One entry of the test hub list. */
public class TestListItem {
    public int id;
    public int iconRes;
    public String title;
    public String description;
    public String type;
    public int testCustomId;

    /**
     * iconRes is unboxed into an int field, so passing null throws NullPointerException.
     */
    public TestListItem(int id, Integer iconRes, String title, String description, String type, int testCustomId) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
        this.description = description;
        this.type = type;
        this.testCustomId = testCustomId;
    }
}
