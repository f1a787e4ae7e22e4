/*
 * Keeps one saved game in record 1 of an RMS store. On construction, ensureRecord reads the first
 * int of that record to set hasData. If the store is missing or unreadable, it creates the store
 * with a single int 1, so record 1 exists before saveGame overwrites it with the game's writeState
 * bytes. readValue returns that first int and falls back to 1.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class SaveManager {
    private String recordName = "Godzila_Info";
    /**
     * True only when record 1 was readable and its first int is non-zero. It is set once, in the
     * constructor.
     */
    private boolean hasData;

    public SaveManager() {
        ensureRecord();
    }

    public final boolean saveGame(Game game) {
        RecordStore record = null;
        try {
            record = RecordStore.openRecordStore(recordName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            game.writeState(dos);
            byte[] data = baos.toByteArray();
            // setRecord replaces record 1 in place, so the record must already exist.
            if (data != null) record.setRecord(1, data, 0, data.length);
            if (record != null) record.closeRecordStore();
            dos.close();
            baos.close();
            // If any step throws, the catch tries to close the store and returns false instead.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (record != null) record.closeRecordStore();
            } catch (Exception ce) {
            }
            return false;
        }
    }

    private final void ensureRecord() {
        byte[] data = null;
        try {
            // With createIfNecessary false, a missing store throws, and control drops to the
            // creation step below.
            RecordStore record = RecordStore.openRecordStore(recordName, false);
            if (record != null) {
                data = record.getRecord(1);
                ByteArrayInputStream bi = new ByteArrayInputStream(data);
                DataInputStream di = new DataInputStream(bi);
                int v = di.readInt();
                record.closeRecordStore();
                if (v == 0) {
                    hasData = false;
                    return;
                }
                hasData = true;
                return;
            }
            hasData = false;
        } catch (Exception e) {
        }
        // No usable record yet: create one holding the initial value
        hasData = false;
        try {
            RecordStore record = RecordStore.openRecordStore(recordName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // This initial value of 1 also matches readValue's fallback.
            dos.writeInt(1);
            byte[] bb = baos.toByteArray();
            record.addRecord(bb, 0, bb.length);
            record.closeRecordStore();
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int readValue() {
        // This default is returned when the store or the record cannot be read.
        int v = 1;
        try {
            RecordStore record = RecordStore.openRecordStore(recordName, false);
            byte[] data = record.getRecord(1);
            ByteArrayInputStream bi = new ByteArrayInputStream(data);
            DataInputStream di = new DataInputStream(bi);
            v = di.readInt();
            if (record != null) record.closeRecordStore();
            di.close();
            bi.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }
}
