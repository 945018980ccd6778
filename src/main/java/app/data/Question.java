package app.data;

/** One statement shown by PageTest; firstTurn tells whose turn it is (true = first player). */
public class Question {
    public String text;
    public String imageName;
    public boolean firstTurn;

    public Question(String text, String imageName, boolean firstTurn) {
        this.text = text;
        this.imageName = imageName;
        this.firstTurn = firstTurn;
    }
}
