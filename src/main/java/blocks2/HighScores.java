package blocks2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * The high score table: count entries, best first, and the name entered last. Both are kept in
 * record 1 of the named record store, written as the recent name, then a name and a score for
 * each entry. A slot never filled has an empty name and scores 0.
 */
public class HighScores {

    private final String storeName;
    private final String[] names;
    private final int[] scores;
    private String recentName = "";

    public HighScores(String storeName, int count) {
        this.storeName = storeName;
        names = new String[count];
        scores = new int[count];
        for (int i = 0; i < count; i++) names[i] = "";

        // Without record 1 the table stays empty.
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName, true);
            try {
                DataInputStream is = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                recentName = is.readUTF();
                for (int i = 0; i < count; i++) {
                    names[i] = is.readUTF();
                    scores[i] = is.readInt();
                }
            }
            catch (Exception e) { }
            rs.closeRecordStore();
        }
        catch (Exception e) {
            System.out.println("RS exception: " + e);
        }
    }

    public int getCount() {
        return scores.length;
    }

    public int getScore(int index) {
        return scores[index];
    }

    public String getName(int index) {
        return names[index];
    }

    public String getRecentName() {
        return recentName;
    }

    // A score enters the table only if it beats the last entry; a tie stays out.
    public boolean isHighScore(int score) {
        return score > scores[scores.length - 1];
    }

    public void addScore(String name, int score) {
        recentName = name;
        if (isHighScore(score)) {
            // Lower entries move down one place and the last one drops out. A new score that ties
            // an entry goes below it.
            int i = scores.length - 1;
            for (; i > 0 && scores[i - 1] < score; i--) {
                names[i] = names[i - 1];
                scores[i] = scores[i - 1];
            }
            names[i] = name;
            scores[i] = score;
        }

        try {
            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bStream);
            os.writeUTF(recentName);
            for (int i = 0; i < scores.length; i++) {
                os.writeUTF(names[i]);
                os.writeInt(scores[i]);
            }
            byte[] data = bStream.toByteArray();

            RecordStore rs = RecordStore.openRecordStore(storeName, true);
            // As in saveSettings, the first save adds the record that later saves replace.
            try {
                rs.setRecord(1, data, 0, data.length);
            }
            catch (InvalidRecordIDException e) {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        }
        catch (Exception e) {
            System.out.println("RS exception: " + e);
        }
    }
}
