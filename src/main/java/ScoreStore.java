import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The best move counts in the MIDP record store, as text records. The first run adds a marker
 * record, then one record per slot, so slot i is record i + 2.
 */
public final class ScoreStore
{
  private RecordStore store;
  
  public ScoreStore()
    throws RecordStoreException
  {
    store = RecordStore.openRecordStore("scores", true);
  }
  
  final int count()
    throws RecordStoreException
  {
    return store.getNumRecords();
  }
  
  final void write(String value)
    throws RecordStoreException
  {
    byte[] data = value.getBytes();
    store.addRecord(data, 0, data.length);
  }
  
  final void save(int[] values)
    throws RecordStoreException
  {
    for (int i = 0; i < values.length; i++) {
      write("" + values[i]);
    }
  }
  
  /**
   * Returns 0, meaning no score, when the slot can't be read.
   */
  final int read(int slot)
  {
    try
    {
      return Integer.parseInt(new String(store.getRecord(slot + 2)));
    }
    catch (Exception e) {}
    return 0;
  }
  
  final void write(int score, int slot)
  {
    try
    {
      byte[] data = ("" + score).getBytes();
      store.setRecord(slot + 2, data, 0, data.length);
    }
    catch (Exception e)
    {
      System.out.println("score not saved --- " + e);
    }
  }
}
