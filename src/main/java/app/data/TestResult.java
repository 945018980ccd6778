package app.data;

import java.io.Serializable;

/**
 * The outcome of one test, built by TestSession.buildResult or rebuilt from a saved Test row, and
 * handed between screens as the "EsitoTest" extra.
 */
public class TestResult implements Serializable {
    public String title;
    /** "bff", "carattere", ... or "custom 1P" / "custom 2P" */
    public String type;
    /** drawable name of the test image */
    public String imageName;
    /** TB_Dati_Test row id, 0 until saved */
    public int resultId;
    public String outcomeTitle;
    public String outcomeDescription;
    public int score;
    public int profile1Id;
    public int profile2Id;
    public int profile1Image;
    public int profile2Image;
    public String profile1Name;
    public String profile2Name;
    /** "YYYYMMDD" */
    public String date;
    /** "yyyy-MM-dd" */
    public String dateText;
}
