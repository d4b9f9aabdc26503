/*
 * Keeps string settings in a Hashtable and persists all of them as record 1 of a named RMS store.
 * The constructor loads that record if it exists, and get and put touch only memory. Nothing
 * reaches the store until save rewrites the record. The record holds an int count followed by that
 * many key and value pairs in modified UTF-8.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class PreferenceStore {

    private RecordStore store;
    private Hashtable values = new Hashtable();

    public PreferenceStore(String name) throws RecordStoreException {
        store = RecordStore.openRecordStore(name, true);
        if (store.getNumRecords() > 0) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            try {
                // A truncated record stops loading at the failing pair; the pairs read before it
                // are kept and no error reaches the caller.
                for (int count = in.readInt(); count > 0; count--) {
                    values.put(in.readUTF(), in.readUTF());
                }
            } catch (IOException ex) {
            }
        }
    }

    public String get(String key) {
        return (String) values.get(key);
    }

    public void put(String key, String value) {
        // Hashtable throws NullPointerException on a null key or value.
        values.put(key, value);
    }

    public void save() throws RecordStoreException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(values.size());
            for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                out.writeUTF(key);
                out.writeUTF((String) values.get(key));
            }
        } catch (IOException ex) {
            throw new RecordStoreException(ex.toString());
        }
        byte[] data = bytes.toByteArray();
        // The first save adds the record, which gets id 1 in a new store; later saves overwrite it
        // in place.
        if (store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
        } else {
            store.addRecord(data, 0, data.length);
        }
    }
}
