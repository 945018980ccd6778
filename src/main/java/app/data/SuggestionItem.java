package app.data;

/**
 * One tip: its text, its priority (1 first) and where a tap leads. A target field of -1 opens
 * that list; a positive id opens that item.
 */
public class SuggestionItem {

    public int id;
    public String code;
    public int priority;
    public String description;
    public int profileId;
    public int activityId;
    public int giftId;
    public int testId;
    public int diaryId;

    public SuggestionItem(int id, String code, int priority, String description, int profileId, int activityId, int giftId, int testId, int diaryId) {
        this.id = id;
        this.code = code;
        this.priority = priority;
        this.description = description;
        this.profileId = profileId;
        this.activityId = activityId;
        this.giftId = giftId;
        this.testId = testId;
        this.diaryId = diaryId;
    }
}
