/*
 * Loads and saves the game's lasting data: five best scores, the Race unlock flag and the last
 * name/email query, all packed into record 1 of one RecordStore. The constructor reads it once at
 * start; save writes the fields back in the same order, so both methods must change together. A
 * store that cannot be opened or read leaves every field at its default.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The five best scores, the Race unlock and the last name/email query, kept in a RecordStore so
 * they survive a restart.
 */
public final class HighScores {
    private static final String STORE = "DareDevil160";

    int[] topScores = new int[5];
    // 1 once a practice score of 500 or more unlocks Race mode
    int raceUnlocked;
    String submitQuery = "";

    HighScores() {
        try {
            // Passing true creates the store on first run, so a new install finds it empty and
            // keeps the defaults.
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < topScores.length; ++i) {
                    // The field order here must match save exactly: five ints, the unlock int,
                    // then the UTF string.
                    topScores[i] = in.readInt();
                }
                raceUnlocked = in.readInt();
                submitQuery = in.readUTF();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < topScores.length; ++i) {
                out.writeInt(topScores[i]);
            }
            out.writeInt(raceUnlocked);
            out.writeUTF(submitQuery);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // Only record 1 is ever used; in an empty store addRecord gives the first record ID,
            // which in RMS is 1, so later saves overwrite it.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
