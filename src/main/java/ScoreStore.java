/*
 * Keeps a five-entry score table as big-endian ints in record 1 of an RMS store. The constructor
 * creates the store filled with zeros when it cannot be opened; saveScores depends on this because
 * it opens without creating. saveScores moves the last entry into place and writes the array, and
 * loadScores reads five ints back.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class ScoreStore {
    private final int scoreCount = 5;
    private String recordName = "PrisonBreak";

    public ScoreStore() {
        ensureRecord();
    }

    public final void saveScores(int[] newScores) {
        // Single pass from the end: moves the last entry up to its place in the descending list
        for (int i = newScores.length -2; i >= 0; i--)
            if (newScores[i + 1] > newScores[i]) {
                int store = newScores[i + 1];
                newScores[(i + 1)] = newScores[i];
                newScores[i] = store;
            }
        RecordStore record = null;
        try {
            record = RecordStore.openRecordStore(recordName, false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Writes newScores.length ints, while loadScores always reads exactly five.
            for (int i = 0; i < newScores.length; i++) dos.writeInt(newScores[i]);
            byte[] data = baos.toByteArray();
            if (data != null) record.setRecord(1, data, 0, data.length);
            if (record != null) record.closeRecordStore();
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (record != null) record.closeRecordStore();
            } catch (Exception ce) {
            }
        }
    }

    private final void ensureRecord() {
        try {
            // An existing store is left untouched; only a failed open leads on to creation.
            RecordStore record = RecordStore.openRecordStore(recordName, false);
            if (record != null) {
                record.closeRecordStore();
                return;
            }
        } catch (Exception e) {
        }
        try {
            RecordStore record = RecordStore.openRecordStore(recordName,
                    true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Five zeros, 20 bytes in all, form the empty table.
            for (int i = 0; i < scoreCount; i++) dos.writeInt(0);
            byte[] bb = baos.toByteArray();
            record.addRecord(bb, 0, bb.length);
            record.closeRecordStore();
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int[] loadScores() {
        int[] scores = new int[5];
        try {
            RecordStore record = RecordStore.openRecordStore(recordName, false);
            byte[] data = record.getRecord(1);
            ByteArrayInputStream bi = new ByteArrayInputStream(data);
            DataInputStream di = new DataInputStream(bi);
            // If reading fails partway, the entries not yet read stay 0.
            for (int i = 0; i < 5; i++) scores[i] = di.readInt();
            if (record != null) record.closeRecordStore();
            di.close();
            bi.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scores;
    }
}
